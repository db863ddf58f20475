package com.garroren.po.mof.bean;

import java.io.Serializable;

/**
 * 证书配置接口
 */
public interface CertParams extends Serializable{
    /**
     * 获取证书配置类型，例如 certid
     * 
     * @return 证书配置类型
     */
    public String getCertMode();
    /**
     * 获取证书配置信息，内容取决于证书配置类型，
     * 例如 certmode=“certid” 时为证书id
     * 
     * @return 证书信息
     */
    public String getCertInfo();
    /**
     * 设置证书配置信息，内容取决于证书配置类型，
     * 例如 certmode=“certid” 时为证书id
     * 
     * @param certInfo
     *            证书信息
     */
    public void setCertInfo(String certInfo);
}
