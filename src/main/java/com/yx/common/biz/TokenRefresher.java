/*
 * Obtains a call-service token by registering the account through
 * UsdkHttp.registerAccountWithProfile, then stores the phone, token, uid and account id in
 * UserSession. requestToken is the login path: it sends the given profile and finishes by
 * restarting the connection service. refreshToken reuses the stored phone and account id. On
 * success it hands the token to updateToken on the main thread, which stores it again and starts
 * the connection service with a re-request extra. Server errors, a missing token or uid, and
 * exceptions inside the try all go to UserSession.onLoginFailed.
 */
package com.yx.common.biz;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.yx.common.account.ConnectionServiceHelper;
import com.yx.common.account.UserSession;
import com.yx.common.net.bean.result.ResultGetTokenBean;
import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.common.net.usdk.UsdkHttp;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

import org.json.JSONObject;

import static com.yx.ytx.call.client.USDKCallClient.TAG_USDK;

/**
 * token刷新处理
 */

public class TokenRefresher {

    /**
     * 请求token
     * @param context context
     * @param phone phone
     * @param accountId accountId
     * @param nickName nickName
     * @param imgUrl imgUrl
     */
    public static void requestToken(final Context context, final String phone, final String accountId, String nickName, String imgUrl) {
        // 请求token 登陆流程
        UsdkHttp.getInstance().registerAccountWithProfile(context, phone, accountId, nickName, imgUrl, new IUSDKHttpCallback() {
            @Override
            public void onSuccess(Object object) {
                String json = (String) object;
                String token = "";
                String uid = "";
                try {
                    Logger.info(TAG_USDK, "BIZ_ACCESS_TCP" + "json received");
                    JSONObject jsonObject = new JSONObject(json);
                    ResultGetTokenBean resultGetToken = new ResultGetTokenBean(jsonObject);
                    // A response the bean marks unsuccessful is reported with its own message, and
                    // nothing is stored.
                    if (!resultGetToken.isSuccess()) {
                        UserSession.getInstance().onLoginFailed(resultGetToken.getMsg());
                        return;
                    }
                    token = resultGetToken.getInfo().getToken();
                    uid = resultGetToken.getInfo().getUid();
                    // Token and uid must both be non-empty; otherwise the raw response object is
                    // passed to onLoginFailed and nothing is cached.
                    if (TextUtils.isEmpty(token) || TextUtils.isEmpty(uid)) {
                        UserSession.getInstance().onLoginFailed(object);
                        return;
                    }

                    // 缓存
                    UserSession.getInstance().setCallerPhone(context, phone);
                    // The token is stored as the ssid. All four values are written only after both
                    // checks pass, so a failed login leaves the previous session values in place.
                    UserSession.getInstance().setSsid(context, token);
                    UserSession.getInstance().setUid(context, uid);
                    UserSession.getInstance().setAccountId(context, accountId);

                    Logger.info(TAG_USDK, "BIZ_ACCESS_TCP" + "phone =" + phone);
                    // The token is masked in the log, while phone, uid and account id are logged
                    // in full.
                    Logger.info(TAG_USDK, "BIZ_ACCESS_TCP" + "token =***");
                    Logger.info(TAG_USDK, "BIZ_ACCESS_TCP" + "uid =" + uid);
                    Logger.info(TAG_USDK, "BIZ_ACCESS_TCP" + "accountId =" + accountId);

                    // 重启连接服务
                    ConnectionServiceHelper.restartConnectionService(context);
                } catch (Exception e){
                    // Invalid JSON, or any exception from the bean accessors, ends here with the
                    // exception text as the failure message.
                    UserSession.getInstance().onLoginFailed(e.toString());
                }
            }

            @Override
            public void onFailed(Object object){
                Logger.info("BodyStringP25" + " onFailed result=" + object );
                // A transport failure is passed on unchanged with its raw result.
                UserSession.getInstance().onLoginFailed(object);
            }
        });
    }

    /**
     * 同步刷新token处理
     * @param context context
     */
    public static void refreshToken(final Context context) {
        // Both values come from the session written by a previous requestToken or refresh. If
        // either is empty, the method returns without a request and without any failure report.
        final String accountId = UserSession.getInstance().getAccountId(context);
        final String phone = UserSession.getInstance().getCallerPhone(context);
        if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(phone)){
            return;
        }
        // The refresh passes an empty nickname and image url, unlike requestToken.
        UsdkHttp.getInstance().registerAccountWithProfile(context, phone, accountId, "", "", new IUSDKHttpCallback(){
            @Override
            public void onSuccess(Object result) {
                Logger.info("BodyStringP25" + " getTokenAndUpdateToken onSuccess");
                String json = (String) result;
                try{
                    JSONObject jsonObject = new JSONObject(json);
                    ResultGetTokenBean resultGetToken = new ResultGetTokenBean(jsonObject);
                    if (!resultGetToken.isSuccess()){
                        UserSession.getInstance().onLoginFailed(resultGetToken.getMsg());
                        return;
                    }
                    // token is final so the Runnable posted below can capture it.
                    final String token = resultGetToken.getInfo().getToken();
                    String uid = resultGetToken.getInfo().getUid();
                    if(TextUtils.isEmpty(token) || TextUtils.isEmpty(uid)){
                        UserSession.getInstance().onLoginFailed(result);
                        return;
                    }

                    // 缓存
                    UserSession.getInstance().setCallerPhone(context, phone);
                    // updateToken writes the same ssid again, since it stores whatever token it
                    // receives, so the value ends up the same either way.
                    UserSession.getInstance().setSsid(context, token);
                    UserSession.getInstance().setUid(context, uid);
                    UserSession.getInstance().setAccountId(context, accountId);

                    // 重启服务
                    USDKCallClient.getInstance().runInMainThread(new Runnable(){
                        @Override
                        public void run() {
                            // Runs on the main thread through runInMainThread, after all session
                            // values have been stored.
                            updateToken(context, token);
                        }
                    });
                } catch (Exception e){
                    UserSession.getInstance().onLoginFailed(e.toString());
                }
            }

            @Override
            public void onFailed(Object result){
                Logger.info("getTokenAndUpdateToken" + " onFailed result=" + result );
                UserSession.getInstance().onLoginFailed(result);
            }
        });
        return;
    }

    /**
     * 更新token
     * @param context
     * @param newToken
     */
    public static void updateToken(Context context, String newToken) {
        // The token is stored first, so the session holds the new value even if starting the
        // service fails.
        try{
            //new token更新ssid
            Logger.debug(TAG_USDK," 更新 token");
            UserSession.getInstance().setSsid(context,newToken);
            // The intent carries an action and an extra for the connection service, and setPackage
            // limits it to this app's own package.
            Intent intent = new Intent();
            intent.setAction("action.com.yx.callsdk.connectservice");
            intent.putExtra("RECONNECT_ACTION_KEY", "action.com.yx.connection.rerequest");
            intent.setPackage(context.getPackageName());
            // startService can throw, for example IllegalStateException when a background app may
            // not start services on newer Android versions. The catch prints the exception and the
            // reconnect request is dropped.
            context.startService(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
