/*
 * Turns signing, verification, encryption, certificate and trust-list operations into HTTP form
 * POSTs to a remote service, and reads one named field, a boolean or a map out of each reply
 * through ResponseValUtil. Each instance holds the base address, a query token, a key index, and a
 * Base64 passphrase and container name, and sends them as each request needs them. The sign and
 * encrypt algorithms and the last error code live in static fields of Constant, which every
 * instance shares, so SOF_setSignMethod and SOF_setEncryptMethod have to run before the calls that
 * read them. Inputs longer than Constant.packageLength go through an Init, Update, Final chain of
 * requests: each step sends back the hash value the previous reply returned, and Init also gets a
 * signer public key. Most failures come back as null, false or -6 after a log line that carries
 * the error code in hex.
 */
package com.garroren.po;

import com.garroren.constant.Constant;
import com.garroren.log.JITLog;
import com.garroren.log.JITLogFactory;
import com.garroren.util.Base64Util;
import com.garroren.util.HttpRequest;
import com.garroren.util.ParamValidater;
import com.garroren.util.ReadFile;
import com.garroren.util.ResponseValUtil;
import com.garroren.util.SM3Hmac;
import com.garroren.util.ToolsUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * No method reassigns the instance fields after construction, so one object always talks to the
 * same address with the same key and container.
 */
public class SOFInterface {
	
	/**
	 * Holds the address up to the query part and always ends in '/', so endpoint names such as
	 * "ExportCert" are appended to it directly.
	 */
	private String url ="";	//地址信息
	//密钥索引
	private String keyIndex;
	//密钥保护口令
	private String keyValue;
	//容器名称
	private String containName;
	//组策略
	private String policyname = "";
	/**
	 * Holds the query part of the constructor URL, including its leading '?', or stays empty;
	 * every request appends it after the endpoint name so the query follows the path.
	 */
	private String token = "";
	private static final JITLog LOGGER = JITLogFactory.getLog(SOFInterface.class);
	
	/**
	 * The passphrase and container name are Base64-encoded from their platform-default-charset
	 * bytes before they are stored, so callers pass plain text and every request sends the encoded
	 * form. A null keyValue or containName throws NullPointerException at getBytes, which
	 * SOF_getAppInstance guards against by checking first.
	 */
	public SOFInterface(String url, String keyIndex, String keyValue,String containName,String policyname){
		super();
		this.url = url +"/";
		this.keyIndex = keyIndex;
		this.keyValue = Base64Util.getBASE64(keyValue.getBytes());
		this.containName = Base64Util.getBASE64(containName.getBytes());
		this.policyname = policyname;	
		// Example: url "svc?tk=1" first gives "svc?tk=1/", and then this branch overwrites it with
		// "svc/" and sets token "?tk=1", so an export goes to "svc/ExportCert?tk=1". A '?' at
		// index 0 is left in place, because the test needs an index above zero.
		if(url.indexOf("?")>0){
			this.token = url.substring(url.indexOf("?"), url.length());//token
			this.url = url.substring(0, url.indexOf("?"))+"/";
			
		}
		
	}
	/**
	 * Returns null instead of an instance when ParamValidater.isNull flags any of the five
	 * arguments, so callers must check the result before use.
	 */
	public static SOFInterface SOF_getAppInstance(String url,String keyIndex,String keyValue,String containName,
			String policyname){
		if(ParamValidater.isNull(url) || ParamValidater.isNull(keyIndex) ||  
				ParamValidater.isNull(keyValue) || ParamValidater.isNull(containName) || 
				ParamValidater.isNull(policyname)){
			return null;
		}
		return new SOFInterface(url, keyIndex, keyValue, containName, policyname);
	}
	/**
	 * Writes the static Constant.signmeth, so the choice applies to every instance in the process;
	 * most signing methods read it at call time and stop with null or false while it holds -1.
	 */
	public void SOF_setSignMethod(long signMethod){
		Constant.signmeth = signMethod;
	}
	
	/**
	 * Returns 0 in place of a null field; a stored -1 is returned as it is, although the signing
	 * methods treat -1 as unset.
	 */
	public Long SOF_getSignMethod(){
		if(Constant.signmeth != null && !"".equals(Constant.signmeth)){
			return Constant.signmeth;
		}else{
			LOGGER.error("=====================获取加密算法：签名算法为空=====================");
			return 0L;
		}
	}
	/**
	 * 设置加密算法
	 * @param EncryptMethod
	 */
	public void SOF_setEncryptMethod(long EncryptMethod){
		Constant.encmeth = EncryptMethod;
	}
	/**
	 * 获取加密算法
	 * @return
	 */
	public long SOF_getEncryptMethod(){
		// -1 is mapped to 0 here, so 0 from this getter means no algorithm is stored;
		// SOF_encryptData checks for -1 itself rather than calling this.
		if(Constant.encmeth != -1){
			return Constant.encmeth;
		}else{
			LOGGER.error("=====================获取加密算法：加密算法为空=====================");
			return 0L;
		}
	}
	/**
	 * 获取服务器证书 
	 * @return
	 */
	public String SOF_getServerCertificate(){
		// Posts the Base64 container name as identification to ExportCert and returns the cert
		// field. An empty URL gives null, and a failed export is logged but whatever responseVal
		// extracted is still returned. getPublicKey and the chunked branch of
		// SOF_verifySignedMessageDetach call this, so each of their runs costs at least one extra
		// request.
		String svcurl = url;
		String containName = this.containName;
		if(svcurl != null && !"".equals(svcurl)){
			Map < String, String > reqVal = new HashMap < String, String > ();
			reqVal.put("identification", containName);
			String certificate = HttpRequest.sendPost(svcurl+"ExportCert"+token, reqVal);
			String result = ResponseValUtil.responseVal(certificate,"cert"); 
			if(ParamValidater.isNull(result)){
				LOGGER.error("=====================获取证书(SOF_getServerCertificate)：失败，错误码："+SOF_getLastError_16()+"=====================");
			}
			return result; 
		}
		return null;
	}
	
	/**
	 * 获取随机数 
	 * @param RandomLem
	 * @return
	 */
	public String SOF_genRandom(short RandomLem){
		String svcurl = url;
		// The short is widened to int; zero or a negative length returns null without any request.
		// Example: RandomLem 16 sends randomLen "16" to genRandom and returns the random field of
		// the reply.
		int ranlen = RandomLem;
		if(ranlen>0){
			Map < String, String > reqVal = new HashMap < String, String > ();
			reqVal.put("randomLen", Integer.toString(ranlen));
			String genRandom = HttpRequest.sendPost(svcurl+"genRandom"+token, reqVal);
			String result = ResponseValUtil.responseVal(genRandom,"random"); 
			if(ParamValidater.isNull(result)){
				LOGGER.error("=====================获取随机数(SOF_genRandom)：失败，错误码："+SOF_getLastError_16()+"=====================");
			}
			return result; 
		}
		LOGGER.error("=====================获取随机数(SOF_genRandom)：失败，参数为空=====================");
		return null;
	}
	
	/**
	 * 获得证书菜单项
	 * @param base64EncodeCert
	 * @param type 
	 * @return
	 */
	public String SOF_getCertInfo(String base64EncodeCert,int type){
		String svcurl = url;
		// type must be 0 or greater. This class passes Constant.pk (8) wherever it needs the signer
		// public key for the Init steps.
		if(ParamValidater.isNotNull(svcurl) && ParamValidater.isNotNull(base64EncodeCert) && (type > -1 )){
			Map < String, String > reqVal = new HashMap < String, String > ();
			reqVal.put("cert", base64EncodeCert);
			reqVal.put("infoType", Integer.toString(type));
			String info  = HttpRequest.sendPost(svcurl+"ParseCert"+token, reqVal);
			if(ParamValidater.isNull(info)){
				LOGGER.error("=====================获取证书信息(SOF_getCertInfo)：失败，错误码:"+SOF_getLastError_16()+"=====================" );
				return null;
			}else{
				String result = ResponseValUtil.responseVal(info,"info");
				return result; 
			}
		}
		LOGGER.error("=====================获取证书信息(SOF_getCertInfo)：失败，输入参数有误=====================");
		return null;
	}
	
