/*
 * Wraps the HTTP endpoints of a remote signing server, covering signing, signature verification,
 * envelope encryption and envelope decryption. The constructor reads a config file with one
 * section per key container, fetches each container's signing and encryption certificates from the
 * server, and keeps them in appsSet. It must run first, because pathStr and appsSet are set there.
 * sign looks a container up by containName, and decryptEnvelop looks one up by the serial numbers
 * the server reads from the envelope. Every request is a form POST to pathStr plus an endpoint
 * name, with the reply read through ResponseValUtil.
 */
package com.garroren.po.mof;

import com.garroren.po.mof.bean.CertIdParams;
import com.garroren.po.mof.bean.CertParams;
import com.garroren.po.mof.bean.MOFDecryptResult;
import com.garroren.po.mof.bean.MOFEnvelopResult;
import com.garroren.po.mof.bean.MOFSignResult;
import com.garroren.po.mof.bean.MOFVerifyResult;
import com.garroren.po.mof.bean.VerifyResult;
import com.garroren.po.mof.bean.VerifyTsaResult;
import com.garroren.po.mof.exception.NewCSSException;
import com.garroren.po.mof.ini.ProFile;
import com.garroren.po.mof.utils.BCCertUtil;
import com.garroren.po.mof.utils.Constant;
import com.garroren.po.mof.utils.ParamValidater;
import com.garroren.po.mof.utils.ResponseValUtil;
import com.garroren.util.Base64Util;
import com.garroren.util.HttpRequest;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

public class MOFClient {

	/**
	 * Algorithm identifiers sent as signMethod or symMethod: sign picks SGD_SHA1_RSA or
	 * SGD_SM3_SM2, and encryptEnvelop picks SGD_XF_RSA or SGD_XF_SM2, in each case by the
	 * certificate's key type.
	 */
	private static final int SGD_SHA1_RSA = 0x00010002;
	private static final int SGD_XF_RSA = 0x00002002;
	private static final int SGD_XF_SM2 = 0x00000402;
	private static final int SGD_SM3_SM2 = 0x00020201;

	/**
	 * Base URL ending in "/", so endpoint names such as "signMessage" are appended directly.
	 */
	public String pathStr;
	/**
	 * Read from the first config section only, even when several sections exist.
	 */
	public String standard;

	/**
	 * One entry per config section, in section order; BCCertUtil.getSysAppInfo searches it by
	 * "containName" or by "SN".
	 */
	public Vector<SysApplicationInfo> appsSet = null;

	/**
	 * path is host:port, reached over http, or a whole base URL with its scheme, such as
	 * https://host:port.
	 */
	public MOFClient(String path) throws NewCSSException {
		this.pathStr = (path.indexOf("://") > 0 ? path : "http://" + path) + "/";
		BCCertUtil bcCertUtil = new BCCertUtil();

		ProFile proFile = new ProFile();
		// The config path comes from the mof.conf system property, with a fixed local file as the
		// default.
		proFile.load(System.getProperty("mof.conf", "D:\\keyvalue.conf"));
		String sections[] = proFile.getSections();
		standard = proFile.getValue(sections[0], "standard");

		this.appsSet = new Vector<SysApplicationInfo>();
		for (String section : sections) {
			SysApplicationInfo sysApplicationInfo = new SysApplicationInfo();
			sysApplicationInfo.setContainName(proFile.getValue(section, "containName"));
			// Integer.parseInt throws an unchecked NumberFormatException if containIndex is absent
			// or not numeric, so construction fails outright.
			sysApplicationInfo.setContainIndex(Integer.parseInt(proFile.getValue(section, "containIndex")));
			// keyValue is stored Base64-encoded, and sign and decryptEnvelop send it in that form.
			sysApplicationInfo.setKeyValue(Base64Util.getBASE64(proFile.getValue(section, "keyValue")));
			sysApplicationInfo.setPolicyname(proFile.getValue(section, "policyname"));

			// certUsage "1" fetches the signing certificate and "2" the encryption certificate, so
			// each section costs two server round trips during construction.
			String cert = SOF_getServerCertificate(sysApplicationInfo.getContainName(), "1");
			String encStr = SOF_getServerCertificate(sysApplicationInfo.getContainName(), "2");
			sysApplicationInfo.setSignCert(cert);
			sysApplicationInfo.setEncCert(encStr);

			// The serial number is taken from the encryption certificate, which is what
			// decryptEnvelop matches against; if parsing fails, certSn stays null and the entry
			// can never match by SN.
			if (bcCertUtil.init(Base64Util.getFromBASE64ToByte(encStr))) {
				Hashtable map = bcCertUtil.getCertInfo();
				if (null != map) {
					sysApplicationInfo.setCertSn((String) map.get("SN"));
				}
			}

			this.appsSet.add(sysApplicationInfo);

		}
	}

