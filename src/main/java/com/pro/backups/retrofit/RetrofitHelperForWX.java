/*
 * Builds a single shared Retrofit client with Gson conversion and RxJava2 call adapters over one
 * OkHttp client, and hands out service proxies from it. getInstance creates the helper on its
 * first call, using double-checked locking on the volatile field. getServer then makes interface
 * proxies that share that client and base URL.
 */
package com.pro.backups.retrofit;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHelperForWX {
    private static volatile RetrofitHelperForWX mInstance;
    private String TAG = "RetrofitHelper";
    private Retrofit mRetrofit = null;
    HttpLoggingInterceptor loggingInterceptor;

    private RetrofitHelperForWX(String baseUrl) {
        loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.e(TAG, "retrofitBack = " + message); //打印retrofit日志
            }
        });
        // At level NONE this interceptor writes nothing, so the Log.e callback stays silent until
        // the level is raised.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        // Interceptors run in the order they are added, so each call passes VLogInterceptor before
        // the logging interceptor.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new VLogInterceptor())
                .addInterceptor(loggingInterceptor)
                .build();


        // 创建Retrofit
        mRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
    // 单例模式
    public static RetrofitHelperForWX getInstance(String baseUrl) {
        // Only the first caller's baseUrl is used, and later calls get the same instance whatever
        // URL they pass.
        if (mInstance == null) {
            synchronized (RetrofitHelperForWX.class) {
                if (mInstance == null) {
                    mInstance = new RetrofitHelperForWX(baseUrl);
                }
            }
        }
        return mInstance;
    }

    //获取接口服务
    public URLConst getServer() {
        return mRetrofit.create(URLConst.class);
    }

    public <T> T getServer(Class<T> service) {
        return mRetrofit.create(service);
    }
}