	/**
	 * 证书验证
	 * @param base64EncodeCert
	 * @return
	 */
	public long SOF_validateCert(String base64EncodeCert){
	 
		// Asks validateCert with the ocsp flag "TRUE" and folds the numeric respValue of the reply
		// into a small result code.
		String svcurl = url;
		if(svcurl != null && !"".equals(svcurl)){
			Map < String, String > reqVal = new HashMap < String, String > ();
			reqVal.put("cert", base64EncodeCert);
			reqVal.put("ocsp", "TRUE");
			String val  = HttpRequest.sendPost(svcurl+"validateCert"+token, reqVal);
			if(val != null && !"".equals(val)){
				Map <String, String> res = ResponseValUtil.responseValMap(val);
				String respValue = res.get("respValue");
				// Integer.parseInt throws NumberFormatException when respValue is missing or not
				// numeric, so such a reply raises an exception instead of returning -6.
				int resp = Integer.parseInt(respValue);
				// -6 is the starting value and stays for any respValue not listed below. Example:
				// respValue "0" returns 1, "67108872" returns -1, and "5" returns -6.
				int valitype = -6;
				switch(resp){
				case 0:
					valitype = 1;
					break;
				case 67108873: 
					valitype = -2;
					break;
				case 67108872:
					valitype = -1;
					break;
				case 67108875:
					valitype = -3;
					break;
				case 67108874:
					valitype = -5;
					break;
				}
				return valitype;
			}else{
				// An empty reply, like an empty URL below, also gives -6, the same value as an
				// unlisted respValue.
				return -6;
			}
		}
		return -6;
	}
	/**
	 * 数据签名 
	 * @param inData
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	public String SOF_signData(byte[] inData) throws Exception{
		// Picks between one signData request and the SignDataInit, SignDataUpdate, SignDataFinal
		// chain by the raw byte length of the input; both paths return the signature field of
		// their last reply.
		String svcurl = url;
		// The algorithm is checked before the input, so an unset algorithm returns null even for
		// empty data.
		if(Constant.signmeth == -1){
			LOGGER.error("=====================数字签名(SOF_signData)：失败，未设置签名算法=====================");
			return null;
		}
		if(ParamValidater.isNotNull(svcurl) && ParamValidater.isNotNull(inData) ) {
			// The bound is inclusive: an input exactly packageLength bytes long still takes the
			// single request.
			if(inData.length <= Constant.packageLength){
				String indataBase64 = Base64Util.getBASE64(inData);
				Map < String, String > reqVal = new HashMap < String, String > ();
				reqVal.put("signMethod", Long.toString(Constant.signmeth));
				reqVal.put("keyIndex", keyIndex);
				reqVal.put("keyValue", keyValue);
				// inDataLen is the length of the Base64 text, not of the raw bytes: 3 input bytes
				// encode to 4 characters, so "4" is sent.
				reqVal.put("inDataLen", Integer.toString(indataBase64.length()));
				reqVal.put("inData", indataBase64);
				String info = HttpRequest.sendPost(svcurl+"signData"+token, reqVal);
				String result = ResponseValUtil.responseVal(info,"signature");
				if(ParamValidater.isNull(result)){
					LOGGER.error("=====================数字签名(SOF_signData-signData)：失败，错误码："+SOF_getLastError_16()+"=====================");
				}
				return result;
			}else{
				// Splits the input into pieces of at most 10 MiB. ISO-8859-1 maps each byte to one
				// character and back, so every piece is sent as the very bytes of the input.
				ArrayList<String> list = ToolsUtil.hexStrToByteStr(new String(inData,"ISO-8859-1"),Constant.packageLength);
				String initHash = null;
				String updateHash = null;
				for (int i = 0; i < list.size(); i++) {
					byte[] data = list.get(i).getBytes("ISO-8859-1");
					if(i==0){
						// The Init public key comes from this instance's own server certificate,
						// through ExportCert and then ParseCert, so two requests run before the
						// first piece is sent; if either fails, the method returns null before any
						// Init.
						String pk = getPublicKey();
						if(ParamValidater.isNull(pk)){
							LOGGER.error("=====================数字签名(SOF_signData-getPublicKey)：失败，错误码："+SOF_getLastError_16()+"=====================");
							return null;
						}
						Map < String, String > reqVal = new HashMap < String, String > ();
						reqVal.put("signMethod", Long.toString(Constant.signmeth));
						reqVal.put("signerPublicKey", pk);
						reqVal.put("inDataLen", Integer.toString(Base64Util.getBASE64(data).length()));
						reqVal.put("inData", Base64Util.getBASE64(data));
						// Only Init sends signerID and its length, taken from the shared Constant;
						// Update and Final carry the running hash instead.
						reqVal.put("signerID", Constant.signerId);
						reqVal.put("signerIDLen", Integer.toString(Constant.signerId.length()));
						String info = HttpRequest.sendPost(svcurl+"SignDataInit"+token, reqVal);
						initHash = ResponseValUtil.responseVal(info,"hashValue");
						if(ParamValidater.isNull(initHash)){
							LOGGER.error("=====================数字签名(SOF_signData-SignDataInit)：失败，错误码："+SOF_getLastError_16()+"=====================");
							return null;
						}
						// Seeding updateHash here lets the Update steps and the Final request read
						// one variable, whether or not any Update ran.
						updateHash = initHash;
					}else{
						// The first Update starts from the Init hash. Each later Update continues
						// from the hash returned by the previous one.
						Map < String, String > reqVal = new HashMap < String, String > ();
						reqVal.put("signMethod", Long.toString(Constant.signmeth));
						reqVal.put("hashValue", updateHash);
						reqVal.put("hashValueLen", Integer.toString(updateHash.length()));
						reqVal.put("inDataLen", Integer.toString(Base64Util.getBASE64(data).length()));
						reqVal.put("inData", Base64Util.getBASE64(data));
						String UpdateInfo = HttpRequest.sendPost(svcurl+"SignDataUpdate"+token, reqVal);
						// A reply without hashValue ends the method with null, and no Final
						// request is sent for the hash built so far.
						if(ParamValidater.isNull(ResponseValUtil.responseVal(UpdateInfo,"hashValue"))){
							LOGGER.error("=====================数字签名(SOF_signData-SignDataUpdate)：失败，错误码："+SOF_getLastError_16()+"=====================");
							return null;
						}else{
							// responseVal runs a second time on the same reply to take the value
							// that was already checked above.
							updateHash = ResponseValUtil.responseVal(UpdateInfo,"hashValue");
						}
					}
				}
				// The key index and the encoded passphrase go only with Final, together with the
				// last hash and its string length.
				Map < String, String > reqVal = new HashMap < String, String > ();
				reqVal.put("signMethod", Long.toString(Constant.signmeth));
				reqVal.put("keyIndex", keyIndex);
				reqVal.put("keyValue", keyValue);
				reqVal.put("hashValue", updateHash);
				reqVal.put("hashValueLen", Integer.toString(updateHash.length()));
				String info = HttpRequest.sendPost(svcurl+"SignDataFinal"+token, reqVal);
				String result = ResponseValUtil.responseVal(info,"signature");
				if(ParamValidater.isNull(result)){
					LOGGER.error("=====================数字签名(SOF_signData-SignDataFinal)：失败，错误码："+SOF_getLastError_16()+"=====================");
				}
				return result;
			} 
		}
		LOGGER.error("=====================数字签名(SOF_signData)：失败，输入参数有误=====================");
		return null;
	}
	
	/**
	 * 数字验签
	 * @param base64EncodeCert
	 * @param inData
	 * @param signValue
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	public boolean SOF_verifySignedData(String base64EncodeCert,
			byte[] inData, String signValue)throws Exception{
		// Verifies a detached signature against a certificate the caller supplies: small inputs go
		// in one VerifySignedData request, and larger ones through the verifySignedData Init,
		// Update, Final chain. Only the chunked branch checks Constant.signmeth, because the
		// single request sends no signMethod.
		String svcurl = url;
		if(ParamValidater.isNotNull(svcurl) && ParamValidater.isNotNull(signValue) && ParamValidater.isNotNull(inData) 
				&& ParamValidater.isNotNull(base64EncodeCert)) {
			String indataBase64  = Base64Util.getBASE64(inData);
			if(inData.length <= Constant.packageLength){
				Map < String, String > reqVal = new HashMap < String, String > ();
				// type "1" and the caller's certificate go with the single request here and again
				// with the chunked Final step below.
				reqVal.put("type", "1");
				reqVal.put("cert", base64EncodeCert);
				reqVal.put("inData", indataBase64);
				reqVal.put("inDataLen", Integer.toString(indataBase64.length()));
				reqVal.put("signature", signValue);
				reqVal.put("verifyLevel", Constant.verifyLevel);
				String info = HttpRequest.sendPost(svcurl+"VerifySignedData"+token, reqVal);
				Boolean result = ResponseValUtil.responseValBoolean(info);
				if(!result){
					LOGGER.error("=====================数字验签(SOF_verifySignedData-VerifySignedData)：失败，错误码："+SOF_getLastError_16()+"=====================");
				}
				return result;
			}else{
				ArrayList<String> list = ToolsUtil.hexStrToByteStr(new String(inData,"ISO-8859-1"),Constant.packageLength);
				String initHash = null;
				String updateHash = null;
				if(Constant.signmeth==-1){
					LOGGER.error("=====================数字验签(SOF_verifySignedData)：失败，未设置签名算法=====================");
					return false;
				}
				for (int i = 0; i < list.size(); i++) {
					byte[] data = list.get(i).getBytes("ISO-8859-1");
					if(i==0){
						Map < String, String > reqVal = new HashMap < String, String > ();
						reqVal.put("signMethod", Long.toString(Constant.signmeth));
						// Unlike signing, the public key comes from the certificate the caller
						// passed, through one ParseCert request. Its result is not checked here,
						// so Init receives whatever SOF_getCertInfo returned, null included.
						reqVal.put("signerPublicKey", SOF_getCertInfo(base64EncodeCert, Constant.pk));
						reqVal.put("inData", Base64Util.getBASE64(data));
						reqVal.put("inDataLen", Integer.toString(Base64Util.getBASE64(data).length()));
						reqVal.put("signerID", Constant.signerId);
						reqVal.put("signerIDLen", Integer.toString(Constant.signerId.length()));
						String info = HttpRequest.sendPost(svcurl+"verifySignedDataInit"+token, reqVal);
						initHash = ResponseValUtil.responseVal(info,"hashValue");
						if(ParamValidater.isNull(initHash)){
							LOGGER.error("=====================数字验签(SOF_verifySignedData-verifySignedDataInit)：失败，错误码："+SOF_getLastError_16()+"=====================");
							return false;
						}					
						// Seeding updateHash here lets the Final step below read one variable
						// whether the loop ran Update steps or not.
						updateHash = initHash;
					}else{
						Map < String, String > reqVal = new HashMap < String, String > ();
						reqVal.put("signMethod", Long.toString(Constant.signmeth));
						reqVal.put("hashValue", updateHash);
						reqVal.put("hashValueLen", Integer.toString(updateHash.length()));
						reqVal.put("inDataLen", Integer.toString(Base64Util.getBASE64(data).length()));
						reqVal.put("inData", Base64Util.getBASE64(data));
						String UpdateInfo = HttpRequest.sendPost(svcurl+"verifySignedDataUpdate"+token, reqVal);
						if(ParamValidater.isNull(ResponseValUtil.responseVal(UpdateInfo,"hashValue"))){
							LOGGER.error("=====================数字验签(SOF_verifySignedData-verifySignedDataUpdate)：失败，错误码："+SOF_getLastError_16()+"=====================");
							return false;
						}else{
							updateHash = ResponseValUtil.responseVal(UpdateInfo,"hashValue");
						}
					}
				}
				// Final repeats the certificate, the signature and verifyLevel, since Init and
				// Update carried only the public key, the data and the running hash.
				Map < String, String > reqVal = new HashMap < String, String > ();
				reqVal.put("signMethod", Long.toString(Constant.signmeth) );
				reqVal.put("hashValue", updateHash);
				reqVal.put("hashValueLen", Integer.toString(updateHash.length()));
				reqVal.put("type", "1");
				reqVal.put("cert", base64EncodeCert);
				reqVal.put("signature", signValue);
				reqVal.put("verifyLevel", Constant.verifyLevel);
				String info = HttpRequest.sendPost(svcurl+"verifySignedDataFinal"+token, reqVal);
				Boolean result = ResponseValUtil.responseValBoolean(info);
				if(!result){
					LOGGER.error("=====================数字验签(SOF_verifySignedData-verifySignedDataFinal)：失败，错误码："+SOF_getLastError_16()+"=====================");
				}
				return result;
			} 
		}else{
			LOGGER.error("=====================数字验签(SOF_verifySignedData)：失败，参数为空=====================");
			return false;
		}
	}
	
	/**
	 * Reads the static error code that every instance shares. Nothing in this class clears it, so
	 * after a call that succeeds it can still hold the code from an earlier failure; returns 0
	 * when none is stored.
	 */
	public long SOF_getLastError(){
		if(Constant.sorException != null && !"".equals(Constant.sorException)){
			return Constant.sorException;
		}else{
			return 0;
		}
	}
	