	/**
	 * Fails with -11300006 when no container's name equals certId. The key type of that
	 * container's signing certificate decides the algorithm: "RSA" gets SGD_SHA1_RSA and any other
	 * type gets SGD_SM3_SM2. hashFlag "FALSE" sends the data itself rather than a digest.
	 */
	public MOFSignResult sign(String certId, byte[] plain) throws NewCSSException {

		try {
			MOFSignResult result = new MOFSignResult();
			ParamValidater.validatePlain(plain);
			SysApplicationInfo sysInfo = BCCertUtil.getSysAppInfo(appsSet, "containName", certId);
			if (null == sysInfo) {
				throw new NewCSSException("-11300006",
						"证书ID无匹配项，请检查证书ID");
			}
			String type = BCCertUtil.getCertType(Base64Util.getFromBASE64ToByte(sysInfo.getSignCert()));
			int signmethod = 0;
			if (type.equals("RSA")) {
				signmethod = SGD_SHA1_RSA;
			} else {
				signmethod = SGD_SM3_SM2;
			}
			String indataBase = Base64Util.getBASE64(plain);
			Map<String, String> reqVal = new HashMap<String, String>();
			// Long.toString of the int value yields the same decimal text as Integer.toString
			// would.
			reqVal.put("signMethod", Long.toString(signmethod));
			reqVal.put("keyIndex", String.valueOf(sysInfo.getContainIndex()));
			reqVal.put("keyValue", sysInfo.getKeyValue());
			reqVal.put("inData", indataBase);
			// The length is that of the Base64 text, not the raw bytes; for example, 3 plain bytes
			// become 4 characters, so "4" is sent.
			reqVal.put("inDataLen", Integer.toString(indataBase.length()));
			reqVal.put("hashFlag", "FALSE");
			String info = HttpRequest.sendPost(this.pathStr + "signMessage", reqVal);
			// Takes the signedMessage field from the reply, which is then Base64-decoded into the
			// returned signature bytes.
			String signValue = ResponseValUtil.responseVal(info, "signedMessage", "消息签名");
			result.setSuccess(true);
			result.setSignData(Base64Util.getFromBASE64ToByte(signValue));
			result.setErrorCode(0L);
			return result;
		} catch (NewCSSException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new NewCSSException("-10700000", "服务器错误", e);
		}

	}

