/*
 * Sends a URL-encoded form by HTTP POST and returns the response body as UTF-8 text. sendPostNo
 * copies the form, adds a sequenceNo field and hands it to sendPost. Every failure, including HTTP
 * status 400 and above, is logged and turned into a null return, so callers must check for null.
 */
package com.garroren.util;

import com.garroren.log.JITLog;
import com.garroren.log.JITLogFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP 表单 POST 请求工具
 */
public class HttpRequest {

	/**
	 * One shared logger from JITLogFactory, which picks the logging backend.
	 */
	private static final JITLog LOGGER = JITLogFactory.getLog(HttpRequest.class);

	/**
	 * 以 UTF-8 表单方式 POST，返回响应内容；服务不可达或返回 HTTP 错误时返回 null
	 */
	public static String sendPost(String url, Map<String, String> param) {
		// Kept outside the try so finally can disconnect it, and left null when failure happens
		// before the connection opens.
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// A null param map throws here inside the try, so it is logged and returns null like
			// any other failure.
			for (Map.Entry<String, String> e : param.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Null values are sent as empty; for a map with a="x y" and b=null the body
				// becomes a=x+y&b=, in the map's iteration order.
				String value = e.getValue() == null ? "" : e.getValue();
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
			byte[] data = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Fixes Content-Length to the encoded byte count and streams the body without
			// buffering it in the connection.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			int code = conn.getResponseCode();
			// Error statuses are reported with their code and return null before the body is read;
			// any status below 400, redirects included, falls through to reading the body.
			if (code >= 400) {
				LOGGER.error("=====================请求失败：" + url + "，HTTP状态码：" + code + "=====================");
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int len;
			// Copies in 8 KiB chunks until read returns -1, so bodies of any length are gathered
			// whole.
			while ((len = in.read(b)) != -1) {
				buf.write(b, 0, len);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the response declares.
			return new String(buf.toByteArray(), "UTF-8");
		} catch (Exception e) {
			LOGGER.error("=====================请求失败：" + url + "=====================", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 同 sendPost，并发送请求序列号 sequenceNo
	 */
	public static String sendPostNo(String url, Map<String, String> param, String sequenceNo) {
		// Copying keeps the caller's map unchanged; a sequenceNo already in param is overwritten,
		// and a null param throws here, outside sendPost's catch.
		Map<String, String> form = new HashMap<String, String>(param);
		form.put("sequenceNo", sequenceNo);
		return sendPost(url, form);
	}
}
