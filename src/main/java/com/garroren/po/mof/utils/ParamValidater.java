/*
 * Checks call arguments and return codes. On failure each check throws NewCSSException with a
 * fixed error code and message; otherwise it returns normally. The string and byte-array checks
 * use isNull and isNotNull, which count only null and zero length as empty. signedMessageVerify
 * and validateCert use StringUtils.isBlank, which also rejects whitespace-only text. No state is
 * kept between calls.
 */
package com.garroren.po.mof.utils;

import com.garroren.po.mof.bean.CertParams;
import com.garroren.po.mof.exception.NewCSSException;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ParamValidater {

	public static boolean isNotNull(String paramName) {
		// A whitespace-only string such as " " counts as present here.
		return (null != paramName) && paramName.length() > 0;
	}

	public static boolean isNull(String paramName) {
		return !isNotNull(paramName);
	}

	public static boolean isNotNull(byte[] paramName) {
		return (null != paramName) && paramName.length > 0;
	}

	public static boolean isNull(byte[] paramName) {
		return !isNotNull(paramName);
	}

	/**
	 * 校验唯一标识
	 * 
	 * @param uniqueId
	 * @throws NewCSSException
	 */
	public static void validateUniqueId(String uniqueId) throws NewCSSException {
		if (isNull(uniqueId)) {
			throw new NewCSSException("-10703103", "参数不合法，唯一标识输入为空！");
		}
	}

	public static void validateType(String type) throws NewCSSException {
		// Only the exact, case-sensitive strings "certId" and "issuerDNAndSN" pass; null fails
		// too.
		if (!("certId".equals(type) || "issuerDNAndSN".equals(type))) {
			throw new NewCSSException("-10703107", "参数不合法，校验类型输入错误！");
		}
	}

	/**
	 * 校验证书用途类型
	 * 
	 * @param certUse
	 * @throws NewCSSException
	 */
	public static void validateCertUse(String certUse) throws NewCSSException {
		if (isNull(certUse)) {
			throw new NewCSSException("-10701118", "参数不合法，获取证书接口中证书用途参数为空！");
		}
		// The input is lower-cased first, so "SIGN" is accepted, and the lookup table is rebuilt
		// on every call.
		String val = certUseType().get(certUse.toLowerCase());
		if (isNull(val)) {
			throw new NewCSSException("-10701119", "参数不合法，获取证书接口中证书用途参数输入错误！certUse=" + certUse);
		}
	}

	public static void validateAsymmAlg(String asymmAlg) throws NewCSSException {
		// Unlike certUse, case matters here, so "RSA" is rejected.
		if (!("rsa".equals(asymmAlg) || "sm2".equals(asymmAlg))) {
			throw new NewCSSException("-10701120", "参数不合法，获取证书接口中非对称算法参数输入错误！asymmAlg=" + asymmAlg);
		}
	}

	/**
	 * 校验一个证书别名
	 * 
	 * @param certId
	 * @throws NewCSSException
	 */
	public static void validateCertId(String certId) throws NewCSSException {
		if (isNull(certId)) {
			throw new NewCSSException("-10703102", "参数不合法，证书别名输入为空！");
		}
	}

	/**
	 * 校验证书别名列表不能为空
	 * 
	 * @param certIds
	 * @throws NewCSSException
	 */
	public static void validateCertIds(String[] certIds) throws NewCSSException {
		// Only the array itself is checked; null or empty elements still pass.
		if ((certIds == null) || (certIds.length <= 0)) {
			throw new NewCSSException("-10703102", "参数不合法，证书别名输入为空！");
		}
	}

	/**
	 * 校验证书信息列表不能为空
	 * 
	 * @param certInfos
	 * @throws NewCSSException
	 */
	public static void validateCertParamsArr(CertParams[] certInfos) throws NewCSSException {
		if ((certInfos == null) || (certInfos.length <= 0)) {
			throw new NewCSSException("_1090000d", "参数不合法，证书信息不能为空");
		}
	}

	/**
	 * 校验原文不能为空
	 * 
	 * @param plain
	 * @throws NewCSSException
	 */
	public static void validatePlain(byte[] plain) throws NewCSSException {
		if (isNull(plain)) {
			throw new NewCSSException("-10701001", "参数不合法，原文输入为空！");
		}
	}

	/**
	 * 校验原文文件的全路径不能为空
	 * 
	 * @param plainPath
	 * @throws NewCSSException
	 */
	public static void validatePlainPath(String plainPath) throws NewCSSException {
		if (isNull(plainPath)) {
			throw new NewCSSException("-10703110", "参数不合法，原文文件的全路径不能为空！");
		}
	}

	/**
	 * 校验签名或加密的结果不能为空
	 * 
	 * @param result
	 * @throws NewCSSException
	 */
	public static void validateResult(byte[] result) throws NewCSSException {
		if (isNull(result)) {
			throw new NewCSSException("-10701109", "签名或加密的结果不能为空");
		}
	}

	public static void validateResultList(List<byte[]> result) throws NewCSSException {
		// Only the list is checked; empty byte arrays inside it pass.
		if ((result == null) || (result.size() == 0)) {
			throw new NewCSSException("-10701109", "签名或加密的结果不能为空");
		}
	}

	/**
	 * 签名时ECC类型
	 * 
	 * @param eccType
	 * @throws NewCSSException
	 */
	public static void validateECCType(String eccType) throws NewCSSException {
		if (isNull(eccType)) {
			throw new NewCSSException("-10701116", "签名时 ECC类型不能为空");
		}
	}

	/**
	 * 校验签名或加密的结果不能为空
	 * 
	 * @param result
	 * @throws NewCSSException
	 */
	public static void validateResult(String result) throws NewCSSException {
		if (isNull(result)) {
			throw new NewCSSException("-10701109", "签名或加密的结果不能为空");
		}
	}

	/**
	 * 校验签名或加密的结果文件路径不能为空
	 * 
	 * @param resultPath
	 * @throws NewCSSException
	 */
	public static void validateResultPath(String resultPath) throws NewCSSException {
		if (isNull(resultPath)) {
			throw new NewCSSException("-10701110", "签名或加密的结果文件不能为空");
		}
	}

	/**
	 * 校验明文不能为空
	 * 
	 * @param plain
	 * @throws NewCSSException
	 */
	public static void validateListPlain(List<byte[]> plain) throws NewCSSException {
		if ((plain == null) || (plain.size() == 0)) {
			throw new NewCSSException("-10701001", "参数不合法，原文输入为空！");
		}
	}

	private static Map<String, String> certUseType() {
		// Keys and values are the same four lower-case words; validateCertUse needs only a
		// non-empty value for a known key.
		Map<String, String> map = new HashMap<String, String>();
		map.put("sign", "sign");
		map.put("verify", "verify");
		map.put("encrypt", "encrypt");
		map.put("decrypt", "decrypt");
		return map;
	}

	/**
	 * 校验印章标识
	 * 
	 * @param certId
	 * @throws NewCSSException
	 */
	public static void validateSealId(String certId) throws NewCSSException {
		// Same empty check as validateCertId, but with a seal-specific error code.
		if (isNull(certId)) {
			throw new NewCSSException("_11100001", "参数不合法，印章标识不能为空！");
		}
	}

	public static void opensslVerify(int status) throws NewCSSException {
		// Zero means success; any other status fails.
		if (status != 0) {
			throw new NewCSSException("_10709181", "验证签名业务失败");
		}
	}

	public static void signedMessageVerify(String cert) throws NewCSSException {
		if (StringUtils.isBlank(cert)) {
			throw new NewCSSException("_11200002", "解析消息签名失败");
		}
	}

	/**
	 * 返回码不为0时初始化失败
	 * 
	 * @param m
	 * @throws NewCSSException
	 */
	public static void validateNumber(int m) throws NewCSSException {
		// Same rule as opensslVerify, but with the initialization error code.
		if (m != 0) {
			throw new NewCSSException("-11100003", "初始化失败");
		}
	}

	/**
	 * 返回码不为0时十六进制转换失败
	 * 
	 * @param m
	 * @throws NewCSSException
	 */
	public static void validateNumber2(int m) throws NewCSSException {
		// Any non-zero code is reported as a hex conversion failure.
		if (m != 0) {
			throw new NewCSSException("-11100007", "ByteUtils.fromHexString失败");
		}
	}

	public static void validateCert(String cert) throws NewCSSException {
		if (StringUtils.isBlank(cert)) {
			throw new NewCSSException("_11200008", "参数不合法，证书不能为空");
		}
	}
}