	/**
	 * Makes two calls. verifySignedMessage checks the signature, and its reply only passes through
	 * ResponseValUtil.responseVal. parseSignedMessage with infoType "3" then returns the signer
	 * certificate, which is parsed locally to fill the serial, subject, issuer and validity fields
	 * of the result.
	 */
	public MOFVerifyResult verifySign(byte[] signData, byte[] plain) throws NewCSSException {

		try {
			ParamValidater.validatePlain(plain);
			ParamValidater.validateResult(signData);

			String SignedMessage = Base64Util.getBASE64(signData);
			String indataBase64 = Base64Util.getBASE64(plain);

			Map<String, String> reqVal = new HashMap<String, String>();
			reqVal.put("type", "1");
			reqVal.put("inData", indataBase64);
			reqVal.put("inDataLen", Integer.toString(indataBase64.length()));
			reqVal.put("signedMessage", SignedMessage);
			reqVal.put("hashFlag", "FALSE");
			reqVal.put("originalText", "FALSE");
			String info = HttpRequest.sendPost(this.pathStr + "verifySignedMessage", reqVal);
			ResponseValUtil.responseVal(info);

			VerifyResult verifyResult = new VerifyResult();
			VerifyTsaResult tsaResult = new VerifyTsaResult();

			byte[] cert_req_data = new byte[4096];
			BCCertUtil bcCertUtil = new BCCertUtil();
			Map<String, String> reqCert = new HashMap<String, String>();
			reqCert.put("infoType", "3");
			reqCert.put("signedMessage", SignedMessage);
			String respInfo = HttpRequest.sendPost(this.pathStr + "parseSignedMessage", reqCert);
			String cert = ResponseValUtil.responseVal(respInfo, "info", "解析签名值");
			Hashtable map = null;
			byte certData[] = Base64Util.getFromBASE64ToByte(cert);
			if (bcCertUtil.init(certData)) {
				map = bcCertUtil.getCertInfo();
			}

			// map stays null when the certificate bytes cannot be parsed, which ends in error
			// -11300014.
			if (null == map) {
				throw new NewCSSException("-11300014", "解析签名证书失败");
			}
			// A blank or absent field becomes "", so callers get no null for sn, subjectdn or
			// issure.
			verifyResult.setSn(StringUtils.isNotBlank((String) map.get("SN")) ? (String) map.get("SN") : "");
			verifyResult.setSubjectdn(
					StringUtils.isNotBlank((String) map.get("subject")) ? (String) map.get("subject") : "");
			verifyResult.setIssure(StringUtils.isNotBlank((String) map.get("issure")) ? (String) map.get("issure") : "");

			SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The notbefore and notafter entries are cast to Date and formatted as "yyyy-MM-dd
			// HH:mm:ss".
			verifyResult.setNotBefore(dateTimeFormat.format((Date) map.get("notbefore")));
			verifyResult.setNotAfter(dateTimeFormat.format((Date) map.get("notafter")));

			tsaResult.setContent(cert_req_data);
			tsaResult.setDigestAlg("");
			SimpleDateFormat dateTimeFormat1 = new SimpleDateFormat("yyyyMMddHHmmssSSSS");
			// These times and the signTime below hold the local clock at the moment of the call;
			// formatting and re-parsing with the same pattern keeps millisecond precision.
			tsaResult.setSignedTime(dateTimeFormat1.parse(dateTimeFormat1.format(new Date())));
			tsaResult.setSignedTimeByMS(dateTimeFormat1.parse(dateTimeFormat1.format(new Date())));

			tsaResult.setSuccess(true);

			verifyResult.setSuccess(true);
			verifyResult.setErrorCode(0L);
			verifyResult.setTsaResult(tsaResult);
			MOFVerifyResult result = new MOFVerifyResult(verifyResult);
			result.setSignTime(dateTimeFormat1.parse(dateTimeFormat1.format(new Date())));
			result.setServerInfo("");
			return result;
		} catch (NewCSSException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new NewCSSException("-10700000", "服务器错误", e);
		}
	}

	/**
	 * The algorithm is chosen from the first recipient's encryption certificate alone. Each
	 * recipient's encryption certificate is then fetched and the Base64 certificates are joined
	 * with "#"; for example, two recipients give "certA#certB".
	 */
	public MOFEnvelopResult encryptEnvelop(CertParams[] certParams, byte[] plain) throws NewCSSException {
		try {
			ParamValidater.validatePlain(plain);
			ParamValidater.validateCertParamsArr(certParams);

			MOFEnvelopResult result = new MOFEnvelopResult();
			String certlists = "";
			String certId = certParams[0].getCertInfo();
			String encStr = SOF_getServerCertificate(certId, "2");
			String type = BCCertUtil.getCertType(Base64Util.getFromBASE64ToByte(encStr));
			int symMethod = 0;
			if (type.equals("RSA")) {
				symMethod = SGD_XF_RSA;
			} else {
				symMethod = SGD_XF_SM2;
			}

			for (CertParams certParam : certParams) {
				// Rejects a null or empty container name with -11300015, before any request is
				// made for that entry.
				if (!StringUtils.isNotEmpty(certParam.getCertInfo())) {
					throw new NewCSSException("-11300015", "参数：证书ID为空");
				}

				// Only the first certificate goes in without a leading "#" separator.
				if (StringUtils.isEmpty(certlists)) {
					String certEnc = SOF_getServerCertificate(certParam.getCertInfo(), "2");
					certlists = certlists + certEnc;
				} else {
					String certEnc = SOF_getServerCertificate(certParam.getCertInfo(), "2");
					certlists = certlists + "#" + certEnc;
				}

			}
			String indata = Base64Util.getBASE64(plain);
			Map<String, String> reqVal = new HashMap<String, String>();
			reqVal.put("type", "1");
			reqVal.put("cert", certlists);
			reqVal.put("symMethod", Long.toString(symMethod));
			reqVal.put("inData", indata);
			reqVal.put("inDataLen", Integer.toString(indata.length()));
			String info = HttpRequest.sendPost(this.pathStr + "encryptData", reqVal);
			String enc_res_data = ResponseValUtil.responseVal(info, "encryptedData", "数据加密");
			result.setSuccess(true);
			result.setErrorCode(0L);
			result.setData(Base64Util.getFromBASE64ToByte(enc_res_data));
			return result;
		} catch (NewCSSException e) {
			throw e;
		} catch (Exception e) {
			throw new NewCSSException("-10700000", "服务器错误", e);
		}
	}

