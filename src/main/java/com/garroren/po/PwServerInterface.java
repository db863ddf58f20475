/*
 * Client for a remote cryptographic service reached by HTTP or HTTPS POST. Each operation builds a
 * string parameter map, Base64-encoding byte arrays, and posts it to a URL formed from host, port
 * and an action name. It then reads a boolean status from the response and, for the cipher calls,
 * Base64-decodes the "outdata" field. Instances keep host, port and an SSL flag, and the flag is
 * read again whenever a URL is built. Every failure reaches the caller as PwServerExcepption.
 */
package com.garroren.po;

import com.garroren.exception.PwServerExcepption;
import com.garroren.exception.TSAExcepption;
import com.garroren.util.Base64Util;
import com.garroren.util.HttpRequest;
import com.garroren.util.ParamValidater;
import com.garroren.util.ResponseValUtil;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKey;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/***
 * 提供 PW 服务访问接口
 *
 */
public class PwServerInterface {

	//日志框架
	private static final Log log = LogFactory.getLog(PwServerExcepption.class);

	// 服务端地址(IP/DWS)
	private String _host;

	// 服务端口(如8084)
	private String _port;

	// 是否采用https
	private boolean isSSL = false;

	// 构造方法
	public PwServerInterface(String host, String port) {
		// Host and port are stored as given and only concatenated into URLs; nothing here checks
		// their format.
		_host = host;
		_port = port;
	}

	/**
	 * 设置是否采用HTTPS
	 * 
	 * @param isSSL
	 */
	public void setSSL(boolean isSSL) {
		this.isSSL = isSSL;
	}

	/**
	 * 拼接服务访问地址
	 */
	protected String getServiceUrl(String action) {
		return (isSSL ? "https" : "http") + "://" + getHostIp() + ":" + getPort() + "/" + action;
	}

	/**
	 * 打开密码设备
	 * @return
	 * @throws PwServerExcepption 
	 */
	public byte[] SDF_OpenDevice() throws PwServerExcepption {
		try {
			// The open call posts an empty parameter map; only the response status matters.
			Map<String, String> reqVal = new HashMap<String, String>();

			// 调用连接方法
			String info = HttpRequest.sendPost(getServiceUrl("SDF_OpenDevice"), reqVal);

			// 解析响应结果
			Boolean resp = ResponseValUtil.responseValBoolean(info);

			if (!resp) {
				log.error("打开设备失败");
				throw new TSAExcepption("打开设备失败");
			}
			// On success the method returns null rather than any device handle.
			return null;
		} catch (Exception e) {
			// Catches the refusal thrown just above as well as transport and parsing errors, so
			// callers only see PwServerExcepption with the original as its cause.
			log.error("-Sm4内部加密失败", e);
			throw new PwServerExcepption("-Sm4内部加密失败" + e, e);
		}
	}

	/**
	 * Sm4内部加密
	 * 
	 * @return
	 * @throws PwServerExcepption
	 */
	public byte[] InternalSM4Enc(int keyid, String mode, boolean ispad, byte[] indata, byte[] iv)
			throws PwServerExcepption {

		// Guard: mode must pass ParamValidater.isNull, and indata and iv must both be non-empty; a
		// null array throws NullPointerException here, outside the try, so it is not wrapped.
		if (!ParamValidater.isNull(mode) && indata.length > 0 && iv.length > 0) {
			try {
				Map<String, String> reqVal = new HashMap<String, String>();
				reqVal.put("keyid", String.valueOf(keyid));
				reqVal.put("mode", mode);
				reqVal.put("ispad", String.valueOf(ispad));
				// Byte arrays travel Base64-encoded because the request map holds only strings;
				// keyid and ispad go as decimal text and "true"/"false".
				reqVal.put("indata", Base64Util.getBASE64(indata));
				reqVal.put("iv", Base64Util.getBASE64(iv));

				// 调用连接方法
				String info = HttpRequest.sendPost(getServiceUrl("InternalSM4Enc"), reqVal);

				// 解析响应结果
				Boolean resp = ResponseValUtil.responseValBoolean(info);

				// If the status parses to null, unboxing in !resp throws NullPointerException,
				// which the catch below also wraps.
				if (!resp) {
					log.error("-Sm4内部加密失败");
					throw new TSAExcepption("-Sm4内部加密失败");
				}
				// The result is the Base64-decoded "outdata" field of the same response; a refused
				// response never reaches this line.
				return Base64Util.getFromBASE64ToByte(ResponseValUtil.responseVal(info, "outdata"));
			} catch (Exception e) {
				log.error("-Sm4内部加密失败", e);
				throw new PwServerExcepption("-Sm4内部加密失败" + e, e);
			}
		} else {
			log.error("-Sm4内部加密,传入参数不能为空！");
			throw new PwServerExcepption("-Sm4内部加密,传入参数不能为空！");
		}
	}

