/*
 * Builds and checks signed messages, both attached and detached, through a remote crypto service
 * by posting form fields to svcurl plus an endpoint name. Each method sends one request when the
 * input is small. Otherwise it runs an Init, Update, Final chain in which the hashValue from each
 * reply goes into the next request, so the pieces are sent strictly in list order. Signing returns
 * the reply's signedMessage or null, and verifying returns the service verdict or false.
 */
package com.garroren.po.signVerify;

import com.garroren.constant.Constant;
import com.garroren.util.Base64Util;
import com.garroren.util.HttpRequest;
import com.garroren.util.ParamValidater;
import com.garroren.util.ResponseValUtil;
import com.garroren.util.ToolsUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Only static methods and no fields, so nothing is shared between calls.
 */
public class SignMessage {

	/**
	 * 服务器端对数据进行签名运算
	 * 
	 * @param inData
	 *            待签名数据原文
	 * @param svcurl
	 *            密码服务请求地址
	 * @param keyIndex
	 *            密钥索引
	 * @param keyValue
	 *            密钥值
	 * @param pk
	 *            公钥
	 * @return 错误返回空值,正确返回签名值
	 */
	public static String SOF_SignMessage(byte[] inData, String svcurl, String keyIndex, String keyValue,String pk)
			throws Exception {

		
		// Both checks must pass; otherwise the method falls through to the final null return.
		if (ParamValidater.isNotNull(svcurl)
				&& ParamValidater.isNotNull(inData)) {
			String indata = Base64Util.getBASE64(inData);
			//判断是否要进行多包签名
				//判断包数量是否超过2m
				if(indata.length()<=2097152){
					//单包签名
					Map<String, String> reqVal = new HashMap<String, String>();
					reqVal.put("signMethod", Long.toString(Constant.signmeth));
					reqVal.put("keyIndex", keyIndex);
					reqVal.put("keyValue", keyValue);
					reqVal.put("inData", indata);
					reqVal.put("inDataLen", Integer.toString(indata.length()));
					// originalText TRUE is sent here but left out of the single request in
					// SOF_signMessageDetach, and that is the only field that differs between the
					// two.
					reqVal.put("hashFlag", "FALSE");
					reqVal.put("originalText", "TRUE");
					
					String info = HttpRequest.sendPost(svcurl+"signMessage", reqVal);
					return ResponseValUtil.responseVal(info, "signedMessage");
					
				}else{
					//多包签名
					ArrayList<String> list=ToolsUtil.hexStrToByteStr(new String(inData, StandardCharsets.ISO_8859_1),2097152);
					String initHash=null;
					String updateHash=null;
					for(int i=0;i<list.size();i++){
						if(i==0){
							//首包签名
							if(ParamValidater.isNull(pk)){
								return null;
							}
							Map<String, String> reqVal = new HashMap<String, String>();
							reqVal.put("signMethod", Long.toString(Constant.signmeth));
							reqVal.put("signerPublicKey", pk);
							reqVal.put("inDataLen", Integer.toString(Base64Util.getBASE64(list.get(i).getBytes(StandardCharsets.ISO_8859_1)).length()));
							reqVal.put("inData", Base64Util.getBASE64(list.get(i).getBytes(StandardCharsets.ISO_8859_1)));
							reqVal.put("signerID", Constant.signerId);
							reqVal.put("signerIDLen", Integer.toString(Constant.signerId.length()));
							// signMessageInit starts the chain with the public key,
							// Constant.signerId and its length, while keyIndex and keyValue wait
							// until Final.
							String info = HttpRequest.sendPost(svcurl+"signMessageInit", reqVal);
							initHash=ResponseValUtil.responseVal(info, "hashValue");
							if(ParamValidater.isNull(initHash)){
								return null;
							}
							// Seeding updateHash here lets a one-piece list go straight to Final.
							updateHash=initHash;
						}
						//其余包签名
						else{
							Map<String, String> reqVal = new HashMap<String, String>();
							reqVal.put("signMethod", Long.toString(Constant.signmeth));
							reqVal.put("hashValue", updateHash);
							reqVal.put("hashValueLen", Integer.toString(updateHash.length()));
							reqVal.put("inDataLen", Integer.toString(Base64Util.getBASE64(list.get(i).getBytes(StandardCharsets.ISO_8859_1)).length()));
							reqVal.put("inData", Base64Util.getBASE64(list.get(i).getBytes(StandardCharsets.ISO_8859_1)));
							String UpdateInfo = HttpRequest.sendPost(svcurl+"signMessageUpdate", reqVal);
							// A missing hashValue in any Update reply stops the chain with null.
							if(ParamValidater.isNull(ResponseValUtil.responseVal(UpdateInfo, "hashValue"))){
								return null;	
							}
							updateHash=ResponseValUtil.responseVal(UpdateInfo, "hashValue");		
						}
					}
					//包签名结束
					Map<String, String> reqVal = new HashMap<String, String>();
					reqVal.put("signMethod", Long.toString(Constant.signmeth));
					reqVal.put("keyIndex", keyIndex);
					reqVal.put("keyValue", keyValue);
					reqVal.put("hashValue", updateHash);
					reqVal.put("hashValueLen", Integer.toString(updateHash.length()));
					// Final receives the last chained hash plus the key, and the reply's
					// signedMessage is returned.
					String info = HttpRequest.sendPost(svcurl+"signMessageFinal", reqVal);
					return ResponseValUtil.responseVal(info, "signedMessage");
				}
				
		}
		
		// Reached only when the URL or the input fails validation.
		return null;
	}


