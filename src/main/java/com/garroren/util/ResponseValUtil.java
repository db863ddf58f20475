/*
 * Parses server replies made of key=value pairs joined by &, URL-decoding each value, and pulls
 * fields out of them. responseVal and responseValBoolean record any non-zero respValue code in the
 * shared static Constant.sorException, so after a null or false result the caller reads the error
 * code from there. A zero code leaves that field unchanged. getKeyByType builds on responseVal and
 * returns either all the listed timestamp fields or a single one chosen by number.
 */
package com.garroren.util;

import com.garroren.constant.Constant;
import com.garroren.log.JITLog;
import com.garroren.log.JITLogFactory;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 返回类型处理类
 */
public class ResponseValUtil {
    private static final JITLog LOGGER = JITLogFactory.getLog(ResponseValUtil.class);

    /**
     * 处理返回String类型
     * info为返回资源
     * Value为要处理的Key
     */
    public static String responseVal(String info, String Value) {
        // A null or empty reply is logged and returns null without touching sorException.
        if (ParamValidater.isNotNull(info)) {
            Map<String, String> res = responseValMap(info);
            // For example, "respValue=0&cert=abc" with Value "cert" returns "abc" and records
            // nothing. "respValue=-5&cert=" finds cert empty, takes the else branch, stores -5 and
            // returns null.
            String result = res.get(Value);
            if (ParamValidater.isNotNull(result)) {
                String respValue = res.get("respValue");
                if (ParamValidater.isNotNull(respValue)) {
                    if (!"0".equals(respValue)) {
                        // A field that is present is still returned when the code is non-zero, but
                        // the code is recorded first. A non-numeric code makes Long.parseLong
                        // throw NumberFormatException out of this method.
                        Constant.sorException = Long.parseLong(respValue);
                    }
                }
                return result;
            } else {
                if (ParamValidater.isNotNull(res.get("respValue"))) {
                    Constant.sorException = Long.parseLong(res.get("respValue"));
                }
                return null;
            }
        } else {
            LOGGER.error("失败，返回值为空");
            return null;
        }
    }

    /**
     * 处理返回boolean类型
     */
    public static Boolean responseValBoolean(String info) {
        if (info != null && !"".equals(info)) {
            Map<String, String> res = responseValMap(info);
            String respval = res.get("respValue");
            // A missing respValue counts as success; only a present, non-zero code fails. An empty
            // one fails without being recorded.
            if (respval != null && !"0".equals(respval)) {
                if (ParamValidater.isNotNull(respval)) {
                    Constant.sorException = Long.parseLong(respval);
                }
                if ("-1".equals(info)) {
                    Constant.sorException = -1L;
                }
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * 处理map类型使其返回map
     */
    public static Map<String, String> responseValMap(String info) {
        // For example, "a=1&b&c=x%20y" yields a:"1", b:"", c:"x y". CR and LF are stripped from
        // each pair, only the text between the first and second '=' is kept as the value, and a
        // later duplicate key overwrites an earlier one.
        String[] pairs = info.split("&");
        Map<String, String> map = new HashMap<>();
        for (String s : pairs) {
            s = s.replaceAll("\r|\n", "");
            String[] keyAndValue = s.split("=");
            if (keyAndValue.length < 2) {
                map.put(keyAndValue[0], "");
            } else {
                // The one-argument URLDecoder.decode uses the platform default charset and turns
                // '+' into a space.
                map.put(keyAndValue[0], URLDecoder.decode(keyAndValue[1]));
            }
        }
        return map;
    }

    public static Map<String, String> getKeyByType(int type, String info) {
        Map<String, String> map = new HashMap<>();
        String name;
        // Type 0 makes one responseVal call per field, ten in all, and each call may update
        // sorException. Only non-empty values go into the map, and tsCert, tsCertChain and tsa can
        // be read only through their own numbers.
        if (type == 0) {
            String timeStamp = responseVal(info, "timeStamp");
            String signerCN = responseVal(info, "signerCN");
            String originData = responseVal(info, "originData");
            String tsSource = responseVal(info, "tsSource");
            String tsPrecision = responseVal(info, "tsPrecision");
            String responseType = responseVal(info, "responseType");
            String signerCountry = responseVal(info, "signerCountry");
            String signerOrg = responseVal(info, "signerOrg");
            String signerCity = responseVal(info, "signerCity");
            String signerEmail = responseVal(info, "signerEmail");
            if (ParamValidater.isNotNull(timeStamp)) {
                map.put("timeStamp", timeStamp);
            }
            if (ParamValidater.isNotNull(signerCN)) {
                map.put("signerCN", signerCN);
            }
            if (ParamValidater.isNotNull(originData)) {
                map.put("originData", originData);
            }
            if (ParamValidater.isNotNull(tsSource)) {
                map.put("tsSource", tsSource);
            }
            if (ParamValidater.isNotNull(tsPrecision)) {
                map.put("tsPrecision", tsPrecision);
            }
            if (ParamValidater.isNotNull(responseType)) {
                map.put("responseType", responseType);
            }
            if (ParamValidater.isNotNull(signerCountry)) {
                map.put("signerCountry", signerCountry);
            }
            if (ParamValidater.isNotNull(signerOrg)) {
                map.put("signerOrg", signerOrg);
            }
            if (ParamValidater.isNotNull(signerCity)) {
                map.put("signerCity", signerCity);
            }
            if (ParamValidater.isNotNull(signerEmail)) {
                map.put("signerEmail", signerEmail);
            }
        } else {
            switch (type) {
                case 1:
                    name = "timeStamp";
                    break;
                case 2:
                    name = "signerCN";
                    break;
                case 3:
                    name = "originData";
                    break;
                case 4:
                    name = "tsCert";
                    break;
                case 5:
                    name = "tsCertChain";
                    break;
                case 6:
                    name = "tsSource";
                    break;
                case 7:
                    name = "tsPrecision";
                    break;
                case 8:
                    name = "responseType";
                    break;
                case 9:
                    name = "signerCountry";
                    break;
                case 10:
                    name = "signerOrg";
                    break;
                case 11:
                    name = "signerCity";
                    break;
                case 12:
                    name = "signerEmail";
                    break;
                case 13:
                    name = "tsa";
                    break;
                default:
                    name = null;
            }
            // A single type always puts exactly one entry, even when its value is null; type 3,
            // for example, gives the key originData. A type outside 1 to 13 leaves name null, and
            // since parsed maps never hold a null key, the result is a single entry with null key
            // and null value.
            map.put(name, responseVal(info, name));
        }
        return map;

    }

}
