/*
 * Shows the counts from a finished restore and hands result 1000 back to the caller, whether the
 * page is left by the back arrow, the Finish button or the system Back key.
 */
package com.pro.backups.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pro.backups.R;

/**
 * 恢复结果页：显示新增 NUM_ADD、更新 NUM_UPDATE、删除 NUM_DEL 的条数（-1 表示不显示该行），
 * 完成或返回时设置结果 1000 并关闭。
 */
public class RecoverySuccessActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_add;
    private TextView tv_update;
    private TextView tv_del;
    private Button btn_finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery_success);

        ((TextView) findViewById(R.id.tv_title)).setText("恢复完成");
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_add = findViewById(R.id.tv_add);
        tv_update = findViewById(R.id.tv_update);
        tv_del = findViewById(R.id.tv_del);
        btn_finish = findViewById(R.id.btn_finish);
        btn_finish.setOnClickListener(this);

        // NUM_ADD defaults to 0, so its line shows even without the extra. Update and delete
        // default to -1 and stay hidden unless supplied.
        int numAdd = getIntent().getIntExtra("NUM_ADD", 0);
        int numUpdate = getIntent().getIntExtra("NUM_UPDATE", -1);
        int numDel = getIntent().getIntExtra("NUM_DEL", -1);

        showNum(tv_add, "新增", numAdd);
        showNum(tv_update, "更新", numUpdate);
        showNum(tv_del, "删除", numDel);
    }

    /**
     * A negative count hides the line. For example, num 3 with name 新增 shows 本次共新增3项.
     */
    private void showNum(TextView tv, String name, int num) {
        if (num < 0) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText("本次共" + name + num + "项");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.btn_finish:
                // The back arrow and the Finish button both return 1000, the same as
                // onBackPressed.
                setResult(1000);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(1000);
        finish();
    }
}
