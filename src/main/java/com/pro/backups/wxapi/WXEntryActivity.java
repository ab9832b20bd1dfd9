/*
 * Receives WeChat SDK callbacks for sharing and login. On creation it builds and registers an
 * IWXAPI, then passes the launching intent to handleIntent, which calls back onReq or onResp on
 * this activity. onResp shows a toast for a cancelled or failed share and stores the login code in
 * the static Configs.weChatLoginResult for other code to read. It then closes the activity.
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
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI wxAPI;
    private String TAG="WE_CHAT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册到微信
        wxAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",true);
        wxAPI.registerApp("YOUR_WECHAT_APP_ID");
        // This must run after wxAPI is created, because it dispatches the launching intent's
        // result to onReq or onResp below.
        wxAPI.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This reuses the wxAPI built in onCreate, so an intent delivered to an already running
        // instance is dispatched the same way.
        wxAPI.handleIntent(intent, this);
        Log.i(TAG,"WXEntryActivity onNewIntent");
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.i(TAG,"WXEntryActivity onReq:"+baseReq);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e(TAG,"微信登录分享回调结果:"+baseResp.transaction+":"+baseResp.errStr+":"+baseResp.errCode+":"+baseResp.getType());
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {//分享
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK://分享成功
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL://分享取消
                    showToast("分享取消");
                    break;
                default://分享失败
                    showToast("分享失败");
                    break;
            }
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {//登录
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            // Only whether a code is present is logged, not its value. A null code is still stored
            // below.
            Log.i(TAG,"微信登录>" + (resp.code != null));
            Configs.weChatLoginResult=resp.code;
        }
        // This runs for every response type, so the activity closes after any callback, including
        // types not handled above.
        finish();
    }
}
