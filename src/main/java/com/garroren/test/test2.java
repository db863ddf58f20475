/*
 * Prints the signing certificate and the encryption-usage certificate, then signs and envelopes a
 * GBK string in one call with SGD_SM4_ECB and that encryption certificate, and prints the result
 * in Base64. DecryptDataAndVerifySigner reverses the step. Its map carries the plain data as
 * Base64 under plainData, which is decoded back to GBK text here, and the signer certificate under
 * cert. Finally, the certificate is pulled straight from the enveloped bytes with a separate call.
 */
package com.garroren.test;

import com.garroren.po.SOFInterface;
import com.garroren.util.Base64Util;

import java.util.Map;

public class test2 {
	public static void main(String arg[]) {
		try {
			
			SOFInterface sv = SOFInterface.SOF_getAppInstance(System.getProperty("svs.url", "http://192.168.39.163:8085"), "3", "YOUR_APP_SECRET", "YOUR_APP_CERT_ID",
					"YOUR_LICENSE_KEY");
			long SGD_SM3_SM2 = 0x00020201;
			sv.SOF_setSignMethod(SGD_SM3_SM2);
			System.out.println("签名证书"+sv.SOF_getServerCertificate());
			short type = 1;
			System.out.println("加密证书"+sv.SOF_getServerCertificateByUsage(type));
			
			long SGD_SM4_ECB = 0x00000401;// 加解密算法
			short certType = 1;
			String inData = "'3774b196-52a1-482b-b40c-e233342142b6','Wed Feb 09 10:18:22 CST 2022','7F000001-FFFF-FFFF-F73C-EB18000000C6','e8acfe20-5ede-44fd-813b-2c06da6cb96e';connectionID:994670465";
			byte inDataByte[] = inData.getBytes("GBK");
			byte[] data = sv.encryptDataAndSigner("1", SGD_SM4_ECB, sv.SOF_getServerCertificateByUsage(certType), "", inDataByte);
			System.out.println(Base64Util.getBASE64(data));
			Map<String, String>  signer = sv.DecryptDataAndVerifySigner(data);
			// plainData arrives as Base64, so it is decoded to bytes and then read as GBK to match
			// how inDataByte was produced.
			System.out.println(new String(Base64Util.getFromBASE64ToByte(signer.get("plainData")),"GBK"));
			System.out.println(signer.get("cert"));
			
			String cert_d = sv.extractCertFromSignedAndEnvelope(data);
			System.out.println(cert_d);

			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