	/**
	 * 服务端验证签名
	 * 
	 * @param SignedMessage
	 *            待验签数据 
	 * @param svcurl
	 *            密码服务请求地址
	 * @param pk
	 *            公钥
	 * @return true表示验签通过 false表示验签错误;
	 */
	public static boolean SOF_verifySignedMessage(String SignedMessage,String svcurl,String pk)
			throws Exception {
		if (ParamValidater.isNotNull(svcurl)
				&& ParamValidater.isNotNull(SignedMessage)) {
			//判断包数量是否超过2m
			if(SignedMessage.length()<=2097152){
				//单包验签
				Map<String, String> reqVal = new HashMap<String, String>();
				reqVal.put("signedMessage", SignedMessage);
				// The single request sends only the signed message and hashFlag, so pk is ignored
				// on this path.
				reqVal.put("hashFlag", "FALSE");
				String info = HttpRequest.sendPost(svcurl+"verifySignedMessage", reqVal);
				return ResponseValUtil.responseValBoolean(info);
				
			}else{
				//多包验签
				ArrayList<String> list=ToolsUtil.hexStrToByteStr(SignedMessage,2097152);
				String initHash=null;
				String updateHash=null;
				for(int i=0;i<list.size();i++){
					if(i==0){
						//首包验签
						//多包验证初始
						Map<String, String> reqVal = new HashMap<String, String>();
						reqVal.put("signMethod", Long.toString(Constant.signmeth));
						reqVal.put("signerPublicKey", pk);
						// The first piece is passed to Base64Util.getBASE64 as a String, while
						// later pieces are first turned into bytes with getBytes() in the platform
						// default charset.
						reqVal.put("inData", Base64Util.getBASE64(list.get(i)));
						reqVal.put("inDataLen", Integer.toString(Base64Util.getBASE64(list.get(i)).length()));
						reqVal.put("signerID", Constant.signerId);
						reqVal.put("signerIDLen", Integer.toString(Constant.signerId.length()));
						String info = HttpRequest.sendPost(svcurl+"verifySignedMessageInit", reqVal);
						initHash=ResponseValUtil.responseVal(info, "hashValue");
						if(ParamValidater.isNull(initHash)){
							return false;
						}
					}else{
						// updateHash is seeded from initHash only once the second piece is
						// reached.
						if(i==1){
							//第二包起使用首包返回的杂凑值
							updateHash=initHash;
						}
						Map<String, String> reqVal = new HashMap<String, String>();
						reqVal.put("signMethod", Long.toString(Constant.signmeth));
						reqVal.put("hashValue", updateHash);
						reqVal.put("hashValueLen", Integer.toString(updateHash.length()));
						reqVal.put("inDataLen", Integer.toString(Base64Util.getBASE64(list.get(i).getBytes()).length()));
						reqVal.put("inData", Base64Util.getBASE64(list.get(i).getBytes()));
						String UpdateInfo = HttpRequest.sendPost(svcurl+"verifySignedMessageUpdate", reqVal);
						if(ParamValidater.isNull(ResponseValUtil.responseVal(UpdateInfo, "hashValue"))){
							return false;	
						}
						updateHash=ResponseValUtil.responseVal(UpdateInfo, "hashValue");		
					}
				}
				Map<String, String> reqVal = new HashMap<String, String>();
				reqVal.put("signMethod", Long.toString(Constant.signmeth));
				reqVal.put("hashValue", updateHash);
				reqVal.put("hashValueLen", Integer.toString(updateHash.length()));
				// Final sends the chained hash, type 1 and Constant.verifyLevel, with no
				// certificate or signature at this step.
				reqVal.put("type", "1");
				reqVal.put("verifyLevel", Constant.verifyLevel);
				String info = HttpRequest.sendPost(svcurl+"verifySignedMessageFinal", reqVal);
				return ResponseValUtil.responseValBoolean(info);
			}
		}
		
		
		
		// An invalid URL or message returns false without any request.
		return false;
	}


