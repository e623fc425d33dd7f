/*
 * Sends signed HTTP requests and turns every reply into a string, or into bytes for one GET
 * variant. The GET methods put the parameter map into the query string, and the POST methods send
 * form fields, JSON or raw bytes. Each method sends an X-Sign-For header computed from what it
 * sends, and on status 200 may pass the body through a HiCloudKey2 check that uses the shared
 * publicKey. Other statuses and exceptions become fixed JSON or XML error strings, or an empty
 * string or null, and most failures are also reported to BusinessLogReport along with the elapsed
 * milliseconds. The many overloads only fill in defaults and all end in a few okHttp* methods.
 */
package com.zalmevik.hiclass.util;

import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.hiclass.logreport.BusinessLogReport;
import com.zalmevik.hitv.logging.HiLog;
import com.ju.lib.datacommunication.network.http.HttpManager;
import com.ju.lib.datacommunication.network.http.builder.PostFormBuilder;
import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.HttpException;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.utils.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HttpHandler {
    private static final String TAG = "HttpHandler";

    public static final String KEY_SIGN = "sign";
    /**
     * Appended to the sorted parameter string before hashing in getPostSignString.
     */
    private static final String MD5_KEY = "YOUR_MD5_KEY";

    private static final int RESULT_OK = 200;
    private static final int RESULT_NOT_MODIFIED = 304;
    private static final int RESULT_BAD_REQUEST = 400;
    public static final String DEFAULT_ENCODE = "UTF-8";


    /**
     * Returned as-is for HTTP 304. The GET and POST methods also compare 200 bodies against this
     * exact text and skip signature checking when they match.
     */
    public static final String response304 = "{\"resultCode\":304,\"errorCode\":304,"
            + "\"errorcode\":304,\"error_code\":304}";

    public static final String response400 = "{\"resultCode\":400,\"errorCode\":400,"
            + "\"errorcode\":400,\"error_code\":400,\"errorurl\":\"";

    /**
     * Error template for JSON callers. Callers replace every occurrence of networkError, so both
     * errorDesc and errordesc take the status code or message, for example "500".
     */
    private static final String requestErrorJson =
            "{\"response\":{\"resultCode\":1,\"errorCode\":\"000000\",\"errorDesc\":\"networkError\"," +
                    "\"resultcode\":1,\"errorcode\":\"000000\",\"errordesc\":\"networkError\"}}";
    /**
     * XML version of the error reply, used when dataType is 0. Its networkError text is replaced
     * the same way as in the JSON template.
     */
    private static final String requestErrorXml =
            "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><resultCode>1</resultCode><errorCode>"
                    + "000000</errorCode><errorDesc>networkError</errorDesc><error_code>000000</error_code>"
                    + "<error_name>networkError</error_name></response>";

    /**
     * The placeholder text that the replace calls swap for a status code or an error message.
     */
    private static final String requestDefultErrorDesc = "networkError";
    private static final String errorDetail = "errorDesc";
    /**
     * Loaded once when the class initialises and shared by every verifySignature* call in this
     * class.
     */
    private static PublicKey publicKey = HiCloudKey2.getPublicKey();

    /**
     * Default GET: UTF-8, the signature is checked and dataType is 1 (JSON). The call goes through
     * the boolean overload to okHttpGetString(url, map, true, 1, false).
     */
    public static String httpGetString(String httpUrl, Map<String, String> mapNative) {
        return httpGetString(httpUrl, mapNative, DEFAULT_ENCODE, true);
    }

    /**
     * GET signed with the app secret and sent with the appKey header. The reply is checked with
     * verifySignatureAppSecret, and dataType 1 selects JSON error strings.
     */
    public static String httpGetWithAppSecretSign(String httpUrl, Map<String, String> mapNative) {
        return okHttpGetStringWithAppSecret(httpUrl, mapNative, true,1);
    }

    /**
     * Same chain as httpGetString(url, map), but needVerify is false, so a 200 body is returned
     * without any signature check.
     */
    public static String httpGetStringNotVerify(String httpUrl, Map<String, String> mapNative) {
        return httpGetString(httpUrl, mapNative, DEFAULT_ENCODE, false);
    }

    /**
     * The literal true matches the primitive-boolean overload without boxing, so this always calls
     * the verifying variant, whatever needSecretSign holds.
     */
    public static String httpGetString(String httpUrl, Map<String, String> mapNative,
                                       String encode, Boolean needSecretSign) {
        return httpGetString(httpUrl, mapNative, encode, true);
    }

    /**
     * Fixes dataType to 1 (JSON) and uses the older JSON check (jsonVerifyTypeNew false). The
     * encode argument is passed along but never reaches the request.
     */
    public static String httpGetString(String httpUrl, Map<String, String> mapNative,
                                       String encode, boolean needVerify) {
        return httpGetString(httpUrl, mapNative, encode, needVerify, 1,false);
    }
    /**
     * Every GET overload ends here. The encode value is dropped, because okHttpGetString takes no
     * charset.
     */
    public static String httpGetString(String httpUrl, Map<String, String> mapNative,
                                       String encode, boolean needVerify, int dataType, boolean jsonVerifyTypeNew) {
        return okHttpGetString(httpUrl,mapNative,needVerify,dataType,jsonVerifyTypeNew);
    }

    /**
     * Turns off verification and lets the caller choose dataType and the JSON check. It is still
     * not verified when dataType is 0.
     */
    public static String httpGetString(String httpUrl, Map<String, String> mapNative,
                                       String encode, int dataType, boolean jsonVerifyTypeNew) {
        return httpGetString(httpUrl, mapNative, encode, false, dataType, jsonVerifyTypeNew);
    }


    /**
     * Hashes the default-charset bytes of str and returns them as lowercase hex. It returns "" if
     * the MD5 algorithm is not available.
     */
    private static String md5(String str){
        byte[] digest = null;
        try{
            MessageDigest md = MessageDigest.getInstance("MD5");
            digest = md.digest(str.getBytes(Charset.defaultCharset()));
        }catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        if(digest != null){
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Pads bytes below 0x10 with a zero so that every byte gives two hex digits. For
                // example, 0x0A becomes "0a" rather than "a", so a digest is always 32 characters.
                if ((b & 0xFF) < 0x10) sb.append("0");
                sb.append(Integer.toHexString(b & 0xFF));
            }
            return sb.toString();
        }else {
            return "";
        }
    }

    /**
     * GET with the query built from mapNative. dataType 0 means an XML reply and XML errors, 1
     * means JSON, and any other value means no check and "" on errors. On 200 the body may be
     * checked, 304 gives response304, 400 gives response400 plus the URL, and other codes give the
     * error template filled with the code. Exceptions return "", except AssertionError, which gets
     * the template with its message.
     */
    public static String okHttpGetString (String httpUrl, Map<String, String> mapNative,
                                          boolean needVerify, int dataType, boolean jsonVerifyTypeNew) {
        Log.i(TAG,"okHttpGetString url = " + httpUrl);
        String url = httpUrl;
        String result = "";
        // Taken before signing, so the elapsed time reported for a failure includes signing and
        // the network round trip.
        long startTime = System.currentTimeMillis();
        try {

            // The signature covers the map, not the final URL. The query below must therefore hold
            // the same keys and values, and any change to one must be matched in the other.
            String sign = HiCloudKey.encyptMapMD5(mapNative);

            // Values are appended as given, with no URL encoding, in the map's own iteration
            // order. For example, {a=1, b=2} gives url?a=1&b=2&, and the trailing "&" is then
            // removed.
            StringBuilder sb = new StringBuilder(httpUrl);
            sb.append("?");
            for (String key : mapNative.keySet()) {
                sb.append(key);
                sb.append("=");
                sb.append(mapNative.get(key));
                sb.append("&");
            }
            // Removes the trailing "&". With an empty map it removes the "?" instead, so the bare
            // URL is requested.
            sb.deleteCharAt(sb.length() - 1);
            // Stored in url so that the error reports below log the full query rather than only
            // the base URL.
            url = sb.toString();
            HiResponse response = HttpManager.getHttpApi().get()
                    .addHeader("X-Sign-For", sign)
                    .url(url)
                    .execute();
            // The body is read before the status is checked, so error replies are read in full
            // too. Their text is then discarded in favour of the fixed error strings.
            result = response.getBody().string();
            int code= response.getCode();
            if (code == RESULT_OK) {
                // Empty bodies skip the check and are returned as "".
                if (needVerify && (!TextUtils.isEmpty(result))) {
                    if(dataType == 0){
                        result = HiCloudKey2.verifySignature(result, publicKey);
                    }else if(1 == dataType
                            && !result.equals(HttpHandler.response304)) {
                        // Chooses between the two HiCloudKey2 JSON checks. The flag comes from the
                        // caller through httpGetString.
                        if(jsonVerifyTypeNew){
                            result = HiCloudKey2.verifySignatureJsonNew(result, publicKey);
                        }else {
                            result = HiCloudKey2.verifySignatureJson(result, publicKey);
                        }
                    }
                }
                return result;
            } else if (code == RESULT_NOT_MODIFIED) {
                return response304;
            } else if (code == RESULT_BAD_REQUEST) {
                long endTime = System.currentTimeMillis();
                BusinessLogReport.reportHttpError("GET",url,"400","",String.valueOf(endTime - startTime));
                // Uses httpUrl without the query string, so errorurl never contains parameter
                // values.
                return response400 + httpUrl + "\"}";
            } else {
                long endTime = System.currentTimeMillis();
                BusinessLogReport.reportHttpError("GET",url,String.valueOf(code),"",String.valueOf(endTime - startTime));
                // The error format follows dataType. For example, a 503 with dataType 1 gives
                // errorDesc "503" and errordesc "503", while errorCode stays "000000".
                if (dataType == 0) {
                    return requestErrorXml.replace(requestDefultErrorDesc, String.valueOf(code));
                } else if (1 == dataType) {
                    return requestErrorJson.replace(requestDefultErrorDesc, String.valueOf(code));
                } else {
                    return "";
                }
            }
        } catch (HttpException ce) {
            Log.e(TAG,"okHttpGetString ", ce);
            long endTime = System.currentTimeMillis();
            BusinessLogReport.reportHttpError("GET",url,ce.toString(),"",String.valueOf(endTime - startTime));
            ce.printStackTrace();
            return "";
        } catch (AssertionError err) {
            Log.e(TAG,err.getMessage());
            long endTime = System.currentTimeMillis();
            BusinessLogReport.reportHttpError("GET",url,err.getMessage(),"",String.valueOf(endTime - startTime));
            if (dataType == 0) {
                return requestErrorXml.replace(requestDefultErrorDesc, err.getMessage());
            } else if (1 == dataType) {
                return requestErrorJson.replace(requestDefultErrorDesc, err.getMessage());
            } else {
                return "";
            }
        } catch (Exception e) {
            Log.e(TAG,"okHttpGetString ", e);
            Log.e(TAG,e.getMessage() + " " + e.toString() + " ");
            long endTime = System.currentTimeMillis();
            BusinessLogReport.reportHttpError("GET",url,e.getMessage(),"",String.valueOf(endTime - startTime));
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same signing and query building as okHttpGetString, but it returns the raw body bytes and
     * does no signature check. Only a 200 gives a non-null result: 304 and 400 return null without
     * a report, other codes are reported and return null, and every exception path also ends in
     * null.
     */
    public static byte[] okHttpGetBytes(String httpUrl, Map<String, String> mapNative){
        Log.i(TAG,"okHttpGetBytes url = " + httpUrl);
        String url = httpUrl;
        byte[] result;
        long startTime = System.currentTimeMillis();
        try {

            String sign = HiCloudKey.encyptMapMD5(mapNative);

            StringBuilder sb = new StringBuilder(httpUrl);
            sb.append("?");
            for (String key : mapNative.keySet()) {
                sb.append(key);
                sb.append("=");
                sb.append(mapNative.get(key));
                sb.append("&");
            }
            sb.deleteCharAt(sb.length() - 1);
            url = sb.toString();
            HiResponse response = HttpManager.getHttpApi().get()
                    .addHeader("X-Sign-For", sign)
                    .url(url)
                    .execute();
            // Read before the status is checked, then dropped for anything other than 200.
            result = response.getBody().bytes();
            int code= response.getCode();
            if (code == RESULT_OK) {
                return result;
            } else if (code == RESULT_NOT_MODIFIED || code == RESULT_BAD_REQUEST) {
                return null;
            } else {
                long endTime = System.currentTimeMillis();
                BusinessLogReport.reportHttpError("GET",url,String.valueOf(code),"",String.valueOf(endTime - startTime));
                return null;
            }
        } catch (HttpException ce) {
            Log.e(TAG,"okHttpGetString ", ce);
            long endTime = System.currentTimeMillis();
            BusinessLogReport.reportHttpError("GET",url,ce.toString(),"",String.valueOf(endTime - startTime));
            ce.printStackTrace();
        } catch (AssertionError err) {
            Log.e(TAG,err.getMessage());
            long endTime = System.currentTimeMillis();
            BusinessLogReport.reportHttpError("GET",url,err.getMessage(),"",String.valueOf(endTime - startTime));
            return null;
        } catch (Exception e) {
            Log.e(TAG,"okHttpGetString ", e);
            Log.e(TAG,e.getMessage() + " " + e.toString());
            long endTime = System.currentTimeMillis();
            BusinessLogReport.reportHttpError("GET",url,e.getMessage(),"",String.valueOf(endTime - startTime));
            e.printStackTrace();
        }
        return null;
    }

    /**
     * GET variant that signs with EncryptUtil's app-secret scheme, sends Const.APPKEY as the
     * appKey header and checks replies with verifySignatureAppSecret instead of the public key.
     * The status and error handling match okHttpGetString, except that dataType only chooses the
     * error format, because there is only one verification method.
     */
    public static String okHttpGetStringWithAppSecret(String httpUrl,
                                          Map<String, String> mapNative, boolean needVerify, int dataType) {
        Log.i(TAG,"okHttpGetString url = " + httpUrl);
        String url = httpUrl;
        String result = "";
        long startTime = System.currentTimeMillis();
        try {

            // As in okHttpGetString, the signature is over the map, so the query built below must
            // carry the same entries.
            String sign = EncryptUtil.encyptMapMD5ByAppSecret(mapNative,true);

            StringBuilder sb = new StringBuilder(httpUrl);
            sb.append("?");
            for (String key : mapNative.keySet()) {
                sb.append(key);
                sb.append("=");
                sb.append(mapNative.get(key));
                sb.append("&");
            }
            sb.deleteCharAt(sb.length() - 1);
            url = sb.toString();
            HiResponse response = HttpManager.getHttpApi().get()
                    .addHeader("X-Sign-For", sign)
                    .addHeader("appKey", Const.APPKEY)
                    .url(url)
                    .execute();
            result = response.getBody().string();
            int code= response.getCode();
            if (code == RESULT_OK) {
                // The response304 text is skipped whatever dataType is, unlike in okHttpGetString,
                // where that exception applies only to JSON.
                if (needVerify && (!TextUtils.isEmpty(result))
                        && !result.equals(HttpHandler.response304)) {
                    result = HiCloudKey2.verifySignatureAppSecret(result);
                }
                return result;
            } else if (code == RESULT_NOT_MODIFIED) {
                return response304;
            } else if (code == RESULT_BAD_REQUEST) {
                long endTime = System.currentTimeMillis();
                BusinessLogReport.reportHttpError("GET",url,"400","",String.valueOf(endTime - startTime));
                return response400 + httpUrl + "\"}";
            } else {
                long endTime = System.currentTimeMillis();
                BusinessLogReport.reportHttpError("GET",url,String.valueOf(code),"",String.valueOf(endTime - startTime));
                if (dataType == 0) {
                    return requestErrorXml.replace(requestDefultErrorDesc, String.valueOf(code));
                } else if (1 == dataType) {
                    return requestErrorJson.replace(requestDefultErrorDesc, String.valueOf(code));
                } else {
                    return "";
                }
            }
        } catch (HttpException ce) {
            Log.e(TAG,"okHttpGetString ", ce);
            Log.e(TAG,ce.getMessage() + " " + ce.toString() + " ");
            long endTime = System.currentTimeMillis();
            BusinessLogReport.reportHttpError("GET",url,ce.toString(),"",String.valueOf(endTime - startTime));
            ce.printStackTrace();
            return "";
        } catch (AssertionError err) {
            // getMessage() is called on the AssertionError here and again below, and the message
            // fills the error template for dataType 0 or 1.
            Log.e(TAG,err.getMessage().toString());
            long endTime = System.currentTimeMillis();
            BusinessLogReport.reportHttpError("GET",url,err.getMessage(),"",String.valueOf(endTime - startTime));
            if (dataType == 0) {
                return requestErrorXml.replace(requestDefultErrorDesc, err.getMessage().toString());
            } else if (1 == dataType) {
                return requestErrorJson.replace(requestDefultErrorDesc, err.getMessage().toString());
            } else {
                return "";
            }
        } catch (Exception e) {
            Log.e(TAG,"okHttpGetString ", e);
            Log.e(TAG,e.getMessage() + " " + e.toString() + " ");
            long endTime = System.currentTimeMillis();
            BusinessLogReport.reportHttpError("GET",url,e.getMessage(),"",String.valueOf(endTime - startTime));
            e.printStackTrace();
            return "";
        }
    }

    /**
     * POSTs the map as a JSON body (Gson) and always checks a 200 reply with the older JSON check.
     * Non-200 codes other than 304 and 400 always give the JSON error template, because there is
     * no dataType. Exceptions are reported with the parameter map and end in "".
     */
    public static String okHttpPostJson(String httpUrl, Map<String, String> paramMap) {
        Log.i(TAG, "okHttpPostString url = " + httpUrl);
        Log.i(TAG, "post param Map = " + paramMap);
        String response = "";
        long startTime = System.currentTimeMillis();
        long endTime = startTime;
        try {
            // The JSON string is both the request body and the input to the signature. Both must
            // come from the same string, or the server would see a body that does not match
            // X-Sign-For.
            String content = GsonUtil.getInstance().toJson(paramMap);

            HiResponse hiResponse = HttpManager.getHttpApi().postString()
                    .content(content).contentType("application/json")
                    .url(httpUrl)
                    .addHeader("X-Sign-For", HiCloudKey.encyptStringMD5(content))
                    .execute();

            response = hiResponse.getBody().string();
            int code = hiResponse.getCode();
            Log.i(TAG,"post response = " + response);

            // An empty body or the response304 text is returned without a check.
            if(code == RESULT_OK){
                if(!TextUtils.isEmpty(response) && !response.equals(response304)) {
                    response = HiCloudKey2.verifySignatureJson(response, publicKey);
                }
                Log.i(TAG,"post result = " + response);
                return response;
            }else if(code == RESULT_NOT_MODIFIED ){
                return response304;
            }else if(code == RESULT_BAD_REQUEST){
                endTime = System.currentTimeMillis();
                BusinessLogReport.reportHttpError("POST",httpUrl,"400",paramMap,String.valueOf(endTime - startTime));
                return response400 + httpUrl + "\"}";
            } else {
                endTime = System.currentTimeMillis();
                BusinessLogReport.reportHttpError("POST",httpUrl,String.valueOf(code),paramMap,String.valueOf(endTime - startTime));
                return requestErrorJson.replace(requestDefultErrorDesc, String.valueOf(code));
            }
        }catch (HttpException ce) {
            // Neither catch returns, so both fall through to the final return "".
            Log.e(TAG, "okHttpPostString", ce);
            endTime = System.currentTimeMillis();
            BusinessLogReport.reportHttpError("POST",httpUrl,ce.toString(),paramMap,String.valueOf(endTime - startTime));
        } catch (Exception e) {
            Log.e(TAG, "okHttpPostString", e);
            endTime = System.currentTimeMillis();
            BusinessLogReport.reportHttpError("POST",httpUrl,e.getMessage(),paramMap,String.valueOf(endTime - startTime));
        }
        return "";

    }

    /**
     * Same flow as okHttpPostJson, but signed with the app secret over the JSON text, sent with
     * the appKey header and checked with verifySignatureAppSecret.
     */
    public static String okHttpPostJsonAppSecret(String httpUrl, Map<String, String> paramMap) {
        Log.i(TAG, "okHttpPostString url = " + httpUrl);
        Log.i(TAG, "post param Map = " + paramMap);
        String response = "";
        long startTime = System.currentTimeMillis();
        long endTime = startTime;
        try {
            String content = GsonUtil.getInstance().toJson(paramMap);
            // Signs the serialized JSON string, not the map, so the same content must be sent as
            // the body below.
            String sign = EncryptUtil.encyptMapMD5ByAppSecret(content);

            HiResponse hiResponse = HttpManager.getHttpApi().postString().content(content)
                    .contentType("application/json")
                    .url(httpUrl)
                    .addHeader("X-Sign-For", sign)
                    .addHeader("appKey", Const.APPKEY)
                    .execute();

            response = hiResponse.getBody().string();
            int code = hiResponse.getCode();
            Log.i(TAG,"post response = " + response);

            if(code == RESULT_OK){
                if(!TextUtils.isEmpty(response) && !response.equals(response304)) {
                    response = HiCloudKey2.verifySignatureAppSecret(response);
                }
                Log.i(TAG,"post result = " + response);
                return response;
            }else if(code == RESULT_NOT_MODIFIED ){
                return response304;
            }else if(code == RESULT_BAD_REQUEST){
                endTime = System.currentTimeMillis();
                BusinessLogReport.reportHttpError("POST",httpUrl,"400",paramMap,String.valueOf(endTime - startTime));
                return response400 + httpUrl + "\"}";
            } else {
                endTime = System.currentTimeMillis();
                BusinessLogReport.reportHttpError("POST",httpUrl,String.valueOf(code),paramMap,String.valueOf(endTime - startTime));
                return requestErrorJson.replace(requestDefultErrorDesc, String.valueOf(code));
            }
        }catch (HttpException ce) {
            Log.e(TAG, "okHttpPostString", ce);
            endTime = System.currentTimeMillis();
            BusinessLogReport.reportHttpError("POST",httpUrl,ce.toString(),paramMap,String.valueOf(endTime - startTime));
        } catch (Exception e) {
            Log.e(TAG, "okHttpPostString", e);
            endTime = System.currentTimeMillis();
            BusinessLogReport.reportHttpError("POST",httpUrl,e.getMessage(),paramMap,String.valueOf(endTime - startTime));
        }
        return "";

    }

    /**
     * Same as okHttpPostJson but accepts values of any type, which Gson serializes, for example
     * nested maps or numbers. Failures are reported with reportHttpErrorObject, because the
     * parameter map is not a Map of strings.
     */
    public static String okHttpPostJsonObject(String httpUrl, Map<String, Object> paramMap) {
        Log.i(TAG, "okHttpPostString url = " + httpUrl);
        Log.i(TAG, "post param Map = " + paramMap);
        String response = "";
        long startTime = System.currentTimeMillis();
        long endTime = startTime;
        try {
            String content = GsonUtil.getInstance().toJson(paramMap);
            HiResponse hiResponse = HttpManager.getHttpApi().postString()
                    .content(content).contentType("application/json")
                    .url(httpUrl)
                    .addHeader("X-Sign-For", HiCloudKey.encyptStringMD5(content))
                    .execute();

            response = hiResponse.getBody().string();
            int code = hiResponse.getCode();
            Log.i(TAG,"post response = " + response);

            if(code == RESULT_OK){
                if(!TextUtils.isEmpty(response) && !response.equals(response304)) {
                    response = HiCloudKey2.verifySignatureJson(response, publicKey);
                }
                Log.i(TAG,"post result = " + response);
                return response;
            }else if(code == RESULT_NOT_MODIFIED ){
                return response304;
            }else if(code == RESULT_BAD_REQUEST){
                endTime = System.currentTimeMillis();
                BusinessLogReport.reportHttpErrorObject("POST",httpUrl,"400",paramMap,String.valueOf(endTime - startTime));
                return response400 + httpUrl + "\"}";
            } else {
                endTime = System.currentTimeMillis();
                BusinessLogReport.reportHttpErrorObject("POST",httpUrl,String.valueOf(code),paramMap,String.valueOf(endTime - startTime));
                return requestErrorJson.replace(requestDefultErrorDesc, String.valueOf(code));
            }
        }catch (HttpException ce) {
            Log.e(TAG, "okHttpPostString", ce);
            endTime = System.currentTimeMillis();
            BusinessLogReport.reportHttpErrorObject("POST",httpUrl,ce.toString(),paramMap,String.valueOf(endTime - startTime));
        } catch (Exception e) {
            Log.e(TAG, "okHttpPostString", e);
            endTime = System.currentTimeMillis();
            BusinessLogReport.reportHttpErrorObject("POST",httpUrl,e.getMessage(),paramMap,String.valueOf(endTime - startTime));
        }
        return "";
    }

    /**
     * Sends paramMap as an already built JSON string, used unchanged as the body and as the
     * signature input. It is not parsed or checked before sending.
     */
    public static String okHttpPostJsonString(String httpUrl, String paramMap) {
        Log.i(TAG, "okHttpPostString url = " + httpUrl);
        Log.i(TAG, "post param Map = " + paramMap);
        String response = "";
        long startTime = System.currentTimeMillis();
        long endTime;
        try {
            HiResponse hiResponse = HttpManager.getHttpApi().postString()
                    .content(paramMap).contentType("application/json")
                    .url(httpUrl)
                    .addHeader("X-Sign-For", HiCloudKey.encyptStringMD5(paramMap))
                    .execute();
            // Computes the signature a second time, for this log line only. The header above used
            // its own call.
            Log.e("X-Sign-For: ",HiCloudKey.encyptStringMD5(paramMap));

            response = hiResponse.getBody().string();
            int code = hiResponse.getCode();
            Log.i(TAG,"post response = " + response);

            if(code == RESULT_OK){
                if(!TextUtils.isEmpty(response) && !response.equals(response304)) {
                    response = HiCloudKey2.verifySignatureJson(response, publicKey);
                }
                Log.i(TAG,"post result = " + response);
                return response;
            }else if(code == RESULT_NOT_MODIFIED ){
                return response304;
            }else if(code == RESULT_BAD_REQUEST){
                endTime = System.currentTimeMillis();
                BusinessLogReport.reportHttpError("POST",httpUrl,"400",paramMap,String.valueOf(endTime - startTime));
                return response400 + httpUrl + "\"}";
            } else {
                endTime = System.currentTimeMillis();
                BusinessLogReport.reportHttpError("POST",httpUrl,String.valueOf(code),paramMap,String.valueOf(endTime - startTime));
                return requestErrorJson.replace(requestDefultErrorDesc, String.valueOf(code));
            }
        }catch (HttpException ce) {
            Log.e(TAG, "okHttpPostString", ce);
            endTime = System.currentTimeMillis();
            BusinessLogReport.reportHttpError("POST",httpUrl,ce.toString(),paramMap,String.valueOf(endTime - startTime));
        } catch (Exception e) {
            Log.e(TAG, "okHttpPostString", e);
            endTime = System.currentTimeMillis();
            BusinessLogReport.reportHttpError("POST",httpUrl,e.getMessage(),paramMap,String.valueOf(endTime - startTime));
        }
        return "";
    }


    /**
     * Fixes dataType to 1 (JSON) and passes the rest to the five-argument httpPostString.
     */
    public static String httpPostString(String httpUrl, String encode, Map<String, String> mapNative,
                                        boolean needVerify){
        return httpPostString(httpUrl, encode, mapNative, needVerify, 1);
    }

    /**
     * Always verifies and passes the caller's dataType on.
     */
    public static String httpPostString(String httpUrl, String encode, Map<String, String> mapNative,
                                        int dataType) {

        return httpPostString(httpUrl, encode, mapNative, true, dataType);
    }

    /**
     * Chain example: it calls httpPostString(url, "UTF-8", map, true), then the five-argument
     * httpPostString with dataType 1, then httpPostString2 with jsonVerifyTypeNew false, and
     * finally okHttpPostString(url, map, true, 1, false).
     */
    public static String httpPostString(String httpUrl, Map<String, String> mapNativePost) {
        return httpPostString(httpUrl, "UTF-8", mapNativePost, true);
    }

    /**
     * The encode argument stops here. okHttpPostString has no charset parameter.
     */
    public static String httpPostString2(String httpUrl, Map<String, String> mapNativePost, String encode,
            boolean needVerify, int dataType, boolean jsonVerifyTypeNew) {
        return okHttpPostString(httpUrl, mapNativePost, needVerify, dataType,jsonVerifyTypeNew);
    }

    /**
     * Always uses the older JSON check (jsonVerifyTypeNew false).
     */
    public static String httpPostString(String httpUrl, String encode, Map<String, String> mapNative,
                                        boolean needVerify, int dataType) {
        return httpPostString2(httpUrl, mapNative, encode, needVerify, dataType,false);
    }

    /**
     * Puts mapNativeGet into the URL's query, unencoded, and posts mapNativePost as form fields
     * through the default verifying POST. With an empty mapNativeGet, the "?" is removed again by
     * deleteCharAt.
     */
    public static String httpPostString(String httpUrl, Map<String, String> mapNativeGet, Map<String, String> mapNativePost) {
        StringBuilder sb = new StringBuilder(httpUrl);
        sb.append("?");
        for (String key : mapNativeGet.keySet()) {
            sb.append(key);
            sb.append("=");
            sb.append(mapNativeGet.get(key));
            sb.append("&");
        }
        sb.deleteCharAt(sb.length() - 1);
        String dstUrl = sb.toString();
        return httpPostString(dstUrl,mapNativePost);
    }

    /**
     * Uploads a file with an HTTP PUT, not a POST, as application/octet-stream, and sends key in
     * the x-oss-callback header. There is no X-Sign-For header and no signature check. A 2xx
     * status returns the body, other codes return the JSON error template with the code, and
     * exceptions go to combinationErrorResult.
     */
    public static String httpPostFile(String httpUrl, final String key,
                                      final String filePath) {
        String responesContent;
        if (TextUtils.isEmpty(httpUrl) || !httpUrl.matches("https?://[^/][\\S]+/.+")) {
            // Both errorDesc and errordesc take the value "url is invalid".
            return requestErrorJson.replace(requestDefultErrorDesc, "url is invalid");
        }
        try {

            // The body streams the file when the request is written, so the file is opened only at
            // that point and must still exist when execute runs.
            HiRequest.Body body = new HiRequest.Body(){
                @Override
                public String contentType() {
                    return "application/octet-stream";
                }

                @Override
                public void writeTo(OutputStream output) throws IOException {
                    // Copies the file in 1024-byte chunks, so the whole file is never held in
                    // memory.
                    byte[] bytes = new byte[1024];
                    File file = new File(filePath);
                    FileInputStream fileInputStream = null;
                    try {
                        fileInputStream = new FileInputStream(file);
                        Log.i(TAG, "file stream:" + fileInputStream.available());
                        int len = 0;
                        while ((len = fileInputStream.read(bytes)) != -1) {
                            output.write(bytes, 0, len);
                        }
                        output.flush();
                    } catch (Exception e) {
                        // Read errors are rethrown so the request does not complete with a partial
                        // body.
                        e.printStackTrace();
                        throw new IOException(e);
                    } finally {
                        // Closes the file in every case, including after the rethrow above.
                        if (fileInputStream != null)
                            fileInputStream.close();
                    }
                }
            };

            HiResponse httpResponse = HttpManager.getHttpApi().put()
                    .body(body)
                    .url(httpUrl)
                    .header("x-oss-callback", key)
                    .execute();
            Log.d(TAG, String.valueOf(httpResponse.getCode()));
            // The body is read before the range check and is replaced on failure.
            responesContent = httpResponse.getBody().string();

            final int httpCode = httpResponse.getCode();
            // Accepts 200 to 299. For example, 403 gives errorCode and errorcode "403", and the
            // text errorDesc becomes HttpError.
            if (200 > httpCode || httpCode >= 300) {
                responesContent = requestErrorJson.replace("000000", String.valueOf(httpResponse.getCode())).replace(errorDetail, "HttpError");
                return responesContent;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "httpPostFile exception:", e);
            responesContent = combinationErrorResult(e);
        }
        return responesContent;
    }

    // Takes the error code between the first "=" and "," of a library exception's text
    private static String combinationErrorResult(Exception e) {
        String res = requestErrorJson;
        // Only exceptions whose toString mentions the library's package name are parsed. Any other
        // exception gets the unchanged requestErrorJson.
        if (e != null && e.toString().contains("com.ju.lib")) {
            String reason = e.toString();
            // Removes spaces first, so "code = 500, msg" becomes "code=500,msg" and the substring
            // below is "500".
            reason = reason.replace(" ", "");
            int index = reason.indexOf("=");
            int indexLast = reason.indexOf(",");
            // Both markers are required, with the "," after the "=". Otherwise the generic
            // template is returned.
            if (index >= 0 && indexLast > index) {
                reason = reason.substring(index + 1, indexLast);

                // Puts the parsed code into both errorCode fields and replaces the text errorDesc
                // with the exception's message.
                res = requestErrorJson.replace("000000", reason).replace(errorDetail, e.getMessage());
            }
        }
        return res;
    }

    /**
     * Uploads one file as a multipart body over a plain HttpURLConnection, with param in the query
     * string and the X-Sign-For header computed from param. It returns the reply decoded as UTF-8.
     * Every exception is logged and leaves the result null, and a null file also returns null,
     * because nothing is sent.
     */
    public static String uploadFile(File file, String RequestURL,
                                    Map<String, String> param, String name, String dataType,
                                    boolean needSetDataType) {
        // 10 * 10000 = 100000 ms, which is 100 seconds, used for both the connect and read
        // timeouts.
        int TIME_OUT = 10 * 10000;
        String CHARSET = "utf-8";
        String result = null;
        // A random UUID separates the parts, so a boundary string is very unlikely to appear in
        // the file bytes.
        String BOUNDARY = UUID.randomUUID().toString();
        String PREFIX = "--", LINE_END = "\r\n";
        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        InputStream is = null;

        Log.d(TAG, "HttpFileUploader: fileSize="
                + (file == null ? -1L : file.length()));

        // param must not be null. This loop runs before the try, so a null map throws
        // NullPointerException to the caller.
        StringBuilder sb = new StringBuilder(RequestURL);
        sb.append("?");
        for (String key : param.keySet()) {
            sb.append(key);
            sb.append("=");
            sb.append(param.get(key));
            sb.append("&");
        }
        // With an empty param this removes the "?", so the bare RequestURL is used.
        sb.deleteCharAt(sb.length() - 1);
        RequestURL = sb.toString();
        HiLog.d("HttpFileUploader", "realUrl=" + RequestURL);
        try {
            URL url = new URL(RequestURL);
            HiLog.d("HttpFileUploader", "begin to connect  ");
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", CHARSET);
            conn.setRequestProperty("connection", "keep-alive");
            // When needSetDataType is false, no Content-Type header is set here, even though a
            // multipart body is still written below.
            if (needSetDataType) {
                conn.setRequestProperty("Content-Type", dataType + ";boundary="
                        + BOUNDARY);
            }

            // Signed over param, which also forms the query string, so the server can check the
            // header against the query.
            String dataHead = HiCloudKey.encyptMapMD5(param);
            conn.setRequestProperty("X-Sign-For", dataHead);
            if (file != null) {

                // getOutputStream opens the connection. With a null file it is never called and
                // the method returns null.
                dos = new DataOutputStream(
                        conn.getOutputStream());
                // Builds the part header: "--" plus the boundary, the Content-Disposition line
                // with name and the file name, the Content-Type line, and then a blank line before
                // the bytes.
                StringBuffer sb1 = new StringBuffer();
                sb1.append(PREFIX);
                sb1.append(BOUNDARY);
                sb1.append(LINE_END);

                sb1.append("Content-Disposition: form-data; name=\"" + name
                        + "\"; filename=\"" + file.getName() + "\""
                        + LINE_END);

                sb1.append("Content-Type: application/octet-stream; charset="
                        + CHARSET + LINE_END);
                sb1.append(LINE_END);
                // Uses the platform default charset for the header text, not CHARSET.
                dos.write(sb1.toString().getBytes());
                is = new FileInputStream(file);
                byte[] bytes = new byte[1024];
                int len = 0;
                while ((len = is.read(bytes)) != -1) {
                    dos.write(bytes, 0, len);
                    HiLog.d("HttpFileUploader", "upload   " + len);

                }
                is.close();
                // The part's bytes end with CRLF, and then "--boundary--" plus CRLF closes the
                // multipart body.
                dos.write(LINE_END.getBytes());
                byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
                        .getBytes();
                dos.write(end_data);
                dos.flush();

                dos.close();

                HiLog.d("HttpFileUploader", "request success");
                // getInputStream sends the request and waits for the status. An error status
                // surfaces as an IOException and is caught below.
                InputStream input = conn.getInputStream();
                ByteArrayOutputStream sb2 = new ByteArrayOutputStream();
                int ss;
                // The reply bytes are collected first and then decoded as UTF-8.
                while ((ss = input.read()) != -1) {
                    sb2.write(ss);
                }
                input.close();
                result = sb2.toString(CHARSET);
                HiLog.d("HttpFileUploader", "result : " + result);

            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            HiLog.d("HttpFileUploader", "URL: " + e.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            HiLog.d("HttpFileUploader", "File: " + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            HiLog.d("HttpFileUploader", "IO: " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            HiLog.d("HttpFileUploader", "Exception: " + e.toString());
        } finally {
            // Runs even after an exception, so the stream, the writer and the connection are
            // released on every path.
            closeQuietly(is);
            closeQuietly(dos);
            if (conn != null) {
                conn.disconnect();
                HiLog.d("HttpFileUploader", "conn.disconnect() end");
            }
        }
        return result;

    }

    /** Closes quietly; null is allowed. Also used by SelfUpgradeUtil. */
    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a form body: the parameters in map order, then "&sign=" and the URL-encoded MD5 of
     * the parameters sorted by key plus MD5_KEY. For example, {b=2, a=1} is hashed as
     * md5("a=1&b=2" + MD5_KEY). A null map returns "".
     */
    private static String getPostSignString(Map<String, String> paramMap) {
        if (paramMap == null) {
            return "";
        }
        String postData = null;
        // The body keeps the map's own order, while the hash uses the sorted order. The server
        // must therefore re-sort the fields to check the sign.
        postData = getSignData(paramMap, false);

        String string = getSignData(paramMap, true);
        Log.i(TAG, "post sign data: " + string);

        String session = MD5_KEY;
        try {
            String md5String = md5(string + session);

            // The MD5 hex is only 0-9 and a-f, so the encoding leaves it unchanged.
            String sign = URLEncoder.encode(md5String, "UTF-8");
            Log.i(TAG, "post sign = " + sign);

            if (!TextUtils.isEmpty(sign)) {
                StringBuilder stringBuilder = new StringBuilder(postData);
                stringBuilder.append("&");
                stringBuilder.append(KEY_SIGN);
                stringBuilder.append("=");
                stringBuilder.append(sign);
                return stringBuilder.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the sign is empty or encoding fails. It returns the sorted string
        // without a sign field.
        return string;
    }

    /**
     * Reads the first two bytes as a big-endian number. data[0] is sign-extended, so {0x01, 0x02}
     * gives 258 but {0xFF, 0x00} gives -256. It needs at least two bytes.
     */
    private static int getShort(byte[] data) {
        return (data[0] << 8) | (data[1] & 0xff);
    }

    /**
     * Joins key=value pairs with "&", URL-encoding the values as UTF-8 through UrlEncoderUtils.
     * The keys are sorted first when sort is true, and entries with a null or empty value are left
     * out.
     */
    private static String getSignData(Map<String, String> params, boolean sort) {
        if (params == null) {
            return "";
        }
        StringBuilder content = new StringBuilder();
        List<String> keys = new ArrayList<String>(params.keySet());
        // Sorting is lexical on String, so uppercase keys come before lowercase ones, and "a10"
        // comes before "a2".
        if (sort) {
            Collections.sort(keys);
        }
        try {
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                String value = params.get(key);
                if (!TextUtils.isEmpty(value)) {
                    content.append((i == 0 ? "" : "&") + key + "="
                            + UrlEncoderUtils.excuteEncode(value, "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return content.toString();
    }

    /**
     * POSTs paramMap as form fields, signed over the map. The 200 handling matches
     * okHttpGetString. Any non-zero dataType gives JSON error strings, not just 1, and every
     * exception ends in "" after it is reported.
     */
    public static String okHttpPostString(String httpUrl, Map<String, String> paramMap,
                                           boolean needVerify, int dataType, boolean jsonVerifyTypeNew){
        Log.i(TAG, "okHttpPostString url = " + httpUrl);
        Log.i(TAG, "post param Map = " + paramMap);
        String response = "";
        long startTime = System.currentTimeMillis();
        try {
            // The map is signed and sent as-is through params, so the signed and sent fields are
            // the same entries.
            String sign = HiCloudKey.encyptMapMD5(paramMap);

            // The cast is needed because addHeader returns a general builder type, while params is
            // a PostFormBuilder method.
            PostFormBuilder builder = ((PostFormBuilder) HttpManager.getHttpApi().postForm()
                    .addHeader("X-Sign-For", sign)).params(paramMap).url(httpUrl);

            HiResponse hiResponse = builder.execute();
            response = hiResponse.getBody().string();
            int code = hiResponse.getCode();
            Log.i(TAG,"post response = " + response);

            if(code == RESULT_OK){
                if(needVerify && !TextUtils.isEmpty(response)) {
                    if(dataType == 0){
                        response = HiCloudKey2.verifySignature(response, publicKey);
                    }else if(1 == dataType
                            && !response.equals(HttpHandler.response304)) {
                        if(jsonVerifyTypeNew) {
                            response = HiCloudKey2.verifySignatureJsonNew(response, publicKey);
                        }else {
                            response = HiCloudKey2.verifySignatureJson(response, publicKey);
                        }
                    }
                }
                Log.i(TAG,"post result = " + response);
                return response;
            }else if(code == RESULT_NOT_MODIFIED ){
                return response304;
            }else if(code == RESULT_BAD_REQUEST){
                long endTime = System.currentTimeMillis();
                BusinessLogReport.reportHttpError("POST",httpUrl,"400",paramMap,String.valueOf(endTime - startTime));
                return response400 + httpUrl + "\"}";
            } else {
                long endTime = System.currentTimeMillis();
                BusinessLogReport.reportHttpError("POST",httpUrl,String.valueOf(code),paramMap,String.valueOf(endTime - startTime));
                // Unlike okHttpGetString, there is no "" case here. Every dataType other than 0
                // gets the JSON template.
                if(dataType == 0){
                    return requestErrorXml.replace(requestDefultErrorDesc, String.valueOf(code));
                }else{
                    return requestErrorJson.replace(requestDefultErrorDesc, String.valueOf(code));
                }
            }
        }catch(HttpException ce) {
            Log.e(TAG, "okHttpPostString", ce);
            long endTime = System.currentTimeMillis();
            BusinessLogReport.reportHttpError("POST",httpUrl,ce.toString(),paramMap,String.valueOf(endTime - startTime));
        } catch (Exception e) {
            Log.e(TAG, "okHttpPostString", e);
            long endTime = System.currentTimeMillis();
            BusinessLogReport.reportHttpError("POST",httpUrl,e.getMessage(),paramMap,String.valueOf(endTime - startTime));
        }
        return "";
    }


}
