package com.garroren.po.mof.bean;

import java.io.Serializable;

/**
 * Starts with an empty plainData array, so a result never set returns zero bytes rather than null.
 * Calling setPlainData(null) undoes this.
 */
public class DecryptResult extends BasicCertResult implements Serializable{

    private static final long serialVersionUID = 9038303214997047421L;
    /**
     * 返回明文
     */
    private byte[] plainData = new byte[0];
    /**
     * 非对称加密算法
     */
    private String asymmalg;
    /**
     * 对称加密算法
     */
    private String symmalg;

    /**
     * 获取解密后的明文
     * @return 返回解密后的明文
     * */
    public byte[] getPlainData() {
        return plainData;
    }

    /**
     * 设置解密后的明文
     * @param plain 设置解密后的明文
     * */
    public void setPlainData(byte[] plain) {
        // Stores the caller's array without copying it. Later changes to that array show through
        // this getter.
        this.plainData = plain;
    }

    /**
     * 获取非对称算法算法ID
     * @return 返回非对称算法算法ID
     **/
    public String getAsymmalg() {
        return asymmalg;
    }

    /**
     * 设置非对称算法算法ID
     * @param asymmalg 设置非对称算法算法ID
     * */
    public void setAsymmalg(String asymmalg) {
        this.asymmalg=asymmalg;
    }

    /**
     * 获取对称算法算法ID
     * @return 返回对称算法算法ID
     **/
    public String getSymmalg() {
        return symmalg;
    }

    /**
     * 设置对称算法算法ID
     * @param symmalg 设置对称算法算法ID
     * */
    public void setSymmalg(String symmalg) {
        this.symmalg=symmalg;
    }
}
