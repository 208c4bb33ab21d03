/*
 * Handles sign strings, which the code parses as JSON holding a params object and a result object.
 * encode and decode wrap InnofideiTools encryption with a fixed key and return the input unchanged
 * when that throws. The other methods parse the text and read or set params.businessparams,
 * params.userid or result.result. When parsing fails they return "" or the original text, so
 * callers cannot tell a parse error from an empty value.
 */
package com.talsaria.xgx.util;

import com.innofidei.tools.InnofideiTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sign地址参数加密解密 通过
 * String ss = SignUtils.encode("解密内容");
 * SignUtils.decode(ss);
 * InnofideiTools.encrypt / decrypt
 *
 */
public class SignUtils {

    /**
     * 请求成功
     */
    public static final String RESULT_CODE_SUCCESS = "1";
    /**
     * 请求失败
     */
    public static final String RESULT_CODE_FAIL = "2";
    /**
     * 请求过期
     */
    public static final String RESULT_CODE_TIMEOUT = "3";

    /**
     * 秘钥
     */
    private static final String SCRECT_KEY = "SIGN_SECRET_KEY_PLACEHOLDER";

    /**
     * 功能: 对Sign字段加密
     * @param signUrl Sign url
     * @return 加密后的url
     */
    public static String encode(String signUrl) {
        String s;
        try {
            s = InnofideiTools.encrypt(signUrl, SCRECT_KEY);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the result equals the input, so callers cannot tell from the return value
            // whether encryption happened.
            s = signUrl;
        }
        return s;
    }

    /**
     * 功能: 对Sign字段解密
     * @param signUrl Sign url
     * @return 解密后的url
     */
    public static String decode(String signUrl) {
        String s;
        try {
            s = InnofideiTools.decrypt(signUrl, SCRECT_KEY);
        } catch (Exception e) {
            e.printStackTrace();
            // Same fallback as encode: a string that fails to decrypt is returned as given.
            s = signUrl;
        }
        return s;
    }

    /**
     * 功能: 将结果码写入传入的请求Sign URL的businessparams字段
     *
     * @param requestSignUrl
     *            request sign url
     * @param resultCode 结果码
     * @return 修改后的sign url
     */
    public static String responseSignUrl(String requestSignUrl, String resultCode) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(requestSignUrl);
            // Requires a params object. For example, {"params":{"userid":"u1"}} with resultCode
            // "1" becomes {"params":{"userid":"u1","businessparams":"1"}}, and any earlier
            // businessparams is replaced.
            JSONObject paramJson = jsonObj.getJSONObject("params");
            paramJson.put("businessparams", resultCode);
            jsonObj.put("params", paramJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the text parses but params is missing, jsonObj is already set, so the method returns
        // the re-serialized original rather than the input string verbatim.
        return jsonObj == null ? requestSignUrl : jsonObj.toString();
    }

    /**
     * 功能: 为传入的请求Sign URL业务参数添加
     *
     * @param requestSignUrl request sign url
     * @param param 参数
     * @return 添加了业务参数之后的sign url
     */
    public static String addParamToSignUrl(String requestSignUrl, JSONObject param) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(requestSignUrl);
            JSONObject paramJson = jsonObj.getJSONObject("params");
            // Stores the object itself, so businessparams becomes a nested JSON object rather than
            // a string, e.g. {"params":{"businessparams":{"a":1}}}.
            paramJson.put("businessparams", param);
            jsonObj.put("params", paramJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj == null ? requestSignUrl : jsonObj.toString();
    }

    /**
     * 功能: 为传入的请求Sign URL业务参数添加
     *
     * @param requestSignUrl
     *            request sign url
     * @param param 参数
     * @return 添加了业务参数之后的sign url
     */
    public static String addParamToSignUrl(String requestSignUrl, String param) {
        // This string overload behaves exactly like responseSignUrl, so param is stored in
        // businessparams as a JSON string value.
        return responseSignUrl(requestSignUrl, param);
    }

    /**
     * 功能: 获取result字段的值
     *
     * @param resultSignUrl
     *            get sign url
     * @return result字段的值
     */
    public static String getResultCode(String resultSignUrl) {
        String resultCode = "";
        try {
            JSONObject jsonObj = new JSONObject(resultSignUrl);
            JSONObject resultJson = jsonObj.getJSONObject("result");
            // Reads the nested result.result field; returns "" when the text is not JSON or either
            // key is missing.
            resultCode = resultJson.getString("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultCode;
    }

    /**
     * 功能: 获取字段businessparam字段的值
     * @param signUrl Sign Url
     * @return businessparam字段的值
     */
    public static String getBusinessparams(String signUrl) {
        String businessparams = "";
        try {
            JSONObject jsonObj = new JSONObject(signUrl);
            JSONObject paramJson = jsonObj.getJSONObject("params");
            businessparams = paramJson.getString("businessparams");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return businessparams;
    }

    /**
     * 功能: 获取字段userid字段的值
     * @param signUrl Sign Url
     * @return userid字段的值
     */
    public static String getUsername(String signUrl) {
        String username = "";
        try {
            JSONObject jsonObj = new JSONObject(signUrl);
            JSONObject paramJson = jsonObj.getJSONObject("params");
            // The value returned as the username comes from params.userid; the method returns ""
            // on any parse or lookup failure.
            username = paramJson.getString("userid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return username;
    }


}
