/*
 * Carries the binary result of enveloping along with the certificate fields of BasicCertResult.
 * The data starts as an empty array, and setData writes the same field that getEnvelopData reads.
 */
package com.garroren.po.mof.bean;

import java.io.Serializable;

public class EnvelopResult extends BasicCertResult implements Serializable{

    private static final long serialVersionUID = 4503292960380779468L;

    private byte[] envelopData = new byte[0];

    /**
     * 获取二进制密文信息
     * @return 返回二进制密文信息
     * */
    public byte[] getEnvelopData() {
        return envelopData;
    }

    /**
     * 设置密文数据
     * @param data 设置二进制的密文数据
     * */
    public void setData(byte[] data) {
        this.envelopData = data;
    }
}
