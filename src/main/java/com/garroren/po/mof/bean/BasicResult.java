/*
 * Carries the outcome fields shared by results: a numeric error code, an error message, a success
 * flag and a version string. errorMsg and version have getters but no setters here.
 */
package com.garroren.po.mof.bean;

/**
 * 结果基类：错误码、错误信息、成功标志与版本
 */
public class BasicResult {
    /**
     * Primitive fields start at 0 and false, so a fresh result reads as failed with code 0 until
     * setSuccess is called.
     */
    private long errorCode;
    private String errorMsg;
    private boolean success;
    private String version;

    public long getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(long errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getVersion() {
        return version;
    }
}
