/*
 * Holds the binary signature value on top of the certificate fields. signData starts as an empty
 * array, so getSignData returns non-null until the setter is given null.
 */
package com.garroren.po.mof.bean;

import java.io.Serializable;

public class SignResult extends BasicCertResult implements Serializable{

    private static final long serialVersionUID = -4421892304879341556L;
    /**
     * 签名值
     */
    private byte[] signData = new byte[0];

    /**
     * 获取二进制签名结果
     * @return 返回二进制签名结果
     * */
    public byte[] getSignData() {
        return signData;
    }

    /**
     * 设置二进制签名结果
     * @param signResult 设置二进制签名结果
     * */
    public void setSignData(byte[] signResult) {
        this.signData = signResult;
    }
}
