/*
 * Shows the cloud-stored files of one category, taken from the shared
 * FileRecoveryActivity.cloudFileList. The files are grouped by creation date for a
 * FileTypeCloudFirstAdapter. showType rebuilds the flat list currFileBeanList and the grouped
 * listMap whenever the tab (last month or all) or the search text changes. Delete and rename send
 * requests through RetrofitHelper and patch the local lists when the server returns code 200.
 * Recovery downloads the selected files one at a time, each download starting the next, then opens
 * RecoverySuccessActivity. The beans in listMap, currFileBeanList and cloudFileList are the same
 * objects, so a select flag or name set through one list shows in all of them.
 */
package com.pro.backups.activity.file;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.activity.BaseActivity;
import com.pro.backups.activity.RecoverySuccessActivity;
import com.pro.backups.adapter.FileTypeCloudFirstAdapter;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.DateUtils;
import com.pro.backups.utils.DownloadManager;
import com.pro.backups.utils.FileUtils;
import com.pro.backups.utils.WaitingView;
import com.pro.backups.view.RenameDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles clicks for the back, select-all, tab and action views itself, and receives the new name
 * from RenameDialog through sure().
 */
public class FileTypeCloudActivity extends BaseActivity implements View.OnClickListener, RenameDialog.ClickListener {

    private RecyclerView rv;
    private TextView tv_right;
    private Button btn_lately,btn_all;
    private LinearLayout lin_del,lin_rename,lin_recovery;
    private EditText et;

