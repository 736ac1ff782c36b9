/*
 * Shows short toasts with the application context stored by XJLocationSDK.init, so init must have
 * run before either method is called.
 */
package com.alveno.location.xunjimap.utils;

import android.widget.Toast;

import com.alveno.location.xunjimap.XJLocationSDK;

/** Short toasts in the SDK's context. */
public class T {
    public static void showShort(int resId) {
        Toast.makeText(XJLocationSDK.context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(String text) {
        Toast.makeText(XJLocationSDK.context, text, Toast.LENGTH_SHORT).show();
    }
}