	/**
	 * The server first parses the envelope (infoType "1") and returns one recipient serial or
	 * several joined by "|". The first serial that matches a container's certSn selects the key.
	 * decryptData then decrypts with that container's index and key value. Fails with -11300006
	 * when no serial matches.
	 */
	public MOFDecryptResult decryptEnvelop(byte[] envelopData) throws NewCSSException {
		try {
			ParamValidater.validatePlain(envelopData);
			MOFDecryptResult result = new MOFDecryptResult();

			String indata = Base64Util.getBASE64(envelopData);

			Map<String, String> reqValMOF = new HashMap<String, String>();
			reqValMOF.put("infoType", "1");
			reqValMOF.put("envelopedData", indata);
			String parseInfo = HttpRequest.sendPost(this.pathStr + "parseEnvelopedDataForMOF", reqValMOF);
			String snsStr = ResponseValUtil.responseVal(parseInfo, "info", "解析数字信封");
			SysApplicationInfo sysInfo = null;
			if (snsStr.indexOf("|") > -1) {
				String[] sns = snsStr.split("\\|");
				for (String sn : sns) {
					// Once a container is found, later serials are skipped, so list order decides
					// which key is used.
					if (null == sysInfo)
						sysInfo = BCCertUtil.getSysAppInfo(appsSet, "SN", sn);
				}
			} else {
				sysInfo = BCCertUtil.getSysAppInfo(appsSet, "SN", snsStr);
			}

			if (null == sysInfo) {
				throw new NewCSSException("-11300006",
						"证书ID无匹配项，请检查证书ID");
			}

			Map<String, String> reqVal = new HashMap<String, String>();
			// signMethod comes from Constant.signmeth here, not from the certificate's key type as
			// in sign.
			reqVal.put("signMethod", Long.toString(Constant.signmeth));
			reqVal.put("keyIndex", String.valueOf(sysInfo.getContainIndex()));
			reqVal.put("keyValue", sysInfo.getKeyValue());
			reqVal.put("encryptedData", indata);
			String info = HttpRequest.sendPost(this.pathStr + "decryptData", reqVal);
			result.setPlainData(Base64Util.getFromBASE64ToByte(ResponseValUtil.responseVal(info, "plainData", "数据解密")));
			result.setSuccess(true);
			result.setErrorCode(0L);
			return result;
		} catch (NewCSSException e) {
			throw e;
		} catch (Exception e) {
			throw new NewCSSException("-10700000", "服务器错误", e);
		}
	}

	/**
	 * Posts a Base64 certificate and an info type to ParseCert and returns the reply's "info"
	 * field.
	 */
	private String SOF_getCertInfo(String base64EncodeCert, int type) throws NewCSSException {
		ParamValidater.validateCert(base64EncodeCert);

		Map<String, String> reqVal = new HashMap<String, String>();
		reqVal.put("cert", base64EncodeCert);
		reqVal.put("infoType", Integer.toString(type));
		String info = HttpRequest.sendPost(this.pathStr + "ParseCert", reqVal);
		return ResponseValUtil.responseVal(info, "info", "解析证书信息");

	}

	public String SOF_getServerCertificate(String containName, String type) throws NewCSSException {
		Map<String, String> reqVal = new HashMap<String, String>();
		// The container name is sent Base64-encoded; type is "1" or "2" as used in the
		// constructor.
		reqVal.put("identification", Base64Util.getBASE64(containName));
		reqVal.put("certUsage", type);
		String certificate = HttpRequest.sendPost(this.pathStr + "exportCertEx", reqVal);
		return ResponseValUtil.responseVal(certificate, "cert", "获取证书");
	}

