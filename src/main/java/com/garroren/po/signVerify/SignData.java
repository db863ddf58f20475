/*
 * Signs and verifies raw bytes by posting form fields to a remote crypto service, with each
 * endpoint name appended to the svcurl base address. Small input goes in one request. Larger input
 * is cut into pieces and sent through an Init, Update, Final sequence, where the hashValue in each
 * reply is fed into the next request, so the pieces must go in list order. Signing returns the
 * service's signature string or null, and verifying returns the service's boolean verdict or
 * false. No state is kept between calls.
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
 * Holds only static methods and no fields, so calls share nothing.
 */
public class SignData {
	/**
	 * 服务器签名运算
	 * @param inData
	 * @param svcurl
	 * @param keyIndex
	 * @param keyValue
	 * @param pk
	 * @return 签名值signature
	 */
	public static String SOF_signData(byte[] inData, String svcurl, String keyIndex, String keyValue,String pk) throws Exception {
		// When the URL or the input fails ParamValidater.isNotNull, null is returned before any
		// request; keyIndex, keyValue and pk are not checked here.
		if (!ParamValidater.isNotNull(svcurl)||!ParamValidater.isNotNull(inData)) {
			return null;
		}
		// The Base64 text, not the raw bytes, is measured against Constant.packageLength: n bytes
		// give 4 × ceil(n/3) characters, so 300 bytes count as 400.
		String indataBase64 = Base64Util.getBASE64(inData);
		//判断是否要进行多包签名
		if(indataBase64.length()<=Constant.packageLength){
			//单包签名
			Map<String, String> reqVal = new HashMap<String, String>();
			reqVal.put("signMethod", Long.toString(Constant.signmeth));
			reqVal.put("keyIndex", keyIndex);
			reqVal.put("keyValue", keyValue);
			reqVal.put("inDataLen", Integer.toString(indataBase64.length()));
			reqVal.put("inData", indataBase64);
			// The endpoint name is appended directly to svcurl with no separator added, and the
			// reply's signature field is the result.
			String info = HttpRequest.sendPost(svcurl+"signData", reqVal);
			return ResponseValUtil.responseVal(info, "signature");
		}else{
			//多包签名
			ArrayList<String> list=ToolsUtil.hexStrToByteStr(new String(inData, StandardCharsets.ISO_8859_1),Constant.packageLength);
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
					// inDataLen is the Base64 length of the piece, matching the text sent in
					// inData.
					reqVal.put("inDataLen", Integer.toString(Base64Util.getBASE64(list.get(i).getBytes(StandardCharsets.ISO_8859_1)).length()));
					reqVal.put("inData", Base64Util.getBASE64(list.get(i).getBytes(StandardCharsets.ISO_8859_1)));
					System.out.println("多包签名原文"+i+"长度:"+list.get(i).getBytes(StandardCharsets.ISO_8859_1).length);
					System.out.println("多包签名base64原文"+i+":"+Base64Util.getBASE64(list.get(i).getBytes(StandardCharsets.ISO_8859_1)));
					System.out.println("多包签名base64原文"+i+"长度:"+Base64Util.getBASE64(list.get(i).getBytes(StandardCharsets.ISO_8859_1)).length());
					reqVal.put("signerID", Constant.signerId);
					System.out.println("签名者ID:"+Constant.signerId);
					reqVal.put("signerIDLen", Integer.toString(Constant.signerId.length()));
					System.out.println("签名者ID长度:"+Integer.toString(Constant.signerId.length()));
					// Init returns the first hashValue, and an empty one aborts the whole call
					// with null.
					String info = HttpRequest.sendPost(svcurl+"SignDataInit", reqVal);
					initHash=ResponseValUtil.responseVal(info, "hashValue");
					if(ParamValidater.isNull(initHash)){
						return null;
					}
					// updateHash carries the running hash; seeding it here lets a one-piece list
					// go straight to Final with the Init hash.
					updateHash=initHash;
				}
				//其余包签名
				else{
					Map<String, String> reqVal = new HashMap<String, String>();
					reqVal.put("signMethod", Long.toString(Constant.signmeth));
					// Each Update sends the hash from the previous reply with the next piece, so
					// skipping or reordering pieces changes the chain.
					reqVal.put("hashValue", updateHash);
					reqVal.put("hashValueLen", Integer.toString(updateHash.length()));
					reqVal.put("inDataLen", Integer.toString(Base64Util.getBASE64(list.get(i).getBytes(StandardCharsets.ISO_8859_1)).length()));
					System.out.println("多包签名原文"+i+"长度:"+list.get(i).getBytes(StandardCharsets.ISO_8859_1).length);
					System.out.println("多包签名base64原文"+i+":"+Base64Util.getBASE64(list.get(i).getBytes(StandardCharsets.ISO_8859_1)));
					System.out.println("多包签名base64原文"+i+"长度:"+Base64Util.getBASE64(list.get(i).getBytes(StandardCharsets.ISO_8859_1)).length());
					reqVal.put("inData", Base64Util.getBASE64(list.get(i).getBytes(StandardCharsets.ISO_8859_1)));
					String UpdateInfo = HttpRequest.sendPost(svcurl+"SignDataUpdate", reqVal);
					// Any Update reply without a hashValue returns null; the reply is parsed
					// twice, once for the check and once for the value.
					if(ParamValidater.isNull(ResponseValUtil.responseVal(UpdateInfo, "hashValue"))){
						return null;	
					}
					updateHash=ResponseValUtil.responseVal(UpdateInfo, "hashValue");		
				}
			}
			//包签名结束
			Map<String, String> reqVal = new HashMap<String, String>();
			reqVal.put("signMethod", Long.toString(Constant.signmeth));
			// The key index and key value are sent only in Final, together with the last hash; the
			// pieces themselves are not sent again.
			reqVal.put("keyIndex", keyIndex);
			reqVal.put("keyValue", keyValue);
			reqVal.put("hashValue", updateHash);
			reqVal.put("hashValueLen", Integer.toString(updateHash.length()));
			String info = HttpRequest.sendPost(svcurl+"SignDataFinal", reqVal);
			return ResponseValUtil.responseVal(info, "signature");
		}
		
	}

	/**
	 * 验证签名
	 * @param base64EncodeCert
	 * @param inData
	 * @param signValue
	 * @param svcurl
	 * @param pk
	 * @return
	 */
	public static boolean SOF_verifySignedData(String base64EncodeCert,  byte[] inData,
			String signValue, String svcurl,String pk) throws Exception {
		// Verification needs the URL, the signature and the data, and otherwise returns false
		// without a request.
		if (!ParamValidater.isNotNull(svcurl)||!ParamValidater.isNotNull(signValue)||!ParamValidater.isNotNull(inData)) {
			return false;
		}
		String indataBase64 = Base64Util.getBASE64(inData);
		//判断数据量，进行单包验证，多包验证
		if(new String(inData, StandardCharsets.ISO_8859_1).length()<=Constant.packageLength){
			Map<String, String> reqVal = new HashMap<String, String>();
			// The single-request check sends the certificate, the Base64 data and the signature,
			// and verifyLevel comes from Constant.
			reqVal.put("type", "1");
			reqVal.put("cert", base64EncodeCert);
			System.out.println("多包验证原文长度:"+inData.length);
			reqVal.put("inData", indataBase64);
			System.out.println("多包验证原文base64长度:"+indataBase64.length());
			reqVal.put("inDataLen", Integer.toString(indataBase64.length()));
			reqVal.put("signature", signValue);
			reqVal.put("verifyLevel", Constant.verifyLevel);
			String info = HttpRequest.sendPost(svcurl+"VerifySignedData", reqVal);
			return ResponseValUtil.responseValBoolean(info);
		}else{
			//多包验证
			ArrayList<String> list=ToolsUtil.hexStrToByteStr(new String(inData, StandardCharsets.ISO_8859_1),Constant.packageLength);
			String initHash=null;
			String updateHash=null;
			for(int i=0;i<list.size();i++){
				if(i==0){
					//多包验证初始
					Map<String, String> reqVal = new HashMap<String, String>();
					reqVal.put("signMethod", Long.toString(Constant.signmeth));
					// pk is sent as given and is not checked for null in this method.
					reqVal.put("signerPublicKey", pk);
					// Every piece is turned back into its own bytes (ISO-8859-1 maps each byte to
					// one character and back) before its Base64 is made.
					reqVal.put("inData", Base64Util.getBASE64(list.get(i).getBytes(StandardCharsets.ISO_8859_1)));
					
					System.out.println("多包验证原文"+i+":"+Base64Util.getBASE64(list.get(i).getBytes(StandardCharsets.ISO_8859_1)));
					reqVal.put("inDataLen", Integer.toString(Base64Util.getBASE64(list.get(i).getBytes(StandardCharsets.ISO_8859_1)).length()));
					reqVal.put("signerID", Constant.signerId);
					System.out.println("签名者ID:"+Constant.signerId);
					reqVal.put("signerIDLen", Integer.toString(Constant.signerId.length()));
					System.out.println("签名者ID长度:"+Integer.toString(Constant.signerId.length()));
					String info = HttpRequest.sendPost(svcurl+"verifySignedDataInit", reqVal);
					initHash=ResponseValUtil.responseVal(info, "hashValue");
					if(ParamValidater.isNull(initHash)){
						return false;
					}
				}
				else{
					// updateHash is seeded from initHash only when the second piece is reached.
					if(i==1){
						//第二包起使用首包返回的杂凑值
						updateHash=initHash;
					}
					Map<String, String> reqVal = new HashMap<String, String>();
					reqVal.put("signMethod", Long.toString(Constant.signmeth));
					reqVal.put("hashValue", updateHash);
					reqVal.put("hashValueLen", Integer.toString(updateHash.length()));
					reqVal.put("inDataLen", Integer.toString(Base64Util.getBASE64(list.get(i).getBytes(StandardCharsets.ISO_8859_1)).length()));
					reqVal.put("inData", Base64Util.getBASE64(list.get(i).getBytes(StandardCharsets.ISO_8859_1)));
					System.out.println("多包验证原文"+i+":"+Base64Util.getBASE64(list.get(i).getBytes(StandardCharsets.ISO_8859_1)));
					String UpdateInfo = HttpRequest.sendPost(svcurl+"verifySignedDataUpdate", reqVal);
					if(ParamValidater.isNull(ResponseValUtil.responseVal(UpdateInfo, "hashValue"))){
						return false;	
					}
					updateHash=ResponseValUtil.responseVal(UpdateInfo, "hashValue");	
				}
			}
			//多包验证Final
			Map<String, String> reqVal = new HashMap<String, String>();
			reqVal.put("signMethod", Long.toString(Constant.signmeth));
			// Final sends the chained hash with the certificate and the signature, and
			// ResponseValUtil.responseValBoolean reads the verdict from the reply.
			reqVal.put("hashValue", updateHash);
			reqVal.put("hashValueLen", Integer.toString(updateHash.length()));
			reqVal.put("type", "1");
			reqVal.put("cert", base64EncodeCert);
			reqVal.put("signature", signValue);
			reqVal.put("verifyLevel", Constant.verifyLevel);
			String info = HttpRequest.sendPost(svcurl+"verifySignedDataFinal", reqVal);
			return ResponseValUtil.responseValBoolean(info);
		}
		
	}
}