	/**
	 * Gives the hex form of the same code for log lines, or an empty string. Example: 111112,
	 * which the encrypt and decrypt parameter checks store, prints as "1b208", and 111111 prints
	 * as "1b207".
	 */
	private String SOF_getLastError_16(){
		if(Constant.sorException != null && !"".equals(Constant.sorException)){
			return Long.toHexString(Constant.sorException);
		}else{
			return "";
		}
	}
	
	public boolean SOF_setCertTrustList(String ctlAltName, String ctlContent) {
		String svcurl = url;
		// Both the alias and the list content must be non-empty; the boolean in the reply becomes
		// the result, and false is logged with the current error code.
		if(ParamValidater.isNotNull(svcurl) && ParamValidater.isNotNull(ctlAltName) && ParamValidater.isNotNull(ctlContent)){
			Map < String, String > reqVal = new HashMap < String, String > ();
			reqVal.put("ctlAltName", ctlAltName);
			reqVal.put("ctlContent", ctlContent);
			String info = HttpRequest.sendPost(svcurl+"setCertTrustList"+token, reqVal);
			Boolean result = ResponseValUtil.responseValBoolean(info);
			if(!result){
				LOGGER.error("=====================设置信任列表(SOF_setCertTrustList)：失败，错误码："+SOF_getLastError_16()+"=====================");
			}
			return result;
		}
		LOGGER.error("=====================设置信任列表(SOF_setCertTrustList)：失败，参数有误=====================");
		return false;
	}
 
	public String SOF_getCertTrustListAltNames() {
		String svcurl = url;
		if(ParamValidater.isNotNull(svcurl)){
			Map < String, String > reqVal = new HashMap < String, String > ();
			// Sends an empty form, since only the endpoint selects the operation, and returns the
			// altNames field.
			String info = HttpRequest.sendPost(svcurl+"getCertTrustListAltNames"+token, reqVal);
			String result = ResponseValUtil.responseVal(info,"altNames");
			if(ParamValidater.isNull(result)){
				LOGGER.error("=====================获取信任列表别名(SOF_getCertTrustListAltNames)：失败，错误码："+SOF_getLastError_16()+"=====================");
			}
			return result;
		}
		LOGGER.error("=====================获取信任列表别名(SOF_getCertTrustListAltNames)：失败，参数有误=====================");
		return null;
	}
	
	
	public String SOF_getCertTrustList(String ctlAltName) {
		String svcurl = url;
		// The alias selects the list, and the ctlContent field of the reply is returned as text.
		if(ParamValidater.isNotNull(svcurl) && ParamValidater.isNotNull(ctlAltName)){
			Map < String, String > reqVal = new HashMap < String, String > ();
			reqVal.put("ctlAltName", ctlAltName);
			String info = HttpRequest.sendPost(svcurl+"getCertTrustList"+token, reqVal);
			String result = ResponseValUtil.responseVal(info,"ctlContent");
			if(ParamValidater.isNull(result)){
				LOGGER.error("=====================获取信任列表(SOF_getCertTrustList)：失败，错误码："+SOF_getLastError_16()+"=====================");
			}
			return result;
		}
		LOGGER.error("=====================获取信任列表(SOF_getCertTrustList)：失败，参数有误=====================");
		return null;
	}

	
	public boolean SOF_delCertTrustList(String ctlAltName) {
		String svcurl = url;
		// Removal is reported only through the boolean in the reply; an empty alias returns false
		// without a request.
		if(ParamValidater.isNotNull(svcurl) && ParamValidater.isNotNull(ctlAltName)){
			Map < String, String > reqVal = new HashMap < String, String > ();
			reqVal.put("ctlAltName", ctlAltName);
			String info = HttpRequest.sendPost(svcurl+"delCertTrustList"+token, reqVal);
			Boolean result = ResponseValUtil.responseValBoolean(info);
			if(!result){
				LOGGER.error("=====================删除信任列表(SOF_delCertTrustList)：失败，错误码："+SOF_getLastError_16()+"=====================");
			}
			return result;
		}
		LOGGER.error("=====================删除信任列表(SOF_delCertTrustList)：失败，参数有误=====================");
		return false;
	}
	
