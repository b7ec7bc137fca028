package com.yx.ytx.call.manager;

import android.content.Context;

/**
 * USDK 内部 - SharedPreferences 功能
 * 
 */
public abstract class USDKSPManager {

    /**
     * 写入 SharedPreferences
     * 
     * @param context 
     * @param spName 保存空间名称
     * @param key 键
     * @param object （string,boolean,long,float,int）
     */
    public abstract void put2SP(Context context, String spName, String key, Object object);

    /**
     * 读取 SharedPreferences
     * 
     * @param context
     * @param spName 保存空间名称
     * @param key 键
     * @param defValue （string,boolean,long,float,int）
     * @return 存在返回 其他返回 defValue
     */
    public abstract Object getFromSP(Context context, String spName, String key, Object defValue);
}
