/*
 * Describes a certificate chosen by its id. The mode is fixed to "certid", and the info holds the
 * id passed to the constructor, which setCertInfo can replace later.
 */
package com.garroren.po.mof.bean;

/**
 * 证书参数：certId
 */
public class CertIdParams implements CertParams {

    private static final long serialVersionUID = 8340275625884794941L;
    private String certMode = "certid";
    private String certInfo;
    public CertIdParams(String certId) {
        certInfo = certId;
    }
    @Override
    public String getCertMode() {
        return certMode;
    }

    @Override
    public String getCertInfo() {
        return certInfo;
    }

    @Override
    public void setCertInfo(String certInfo) {
        this.certInfo = certInfo;
    }

}
