/*
 * Reads X.509 certificates with Bouncy Castle. init decodes DER bytes into a certificate kept in
 * instance fields. getCertInfo then turns that certificate into a Hashtable of subject attributes,
 * validity dates, issuer and serial number, so it relies on an earlier successful init on the same
 * instance. Static helpers pick an application entry from a list, classify a certificate's key
 * type, copy a byte prefix and decode hex strings.
 */
package com.garroren.po.mof.utils;

import com.garroren.po.mof.SysApplicationInfo;
import com.garroren.po.mof.exception.NewCSSException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.Security;
import java.util.Hashtable;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.provider.X509CertificateObject;

public class BCCertUtil {

	Certificate cert = null;
	X509CertificateObject certObject = null;

	static {
		// Registers the Bouncy Castle provider once, when the class is first loaded.
		Security.addProvider(new BouncyCastleProvider());
	}

	public boolean init(byte[] derbuffer) {
		try {
			ByteArrayInputStream bIn = new ByteArrayInputStream(derbuffer);
			ASN1InputStream dIn = new ASN1InputStream(bIn);
			// Any failure here, including input that is not an ASN.1 sequence, is caught below and
			// reported as false.
			ASN1Sequence seq = (ASN1Sequence) dIn.readObject();
			cert = Certificate.getInstance(seq);
			certObject = new X509CertificateObject(cert);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static byte[] byteCopy(int len, byte[] param) {
		byte[] result = new byte[len];
		// Copies the first len bytes; a len larger than param.length throws.
		System.arraycopy(param, 0, result, 0, len);
		return result;
	}

	@SuppressWarnings("unchecked")
	public Hashtable getCertInfo() {
		Hashtable certMap = new Hashtable();
		try {
			// Without a successful init, certObject is null; the resulting exception is caught and
			// null is returned.
			String certinfotemp = certObject.getSubjectDN().toString();
			// The subject is re-decoded as UTF-8 from its ISO-8859-1 bytes; if the result contains
			// "??", the certificate structure's own subject string is used instead.
			certinfotemp = new String(certinfotemp.getBytes("iso-8859-1"), "utf-8");
			if (certinfotemp.indexOf("??") > -1) {
				certinfotemp = cert.getSubject().toString();
			}
			// Escaped commas are swapped for a placeholder so the split below breaks only between
			// attributes; each value then gets its commas back.
			certinfotemp = certinfotemp.replace("\\,", "@#%&");
			String[] certArray = certinfotemp.split(",");
			for (int i = 0; i < certArray.length; i++) {
				String temp = certArray[i];
				String[] key_value = temp.split("=");
				// A part with no "=" throws here, and the whole method returns null.
				String v = key_value[1].replace("@#%&", ",");
				if (null == v || "null".equals(v)) {
					v = "";
				}
				certMap.put(key_value[0].trim(), v);
			}
			certMap.put("notafter", certObject.getNotAfter());
			certMap.put("notbefore", certObject.getNotBefore());
			certMap.put("issure", certObject.getIssuerDN().toString());
			System.out.println(certObject.getNotAfter());
			certMap.put("notafter_str", DateUtil.getDateTime(certObject.getNotAfter()));
			certMap.put("notbefore_str", DateUtil.getDateTime(certObject.getNotBefore()));
			String sn = certObject.getSerialNumber().toString(16);
			// Padding to an even length keeps whole bytes, e.g. serial 0xABC gives "abc", stored
			// as "0abc".
			if (sn.length() % 2 != 0) {
				sn = "0" + sn;
			}
			certMap.put("SN", sn);
			certMap.put("subject", certinfotemp);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return certMap;
	}

	// 根据容器名或者证书序列号得到SysApplicationInfo
	public static SysApplicationInfo getSysAppInfo(Vector<SysApplicationInfo> list, String key, String value)
			throws NewCSSException {
		if (null == list) {
			throw new NewCSSException("-11100020", "无法获取应用配置信息");
		}
		// A single entry is returned without checking key or value.
		if (list.size() == 1) { // 只有一个时返回第一个
			return list.get(0);
		} else {
			// With no match null is returned; with several matches the last one wins.
			SysApplicationInfo result = null;
			for (SysApplicationInfo info : list) {
				// Any key other than "SN" or "containName" matches nothing, so null is returned.
				if (key.equals("SN")) {
					if (info.getCertSn().equalsIgnoreCase(value)) {
						result = info;
					}
				} else if (key.equals("containName")) {
					if (info.getContainName().equals(value)) {
						result = info;
					}
				}
			}
			return result;
		}
	}

	/**
	 * 获取证书类型
	 */
	public static String getCertType(byte[] certB) {
		InputStream inStream = new ByteArrayInputStream(certB);
		ASN1Sequence seq = null;
		try {
			ASN1InputStream aIn = new ASN1InputStream(inStream);

			seq = (ASN1Sequence) aIn.readObject();
			X509CertificateStructure cert = new X509CertificateStructure(seq);
			byte[] keyData = cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
			// An RSA key (by its algorithm, of any size) maps to "RSA", a 65-byte public key
			// bit-string to "SM2", anything else to null.
			if (PKCSObjectIdentifiers.rsaEncryption.equals(cert.getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm())) {
				return "RSA";
			} else if (keyData.length == 65) {
				return "SM2";
			} else {
				return null;
			}
		} catch (Exception e) {
			System.out.println("证书解析失败");
			return null;
		}
	}

	/**
	 * @param hexStr
	 *            需要转换的字符串
	 * @return 转换好的byte[]
	 */
	public static byte[] parseHexStr2Byte(String hexStr) {
		// An empty string returns null rather than an empty array.
		if (hexStr.length() < 1)
			return null;
		// Two hex digits form each byte, so "0aff" gives 0x0A and 0xFF (stored as -1). A trailing
		// odd digit is ignored, and a non-hex digit throws NumberFormatException.
		byte[] result = new byte[hexStr.length() / 2];
		for (int i = 0; i < hexStr.length() / 2; i++) {
			int high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16);
			int low = Integer.parseInt(hexStr.substring(i * 2 + 1, i * 2 + 2), 16);
			result[i] = (byte) (high * 16 + low);
		}
		return result;
	}
}
