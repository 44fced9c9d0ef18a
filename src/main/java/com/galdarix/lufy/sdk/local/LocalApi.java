/*
 * Singleton facade over local storage: the device ID, boolean flags and last-init time go through
 * AppPreference, and the uncaught-exception log goes through UncaughtExceptionFile. Both are built
 * with AppContextHelper.getContext() when the holder class first loads, so that context must be
 * available before the first getInstance() call.
 */
package com.galdarix.lufy.sdk.local;

import com.galdarix.lufy.sdk.app.AppContextHelper;
import com.galdarix.lufy.sdk.local.file.UncaughtExceptionFile;
import com.galdarix.lufy.sdk.local.preference.AppPreference;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 一些操作本地数据库或者文件系统的API用来收敛这些操作
 */

public class LocalApi {

    /**
     * Holder idiom: the instance is created on the first getInstance() call, and class
     * initialization runs once, so only one instance is ever built.
     */
    private static class SingletonHolder {
        private static LocalApi instance = new LocalApi();
    }

    public static LocalApi getInstance() {
        return SingletonHolder.instance;
    }

    private final AppPreference appPreference = new AppPreference(AppContextHelper.getContext());
    private final UncaughtExceptionFile exceptionFileUtil = new UncaughtExceptionFile(AppContextHelper.getContext());

    private LocalApi() {
    }

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * 存储设备ID
     *
     * @param deviceId 设备ID
     */
    public void setDeviceId(String deviceId) {
        appPreference.setDeviceId(deviceId);
    }

    /**
     * 获取设备ID
     */
    public String getDeviceId() {
        return appPreference.getDeviceId();
    }


    /**
     * 获取异常日志
     */
    public String getUncaughtExceptionLog() {
        return exceptionFileUtil.getDataFromFile();
    }

    /**
     * 清除异常日志
     */
    public void clearExceptionLog() {
        // Clears the log by saving an empty string through the same saveFileData call that
        // appendUncaughtExceptionLog uses.
        exceptionFileUtil.saveFileData("");
    }

    /**
     * 存储异常日志
     */
    public void appendUncaughtExceptionLog(String content) {
        exceptionFileUtil.saveFileData(content);
    }


    /**
     * True when the stored last-init time is before 00:00 today in the default time zone. For
     * example, a last init at 23:00 yesterday gives true, and one at 08:00 today gives false.
     */
    public boolean isFirstInitToday() {
        long lastInitTime = appPreference.getLastInitTime();
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeZone(TimeZone.getDefault());
        // 设置为当天的00:00
        currentCalendar.set(currentCalendar.get(Calendar.YEAR),
                currentCalendar.get(Calendar.MONTH),
                currentCalendar.get(Calendar.DAY_OF_MONTH),
                0, 0, 0);
        currentCalendar.set(Calendar.MILLISECOND, 0);
        return lastInitTime < currentCalendar.getTimeInMillis();
    }

    public void updateLastInitTime() {
        appPreference.updateLastInitTime();
    }

    public void prefSetExtraBoolean(String key, boolean result) {
        appPreference.setExtraBoolean(key, result);
    }

    public boolean prefGetExtraBoolean(String key) {
        return appPreference.getExtraBoolean(key);
    }
}
