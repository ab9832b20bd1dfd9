/*
 * Base activity whose showToast posts a short toast through runOnUiThread, so any thread can call
 * it.
 */
package com.pro.backups.activity;

import android.app.Activity;
import android.widget.Toast;

/**
 * 基类
 */
public class BaseActivity extends Activity {

    public void showToast(String content){
        runOnUiThread(() -> Toast.makeText(BaseActivity.this, content, Toast.LENGTH_SHORT).show());
    }
}
