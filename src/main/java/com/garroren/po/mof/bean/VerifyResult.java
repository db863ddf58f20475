/*
 * Carries a signature verification outcome: the certificate fields from BasicCertResult plus the
 * digest algorithm id, the returned original data as a string, and an optional nested timestamp
 * verification result.
 */
package com.garroren.po.mof.bean;

import java.io.Serializable;

public class VerifyResult extends BasicCertResult implements Serializable{

    private static final long serialVersionUID = 6091283404521687702L;
    private String digestAlgID;
    private String returnData;

    /**
     * 时间戳验证结果
     */
    private VerifyTsaResult tsaResult;


    /**
     * 获取原文
     * @return 原文
     */
    public String getReturnData() {
        return returnData;
    }

    /**
     * 设置原文
     * @param returnData
     *            原文
     */
    public void setReturnData(String returnData) {
        this.returnData = returnData;
    }

    public String getDigestAlgID() {
        return digestAlgID;
    }

    public void setDigestAlgID(String digestAlgID) {
        this.digestAlgID = digestAlgID;
    }
    /**
     * 获取时间戳信息结果
     * @return 时间戳信息结果
     */
    public VerifyTsaResult getTsaResult() {
        // Returns null when setTsaResult was never called, since the field has no default.
        return tsaResult;
    }

    /**
     * @param tsaResult
     *            the tsaResult to set
     */
    public void setTsaResult(VerifyTsaResult tsaResult) {
        this.tsaResult = tsaResult;
    }
}
