/*
 * Inserts one entry into the platform call log through the content resolver, storing the number,
 * call type, start time, duration and a new-entry flag. On devices whose brand string matches the
 * check, it also stores a vendor call type and the SIM's IMSI.
 */
package com.yx.ytx.call.utils;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.provider.CallLog;

public class CallLogUtils {

    public static final int CALL_TYPE_DEFAULT = 0;
    
    public static final int CALL_TYPE_MEIZU = 100;

    public static void insertCallLog(Context context,String callUri,long beginTime,long duration,int callType){
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, callUri);
        values.put(CallLog.Calls.TYPE, callType);
        values.put(CallLog.Calls.DATE, beginTime);
        values.put(CallLog.Calls.DURATION, duration);
        values.put(CallLog.Calls.NEW, "1");
        
        // String.contains is case-sensitive, so the brand string must match this spelling and case
        // exactly.
        if(Build.BRAND.contains("Meizu")) {//适配魅族截取sim卡
            values.put("calltype", CALL_TYPE_MEIZU);
            values.put("imsi", SystemUtils.getImsi(context));
        }

        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }
    
	public static final String CALL_TYPE_KEY = "calltype";
	public static final String IMSI_KEY = "imsi";
}
