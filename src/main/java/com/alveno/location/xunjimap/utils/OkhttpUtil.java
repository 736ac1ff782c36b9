/*
 * Sends JSON POSTs on one shared OkHttpClient and reports the outcome through CallBackUtil. The
 * request and onParseResponse run on OkHttp's worker thread. Then either onResponse with the
 * parsed result or onFailure with the exception is posted to the main looper, so UI code can run
 * in them.
 */
package com.alveno.location.xunjimap.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkhttpUtil {
    /**
     * One client for every call, so connections and threads are reused.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** Posts json to url in the background; an answer other than 2xx counts as a failure. */
    public static void okHttpPostJson(String url, String json, final CallBackUtil callBack) {
        // The body is sent with the application/json; charset=utf-8 type.
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                new Handler(Looper.getMainLooper()).post(() -> callBack.onFailure(call, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Try-with-resources closes the response once parsing ends, so onParseResponse
                // must read all it needs from the body before returning.
                try (Response answer = response) {
                    // A non-2xx status becomes an IOException: for example, a 404 turns into "HTTP
                    // 404" and reaches onFailure like a network error.
                    if (!answer.isSuccessful()) throw new IOException("HTTP " + answer.code());
                    Object result = callBack.onParseResponse(call, answer);
                    new Handler(Looper.getMainLooper()).post(() -> callBack.onResponse(result));
                } catch (IOException e) {
                    // Reuses the outer onFailure, so HTTP and parse errors also reach the caller
                    // on the main thread.
                    onFailure(call, e);
                }
            }
        });
    }
}