	/**
	 * 预留
	 * @param PolicyName
	 * @return
	 */
	public static Object SOF_getInstance(String PolicyName){
		return "";
	}
	public String SOF_getServerCertificateByUsage(short certUsage){
		String svcurl = url;
		String containName = this.containName;
		// Makes the same request as SOF_getServerCertificate plus certUsage, sent to exportCertEx;
		// the short goes as decimal text, for example 2 as "2".
		if(ParamValidater.isNotNull(svcurl)){
			Map < String, String > reqVal = new HashMap < String, String > ();
			reqVal.put("identification", containName);
			reqVal.put("certUsage", String.valueOf(certUsage));
			String certificate = HttpRequest.sendPost(svcurl+"exportCertEx"+token, reqVal);
			String result = ResponseValUtil.responseVal(certificate,"cert");
			if(ParamValidater.isNull(result)){
				LOGGER.error("=====================获取指定密钥用途的服务器证书(SOF_getServerCertificateByUsage-exportCertEx)：失败，错误码："+SOF_getLastError_16()+"=====================");
			}
			return result;
		}
		LOGGER.error("=====================获取指定密钥用途的服务器证书(SOF_getServerCertificateByUsage)：失败，参数有误=====================");
		return null;
	}   
 	
	/**
	 * 预留
	 * @param base64EncodeCert
	 * @param oid
	 * @return
	 */
	public String SOF_getCertInfoByOid(String base64EncodeCert, String oid){
		return "";
	}
	 
	@SuppressWarnings("deprecation")
	public String SOF_signFile(String inFile) throws Exception{
		// Files of up to packageLength bytes are read whole and passed to SOF_signData. Larger
		// files are read from disk in 2 MiB blocks and sent through the same SignDataInit,
		// SignDataUpdate, SignDataFinal endpoints, without reading the whole file into memory.
		String svcurl = url;
		if(Constant.signmeth==-1){
			LOGGER.error("=====================文件签名(SOF_signFile)：失败，未设置签名算法=====================");
			return null;
		}
		File file = new File(inFile);
		// File.length returns 0 for a path that does not exist, so a missing file takes this
		// branch.
		if(file.length()<=Constant.packageLength){
			byte[] content = ReadFile.readFromByteFile(inFile);
			return SOF_signData(content);
		}else{
			//读取file文件
			BufferedInputStream in =new BufferedInputStream(new FileInputStream(file));
			// 2*1024*1024 is 2097152, the same figure the trimming test below compares against.
			byte[] data = new byte[2*1024*1024];
			int i=0;
			String initHash = null;
			String updateHash = null;
			int len = 0;
			while(( len= in.read(data))!=-1)  {
				// The first block goes to SignDataInit with the public key and signer ID. Its hash
				// stays in initHash and is copied into updateHash only when the second block
				// arrives, at i==1.
				if(i==0){
					String pk = getPublicKey();
					if(ParamValidater.isNull(pk)){
						LOGGER.error("=====================文件签名(SOF_signFile-getPublicKey)：获取公钥失败，"+SOF_getLastError_16()+"=====================");
						in.close();
						return null;
					}
					Map < String, String > reqVal = new HashMap < String, String > ();
					System.out.println("文件签名算法:"+Long.toString(Constant.signmeth));
					reqVal.put("signMethod", Long.toString(Constant.signmeth));
					reqVal.put("signerPublicKey", pk);
					reqVal.put("inDataLen", Integer.toString(Base64Util.getBASE64(data).length()));
					reqVal.put("inData", Base64Util.getBASE64(data));
					reqVal.put("signerID", Constant.signerId);
					reqVal.put("signerIDLen", Integer.toString(Constant.signerId.length()));
					String info = HttpRequest.sendPost(svcurl+"SignDataInit"+token, reqVal);
					initHash = ResponseValUtil.responseVal(info,"hashValue");
					if(ParamValidater.isNull(initHash)){
						LOGGER.error("=====================文件签名(SOF_signFile-SignDataInit)：失败，错误码："+SOF_getLastError_16()+"=====================");
						in.close();
						return null;
					}
				}else{
					// A read shorter than the buffer is copied into an array of exactly len bytes,
					// so only the bytes read are Base64-encoded. Example: a read of 500000 bytes
					// sends 500000 bytes rather than the 2097152-byte buffer.
					if(len<2097152){
						byte[] newData = new byte[len];  
				        System.arraycopy(data, 0, newData, 0, len);  
				        data = newData;
					}
					
					if(i==1){
						updateHash = initHash;
					}
					Map < String, String > reqVal = new HashMap < String, String > ();
					reqVal.put("signMethod", Long.toString(Constant.signmeth));
					reqVal.put("hashValue", updateHash);
					reqVal.put("hashValueLen", Integer.toString(updateHash.length()));
					reqVal.put("inDataLen", Integer.toString(Base64Util.getBASE64(data).length() ));
					reqVal.put("inData", Base64Util.getBASE64(data));
					String UpdateInfo = HttpRequest.sendPost(svcurl+"SignDataUpdate"+token, reqVal);
					if(ParamValidater.isNull(ResponseValUtil.responseVal(UpdateInfo,"hashValue"))){
						LOGGER.error("=====================文件签名(SOF_signFile-SignDataUpdate)：失败，错误码："+SOF_getLastError_16()+"=====================");
						in.close();
						return null;
					}else{
						updateHash = ResponseValUtil.responseVal(UpdateInfo,"hashValue");
					}
				}
				// i counts the blocks read, which selects the Init case, the first Update that
				// takes initHash, and the later Updates.
				i++;
			} 
			// Final sends the last Update hash with the key index and passphrase, in the same
			// fields as the Final step of SOF_signData.
			Map < String, String > reqVal = new HashMap < String, String > ();
			reqVal.put("signMethod", Long.toString(Constant.signmeth));
			reqVal.put("keyIndex", keyIndex);
			reqVal.put("keyValue", keyValue);
			reqVal.put("hashValue", updateHash );
			reqVal.put("hashValueLen", Integer.toString(updateHash.length()));
			String info = HttpRequest.sendPost(svcurl+"SignDataFinal"+token, reqVal);
			// The stream is closed after Final, and before each return inside the loop.
			in.close();
			String result = ResponseValUtil.responseVal(info,"signature");
			if(ParamValidater.isNull(result)){
				LOGGER.error("=====================文件签名(SOF_signFile-SignDataFinal)：失败，错误码："+SOF_getLastError_16()+"=====================");
			}
			return result;
		}
	}
	
	@SuppressWarnings("deprecation")
	public boolean SOF_verfySignedFile(String base64EncodeCert,
			String inFile, String signValue)throws Exception{
		//读取file文件
		System.out.println("===证书=======："+base64EncodeCert);
		File file = new File(inFile);
		// Mirrors SOF_signFile for verification: small files go whole through
		// SOF_verifySignedData, and larger ones go in 2 MiB blocks through verifySignedDataInit,
		// Update and Final, with the public key taken from the caller's certificate.
		String svcurl = url;
		//check
		if(Constant.signmeth==-1){
			LOGGER.error("=====================验证文件签名(SOF_verfySignedFile)：失败，未设置签名算法=====================");
			return false;
		}
		if(file.length()<=Constant.packageLength){
			byte[] content = ReadFile.readFromByteFile(inFile);
			// Unlike SOF_signFile, an empty small file is refused here before any request is sent.
			if(content.length > 0){
				return SOF_verifySignedData(base64EncodeCert, content, signValue);
			}else{
				LOGGER.error("=====================验证文件签名(SOF_verfySignedFile)：失败，参数有误=====================");
				return false;
			}
		}else{
			BufferedInputStream in =new BufferedInputStream(new FileInputStream(file));
			byte[] data = new byte[2*1024*1024];
			int i=0;
			String initHash = null;
			String updateHash = null;
			int len = 0;
			while(( len= in.read(data))!=-1)  {
				if(i==0){
					Map < String, String > reqVal = new HashMap < String, String > ();
					reqVal.put("signMethod", Long.toString(Constant.signmeth));
					// Each SOF_getCertInfo call sends its own ParseCert request, so this step
					// makes two requests before Init.
					System.out.println("======证书公钥==========："+SOF_getCertInfo(base64EncodeCert, Constant.pk));
					reqVal.put("signerPublicKey", SOF_getCertInfo(base64EncodeCert, Constant.pk));
					reqVal.put("inData", Base64Util.getBASE64(data));
					reqVal.put("inDataLen", Integer.toString(Base64Util.getBASE64(data).length()));
					reqVal.put("signerID", Constant.signerId);
					reqVal.put("signerIDLen", Integer.toString(Constant.signerId.length()));
					String info = HttpRequest.sendPost(svcurl+"verifySignedDataInit"+token, reqVal);
					initHash = ResponseValUtil.responseVal(info,"hashValue");
					if(ParamValidater.isNull(initHash)){
						LOGGER.error("=====================验证文件签名(SOF_verfySignedFile-verifySignedDataInit)：失败，错误码："+SOF_getLastError_16()+"=====================");
						in.close();
						return false;
					}					
				}else{
					// Trims a short read to len bytes, as SOF_signFile does, so the Base64 text
					// and its length cover only the bytes actually read.
					if(len<2097152){
						byte[] newData = new byte[len];  
				        System.arraycopy(data, 0, newData, 0, len);  
				        data = newData;
					}
					if(i==1){
						updateHash = initHash;
					}
					Map < String, String > reqVal = new HashMap < String, String > ();
					reqVal.put("signMethod", Long.toString(Constant.signmeth));
					reqVal.put("hashValue", updateHash);
					reqVal.put("hashValueLen", Integer.toString(updateHash.length()));
					reqVal.put("inDataLen", Integer.toString(Base64Util.getBASE64(data).length()));
					reqVal.put("inData", Base64Util.getBASE64(data));
					String UpdateInfo = HttpRequest.sendPost(svcurl+"verifySignedDataUpdate"+token, reqVal);
					if(ParamValidater.isNull(ResponseValUtil.responseVal(UpdateInfo,"hashValue"))){
						LOGGER.error("=====================验证文件签名(SOF_verfySignedFile-verifySignedDataUpdate)：失败，错误码："+SOF_getLastError_16()+"=====================");
						in.close();
						return false;
					}else{
						updateHash = ResponseValUtil.responseVal(UpdateInfo,"hashValue");
					}
				}
				i++;
			}
			// Final carries the certificate, the signature and the shared verifyLevel; the stream
			// is closed right after the request, before the reply is read.
			Map < String, String > reqVal = new HashMap < String, String > ();
			reqVal.put("signMethod", Long.toString(Constant.signmeth));
			reqVal.put("hashValue", updateHash);
			reqVal.put("hashValueLen", Integer.toString(updateHash.length()));
			reqVal.put("type", "1");
			reqVal.put("cert", base64EncodeCert);
			reqVal.put("signature", signValue);
			reqVal.put("verifyLevel", Constant.verifyLevel);
			String info = HttpRequest.sendPost(svcurl+"verifySignedDataFinal"+token, reqVal);
			in.close();
			Boolean result = ResponseValUtil.responseValBoolean(info);
			if(!result){
				LOGGER.error("=====================验证文件签名(SOF_verfySignedFile-verifySignedDataFinal)：失败，错误码："+SOF_getLastError_16()+"=====================");
			}
			return result;
		}
	}
	
