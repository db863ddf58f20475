package com.garroren.po.mof.bean;

import java.util.Date;

public class VerifyTsaResult extends BasicCertResult {

    /**
     * Per its getter's doc, this holds an OID string and not an algorithm name.
     */
    private String digestAlg;
    private Date  signedTime;
    /**
     * A separate millisecond-precision time kept beside signedTime. Which one is filled depends on
     * the caller.
     */
    private Date  signedTimeByMS;
    /**
     * Unlike the other result beans, content has no empty-array default and may be null.
     */
    private byte[] content;

    /**
     * 返回时间戳信息的摘要算法（时间戳原文的摘要算法）
     * @return OID
     */
    public String getDigestAlg() {
        return digestAlg;
    }

    /**
     * 设置时间戳信息的摘要算法（时间戳原文的摘要算法）
     * @param digestAlg
     *            设置OID
     */
    public void setDigestAlg(String digestAlg) {
        this.digestAlg = digestAlg;
    }

   
    /**
     * 返回签名时间
     * @return 签名时间
     * */
    public Date getSignedTime() {
        return signedTime;
    }

    /**
     * 设置签名时间
     * @param signedTime 签名时间
     * */
    public void setSignedTime(Date signedTime) {
        this.signedTime = signedTime;
    }

    /**
     * 返回毫秒级签名时间
     * @return  毫秒级签名时间
     **/
    public Date getSignedTimeByMS() {
        return signedTimeByMS;
    }

    /**
     * 设置毫秒级签名时间
     * @param signedTimeByMS 毫秒级签名时间
     * */
    public void setSignedTimeByMS(Date signedTimeByMS) {
        this.signedTimeByMS = signedTimeByMS;
    }


    /**
     * 返回原文
     * @return 原文内容
     * */
    public byte[] getContent() {
        return content;
    }

    /**
     * 设置原文
     * @param content 原文内容
     * */
    public void setContent(byte[] content) {
        this.content = content;
    }
}