	/**
	 * 服务端生成分离签名结果
	 * 
	 * @param inData
	 *            待签名数据原文
	 * @param svcurl
	 *            密码服务请求地址
	 * @param keyIndex
	 *            密钥索引
	 * @param keyValue
	 *            密钥值
	 * @param pk
	 *            公钥
	 * @return 错误返回空值,正确返回分离签名串
	 */
	public static String SOF_signMessageDetach(byte[] inData, String svcurl,
			String keyIndex, String keyValue,String pk)
			 {
		// Unlike SOF_SignMessage this method declares no checked exception, and the same
		// validation gate leads to the null at the end.
		if (ParamValidater.isNotNull(svcurl)
				&& ParamValidater.isNotNull(inData)) {
			String indata= Base64Util.getBASE64(inData);
			//判断是否要进行多包签名
				if(indata.length()<=200){
					//单包签名
					Map<String, String> reqVal = new HashMap<String, String>();
					reqVal.put("signMethod", Long.toString(Constant.signmeth));
					reqVal.put("keyIndex", keyIndex);
					reqVal.put("keyValue", keyValue);
					reqVal.put("inData", indata);
					reqVal.put("inDataLen", Integer.toString(indata.length()));
					System.out.println("签名原文长度:"+inData.length);
					reqVal.put("hashFlag", "FALSE");
					String info = HttpRequest.sendPost(svcurl+"signMessage", reqVal);
					return ResponseValUtil.responseVal(info, "signedMessage");
				}else{
					//多包签名
					ArrayList<String> list=ToolsUtil.hexStrToByteStr(new String(inData, StandardCharsets.ISO_8859_1),200);
					String initHash=null;
					String updateHash=null;
					for(int i=0;i<list.size();i++){
						if(i==0){
							//首包签名
							if(ParamValidater.isNull(pk)){
								return null;
							}
							Map<String, String> reqVal = new HashMap<String, String>();
							reqVal.put("signMethod", Long.toString(Constant.signmeth));
							reqVal.put("signerPublicKey", pk);
							reqVal.put("inData", Base64Util.getBASE64(list.get(i).getBytes(StandardCharsets.ISO_8859_1)));
							reqVal.put("inDataLen", Integer.toString(Base64Util.getBASE64(list.get(i).getBytes(StandardCharsets.ISO_8859_1)).length()));
							reqVal.put("signerID", Constant.signerId);
							reqVal.put("signerIDLen", Integer.toString(Constant.signerId.length()));
							// Detached signing reuses the signMessageInit, signMessageUpdate and
							// signMessageFinal endpoints that the attached signing in
							// SOF_SignMessage uses.
							String info = HttpRequest.sendPost(svcurl+"signMessageInit", reqVal);
							initHash=ResponseValUtil.responseVal(info, "hashValue");
							if(ParamValidater.isNull(initHash)){
								return null;
							}
							updateHash=initHash;
						}
						//其余包签名
						else{
							Map<String, String> reqVal = new HashMap<String, String>();
							reqVal.put("signMethod", Long.toString(Constant.signmeth));
							reqVal.put("hashValue", updateHash);
							reqVal.put("hashValueLen", Integer.toString(updateHash.length()));
							reqVal.put("inDataLen", Integer.toString(Base64Util.getBASE64(list.get(i).getBytes(StandardCharsets.ISO_8859_1)).length()));
							reqVal.put("inData", Base64Util.getBASE64(list.get(i).getBytes(StandardCharsets.ISO_8859_1)));
							String UpdateInfo = HttpRequest.sendPost(svcurl+"signMessageUpdate", reqVal);
							if(ParamValidater.isNull(ResponseValUtil.responseVal(UpdateInfo, "hashValue"))){
								return null;	
							}
							updateHash=ResponseValUtil.responseVal(UpdateInfo, "hashValue");		
						}
					}
					//包签名结束
					Map<String, String> reqVal = new HashMap<String, String>();
					reqVal.put("signMethod", Long.toString(Constant.signmeth));
					reqVal.put("keyIndex", keyIndex);
					reqVal.put("keyValue", keyValue);
					reqVal.put("hashValue", updateHash);
					reqVal.put("hashValueLen", Integer.toString(updateHash.length()));
					// The result is read from the signedMessage field here as well.
					String info = HttpRequest.sendPost(svcurl+"signMessageFinal", reqVal);
					return ResponseValUtil.responseVal(info, "signedMessage");
				}
				
		}
		return null;
	}