	/**
	 * 文件加密
	 * @param Cert
	 * @param inFile
	 * @param outFile
	 * @return
	 */
	public boolean SOF_encryptFile(String Cert, String inFile, String outFile){
		// Reads the whole input file, encrypts it through SOF_encryptData and writes the returned
		// Base64 text in the platform charset. Files.write creates outFile or truncates an
		// existing one. A null or empty result falls through to the logged false below, and any
		// exception returns false.
		try {
			String result = SOF_encryptData(Cert, ReadFile.readFromByteFile(inFile));
			if(ParamValidater.isNotNull(result)){
				Files.write(new File(outFile).toPath(), result.getBytes());
				return true;
			}
		} catch (Exception e) {
			LOGGER.error("=====================文件加密(SOF_encryptFile)：失败=====================", e);
			return false;
		}
		LOGGER.error("=====================文件加密(SOF_encryptFile)：失败，错误码："+SOF_getLastError_16()+"=====================");
		return false;
	}
	
	public boolean SOF_decryptFile(String ContainerName, String inFile, String outFile){
		try {
			// Reads inFile back as text in the platform charset, which matches the Base64 text
			// that SOF_encryptFile writes, and writes the decoded plaintext bytes to outFile.
			byte[] result = SOF_decryptData(ContainerName, new String(ReadFile.readFromByteFile(inFile)));
			if(ParamValidater.isNotNull(result)){
				Files.write(new File(outFile).toPath(), result);
				return true;
			}
		} catch (Exception e) {
			LOGGER.error("=====================文件解密(SOF_decryptFile)：失败=====================", e);
			return false;
		}
		LOGGER.error("=====================文件解密(SOF_decryptFile)：失败，错误码："+SOF_getLastError_16()+"=====================");
		return false;
	}   
 	
	/**
	 * 加密数据：RSA算法Cert输入公钥，ECC算法Cert输入证书
	 * @param Cert
	 * @param inData
	 * @return
	 */
	public String SOF_encryptData(String Cert, byte[] inData){
		// Sends the Base64 data, Cert under the cert field with type "1", and the shared
		// Constant.encmeth as symMethod; the encryptedData field of the reply comes back as text.
		String svcurl = url;
		// An unset algorithm returns null without touching the error code, while failed parameter
		// checks below store 111112.
		if(Constant.encmeth==-1){
			LOGGER.error("=====================加密数据(SOF_encryptData)：失败，未设置加密算法=====================");
			return null;
		} 
		if(ParamValidater.isNotNull(svcurl) && ParamValidater.isNotNull(inData) && ParamValidater.isNotNull(Cert) ){
			String indata = Base64Util.getBASE64(inData);
			Map < String, String > reqVal = new HashMap < String, String > ();
			reqVal.put("type", "1");
			reqVal.put("cert", Cert);
			reqVal.put("inData", indata);
			reqVal.put("symMethod", Long.toString(Constant.encmeth));
			reqVal.put("inDataLen", Integer.toString(indata.length()));
			String info = HttpRequest.sendPost(svcurl+"encryptData"+token, reqVal);
			String result = ResponseValUtil.responseVal(info,"encryptedData");
			if(ParamValidater.isNull(result)){
				LOGGER.error("=====================加密数据(SOF_encryptData-encryptData)：失败，错误码："+SOF_getLastError_16()+"=====================");
			}
			return result;
		}
		Constant.sorException = 111112L;
		LOGGER.error("=====================加密数据(SOF_encryptData)：失败，参数有误=====================");
		return null;
	}
	
	/**
	 * 解密数据
	 * @param ContainerName
	 * @param inData
	 * @return
	 */
	public byte[] SOF_decryptData(String ContainerName, String inData){
		// Decryption uses this instance's keyIndex and keyValue; ContainerName only has to pass
		// the non-empty check and is not sent. The plainData field of the reply is Base64 text and
		// is decoded into the returned bytes.
		String svcurl = url;
		if(ParamValidater.isNotNull(svcurl) && ParamValidater.isNotNull(inData) && ParamValidater.isNotNull(ContainerName) ){
			Map < String, String > reqVal = new HashMap < String, String > ();
			reqVal.put("keyIndex", keyIndex);
			reqVal.put("keyValue", keyValue);
			reqVal.put("encryptedData", inData);
			String info = HttpRequest.sendPost(svcurl+"decryptData"+token, reqVal);
			String result = ResponseValUtil.responseVal(info,"plainData");
			if(ParamValidater.isNull(result)){
				LOGGER.error("=====================解密数据(SOF_decryptData-decryptData)：失败，错误码："+SOF_getLastError_16()+"=====================");
			}
			return Base64Util.getFromBASE64ToByte(result);
		}
		Constant.sorException = 111112L;
		LOGGER.error("=====================解密数据(SOF_decryptData)：失败，参数有误=====================");
		return null;
	}
	

	/**
	 * 消息签名（带原文）
	 * @param inData
	 * @return
	 */
	public String SOF_SignMessage(byte[] inData){
		// Builds a signed message that includes the data, in one request; there is no chunked
		// branch, so longer input is refused with error code 111111.
		String svcurl = url;
		if(Constant.signmeth==-1){
			LOGGER.error("=====================消息签名(SOF_SignMessage)：失败，未设置签名算法=====================");
			return null;
		} 
		if(ParamValidater.isNotNull(svcurl) && ParamValidater.isNotNull(inData) ){
			String indata = Base64Util.getBASE64(inData);
			// The limit is tested on the Base64 length, about four thirds of the raw size, so the
			// raw limit is about three quarters of packageLength. Example: 3000 raw bytes encode
			// to 4000 characters, and 4000 is what gets compared.
			if(indata.length() <= Constant.packageLength){
				Map < String, String > reqVal = new HashMap < String, String > ();
				reqVal.put("signMethod", Long.toString(Constant.signmeth));
				reqVal.put("keyIndex", keyIndex);
				reqVal.put("keyValue", keyValue);
				reqVal.put("inData", indata);
				reqVal.put("inDataLen", Integer.toString(indata.length()));
				// These two flags tell this request apart from the one SOF_signMessageDetach
				// sends, which leaves out originalText.
				reqVal.put("hashFlag", "FALSE");
				reqVal.put("originalText", "TRUE");
				String info = HttpRequest.sendPost(svcurl+"signMessage"+token, reqVal);
				String result = ResponseValUtil.responseVal(info,"signedMessage");
				if(ParamValidater.isNull(result)){
					LOGGER.error("=====================消息签名(SOF_SignMessage-signMessage)：失败，错误码："+SOF_getLastError_16()+"=====================");
				}
				return result;
			}else{
				Constant.sorException = 111111L;
				LOGGER.error("=====================消息签名(SOF_SignMessage)：失败，超过限制长度=====================");
				return null;
			} 
		}
		Constant.sorException = 111111L;
		LOGGER.error("=====================消息签名(SOF_SignMessage)：失败，参数有误=====================");
		return null;
	}

