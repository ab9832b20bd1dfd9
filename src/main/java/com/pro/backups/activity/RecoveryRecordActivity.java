/*
 * Lists recovered files of one category, chosen by the MENU_ID extra, and lets the user delete,
 * export, open or rename them. onCreate reads every record from the recovery database and keeps
 * those of that type whose file still exists. It then picks a three-column grid with adapter02 for
 * menu ids 3, 7 and 8, and a single-column list with adapter01 otherwise. countSelectNum recounts
 * the beans' selection flags and decides which bottom actions appear. The public selectPosition
 * names the item that export, open and rename act on.
 */
package com.pro.backups.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.adapter.RecoveryRecordAdapter01;
import com.pro.backups.adapter.RecoveryRecordAdapter02;
import com.pro.backups.bean.RecoveryBean;
import com.pro.backups.db.DbManagerForRecovery;
import com.pro.backups.utils.FileChooseUtil;
import com.pro.backups.view.DeleteDialog;
import com.pro.backups.view.RenameDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecoveryRecordActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView rv;
    private View view_line;
    private LinearLayout lin_bottom;
    private LinearLayout lin_del;
    private LinearLayout lin_export;
    private LinearLayout lin_open;
    private LinearLayout lin_rename;

    private RecoveryRecordAdapter01 adapter01;
    private RecoveryRecordAdapter02 adapter02;

    /**
     * The filtered records on screen. Each bean carries its own selection flag, which delete and
     * countSelectNum read.
     */
    private List<RecoveryBean> beanList = new ArrayList<>();

    // 记录选中条目数
    private int selectNum = 0;

    // 当前选择条目
    public int selectPosition = -1;

    // 功能菜单id
    public int menuId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery_record);

        view_line = findViewById(R.id.view_line);
        lin_bottom = findViewById(R.id.lin_bottom);
        lin_del = findViewById(R.id.lin_del);              // 编辑删除
        lin_export = findViewById(R.id.lin_export);  // 编辑导出
        lin_open = findViewById(R.id.lin_open);          // 编辑打开
        lin_rename = findViewById(R.id.lin_rename);      // 编辑重命名
        findViewById(R.id.iv_back).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_title)).setText("恢复管理");
        lin_del.setOnClickListener(this);
        lin_export.setOnClickListener(this);
        lin_open.setOnClickListener(this);
        lin_rename.setOnClickListener(this);

        rv = findViewById(R.id.rv);

        // Defaults to 1 when the extra is missing. It selects which record type is listed and
        // which layout is used.
        menuId = getIntent().getIntExtra("MENU_ID", 1);
        List<RecoveryBean> beans = DbManagerForRecovery.getInstance(RecoveryRecordActivity.this).getAllRecovery();
        // When the database returns null, no layout manager or adapter is set and both adapter
        // fields stay null.
        if (beans != null) {
            for (int i = 0; i < beans.size(); i++) {
                Log.e("herb", "所有恢复记录 " + beans.get(i).toString());
                // Records whose file no longer exists on disk are left out of the list but stay in
                // the database.
                if (beans.get(i).getType() == menuId) {
                    File file = new File(beans.get(i).getPath());

                    if (file.exists()) {
                        beanList.add(beans.get(i));
                    }
                    Log.e("herb", "恢复文件 " + beans.get(i).toString());
                }
            }

            Log.e("herb", "列表长度 " + beanList.size());

            // The same id test repeats in delete and rename to pick the adapter to refresh, so a
            // new grid id must be added in all three places.
            if (menuId == 3 || menuId == 7 || menuId == 8) {
                rv.setLayoutManager(new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false) {
                    @Override
                    public boolean canScrollVertically() {
                        return true;
                    }
                });
                adapter02 = new RecoveryRecordAdapter02(this, beanList);
                rv.setAdapter(adapter02);
            } else {
                rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                adapter01 = new RecoveryRecordAdapter01(this, beanList);
                rv.setAdapter(adapter01);
            }
        }
    }

    /**
     * Recounts selected beans from scratch on each call. Zero hides the bottom bar and its
     * divider. Exactly one shows open and rename, plus export unless the menu is 7. Two or more
     * hide export, open and rename. For example, two ticked files in menu 1 give selectNum 2, so
     * only the remaining actions stay visible.
     */
    public void countSelectNum() {
        selectNum = 0;
        for (int i = 0; i < beanList.size(); i++) {
            if (beanList.get(i).isSelect()) {
                selectNum++;
            }
        }
        if (selectNum == 0) {
            view_line.setVisibility(View.GONE);
            lin_bottom.setVisibility(View.GONE);
        } else {
            view_line.setVisibility(View.VISIBLE);
            lin_bottom.setVisibility(View.VISIBLE);
            if (selectNum == 1) {
                // 选中条目有且仅有1条 可以导出打开重命名删除
                if (menuId == 7) {
                    lin_export.setVisibility(View.GONE);
                } else {
                    lin_export.setVisibility(View.VISIBLE);
                }
                lin_open.setVisibility(View.VISIBLE);
                lin_rename.setVisibility(View.VISIBLE);
            } else {
                // 选中条目1条以上 只能删除
                lin_export.setVisibility(View.GONE);
                lin_open.setVisibility(View.GONE);
                lin_rename.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.lin_del:
                new DeleteDialog(this, new DeleteDialog.ClickListener() {
                    @Override
                    public void sure() {
                        // Removes in place while walking forward. Each selected record's database
                        // row is deleted by path first. Decrementing i re-checks the element that
                        // shifted into the freed slot: with selections at 1 and 2, removing 1
                        // moves the old 2 down to 1, and --i makes the next pass look at 1 again
                        // instead of skipping it.
                        for (int i = 0; i < beanList.size(); i++) {
                            if (beanList.get(i).isSelect()) {
                                DbManagerForRecovery.getInstance(RecoveryRecordActivity.this).delRecovery(beanList.get(i).getPath());
                                beanList.remove(i);
                                --i;
                            }
                        }
                        if (menuId == 3 || menuId == 7 || menuId == 8) {
                            adapter02.notifyDataSetChanged();
                        } else {
                            adapter01.notifyDataSetChanged();
                        }
                        // Recount after deleting so the bottom bar hides once nothing is selected.
                        countSelectNum();
                    }
                }, R.style.DialogStyle).show();
                break;

            case R.id.lin_export:
                Log.e("herb", "导出 " + beanList.get(selectPosition).getPath());
                if (beanList.get(selectPosition) == null || beanList.get(selectPosition).equals("")) {
                    showToast("导出失败");
                    return;
                }
                // The bean itself travels as an extra, so RecoveryBean must be Serializable or
                // Parcelable for this putExtra call to compile.
                Intent intent = new Intent(RecoveryRecordActivity.this, ExportForRecordActivity.class);
                intent.putExtra("MENU_ID", menuId);
                intent.putExtra("BEAN", beanList.get(selectPosition));
                startActivity(intent);
                break;
            case R.id.lin_open:
                Log.e("herb", "打开 " + beanList.get(selectPosition).getPath());
                if (beanList.get(selectPosition) == null || beanList.get(selectPosition).equals("")) {
                    showToast("导出失败");
                    return;
                }
                // FileChooseUtil builds a viewing intent for the path, and nothing starts when it
                // returns null. The two flags grant the receiving app read and write access to the
                // intent's URI.
                Intent intent01 = FileChooseUtil.getInstance(RecoveryRecordActivity.this).openFile(beanList.get(selectPosition).getPath());
                if (intent01 != null) {
                    intent01.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent01.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivity(intent01);
                }
                break;
            case R.id.lin_rename:
                // The dialog is given selectPosition and passes it back to sure together with the
                // name the user typed.
                new RenameDialog(this, new RenameDialog.ClickListener() {
                    @Override
                    public void sure(int selectPosition, String name) {
                        String path = beanList.get(selectPosition).getPath();
                        // Keeps the original extension, counting a dot only when it comes after
                        // the last slash. For /a/b/photo.jpg and the name x, the stored name is
                        // x.jpg; for /a.b/file it is just x. Only the bean and the database name
                        // change, and the file on disk keeps its path.
                        int dot = path.lastIndexOf(".");
                        beanList.get(selectPosition).setName(name + (dot > path.lastIndexOf("/") ? path.substring(dot) : ""));
                        DbManagerForRecovery.getInstance(RecoveryRecordActivity.this).updateName(beanList.get(selectPosition).getPath(), beanList.get(selectPosition).getName());
                        if (menuId == 3 || menuId == 7 || menuId == 8) {
                            adapter02.notifyDataSetChanged();
                        } else {
                            adapter01.notifyDataSetChanged();
                        }
                    }
                }, R.style.DialogStyle, selectPosition).show();
                break;
        }
    }
}