	/**
	 * Sm4内部解密
	 * 
	 * @return
	 * @throws PwServerExcepption
	 */
	public byte[] InternalSM4Dec(int keyid, String mode, boolean ispad, byte[] indata, byte[] iv)
			throws PwServerExcepption {
		// Same guard and request shape as InternalSM4Enc; only the action name differs.
		if (!ParamValidater.isNull(mode) && indata.length > 0 && iv.length > 0) {
			try {
				Map<String, String> reqVal = new HashMap<String, String>();
				reqVal.put("keyid", String.valueOf(keyid));
				reqVal.put("mode", mode);
				reqVal.put("ispad", String.valueOf(ispad));
				reqVal.put("indata", Base64Util.getBASE64(indata));
				reqVal.put("iv", Base64Util.getBASE64(iv));

				// 调用连接方法
				String info = HttpRequest.sendPost(getServiceUrl("InternalSM4Dec"), reqVal);

				// 解析响应结果
				Boolean resp = ResponseValUtil.responseValBoolean(info);

				if (!resp) {
					log.error("-Sm4内部解密失败");
					throw new TSAExcepption("-Sm4内部解密失败");
				}
				return Base64Util.getFromBASE64ToByte(ResponseValUtil.responseVal(info, "outdata"));
			} catch (Exception e) {
				log.error("-Sm4内部解密失败", e);
				throw new PwServerExcepption("-Sm4内部解密失败" + e, e);
			}
		} else {
			log.error("-Sm4内部解密,传入参数不能为空！");
			throw new PwServerExcepption("-Sm4内部解密,传入参数不能为空！");
		}
	}

	/**
	 * Sm1外部加密，密钥 keyBuf 随请求发送
	 */
	public byte[] ExternalSM1Enc(String mode, boolean ispad, byte[] indata, SecretKey keyBuf, byte[] iv)
			throws PwServerExcepption {
		if (!ParamValidater.isNull(mode) && indata.length > 0 && iv.length > 0) {
			try {
				Map<String, String> reqVal = new HashMap<String, String>();
				reqVal.put("mode", mode);
				reqVal.put("ispad", String.valueOf(ispad));
				reqVal.put("indata", Base64Util.getBASE64(indata));
				// Unlike the internal calls, no key id is sent: the raw key bytes from getEncoded
				// travel Base64-encoded, and a null keyBuf fails here inside the try and is
				// wrapped.
				reqVal.put("key", Base64Util.getBASE64(keyBuf.getEncoded()));
				reqVal.put("iv", Base64Util.getBASE64(iv));

				// 调用连接方法
				String info = HttpRequest.sendPost(getServiceUrl("ExternalSM1Enc"), reqVal);

				// 解析响应结果
				Boolean resp = ResponseValUtil.responseValBoolean(info);

				if (!resp) {
					log.error("-Sm4外部加密失败");
					throw new TSAExcepption("-Sm4外部加密失败");
				}
				return Base64Util.getFromBASE64ToByte(ResponseValUtil.responseVal(info, "outdata"));
			} catch (Exception e) {
				log.error("-Sm4外部加密失败", e);
				throw new PwServerExcepption("-Sm4外部加密失败" + e, e);
			}
		} else {
			log.error("-Sm4外部加密,传入参数不能为空！");
			throw new PwServerExcepption("-Sm4外部加密,传入参数不能为空！");
		}
	}

	/**
	 * Mirrors ExternalSM1Enc, posting to the ExternalSM1Dec action with the same parameters and
	 * response handling.
	 */
	public byte[] ExternalSM1Dec(String mode, boolean ispad, byte[] indata, SecretKey keyBuf, byte[] iv)
			throws PwServerExcepption {
		if (!ParamValidater.isNull(mode) && indata.length > 0 && iv.length > 0) {
			try {
				Map<String, String> reqVal = new HashMap<String, String>();
				reqVal.put("mode", mode);
				reqVal.put("ispad", String.valueOf(ispad));
				reqVal.put("indata", Base64Util.getBASE64(indata));
				reqVal.put("key", Base64Util.getBASE64(keyBuf.getEncoded()));
				reqVal.put("iv", Base64Util.getBASE64(iv));

				// 调用连接方法
				String info = HttpRequest.sendPost(getServiceUrl("ExternalSM1Dec"), reqVal);

				// 解析响应结果
				Boolean resp = ResponseValUtil.responseValBoolean(info);

				if (!resp) {
					log.error("-Sm4外部加密失败");
					throw new TSAExcepption("-Sm4外部加密失败");
				}
				return Base64Util.getFromBASE64ToByte(ResponseValUtil.responseVal(info, "outdata"));
			} catch (Exception e) {
				log.error("-Sm4外部加密失败", e);
				throw new PwServerExcepption("-Sm4外部加密失败" + e, e);
			}
		} else {
			log.error("-Sm4外部加密,传入参数不能为空！");
			throw new PwServerExcepption("-Sm4外部加密,传入参数不能为空！");
		}
	}

	/**
	 * Read by getServiceUrl on every request, so the stored host is used unchanged.
	 */
	public String getHostIp() {
		return _host;
	}

	public String getPort() {
		return _port;
	}
}
