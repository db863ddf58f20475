/*
 * Holds one key container's settings and certificates as built by the MOFClient constructor. The
 * name, index, key value and policy name come from one config section, the two certificates come
 * from the server, and the serial is read from the encryption certificate. Plain accessors with no
 * checks.
 */
package com.garroren.po.mof;

//应用系统信息
public class SysApplicationInfo {
    private String containName;
    /**
     * Sent as keyIndex when signing and decrypting.
     */
    private int containIndex;
    /**
     * Base64 of the config value.
     */
    private String keyValue;
    private String policyname;
    private String signCert; // 签名 Base64
    private String encCert; // 加密 Base64
    /**
     * Serial of the encryption certificate, matched by decryptEnvelop; null when that certificate
     * could not be parsed.
     */
    private String certSn;

    
    public String getContainName() {
        return containName;
    }
    public void setContainName(String containName) {
        this.containName = containName;
    }
    public int getContainIndex() {
        return containIndex;
    }
    public void setContainIndex(int containIndex) {
        this.containIndex = containIndex;
    }
    public String getKeyValue() {
        return keyValue;
    }
    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }
    public String getPolicyname() {
        return policyname;
    }
    public void setPolicyname(String policyname) {
        this.policyname = policyname;
    }
    public String getSignCert() {
        return signCert;
    }
    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }
    public String getEncCert() {
        return encCert;
    }
    public void setEncCert(String encCert) {
        this.encCert = encCert;
    }
    public String getCertSn() {
        return certSn;
    }
    public void setCertSn(String certSn) {
        this.certSn = certSn;
    } 
}
