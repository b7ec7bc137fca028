/*
 * Performs HTTP requests with HttpURLConnection and reports text results either through an
 * IHttpRequestCallback or as return values. post and get hand their work to
 * ThreadPoolManager.executeCached and return at once, while postSync and getSync run the same
 * private request methods on the caller's thread. Every request uses 5 second connect and read
 * timeouts, reads the whole body into memory only on status 200, and decodes it with the platform
 * default charset. pingGet and getString block and return a boolean or the body string instead of
 * using a callback.
 */
package com.yx.common.net.http;

import android.content.Context;
import android.text.TextUtils;

import com.yx.common.account.ThreadPoolManager;
import com.yx.common.account.UserSession;
import com.yx.common.net.interfaces.IHttpRequest;
import com.yx.common.net.interfaces.IHttpRequestCallback;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.utils.NetUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 使用HttpUrlConecction实现 post方式请求
 */
public class HttpUrlRequest implements IHttpRequest {
    /**
     * Returns immediately; the callback is invoked later from the pool thread, not from the
     * caller's thread.
     */
    @Override
    public void post(final Context context, final String url, final Map<String, Object> args, final IHttpRequestCallback callback) {
        ThreadPoolManager.executeCached(new Runnable() {
            @Override
            public void run() {
                requestPost(context, url, args, callback);
            }
        });

    }
/**
 * Blocks for the whole request; on the Android main thread the network call throws
 * NetworkOnMainThreadException, which requestPost catches and reports through onFailed.
 */
@Override
    public void postSync(final Context context, final String url, final Map<String, Object> args, final IHttpRequestCallback callback) {
                requestPost(context, url, args, callback);

    }

