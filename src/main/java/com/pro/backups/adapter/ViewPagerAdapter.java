/*
 * Feeds a tabbed pager of backup categories. getCount and getViewForTab make one tab per entry of
 * Configs.menuList plus one extra, and getViewForPage builds each page with a header count, a
 * local/record toggle and a RecyclerView. showCurrTabList picks the content by position. Contacts,
 * SMS and calls get adapters told the page's mode, while the other pages group the matching
 * Configs cloud list into per-day maps for their adapters. Device data for calls, documents,
 * audio, apps, videos and WeChat/QQ files is read once on a worker thread, stored in Configs and
 * flagged as loaded on the UI thread, so later page builds reuse it.
 */
package com.pro.backups.adapter;

import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.pro.backups.R;
import com.pro.backups.bean.AppCloudBean;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.fragment.ManagerFragment;
import com.pro.backups.utils.CallUtils;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.DisplayUtil;
import com.pro.backups.utils.FileUtils;
import com.pro.backups.utils.WaitingView;
import com.shizhefei.view.indicator.IndicatorViewPager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps per-page state in public fields: one day-grouped map and one adapter per category, plus
 * the selected modes.
 */
public class ViewPagerAdapter extends IndicatorViewPager.IndicatorViewPagerAdapter{

    /**
     * Source of every Context, Activity and callback used here, so pages may only be built and
     * clicked while the fragment is attached to its activity.
     */
    private ManagerFragment managerFragment;

    /**
     * Per-day groups of cloud rows, keyed by the date part of createTime. LinkedHashMap keeps the
     * days in the order they are first met in the source list. Each map is cleared and refilled
     * whenever its page is rebuilt, and the same instance is handed to that page's adapter.
     */
    public Map<String, List<GetUserFileBean.DataBean.RowsBean>> mapPic=new LinkedHashMap<>();
    public Map<String, List<GetUserFileBean.DataBean.RowsBean>> mapFile=new LinkedHashMap<>();
    public Map<String, List<GetUserFileBean.DataBean.RowsBean>> mapAudio=new LinkedHashMap<>();
    /**
     * Holds AppCloudBean entries rather than file rows; their install flags are refreshed by
     * initApp before grouping.
     */
    public Map<String, List<AppCloudBean>> mapApp=new LinkedHashMap<>();
    public Map<String, List<GetUserFileBean.DataBean.RowsBean>> mapVideo=new LinkedHashMap<>();
    public Map<String, List<GetUserFileBean.DataBean.RowsBean>> mapWeChat=new LinkedHashMap<>();
    public Map<String, List<GetUserFileBean.DataBean.RowsBean>> mapQQ=new LinkedHashMap<>();

    public ViewPagerAdapter(ManagerFragment managerFragment) {
        this.managerFragment=managerFragment;
    }


    /**
     * Adapter last set on each page. A new instance replaces it on every showCurrTabList call for
     * that position, so a reference read earlier may not be the one now shown.
     */
    public VPAdapterForContact adapterContact;
    public VPAdapterForSms adapterSms;
    public VPAdapterForCall adapterCall;
    public VPFirstAdapterForPic firstAdapterPic;
    public VPFirstAdapterForFile firstAdapterFile;
    public VPFirstAdapterForAudio firstAdapterAudio;
    public VPFirstAdapterForApp firstAdapterApp;
    public VPFirstAdapterForVideo firstAdapterVideo;
    /**
     * WeChat and QQ pages share one adapter type and differ only in the map they are given.
     */
    public VPFirstAdapterForWq firstAdapterWeChat;
    public VPFirstAdapterForWq firstAdapterQQ;
    /**
     * The mode of the page shown now; tabOf keeps each page's own mode by position.
     */
    public int currTab=0;//0 本地备份 1 后台记录
    /**
     * Ten slots, one for each position 0 to 9 that showCurrTabList handles. Every slot starts at
     * 0, so each page opens in local mode; only positions 0, 1 and 3 pass their slot to an
     * adapter.
     */
    public int[] tabOf=new int[10];

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public int getCount() {
        // One tab more than there are menu entries, because the last entry's model holds two
        // labels split by "/" that go on two tabs.
        return Configs.menuList.size()+1;
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        // Reuses the recycled tab view when given; the cast below relies on view_tab_top having a
        // TextView root.
        View itemTab = convertView;
        if (itemTab == null) {
            itemTab = managerFragment.getActivity().getLayoutInflater().inflate(R.layout.view_tab_top, container, false);
        }
        TextView textView = (TextView) itemTab;
        // With 10 menu entries the count is 11. Positions 0 to 8 show their model text, position 9
        // shows the text before "/" of entry 9 plus a suffix, and position 10 shows the text after
        // "/".
        if (position==Configs.menuList.size()-1){
            textView.setText(Configs.menuList.get(position).getModel().split("/")[0]+"备份");
        }else if (position==Configs.menuList.size()){
            // With an empty menuList the count is 1, and tab 0 lands here and keeps its inflated
            // text.
            if (Configs.menuList.size()>0)
                textView.setText(Configs.menuList.get(Configs.menuList.size()-1).getModel().split("/")[1]);
        }else {
            textView.setText(Configs.menuList.get(position).getModel());
        }

        // Pads the measured text by 30% plus 8dp. For example, text 100 px wide with 8dp equal to
        // 16 px gives 130 + 16 = 146 px.
        int width=(int) (getTextWidth(textView)*1.3f)+ DisplayUtil.dipToPix(managerFragment.getActivity().getApplicationContext(),8);
        textView.setWidth(width);

        return textView;
    }