	/**
	 *消息验签（带原文）
	 * @param SignedMessage
	 * @return
	 */
	public boolean SOF_verifySignedMessage(String SignedMessage){
		String svcurl = url;
		// Only the signed message is sent, with the same two flags as SOF_SignMessage; no separate
		// data goes with it.
		if(ParamValidater.isNotNull(svcurl) && ParamValidater.isNotNull(SignedMessage)){
			Map < String, String > reqVal = new HashMap < String, String > ();
			reqVal.put("signedMessage", SignedMessage);
			reqVal.put("hashFlag", "FALSE");
			reqVal.put("originalText", "TRUE");
			String info = HttpRequest.sendPost(svcurl+"verifySignedMessage"+token, reqVal);
			Boolean result = ResponseValUtil.responseValBoolean(info);
			if(!result){
				LOGGER.error("=====================验证消息签名(SOF_verifySignedMessage)：失败，错误码："+SOF_getLastError_16()+"=====================");
			}
			return result;
		}
		LOGGER.error("=====================验证消息签名(SOF_verifySignedMessage)：失败，参数有误=====================");
		return false;
	}
	
	/**
	 * 解析消息签名：1 原文，2 签名值，3 签名者证书
	 * @param SignedMessage
	 * @param type
	 * @return
	 */
	public byte[] SOF_getInfoFromSignedMessage(String SignedMessage, short type){
		String svcurl = url;
		if(ParamValidater.isNotNull(svcurl) && ParamValidater.isNotNull(SignedMessage)){
			Map < String, String > reqVal = new HashMap < String, String > ();
			// type is sent as decimal infoType. An empty info field returns null before decoding,
			// and otherwise the Base64 text is decoded into the returned bytes.
			reqVal.put("infoType", Short.toString(type));
			reqVal.put("signedMessage", SignedMessage);
			String info = HttpRequest.sendPost(svcurl+"parseSignedMessage"+token, reqVal);
			String result = ResponseValUtil.responseVal(info,"info");
			if(ParamValidater.isNull(result)){
				LOGGER.error("=====================解析消息签名(SOF_getInfoFromSignedMessage)：失败，错误码："+SOF_getLastError_16()+"=====================");
				return null;
			}
			return Base64Util.getFromBASE64ToByte(result);
		}
		LOGGER.error("=====================解析消息签名(SOF_getInfoFromSignedMessage)：失败，参数有误=====================");
		return null;
	}
    
	/**
	 * 消息签名（不带原文）
	 * @param inData
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	public String SOF_signMessageDetach(byte[] inData)throws Exception{
		// Small inputs go to the same signMessage endpoint as SOF_SignMessage, without
		// originalText. Larger ones run signMessageInit, signMessageUpdate and signMessageFinal,
		// with the public key of this instance's server certificate.
		String svcurl = url;
		if(Constant.signmeth==-1){
			LOGGER.error("=====================不带原文的消息签名(SOF_signMessageDetach)：失败，未设置签名算法=====================");
			return null;
		} 
		if(ParamValidater.isNotNull(svcurl) && ParamValidater.isNotNull(inData) ){
			 String indata = Base64Util.getBASE64(inData);
			 // The threshold is tested on the Base64 length, while the chunked branch below splits
			 // the raw bytes by packageLength.
			 if(indata.length() <= Constant.packageLength){
				 	Map < String, String > reqVal = new HashMap < String, String > ();
				 	reqVal.put("signMethod", Long.toString(Constant.signmeth));
				 	reqVal.put("keyIndex", keyIndex);
				 	reqVal.put("keyValue", keyValue);
				 	reqVal.put("inData", indata);
				 	reqVal.put("inDataLen", Integer.toString(indata.length()));
				 	reqVal.put("hashFlag", "FALSE");
					String info = HttpRequest.sendPost(svcurl+"signMessage"+token, reqVal);
					String result = ResponseValUtil.responseVal(info,"signedMessage");
					if(ParamValidater.isNull(result)){
						LOGGER.error("=====================不带原文的消息签名(SOF_signMessageDetach-signMessage)：失败，错误码："+SOF_getLastError_16()+"=====================");
					}
					return result;
			 }else{
				 	ArrayList<String> list = ToolsUtil.hexStrToByteStr(new String(inData,"ISO-8859-1"),Constant.packageLength);
					String initHash = null;
					String updateHash = null;
					for (int i = 0; i < list.size(); i++) {
						byte[] data = list.get(i).getBytes("ISO-8859-1");
						if(i==0){
							String pk = getPublicKey();
							if(ParamValidater.isNull(pk)){
								LOGGER.error("=====================不带原文的消息签名(SOF_verifySignedMessage)：失败，参数有误=====================");
								return null;
							}
							Map < String, String > reqVal = new HashMap < String, String > ();
							reqVal.put("signMethod", Long.toString(Constant.signmeth));
							reqVal.put("signerPublicKey", pk);
							reqVal.put("inData", Base64Util.getBASE64(data));
							reqVal.put("inDataLen",Integer.toString(Base64Util.getBASE64(data).length()));
							reqVal.put("signerID", Constant.signerId);
							reqVal.put("signerIDLen", Integer.toString(Constant.signerId.length()));
							String info = HttpRequest.sendPost(svcurl+"signMessageInit"+token, reqVal);
							initHash = ResponseValUtil.responseVal(info,"hashValue");
							if(ParamValidater.isNull(initHash)){
								LOGGER.error("=====================不带原文的消息签名(SOF_verifySignedMessage-signMessageInit)：失败，错误码："+SOF_getLastError_16()+"=====================");
								return null;
							}
							// Seeding updateHash here lets the Final step below read one variable
							// whether the loop ran Update steps or not.
							updateHash = initHash;
						}else{
							Map < String, String > reqVal = new HashMap < String, String > ();
							reqVal.put("signMethod", Long.toString(Constant.signmeth));
							reqVal.put("hashValue", updateHash);
							reqVal.put("hashValueLen",Integer.toString(updateHash.length()));
							reqVal.put("inDataLen",Integer.toString(Base64Util.getBASE64(data).length()));
							reqVal.put("inData", Base64Util.getBASE64(data));
							String UpdateInfo = HttpRequest.sendPost(svcurl+"signMessageUpdate"+token, reqVal);
							if(ParamValidater.isNull(ResponseValUtil.responseVal(UpdateInfo,"hashValue"))){
								LOGGER.error("=====================不带原文的消息签名(SOF_verifySignedMessage-signMessageUpdate)：失败，错误码："+SOF_getLastError_16()+"=====================");
								return null;
							}else{
								updateHash = ResponseValUtil.responseVal(UpdateInfo,"hashValue");
							}
						}
					}
					Map < String, String > reqVal = new HashMap < String, String > ();
					reqVal.put("signMethod", Long.toString(Constant.signmeth));
					reqVal.put("keyIndex", keyIndex);
					reqVal.put("keyValue", keyValue);
					reqVal.put("hashValue", updateHash);
					reqVal.put("hashValueLen",Integer.toString(updateHash.length()));
					// Final sends the key index and passphrase with the last hash, and its reply
					// is read under the same signedMessage field the single-request branch uses.
					String info = HttpRequest.sendPost(svcurl+"signMessageFinal"+token, reqVal);
				    String result = ResponseValUtil.responseVal(info,"signedMessage");
				    if(ParamValidater.isNull(result)){
						LOGGER.error("=====================不带原文的消息签名(SOF_verifySignedMessage-signMessageUpdate)：失败，错误码："+SOF_getLastError_16()+"=====================");
					} 
					return result;
			 }
		}
		LOGGER.error("=====================不带原文的消息签名(SOF_verifySignedMessage)：失败，参数有误=====================");
		return null;
	}
	
	/**
	 * 消息验签：不带原文
	 * @param inData
	 * @param SignedMessage
	 * @return
	 * @throws Exception 
	 */
	@SuppressWarnings("deprecation")
	public boolean SOF_verifySignedMessageDetach(byte[] inData, String SignedMessage)throws Exception{
		// The branch depends on the length of SignedMessage, not of inData, so a large input with
		// a short signed message still goes in one verifySignedMessage request.
		String svcurl = url;
		if(Constant.signmeth==-1){
			LOGGER.error("=====================验证不带原文的消息签名(SOF_verifySignedMessageDetach)：失败，未设置签名算法=====================");
			return false;
		} 
		if(ParamValidater.isNotNull(svcurl) && ParamValidater.isNotNull(SignedMessage) && ParamValidater.isNotNull(inData) ){
			if(SignedMessage.length()<=Constant.packageLength){
				String indataBase64  = Base64Util.getBASE64(inData);
				Map < String, String > reqVal = new HashMap < String, String > ();
				reqVal.put("type", "1");
				reqVal.put("inData", indataBase64);
				reqVal.put("inDataLen", Integer.toString(indataBase64.length()));
				reqVal.put("signedMessage", SignedMessage);
				reqVal.put("hashFlag", "FALSE");
				// Differs from the request SOF_verifySignedMessage sends by carrying inData
				// separately and setting originalText to FALSE.
				reqVal.put("originalText", "FALSE");
				String info = HttpRequest.sendPost(svcurl+"verifySignedMessage"+token, reqVal);
				Boolean result  = ResponseValUtil.responseValBoolean(info); 
				if(!result){
					LOGGER.error("=====================验证不带原文的消息签名(SOF_verifySignedMessageDetach-verifySignedMessage)：失败，错误码："+SOF_getLastError_16()+"=====================");
				}
				return result;
			}else{
				ArrayList<String> list = ToolsUtil.hexStrToByteStr(new String(inData,"ISO-8859-1"),Constant.packageLength);
				String initHash = null;
				String updateHash = null;
				if(Constant.signmeth==-1){
					LOGGER.error("=====================验证不带原文的消息签名(SOF_verifySignedMessageDetach)：失败，未设置签名算法=====================");
					return false;
				}
				for (int i = 0; i < list.size(); i++) {
					byte[] data = list.get(i).getBytes("ISO-8859-1");
					if(i==0){
						Map < String, String > reqVal = new HashMap < String, String > ();
						reqVal.put("signMethod", Long.toString(Constant.signmeth));
						// The chunked branch takes the public key from this instance's own server
						// certificate, not from SignedMessage; a null key is not checked before
						// Init.
						reqVal.put("signerPublicKey", getPublicKey());
						reqVal.put("inData", Base64Util.getBASE64(data));
						reqVal.put("inDataLen", Integer.toString(Base64Util.getBASE64(data).length()));
						reqVal.put("signerID", Constant.signerId);
						reqVal.put("signerIDLen", Integer.toString(Constant.signerId.length()));
						String info = HttpRequest.sendPost(svcurl+"verifySignedMessageInit"+token, reqVal);
						initHash = ResponseValUtil.responseVal(info,"hashValue");
						if(ParamValidater.isNull(initHash)){
							LOGGER.error("=====================验证不带原文的消息签名(SOF_verifySignedMessageDetach-verifySignedMessageInit)：失败,错误码："+SOF_getLastError_16()+"=====================");
							return false;
						}
						updateHash = initHash;
					}else{
						Map < String, String > reqVal = new HashMap < String, String > ();
						reqVal.put("signMethod", Long.toString(Constant.signmeth));
						reqVal.put("hashValue", updateHash);
						reqVal.put("hashValueLen", Integer.toString(updateHash.length()));
						reqVal.put("inDataLen", Integer.toString(Base64Util.getBASE64(data).length()));
						reqVal.put("inData", Base64Util.getBASE64(data));
						String UpdateInfo = HttpRequest.sendPost(svcurl+"verifySignedMessageUpdate"+token, reqVal);
						if(ParamValidater.isNull(ResponseValUtil.responseVal(UpdateInfo,"hashValue"))){
							LOGGER.error("=====================验证不带原文的消息签名(SOF_verifySignedMessageDetach-verifySignedMessageUpdate)：失败，错误码："+SOF_getLastError_16()+"=====================");
							return false;
						}else{
							updateHash = ResponseValUtil.responseVal(UpdateInfo,"hashValue");
						}
					}
				}
				Map < String, String > reqVal = new HashMap < String, String > ();
				reqVal.put("signMethod", Long.toString(Constant.signmeth));
				reqVal.put("hashValue", updateHash);
				reqVal.put("hashValueLen", Integer.toString(updateHash.length()));
				reqVal.put("type", "1");
				// Final fetches the server certificate again with one more ExportCert request, so
				// this branch checks against the instance's own certificate.
				reqVal.put("cert", SOF_getServerCertificate());
				reqVal.put("signMessage", SignedMessage);
				reqVal.put("verifyLevel", Constant.verifyLevel);
				String info = HttpRequest.sendPost(svcurl+"verifySignedMessageFinal"+token, reqVal);
				Boolean result = ResponseValUtil.responseValBoolean(info);
				if(!result){
					LOGGER.error("=====================验证不带原文的消息签名(SOF_verifySignedMessageDetach-verifySignedMessageFinal)：失败，错误码："+SOF_getLastError_16()+"=====================");
				}
				return result;
			} 
		}else{
			LOGGER.error("=====================验证不带原文的消息签名(SOF_verifySignedMessageDetach)：失败，参数有误=====================");
			return false;
		}
	}

