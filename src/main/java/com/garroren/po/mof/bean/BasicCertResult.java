package com.garroren.po.mof.bean;

/**
 * Holds the certificate details shared by every result bean; each field stays null until a setter
 * runs. BasicResult supplies the error code, message, success flag and version.
 */
public class BasicCertResult extends BasicResult {
    private String sn;
    private String subjectdn;
    private String issure;
    private String notBefore;
    private String notAfter;

    /**
     * Certificate content returned as a String. Its encoding is not fixed here.
     */
    private String dsCert;

    /**
     * 获取证书序列号
     * @return 返回签名人证书序列号
     **/
    public String getSn() {
        return sn;
    }

    /**
     * 证书序列号
     * @param sn 设置签名人证书序列号
     **/
    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * 使用者DN信息
     * @return 返回使用者DN信息
     **/
    public String getSubjectdn() {
        return subjectdn;
    }

    /**
     * 设置使用者DN信息
     * @param subjectdn 设置使用者DN信息
     * */
    public void setSubjectdn(String subjectdn) {
        this.subjectdn = subjectdn;
    }

    /**
     * 获取签发者信息
     * @return 返回签发者信息
     **/
    public String getIssure() {
        return issure;
    }

    /**
     * 设置签发者信息
     * @param issure 设置签发者信息
     * */
    public void setIssure(String issure) {
        this.issure = issure;
    }

    /**
     * 获取证书开始时间
     * @return 返回证书开始时间
     */
    public String getNotBefore() {
        return notBefore;
    }

    /**
     * 设置证书开始时间
     * @param notBefore 设置证书开始时间
     * */
    public void setNotBefore(String notBefore) {
        this.notBefore = notBefore;
    }

    /**
     * 证书到期时间
     * @return 返回证书到期时间
     * */
    public String getNotAfter() {
        return notAfter;
    }

    /**
     * 设置证书到期时间
     * @param notAfter 设置证书到期时间
     * */
    public void setNotAfter(String notAfter) {
        this.notAfter = notAfter;
    }

    /**
     * 获取签名人证书
     * @return 返回签名人证书
     */
    public String getDsCert() {
        return dsCert;
    }

    /**
     * 设置签名人证书
     * @param dsCert 设置签名人证书
     * */
    public void setDsCert(String dsCert) {
        this.dsCert = dsCert;
    }
}
