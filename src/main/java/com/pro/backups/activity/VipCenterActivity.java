/*
 * Sells membership plans and takes payment for them. On create it fills the header from the shared
 * cached user in Configs.userBean and starts two concurrent requests: one loads the VIP plan list
 * and binds it to the list view, the other loads the other-package list, which stays unbound until
 * its tab is clicked. Pressing the open button runs a chain of calls: createOrder sends the chosen
 * plan, toPay sends the returned order id with the payment method, and the server's reply is
 * handed to the Alipay SDK or the WeChat SDK. Alipay results come back through aliPayHandler,
 * while WeChat results are read from Configs.weChatPayResult in onResume. On success the user is
 * reloaded and returnCode becomes 1002, which finish passes to setResult.
 */
package com.pro.backups.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.adapter.VipAdapter;
import com.pro.backups.adapter.VipOtherAdapter;
import com.pro.backups.bean.UserBean;
import com.pro.backups.bean.VipAllSetBean;
import com.pro.backups.bean.VipOtherSetBean;
import com.pro.backups.bean.WeChatPayBean;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.FileUtils;
import com.pro.backups.utils.WaitingView;
import com.pro.backups.utils.ali.PayResult;
import com.pro.backups.view.SureDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VipCenterActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_tips;
    private TextView tv_tv_tips_second;
    private ImageView iv_icon;
    private TextView tv_name;
    private TextView tv_phone;
    private LinearLayout lin_vip;
    private LinearLayout lin_up;
    private TextView lin_vip_tv;
    private TextView lin_up_tv;
    private View lin_vip_view;
    private View lin_up_view;
    private RecyclerView rv;
    private Button btn_ali;
    private Button btn_wechat;
    private Button btn_open;
    private TextView tv_vip_time01;
    private TextView tv_vip_time02;

    /**
     * VIP plans, filled by getAll with the first entry preselected; createOrder reads index
     * chooseItem01 from it, so that index must exist before the open button is pressed on the VIP
     * tab.
     */
    private List<VipAllSetBean.DataBean> dataBeanList = new ArrayList<>();
    /**
     * Other packages, filled by getOther; only shown once the lin_up tab creates a VipOtherAdapter
     * over it, and scanned by createOrder for the entry whose select flag is set.
     */
    private List<VipOtherSetBean.DataBean> dataBeanListForOther = new ArrayList<>();
    private IWXAPI wxAPI;
    /**
     * Decides which list createOrder reads and which "type" value ("1" or "2") it sends; onClick
     * sets it only to 1 or 2.
     */
    public int chooseType = 1;//当前筛选的类型 1:vip 2:其他套餐
    /**
     * Public, so it can be set from outside this class; createOrder uses it as the index into
     * dataBeanList.
     */
    public int chooseItem01 = 0;//选择的item
    public int chooseItem02 = 0;//选择的item
    /**
     * Sent to the server as "payType" and, in toPay's response, picks the Alipay or the WeChat
     * path.
     */
    private int payType = 1;//支付方式 1:支付宝 2:微信
    /**
     * Handed to setResult by every finish call; it starts at 1000 and becomes 1002 after either
     * payment path reports success.
     */
    private int returnCode = 1000;//支付返回code 1000 没充值 1002 已充值
    private int formType = 0;//页面来源类型，为1时支付成功后直接关闭

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_center);
        iv_back = findViewById(R.id.iv_back);
        tv_tips = findViewById(R.id.tv_tips);
        tv_tv_tips_second = findViewById(R.id.tv_tv_tips_second);
        iv_icon = findViewById(R.id.iv_icon);
        tv_name = findViewById(R.id.tv_name);
        tv_phone = findViewById(R.id.tv_phone);
        lin_vip = findViewById(R.id.lin_vip);
        lin_up = findViewById(R.id.lin_up);
        lin_vip_tv = findViewById(R.id.lin_vip_tv);
        lin_up_tv = findViewById(R.id.lin_up_tv);
        lin_vip_view = findViewById(R.id.lin_vip_view);
        lin_up_view = findViewById(R.id.lin_up_view);
        rv = findViewById(R.id.rv);
        btn_ali = findViewById(R.id.btn_ali);
        btn_wechat = findViewById(R.id.btn_wechat);
        btn_open = findViewById(R.id.btn_open);
        tv_vip_time01 = findViewById(R.id.tv_vip_time01);
        tv_vip_time02 = findViewById(R.id.tv_vip_time02);


        iv_back.setOnClickListener(this);
        lin_vip.setOnClickListener(this);
        lin_up.setOnClickListener(this);
        btn_ali.setOnClickListener(this);
        btn_wechat.setOnClickListener(this);
        btn_open.setOnClickListener(this);

        // Defaults to 0 when the caller passes no "TYPE" extra, so the screen stays open after
        // paying unless the caller asks otherwise.
        formType = getIntent().getIntExtra("TYPE", 0);
        // The SDK instance is registered with the app id here; weChatPay creates another instance
        // with the same id to send the request.
        wxAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxAPI.registerApp("YOUR_WECHAT_APP_ID");

        // With no cached user the header is left as laid out. Used storage is panSize minus
        // panAvailable, so panSize 100 and panAvailable 40 shows 60 used of 100, each passed
        // through fileSizeConvert. getUser_2 repeats this layout after a payment.
        if (Configs.userBean != null) {
            if (Configs.userBean.getData().getType().equals("1")) {
                tv_tips.setText("VIP会员");
                tv_tv_tips_second.setText(Configs.userBean.getData().getMemberName());
                tv_vip_time01.setVisibility(View.VISIBLE);
                tv_vip_time02.setVisibility(View.VISIBLE);
                tv_vip_time01.setText("已使用" + FileUtils.fileSizeConvert(Configs.userBean.getData().getPanSize() - Configs.userBean.getData().getPanAvailable()) + "/" + FileUtils.fileSizeConvert(Configs.userBean.getData().getPanSize()));
                tv_vip_time02.setText("会员到期：" + Configs.userBean.getData().getExpTime());
            } else {
                tv_tips.setText("您还不是VIP会员");
                tv_tv_tips_second.setText("开通会员即可使用全部功能权限和超大存储空间");
            }
            Glide.with(VipCenterActivity.this).load(Configs.userBean.getData().getAvatar()).circleCrop().into(iv_icon);
            tv_name.setText(Configs.userBean.getData().getNickName());
            tv_phone.setText(Configs.userBean.getData().getUsername());
        }
        // Neither request waits for the other; only getAll shows the waiting view.
        getAll();
        getOther();
    }

    @Override
    public void onClick(View view) {
        // Each tab switch builds a new layout manager and adapter over the same list, so the
        // beans' select flags persist across switches.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.lin_vip:
                chooseType = 1;
                lin_vip_tv.setTextColor(getResources().getColor(R.color.blue));
                lin_vip_view.setVisibility(View.VISIBLE);
                lin_up_tv.setTextColor(getResources().getColor(R.color.side_tab_color));
                lin_up_view.setVisibility(View.INVISIBLE);
                rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                rv.setAdapter(new VipAdapter(this, dataBeanList));
                break;
            case R.id.lin_up:
                chooseType = 2;
                lin_vip_tv.setTextColor(getResources().getColor(R.color.side_tab_color));
                lin_vip_view.setVisibility(View.INVISIBLE);
                lin_up_tv.setTextColor(getResources().getColor(R.color.blue));
                lin_up_view.setVisibility(View.VISIBLE);
                rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                rv.setAdapter(new VipOtherAdapter(this, dataBeanListForOther));
                break;
            // The payment buttons only record payType and swap their backgrounds; no request is
            // sent until the open button is pressed.
            case R.id.btn_ali:
                payType = 1;
                btn_ali.setBackgroundResource(R.drawable.pay_ali_d);
                btn_wechat.setBackgroundResource(R.drawable.pay_wechat_u);
                break;
            case R.id.btn_wechat:
                payType = 2;
                btn_ali.setBackgroundResource(R.drawable.pay_ali_u);
                btn_wechat.setBackgroundResource(R.drawable.pay_wechat_d);
                break;
            case R.id.btn_open:
                // A user whose type is not "1" who picks the other-package tab gets SureDialog and
                // no order. With no cached user, the order is created without this check.
                if (Configs.userBean != null) {
                    if (!Configs.userBean.getData().getType().equals("1") && chooseType == 2) {
                        new SureDialog(this, R.style.DialogStyle).show();
                        return;
                    }
                }
                createOrder();
                break;

        }
    }

    /**
     * The waiting view opened here is closed in both callbacks.
     */
    private void getAll() {
        WaitingView.getInstance().showWaitingView(this);
        RetrofitHelper.getInstance().getServer().getAll().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();

                // A body without a "code" field is ignored with no message; a code other than 200
                // shows the server's "msg".
                if (response.body().has("code")) {
                    if (response.body().get("code").getAsInt() != 200) {
                        showToast(response.body().get("msg").getAsString());
                    } else {
                        VipAllSetBean bean = new Gson().fromJson(response.body(), VipAllSetBean.class);
                        if (bean != null) {
                            if (bean.getData() != null) {
                                if (bean.getData().size() > 0) {
                                    // The list is replaced only when the server returns at least
                                    // one plan. The VIP adapter is then bound, so the VIP tab is
                                    // what shows first.
                                    dataBeanList.clear();
                                    dataBeanList.addAll(bean.getData());
                                    dataBeanList.get(0).setSelect(true);
                                    rv.setLayoutManager(new LinearLayoutManager(VipCenterActivity.this, LinearLayoutManager.HORIZONTAL, false));
                                    rv.setAdapter(new VipAdapter(VipCenterActivity.this, dataBeanList));
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                WaitingView.getInstance().closeWaitingView();
                showToast("获取套餐失败");
            }
        });
    }

    /**
     * Unlike getAll, no waiting view is shown and a failed call shows nothing; the list is filled
     * but not bound to the view here.
     */
    private void getOther() {
        RetrofitHelper.getInstance().getServer().getOther().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.body().has("code")) {
                    if (response.body().get("code").getAsInt() != 200) {
                        showToast(response.body().get("msg").getAsString());
                    } else {
                        VipOtherSetBean bean = new Gson().fromJson(response.body(), VipOtherSetBean.class);
                        if (bean != null) {
                            if (bean.getData() != null) {
                                if (bean.getData().size() > 0) {
                                    dataBeanListForOther.clear();
                                    dataBeanListForOther.addAll(bean.getData());
                                    dataBeanListForOther.get(0).setSelect(true);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
            }
        });
    }

    /**
     * The waiting view stays open from here through toPay and is closed by whichever callback ends
     * the chain. A VIP order sends the plan's memberId, and another package sends its id. For
     * example, with select flags false, true, false the loop sets chooseItem02 to 1, keeping the
     * last selected index, and element 1's id is sent with type "2".
     */
    private void createOrder() {
        WaitingView.getInstance().showWaitingView(this);
        Map<String, String> map = new HashMap<>();
        if (chooseType == 1) {//vip
            map.put("relationId", String.valueOf(dataBeanList.get(chooseItem01).getMemberId()));
            map.put("type", "1");
        } else if (chooseType == 2) {//其他套餐
            // VipOtherAdapter records the choice only in the select flags, so the index is read from them.
            for (int s = 0; s < dataBeanListForOther.size(); s++) if (dataBeanListForOther.get(s).isSelect()) chooseItem02 = s;
            map.put("relationId", String.valueOf(dataBeanListForOther.get(chooseItem02).getId()));
            map.put("type", "2");
        }
        RetrofitHelper.getInstance().getServer().createOrder(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // On code 200 the "data" field is read as the new order id and passed straight to
                // toPay. Any other outcome ends the chain with a toast.
                if (response.body().has("code") && response.body().get("code").getAsInt() == 200) {
                    int id = response.body().get("data").getAsInt();
                    toPay(id);
                } else {
                    showToast("创建订单失败");
                    WaitingView.getInstance().closeWaitingView();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                showToast("创建订单失败");
                WaitingView.getInstance().closeWaitingView();
            }
        });
    }

    /**
     * Reads payType when the request is sent and again when the reply arrives, so both steps use
     * the method chosen at that time.
     */
    private void toPay(int id) {
        Map<String, String> map = new HashMap<>();
        map.put("orderId", String.valueOf(id));
        if (payType == 1) {
            map.put("payType", "1");
        } else {
            map.put("payType", "2");
        }
        RetrofitHelper.getInstance().getServer().toPay(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A reply whose code is missing or not 200 only closes the waiting view, with no
                // toast.
                WaitingView.getInstance().closeWaitingView();
                if (response.body().has("code")) {
                    if (response.body().get("code").getAsInt() == 200) {
                        // On success "msg" carries the payment payload: the Alipay order string,
                        // or a JSON string parsed into WeChatPayBean.
                        String msg = response.body().get("msg").getAsString();
                        if (payType == 1) {//支付宝支付
                            Log.e("herb", "支付宝支付相关参数>" + msg);
                            aliPay(msg);
                        } else {//微信支付
                            WeChatPayBean weChatPayBean = new Gson().fromJson(msg, WeChatPayBean.class);
                            Log.e("herb", "微信支付相关参数>" + weChatPayBean.toString());
                            weChatPay(weChatPayBean);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                showToast("支付失败");
                WaitingView.getInstance().closeWaitingView();
            }
        });

    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map is
     * posted to aliPayHandler, which handles it on the thread that created the handler.
     */
    private void aliPay(String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(VipCenterActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                // The message tag lets the handler tell this result apart from any other message.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                aliPayHandler.sendMessage(msg);
            }
        };

        new Thread(payRunnable).start();
    }

    /**
     * Copies the server's signed fields into PayReq and launches WeChat. The outcome is not
     * returned here; onResume reads it later from Configs.weChatPayResult.
     */
    private void weChatPay(WeChatPayBean weChatPayBean) {
        PayReq req = new PayReq();
        // 将服务器返回的参数填入请求对象
        req.appId = weChatPayBean.getAppid();
        req.partnerId = weChatPayBean.getPartnerid();
        req.prepayId = weChatPayBean.getPrepayid();
        req.nonceStr = weChatPayBean.getNoncestr();
        req.timeStamp = weChatPayBean.getTimestamp();
        req.packageValue = weChatPayBean.getPackageX();
        req.sign = weChatPayBean.getSign();
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);// 第二个参数是指你应用在微信开放平台上的AppID
        api.sendReq(req);
    }

    /**
     * onResume also runs on first open and when the user returns from WeChat. A code of 0 is
     * success, -2 is cancel, -1000 means no result is pending, and any other value is failure.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int weChatPayCode = Configs.weChatPayResult;
        switch (weChatPayCode) {
            case 0:
                showToast("支付成功");
                getUser_2();
                returnCode = 1002;
                if (formType == 1) {
                    finish();
                }
                break;
            case -2:
                showToast("支付取消");
                break;
            case -1000:
                break;
            default:
                showToast("支付失败");
                break;
        }
        // Resetting to -1000 after every resume makes each WeChat result reported once, not again
        // on later resumes.
        Configs.weChatPayResult = -1000;
    }

    /**
     * Links the message built in aliPay to the matching case in aliPayHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler aliPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();
                    // Only resultStatus "9000" is treated as success; every other status shows a
                    // failure toast.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Log.e("herb", "支付成功 " + payResult);
                        showToast("支付成功");
                        getUser_2();
                        // returnCode is set before finish so that setResult reports 1002 to the
                        // caller.
                        returnCode = 1002;
                        if (formType == 1) {
                            finish();
                        }
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Log.e("herb", "支付成功 " + payResult);
                        showToast("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    /**
     * Every close goes through here, including the back arrow and the post-payment close. The
     * caller gets 1000 unless a payment success was seen.
     */
    @Override
    public void finish() {
        setResult(returnCode);
        super.finish();
    }

    /**
     * Overwrites the shared Configs.userBean with the fresh user and redraws the header the same
     * way onCreate does. On a successful reply it leaves the waiting view as it is.
     */
    private void getUser_2() {
        RetrofitHelper.getInstance().getServer().getUser().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body().has("code")) {
                    if (response.body().get("code").getAsInt() != 200) {
                        showToast(response.body().get("msg").getAsString());
                    } else {
                        Configs.userBean = new Gson().fromJson(response.body(), UserBean.class);
                        if (Configs.userBean != null) {
                            if (Configs.userBean.getData().getType().equals("1")) {
                                tv_tips.setText("VIP会员");
                                tv_tv_tips_second.setText(Configs.userBean.getData().getMemberName());
                                tv_vip_time01.setVisibility(View.VISIBLE);
                                tv_vip_time02.setVisibility(View.VISIBLE);
                                tv_vip_time01.setText("已使用" + FileUtils.fileSizeConvert(Configs.userBean.getData().getPanSize() - Configs.userBean.getData().getPanAvailable()) + "/" + FileUtils.fileSizeConvert(Configs.userBean.getData().getPanSize()));
                                tv_vip_time02.setText("会员到期：" + Configs.userBean.getData().getExpTime());
                            } else {
                                tv_tips.setText("您还不是VIP会员");
                                tv_tv_tips_second.setText("开通会员即可使用全部功能权限和超大存储空间");
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                WaitingView.getInstance().closeWaitingView();
                showToast("获取用户信息失败");
            }
        });
    }
}