	/**
	 * 修改接受者
	 * @param encryptedData
	 * @param cert(用户证书)
	 * @return
	 */
	public String SOF_envelopeAddRecip (String encryptedData, String cert){
		String svcurl = url;
		// Sends the existing envelope, the instance key and the new recipient's certificate or
		// serial number under CertOrSN, and returns the newEncryptedData field.
		if(ParamValidater.isNotNull(svcurl) && ParamValidater.isNotNull(encryptedData) && ParamValidater.isNotNull(cert) ){
		 	Map < String, String > reqVal = new HashMap < String, String > ();
		 	reqVal.put("keyIndex", keyIndex);
		 	reqVal.put("keyValue", keyValue);
		 	reqVal.put("encryptedData", encryptedData);
		 	reqVal.put("CertOrSN", cert);
			String info = HttpRequest.sendPost(svcurl+"envelopeAddRecip"+token, reqVal);
			String result = ResponseValUtil.responseVal(info,"newEncryptedData");
			if(ParamValidater.isNull(result)){
				LOGGER.error("====================修改接受者(SOF_envelopeAddRecip)：失败，错误码："+SOF_getLastError_16()+"=====================");
			}
			return result;
		}
		LOGGER.error("======================修改接受者(SOF_envelopeAddRecip)：失败,参数有误=====================");
		return null;
	}
	
	/**
	 * 数字信封签名加密合成（解密在服务端）
	 * @param type
	 * @param inData
	 * @return
	 */
	public byte[] encryptDataAndSigner(String type,long symMethod,String cert,String certSN, byte[] inData){
		String svcurl = url;
		// Only type and inData are checked: the URL is not, and cert and certSN go into the map
		// even when null. Constant.signmeth is sent even while it holds -1. The encryptedData
		// field of the reply is Base64-decoded into the returned bytes.
		if(ParamValidater.isNotNull(type) && ParamValidater.isNotNull(inData)){
		 	Map < String, String > reqVal = new HashMap < String, String > ();
		 	reqVal.put("symMethod", Long.toString(symMethod));//加密算法
		 	reqVal.put("type", type);//指明加密或签名密钥，0：签名密钥；1：加密密钥
		 	reqVal.put("signMethod", Long.toString(Constant.signmeth));//签名算法
		 	reqVal.put("keyIndex", keyIndex);
	 		reqVal.put("keyValue", keyValue);
		 	reqVal.put("cert", cert);//证书
		 	reqVal.put("certSN", certSN);//证书序列号
		 	reqVal.put("inDataLen", Integer.toString(Base64Util.getBASE64(inData).length()));
		 	reqVal.put("inData", Base64Util.getBASE64(inData));
			String info = HttpRequest.sendPost(svcurl+"encryptDataAndSigner"+token, reqVal);
			String result = ResponseValUtil.responseVal(info,"encryptedData");
			if(ParamValidater.isNull(result)){
				LOGGER.error("====================编码(encryptDataAndSigner)：失败，错误码："+SOF_getLastError_16()+"=====================");
			}
			return Base64Util.getFromBASE64ToByte(result);
		}
		LOGGER.error("======================编码(encryptDataAndSigner)：失败,参数有误=====================");
		return null;
	}
	
