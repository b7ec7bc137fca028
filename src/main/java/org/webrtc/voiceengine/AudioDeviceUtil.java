/*
 * Loads per-device audio tuning values into the shared AudioDeviceParam config from locally stored
 * copies, a bundled brand/model table or the server. setAudioDeviceParam prefers a saved private
 * copy, then the copy cached under PARAM_KEY, and only then scans the bundled table. getAudioParam
 * skips the server when a cached copy exists and was stored today; otherwise a successful answer
 * is parsed into the config and cached. parseJSONObject is the shared writer for every path, and
 * savePrivatteParam snapshots the whole config so it wins on later loads.
 */
package org.webrtc.voiceengine;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.gl.softphone.UGoManager;
import com.yx.common.prefs.PrefsUtil;
import com.yx.common.net.usdk.UsdkHttp;
import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.utils.SystemUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioDeviceUtil {

	/**
	 * Spaces are removed before matching and sending, e.g. "A B" becomes "AB".
	 */
	private String brand = Build.BRAND.replaceAll(" ", "");
	private String model = Build.MODEL.replaceAll(" ", "");

	/**
	 * Each key starts with the device IMEI, so every device keeps its own entries; the keys are
	 * built once at class load, which needs USDKCallClient's context to be set by then.
	 */
	private static final String PARAM_KEY = SystemUtils
			.getImei(USDKCallClient.getInstance().getContext()) + "param_key";

	private static final String PRIVATE_KEY = SystemUtils
			.getImei(USDKCallClient.getInstance().getContext()) + "private_key";

	/**
	 * Holds the yy:MM:dd day string of the last answer with result 0.
	 */
	private static final String SAVE_PARAM_TIME_KEY = SystemUtils
			.getImei(USDKCallClient.getInstance().getContext())
			+ "audiodevice_get_time_key";

	/** Cached under PARAM_KEY when the server has no settings for this device. */
	private static final String NO_AUDIO_PARAMS = "NoAudioParams";

	public static AudioDeviceUtil mSingle = null;

	public static AudioDeviceUtil getInstance() {
		if (mSingle == null) {
			mSingle = new AudioDeviceUtil();
		}
		return mSingle;
	}

	private AudioDeviceUtil() {
	}

	/**
	 * 设置参数
	 */
	public void setAudioDeviceParam(Context mContext) {
		// 取设置在本地的接口参数
		String jsonStr = (String) PrefsUtil.getPref(mContext, PRIVATE_KEY, "");
		// The private copy wins, and the PARAM_KEY copy is read only when no private copy is
		// stored.
		if (TextUtils.isEmpty(jsonStr))
			jsonStr = (String) PrefsUtil.getPref(mContext, PARAM_KEY, "");

		// 本地无参数（或服务器无参数标记）则读取适配参数，否则更新到内存
		if (TextUtils.isEmpty(jsonStr) || NO_AUDIO_PARAMS.equals(jsonStr)){
			// An empty store or the no-settings marker falls back to the bundled table.
			getAdapterParameter(mContext,brand, model);
		} else {
			try {
				// A stored string that is not valid JSON is logged and leaves the config
				// unchanged.
				parseJSONObject(new JSONObject(jsonStr));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存当前参数，下一次直接使用
	 * 
	 * @param mContext
	 */
	public void savePrivatteParam(Context mContext) {
		// All nine fields are written, so a later load sets every config value, unlike partial
		// server or table entries.
		try {
			AudioDeviceParam.AudioDevConfig config = AudioDeviceParam.stADevCfg;
			JSONObject json = new JSONObject();
			json.put("recordsource", config.recordsource);
			json.put("recordchannel", config.recordchannel);
			json.put("recordsamplerate", config.recordsamplerate);
			json.put("playstreamtype", config.playstreamtype);
			json.put("playchannel", config.playchannel);
			json.put("playsamplerate", config.playsamplerate);
			json.put("speakermode", config.speakermode);
			json.put("earpiecemode", config.earpiecemode);
			json.put("callmode", config.callmode);
			PrefsUtil.putPref(mContext, PRIVATE_KEY, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按手机品牌和型号读取适配参数
	 *
	 * @param mContext 
	 * @param brand
	 * @param model
	 */

	public void getAdapterParameter(Context mContext,String brand, String model) {
		// 先处理三星手机
		if ("SamSung".equals(brand)) {
			// For the brand checked here, API 8 or API 5 to 7 get fixed values and skip the table;
			// only the fields set here change, and they are cached under PARAM_KEY.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
				AudioDeviceParam.getInstance().getAudioDevCfg().callmode = 3;
				try {
					JSONObject json = new JSONObject();
					json.put("callmode", 3);
					PrefsUtil.putPref(mContext, PARAM_KEY, json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR
					|| Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_0_1
					|| Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
				AudioDeviceParam.AudioDevConfig mDevConfig = AudioDeviceParam.getInstance()
						.getAudioDevCfg();
				mDevConfig.callmode = 0;
				mDevConfig.speakermode = 1;
				try {
					JSONObject json = new JSONObject();
					json.put("callmode", 0);
					json.put("speakermode", 1);
					PrefsUtil.putPref(mContext, PARAM_KEY, json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			}
		}

		String str;
		InputStream ins;
		// Stays true until a table entry matches, and then drives the fallback after the loop.
		boolean isNoHasAdapter = true;
		try{
			// Any failure to open or parse the asset is caught below and leaves the config as it
			// was.
			ins = USDKCallClient.getInstance().getContext().getResources().getAssets().open("audiodeviceparam.txt", android.content.res.AssetManager.ACCESS_STREAMING); 
			str = getStringByInpuStream(ins, "UTF-8");
			JSONArray paramArray = new JSONArray(str);
			JSONObject jsonObject = null;
			String itemBrand = null;
			String itemModel = null;
			//按照手机brand＆model查找参数
			for(int i =0; i < paramArray.length(); i++){
				// Each item is parsed again from its string form; an item with no brand throws and
				// ends the whole scan.
				jsonObject = new JSONObject(paramArray.getString(i));
				itemBrand = jsonObject.getString("brand");
				itemModel = null;
				if(jsonObject.has("model")){
					itemModel = jsonObject.getString("model");
				}
				// The brand must match ignoring case, and so must the model unless the entry omits
				// it, so an entry without a model covers the whole brand. The first match in table
				// order wins.
				if(brand.equalsIgnoreCase(itemBrand) && (model.equalsIgnoreCase(itemModel) || TextUtils.isEmpty(itemModel))){
					isNoHasAdapter = false;
					parseJSONObject(jsonObject);	//将json数据中的配置参数保存到AudioDeviceParam
					
					//save param to cache
					PrefsUtil.putPref(mContext, PARAM_KEY, jsonObject.toString());
					break;
				}
			}
			//no param found
			if(isNoHasAdapter){
				// When no entry matched, callmode 1 is set and cached for the two listed values;
				// for anything else nothing changes.
				if(model.equalsIgnoreCase("Huawei")||model.equalsIgnoreCase("ZTE")){
					AudioDeviceParam.getInstance().getAudioDevCfg().callmode = 1;//华为
					
					JSONObject json = new JSONObject();
					json.put("callmode", 1);
					parseJSONObject(json);
					
					//save param to cache
					PrefsUtil.putPref(mContext, PARAM_KEY, json.toString());
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 解析参数json
	 * @param jsonObject
	 */
	private void parseJSONObject(JSONObject jsonObject) {
		// Only keys that are present are written, so absent fields keep earlier values. Keys are
		// read in fixed order, and the first value that cannot be read as an int stops the rest,
		// e.g. a bad playchannel leaves playchannel and all later fields unchanged.
		AudioDeviceParam.AudioDevConfig mDevConfig = AudioDeviceParam.getInstance().getAudioDevCfg();
		try{
			if (jsonObject.has("recordsource")) {
				mDevConfig.recordsource = jsonObject.getInt("recordsource");
			}
			if (jsonObject.has("recordchannel")) {
				mDevConfig.recordchannel = jsonObject.getInt("recordchannel");
			}
			if (jsonObject.has("recordsamplerate")) {
				mDevConfig.recordsamplerate = jsonObject.getInt("recordsamplerate");
			}
			if (jsonObject.has("playstreamtype")) {
				mDevConfig.playstreamtype = jsonObject.getInt("playstreamtype");
			}
			if (jsonObject.has("playchannel")) {
				mDevConfig.playchannel = jsonObject.getInt("playchannel");
			}
			if (jsonObject.has("playsamplerate")) {
				mDevConfig.playsamplerate = jsonObject.getInt("playsamplerate");
			}
			if (jsonObject.has("speakermode")) {
				mDevConfig.speakermode = jsonObject.getInt("speakermode");
			}
			if (jsonObject.has("earpiecemode")) {
				mDevConfig.earpiecemode = jsonObject.getInt("earpiecemode");
			}
			if (jsonObject.has("callmode")) {
				mDevConfig.callmode = jsonObject.getInt("callmode");
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * 读取流内容
	 * 
	 * @param inputStream
	 * @param codetype
	 */
	public String getStringByInpuStream(InputStream inputStream, String codetype)
			throws IOException {
		// Lines are joined with no separator, which is enough for the JSON table; the reader is
		// closed only when reading finishes without an exception.
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream, codetype));
		StringBuilder sb = new StringBuilder();
		String tmp = null;
		while ((tmp = bufferedReader.readLine()) != null) {
			sb.append(tmp);
		}
		bufferedReader.close();
		return sb.toString();
	}
	
	/**
	 * 封装请求参数
	 * @return
	 */
	private Bundle createAudioParamRequestBundle(){
		Bundle bundle = new Bundle();
		// Each bundle gets a fresh random id.
		bundle.putString("sn", SystemUtils.generateRandomId());
		bundle.putString("brand", brand);
		bundle.putString("model", model);
		bundle.putString("imei", SystemUtils.getImei(USDKCallClient.getInstance().getContext()));
		bundle.putString("ver", UGoManager.getInstance().pub_UGoGetVersion());
		bundle.putString("apilevel", String.valueOf(Build.VERSION.SDK_INT));
		return bundle;
		
	}
	
	/**
	 * 请求硬件参数
	 * @param mContext
	 */
	public void getAudioParam(final Context mContext){
		
		String json = (String) PrefsUtil.getPref(mContext, PARAM_KEY, "");
		String saveTime = (String) PrefsUtil.getPref(mContext, SAVE_PARAM_TIME_KEY, "");
		// The stamp holds only the year, month and day, so the cache expires when the calendar day
		// changes, not after 24 hours.
		String nowTime = new SimpleDateFormat("yy:MM:dd").format(new Date(System.currentTimeMillis()));
		
		//没有超过一天，不请求
		if((json!=null&&json.length()>0)&& (saveTime!=null && saveTime.length()>0) && (nowTime!=null && nowTime.length()>0 && saveTime.equals(nowTime))) {
			return;
		}
		
		UsdkHttp.getInstance().reportDeviceInfo(mContext, new IUSDKHttpCallback() {
			@Override
			public void onSuccess(Object result) {
				String returnJson = (String) result;
				Log.i("USDKHttpUtil", "getAudioParam onSuccess json=" + returnJson);
				try {
					JSONObject jsonObj = new JSONObject(returnJson);
					if (null == jsonObj)
						return;
					Log.i("USDKHttpUtil", UsdkHttp.audioDevicePath + "::" + jsonObj.toString());
					if(jsonObj.has("result")) {
						int statusCode = jsonObj.getInt("result");
						// Any other result code, a missing result or a failed request saves no day
						// stamp, so the next call asks again.
						if(statusCode==0){
							String audiodevice = jsonObj.getString("audiodevice"); 
								if(audiodevice!=null){
									
									// An empty result caches a marker string, so the day's
									// request is not repeated; setAudioDeviceParam then uses the
									// adapter table.
									if(audiodevice.equals("{}")||audiodevice.equals("")){
										PrefsUtil.putPref(mContext, PARAM_KEY, NO_AUDIO_PARAMS);
									}else{
										// 解析参数
										parseJSONObject(jsonObj.getJSONObject("audiodevice"));
										// 保存参数到本地
										PrefsUtil.putPref(mContext, PARAM_KEY, jsonObj.getString("audiodevice"));
									}
									
									
									// The day is stamped only here, after a result 0 answer,
									// whether it held real settings or produced the marker.
									String nowTime = new SimpleDateFormat(
											"yy:MM:dd").format(new Date(System
											.currentTimeMillis()));
									if(nowTime!=null && nowTime.length()>0){
										PrefsUtil.putPref(mContext, SAVE_PARAM_TIME_KEY, nowTime);
									}
								}
						}
					}
				
				} catch (JSONException e) {
					// Malformed JSON or a missing audiodevice key is logged, and nothing is
					// stored.
					e.printStackTrace();
				}
			}
			@Override
			public void onFailed(Object result) {
				Log.i("USDKHttpUtil", "getAudioParam onFailed result=" + result);
			}
		});
	}
}