    @Override
    public View getViewForPage(int position, View convertView, ViewGroup container) {

        View itemPager=convertView;
        // A recycled page keeps its views, but the layout manager and both listeners are set again
        // below on every call.
        if (convertView==null){
            itemPager= LayoutInflater.from(managerFragment.getContext()).inflate(R.layout.item_manager_view_pager,null);
        }
        TextView tv_type=(TextView) itemPager.findViewById(R.id.tv_type);
        TextView tv_num=(TextView) itemPager.findViewById(R.id.tv_num);
        LinearLayout lin_top=itemPager.findViewById(R.id.lin_top);


        RecyclerView rv=(RecyclerView) itemPager.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(managerFragment.getContext(),
                LinearLayoutManager.VERTICAL,false));

        Button btn_local=itemPager.findViewById(R.id.btn_local);
        Button btn_cloud=itemPager.findViewById(R.id.btn_cloud);

        // The page's mode must be set before showCurrTabList, because the list adapters are built
        // with its value. The header is refreshed only after the list is rebuilt.
        btn_local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_local.setTextColor(managerFragment.getContext().getResources().getColor(R.color.white));
                btn_local.setBackgroundResource(R.drawable.view_pager_bg_blue);
                btn_cloud.setTextColor(managerFragment.getContext().getResources().getColor(R.color.blue));
                btn_cloud.setBackgroundResource(R.drawable.view_pager_bg_white);
                // currTab is overwritten by a toggle on any page, so it reflects the most recently
                // clicked page, while the tabOf slot lets a later rebuild of this page reopen in
                // the same mode.
                currTab=tabOf[position]=0;
                showCurrTabList(position,tv_type,lin_top,tv_num,rv);

