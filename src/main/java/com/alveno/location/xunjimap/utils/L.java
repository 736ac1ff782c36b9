package com.alveno.location.xunjimap.utils;

import android.util.Log;

/** Logging; a null message is logged as "null". */
public class L {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
