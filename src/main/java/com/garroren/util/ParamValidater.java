/*
 * Provides null-or-empty checks for strings and byte arrays, plus validators built on them. Each
 * validator throws NewSOFException with its own fixed code, from -10100001 to -10100005, when a
 * required argument is missing. Each isNull is the negation of the matching isNotNull, so null and
 * zero length are treated alike.
 */
package com.garroren.util;

/**
 * 参数校验工具
 */
public class ParamValidater {
    /**
     * 参数非null且长度大于0时返回true
     *
     * @param paramName
     * @return
     */

    public static boolean isNotNull(String paramName) {
        // Only length is tested, so whitespace counts as present: "" gives false, but " " gives
        // true because its length is 1.
        return null != paramName && paramName.length() > 0;
    }


    public static boolean isNull(String paramName) {
        return !isNotNull(paramName);
    }

    public static boolean isNotNull(byte[] paramName) {
        // A non-null array of length zero is also treated as absent.
        return null != paramName && paramName.length > 0;
    }


    public static boolean isNull(byte[] paramName) {
        return !isNotNull(paramName);
    }


    /**
     * The thrown exception carries both a code and a description. Its toString joins the two, so
     * the code prints ahead of the message text.
     */
    public static void validateUrl(String url) throws NewSOFException {
        if (isNull(url)) {
            throw new NewSOFException("-10100001", "\u9359\u509b\u669f\u6d93\u5d85\u608e\u5a09\u66ea\u7d1dURL\u9366\u677f\u6f43\u6748\u64b3\u53c6\u6d93\u8679\u2516\u951b\ufffd");

        }
    }


    public static void validateKeyIndex(String keyIndex) throws NewSOFException {
        if (isNull(keyIndex)) {
            throw new NewSOFException("-10100002", "\u9359\u509b\u669f\u6d93\u5d85\u608e\u5a09\u66ea\u7d1d\u7ef1\u3220\u7d29\u9359\u75af\u7ded\u934f\u30e4\u8d1f\u7ecc\u7334\u7d12");
        }
    }


    public static void validateKeyValue(String keyValue) throws NewSOFException {
        if (isNull(keyValue)) {
            throw new NewSOFException("-10100003", "\u9359\u509b\u669f\u6d93\u5d85\u608e\u5a09\u66ea\u7d1d\u7ec9\u4f80\u631c\u93ba\u581f\u6f48\u942e\u4f7d\u7ded\u934f\u30e4\u8d1f\u7ecc\u7334\u7d12");
        }
    }


    public static void validateContainName(String containName) throws NewSOFException {
        if (isNull(containName)) {
            throw new NewSOFException("-10100004", "\u9359\u509b\u669f\u6d93\u5d85\u608e\u5a09\u66ea\u7d1d\u7039\u7470\u6ad2\u935a\u5d88\u7ded\u934f\u30e4\u8d1f\u7ecc\u7334\u7d12");
        }
    }


    public static void validatePolicyname(String policyname) throws NewSOFException {
        if (isNull(policyname)) {
            throw new NewSOFException("-10100005", "\u9359\u509b\u669f\u6d93\u5d85\u608e\u5a09\u66ea\u7d1d\u7edb\u682b\u6690\u935a\u5d88\u7ded\u934f\u30e4\u8d1f\u7ecc\u7334\u7d12");
        }
    }
}
