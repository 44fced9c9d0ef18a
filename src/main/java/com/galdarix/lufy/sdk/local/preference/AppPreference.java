/*
 * Wraps one private SharedPreferences file that holds the device ID, the last-init timestamp and
 * caller-named boolean flags. Every write uses commit(), which writes synchronously and whose
 * boolean result is ignored here.
 */
package com.galdarix.lufy.sdk.local.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * 存储本App相关信息的类
 */

public class AppPreference {

    private static final String PREF_DEVICE_ID = "pref_device_id"; // 唯一设备ID
    private static final String PREF_LAST_INIT_TIME = "pref_last_init_time"; // 最近激活时间

    private final String PREF_FILE_NAME = "com.galdarix.lufy.sdk.pref";
    private SharedPreferences sharedPreferences;

    public AppPreference(Context appContext) {
        // Calling getApplicationContext() keeps a passed-in Activity from being held through this
        // object.
        sharedPreferences = appContext.getApplicationContext().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }


    /**
     * 存储唯一设备ID
     *
     * @param deviceId 唯一设备ID
     */
    public void setDeviceId(String deviceId) {
        sharedPreferences.edit().putString(PREF_DEVICE_ID, deviceId).commit();
    }

    /**
     * 从SharedPreferences里获取唯一设备ID，如果不存在就返回空值
     */
    public String getDeviceId() {
        return sharedPreferences.getString(PREF_DEVICE_ID, "");
    }

    /**
     * 更新最近激活时间
     */
    public void updateLastInitTime() {
        // Stores epoch milliseconds from the device clock; LocalApi.isFirstInitToday compares this
        // value against today's midnight.
        sharedPreferences.edit().putLong(PREF_LAST_INIT_TIME, (new Date()).getTime()).commit();
    }

    /**
     * 获取最近激活时间，不存在时返回当前时间
     */
    public long getLastInitTime() {
        return sharedPreferences.getLong(PREF_LAST_INIT_TIME, (new Date()).getTime());
    }

    /**
     * Caller-chosen keys live in the same file as the fixed keys above, so they must not reuse
     * those names.
     */
    public void setExtraBoolean(String key, boolean result) {
        sharedPreferences.edit().putBoolean(key, result).commit();
    }


    public boolean getExtraBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }


}
