/*
 * Builds the JSON body once per start, then a daemon Timer posts it repeatedly through OkhttpUtil.
 * Each reply is read as text on OkHttp's worker thread and handed to the static listener on
 * XJClient on the main thread. The timer is static, so every instance shares it: starting any
 * helper cancels the timer started by any other.
 */
package com.alveno.location.uploadlocation;

import com.alveno.location.xunjimap.XJClient;
import com.alveno.location.xunjimap.utils.CallBackUtil;
import com.alveno.location.xunjimap.utils.L;
import com.alveno.location.xunjimap.utils.OkhttpUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Background collection of all users' locations: every interval ms posts {customer, deviceId} to
 * api and hands the reply to XJClient.userAllBackgroundDataListener. A new start replaces the last.
 */
public class UploadUserLocationHelper {
    /**
     * Shared by every instance, which is why a start on one helper stops the posting begun by
     * another.
     */
    private static Timer timer;
    private final String api;
    /**
     * Period in ms handed to Timer.schedule. It defaults to 0, and Timer.schedule throws
     * IllegalArgumentException for a period of zero or less, so setInterval must be called with a
     * positive value before start.
     */
    private int interval;

    public UploadUserLocationHelper(String api) {
        this.api = api;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void start(String customer, String deviceId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("customer", customer);
        params.put("deviceId", deviceId);
        // Serialised once here, so every tick posts the same customer and deviceId; changing them
        // needs a new start.
        String json = new Gson().toJson(params);
        if (timer != null) timer.cancel();
        // A daemon timer does not keep the process alive on its own.
        timer = new Timer(true);
        // A delay of 0 sends the first post at once, and later posts follow every interval ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                OkhttpUtil.okHttpPostJson(api, json, new CallBackUtil() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        L.e("onFailure", e.getMessage());
                    }

                    @Override
                    public void onResponse(Object response) {
                        // The listener is read at each reply, so one registered after start still
                        // gets later replies; while it is null, replies are dropped.
                        if (XJClient.userAllBackgroundDataListener != null) {
                            XJClient.userAllBackgroundDataListener.onReceiveUserAllLocationData((String) response);
                        }
                    }

                    @Override
                    public Object onParseResponse(Call call, Response response) throws IOException {
                        // Runs on the worker thread and reads the whole body as a string before
                        // OkhttpUtil closes the response.
                        return response.body().string();
                    }
                });
            }
        }, 0, interval);
    }
}
