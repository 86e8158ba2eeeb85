/*
 * Base for the app's API clients: static helpers send signed form or multipart POSTs to the server
 * and turn the raw reply into a ResponseResult. A call runs call (or callFileUpload), then
 * callServer (or uploadFile), then checks the reply sign, decodes the inner data and parses code,
 * msg and result. On success refreshCookie saves the new cookie and account, which later requests
 * send back and fold into their sign key. Any exception during the exchange is caught and replaced
 * by a small code/msg string from dealThrowable, so it reaches the caller as a result code.
 * responseToResturn then maps a ResponseResult to a typed BaseReturn through Gson.
 */
package com.yy.huanjubao.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.yy.huanjubao.HuanJuBaoApp;
import com.yy.huanjubao.common.constant.HJBUtils;
import com.yy.huanjubao.user.model.LoginUser;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.HttpManager;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.JsonGenerator;
import com.yy.huanjubao.util.Logger;
import com.yy.huanjubao.util.MD5Util;
import com.yy.huanjubao.util.SharedPreferencesUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public abstract class AbstractApi {

    /**
     * Sent as the "version" field of every request built here.
     */
    public static final String VERSION = "2.3.2";
    /**
     * The only result code that makes call and callFileUpload store the reply's cookie and
     * account.
     */
    public static final int SUCC_CODE = 0;

    private static String HJBCookie = null;

    protected static String loginAccountId = null;
    protected static String loginAccountName = null;

    /**
     * Public and volatile, so a write from one thread is seen by others; init clears it.
     */
    public static volatile boolean havaCancel = false;

    public static void init() {
        havaCancel = false;
    }

    /**
     * Returns null here; an override can supply parameters.
     */
    protected Map<String, String> getParams() {
        return null;
    }

    /**
     * URL-decodes as UTF-8, for example "a%20b" or "a+b" becomes "a b"; null comes back as null,
     * and if UTF-8 were unsupported the input is logged and returned unchanged.
     */
    protected static String decode(String decodStr) {
        if (decodStr == null) {
            decodStr = null;
        } else {
            try {
                decodStr = URLDecoder.decode(decodStr, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("decode", "decode出错:" + decodStr, e);
            }
        }
        return decodStr;
    }


    /**
     * Persists cookie, account id and account name under the keys HJBCookie, accountId and
     * accountName, then copies id and name into the application's LoginUser.
     */
    protected static void refreshCookie(Context context,String cookie, String accountId, String accountName) {
        Log.i("refreshCookie","accountId:"+accountId+" accountName:"+accountName);
        SharedPreferencesUtil.put(context,"HJBCookie", cookie);
        SharedPreferencesUtil.put(context,"accountId", accountId);
        SharedPreferencesUtil.put(context,"accountName", accountName);

        // The application context must be a HuanJuBaoApp or the cast throws; getLoginUser must not
        // return null.
        HuanJuBaoApp application = (HuanJuBaoApp) context.getApplicationContext();
        LoginUser user = application.getLoginUser();
        user.setAccountId(accountId);
        user.setRealName(accountName);
    }

    /**
     * The map is serialized by InterfaceUtils.requestData, then handled by the String overload.
     */
    protected static ResponseResult call(Context activity, Map<String, String> data, String interfaceUrl) {
        return call(activity, InterfaceUtils.requestData(data), interfaceUrl);
    }

    protected static String callServer(Context activiy, Map<String, String> data, String interfaceUrl) {
        return callServer(activiy, InterfaceUtils.requestData(data), interfaceUrl);
    }

    /**
     * Map<String, String> and Map<String, Object> erase to the same type, so the extra boolean is
     * what tells this overload apart; its value is not read, and the map is serialized to JSON
     * instead.
     */
    protected static ResponseResult call(Context activity, Map<String, Object> data, String interfaceUrl,boolean expand) {
        return call(activity, JsonGenerator.toJson(data), interfaceUrl);
    }

    // HTTP 执行完后处理结果的通用方法
    protected static ResponseResult call(Context activity, String data, String interfaceUrl) {
        // A blank reply becomes API_UNKNOW_EXCEPTION; otherwise the outer reply is parsed into a
        // map whose "data", "sign", "hJBCookie", "accountId" and "accountName" entries drive the
        // steps below.
        String resultStr = callServer(activity, data, interfaceUrl);
        ResponseResult result;
        Log.i("apiResponse","url:"+interfaceUrl+" data Not Decode:" + resultStr);

        if(HJBStringUtils.isBlank(resultStr)){
            result = new ResponseResult();
            result.setExceptionEnum(ExceptionEnums.API_UNKNOW_EXCEPTION);
        }else {
            result = new ResponseResult();

            Map<String, String> resultMap = InterfaceUtils.getResponseResult(resultStr);
            String sign = resultMap.get("sign");
            String responseDataStr = resultMap.get("data");

            //验签失败
            if(responseDataStr != null && !checkResponseSign(sign,responseDataStr,resultMap.get("hJBCookie"))){
                result.setExceptionEnum(ExceptionEnums.API_CHECK_SIGIN_EXCEPTION);
            }else{
                if (responseDataStr != null) {
                    // Only after the sign passes is the data URL-decoded and parsed a second time
                    // for code, msg and result.
                    responseDataStr = decode(responseDataStr);
                    Log.i("apiResponse", "url:"+interfaceUrl+" data:" + responseDataStr);
                    Map<String, String> resultData = InterfaceUtils.getResponseResult(responseDataStr);
                    // Integer.parseInt throws NumberFormatException if the inner code is missing
                    // or not numeric; nothing here catches it.
                    result.setResultCode(Integer.parseInt(resultData.get("code")));
                    result.setMsg(resultData.get("msg"));
                    result.setJsonData(resultData.get("result"));

                    //刷新cookie
                    if (result.getResultCode() == SUCC_CODE) {
                        // The reply's cookie is URL-decoded before it is stored, while the sign
                        // check above used the raw value.
                        refreshCookie(activity, decode(resultMap.get("hJBCookie")), resultMap.get("accountId"), resultMap.get("accountName"));
                    }
                } else {
                    // Replies without a data field, including the strings built by dealThrowable,
                    // give code and msg straight from the outer map.
                    result.setResultCode(Integer.parseInt(resultMap.get("code")));
                    result.setMsg(resultMap.get("msg"));
                }
            }
        }
        return result;
    }

    // 文件上传后处理结果的通用方法
    protected static ResponseResult callFileUpload(Activity activity, String data, List<String> files, String interfaceUrl) {
        // Same reply handling as call; only the transport differs, going through uploadFile with
        // the list of local file paths.
        String resultStr = uploadFile(activity, data, files, interfaceUrl);
        ResponseResult result;
        Log.i("apiResponse","url:"+interfaceUrl+" data Not Decode:" + resultStr);

        if(HJBStringUtils.isBlank(resultStr)){
            result = new ResponseResult();
            result.setExceptionEnum(ExceptionEnums.API_UNKNOW_EXCEPTION);
        }else {
            result = new ResponseResult();

            Map<String, String> resultMap = InterfaceUtils.getResponseResult(resultStr);
            String sign = resultMap.get("sign");
            String responseDataStr = resultMap.get("data");

            //验签失败
            if(responseDataStr != null && !checkResponseSign(sign,responseDataStr,resultMap.get("hJBCookie"))){
                result.setExceptionEnum(ExceptionEnums.API_CHECK_SIGIN_EXCEPTION);
            }else{
                if (responseDataStr != null) {
                    responseDataStr = decode(responseDataStr);
                    Log.i("apiResponse", "url:"+interfaceUrl+" data:" + responseDataStr);
                    Map<String, String> resultData = InterfaceUtils.getResponseResult(responseDataStr);
                    result.setResultCode(Integer.parseInt(resultData.get("code")));
                    result.setMsg(resultData.get("msg"));
                    result.setJsonData(resultData.get("result"));

                    //刷新cookie
                    if (result.getResultCode() == SUCC_CODE) {
                        refreshCookie(activity, decode(resultMap.get("hJBCookie")), resultMap.get("accountId"), resultMap.get("accountName"));
                    }
                } else {
                    result.setResultCode(Integer.parseInt(resultMap.get("code")));
                    result.setMsg(resultMap.get("msg"));
                }
            }
        }
        return result;
    }

    /**
     * Sends a multipart form with the same common fields and sign as callServer, plus one part per
     * file; the sign covers dataStr only, not the file bytes.
     */
    protected static String uploadFile(Context context, String dataStr, List<String> files, String interfaceUrl) {
        String responseStr;
        try {

            Log.i("apiRequest", "url:" + interfaceUrl + " data:" + files.toArray().toString());

            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("data", dataStr)
                    .addFormDataPart("accountId", SharedPreferencesUtil.getAccountId(context))
                    .addFormDataPart("accountName", SharedPreferencesUtil.getAccountName(context))
                    .addFormDataPart("channel", "40")
                    .addFormDataPart("version", VERSION)
                    .addFormDataPart("HJBCookie", SharedPreferencesUtil.getCookie(context))
                    .addFormDataPart("sign", generatePhoneSign(dataStr,context));

            int index = 1;
            for (String f : files) {
                // Each path becomes a part named by its position, for example ["/a/x.png",
                // "/b/y.jpg"] gives file1 "x.png" and file2 "y.jpg", both sent with type image/png
                // whatever their content.
                File file = new File(f);
                // 文件字段依次为 file1、file2 ...
                builder.addFormDataPart("file" + index, file.getName(),
                        RequestBody.create(MediaType.parse("image/png"), file));
                index++;
            }

            Request request = HttpManager.httpHeaderRequest()
                    .url(interfaceUrl)
                    .post(builder.build())
                    .build();
            Response response = HttpManager.execute(request);
            // The whole body is read as text whatever the HTTP status, so an error page is
            // returned like any other reply.
            responseStr = response.body().string();
            Log.i("apiResponse", "url:" + interfaceUrl + " dataRaw:" + responseStr);
        } catch (Throwable t) {
            final StringWriter errors = new StringWriter();
            t.printStackTrace(new PrintWriter(errors));
            Log.e("callServer", errors.toString() + " interfaceUrl:" + interfaceUrl);
            responseStr = dealThrowable(t);
        }
        return responseStr;
    }

    /**
     * Posts a UTF-8 form with accountId, accountName, channel "40", version, data, HJBCookie and
     * sign, all but data and the fixed values read from SharedPreferences, and returns the body
     * text.
     */
    protected static String callServer(Context context, String dataStr, String interfaceUrl) {
        String responseStr;
        try {
            Log.i("apiRequest", "url:" + interfaceUrl + " data:" + dataStr);

            List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("accountId", SharedPreferencesUtil.getAccountId(context)));
            params.add(new BasicNameValuePair("accountName", SharedPreferencesUtil.getAccountName(context)));
            params.add(new BasicNameValuePair("channel", "40"));
            params.add(new BasicNameValuePair("version", VERSION));
            params.add(new BasicNameValuePair("data", dataStr));
            params.add(new BasicNameValuePair("HJBCookie", SharedPreferencesUtil.getCookie(context)));
            // Signed with the stored cookie as part of the key, so the sign changes whenever
            // refreshCookie stores a new cookie.
            params.add(new BasicNameValuePair("sign", generatePhoneSign(dataStr,context)));

            HttpPost postMethod = new HttpPost(interfaceUrl);
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "utf-8");
            postMethod.setEntity(entity);

            HttpResponse httpResponse = HttpManager.execute(postMethod);
            responseStr = EntityUtils.toString(httpResponse.getEntity());
            Log.i("apiResponse", "url:" + interfaceUrl + " dataRaw:" + responseStr);
        } catch (Throwable t) {
            final StringWriter errors = new StringWriter();
            t.printStackTrace(new PrintWriter(errors));
            Log.e("callServer", errors.toString() + " interfaceUrl:" + interfaceUrl);
            responseStr = dealThrowable(t);
        }
        return responseStr;
    }

    /**
     * Refused connections map to API_NETWORK_UNABLE_EXCEPTION, connect or socket timeouts to
     * API_NETWORK_TIMEOUT_EXCEPTION, and anything else to API_UNKNOW_EXCEPTION.
     */
    private static String dealThrowable(Throwable t) {
        if(t instanceof HttpHostConnectException){
            return getResponseStrByCode(ExceptionEnums.API_NETWORK_UNABLE_EXCEPTION);
        }else if(t instanceof ConnectTimeoutException){
            return getResponseStrByCode(ExceptionEnums.API_NETWORK_TIMEOUT_EXCEPTION);
        }else if(t instanceof SocketTimeoutException){
            return getResponseStrByCode(ExceptionEnums.API_NETWORK_TIMEOUT_EXCEPTION);
        }else {
            return getResponseStrByCode(ExceptionEnums.API_UNKNOW_EXCEPTION);
        }
    }

    private static String getResponseStrByCode(ExceptionEnums enums) {
        // Builds a reply-shaped string with no data field, for example an enum with code 5 and
        // desc "x" gives {code="5",msg="x"}, so call sends it down the code/msg branch.
        return "{code=\""+enums.getCode()+"\",msg=\""+enums.getDesc()+"\"}";
    }

    /**
     * Used before login: sends the fixed account "1000"/"anyone" and cookie "noLoginHeader", and
     * signs with the key that has no cookie. The raw body is returned without sign verification or
     * parsing.
     */
    protected static String callServerOnNoLoginHeader(Map<String, String> data, String interfaceUrl) {
        String dataStr = InterfaceUtils.requestData(data);
        Logger.i("apiRequest", "url:" + interfaceUrl+"  data:"+dataStr);

        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("accountId", "1000"));
        params.add(new BasicNameValuePair("accountName","anyone"));
        params.add(new BasicNameValuePair("channel", "40"));
        params.add(new BasicNameValuePair("version", VERSION));
        params.add(new BasicNameValuePair("data", dataStr));
        params.add(new BasicNameValuePair("HJBCookie", "noLoginHeader"));
        params.add(new BasicNameValuePair("sign", generatePhoneSign(dataStr)));
        params.add(new BasicNameValuePair("data", dataStr));

        String responseStr;
        HttpPost postMethod = new HttpPost(interfaceUrl);
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "utf-8");
            postMethod.setEntity(entity);

            HttpResponse httpResponse = HttpManager.execute(postMethod);
            responseStr = EntityUtils.toString(httpResponse.getEntity());
            Logger.i("apiResponse", "url:" + interfaceUrl +"  dataRaw:"+responseStr );
        } catch (Throwable t) {
            responseStr = dealThrowable(t);
            Log.e("callServerOnNoLogin", t.getLocalizedMessage() + " interfaceUrl:" + interfaceUrl);
        }
        return responseStr;
    }

    /**
     * Posts the map's entries as a UTF-8 form in keySet order, without common fields or sign; a
     * null map throws before the try block, so that error is not converted.
     */
    public static String postExternUrl(Map<String, String> data, String interfaceUrl) {
        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
        HttpPost postMethod = new HttpPost(interfaceUrl);
        for (String s : data.keySet()) {
            params.add(new BasicNameValuePair(s, data.get(s)));
        }
        Logger.i("apiRequest", "url:" + interfaceUrl+"  data:"+params.toString());

        String responseStr;
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "utf-8");
            postMethod.setEntity(entity);

            HttpResponse httpResponse = HttpManager.execute(postMethod);
            responseStr = EntityUtils.toString(httpResponse.getEntity());
            Logger.i("apiResponse", responseStr);
        } catch (Throwable t) {
            responseStr = dealThrowable(t);
            Log.e("callExternUrl", t.getLocalizedMessage() + " interfaceUrl:" + interfaceUrl);
        }
        return responseStr;
    }

    /**
     * Plain GET returning the body text, or a dealThrowable string on any failure.
     */
    public static String getExternUrl(String interfaceUrl) {
        HttpGet get = new HttpGet(interfaceUrl);

        String responseStr;
        try {
            HttpResponse httpResponse = HttpManager.execute(get);
            responseStr = EntityUtils.toString(httpResponse.getEntity());
        } catch (Throwable t) {
            responseStr = dealThrowable(t);
            Log.e("callExternUrl", t.getLocalizedMessage() + " interfaceUrl:" + interfaceUrl);
        }
        return responseStr;
    }


    /**
     * MD5 of "data=<data>&key=<key>" in UTF-8, using the fixed key alone; used only for requests
     * sent before login.
     */
    protected static String generatePhoneSign(String data) {
        String key = "SIGN_KEY_PLACEHOLDER";
        String sign = MD5Util.toMD5("data=" + data + "&key=" + key, "UTF-8");
        return sign;
    }

    public static String generatePhoneSign(String data,Context context) {
        // The key is the fixed prefix followed by the stored cookie, so client and server must
        // agree on the current cookie for the sign to match.
        String key = "SIGN_KEY_PLACEHOLDER"+SharedPreferencesUtil.getCookie(context);
        String sign = MD5Util.toMD5("data=" + data + "&key=" + key, "UTF-8");
        return sign;
    }

    public static boolean checkResponseSign(String responseSign, String responseData,String signCookie){
        boolean result = false;
        // A sign is considered only if non-blank and 32 characters long, the length of a hex MD5;
        // anything else fails.
        if(!HJBStringUtils.isBlank(responseSign) && responseSign.length() == 32){
            // The hash is taken over the URL-decoded data, while the caller passes the
            // still-encoded value.
            String data = decode(responseData);
            // A null cookie is appended as the text "null" by string concatenation.
            String key = "SIGN_KEY_PLACEHOLDER"+signCookie;
            String localSign = MD5Util.toMD5("data=" + data + "&key=" + key, "UTF-8");
            // String.equals is case-sensitive, so the server's hex case must match MD5Util's
            // output.
            if(localSign.equals(responseSign)){
                result = true;
            }
        }
        return result;
    }

    /**
     * A null result gives API_UNKNOW_EXCEPTION; otherwise code and msg are copied, and JSON data,
     * if present, is parsed by Gson into the given type. A parse failure replaces the whole return
     * with API_EXCEPTION, dropping the server's code and msg; null JSON leaves the result unset.
     */
    public static <T> BaseReturn<T> responseToResturn(ResponseResult result, Type type) {
        BaseReturn<T> baseReturn;
        if (result == null) {
            baseReturn = ExceptionEnums.API_UNKNOW_EXCEPTION.toBaseReturn();
        } else {
            baseReturn = new BaseReturn<T>();
            baseReturn.setCode(result.getResultCode());
            baseReturn.setMsg(result.getMsg());
            if (result.getJsonData() != null) {
                try {
                    T tem = HJBUtils.gson.fromJson(result.getJsonData(), type);
                    baseReturn.setResult(tem);
                } catch (Throwable e) {
                    Logger.e(e);
                    baseReturn = ExceptionEnums.API_EXCEPTION.toBaseReturn();
                }
            }
        }
        return baseReturn;
    }

}
