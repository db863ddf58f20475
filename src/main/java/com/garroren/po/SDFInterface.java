/*
 * Drives a remote cryptographic card service over HTTP POST, with one endpoint per operation under
 * card/. Each method builds a form map, posts it, and reads back either one named field or a
 * success flag. Device and session handles are opaque strings returned by the open calls and
 * passed into later calls. The hash calls share one session and run as init, update, final. The
 * sign, export and verify methods each open their own device and session and close them in finally
 * through closeHandles, while the lower methods leave handle ownership to the caller.
 */
package com.garroren.po;

import com.garroren.constant.Constant;
import com.garroren.exception.SDFExcepption;
import com.garroren.util.Base64Util;
import com.garroren.util.HttpRequest;
import com.garroren.util.ParamValidater;
import com.garroren.util.ResponseValUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SDFInterface {
    private static final Log log = LogFactory.getLog(SDFInterface.class);
    /**
     * Base address that always ends in a slash and has any query string cut off; endpoint paths
     * such as card/SDF_HashInit are appended to it.
     */
    private String url;
    /**
     * Query string from the constructor argument, including its leading question mark, or empty;
     * it is appended after every endpoint path so each request carries it.
     */
    private String token = "";

    public SDFInterface(String url) {
        this.url = url + "/";
        if (url.indexOf("?") > 0) {
            this.token = url.substring(url.indexOf("?"), url.length());
            this.url = url.substring(0, url.indexOf("?")) + "/";
        }
    }

    /**
     * Sends an empty form and returns the hDeviceHandle field of the response; an empty or missing
     * field counts as failure.
     */
    public String SDF_OpenDevice() throws SDFExcepption {
        try {
            Map<String, String> reqVal = new HashMap<>();

            String info = HttpRequest.sendPost(url + "card/SDF_OpenDevice" + token, reqVal);
            String result = ResponseValUtil.responseVal(info, "hDeviceHandle");
            if (ParamValidater.isNull(result)) {
                log.error("打开设备失败");
                throw new SDFExcepption("打开设备失败");
            }
            return result;
        } catch (Exception e) {
            log.error("打开设备失败", e);
            throw new SDFExcepption("打开设备失败" + e, e);
        }
    }

    /**
     * Takes a handle from SDF_OpenDevice and returns the hSessionHandle field, which the key, hash
     * and sign calls need.
     */
    public String SDF_OpenSession(String hDeviceHandle) throws SDFExcepption {
        try {
            Map<String, String> reqVal = new HashMap<>();

            reqVal.put("hDeviceHandle", hDeviceHandle);

            String info = HttpRequest.sendPost(url + "card/SDF_OpenSession" + token, reqVal);
            String result = ResponseValUtil.responseVal(info, "hSessionHandle");
            if (ParamValidater.isNull(result)) {
                log.error("打开会话失败");
                throw new SDFExcepption("打开会话失败");
            }
            return result;
        } catch (Exception e) {
            log.error("打开会话失败", e);
            throw new SDFExcepption("打开会话失败" + e, e);
        }
    }

    /**
     * Returns true or throws; a false flag is turned into an exception, so this method never
     * returns false.
     */
    public Boolean SDF_CloseDevice(String hDeviceHandle) throws SDFExcepption {
        try {
            Map<String, String> reqVal = new HashMap<>();
            reqVal.put("hDeviceHandle", hDeviceHandle);

            String info = HttpRequest.sendPost(url + "card/SDF_CloseDevice" + token, reqVal);
            Boolean result = ResponseValUtil.responseValBoolean(info);
            // A null flag from responseValBoolean throws NullPointerException when unboxed here,
            // and the catch below wraps that as well.
            if (!result) {
                log.error("关闭设备失败");
                throw new SDFExcepption("关闭设备失败");
            }
            return result;
        } catch (Exception e) {
            log.error("关闭设备失败", e);
            throw new SDFExcepption("关闭设备失败" + e, e);
        }
    }

    /**
     * Like SDF_CloseDevice, this reports success as true and every failure as SDFExcepption.
     */
    public Boolean SDF_CloseSession(String hSessionHandle) throws SDFExcepption {
        try {
            Map<String, String> reqVal = new HashMap<>();
            reqVal.put("hSessionHandle", hSessionHandle);

            String info = HttpRequest.sendPost(url + "card/SDF_CloseSession" + token, reqVal);
            Boolean result = ResponseValUtil.responseValBoolean(info);
            if (!result) {
                log.error("关闭会话失败");
                throw new SDFExcepption("关闭会话失败");
            }
            return result;
        } catch (Exception e) {
            log.error("关闭会话失败", e);
            throw new SDFExcepption("关闭会话失败" + e, e);
        }
    }

    /**
     * Runs a whole signing round on its own device and session. It gets key access, hashes the
     * data with the exported public key, signs the hash, then releases access and closes the
     * handles, also when a step fails. The key index is only checked for being non-empty before
     * it is sent.
     */
    public String SDF_InternalSign_ECC(String keyIndex, String dataStr) throws SDFExcepption {
        String hDeviceHandle = null;
        String hSessionHandle = null;
        String accessKeyIndex = null;
        try {
            // Both inputs are checked before any handle is opened, so an empty argument fails
            // without any request being sent.
            if (!ParamValidater.isNotNull(keyIndex) || !ParamValidater.isNotNull(dataStr)) {
                log.error("SM2签名失败:传入数据不能为空");
                throw new SDFExcepption("SM2签名失败，传入数据不能为空");
            }
            // The device and session must be open before key access is requested, since the access
            // grant is tied to this session handle.
            hDeviceHandle = SDF_OpenDevice();
            hSessionHandle = SDF_OpenSession(hDeviceHandle);
            SDF_GetPrivateKeyAccessRight(keyIndex, hSessionHandle);
            // Set only after the grant succeeds, so closeHandles releases access only when it was
            // obtained; a failed grant leaves this null.
            accessKeyIndex = keyIndex;

            // The public key of the signing key is exported through a separate device and session
            // that are opened and closed inside that call.
            String pkStr = SDF_ExportSignPublicKey_ECC(keyIndex);

            // The hash is seeded with the exported public key and Constant.signerId, so the digest
            // depends on the key as well as the data. The three hash calls must use this one
            // session and run in this order.
            SDF_HashInit(pkStr, hSessionHandle);
            SDF_HashUpdate(dataStr, hSessionHandle);
            String hashVal = SDF_HashFinal(hSessionHandle);

            Map<String, String> reqVal = new HashMap<>();

            reqVal.put("hSessionHandle", hSessionHandle);
            // The key index is sent as uiISKIndex here, while the access and export calls send it
            // as uiKeyIndex.
            reqVal.put("uiISKIndex", keyIndex);
            reqVal.put("ucData", hashVal);

            String info = HttpRequest.sendPost(url + "card/SDF_InternalSign_ECC" + token, reqVal);
            String result = ResponseValUtil.responseVal(info, "ucSignature");

            if (ParamValidater.isNull(result)) {
                log.error("SM2签名失败，返回数据为空");
                throw new SDFExcepption("SM2签名失败，返回数据为空");
            }
            return result;
        } catch (Exception e) {
            log.error("SM2签名失败", e);
            // This message uses getMessage of the cause, whereas the open and close methods append
            // the whole exception.
            throw new SDFExcepption("SM2签名失败，" + e.getMessage(), e);
        } finally {
            // Runs after both success and failure. If a release or close throws, that exception
            // replaces the signature or the exception from the try block.
            closeHandles(accessKeyIndex, hDeviceHandle, hSessionHandle);
        }
    }

    /**
     * Opens and closes its own device and session. The request goes to the
     * SDF_ExportSignPublicKey_ECC endpoint, and the returned ucPublicKey string is given back as
     * is.
     */
    public String SDF_ExportSignPublicKey_ECC(String keyIndex) throws SDFExcepption {
        String hDeviceHandle = null;
        String hSessionHandle = null;
        try {
            if (!ParamValidater.isNotNull(keyIndex)) {
                log.error("导出公钥失败:传入数据不能为空");
                throw new SDFExcepption("导出公钥失败，传入数据不能为空");
            }
            // These handles belong to this call alone and are closed in finally even when the
            // export fails.
            hDeviceHandle = SDF_OpenDevice();
            hSessionHandle = SDF_OpenSession(hDeviceHandle);

            Map<String, String> reqVal = new HashMap<>();

            reqVal.put("hSessionHandle", hSessionHandle);
            reqVal.put("uiKeyIndex", keyIndex);

            String info = HttpRequest.sendPost(url + "card/SDF_ExportSignPublicKey_ECC" + token, reqVal);
            String result = ResponseValUtil.responseVal(info, "ucPublicKey");

            if (ParamValidater.isNull(result)) {
                log.error("导出公钥失败，返回数据为空");
                throw new SDFExcepption("导出公钥失败，返回数据为空");
            }
            return result;
        } catch (Exception e) {
            log.error("SM2验签失败", e);
            throw new SDFExcepption("SM2验签失败，" + e.getMessage(), e);
        } finally {
            // No key access is taken in this method, so null is passed and only the two handles
            // are closed.
            closeHandles(null, hDeviceHandle, hSessionHandle);
        }
    }

    /**
     * Needs all three inputs non-empty. It hashes the data with the given public key exactly as
     * signing does, then sends the hash, key and signature for checking. A rejected signature
     * comes back as SDFExcepption rather than false, since false is turned into an exception
     * below.
     */
    public Boolean SDF_ExternalVerify_ECC(String pkStr, String sign, String dataStr) throws SDFExcepption {
        String hDeviceHandle = null;
        String hSessionHandle = null;
        try {
            if (!ParamValidater.isNotNull(pkStr) || !ParamValidater.isNotNull(dataStr) || !ParamValidater.isNotNull(sign)) {
                log.error("SM2验签失败:传入数据不能为空");
                throw new SDFExcepption("SM2验签失败，传入数据不能为空");
            }
            hDeviceHandle = SDF_OpenDevice();
            hSessionHandle = SDF_OpenSession(hDeviceHandle);

            SDF_HashInit(pkStr, hSessionHandle);
            SDF_HashUpdate(dataStr, hSessionHandle);
            String hashVal = SDF_HashFinal(hSessionHandle);

            Map<String, String> reqVal = new HashMap<>();

            reqVal.put("hSessionHandle", hSessionHandle);
            // The algorithm identifier is a fixed string sent unchanged on every verify.
            reqVal.put("uiAlgID", "131584");//类型标识
            reqVal.put("ucDataInput", hashVal);
            reqVal.put("ucPublicKey", pkStr);
            reqVal.put("ucSignature", sign);

            String info = HttpRequest.sendPost(url + "card/SDF_ExternalVerify_ECC" + token, reqVal);
            Boolean result = ResponseValUtil.responseValBoolean(info);

            if (!result) {
                log.error("SM2验签失败，返回数据为空");
                throw new SDFExcepption("SM2验签失败，返回数据为空");
            }
            return result;
        } catch (Exception e) {
            log.error("SM2验签失败", e);
            throw new SDFExcepption("SM2验签失败，" + e.getMessage(), e);
        } finally {
            closeHandles(null, hDeviceHandle, hSessionHandle);
        }
    }

    /**
     * Sends the given key index with the key's password, which is read from the setting
     * sdf.password (-Dsdf.password=...); without that setting the call fails.
     */
    public Boolean SDF_GetPrivateKeyAccessRight(String KeyIndex, String hSessionHandle) throws SDFExcepption {
        try {
            // The property is read on every call, so changing it takes effect on the next grant
            // without rebuilding this object.
            String password = System.getProperty("sdf.password");
            if (!(ParamValidater.isNotNull(KeyIndex)) || !ParamValidater.isNotNull(hSessionHandle) || !ParamValidater.isNotNull(password)) {
                log.error("获取私钥权限失败:传入数据不能为空");
                throw new SDFExcepption("获取私钥权限失败，传入数据不能为空");
            }
            Map<String, String> reqVal = new HashMap<>();

            reqVal.put("hSessionHandle", hSessionHandle);
            reqVal.put("uiKeyIndex", KeyIndex);
            reqVal.put("ucPassword", password);
            // Counts UTF-16 chars rather than bytes; for example, an eight-letter ASCII password
            // gives 8.
            reqVal.put("uiPwdLength", String.valueOf(password.length()));

            String info = HttpRequest.sendPost(url + "card/SDF_GetPrivateKeyAccessRight" + token, reqVal);
            Boolean result = ResponseValUtil.responseValBoolean(info);
            if (!result) {
                log.error("获取私钥权限失败，返回数据为空");
                throw new SDFExcepption("获取私钥权限失败，返回数据为空");
            }

            return result;
        } catch (Exception e) {
            log.error("获取私钥权限失败", e);
            throw new SDFExcepption("获取私钥权限失败，" + e.getMessage(), e);
        }
    }

    /**
     * Needs the same key index and session that got the grant; closeHandles calls it before
     * closing the session.
     */
    public Boolean SDF_ReleasePrivateKeyAccessRight(String KeyIndex, String hSessionHandle) throws SDFExcepption {
        try {
            if (!(ParamValidater.isNotNull(KeyIndex)) || !ParamValidater.isNotNull(hSessionHandle)) {
                log.error("释放私钥权限失败,传入数据不能为空");
                throw new SDFExcepption("释放私钥权限失败，传入数据不能为空");
            }

            Map<String, String> reqVal = new HashMap<>();

            reqVal.put("hSessionHandle", hSessionHandle);
            reqVal.put("uiKeyIndex", KeyIndex);

            String info = HttpRequest.sendPost(url + "card/SDF_ReleasePrivateKeyAccessRight" + token, reqVal);
            Boolean result = ResponseValUtil.responseValBoolean(info);
            if (!result) {
                log.error("释放私钥权限失败，返回数据为空");
                throw new SDFExcepption("释放私钥权限失败，返回数据为空");
            }
            return result;
        } catch (Exception e) {
            log.error("释放私钥权限失败", e);
            throw new SDFExcepption("释放私钥权限失败，" + e.getMessage(), e);
        }
    }

    /**
     * The first of the three hash steps. It takes the public key string as
     * SDF_ExportSignPublicKey_ECC returns it, or as the verify caller passes it, unchanged.
     */
    public Boolean SDF_HashInit(String pk, String hSessionHandle) throws SDFExcepption {
        try {
            if (!ParamValidater.isNotNull(pk) || !ParamValidater.isNotNull(hSessionHandle)) {
                log.error("HashInit失败,传入数据不能为空");
                throw new SDFExcepption("HashInit失败，传入数据不能为空");
            }

            Map<String, String> reqVal = new HashMap<>();

            reqVal.put("hSessionHandle", hSessionHandle);
            // Fixed algorithm identifier, sent as given.
            reqVal.put("uiAlgID", "1");//类型标识
            reqVal.put("ucPublicKey", pk);
            reqVal.put("ucID", Constant.signerId);//需要对其BASE64

            String info = HttpRequest.sendPost(url + "card/SDF_HashInit" + token, reqVal);
            Boolean result = ResponseValUtil.responseValBoolean(info);

            if (!result) {
                log.error("HashInit失败，返回数据为空");
                throw new SDFExcepption("HashInit失败，返回数据为空");
            }
            return result;
        } catch (Exception e) {
            log.error("摘要初始化失败", e);
            throw new SDFExcepption("摘要初始化失败，" + e.getMessage(), e);
        }
    }

    /**
     * The data is Base64 encoded by Base64Util before sending, so callers pass the raw text. The
     * sign and verify methods send all of their input in this single update.
     */
    public Boolean SDF_HashUpdate(String data, String hSessionHandle) throws SDFExcepption {
        try {
            if (!ParamValidater.isNotNull(data) || !ParamValidater.isNotNull(hSessionHandle)) {
                log.error("HashUpdate失败,传入数据不能为空");
                throw new SDFExcepption("HashUpdate失败，传入数据不能为空");
            }

            Map<String, String> reqVal = new HashMap<>();

            reqVal.put("hSessionHandle", hSessionHandle);
            reqVal.put("ucData", Base64Util.getBASE64(data));

            String info = HttpRequest.sendPost(url + "card/SDF_HashUpdate" + token, reqVal);
            Boolean result = ResponseValUtil.responseValBoolean(info);

            if (!result) {
                log.error("HashUpdate失败，返回数据为空");
                throw new SDFExcepption("HashUpdate失败，返回数据为空");
            }
            return result;
        } catch (Exception e) {
            log.error("HashUpdate失败", e);
            throw new SDFExcepption("HashUpdate失败，" + e.getMessage(), e);
        }
    }

    /**
     * Sends only the session handle, so the ucHash it returns comes from what HashInit and
     * HashUpdate sent under that same handle.
     */
    public String SDF_HashFinal(String hSessionHandle) throws SDFExcepption {
        try {
            if (!ParamValidater.isNotNull(hSessionHandle)) {
                log.error("HashFinal失败,传入数据不能为空");
                throw new SDFExcepption("HashFinal失败，传入数据不能为空");
            }

            Map<String, String> reqVal = new HashMap<>();
            reqVal.put("hSessionHandle", hSessionHandle);

            String info = HttpRequest.sendPost(url + "card/SDF_HashFinal" + token, reqVal);
            String result = ResponseValUtil.responseVal(info, "ucHash");

            if (ParamValidater.isNull(result)) {
                log.error("HashFinal失败，返回数据为空");
                throw new SDFExcepption("HashFinal失败，返回数据为空");
            }
            return result;
        } catch (Exception e) {
            log.error("HashFinal失败", e);
            throw new SDFExcepption("HashFinal失败，" + e.getMessage(), e);
        }
    }

    /**
     * Releases the key access and closes the device and session that a call opened, in that
     * order; a null argument stands for what was never obtained.
     */
    private void closeHandles(String accessKeyIndex, String hDeviceHandle, String hSessionHandle) throws SDFExcepption {
        // Release runs first because it still needs the open session handle.
        if (accessKeyIndex != null) {
            SDF_ReleasePrivateKeyAccessRight(accessKeyIndex, hSessionHandle);
        }
        // Nothing here catches exceptions, so a failed release skips both closes, and a failed
        // device close skips the session close.
        if (hDeviceHandle != null) {
            SDF_CloseDevice(hDeviceHandle);
        }
        // The session is closed after its device; a null handle means it was never opened and is
        // skipped.
        if (hSessionHandle != null) {
            SDF_CloseSession(hSessionHandle);
        }
    }
}
