package com.pro.backups.retrofit;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 打印请求地址和返回内容，返回内容原样交给下一层
 */
public class VLogInterceptor implements Interceptor {
    private static final String TAG = "VLogInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        Log.d(TAG, request.method() + " " + request.url() + " -> " + response.code() + " "
                + response.peekBody(1024 * 1024).string());
        return response;
    }
}