    /**
     * Created once by the showType call in onCreate; every later refresh reuses it, so code that
     * calls notifyDataSetChanged relies on that first call having run.
     */
    public FileTypeCloudFirstAdapter firstAdapter;
    /**
     * Each key is the part of createTime before the first space. For example, a createTime of "A
     * B" goes under key "A", and keys keep the order in which currFileBeanList first meets each
     * date.
     */
    private Map<String, List<GetUserFileBean.DataBean.RowsBean>> listMap = new LinkedHashMap<>(); //第一层数据，按日期分组
    /**
     * Read from the MENU_ID extra and passed on to DownloadManager.addRecovery and to
     * RecoverySuccessActivity.
     */
    private int menuId = 1;
    /**
     * Flat result of the current tab and search filter; listMap groups these same bean objects.
     */
    private List<GetUserFileBean.DataBean.RowsBean> currFileBeanList = new ArrayList<>();
    /**
     * Only changed by showType outside search mode, so typing in the search box keeps the chosen
     * tab.
     */
    private int currType = 1; // 1 "最近一个月" ; 2"全部"
    /**
     * Replaced in onCreate by the TYPE_NAME extra; showType compares it with fixed category names
     * such as "excel" and "微信".
     */
    private String typeName = "excel";
    /**
     * Views and both intent extras must be read before showType runs, because that first call
     * needs typeName and creates the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_type_cloud);

        rv = findViewById(R.id.rv);
        tv_right = findViewById(R.id.tv_right);
        btn_lately = findViewById(R.id.btn_lately);
        btn_all = findViewById(R.id.btn_all);
        lin_del = findViewById(R.id.lin_del);
        lin_rename = findViewById(R.id.lin_rename);
        lin_recovery = findViewById(R.id.lin_recovery);
        et = findViewById(R.id.et);


        ((TextView)findViewById(R.id.tv_title)).setText("云端文档");
        tv_right.setText("全选");
        // Hidden, but its text still decides which branch the select-all click takes in onClick.
        tv_right.setVisibility(View.GONE);
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_right.setOnClickListener(this);
        btn_lately.setOnClickListener(this);
        btn_all.setOnClickListener(this);
        lin_del.setOnClickListener(this);
        lin_rename.setOnClickListener(this);
        lin_recovery.setOnClickListener(this);

        menuId = getIntent().getIntExtra("MENU_ID", 1);
        typeName = getIntent().getStringExtra("TYPE_NAME");
        // First load on tab 1; isInit true makes showType set the layout manager and create the
        // adapter instead of refreshing it.
        showType(1,true,false,"");

        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Search mode (isS true) keeps currType and keeps only names containing the text;
                // an empty string matches every name, because contains("") is true.
                showType(currType,false,true,charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }


    @Override
    public void onClick(View view) {
        // Collects the selected beans for the delete and recovery branches.
        List<GetUserFileBean.DataBean.RowsBean> list = new ArrayList<>();
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                // The label itself holds the toggle state: "全选" means the next click selects
                // everything.
                if (tv_right.getText().toString().equals("全选")){
                    tv_right.setText("取消全选");
                    // initData sets the select flag of every bean in currFileBeanList and regroups
                    // them; rename is hidden because it acts on a single file.
                    initData(true);
                    lin_rename.setVisibility(View.GONE);
                }else {
                    tv_right.setText("全选");
                    initData(false);
                    lin_rename.setVisibility(View.VISIBLE);
                }
                firstAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_lately:
                btn_lately.setTextColor(getResources().getColor(R.color.white));
                btn_lately.setBackgroundResource(R.drawable.pic_bg_blue);
                btn_all.setTextColor(getResources().getColor(R.color.blue));
                btn_all.setBackgroundResource(R.drawable.pic_bg_white);
                // Switches to tab 1 and reloads without a name filter.
                showType(1,false,false,"");
                break;
            case R.id.btn_all:
                btn_lately.setTextColor(getResources().getColor(R.color.blue));
                btn_lately.setBackgroundResource(R.drawable.pic_bg_white);
                btn_all.setTextColor(getResources().getColor(R.color.white));
                btn_all.setBackgroundResource(R.drawable.pic_bg_blue);
                showType(2,false,false,"");
                break;
            case R.id.lin_del:
                // Walks every date group in map order and gathers the selected beans.
                for (Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>> entry : listMap.entrySet()) {
                    List<GetUserFileBean.DataBean.RowsBean> dateList = entry.getValue();
                    for (int i = 0; i < dateList.size(); i++) {
                        if (dateList.get(i).isSelect()){
                            list.add(dateList.get(i));
                        }
                    }
                }
                // With nothing selected, only a toast is shown and no request is sent.
                if (list.isEmpty()) {
                    showToast("请先选择删除的文件");
                    break;
                }
                delUserFile(list);
                break;
            case R.id.lin_recovery:
                for (Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>> entry : listMap.entrySet()) {
                    List<GetUserFileBean.DataBean.RowsBean> dateList = entry.getValue();
                    for (int i = 0; i < dateList.size(); i++) {
                        if (dateList.get(i).isSelect()){
                            list.add(dateList.get(i));
                        }
                    }
                }
                if (list.isEmpty()) {
                    showToast("请先选择恢复的文件");
                    break;
                }

                // The waiting view opened here is closed in downloadFile's completion callback
                // after the last file.
                WaitingView.getInstance().showWaitingView(this);
                // Starts the chain at index 0; each finished download starts the next index.
                downloadFile(list,0);

                break;
            case R.id.lin_rename:
                // Rename is offered only while at most one bean is selected (see updateTopText),
                // so this search looks for that selected bean.
                GetUserFileBean.DataBean.RowsBean selBean = null;
                for (Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>> entry : listMap.entrySet()) {
                    List<GetUserFileBean.DataBean.RowsBean> dateList = entry.getValue();
                    for (int i = 0; i < dateList.size(); i++) {
                        if (dateList.get(i).isSelect()){
                            selBean = dateList.get(i);
                            break;
                        }
                    }
                }
                if (selBean == null){
                    showToast("请先选择文件");
                }else {
                    // The dialog is given the bean id, and sure() later receives that id with the
                    // new name.
                    RenameDialog renameDialog = new RenameDialog(this, FileTypeCloudActivity.this, R.style.DialogStyle,selBean.getId());
                    renameDialog.show();
                }
                break;

        }
    }

    /**
     * Clears and refills listMap from currFileBeanList and sets every bean's flag to isS. It does
     * not redraw the list; the caller calls notifyDataSetChanged afterwards.
     */
    private void initData(boolean isS){
        listMap.clear();
        for (int i = 0; i < currFileBeanList.size(); i++) {
            // createTime must be non-null and is expected to contain a space before the time part.
            String dateStr = currFileBeanList.get(i).getCreateTime().split(" ")[0];
            List<GetUserFileBean.DataBean.RowsBean> dateList = listMap.get(dateStr);
            if (dateList == null){
                dateList = new ArrayList<>();
            }

            currFileBeanList.get(i).setSelect(isS);
            dateList.add(currFileBeanList.get(i));
            // Putting the list back is needed for a newly created list; for an existing key it
            // stores the same list again.
            listMap.put(dateStr, dateList);
        }
    }

