/*
 * An Android screen that logs a user in with a phone number and a four-digit verification code.
 * Button listeners check the input and pass requests to LoginManager. Every asynchronous reply,
 * and each one-second tick of a resend countdown, is posted as a Message to one Handler, which
 * parses the JSON replies and updates the view. The timer and timeCount are shared between the
 * resend listener and the Handler. A successful login stores the caller phone and ssid in
 * UserSession, restarts the connection service and closes the screen, and onDestroy reports the
 * event counters.
 */
package com.yx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.yx.common.account.ConnectionServiceHelper;
import com.yx.common.account.UserSession;
import com.yx.login.LoginManager;
import com.yx.login.USDKLoginCallBack;
import com.yx.login.USDKRequestIdentifyCallBack;
import com.yx.widget.USDKLoginView;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.report.EventReporter;
import com.yx.ytx.call.client.USDKCallClient;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class USDKLoginActivity extends Activity {
	 
	 private String thirdExtraKey;
	 private String thirdExtraName;
	 private String thirdExtraAppId;
	 private String calledPhone;
	 
	 private Timer timer;
	 
	 /**
	  * Countdown length in milliseconds. The handler divides it by 1000, so a countdown runs for
	  * 60 ticks.
	  */
	 private static final int COUNT_ALL_TIME = 60 * 1000;
	 /**
	  * Ticks counted since the current countdown started. It is reset to 0 when the countdown
	  * expires or a login fails.
	  */
	 private int timeCount;
	 
	 public static final String USER_ACCOUNT_NAME = "login_user_accunt";
	 public static final String USER_ACCOUNT_PASS = "login_user_pass";
	 
	 
	 /** 登录view **/
	 private USDKLoginView loginView;
	 /**  未收到验证码 按钮 **/
	 private View loginRetryText;
	 
	 
	 @Override
	 protected void onCreate(Bundle savedState)
	 {
		 super.onCreate(savedState);
		 
		 
			
		 loginView = new USDKLoginView(this);
		 
		 setContentView(loginView.getContentView());
		 
		 // 增加登录显示按钮的次数
		 EventReporter.getInstance().increment(this, "sdk_login_show");

		 // These extras come from getStringExtra, so each is null when the caller did not supply
		 // it. thirdExtraName prefills the phone field.
		 thirdExtraKey = getIntent().getStringExtra("USDK_ACT_LOGIN_THIRD_KEY_KEY");
		 this.thirdExtraName = getIntent().getStringExtra("USDK_ACT_LOGIN_THIRD_NAME_KEY");
		 this.thirdExtraAppId = getIntent().getStringExtra("USDK_ACT_LOGIN_THIRD_NAME_APPID");
		 // 登录按钮
		 final View btnLogin = loginView.getBtnLogin();
		 // 获取验证码按钮
		 loginRetryText = loginView.getNotReceivedText();
		 loginView.setLoginPhoneNo(thirdExtraName);		 
		 calledPhone = getIntent().getStringExtra("USDK_ACT_LOGIN_CALLED_PHONE_KEY");
		 loginView.getBackBtn().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		 
		 btnLogin.setOnClickListener(new View.OnClickListener()
		 {
			 @Override
			 public void onClick(View v)
			 {
				 // 增加登录的次数
				 EventReporter.getInstance().increment(USDKLoginActivity.this, "sdk_login");
				 
				 String phoneNo = loginView.getLoginPhoneNo();
				 String checkPass = loginView.getLoginCheckPass();
				 
				 // The code must be exactly four characters. For example, "123" or "12345" is
				 // rejected here, before any request is sent.
				 if(TextUtils.isEmpty(phoneNo) || TextUtils.isEmpty(checkPass) || 4 != checkPass.length()){
					 Toast.makeText(USDKLoginActivity.this, "信息填写有误", Toast.LENGTH_SHORT).show();
					 return;
				 }
				
				 LoginManager.getInstance().userLogin(USDKLoginActivity.this, thirdExtraKey, phoneNo, thirdExtraAppId, phoneNo, checkPass, new USDKLoginCallBack() {
					
					@Override
					public void loginResult(String result) {
						// The reply string is forwarded unparsed as msg.obj. All parsing and UI
						// work happen in the handler.
						android.os.Message msg = android.os.Message.obtain(handler);
   		        		msg.what = LOGIN_SELF;
   		        		msg.obj = result;
   		        		handler.sendMessage(msg);
					}
				});
			 }
		 });
		 
		 
		 loginRetryText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// 增加获取验证码的次数
				// 增加重试的次数
				EventReporter.getInstance().increment(USDKLoginActivity.this, "sdk_get_auth_code");

				String phoneNo = loginView.getLoginPhoneNo();
				 if(TextUtils.isEmpty(phoneNo) )
				 { 
					 Toast.makeText(USDKLoginActivity.this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
					 return;
				 }
				 // 检验号码的合法性
				 int phoneLen = phoneNo.length();
				 // Only the length is checked, so any 11-character string passes.
				 if(11 != phoneLen)
				 {
					 Toast.makeText(USDKLoginActivity.this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
					 return;
				 }
				 
				 
				 // The timer is created lazily and set back to null whenever a countdown ends, so
				 // each countdown gets a fresh Timer.
				 if(null == timer)
                 {
                    timer = new Timer();
                 }
				 
				 // The task fires at once and then every 1000 ms. It only posts AUTO_COUNT, and
				 // the handler does all the counting.
				 timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						android.os.Message msg = android.os.Message.obtain(handler);
    	        		msg.what = AUTO_COUNT;
    	        		msg.obj = "count";
    	        		handler.sendMessage(msg);
					}
				}, 0, 1000);
				 
				 
				 // The countdown starts before the request is sent, so the resend link is disabled
				 // even if the request later fails.
				 LoginManager.getInstance().reqeustIdentifyCode(USDKLoginActivity.this, thirdExtraKey, phoneNo, thirdExtraAppId, phoneNo, new USDKRequestIdentifyCallBack() {
					
					@Override
					public void identifyResult(String result) {
						android.os.Message msg = android.os.Message.obtain(handler);
	                	msg.what = REQUEST_IDENTIFY;
	                	msg.obj = result;
	                	handler.sendMessage(msg);
					}
				});
			}
		});
		 
	 }
	
	
	@Override
	protected void onDestroy() {
		EventReporter.getInstance().reportEvents(this);
		// Cancelling the timer stops further AUTO_COUNT messages once the activity is being
		// destroyed.
		if(null != timer)
		{
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
	
	private static final int LOGIN_SELF = 0x10;
	private static final int REQUEST_IDENTIFY = 0x20;
	private static final int AUTO_COUNT = 0x30;
	
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the activity. Replies posted from callbacks are therefore handled there.
	 */
	private Handler handler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		int whatCode = msg.what;
    		String targetString = (String)msg.obj;
    		Logger.verbose(USDKCallClient.TAG_USDK, "whatCode=" + whatCode + "  targetString=" + targetString);

    		// A payload of exactly "1" counts as a network failure for every message type and
    		// skips the switch. The AUTO_COUNT payload "count" never matches it.
    		if(!TextUtils.isEmpty(targetString) && "1".equals(targetString)){
    			Toast.makeText(USDKLoginActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
    			return;
    		}
    		switch (whatCode) {
				case LOGIN_SELF:
				{
					try {
						JSONObject json = new JSONObject(targetString);
						int result = json.getInt("result");
						// A result of 0 means success and requires an "ssid" field. Any other
						// value requires a "msg" field.
						if(0 == result)
 		        		{
 		        			String ssid = json.getString("ssid");
 		        			
 		        			String callPhone = loginView.getLoginPhoneNo();
 		        			// 设定呼叫号码
 		        			UserSession.getInstance().setCallerPhone(USDKLoginActivity.this, callPhone);
 		        			// 设定SSID
 		        			UserSession.getInstance().setSsid(USDKLoginActivity.this, ssid);
 		        			
 		        			
 		        			// 重启service
 		        			USDKLoginActivity context = USDKLoginActivity.this;
 		        			// The app id and key are read and written back unchanged just before
 		        			// the connection service is restarted.
 		        			String currentAppId = UserSession.getInstance().getAppId(context);
 		        			String currentAppKey = UserSession.getInstance().getAppKey(context);
 		        			UserSession.getInstance().setAppId(context, currentAppId);
 		        			UserSession.getInstance().setAppKey(context, currentAppKey);

							// The session switches to normal mode before the restart.
							UserSession.getInstance().setMode(UserSession.MODE_NORMAL);
 		        			ConnectionServiceHelper.restartConnectionService(context);
 	        			    USDKLoginActivity.this.finish();
 		        		}  
		        		else
		        		{
 		        			String msgString = json.getString("msg");
 		        			Toast.makeText(USDKLoginActivity.this, msgString + "", Toast.LENGTH_SHORT).show();
 		        			loginView.changeHintTextShow();
 		        			loginRetryText.setClickable(true);
 		        			// A failed login ends the countdown early and re-enables the resend
 		        			// link, exactly as when the countdown expires.
 		        			timeCount = 0;
 		        			if(null != timer)
							{
 		        				timer.cancel();
							}
 		        			timer = null;
		        		} 
					} catch (JSONException e1) {
						e1.printStackTrace();
						// A malformed login reply shows the network-error toast. A malformed
						// identify reply below is only printed.
						Toast.makeText(USDKLoginActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
					}
					break;
				}
				case REQUEST_IDENTIFY:
				{
					try {
						JSONObject json = new JSONObject(targetString);
						int result = json.getInt("result");
						// Only failures are shown. On success the countdown simply keeps running.
						if(0 != result)
		        		{
 		        			String message = json.getString("msg");
 		        			Toast.makeText(USDKLoginActivity.this, message + "", Toast.LENGTH_SHORT).show();
		        		} 
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
				}
				case AUTO_COUNT:
				{
					// With a 60-second total, this branch runs on the tick where timeCount has
					// reached 60.
					if(timeCount == COUNT_ALL_TIME/1000)
					{
						loginView.changeHintTextShow();
						loginRetryText.setClickable(true);
						timeCount = 0;
						if(null != timer)
						{
							timer.cancel();
						}
	        			timer = null;
					}
					else
					{
						// Seconds left to show. At timeCount 0 it shows 60 and at 59 it shows 1.
						// The next tick, with timeCount 60, ends the countdown.
						int unitValue = (COUNT_ALL_TIME - timeCount*1000)/1000;
						loginView.setCountTextShow(unitValue + "");
						// The link is disabled on every tick, not once, so it stays unclickable
						// for the whole countdown.
						loginRetryText.setClickable(false);
						timeCount++;
					}
					break;
				}
			}
    	}
    };
}
