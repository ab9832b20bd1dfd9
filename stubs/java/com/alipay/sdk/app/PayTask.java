/*
 * Plain stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which can't run here: the real one
 * hands the order to the Alipay app or reaches Alipay's servers. This one reaches nothing and answers as
 * Alipay does when the user backs out: resultStatus "6001", memo "用户取消", result "". Nothing is ever
 * paid here; only a test may make payV2 answer paid (a Robolectric shadow in src/test).
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String TAG = "msp";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Log.i(TAG, "payV2 " + activity.getClass().getSimpleName() + ", order length " + (orderInfo == null ? 0 : orderInfo.length()));
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户取消");
        result.put("result", "");
        return result;
    }
}
