/*
 * Checked exception that carries a string error code next to the usual message and optional cause;
 * the code is fixed at construction and read back with getErrorCode.
 */
package com.garroren.po.mof.exception;

/**
 * 业务异常基类：错误码与错误信息
 */
public class BaseException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String errorCode;

    /**
     * With only a code, the code doubles as the message, so getMessage returns the same text as
     * getErrorCode.
     */
    public BaseException(String errorCode) {
        super(errorCode);
        this.errorCode = errorCode;
    }

    public BaseException(String errorCode, String errMsg) {
        super(errMsg);
        this.errorCode = errorCode;
    }

    public BaseException(String errorCode, String errMsg, Throwable cause) {
        super(errMsg, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
