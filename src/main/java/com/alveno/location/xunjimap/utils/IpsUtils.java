/*
 * Gives walking-time text and the device's Android ID. The ID is read through the context stored
 * by XJLocationSDK.init, which must run first.
 */
package com.alveno.location.xunjimap.utils;

import android.provider.Settings;

import com.alveno.location.xunjimap.XJLocationSDK;

public class IpsUtils {
    private static final int WALKING_METRES_PER_MINUTE = 70;

    /** Walking time for a distance in metres, at least one minute. */
    public static String getDistanceTime(int distance) {
        // Adding 69 before the division rounds up: 70 m gives 1 minute, 71 m gives 2, and 0 m
        // gives 0, which the max raises to 1.
        int minutes = Math.max(1, (distance + WALKING_METRES_PER_MINUTE - 1) / WALKING_METRES_PER_MINUTE);
        return "约" + minutes + "分钟";
    }

    public static String getDeviceID() {
        return Settings.Secure.getString(XJLocationSDK.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
