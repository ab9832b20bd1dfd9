/*
 * Receives WeChat payment callbacks. On creation it builds and registers an IWXAPI and passes the
 * launching intent to handleIntent, which calls back onResp here. For a pay response, the SDK
 * error code is copied into the static Configs.weChatPayResult, where other code can read the
 * outcome. The activity then finishes after any response.
 */
package com.pro.backups.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pro.backups.activity.BaseActivity;
import com.pro.backups.utils.Configs;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI wxAPI;
    private String TAG="WE_CHAT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册到微信
        wxAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",true);
        wxAPI.registerApp("YOUR_WECHAT_APP_ID");
        wxAPI.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later intents reuse the API instance created in onCreate.
        wxAPI.handleIntent(intent, this);
        Log.i(TAG,"WXEntryActivity onNewIntent");
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.i(TAG,"WXEntryActivity onReq:"+baseReq);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e(TAG,"微信支付回调结果:"+baseResp.transaction+":"+baseResp.errStr+":"+baseResp.errCode+":"+baseResp.getType());
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {//支付
            // The code is stored whatever its value, so success, cancellation and failure are all
            // left for the reader of Configs to tell apart. No toast is shown here.
            Configs.weChatPayResult=baseResp.errCode;
        }
        finish();
    }
}