	//解码
	public Map<String, String> DecryptDataAndVerifySigner(byte[] encryptedData){
		String svcurl = url;
		// Returns the whole parsed reply map, so the caller reads the fields it needs; a missing
		// respValue is only logged, and the map is still returned.
		if(ParamValidater.isNotNull(encryptedData)){
		 	Map < String, String > reqVal = new HashMap < String, String > ();
		 	reqVal.put("encryptedData", Base64Util.getBASE64(encryptedData));
		 	reqVal.put("keyIndex", keyIndex);
		 	reqVal.put("keyValue", keyValue);
			String info = HttpRequest.sendPost(svcurl+"decryptDataAndVerifySigner"+token, reqVal);
			Map <String, String> res = ResponseValUtil.responseValMap(info);
			String respValue = res.get("respValue");
			if(ParamValidater.isNull(respValue)){
				LOGGER.error("====================编码(encryptDataAndSigner)：失败，错误码："+SOF_getLastError_16()+"=====================");
			}
			return res;
		}
		LOGGER.error("======================编码(encryptDataAndSigner)：失败,参数有误=====================");
		return null;		
	}
	//获取签名者证书
	public String extractCertFromSignedAndEnvelope(byte[] encryptedData){
		String svcurl = url;
		// infoType is fixed at "1" and the message goes under msg as Base64; the cert field of the
		// reply is returned as text.
		if(ParamValidater.isNotNull(encryptedData)){
		 	Map < String, String > reqVal = new HashMap < String, String > ();
		 	reqVal.put("infoType", "1");
		 	reqVal.put("msg", Base64Util.getBASE64(encryptedData));
			String info = HttpRequest.sendPost(svcurl+"extractCertFromSignedAndEnvelope"+token, reqVal);
			String result = ResponseValUtil.responseVal(info,"cert");
			if(ParamValidater.isNull(result)){
				LOGGER.error("====================获取签名者证书(extractCertFromSignedAndEnvelope)：失败，错误码："+SOF_getLastError_16()+"=====================");
			}
			return result;
		}
		LOGGER.error("======================获取签名者证书(extractCertFromSignedAndEnvelope)：失败,参数有误=====================");
		return null;		
	}

	/**
	 * 数字签名(带原文） 
	 * @param inData
	 * @param xpath
	 * @return
	 */
	public String signDataXML(byte[] inData,String xpath){
		String svcurl = url;
		if(Constant.signmeth==-1){
			LOGGER.error("=====================XML签名(SOF_signDataXML)：失败，未设置签名算法=====================");
			return null;
		}
		// Sends the container name, already Base64 from the constructor, as identification
		// together with the key fields; xpath goes into the form only when it is non-empty.
		if(ParamValidater.isNotNull(svcurl) && ParamValidater.isNotNull(inData) ) {
			String indata = Base64Util.getBASE64(inData);
			Map < String, String > reqVal = new HashMap < String, String > ();
			reqVal.put("signMethod", Long.toString(Constant.signmeth));
			reqVal.put("keyIndex", keyIndex);
			reqVal.put("keyValue", keyValue);
			reqVal.put("identification", containName);
			reqVal.put("inData", indata);
			reqVal.put("inDataLen", Integer.toString(indata.length()));
			if(ParamValidater.isNotNull(xpath)){
				reqVal.put("xpath",xpath);
			}
			String info = HttpRequest.sendPost(svcurl+"signDataXML"+token, reqVal);
			String result  = ResponseValUtil.responseVal(info,"signedXML");
			if(ParamValidater.isNull(result)){
				LOGGER.error("=====================XML签名(SOF_signDataXML)：失败，错误码："+SOF_getLastError_16()+"=====================");
			}
			return result; 
		}
		Constant.sorException = 111111L;
		LOGGER.error("=====================XML签名(SOF_signDataXML)：失败，参数有误=====================");
		return null;
	}
	/**
	 * 数字签名验签
	 * @param SignedMessage
	 * @param xpath
	 * @return
	 */
	public boolean verifySignedDataXML(String SignedMessage,String xpath){
		String svcurl = url;
		// The signed XML goes under inData as given, without Base64 encoding, and the result is
		// the boolean in the reply.
		if(ParamValidater.isNotNull(svcurl) && ParamValidater.isNotNull(SignedMessage)){
			Map < String, String > reqVal = new HashMap < String, String > ();
			reqVal.put("inData", SignedMessage);
			if(ParamValidater.isNotNull(xpath)){
				reqVal.put("xpath", xpath);
			}
			String info = HttpRequest.sendPost(svcurl+"verifySignedDataXML"+token, reqVal);
			Boolean result = ResponseValUtil.responseValBoolean(info);
			if(!result){
				LOGGER.error("=====================XML验签(SOF_verifySignedDataXML)：失败，错误码："+SOF_getLastError_16()+"=====================");	
			}
			return result;
		}
		LOGGER.error("=====================XML验签(SOF_verifySignedDataXML)：失败，参数有误=====================");
		return false;
	}
	
	/**
	 * XML签名：不带原文
	 * @param inData
	 * @param xpath
	 * @return
	 */
	public String signDataXMLDeatch(byte[] inData,String xpath){
		String svcurl = url;
		if(Constant.signmeth==-1){
			LOGGER.error("=====================XML签名(SOF_signDataXML)：失败，未设置签名算法=====================");
			return null;
		}
		// Builds the same form as signDataXML and sends it to signDataXMLDeatch; it reads
		// signatureInfo instead of signedXML, and that text is what verifySignedDataXMLDeatch
		// takes as SignedMessage.
		if(ParamValidater.isNotNull(svcurl) && ParamValidater.isNotNull(inData) ) {
			String indata = Base64Util.getBASE64(inData);
			Map < String, String > reqVal = new HashMap < String, String > ();
			reqVal.put("signMethod", Long.toString(Constant.signmeth));
			reqVal.put("keyIndex", keyIndex);
			reqVal.put("keyValue", keyValue);
			reqVal.put("identification", containName);
			reqVal.put("inData", indata);
			reqVal.put("inDataLen", Integer.toString(indata.length()));
			if(ParamValidater.isNotNull(xpath)){
				reqVal.put("xpath",xpath);
			}
			String info = HttpRequest.sendPost(svcurl+"signDataXMLDeatch"+token, reqVal);
			String result  = ResponseValUtil.responseVal(info,"signatureInfo");
			if(ParamValidater.isNull(result)){
				LOGGER.error("=====================XML签名(signDataXMLDeatch)：失败，错误码："+SOF_getLastError_16()+"=====================");
			}
			return result; 
		}
		Constant.sorException = 111111L;
		LOGGER.error("=====================XML签名(signDataXMLDeatch)：失败，参数有误=====================");
		return null;
	}
	
	/**
	 * XML验签：不带原文
	 * @param inData
	 * @param SignedMessage
	 * @param xpath
	 * @return
	 */
	public boolean verifySignedDataXMLDeatch(byte[] inData,String SignedMessage,String xpath){
		String svcurl = url;
		// Here inData is the original content, Base64-encoded, and the separate signature travels
		// under signatureInfo, with xpath added only when non-empty.
		if(ParamValidater.isNotNull(svcurl) && ParamValidater.isNotNull(SignedMessage) && ParamValidater.isNotNull(inData) ){
			Map < String, String > reqVal = new HashMap < String, String > ();
			reqVal.put("inData", Base64Util.getBASE64(inData));
			if(ParamValidater.isNotNull(xpath)){
				reqVal.put("xpath", xpath);
			}
			reqVal.put("signatureInfo", SignedMessage);
			String info = HttpRequest.sendPost(svcurl+"verifySignedDataXMLDeatch"+token, reqVal);
			System.out.println(info);
			Boolean result = ResponseValUtil.responseValBoolean(info);
			if(!result){
				LOGGER.error("=====================XML验签(verifySignedDataXMLDeatch)：失败，错误码："+SOF_getLastError_16()+"=====================");	
			}
			return result;
		}
		LOGGER.error("=====================XML验签(verifySignedDataXMLDeatch)：失败，参数有误=====================");
		return false;
	}
	
	public byte[] hmacSm3(byte[] key,byte[] message){
		// Computed locally by SM3Hmac without any request; an empty key or message returns null.
		if(ParamValidater.isNotNull(key) && ParamValidater.isNotNull(message)){
			return SM3Hmac.hmac_sm3(key, message);
		}
		LOGGER.error("======================获取hmac：失败,参数有误=====================");
		return  null;
	}
	
	/**
	 * 获取公钥
	 * @return
	 */
	private String getPublicKey(){
		// Chains two requests, ExportCert and then ParseCert with Constant.pk. A failed export
		// returns null before the parse, while a failed parse returns whatever SOF_getCertInfo
		// gives.
		String cert = SOF_getServerCertificate();
		if(ParamValidater.isNull(cert)){
			LOGGER.error("=====================获取公钥(getPublicKey)：失败，获取证书失败=====================");
			return null; 
		}
		return SOF_getCertInfo(cert, Constant.pk);
	}
	
}
