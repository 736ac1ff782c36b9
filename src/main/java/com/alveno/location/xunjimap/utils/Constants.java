package com.alveno.location.xunjimap.utils;

import android.content.Context;

/**
 * Settings, with the maker's addresses as defaults. A host or a test may point them elsewhere
 * before XJLocationSDK.init.
 */
public class Constants {
    public static String PARSE_APP_ID = "xjlocation";
    public static String PARSE_SERVER_URL = "https://ma.mapservice.example/parse/";
    public static String USER_LOCATION_API = "https://ma.mapservice.example/user/UserLocation";

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
