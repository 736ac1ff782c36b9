package com.alveno.location.xunjimap.utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Callback of OkhttpUtil: onParseResponse runs on the worker thread, then onResponse gets its
 * result, or onFailure the error, on the main thread.
 */
public abstract class CallBackUtil {
    public abstract void onFailure(Call call, Exception e);

    public abstract void onResponse(Object response);

    public abstract Object onParseResponse(Call call, Response response) throws IOException;
}
