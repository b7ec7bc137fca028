/*
 * Sends three kinds of signed HTTP GET requests to the login server: one asks for a verification
 * code, one checks the code, and one exchanges an ssid for a new one. Each method builds its query
 * in the same order. It adds its own parameters, then the shared ones from appendCommonParams, and
 * then signs the whole URL string with LoginUtil.signParams and appends the result as "sign". The
 * request goes out with a fresh nonce header. A 200 body goes through readStream and comes back as
 * a JSONObject, and every other outcome comes back as null.
 */
package com.yx.login.net;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;

import com.yx.common.net.usdk.UsdkHttp;
import com.yx.login.util.LoginUtil;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.utils.NetworkUtils;
import com.yx.ytx.call.utils.SystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 同步网络请求类，包括 1 获取验证码接口 2 验证验证码接口 3 换取新ssid的接口
 */
public class HttpClient {

    /**
     * 组装公共参数
     *
     * @param url 基url
     */
    public static StringBuilder appendCommonParams(StringBuilder url) {
        // If encoding fails, osv stays empty and the parameter is still appended with an empty
        // value.
        String osv = "";
        try {
            osv = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The sn value is produced once per call and is appended before signing, so it is covered
        // by the signature.
        String sn = SystemUtils.generateRandomId();
        // Each parameter starts with "&", so the caller must already have written at least one
        // parameter after "?"; all three request methods do.
        url.append("&sn=").append(sn);
        // pv, appv and apiv are fixed at 1, 0 and 1.
        url.append("&pv=").append("1");
        url.append("&osv=").append(osv);
        url.append("&appv=").append("0");
        url.append("&apiv=").append("1");
        // Returns the same builder it was given, now extended, so callers may keep using either
        // reference.
        return url;
    }

    /**
     * 获取验证码界面调用
     */
    public static JSONObject fetchAuthCode(Context context, String baseUrl, String key, String accountId, String appId,
                                           String phone) {
        StringBuilder builder = new StringBuilder();
        // The endpoint is baseUrl plus the path constant from UsdkHttp, followed by the query
        // separator.
        builder.append(baseUrl).append(UsdkHttp.getAuthCodePath+"?");
        // None of them is URL-encoded.
        builder.append("accountid=").append(accountId);
        builder.append("&appid=").append(appId);
        builder.append("&phone=").append(phone);
        // 增加公共参数

        builder = appendCommonParams(builder);
        String content = builder.toString();
        // The signed text is the full URL so far (base, path, own parameters and common
        // parameters), so changing the base URL or the parameter order changes the signature.
        String sign = LoginUtil.signParams(content, key);
        // The sign parameter is appended last, so it is not part of the string it signs.
        builder.append("&sign=").append(sign);
        String url = builder.toString();
        // Declared outside the try so the finally block can close it.
        InputStream is = null;
        int responseCode = -1;


        Logger.verbose(USDKCallClient.TAG_USDK, "请求获取验证码:" + url);
        try {
            // Every space is removed before parsing; a malformed URL throws and ends as a null
            // return.
            URL murl = new URL(url.replaceAll(" ", ""));
            HttpURLConnection urlConnection;
            // Only this method considers a proxy. On Wi-Fi with a system default proxy host it
            // connects through an HTTP proxy at that host and the default port, and otherwise it
            // connects directly.
            String proxyHost = Proxy.getDefaultHost();
            if (NetworkUtils.isWifiConnected(context) && proxyHost != null) {
                java.net.Proxy proxy = new java.net.Proxy(
                        java.net.Proxy.Type.HTTP, new InetSocketAddress(
                        proxyHost, Proxy.getDefaultPort()));
                urlConnection = (HttpURLConnection) murl.openConnection(proxy);
            } else {
                urlConnection = (HttpURLConnection) murl.openConnection();
            }
            urlConnection.setDoInput(true);
            urlConnection.setDoInput(true);
            // 设置连接超时
            urlConnection.setConnectTimeout(10000);
            // 设置读取数据超时
            urlConnection.setReadTimeout(10000);
            urlConnection.setRequestProperty("Accept-Charset", "utf-8");
            // Asks the server to close the connection after the response rather than keep it for
            // reuse.
            urlConnection.setRequestProperty("Connection", "close");
            // A new nonce is generated for each request and sent in the SecurityFlag header.
            String nonce = SystemUtils.generateEncodedNonce();
            urlConnection.setRequestProperty("SecurityFlag", nonce);

            urlConnection.connect();
            responseCode = urlConnection.getResponseCode();
            Logger.verbose(USDKCallClient.TAG_USDK, "请求获取验证码返回结果码:" + responseCode);
            // Any status other than 200 skips the body and falls through to return null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = urlConnection.getInputStream();
                String s = readStream(is);
                // A body that is not a JSON object makes the constructor throw, and the catch
                // below turns that into a null return.
                JSONObject jsonResult = new JSONObject(s);
                Logger.verbose(USDKCallClient.TAG_USDK, "请求获取验证码返回结果:" + jsonResult.toString());
                return jsonResult;
            }
        } catch (Exception e) {
            // Timeouts (10 s to connect, 10 s to read), IO errors and JSON errors are all printed
            // and swallowed here.
            e.printStackTrace();
        } finally {
            try {
                // The stream is non-null only after a 200, and readStream has normally closed it
                // already.
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }



       // Null covers network failure, a non-200 status and an unparsable body alike, so callers
       // must check for it.
       return null;
    }

    /**
     * 验证验证码
     *
     * @param context        上下文
     * @param baseUrl        登录的url
     * @param key            签名的key
     * @param accountId      作为accountid参数
     * @param appId          作为appid参数
     * @param phone          手机号
     * @param authCode       验证码
     * @return 验证结果
     */
    public static JSONObject verifyAuthCode(Context context,
                                            String baseUrl, String key, String accountId, String appId, String phone, String authCode) {
        StringBuilder builder = new StringBuilder();
        // Parameter order here is accountid, phone, authcode, appid, which differs from
        // fetchAuthCode; the signature depends on this exact order.
        builder.append(baseUrl).append(UsdkHttp.authCodeLoginPath+"?");
        builder.append("accountid=").append(accountId);
        builder.append("&phone=").append(phone);
        builder.append("&authcode=").append(authCode);
        builder.append("&appid=").append(appId);
        // 增加公共参数
        builder = appendCommonParams(builder);
        // Signed over the full URL including the auth code, then sign is appended last.
        String sign = LoginUtil.signParams(builder.toString(), key);
        builder.append("&sign=").append(sign);
        String url = builder.toString();
        InputStream is = null;
        int responseCode = -1;
        try {
            URL murl = new URL(url.replaceAll(" ", ""));
            Logger.verbose(USDKCallClient.TAG_USDK, "请求验证验证码:" + url);
            // Always a direct connection; no proxy handling as in fetchAuthCode.
            HttpURLConnection urlConnection = (HttpURLConnection) murl
                    .openConnection();
            urlConnection.setDoInput(true);
            // 设置连接超时
            urlConnection.setConnectTimeout(10000);
            // 设置读取数据超时
            urlConnection.setReadTimeout(10000);
            urlConnection.setRequestProperty("Accept-Charset", "utf-8");
            urlConnection.setRequestProperty("Connection", "close");
            String nonce = SystemUtils.generateEncodedNonce();
            urlConnection.setRequestProperty("SecurityFlag", nonce);
            urlConnection.connect();
            responseCode = urlConnection.getResponseCode();
            Logger.verbose(USDKCallClient.TAG_USDK, "请求验证验证码请求http结果码:" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = urlConnection.getInputStream();
                String s = readStream(is);
                JSONObject jsonResult = new JSONObject(s);
                Logger.verbose(USDKCallClient.TAG_USDK, "请求验证验证码请求结果:" + jsonResult.toString());
                // Returned as is; interpreting the server's result fields is left to the caller.
                return jsonResult;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Null return means the same as in fetchAuthCode: failure of any kind.
        return null;
    }



    /**
     * 获取新的ssid
     *
     * @param context     上下文
     * @param baseUrl     获取ssid的url
     * @param accountId   作为accountid参数
     * @param appId       作为appid参数
     * @param ssid        ac上保存的ssid
     * @param sigkey      签名的key
     * @return 请求结果
     */
    public static JSONObject refreshSsid(Context context,
                                         String baseUrl, String accountId, String appId, String ssid,
                                         String sigkey) {


        StringBuilder builder = new StringBuilder();
        // baseUrl is used as the complete endpoint; no path constant is appended here.
        builder.append(baseUrl).append("?");
        builder.append("accountid=").append(accountId);
        builder.append("&appid=").append(appId);
        // The ssid is URL-encoded with the one-argument URLEncoder.encode, which uses the platform
        // default charset. The encoding happens before signing, so the signature covers the
        // encoded form.
        builder.append("&ssid=").append(URLEncoder.encode(ssid));

        // 增加公共参数
        builder = appendCommonParams(builder);

        // Only the endpoint is logged: the query carries the session id.
        Logger.error(USDKCallClient.TAG_USDK, "不签名url" + baseUrl);
        // The signing key is the last argument of this method, unlike the other two requests.
        String sign = LoginUtil.signParams(builder.toString(), sigkey);
        builder.append("&sign=").append(sign);

        String url = builder.toString();
        Logger.error(USDKCallClient.TAG_USDK, "请求换取新的SSID" + baseUrl);
        InputStream is = null;
        int responseCode = -1;
        try {
            // The space stripping runs after signing, on the already signed URL.
            URL murl = new URL(url.replaceAll(" ", ""));
            Logger.verbose(USDKCallClient.TAG_USDK, "ac 过期，请求换取新ssid:" + baseUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) murl
                    .openConnection();
            urlConnection.setDoInput(true);
            // 设置连接超时
            urlConnection.setConnectTimeout(10000);
            // 设置读取数据超时
            urlConnection.setReadTimeout(10000);
            urlConnection.setRequestProperty("Accept-Charset", "utf-8");
            urlConnection.setRequestProperty("Connection", "close");
            String nonce = SystemUtils.generateEncodedNonce();
            urlConnection.setRequestProperty("SecurityFlag", nonce);
            urlConnection.connect();
            responseCode = urlConnection.getResponseCode();
            Logger.verbose(USDKCallClient.TAG_USDK, "ac 过期，请求换取新ssid:http结果码:" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = urlConnection.getInputStream();
                String s = readStream(is);
                JSONObject jsonResult = new JSONObject(s);
                // Only the integer "result" field is logged; optInt gives 0 when it is missing or
                // not numeric.
                Logger.verbose(USDKCallClient.TAG_USDK, "ac 过期，请求换取新ssid:请求结果:"
                        + jsonResult.optInt("result"));
                return jsonResult;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Static and synchronized, so concurrent callers on any thread are serialized on the class
     * while a whole body is read.
     */
    synchronized public static String readStream(InputStream inputStream) {
        String json = null;
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            int len = -1;
            byte[] byteBuffer = new byte[1024];
            // Copies up to 1024 bytes per read until read returns -1 at end of stream; an empty
            // body yields an empty string.
            while ((len = inputStream.read(byteBuffer)) != -1) {
                bos.write(byteBuffer, 0, len);
            }
            bos.flush();
            bos.close();
            // Closes the caller's stream, so callers must not read from it afterwards.
            inputStream.close();
            // The bytes are decoded with the platform default charset.
            json = bos.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null only if reading threw; an empty stream still gives an empty string.
        return json;
    }
}
