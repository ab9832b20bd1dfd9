/*
 * Passes each request down the OkHttp chain, then logs its method, URL and response code and
 * returns the response untouched.
 */
package com.pro.backups.retrofit;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 打印请求地址和返回码，不打印内容（其中有令牌和用户资料），返回内容原样交给下一层
 */
public class VLogInterceptor implements Interceptor {
    private static final String TAG = "VLogInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Logs after proceed, so a call that throws passes out unlogged.
        Response response = chain.proceed(request);
        Log.d(TAG, request.method() + " " + request.url() + " -> " + response.code());
        return response;
    }
}