    /**
     * Counts the selected beans in listMap to decide whether rename is shown and which select-all
     * label appears, then redraws the list.
     */
    public void updateTopText(){
        int selNum = 0;
        // Stays true only if no unselected bean is found, so an empty listMap also gives the
        // "取消全选" label.
        boolean isS = true;
        for (Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>> entry : listMap.entrySet()) {
            List<GetUserFileBean.DataBean.RowsBean> dateList = entry.getValue();
            for (int i = 0; i < dateList.size(); i++) {
                if (!dateList.get(i).isSelect()){
                    isS = false;
                    // Once an unselected bean has been seen and more than one is selected, both
                    // results are settled, so leaving this group early changes neither.
                    if (selNum > 1){
                        break;
                    }
                }else {
                    selNum++;
                }
            }
        }

        // For example, zero or one selected beans keep rename visible, while two or more hide it.
        if (selNum > 1){
            lin_rename.setVisibility(View.GONE);
        }else {
            lin_rename.setVisibility(View.VISIBLE);
        }

        if (isS){
            tv_right.setText("取消全选");
        }else {
            tv_right.setText("全选");
        }
        firstAdapter.notifyDataSetChanged();
    }
    /**
     * isInit is true only from onCreate, and isS marks search mode with content as the name
     * substring. The method rebuilds both lists from the shared cloudFileList and resets the
     * select-all label. It does not touch the beans' select flags.
     */
    private void showType(int currType, boolean isInit, boolean isS,String content){
        // Search mode reuses the current tab instead of switching.
        if (!isS){
            this.currType = currType;
        }


        // The label goes back to "全选" on every rebuild.
        tv_right.setText("全选");
        listMap.clear(); // 清空第一层数据
        currFileBeanList.clear();
        List<GetUserFileBean.DataBean.RowsBean> targetList = new ArrayList<>();

        //根据点击的item类别，比较，把同一类的数据都放到一个list，再遍历处理
        if ( typeName.equals("微信") || typeName.equals("QQ")){    // 1微信文件 ； 2QQ文件
            for (int i = 0; i < FileRecoveryActivity.cloudFileList.size(); i++) {
                int fileType = FileUtils.isWeChatOrQQFile(FileRecoveryActivity.cloudFileList.get(i).getPath());
                if (typeName.equals("微信") && fileType == 1){
                    targetList.add(FileRecoveryActivity.cloudFileList.get(i));
                }else if (typeName.equals("QQ") && fileType == 2){
                    targetList.add(FileRecoveryActivity.cloudFileList.get(i));
                }
            }
        }else {
            // Other categories compare FileUtils.getFileType on the path with one code each: excel
            // to "xls", word to "doc", and "其他" to "unknow". A typeName that matches no branch
            // leaves targetList empty.
            for (int i = 0; i < FileRecoveryActivity.cloudFileList.size(); i++) {
                if (typeName.equals("excel") && FileUtils.getFileType(FileRecoveryActivity.cloudFileList.get(i).getPath()).equals("xls") ){
                    targetList.add(FileRecoveryActivity.cloudFileList.get(i));
                }else if (typeName.equals("word") && FileUtils.getFileType(FileRecoveryActivity.cloudFileList.get(i).getPath()).equals("doc")){
                    targetList.add(FileRecoveryActivity.cloudFileList.get(i));
                }else if (typeName.equals("ppt") && FileUtils.getFileType(FileRecoveryActivity.cloudFileList.get(i).getPath()).equals("ppt")){
                    targetList.add(FileRecoveryActivity.cloudFileList.get(i));
                }else if (typeName.equals("zip") && FileUtils.getFileType(FileRecoveryActivity.cloudFileList.get(i).getPath()).equals("zip")){
                    targetList.add(FileRecoveryActivity.cloudFileList.get(i));
                }else if (typeName.equals("txt") && FileUtils.getFileType(FileRecoveryActivity.cloudFileList.get(i).getPath()).equals("txt")){
                    targetList.add(FileRecoveryActivity.cloudFileList.get(i));
                }else if (typeName.equals("pdf") && FileUtils.getFileType(FileRecoveryActivity.cloudFileList.get(i).getPath()).equals("pdf")){
                    targetList.add(FileRecoveryActivity.cloudFileList.get(i));
                }else if (typeName.equals("其他") && FileUtils.getFileType(FileRecoveryActivity.cloudFileList.get(i).getPath()).equals("unknow")){
                    targetList.add(FileRecoveryActivity.cloudFileList.get(i));
                }
            }
        }

        // Tab 1 keeps only beans that DateUtils.getTimeType labels "最近一个月", while tab 2 keeps all
        // of them. In search mode both tabs also require the file name to contain content.
        for (int i = 0; i < targetList.size(); i++) {
            if (this.currType == 1){
                String timeType = DateUtils.getTimeType(targetList.get(i).getCreateTime());
                if (timeType.equals("最近一个月")){
                    if (isS){
                        if (targetList.get(i).getFileName().contains(content)){
                            currFileBeanList.add(targetList.get(i));
                        }
                    }else {
                        currFileBeanList.add(targetList.get(i));
                    }
                }
            }else if (this.currType == 2){
                if (isS){
                    if (targetList.get(i).getFileName().contains(content)){
                        currFileBeanList.add(targetList.get(i));
                    }
                }else {
                    currFileBeanList.add(targetList.get(i));
                }
            }

        }

        // Same date grouping as in initData, but the select flags are left unchanged.
        for (int i = 0; i < currFileBeanList.size(); i++) {
            String dateStr = currFileBeanList.get(i).getCreateTime().split(" ")[0];
            List<GetUserFileBean.DataBean.RowsBean> dateList = listMap.get(dateStr);
            if (dateList == null){
                dateList = new ArrayList<>();
            }
            dateList.add(currFileBeanList.get(i));
            listMap.put(dateStr, dateList);
        }

        // Search is checked first, so a search refresh never rebuilds the adapter; the search and
        // tab paths both pass the new groups to the existing adapter.
        if (isS){
            firstAdapter.updateValueList(listMap);
            firstAdapter.notifyDataSetChanged();
        }else if (isInit){
            //初始化adapter用的
            rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)); // 设置列表为纵向
            // The adapter is built on listMap itself; later rebuilds clear and refill this same
            // map object.
            firstAdapter = new FileTypeCloudFirstAdapter(FileTypeCloudActivity.this, listMap);
            rv.setAdapter(firstAdapter); //给RecyclerView填充数据
        }else {
//            【仅点击下面两个按钮用】
//            根据当前是哪个按钮，把数据加载出来
            firstAdapter.updateValueList(listMap);
            firstAdapter.notifyDataSetChanged();
        }


    }


    /**
     * Joins the ids with commas; for example, ids 3 and 7 give "3,7". On code 200 the selected
     * beans are removed locally and empty date groups are dropped.
     */
    private void delUserFile(List<GetUserFileBean.DataBean.RowsBean> dataBeanList){
        WaitingView.getInstance().showWaitingView(this);
        //ids（逗号分割）
        String ids = "";
        for (int i = 0; i < dataBeanList.size(); i++) {
            if (i == 0){
                ids = String.valueOf(dataBeanList.get(i).getId());
            }else {
                ids = ids + "," + dataBeanList.get(i).getId();
            }
        }


        Map<String,String> params = new HashMap<>();
        params.put("ids", ids);

        // Asynchronous call; on Android, Retrofit delivers onResponse and onFailure on the main
        // thread, so the views can be touched there.
        RetrofitHelper.getInstance().getServer().delUserFile(JSONUtils.generateRequestBody(params)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                // A null body or a body without "code" only closes the waiting view, with no
                // message.
                if (response.body() != null && response.body().has("code")){
                    if (response.body().get("code").getAsInt() == 200){
                        Log.e("kestrel","删除云端文件成功");

                        //把选中的文件从按日期分组的list和currFileBeanList里都移除
                        List<String> delKeyList = new ArrayList<>();
                        for (Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>> entry : listMap.entrySet()) {
                            String key = entry.getKey();
                            List<GetUserFileBean.DataBean.RowsBean> dateList = entry.getValue();

                            // Each selected bean is removed from currFileBeanList, from the shared
                            // cloud list and from its date group.
                            for (int i = 0; i < dateList.size(); i++) {
                                if (dateList.get(i).isSelect()){
                                    // Beans are matched by path, and only the first match is
                                    // removed.
                                    for (int j = 0; j < currFileBeanList.size(); j++) {
                                        if (dateList.get(i).getPath().equals(currFileBeanList.get(j).getPath())){
                                            currFileBeanList.remove(j);
                                            break;
                                        }
                                    }
                                    // Removing the same object from the shared list keeps
                                    // FileRecoveryActivity's data in step with this screen.
                                    FileRecoveryActivity.cloudFileList.remove(dateList.get(i));
                                    dateList.remove(i);
                                    // Steps back after a removal so the next bean, which slid into
                                    // slot i, is still checked. With selected beans at 0 and 1,
                                    // index 0 is removed, i goes to -1 and then 0, and the former
                                    // bean 1 is checked.
                                    i--;
                                }
                            }
                            // Empty groups are only recorded here, because removing map entries
                            // while looping over entrySet would throw
                            // ConcurrentModificationException.
                            if (dateList.size() == 0){
                                delKeyList.add(key);
                                Log.e("kestrel","删除这个日期>"+key);
                            }
                        }

                        // A single iterator serves every key. This works because delKeyList was
                        // filled in map order, so each key still lies ahead of the iterator.
                        Iterator<Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>>> it = listMap.entrySet().iterator();
                        for (int i = 0; i < delKeyList.size(); i++) {
                            while(it.hasNext()){
                                String key = it.next().getKey();
                                if (key.equals(delKeyList.get(i))){
                                    Log.e("kestrel","确认移除>"+key);
                                    it.remove();
                                    break;
                                }
                            }
                        }

                        firstAdapter.updateValueList(listMap);
                        firstAdapter.notifyDataSetChanged();
                    }else {
                        // A code other than 200 shows the server's "msg" text.
                        showToast(response.body().get("msg").getAsString());
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                showToast("删除失败");
                WaitingView.getInstance().closeWaitingView();
            }
        });
    }


    /**
     * Downloads downBeanList[currPosition]; currPosition must be a valid index. Later files are
     * downloaded one by one, each started from the completion callback of the one before.
     */
    private void downloadFile(List<GetUserFileBean.DataBean.RowsBean> downBeanList, int currPosition){
        GetUserFileBean.DataBean.RowsBean bean = downBeanList.get(currPosition);
        // Logs the part of the path after its first "_".
        Log.e("kestrel","文件路径>"+bean.getPath().substring(bean.getPath().indexOf("_")+1));
        Log.e("kestrel","一共 "+downBeanList.size()+" ,当前第 "+currPosition+" 个");
        Log.e("kestrel","本地没有缓存，去下载文件，路径>"+bean.getFileUrl());

        DownloadManager downloadManager = DownloadManager.getInstance();
        // Each call sets a new listener on the shared DownloadManager instance, so only the
        // current file's completion moves the chain forward.
        downloadManager.setProgressListener(new DownloadManager.ProgressListener() {
            @Override
            public void progressChanged(int progress) {
                Log.e("kestrel","progress = "+progress);
            }

            @Override
            public void progressCompleted(String savePath) {
                Log.e("kestrel","下载完成"+savePath);
                // The last index ends the chain: NUM_ADD is the number of files downloaded, and
                // the update and delete counts are sent as -1.
                if (currPosition == downBeanList.size() - 1){
                    //当前是最后一个文件 ；跳转到“数据恢复成功”
                    WaitingView.getInstance().closeWaitingView();
                    Intent intent = new Intent(FileTypeCloudActivity.this, RecoverySuccessActivity.class);
                    intent.putExtra("MENU_ID",menuId);
                    intent.putExtra("NUM_ADD",downBeanList.size());
                    intent.putExtra("NUM_UPDATE",-1);
                    intent.putExtra("NUM_DEL",-1);
                    // Request code 1000 is matched in onActivityResult.
                    startActivityForResult(intent,1000);
                }else {
                    downloadFile(downBeanList,currPosition + 1);
                }
            }
        });
        // The download starts before the recovery record is added, with the same file name and
        // menuId for both calls.
        downloadManager.start(bean.getFileUrl(),bean.getFileName());
        downloadManager.addRecovery(this,menuId,bean.getFileName());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request 1000 closes this screen, whatever resultCode holds.
        if (requestCode == 1000){
            finish();
        }
    }

    @Override
    public void sure(int id,String fileName) {
        updateFileName(id,fileName);
    }


    /**
     * Sends the id and new name to the server. On code 200, it renames the matching bean and
     * clears its select flag; because listMap holds the same object, the redraw shows the new
     * name.
     */
    private void updateFileName(int id,String fileName){
        WaitingView.getInstance().showWaitingView(this);

        Map<String,String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("fileName", fileName);

        RetrofitHelper.getInstance().getServer().updateFileName(JSONUtils.generateRequestBody(params)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                if (response.body() != null && response.body().has("code")){
                    if (response.body().get("code").getAsInt() == 200){
                        showToast("重命名成功");

                        // Beans are matched by id, and only the first match is updated.
                        for (int i = 0; i < currFileBeanList.size(); i++) {
                            if (currFileBeanList.get(i).getId() == id){
                                currFileBeanList.get(i).setFileName(fileName);
                                currFileBeanList.get(i).setSelect(false);
                                break;
                            }
                        }

                        // The select-all label and rename visibility are not recomputed here.
                        firstAdapter.notifyDataSetChanged();
                    }else {
                        showToast(response.body().get("msg").getAsString());
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                showToast("重命名失败");
                WaitingView.getInstance().closeWaitingView();
            }
        });
    }
}
