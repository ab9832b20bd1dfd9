/*
 * Plain stand-in for the WeChat app and the WeChat open SDK's link to it, which can't run here.
 * It plays the WeChat app's part and answers as WeChat would, by starting the app's own
 * <package>.wxapi.WXEntryActivity (sign-in, share) or <package>.wxapi.WXPayEntryActivity (pay) with
 * the answer in the Intent's extras, under the real SDK's keys:
 *   _mmessage_appPackage = "com.tencent.mm" (marks the Intent as coming from WeChat),
 *   _wxapi_command_type, _wxapi_baseresp_errcode, _wxapi_baseresp_errstr, _wxapi_baseresp_transaction,
 *   sign-in: _wxapi_sendauth_resp_token (the code), _wxapi_sendauth_resp_state; pay: _wxapi_payresp_prepayid.
 * handleIntent reads them back and calls the handler's onResp.
 * Sign-in answers ERR_OK with a new code for the one WeChat user of this install (kept in
 * SharedPreferences, as a WeChat app keeps its signed-in user): "<user>.<random>", from which the
 * stand-in WeChat sign-in server in stubs/server derives the same openid/unionid every time; and the
 * request's state. Share answers ERR_OK; pay answers ERR_USER_CANCEL: nothing is ever paid here.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.UUID;

class WXAppStandIn implements IWXAPI {
    private static final String TAG = "MicroMsg.SDK.StandIn";
    private static final String KEY_APP_PACKAGE = "_mmessage_appPackage";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String PREFS = "wechat_stand_in";

    private final Context context;
    private String appId;

    WXAppStandIn(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        BaseResp resp;
        String entry;
        if (req instanceof SendAuth.Req) {
            SendAuth.Req auth = (SendAuth.Req) req;
            if (TextUtils.isEmpty(auth.scope)) {
                Log.e(TAG, "sendReq fail, scope is empty");
                return false;
            }
            SendAuth.Resp r = new SendAuth.Resp();
            r.errCode = BaseResp.ErrCode.ERR_OK;
            r.code = user() + "." + UUID.randomUUID().toString().replace("-", "");
            r.state = auth.state;
            resp = r;
            entry = ".wxapi.WXEntryActivity";
        } else if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req share = (SendMessageToWX.Req) req;
            if (share.message == null || share.message.mediaObject == null) {
                Log.e(TAG, "sendReq fail, message is empty");
                return false;
            }
            resp = new SendMessageToWX.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            entry = ".wxapi.WXEntryActivity";
        } else if (req instanceof PayReq) {
            PayReq pay = (PayReq) req;
            if (TextUtils.isEmpty(pay.prepayId)) {
                Log.e(TAG, "sendReq fail, prepayId is empty");
                return false;
            }
            PayResp r = new PayResp();
            r.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            r.prepayId = pay.prepayId;
            resp = r;
            entry = ".wxapi.WXPayEntryActivity";
        } else {
            Log.e(TAG, "sendReq fail, unsupported request " + req);
            return false;
        }
        resp.transaction = req.transaction;

        Bundle extras = new Bundle();
        resp.toBundle(extras);
        extras.putString(KEY_APP_PACKAGE, WECHAT_PACKAGE);
        String pkg = context.getPackageName();
        Intent intent = new Intent();
        intent.setClassName(pkg, pkg + entry);
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Log.i(TAG, "sendReq appId=" + appId + ", type=" + req.getType() + ", answer errCode=" + resp.errCode);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            context.startActivity(intent);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> context.startActivity(intent));
        }
        return true;
    }

    /** The WeChat user signed in on this install, made at the first sign-in. */
    private String user() {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String user = preferences.getString("user", null);
        if (user == null) {
            user = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("user", user).apply();
        }
        return user;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !WECHAT_PACKAGE.equals(intent.getStringExtra(KEY_APP_PACKAGE))) {
            Log.e(TAG, "handleIntent fail, intent not from weixin msg");
            return false;
        }
        Bundle extras = intent.getExtras();
        switch (extras.getInt(BaseResp.KEY_COMMAND_TYPE)) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                handler.onResp(new SendAuth.Resp(extras));
                return true;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                handler.onResp(new SendMessageToWX.Resp(extras));
                return true;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                handler.onResp(new PayResp(extras));
                return true;
            default:
                Log.e(TAG, "handleIntent fail, unknown command");
                return false;
        }
    }
}
