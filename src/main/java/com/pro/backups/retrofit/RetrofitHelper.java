/*
 * Builds, once per process, a Retrofit instance over an OkHttp client whose interceptors run in
 * order: attach the Authorization token, log the method, URL and status, then log at BASIC level.
 * getServer turns that instance into a URLConst implementation; responses are parsed with Gson and
 * can be returned as RxJava 2 types.
 */
package com.pro.backups.retrofit;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pro.backups.utils.Configs;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 后台接口，每个请求都带上登录后的 token（Configs.loginData）
 */
public class RetrofitHelper {
    /**
     * Declared volatile so the double-checked locking in getInstance never exposes a half-built
     * object to another thread.
     */
    private static volatile RetrofitHelper mInstance;
    private String TAG = "RetrofitHelper";
    private Retrofit mRetrofit = null;
    HttpLoggingInterceptor loggingInterceptor;

    private RetrofitHelper() {
        loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.e(TAG, "retrofitBack = " + message); //打印retrofit日志
            }
        });
        // BASIC logs only the request and response lines, leaving out headers such as
        // Authorization, as well as the bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request.Builder builder = chain.request().newBuilder();
                    // Configs.loginData is read on every request, so a token set after login
                    // applies without rebuilding the client; header() replaces any Authorization
                    // already present, and a null or empty token sends none.
                    if (Configs.loginData != null && !Configs.loginData.isEmpty())
                        builder.header("Authorization", Configs.loginData);
                    return chain.proceed(builder.build());
                })
                .addInterceptor(new VLogInterceptor())
                .addInterceptor(loggingInterceptor)
                .build();

        // 创建Retrofit
        mRetrofit = new Retrofit.Builder()
                .baseUrl(URLConst.BASE_URL)
                .client(okHttpClient)
                // 回调切到主线程（Android 上 Retrofit 本来就这样；在普通 JVM 上它不会自己切）
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    // 单例模式
    public static RetrofitHelper getInstance() {
        if (mInstance == null) {
            synchronized (RetrofitHelper.class) {
                if (mInstance == null) {
                    mInstance = new RetrofitHelper();
                }
            }
        }
        return mInstance;
    }

    //获取接口服务
    public URLConst getServer() {
        // Each call asks Retrofit for a new URLConst proxy over the same client and converters.
        return mRetrofit.create(URLConst.class);
    }
}