	/**
	 * Demo: builds a client from the mof.host property, encrypts a sample voucher for one
	 * recipient container and prints the Base64 result.
	 */
	public static void main(String[] args) throws NewCSSException, InterruptedException, IOException {
		// the constructor adds the trailing slash, and the scheme when none is given
		MOFClient mofClient = new MOFClient(System.getProperty("mof.host", "192.168.1.241:8085"));
		// 需要加密的原文数据，反共下来的电子凭证，或者其他文件，需要转成byte[]
		String plain = "<?xml version='1.0' encoding='GBK'?>"
				+ "<Voucher><Id>49601</Id><AdmDivCode>320000</AdmDivCode><StYear>2020</StYear><VtCode>5207</VtCode>"
				+ "<VouDate>20201020</VouDate><VoucherNo>bkpz211300024402</VoucherNo><TreCode>0600000000</TreCode>"
				+ "<FinOrgCode>42100000000</FinOrgCode><FundTypeCode>1</FundTypeCode><FundTypeName>预算管理资金</FundTypeName>"
				+ "<PayTypeCode>2</PayTypeCode><PayTypeName>实拨方式</PayTypeName><ClearBankCode>032001</ClearBankCode>"
				+ "<ClearBankName>国家金库江苏省分库</ClearBankName><PayeeAcctNo>123456789</PayeeAcctNo>"
				+ "<PayeeAcctName>蓝海示例集团</PayeeAcctName><PayeeAcctBankName>中国银行</PayeeAcctBankName>"
				+ "<PayeeAcctBankNo></PayeeAcctBankNo><PayAcctNo>100000000002271001</PayAcctNo><PayAcctName>东岭区预算局</PayAcctName>"
				+ "<PayAcctBankName>国家金库江苏省分库</PayAcctBankName><AgencyCode>001002</AgencyCode>"
				+ "<AgencyName>东岭区行署总务处（机关）</AgencyName><SetModeCode></SetModeCode><SetModeName></SetModeName>"
				+ "<PaySummaryCode></PaySummaryCode><PaySummaryName></PaySummaryName><CurrencyCode>CNY</CurrencyCode>"
				+ "<CurrencyName>人民币</CurrencyName><PayAmt>2.00</PayAmt><PeriodType>正常业务</PeriodType>"
				+ "<PeriodTypeCode>1</PeriodTypeCode><XpayAmt></XpayAmt><XPayDate>20201021</XPayDate>"
				+ "<XAgentBusinessNo></XAgentBusinessNo><Remark></Remark><Hold1></Hold1><Hold2></Hold2>"
				+ "<DetailList>"
				+ "<Detail><Id>49601</Id><VoucherBillId>49601</VoucherBillId><VoucherDetailNo>bksq211300024802</VoucherDetailNo>"
				+ "<BgtTypeCode></BgtTypeCode><BgtTypeName></BgtTypeName><ProCatCode></ProCatCode><ProCatName></ProCatName>"
				+ "<PayeeAcctNo>123456789</PayeeAcctNo><PayeeAcctName>蓝海示例集团</PayeeAcctName>"
				+ "<PayeeAcctBankName>中国银行</PayeeAcctBankName><PayeeAcctBankNo></PayeeAcctBankNo><ReceiverCode></ReceiverCode>"
				+ "<AgencyCode>001002</AgencyCode><AgencyName>东岭区行署总务处（机关）</AgencyName><ExpFuncCode>2010101</ExpFuncCode>"
				+ "<ExpFuncName>行政运行</ExpFuncName><ExpFuncCode1></ExpFuncCode1><ExpFuncName1></ExpFuncName1>"
				+ "<ExpFuncCode2></ExpFuncCode2><ExpFuncName2></ExpFuncName2><ExpFuncCode3></ExpFuncCode3><ExpFuncName3></ExpFuncName3>"
				+ "<GovExpEcoCode>50101</GovExpEcoCode><GovExpEcoName>工资奖金津补贴</GovExpEcoName><DepExpEcoCode></DepExpEcoCode>"
				+ "<DepExpEcoName></DepExpEcoName><PayAmt>2.00</PayAmt><Remark></Remark><TrackingID></TrackingID>"
				+ "<XPayAmt></XPayAmt><XPayDate>20201021</XPayDate><XAgentBusinessNo></XAgentBusinessNo><XAddWord></XAddWord>"
				+ "<Hold1></Hold1><Hold2></Hold2><Hold3></Hold3><Hold4></Hold4></Detail>" + "</DetailList></Voucher>";

		// The voucher is turned into Base64 text, and the bytes of that text are what get
		// encrypted; encryptEnvelop then Base64-encodes them once more for the request.
		plain = Base64Util.getBASE64(plain);
		MOFEnvelopResult result;

		result = mofClient.encryptEnvelop(new CertParams[] { new CertIdParams("jscz_rsa_1") }, plain.getBytes());

		// 加密后的密文
		byte[] envelopData = result.getEnvelopData();
		System.out.println(Base64Util.getBASE64(envelopData));

	}
}