    /**
     * Sends args as a form-encoded POST body and reports the outcome to the callback: onSuccess
     * with the body text, or onFailed with the status code or exception message.
     */
    private void requestPost(Context context, String url, Map<String, Object> args, IHttpRequestCallback callback) {
        HttpURLConnection urlConnection=null;
        OutputStream os = null;
        // Set to true just before onSuccess, so an exception thrown from inside onSuccess is
        // logged but not reported again as onFailed.
        boolean answered = false;
        try {
            URL sURL=new URL(url);
            Logger.info(USDKCallClient.TAG_USDK,"http request target=" + sURL);
            urlConnection= (HttpURLConnection) sURL.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setReadTimeout(5000);
            urlConnection.setConnectTimeout(5000);
            String body = NetUtils.buildQuery(args);
            Logger.info(USDKCallClient.TAG_USDK,"http request body=" + body);

            urlConnection.setRequestProperty("Connection", "keep-alive");
            // Counts bytes, not characters, so it matches what is written below; for example "a=é"
            // is 3 characters but 4 bytes in UTF-8.
            urlConnection.setRequestProperty("Content-Length", String.valueOf(body.getBytes().length));
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // The session id from UserSession goes out as the thirdac header only when it is
            // non-empty; without a session the request is sent without it.
            String ssid = UserSession.getInstance().getSsid(context);
            if(!TextUtils.isEmpty(ssid)){
                urlConnection.addRequestProperty("thirdac", ssid);
            }

            // Enables a request body; this must be set before getOutputStream(), which opens the
            // connection.
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);

            os = urlConnection.getOutputStream();
            os.write(body.getBytes());
            os.flush();
            // getResponseCode() waits for the status line; any status other than 200, including
            // other 2xx codes, goes to onFailed as text, for example "404".
            if(urlConnection.getResponseCode()==HttpURLConnection.HTTP_OK){
                InputStream is = urlConnection.getInputStream();
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                int len=-1;
                byte[] buf = new byte[1024];
                // Copies the body in 1024-byte chunks until read returns -1 at end of stream, so
                // the whole response is held in memory.
                while((len=is.read(buf))!=-1){
                    byteOut.write(buf, 0, len);
                }
                is.close();
                byteOut.close();
                // Decoded with the platform default charset, whatever charset the response
                // declares.
                String result = new String(byteOut.toByteArray());
                Logger.info(USDKCallClient.TAG_USDK, "url http result=" + result);
                answered = true;
                callback.onSuccess(result);
            }
            else {
                String msg = urlConnection.getResponseCode() + "";
                Logger.info(USDKCallClient.TAG_USDK, "url http request fail getResponseCode=" + msg);
                callback.onFailed(msg);
            }
        }catch (Exception e){
            // getMessage() can be null, so onFailed may receive null here.
            String msg = e.getMessage();
            Logger.info(USDKCallClient.TAG_USDK, "url =" + url);
            Logger.info(USDKCallClient.TAG_USDK, "url http request fail Exception=" + msg);
            if (!answered) {
                callback.onFailed(msg);
            }
        }finally {
            // Runs on every path: the stream is closed and the connection disconnected, and errors
            // while doing so are only printed.
            if(os!=null){
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                os = null;
            }
            if(urlConnection!=null){
                try {
                    urlConnection.disconnect();
                }catch (Exception e){
                   e.printStackTrace();
                }
            }
                urlConnection=null;
          }
    }

    @Override
    public void get(final Context context, final String url, final IHttpRequestCallback callback) {
        ThreadPoolManager.executeCached(new Runnable() {
            @Override
            public void run() {
                requestGet(context, url, callback);
            }
        });
    }

    @Override
    public void getSync(Context context, String url, IHttpRequestCallback callback) {
                requestGet(context, url, callback);
    }

    /**
     * Same response handling and callback rules as requestPost, but a plain GET with no body, no
     * Content-Type and no thirdac session header.
     */
    private void requestGet(Context context, String url, IHttpRequestCallback callback) {
        HttpURLConnection urlConnection=null;
        boolean answered = false;
        try {
            URL sURL=new URL(url);
            Logger.info(USDKCallClient.TAG_USDK,"http request target=" + sURL);
            urlConnection= (HttpURLConnection) sURL.openConnection();
            urlConnection.setReadTimeout(5000);
            urlConnection.setConnectTimeout(5000);
            // Opens the connection before asking for the status; a timeout here or in
            // getResponseCode() ends up in the catch below.
            urlConnection.connect();

            if(urlConnection.getResponseCode()==HttpURLConnection.HTTP_OK){
                InputStream is = urlConnection.getInputStream();
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                int len=-1;
                byte[] buf = new byte[1024];
                while((len=is.read(buf))!=-1){
                    byteOut.write(buf, 0, len);
                }
                is.close();
                byteOut.close();
                String result = new String(byteOut.toByteArray());
                Logger.info(USDKCallClient.TAG_USDK, "url http result=" + result);
                // As in requestPost, this keeps an exception thrown by onSuccess from also
                // triggering onFailed.
                answered = true;
                callback.onSuccess(result);
            }
            else {
                String msg = urlConnection.getResponseCode() + "";
                Logger.info(USDKCallClient.TAG_USDK, "url http request fail getResponseCode=" + msg);
                // The status code is passed as a string, for example "500", not as an int.
                callback.onFailed(msg);
            }
        }catch (Exception e){
            String msg = e.getMessage();
            Logger.info(USDKCallClient.TAG_USDK, "url =" + url);
            Logger.info(USDKCallClient.TAG_USDK, "url http request fail Exception=" + msg);
            if (!answered) {
                callback.onFailed(msg);
            }
        }finally {
            if(urlConnection!=null){
                try {
                    urlConnection.disconnect();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            urlConnection=null;
        }
    }

    /**
     * Blocking check: returns false when the URL is malformed or opening, connecting or reading
     * the status throws, for example an unknown host or a timeout after 5 seconds.
     */
    @Override
    public boolean pingGet(Context context, String url){
        HttpURLConnection urlConnection=null;
        try {
            URL sURL=new URL(url);
            Logger.info(USDKCallClient.TAG_USDK,"ping target=" + sURL);
            urlConnection= (HttpURLConnection) sURL.openConnection();
            urlConnection.setReadTimeout(5000);
            urlConnection.setConnectTimeout(5000);
            urlConnection.connect();

            // A non-200 status is only logged here and does not change the result.
            if(urlConnection.getResponseCode()!=HttpURLConnection.HTTP_OK){
                String msg = urlConnection.getResponseCode() + "";
                Logger.info(USDKCallClient.TAG_USDK, "ping fail getResponseCode=" + msg);
            }
        }catch (Exception e){
            String msg = e.getMessage();
            Logger.info(USDKCallClient.TAG_USDK, "ping fail Exception=" + msg);
            // The finally block still disconnects before this false reaches the caller.
            return false;
        }finally {
            if(urlConnection!=null){
                try {
                    urlConnection.disconnect();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            urlConnection=null;
        }
        // the host answered, so it counts as reachable whatever the response code
        return true;

    }

    /**
     * Blocking GET that returns the body only for status 200; any other status or any exception
     * returns null, and the reason appears only in the log.
     */
    @Override
    public String getString(Context context, final String url) {
        HttpURLConnection urlConnection=null;
        try {
            URL sURL=new URL(url);
            Logger.info(USDKCallClient.TAG_USDK,"http request target=" + sURL);
            urlConnection= (HttpURLConnection) sURL.openConnection();
            urlConnection.setReadTimeout(5000);
            urlConnection.setConnectTimeout(5000);
            urlConnection.connect();

            if(urlConnection.getResponseCode()==HttpURLConnection.HTTP_OK){
                InputStream is = urlConnection.getInputStream();
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                int len=-1;
                byte[] buf = new byte[1024];
                while((len=is.read(buf))!=-1){
                    byteOut.write(buf, 0, len);
                }
                is.close();
                byteOut.close();
                String result = new String(byteOut.toByteArray());
                Logger.info(USDKCallClient.TAG_USDK, "url http result=" + result);
                // Returning here still runs finally, so the connection is disconnected after the
                // body has been read.
                return result;
            }
            else {
                String msg = urlConnection.getResponseCode() + "";
                Logger.info(USDKCallClient.TAG_USDK, "url http request fail getResponseCode=" + msg);
            }
        }catch (Exception e){
            String msg = e.getMessage();
            Logger.info(USDKCallClient.TAG_USDK, "url =" + url);
            Logger.info(USDKCallClient.TAG_USDK, "url http request fail Exception=" + msg);
        }finally {
            if(urlConnection!=null){
                try {
                    urlConnection.disconnect();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            urlConnection=null;
        }
        return null;
    }
}
