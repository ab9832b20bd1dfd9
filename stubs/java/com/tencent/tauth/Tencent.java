/*
 * Stand-in for com.tencent.tauth.Tencent from the QQ open SDK, which no registry serves. The real
 * class hands sign-in and sharing to the QQ app, which cannot run here. This small replacement answers
 * as the QQ app would: login() hands back an openid (one per install, kept in SharedPreferences), a
 * new access_token and expires_in; shareToQQ() checks the share bundle and reports it done. Results
 * come on the main thread, as the QQ app's would, after the call returns.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Locale;

public class Tencent {

    private static final String TAG = "Tencent";
    private static final String PREFS = "tencent_stand_in";
    /** 90 days, the lifetime the QQ app gives a token. */
    private static final long EXPIRES_IN_SECONDS = 7776000L;

    private static Tencent instance;

    private final String appId;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();

    private String openId;
    private String accessToken;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext();
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        if (instance == null || !instance.appId.equals(appId)) {
            instance = new Tencent(appId, context);
        }
        return instance;
    }

    /** Signs in and answers listener.onComplete with {ret, openid, access_token, pay_token, expires_in, msg}. */
    public int login(Activity activity, String scope, IUiListener listener) {
        Log.i(TAG, "QQ login stand-in, scope " + scope);
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = "openid_" + appId;
        String id = preferences.getString(key, null);
        if (id == null) {
            id = randomHex(16);
            preferences.edit().putString(key, id).apply();
        }
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", id);
            response.put("access_token", randomHex(16));
            response.put("pay_token", randomHex(16));
            response.put("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
            response.put("msg", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(() -> listener.onComplete(response));
        return 0;
    }

    /** Shares a link (req_type 1): title and targetUrl are required, as the QQ app requires them. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        int type = params.getInt("req_type", 1);
        if (type == 1 && (TextUtils.isEmpty(params.getString("title")) || TextUtils.isEmpty(params.getString("targetUrl")))) {
            mainHandler.post(() -> listener.onError(new UiError(-6, "传入参数不可以为空", "title and targetUrl are required")));
            return;
        }
        Log.i(TAG, "QQ share stand-in: " + params.getString("title") + " " + params.getString("targetUrl"));
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(() -> listener.onComplete(response));
    }

    /**
     * The stand-in starts no QQ activity, so no activity result ever belongs to it: nothing is
     * handled and false is returned.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    private String randomHex(int bytes) {
        byte[] buffer = new byte[bytes];
        random.nextBytes(buffer);
        StringBuilder builder = new StringBuilder();
        for (byte b : buffer) {
            builder.append(String.format(Locale.US, "%02X", b));
        }
        return builder.toString();
    }
}
