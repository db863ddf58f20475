/*
 * Extends the decryption result with the time the data was encrypted and information about the
 * peer, both stored as plain fields alongside the inherited plaintext, algorithm and certificate
 * values. The Date is kept as the reference given, not copied.
 */
package com.garroren.po.mof.bean;

import java.util.Date;

public class MOFDecryptResult extends DecryptResult {

    private static final long serialVersionUID = -2336418733128771590L;
    private Date encryptTime;
    private String serverInfo;


    /**
     * 返回加密时间
     * @return 加密时间
     * */
    public Date getEncryptTime() {
        return encryptTime;
    }


    /**
     * 设置加密时间
     * @param encryptTime 加密时间
     * */
    public void setEncryptTime(Date encryptTime) {
        this.encryptTime = encryptTime;
    }


    /**
     * 获取对端信息
     * @return 对端信息
     **/
    public String getServerInfo() {
        return serverInfo;
    }


    /**
     * 设置对端信息
     * 
     * @param serverInfo 设置对端信息
     **/
    public void setServerInfo(String serverInfo) {
        this.serverInfo = serverInfo;
    }

}
