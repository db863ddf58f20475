/*
 * Presents an existing timestamp verification result and adds peer information to it. Each
 * overridden getter forwards to the wrapped result, so the timestamp, certificate and status
 * values come from that object; only serverInfo is held here. Build it with the one-argument
 * constructor: after the no-arg constructor the wrapped result is null, and every forwarded getter
 * throws NullPointerException.
 */
package com.garroren.po.mof.bean;

import java.util.Date;

/**
 * 验证tsa签名结果
 */
public class MOFTsaVerifyResult extends VerifyTsaResult {
    /**
     * The one value not forwarded; it is kept in this object and stays null until setServerInfo is
     * called.
     */
    private String serverInfo;
    private VerifyTsaResult result;

    /**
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

    public MOFTsaVerifyResult() {
    }

    public MOFTsaVerifyResult(VerifyTsaResult result) {
        this.result = result;
    }
    /**
     * Inherited setters write this object's own fields, which these forwarding getters do not
     * read, so changes have to go to the wrapped result instead.
     */
    @Override
    public String getDigestAlg() {
        return result.getDigestAlg();
    }
    @Override
    public Date getSignedTime() {
        return result.getSignedTime();
    }
    @Override
    public Date getSignedTimeByMS() {
        return result.getSignedTimeByMS();
    }
    @Override
    public byte[] getContent() {
        return result.getContent();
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
