/*
 * Keeps app-wide state in one eagerly created instance and checks whether the app's process is in
 * the foreground. The device type stays kTaoqu until something sets it.
 */
package com.cynevel.nightlight.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * What the app runs with now: the type of the light picked from the product list.
 */
public class RunningInfo {

    public enum DeviceTypeEnum {
        kTaoqu, kMagic, kDragon, kNaught, kTiger, kRobot
    }

    private static final RunningInfo singleton = new RunningInfo();

    private DeviceTypeEnum deviceType = DeviceTypeEnum.kTaoqu;

    public static RunningInfo getSingleton() {
        return singleton;
    }

    public DeviceTypeEnum getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceTypeEnum deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * True while this app's process is the one the user sees.
     */
    public static boolean isAppOnForeground(Context context) {
        // Looks for a process whose name equals the package name and whose importance is
        // foreground. A null process list counts as not in the foreground.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