	/**
	 * 服务端验证分离签名
	 * 
	 * @param inData
	 *            数据明文
	 * @param SignedMessage
	 *            分离签名值
	 * @param svcurl
	 *            密码服务请求地址
	 * @param pk
	 *            公钥
	 * @param cert
	 *            证书
	 * @return true表示验签通过 false表示验签错误
	 */
	public static boolean SOF_verifySignedMessageDetach(byte[] inData,
			String SignedMessage, String svcurl, String pk,String cert)
			{
		// The URL, the signature and the data are all required.
		if (ParamValidater.isNotNull(svcurl)
				&& ParamValidater.isNotNull(SignedMessage) && ParamValidater.isNotNull(inData)) {
			//判断签名值长度是否超过2m
			if(SignedMessage.length()<=2097152){
				//单包验签
				String indataBase64= Base64Util.getBASE64(inData);
				// The path is chosen by the signature's length, not the data's, so a short
				// signature with large data still goes as one request carrying all the data in
				// Base64.
				Map<String, String> reqVal = new HashMap<String, String>();
				reqVal.put("type", "1");
				reqVal.put("inData", indataBase64);
				reqVal.put("inDataLen", Integer.toString(indataBase64.length()));
				reqVal.put("signedMessage", SignedMessage);
				reqVal.put("hashFlag", "FALSE");
				// originalText is FALSE here, where SOF_SignMessage sends TRUE; cert and pk are
				// not sent on this path.
				reqVal.put("originalText", "FALSE");
				String info = HttpRequest.sendPost(svcurl+"verifySignedMessage", reqVal);
				return ResponseValUtil.responseValBoolean(info);
				
			}else{
				//多包验签
				ArrayList<String> list=ToolsUtil.hexStrToByteStr(new String(inData, StandardCharsets.ISO_8859_1),2097152);
				String initHash=null;
				String updateHash=null;
				for(int i=0;i<list.size();i++){
					// The byte length of each piece is printed to standard output before its
					// request.
					System.out.println("多包验签原文"+i+"长度:"+list.get(i).getBytes(StandardCharsets.ISO_8859_1).length);
					if(i==0){
						//首包验签
						Map<String, String> reqVal = new HashMap<String, String>();
						reqVal.put("signMethod", Long.toString(Constant.signmeth));
						reqVal.put("signerPublicKey", pk);
						reqVal.put("inData", Base64Util.getBASE64(list.get(i).getBytes(StandardCharsets.ISO_8859_1)));
						reqVal.put("inDataLen", Integer.toString(Base64Util.getBASE64(list.get(i).getBytes(StandardCharsets.ISO_8859_1)).length()));
						reqVal.put("signerID", Constant.signerId);
						reqVal.put("signerIDLen", Integer.toString(Constant.signerId.length()));
						String info = HttpRequest.sendPost(svcurl+"verifySignedMessageInit", reqVal);
						initHash=ResponseValUtil.responseVal(info, "hashValue");
						if(ParamValidater.isNull(initHash)){
							return false;
						}
						// Unlike SOF_verifySignedMessage, updateHash is seeded right after Init,
						// so a one-piece list still reaches Final with a hash.
						updateHash=initHash;
					}
					else{
						Map<String, String> reqVal = new HashMap<String, String>();
						reqVal.put("signMethod", Long.toString(Constant.signmeth));
						reqVal.put("hashValue", updateHash);
						reqVal.put("hashValueLen", Integer.toString(updateHash.length()));
						reqVal.put("inDataLen", Integer.toString(Base64Util.getBASE64(list.get(i).getBytes(StandardCharsets.ISO_8859_1)).length()));
						reqVal.put("inData", Base64Util.getBASE64(list.get(i).getBytes(StandardCharsets.ISO_8859_1)));
						String UpdateInfo = HttpRequest.sendPost(svcurl+"verifySignedMessageUpdate", reqVal);
						if(ParamValidater.isNull(ResponseValUtil.responseVal(UpdateInfo, "hashValue"))){
							return false;	
						}
						updateHash=ResponseValUtil.responseVal(UpdateInfo, "hashValue");		
					}
				}
				Map<String, String> reqVal = new HashMap<String, String>();
				reqVal.put("signMethod", Long.toString(Constant.signmeth));
				reqVal.put("hashValue", updateHash);
				reqVal.put("hashValueLen", Integer.toString(updateHash.length()));
				reqVal.put("type", "1");
				reqVal.put("cert", cert);
				// Final receives the signature under the key signMessage, while the single request
				// uses signedMessage.
				reqVal.put("signMessage", SignedMessage);
				reqVal.put("verifyLevel", Constant.verifyLevel);
				String info = HttpRequest.sendPost(svcurl+"verifySignedMessageFinal", reqVal);
				return ResponseValUtil.responseValBoolean(info);
			}
		}
		// A missing URL, signature or data yields false without any request.
		return false;
	}

}
