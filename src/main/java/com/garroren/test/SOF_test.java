/*
 * Exercises an SOFInterface application instance step by step against a signing server whose URL
 * comes from svs.url. It fetches the server certificate and a random value, then signs and
 * verifies plain data, detached and attached messages and a file. After that it checks the
 * certificate and encrypts and decrypts with the encryption-usage certificate. Each step prints
 * success or failure according to a non-null or true result. Because one try block covers
 * everything, the first exception skips all later steps and only its stack trace is printed.
 */
package com.garroren.test;

import com.garroren.po.SOFInterface;
import com.garroren.util.Base64Util;

public class SOF_test {
	public static void main(String arg[]) {
		try {

			SOFInterface sv = SOFInterface.SOF_getAppInstance(System.getProperty("svs.url", "http://192.168.1.241:8085"), "21", "YOUR_APP_SECRET", "YOUR_APP_CERT_ID",
					"YOUR_LICENSE_KEY");

			// ********** 随机数及证书验证测试**************
			String cert = sv.SOF_getServerCertificate();
			System.out.println("证书信息:" + cert);

			// The sign method is set before any signing call below, so every signature in this run
			// uses this algorithm value.
			long SGD_SM3_SM2 = 0x00020201;

			short len = 20;// 随机数长度
			System.out.println("随机数" + sv.SOF_genRandom(len));

			// ********** 数字签名及验签测试**************
			sv.SOF_setSignMethod(SGD_SM3_SM2);
			String inData = "123";

			byte inDataByte[] = inData.getBytes("GBK");

			byte content[] = inData.getBytes("GBK");
			String signString = sv.SOF_signData(content);
			// This prints the Base64 form of the input text, not the signature.
			System.out.println(Base64Util.getBASE64(inData));
			System.out.println((signString != null) ? "数字签名成功:" + signString : "数字签名失败");

			// Verification takes the server certificate fetched at the start together with the
			// same GBK bytes that were signed.
			boolean ver = sv.SOF_verifySignedData(cert, content, signString);

			System.out.println((ver ? "数字验签成功" : "数字验签失败"));

			// ********** 消息摘要(不带原文)签名及验签测试**************

			String messignString = sv.SOF_signMessageDetach(inDataByte);

			System.out.println((messignString != null) ? "不带原文签名成功:" + messignString : "不带原文签名失败");
			// The detached signature holds no original data, so the same bytes must be passed
			// again to verify it.
			boolean mesver = sv.SOF_verifySignedMessageDetach(inDataByte, messignString);
			System.out.println((mesver ? "不带原文验签成功" : "不带原文验签失败"));

			// ********** 消息摘要(带原文)签名及验签测试**************
			String messignStr = sv.SOF_SignMessage(inDataByte);
			System.out.println((messignStr != null) ? "消息签名成功:" + messignStr : "消息签名失败");
			// Only the signed message is passed here, since it carries the original data itself.
			boolean mesverify = sv.SOF_verifySignedMessage(messignStr);
			System.out.println((mesverify ? "消息验签成功" : "消息验签失败"));

			// ************签名文件及验证签名文件测试******************
			String path = System.getProperty("sof.file", "E:\\sof_url.jar");
			String fileSignStr = sv.SOF_signFile(path);

			System.out.println((fileSignStr != null) ? "文件签名成功:" + fileSignStr : "文件签名失败");
			boolean fileVer = sv.SOF_verfySignedFile(cert, path, fileSignStr);
			System.out.println((fileVer ? "文件验签成功" : "文件验签失败"));

			// ********** 验证证书是否可信测试 **************
			System.out.println(sv.SOF_validateCert(cert));

			// ********** 加密及解密测试 **************
			long SGD_RSA_ENC = 0x00002002;// 加解密算法
			long SGD_SM4_ECB = 0x00000401;// 加解密算法

			short certType = 1;// 加密证书类型，1为加密证书

			// The encrypt method must be set before SOF_encryptData, which encrypts to the
			// certificate of usage type 1.
			sv.SOF_setEncryptMethod(SGD_SM4_ECB);

			System.out.println("==========加密证书:" + sv.SOF_getServerCertificateByUsage(certType));

			String enData = sv.SOF_encryptData(sv.SOF_getServerCertificateByUsage(certType), content);

			System.out.println((enData != null) ? "加密成功" : "加密失败");
			// Decryption is requested by certificate ID. deData stays null when null comes back,
			// so "success" here means only that a non-null result arrived, not that it matches the
			// input.
			byte[] deDataByte = sv.SOF_decryptData("YOUR_CERT_ID", enData);
			String deData = null;
			if (deDataByte != null) {
				deData = new String(deDataByte, "GBK");
			}
			System.out.println((deData != null) ? "解密成功" : "解密失败");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
