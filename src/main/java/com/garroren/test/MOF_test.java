/*
 * Runs a signing and envelope round trip against a MOF server whose host comes from the mof.host
 * system property. A Base64 string is signed, the signature is verified, and then the same bytes
 * are enveloped for one certificate ID and decrypted again. Every server call goes through the one
 * MOFClient. A NewCSSException from any call propagates out of main, and a decrypted text that
 * differs from the input ends the process with status 1.
 */
package com.garroren.test;

import com.garroren.po.mof.MOFClient;
import com.garroren.po.mof.bean.CertIdParams;
import com.garroren.po.mof.bean.CertParams;
import com.garroren.po.mof.bean.MOFDecryptResult;
import com.garroren.po.mof.exception.NewCSSException;
import com.garroren.util.Base64Util;

public class MOF_test {

	public static void main(String[] args) throws NewCSSException {
		// 服务器地址
		MOFClient mofClient = new MOFClient(System.getProperty("mof.host", "192.168.1.241:8085"));

		String plain = "3413443413243aaaasasa";
		// 原文
		plain = Base64Util.getBASE64(plain);
		System.out.println(plain.length());

		// 调服务器签名
		byte[] signData = mofClient.sign("YOUR_CERT_ID", plain.getBytes()).getSignData();

		String BASE64 = Base64Util.getBASE64(signData);
		System.out.println(BASE64);

		// 服务器验签
		mofClient.verifySign(signData, plain.getBytes());
		System.out.println("****验签成功****");

		System.out.println(Long.toHexString(0x4000008));

		// 调服务器加密
		byte[] envelopData = mofClient.encryptEnvelop(new CertParams[] { new CertIdParams("YOUR_CERT_ID") }, plain.getBytes()).getEnvelopData();

		System.out.println(Base64Util.getBASE64(envelopData));

		// 调服务器解密
		MOFDecryptResult result2 = mofClient.decryptEnvelop(envelopData);
		// The decrypted bytes are compared with the Base64 text that was enveloped; on mismatch
		// the process exits with status 1.
		if (!(new String(result2.getPlainData())).equals(plain)) {
			System.exit(1);
		}
		System.out.println("=====解密成功======");

	}
}
