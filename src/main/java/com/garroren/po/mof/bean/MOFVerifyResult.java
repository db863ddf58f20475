/*
 * Wraps a signature verification result and adds the signing time and peer information. The
 * overridden getters, including getTsaResult, forward to the wrapped result, while signTime and
 * serverInfo live in this object and are read and written here directly. Use the one-argument
 * constructor: the no-arg one leaves the wrapped result null, so any forwarded getter then throws
 * NullPointerException.
 */
package com.garroren.po.mof.bean;

import java.util.Date;

/**
 * 签名的验证结果
 */
public class MOFVerifyResult extends VerifyResult {
    private static final long serialVersionUID = -7182119968798173889L;

    /**
     * 签名时间
     **/
    private Date signTime;
    /**
     * 对端信息
     */
    private String serverInfo;
    /**
     * Source of every overridden getter. Inherited setters such as setSn or setTsaResult write
     * this object's fields instead, which those getters ignore.
     */
    private VerifyResult result;


    /**
     * @return 签名时间
     */
    public Date getSignTime() {
        return signTime;
    }

    /**
     * 设置签名时间
     * @param signTime
     *            签名时间
     */
    public void setSignTime(Date signTime) {
        this.signTime = signTime;
    }

    /**
     * 对端信息
     * @return 对端信息
     */
    public String getServerInfo() {
        return serverInfo;
    }

    /**
     * 设置对端信息
     * @param serverInfo
     *            对端信息
     */
    public void setServerInfo(String serverInfo) {
        this.serverInfo = serverInfo;
    }
    public MOFVerifyResult() {
    }

    /**
     * The given result is kept by reference, so later changes to it show through this object's
     * getters.
     */
    public MOFVerifyResult(VerifyResult result) {
        this.result = result;
    }
    @Override
    public String getReturnData() {
        return result.getReturnData();
    }
    @Override
    public String getDigestAlgID() {
        return result.getDigestAlgID();
    }
    @Override
    public VerifyTsaResult getTsaResult() {
        return result.getTsaResult();
    }
    @Override
    public String getSn() {
        return result.getSn();
    }
    @Override
    public String getSubjectdn() {
        return result.getSubjectdn();
    }
    @Override
    public String getIssure() {
        return result.getIssure();
    }
    @Override
    public String getNotBefore() {
        return result.getNotBefore();
    }
    @Override
    public String getNotAfter() {
        return result.getNotAfter();
    }
    @Override
    public String getDsCert() {
        return result.getDsCert();
    }
    @Override
    public long getErrorCode() {
        return result.getErrorCode();
    }
    @Override
    public String getErrorMsg() {
        return result.getErrorMsg();
    }
    @Override
    public boolean isSuccess() {
        return result.isSuccess();
    }
    @Override
    public String getVersion() {
        return result.getVersion();
    }
}
