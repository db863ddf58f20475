package com.garroren.po.mof.utils;

import com.garroren.po.mof.exception.NewCSSException;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ResponseValUtil   {

	/**
	 * 所有反回值处理
	 * 
	 * @param info
	 *            反回值
	 * @param Value
	 *            必须含对应对应类型的关键字符
	 * @param type
	 *            错误信息中的业务类型
	 * @throws NewCSSException
	 */
	public static String responseVal(String info, String Value, String type) throws NewCSSException {
		// Returns the value under the named field; respValue, when present and not "0", turns the
		// reply into an error even if the field exists.
		if (StringUtils.isNotBlank(info)) {
			Map<String, String> res = responseValMap(info);
			String result = res.get(Value);
			if (StringUtils.isNotBlank(result)) {
				String respValue = res.get("respValue");
				if (StringUtils.isNotBlank(respValue)) {
					if (!"0".equals(respValue)) {
						throw new NewCSSException("-11300021", type + "失败,内部错误码:" + respValue);
					}
				}
				return result;
			} else {
				throw new NewCSSException("-11300023", type + "失败,内部错误码:" + info);
			}
		}
		throw new NewCSSException("-11300022", type + "失败,返回值为空。");
	}

	/**
	 * Unlike the method above, a missing respValue also fails here, since null is not "0".
	 */
	public static void responseVal(String info) throws NewCSSException {
		if ((info != null) && (!"".equals(info))) {
			Map<String, String> res = responseValMap(info);
			String respval = res.get("respValue");
			if (!"0".equals(respval)) {
				throw new NewCSSException("-11300011", "消息验签失败,内部错误码:" + respval);
			}
		} else {
			throw new NewCSSException("-11300012", "消息验签失败,返回值为空。");
		}
	}

	public static Map<String, String> responseValMap(String info) {
		// Parses a "k1=v1&k2=v2" reply into a map, removing CR and LF and URL-decoding each value.
		String[] pairs = info.split("&");
		Map<String, String> map = new HashMap<String, String>();
		for (String s : pairs) {
			s = s.replaceAll("\r|\n", "");
			// A pair without "=" or with an empty value maps to ""; text after a second "=" is
			// dropped, and a repeated key keeps its last value.
			String[] keyAndValue = s.split("=");
			map.put(keyAndValue[0], keyAndValue.length < 2 ? "" : URLDecoder.decode(keyAndValue[1]));
		}
		return map;
	}

}