                //更新头部备份信息
                managerFragment.updateTopText();
            }
        });

        btn_cloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_cloud.setTextColor(managerFragment.getContext().getResources().getColor(R.color.white));
                btn_cloud.setBackgroundResource(R.drawable.view_pager_bg_blue);
                btn_local.setTextColor(managerFragment.getContext().getResources().getColor(R.color.blue));
                btn_local.setBackgroundResource(R.drawable.view_pager_bg_white);
                // Mirror of the local button, with the colours swapped and mode 1 stored.
                currTab=tabOf[position]=1;
                showCurrTabList(position,tv_type,lin_top,tv_num,rv);

                //更新头部备份信息
                managerFragment.updateTopText();
            }
        });

        // Initial fill uses the mode last chosen on this page.
        showCurrTabList(position,tv_type,lin_top,tv_num,rv);
        return itemPager;
    }

    /**
     * Measures the drawn text rather than the view. left + width is the right edge of the glyph
     * bounds from the text origin, e.g. bounds from 2 to 98 give 98. A null view gives 0.
     */
    private int getTextWidth(TextView view) {
        if (view == null) {
            return 0;
        }
        Rect rect = new Rect();
        String str = view.getText().toString();
        view.getPaint().getTextBounds(str, 0, str.length(), rect);
        return rect.left + rect.width();
    }

    /**
     * Groups Configs.cloudFileListFile by day into mapFile, then gives the page a fresh adapter.
     * The key is the text before the first space of createTime, so "D T" goes under "D", and a
     * createTime with no space becomes a key whole. Rows keep their source order within each day.
     */
    private void initFile(RecyclerView rv){
        mapFile.clear();
        for (int i=0;i<Configs.cloudFileListFile.size();i++){
            String key=Configs.cloudFileListFile.get(i).getCreateTime().split(" ")[0];
            List<GetUserFileBean.DataBean.RowsBean> list=mapFile.get(key);
            if (list==null)
                list=new ArrayList<>();
            list.add(Configs.cloudFileListFile.get(i));
            // The put only matters for a new day. Putting an existing list again leaves its place
            // in the LinkedHashMap order unchanged.
            mapFile.put(key,list);
        }

        firstAdapterFile=new VPFirstAdapterForFile(managerFragment,mapFile);
        rv.setAdapter(firstAdapterFile);
    }

    /**
     * Same grouping as initFile, over Configs.cloudFileListAudio into mapAudio.
     */
    private void initAudio(RecyclerView rv){
        mapAudio.clear();
        for (int i=0;i<Configs.cloudFileListAudio.size();i++){
            String key=Configs.cloudFileListAudio.get(i).getCreateTime().split(" ")[0];
            List<GetUserFileBean.DataBean.RowsBean> list=mapAudio.get(key);
            if (list==null)
                list=new ArrayList<>();
            list.add(Configs.cloudFileListAudio.get(i));
            mapAudio.put(key,list);
        }

        firstAdapterAudio=new VPFirstAdapterForAudio(managerFragment,mapAudio);
        rv.setAdapter(firstAdapterAudio);
    }

    /**
     * Besides grouping, writes an install flag into each shared cloud app bean by matching its
     * package name against Configs.appBeanList. Both callers run it only after that list is
     * loaded. The scan is linear per cloud entry, so cost grows with cloud apps times device apps.
     */
    private void initApp(RecyclerView rv){
        mapApp.clear();
        for (int i=0;i<Configs.cloudFileListApp.size();i++){
            //按已读取的本机应用重新判断是否已安装
            boolean isInstall=false;
            for (int j=0;j<Configs.appBeanList.size();j++){
                if (Configs.appBeanList.get(j).getApkPackageName().equals(Configs.cloudFileListApp.get(i).getPackageName())){
                    isInstall=true;
                    break;
                }
            }
            Configs.cloudFileListApp.get(i).setInstall(isInstall);
            String key=Configs.cloudFileListApp.get(i).getCreateTime().split(" ")[0];
            List<AppCloudBean> list=mapApp.get(key);
            if (list==null)
                list=new ArrayList<>();
            list.add(Configs.cloudFileListApp.get(i));
            mapApp.put(key,list);
        }

        firstAdapterApp=new VPFirstAdapterForApp(managerFragment,mapApp);
        rv.setAdapter(firstAdapterApp);
    }

    /**
     * Same grouping as initFile, over Configs.cloudFileListVideo into mapVideo.
     */
    private void initVideo(RecyclerView rv){
        mapVideo.clear();
        for (int i=0;i<Configs.cloudFileListVideo.size();i++){
            String key=Configs.cloudFileListVideo.get(i).getCreateTime().split(" ")[0];
            List<GetUserFileBean.DataBean.RowsBean> list=mapVideo.get(key);
            if (list==null)
                list=new ArrayList<>();
            list.add(Configs.cloudFileListVideo.get(i));
            mapVideo.put(key,list);
        }

        firstAdapterVideo=new VPFirstAdapterForVideo(managerFragment,mapVideo);
        rv.setAdapter(firstAdapterVideo);
    }

    /**
     * Same grouping as initFile, over Configs.cloudFileListWeChat into mapWeChat.
     */
    private void initWeChat(RecyclerView rv){
        mapWeChat.clear();
        for (int i=0;i<Configs.cloudFileListWeChat.size();i++){
            String key=Configs.cloudFileListWeChat.get(i).getCreateTime().split(" ")[0];
            List<GetUserFileBean.DataBean.RowsBean> list=mapWeChat.get(key);
            if (list==null)
                list=new ArrayList<>();
            list.add(Configs.cloudFileListWeChat.get(i));
            mapWeChat.put(key,list);
        }

        firstAdapterWeChat=new VPFirstAdapterForWq(managerFragment,mapWeChat);
        rv.setAdapter(firstAdapterWeChat);
    }

    /**
     * Same grouping as initFile, over Configs.cloudFileListQQ into mapQQ.
     */
    private void initQQ(RecyclerView rv){
        mapQQ.clear();
        for (int i=0;i<Configs.cloudFileListQQ.size();i++){
            String key=Configs.cloudFileListQQ.get(i).getCreateTime().split(" ")[0];
            List<GetUserFileBean.DataBean.RowsBean> list=mapQQ.get(key);
            if (list==null)
                list=new ArrayList<>();
            list.add(Configs.cloudFileListQQ.get(i));
            mapQQ.put(key,list);
        }

        firstAdapterQQ=new VPFirstAdapterForWq(managerFragment,mapQQ);
        rv.setAdapter(firstAdapterQQ);
    }

    /** Counts the device's WeChat (1) or QQ (2) files in Configs.weChatQQBeanList. */
    private int countWeChatQQ(int type) {
        int num = 0;
        for (int i = 0; i < Configs.weChatQQBeanList.size(); i++) {
            if (Configs.weChatQQBeanList.get(i).getIsWeChatOrQQ() == type) {
                num++;
            }
        }
        return num;
    }

    /**
     * Called by getViewForPage and both mode buttons with the page's own views. The position picks
     * the branch, and a position outside 0 to 9 changes nothing but the log. In lazy branches the
     * result is applied to the captured tv_num and rv once the worker finishes.
     */
    private void showCurrTabList(int position,TextView tv_type,
                                 LinearLayout lin_top,TextView tv_num,RecyclerView rv){

        Log.e("devlog",">"+position);

        if (position==0){//联系人
            tv_type.setText("联系人");
            lin_top.setVisibility(View.VISIBLE);
            // Contacts are not loaded here; the count shows whatever Configs.contactBeanList holds
            // when the page is built.
            tv_num.setText(String.valueOf(Configs.contactBeanList.size()));

            // Passing tabOf[position] instead of currTab keeps each page on its own mode when
            // several pages are built.
            adapterContact=new VPAdapterForContact(managerFragment,tabOf[position]);
            rv.setAdapter(adapterContact);
        }else if (position==1){//短信
            tv_type.setText("短信");
            lin_top.setVisibility(View.VISIBLE);
            tv_num.setText(String.valueOf(Configs.smsBeanList.size()));

            adapterSms=new VPAdapterForSms(managerFragment,tabOf[position]);
            rv.setAdapter(adapterSms);
        }else if (position==2){//照片
            tv_type.setText("照片");
            // The header counts device photos from Configs.picBeanList, while the list below
            // groups cloud photos, and the mode is not used.
            tv_num.setText(String.valueOf(Configs.picBeanList.size()));
            lin_top.setVisibility(View.GONE);
            mapPic.clear();
            for (int i=0;i<Configs.cloudFileListPic.size();i++){
                String key=Configs.cloudFileListPic.get(i).getCreateTime().split(" ")[0];
                List<GetUserFileBean.DataBean.RowsBean> list=mapPic.get(key);
                if (list==null)
                    list=new ArrayList<>();
                list.add(Configs.cloudFileListPic.get(i));

                Log.e(ManagerFragment.TAG,"文件详情>"+Configs.cloudFileListPic.get(i).toString());

                mapPic.put(key,list);
            }

            firstAdapterPic=new VPFirstAdapterForPic(managerFragment,mapPic);
            rv.setAdapter(firstAdapterPic);
        }else if (position==3){//通话记录
            tv_type.setText("通话记录");
            lin_top.setVisibility(View.VISIBLE);

            if (!Configs.alreadyLoadCall){
                // The adapter lists backup files, not calls, so it is shown at once.
                adapterCall=new VPAdapterForCall(managerFragment,tabOf[position]);
                rv.setAdapter(adapterCall);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is set on the UI thread only after the list is loaded, so a
                        // page built during the load starts another load rather than reading it.
                        Configs.callBeanList= CallUtils.getAllCall(managerFragment.getContext());
                        // Filling tv_num, with the places of the numbers, is left to
                        // managerFragment.byTel on the UI thread.
                        managerFragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Configs.alreadyLoadCall=true;
                                managerFragment.byTel(tv_num,rv,adapterCall);
                            }
                        });
                    }
                }).start();
            }else {
                // Once loaded, the count is set directly from the stored list instead of going
                // through byTel.
                tv_num.setText(String.valueOf(Configs.callBeanList.size()));
                adapterCall=new VPAdapterForCall(managerFragment,tabOf[position]);
                rv.setAdapter(adapterCall);
            }

        }else if (position==4){//文件
            tv_type.setText("文档");
            lin_top.setVisibility(View.GONE);
            // Same load-once pattern as calls, but here the list itself waits. The waiting view
            // covers the load, and initFile runs in the UI callback; if two pages start before the
            // flag is set, each loads and the later result replaces the list.
            if (!Configs.alreadyLoadFile){
                WaitingView.getInstance().showWaitingView(managerFragment.getContext());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The static list is assigned on the worker thread and read on the UI
                        // thread only after the callback has set the flag.
                        Configs.fileBeanList=FileUtils.getAllFile(managerFragment.getContext());
                        managerFragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Configs.alreadyLoadFile=true;
                                WaitingView.getInstance().closeWaitingView();
                                tv_num.setText(String.valueOf(Configs.fileBeanList.size()));
                                initFile(rv);
                            }
                        });
                    }
                }).start();
            }else {
                tv_num.setText(String.valueOf(Configs.fileBeanList.size()));
                initFile(rv);
            }
        }else if (position==5){//音频
            tv_type.setText("音频");
            lin_top.setVisibility(View.GONE);
            if (!Configs.alreadyLoadAudio){
                WaitingView.getInstance().showWaitingView(managerFragment.getContext());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Configs.audioBeanList=FileUtils.getAudioFile(managerFragment.getContext(),0);
                        managerFragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Configs.alreadyLoadAudio=true;
                                WaitingView.getInstance().closeWaitingView();
                                tv_num.setText(String.valueOf(Configs.audioBeanList.size()));
                                initAudio(rv);
                            }
                        });
                    }
                }).start();
            }else {
                tv_num.setText(String.valueOf(Configs.audioBeanList.size()));
                initAudio(rv);
            }
        }else if (position==6){//应用
            tv_type.setText("应用");
            lin_top.setVisibility(View.GONE);
            if (!Configs.alreadyLoadApp){
                WaitingView.getInstance().showWaitingView(managerFragment.getContext());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The device app list must be in place before initApp, since the install
                        // flags are matched against it.
                        Configs.appBeanList=FileUtils.getApps(managerFragment.getContext());
                        managerFragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Configs.alreadyLoadApp=true;
                                WaitingView.getInstance().closeWaitingView();
                                tv_num.setText(String.valueOf(Configs.appBeanList.size()));
                                initApp(rv);
                            }
                        });
                    }
                }).start();
            }else {
                tv_num.setText(String.valueOf(Configs.appBeanList.size()));
                initApp(rv);
            }

        }else if (position==7){//视频
            tv_type.setText("视频");
            lin_top.setVisibility(View.GONE);

            if (!Configs.alreadyLoadVideo){
                WaitingView.getInstance().showWaitingView(managerFragment.getContext());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Configs.videoBeanList=FileUtils.getVideoFile(managerFragment.getContext());
                        managerFragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Configs.alreadyLoadVideo=true;
                                WaitingView.getInstance().closeWaitingView();
                                tv_num.setText(String.valueOf(Configs.videoBeanList.size()));
                                initVideo(rv);
                            }
                        });
                    }
                }).start();
            }else {
                tv_num.setText(String.valueOf(Configs.videoBeanList.size()));
                initVideo(rv);
            }
        }else if (position==8){//微信
            tv_type.setText("微信文件");
            lin_top.setVisibility(View.GONE);

            // Pages 8 and 9 share one flag and Configs.weChatQQBeanList, so whichever loads first
            // fills the list for both. Each page counts only its own type: 1 here, 2 on the QQ
            // page.
            if (!Configs.alreadyLoadWeChatQQ){
                WaitingView.getInstance().showWaitingView(managerFragment.getContext());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Configs.weChatQQBeanList=FileUtils.getWeChatQQFile(managerFragment.getContext());
                        managerFragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Configs.alreadyLoadWeChatQQ=true;
                                WaitingView.getInstance().closeWaitingView();
                                // The header counts device WeChat files, while initWeChat lists
                                // the cloud ones.
                                tv_num.setText(String.valueOf(countWeChatQQ(1)));
                                initWeChat(rv);
                            }
                        });
                    }
                }).start();
            }else {
                tv_num.setText(String.valueOf(countWeChatQQ(1)));
                initWeChat(rv);
            }
        }else if (position==9){//QQ
            tv_type.setText("QQ文件");
            lin_top.setVisibility(View.GONE);

            // Same shared load as page 8, so a finished load on either page lets this one skip
            // straight to counting type 2.
            if (!Configs.alreadyLoadWeChatQQ){
                WaitingView.getInstance().showWaitingView(managerFragment.getContext());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Configs.weChatQQBeanList=FileUtils.getWeChatQQFile(managerFragment.getContext());
                        managerFragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Configs.alreadyLoadWeChatQQ=true;
                                WaitingView.getInstance().closeWaitingView();
                                tv_num.setText(String.valueOf(countWeChatQQ(2)));
                                initQQ(rv);
                            }
                        });
                    }
                }).start();
            }else {
                tv_num.setText(String.valueOf(countWeChatQQ(2)));
                initQQ(rv);
            }
        }
    }


}
