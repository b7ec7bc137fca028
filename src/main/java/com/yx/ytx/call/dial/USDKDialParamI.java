/*
 * Holds the settings for one outgoing call as mutable fields with getters and setters: the called
 * number and nickname, the dial type, whether to record, a talk-time limit and whether the
 * built-in calling screen is shown.
 */
package com.yx.ytx.call.dial;

import com.yx.api.USDKCommonManager;

public class USDKDialParamI {
	private boolean defaultCallingUIEnable = true;
	public boolean isNeedRecord = false;
	public int dialType = USDKCommonManager.DIALTYPE_OTT;
	public String calledPhone = "";
	/**
	 * Defaults to Short.MAX_VALUE, which is 32767 or 0x7FFF, the top of the 1 to 0x7FFF range
	 * named in the limit-talk-time error message of USDKDialCallback.
	 */
	public long limitTalkTime = Short.MAX_VALUE;
	public String calledNickName = "";
	
	public String getCalledNickName() {
		return calledNickName;
	}
	public void setCalledNickName(String calledNickName) {
		this.calledNickName = calledNickName;
	}
	public boolean isNeedRecord() {
		return isNeedRecord;
	}
	public int getDialType() {
		return dialType;
	}
	public String getCalledPhone() {
		return calledPhone;
	}
	public void setNeedRecord(boolean isNeedRecord) {
		this.isNeedRecord = isNeedRecord;
	}
	public void setDialType(int dialType) {
		this.dialType = dialType;
	}
	public void setCalledPhone(String calledPhone) {
		this.calledPhone = calledPhone;
	}
	public long getLimitTalkTime() {
		return limitTalkTime;
	}
	public void setLimitTalkTime(long limitTalkTime) {
		this.limitTalkTime = limitTalkTime;
	}
	public boolean isDefaultCallingUIEnable() {
		return defaultCallingUIEnable;
	}
	public void setDefaultCallingUIEnable(boolean defaultCallingUIEnable) {
		this.defaultCallingUIEnable = defaultCallingUIEnable;
	}

}
