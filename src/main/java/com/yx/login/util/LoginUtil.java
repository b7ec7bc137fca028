/*
 * Builds a SHA-1 request signature from the values in a URL's query string, and runs the auth-code
 * request, auth-code login and ssid refresh calls through HttpClient against the UsdkHttp host.
 * The two async methods each start a new thread and pass the response JSON to a callback as text,
 * or "1" when the response is null, so the callbacks run on that background thread. refreshSsid
 * blocks its caller and, on success, stores the new ssid in UserSession.
 */
package com.yx.login.util;

import android.content.Context;
import android.text.TextUtils;

import com.yx.common.account.UserSession;
import com.yx.common.net.usdk.UsdkHttp;
import com.yx.login.USDKLoginCallBack;
import com.yx.login.USDKRequestIdentifyCallBack;
import com.yx.login.net.HttpClient;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.utils.CryptoUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil
{
  /**
   * Only parameter values are signed; keys are ignored. Everything up to the first "?" is dropped
   * and the rest is split on "&". Each pair contributes the text after its first "=", or "" if it
   * has no "=". The values are sorted as raw (still encoded) strings, URL-decoded, joined, then
   * the secret is appended. Example: "x?b=2&a=1" gives values ["2","1"], sorted to "12", hashed as
   * "12"+secret.
   */
  public static String signParams(String url, String secret)
  {
    if (url.contains("?"))
    {
      url = url.substring(url.indexOf("?") + 1);
    }

    String[] paramsArray = url.split("&");
    
    // 获取等于号后面的字符串，并作为sign值
    int endIndex;
    ArrayList list;
    String value;
    int i;
    StringBuffer result;
    if (paramsArray == null) {
       return "";
    }
    
    // 把各参数值放到list里面
    list = new ArrayList();
    for (i = 0; i < paramsArray.length; i++) {
       value = "";
       endIndex = paramsArray[i].indexOf("=");
       if (endIndex >= 0) {
           value = paramsArray[i].substring(endIndex + 1);
       }
       list.add(value);
    }
    
    // 对list的参数值排序
    Collections.sort(list, new Comparator<Object>()
    {
      public int compare(Object o1, Object o2) {
          return ((String) o1).compareTo((String) o2);
      }
    });
    
    // 合并参数值
    result = new StringBuffer();
    for (i = 0; i < list.size(); i++) {
       result.append(URLDecoder.decode((String) list.get(i)));
    }
    
    // 加上密钥，并用sha1加密
    result.append(secret);
    return CryptoUtils.sha1(result.toString());
  }
  
  /**
   * Returns at once. The auth-code request runs on its own thread, and the callback receives
   * either the response JSON text or "1" when HttpClient returns null.
   */
  public static void identifyAsync(final Context context, final String key, final String accountId, final String appId, final String phone, final USDKRequestIdentifyCallBack callback)
  {
    new Thread(new Runnable()
    {
      public void run()
      {
          String host = UsdkHttp.currentHost;
          JSONObject result = HttpClient.fetchAuthCode(context, host, key, accountId, appId, phone);
        if (result == null)
        {
                // "1" is the failure marker passed when there is no response object.
                callback.identifyResult("1");
        }
        else
        {
                callback.identifyResult(result.toString());
        }
      }
    }).start();
  }
  
  /**
   * Follows the same thread-and-callback pattern as identifyAsync. It passes authCode for
   * verification and reports through loginResult.
   */
  public static void loginAsync(final Context context, final String key, final String accountId, final String appId, final String phone, final String authCode, final USDKLoginCallBack callback)
  {
    new Thread(new Runnable()
    {
      public void run()
      {
          String host = UsdkHttp.currentHost;
          JSONObject result = HttpClient.verifyAuthCode(context, host, key, accountId, appId, phone, authCode);
        if (result == null)
        {
                callback.loginResult("1");
        }
        else
        {
                callback.loginResult(result.toString());
        }
      }
    }).start();
  }
  
  /**
   * Runs synchronously on the caller's thread. Returns true only when the response has result 0
   * and a non-empty "ssid", which is saved in UserSession. A null response, any other result, an
   * empty ssid, or a missing key (getInt/getString throw JSONException, which is caught) all
   * return false.
   */
  public static boolean refreshSsid(Context context,String key,String accountId,String appId,String oldSsid)
  {
        JSONObject json = HttpClient.refreshSsid(context, UsdkHttp.getBaseUrl() + UsdkHttp.refreshSsidPath, accountId, appId, oldSsid,key);
        if (null != json)
    {
          try
      {
              int result = json.getInt("result");
              if (result == 0)
              {
                  String ssid = json.getString("ssid");  
                  Logger.error("换取新ssid成功", "result=" + result);
                if ((!TextUtils.isEmpty(ssid)))
                {
                  UserSession.getInstance().setSsid(context, ssid);
                  return true;
                }
              }
      }
      catch (JSONException jex)
      {
              jex.printStackTrace();
      } 
    }
    else{
       Logger.error(USDKCallClient.TAG_USDK,"换取新ssid 返回结果为空");
    }
    
    return false;
  }
}
