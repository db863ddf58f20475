/*
 * Wraps a remote timestamp service reached over HTTP POST. Each public method fills a map of form
 * fields and posts it to an endpoint name joined onto the base url, followed by the saved query
 * token, then reads the reply through ResponseValUtil. Issuing takes two posts, tsGetReq then
 * tsGetResp, and the second is fed the request's data field. Verifying posts to tsValidateResp and
 * then reuses parseTimestamp to get the time value. The url and token fields are fixed in the
 * constructor and shared by every call. Failures surface as TSAExcepption, with the server code
 * from Constant.sorException appended where one is set.
 */
package com.garroren.po;

import com.garroren.bean.TSAResult;
import com.garroren.constant.Constant;
import com.garroren.exception.TSAExcepption;
import com.garroren.util.Base64Util;
import com.garroren.util.HttpRequest;
import com.garroren.util.ParamValidater;
import com.garroren.util.ResponseValUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TSAInterface {

	private static final Log log = LogFactory.getLog(TSAInterface.class);
	private String url;
	/**
	 * Holds the query part of the constructor url, including its leading '?', or stays empty; it
	 * is appended after each endpoint name.
	 */
	private String token = "";

	public TSAInterface(String url) {
		super();
		this.url = url + "/";
		if (url.indexOf("?") > 0) {
			this.token = url.substring(url.indexOf("?"), url.length());
			this.url = url.substring(0, url.indexOf("?")) + "/";
		}

	}

	/**
	 * Issues a timestamp in two calls: tsGetReq builds the request and tsGetResp signs it. Both
	 * calls send the same sequenceNo, so the server can tie them together.
	 */
	public String createTimestamp(String data) throws TSAExcepption {

		log.debug("-TSA（tsac）data：" + data);
		try {
			
			// This TSAExcepption is caught by the catch below and wrapped again, so callers see
			// the prefix twice.
			if (ParamValidater.isNull(data)) {
				log.error("-TSA(tsac)时间戳签发失败,传入参数不能为空！");
				throw new TSAExcepption("-TSA(tsac)时间戳签发失败,传入参数不能为空！");
			}

			Map<String, String> reqVal = new HashMap<String, String>();
			// Only the data is encoded, as Base64 into inData; reqType, hashAlgID and tsExt are
			// fixed values.
			reqVal.put("inData", Base64Util.getBASE64(data));
			reqVal.put("reqType", "0");
			reqVal.put("hashAlgID", "1");
			reqVal.put("tsExt", "");
			
			String sequenceNo = UUID.randomUUID().toString().replace("-", "");

			String info = HttpRequest.sendPostNo(url + "tsGetReq" + token, reqVal, sequenceNo);
			System.out.println("=======返回值："+info);

			// tsReq stays in the encoded form the server returned and is sent unchanged to
			// tsGetResp.
			String tsReq = ResponseValUtil.responseVal(info, "data");

			System.out.println("====data："+tsReq);
			if (ParamValidater.isNull(tsReq)) {
				log.error("-TSA(tsac)时间戳签发失败,生成时间戳请求失败！错误码：" + TSA_getLastError_16());
				throw new TSAExcepption("-TSA(tsac)时间戳签发失败,生成时间戳请求失败！错误码：" + TSA_getLastError_16());
			}

			Map<String, String> getResp = new HashMap<String, String>();
			getResp.put("tsReq", tsReq);
			getResp.put("signatureAlgID", "1");

			info = HttpRequest.sendPostNo(url + "tsGetResp" + token, getResp,  sequenceNo);

			String timestamp = ResponseValUtil.responseVal(info, "data");

			if (ParamValidater.isNull(timestamp)) {
				log.error("-TSA(tsac)时间戳签发失败,生成时间戳响应失败！错误码：" + TSA_getLastError_16());
				throw new TSAExcepption("-TSA(tsac)时间戳签发失败,生成时间戳响应失败！错误码：" + TSA_getLastError_16());
			}

			return timestamp;

		} catch (Exception ex) {

			log.error("-TSA(tsac)时间戳签发失败", ex);
			throw new TSAExcepption("-TSA(tsac)时间戳签发失败" + ex, ex);

		}

	}

	public TSAResult verifyTimestamp(String timestamp) throws TSAExcepption {

		// This check sits outside the try, so an empty timestamp raises this exception directly,
		// not wrapped.
		if (ParamValidater.isNull(timestamp)) {
			log.error("-TSA(tsav)时间戳验证失败,传入参数不能为空！");
			throw new TSAExcepption("-TSA(tsav)时间戳验证失败,传入参数不能为空！");
		}
		try {

			Map<String, String> reqVal = new HashMap<String, String>();
			reqVal.put("tsResp", timestamp);
			reqVal.put("hashAlgID", "");
			reqVal.put("signatureAlgID", "");
			reqVal.put("cert", "");
			
			String info = HttpRequest.sendPost(url + "tsValidateResp" + token, reqVal);

			Boolean resp = ResponseValUtil.responseValBoolean(info);

			TSAResult tsa = new TSAResult();

			if (!resp) {
				log.error("-TSA(tsav)时间戳验证失败,错误码：" + TSA_getLastError_16());
				throw new TSAExcepption("-TSA(tsav)时间戳验证失败,错误码：" + TSA_getLastError_16());
			}
			tsa.setStatus(resp);

			// A parse failure does not fail verification: the status stays true, no time is set,
			// and the exception message goes into statusCodeMessage.
			try {
				Map<String, String> map = parseTimestamp(timestamp);
				tsa.setTimeStamp(map.get("timeStamp"));
			} catch (TSAExcepption e) {
				tsa.setStatusCodeMessage(e.getMessage());
			}

			return tsa;
		} catch (Exception ex) {
			log.error("-TSA(tsav)时间戳验证失败", ex);
			throw new TSAExcepption("-TSA(tsav)时间戳验证失败" + ex, ex);
		}

	}

	public Map<String, String> parseTimestamp(String timestamp) throws TSAExcepption {

		if (ParamValidater.isNull(timestamp)) {
			log.error("-TSA(tsap)解析时间戳失败,传入参数不能为空！");
			throw new TSAExcepption("-TSA(tsap)解析时间戳失败,传入参数不能为空！");
		}
		try {

			Map<String, String> reqVal = new HashMap<String, String>();
			reqVal.put("tsResp", timestamp);
			reqVal.put("itemNumber", Integer.toString(0));
			
			String info = HttpRequest.sendPost(url + "tsGetRespDetail" + token, reqVal);

			// verifyTimestamp reads the timeStamp key from this map; an empty map counts as bad
			// input and is rethrown wrapped.
			Map<String, String> resVal = ResponseValUtil.getKeyByType(0, info);

			if (resVal.size() > 0) {
				return resVal;
			} else {
				throw new TSAExcepption("-TSA(tsap)解析时间戳失败,传入参数有误");
			}

		} catch (Exception ex) {

			log.error("-TSA(tsap)解析时间戳失败", ex);
			throw new TSAExcepption("-TSA(tsap)解析时间戳失败" + ex, ex);

		}

	}

	/**
	 * 获取错误码
	 */
	private String TSA_getLastError_16() {
		// Returns the stored code in lowercase hex, for example 255 becomes "ff", or an empty
		// string when none is set.
		if (null != Constant.sorException && !"".equals(Constant.sorException)) {
			return Long.toHexString(Constant.sorException);
		}
		return "";
	}
	
	
	/**
	 * Runs only the first issuing step and returns the request as decoded bytes, the form
	 * CreateTSResponse takes back in.
	 */
	public byte[] CreateTSRequest(byte[] inData, int reqType, byte[] tsExt, int hashAlgId)  throws Exception{
		 
		Map<String, String> reqVal = new HashMap<String, String>();
		reqVal.put("inData",Base64Util.getBASE64(Base64Util.getBASE64(inData)));
		reqVal.put("reqType", "0");
		reqVal.put("hashAlgID", "1");
		reqVal.put("tsExt", "");
		
		String sequenceNo = UUID.randomUUID().toString().replace("-", "");

		String info = HttpRequest.sendPostNo(url + "tsGetReq" + token, reqVal, sequenceNo);
		
		String tsReq = ResponseValUtil.responseVal(info, "data");

		if (ParamValidater.isNull(tsReq)) {
			throw new TSAExcepption("-TSA(tsac)时间戳签发失败,生成时间戳请求失败！错误码：" + TSA_getLastError_16());
		}
		return Base64Util.getFromBASE64ToByte(tsReq);
	}
	 
	/**
	 * signatureAlgId is not used, and "1" is always sent. A new sequenceNo is made here, so it
	 * does not match the one used for the request.
	 */
	public  byte[] CreateTSResponse(byte[] tsRequest, int signatureAlgId) throws Exception{
		 
		Map<String, String> getResp = new HashMap<String, String>();
		getResp.put("tsReq", Base64Util.getBASE64(tsRequest));
		getResp.put("signatureAlgID", "1");

		String sequenceNo = UUID.randomUUID().toString().replace("-", "");
		String info = HttpRequest.sendPostNo(url + "tsGetResp" + token, getResp,  sequenceNo);

		String timestamp = ResponseValUtil.responseVal(info, "data");

		if (ParamValidater.isNull(timestamp)) {
			log.error("-TSA(tsac)时间戳签发失败,生成时间戳响应失败！错误码：" + TSA_getLastError_16());
			throw new TSAExcepption("-TSA(tsac)时间戳签发失败,生成时间戳响应失败！错误码：" + TSA_getLastError_16());
		}
		
		// Returns the decoded data field, whereas createTimestamp returns the same field still
		// encoded.
		return Base64Util.getFromBASE64ToByte(timestamp);
	}
 
	 
	
}
