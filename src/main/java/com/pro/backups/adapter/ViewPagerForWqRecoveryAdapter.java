/*
 * Builds the tab labels and the four pages of a tabbed pager for restorable files, each page
 * grouping one kind of file by date. The activity supplies the tab titles and a date-keyed map of
 * GetUserFileBean.DataBean.RowsBean rows. On a page request, the rows whose path
 * FileUtils.getFileTypeForWq classifies as that page's kind are copied once into the page's own
 * date-keyed map. That map goes to a ViewPagerForWqRecoveryFirstAdapter, which draws the page. The
 * per-page maps hold the same row objects as the source map, so selections made on a page show
 * through the source map. The per-page maps and adapters are public for the activity.
 */
package com.pro.backups.adapter;

import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.tencent.TenCentRecoveryActivity;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.utils.DisplayUtil;
import com.pro.backups.utils.FileUtils;
import com.shizhefei.view.indicator.IndicatorViewPager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ViewPagerForWqRecoveryAdapter extends IndicatorViewPager.IndicatorViewPagerAdapter {

    /**
     * Used to inflate views, as the lists' context, and passed on to each page's adapter.
     */
    private TenCentRecoveryActivity mActivity;
    private List<String> stringList;
    /**
     * Source rows keyed by date; read only while a page's filtered map is still empty.
     */
    private Map<String, List<GetUserFileBean.DataBean.RowsBean>> listMap;
    /**
     * Page 0 holds rows whose path is classified as "picture", keyed by date in listMap's
     * iteration order, and is filled on the first request for that page. Maps 02, 03 and 04 hold
     * "video", "file" and "unknow" rows for pages 1, 2 and 3.
     */
    public Map<String, List<GetUserFileBean.DataBean.RowsBean>> currListMap01 = new LinkedHashMap<>();
    public Map<String, List<GetUserFileBean.DataBean.RowsBean>> currListMap02 = new LinkedHashMap<>();
    public Map<String, List<GetUserFileBean.DataBean.RowsBean>> currListMap03 = new LinkedHashMap<>();
    public Map<String, List<GetUserFileBean.DataBean.RowsBean>> currListMap04 = new LinkedHashMap<>();

    /**
     * The adapter most recently attached to each page; a new instance replaces it every time that
     * page's view is built.
     */
    public ViewPagerForWqRecoveryFirstAdapter firstAdapter01, firstAdapter02, firstAdapter03, firstAdapter04;

    public ViewPagerForWqRecoveryAdapter(TenCentRecoveryActivity activity, List<String> strings, Map<String, List<GetUserFileBean.DataBean.RowsBean>> listMap) {
        mActivity = activity;
        stringList = strings;
        this.listMap = listMap;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returns the same fixed value for every page object, whatever the object holds.
        return -1;
    }

    @Override
    public int getCount() {
        // One page and one tab per title; positions above 3 get a page whose RecyclerView has no
        // adapter.
        return stringList.size();
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            // A reused tab view is kept as is; the layout's root must be a TextView, since the
            // view is cast directly below.
            convertView = mActivity.getLayoutInflater().inflate(R.layout.view_tab_top, container, false);
        }
        TextView textView = (TextView) convertView;
        textView.setText(stringList.get(position));
        // Width is 1.3 times the measured text width plus the pixel value DisplayUtil gives for 8
        // dp. For example, text 80 px wide where 8 dp is 24 px gives 104 + 24 = 128 px.
        textView.setWidth((int) (1.3f * getTextWidth(textView)) + DisplayUtil.dipToPix(mActivity.getApplicationContext(), 8));
        return convertView;
    }

    /**
     * 获取当前文字占用的宽度
     */
    private int getTextWidth(TextView textView) {
        // A null view measures as zero width.
        if (textView == null) {
            return 0;
        }
        Rect bounds = new Rect();
        String text = textView.getText().toString();
        Paint paint = textView.getPaint();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // left plus width is the right edge of the drawn text, so any offset before the first
        // glyph is counted in the width.
        int width = bounds.left + bounds.width();
        return width;
    }

    @Override
    public View getViewForPage(int position, View convertView, ViewGroup container) {
        Log.e("herb", "ViewPagerForWqAdapter>position>" + position);
        if (convertView == null) {
            // A reused page view keeps its RecyclerView, which only gets a fresh layout manager
            // and adapter below.
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_view_pager_for_wq, null);
        }

        RecyclerView recyclerView = convertView.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));

        if (position == 0) {
            // Filters only while this page's map is empty, so later rebuilds reuse the result. If
            // no row matches, the map stays empty and the scan repeats on each rebuild.
            if (currListMap01.size() == 0) {
                for (Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>> entry : listMap.entrySet()) {
                    String date = entry.getKey();
                    List<GetUserFileBean.DataBean.RowsBean> weChatQQBeanList = entry.getValue();
                    for (int i = 0; i < weChatQQBeanList.size(); i++) {
                        // The kind comes from the row's path through FileUtils.getFileTypeForWq,
                        // whose result must be non-null because equals is called on it.
                        if (FileUtils.getFileTypeForWq(weChatQQBeanList.get(i).getPath()).equals("picture")) {
                            // A matching row is appended to its date's list, which is created on
                            // the first match. Dates with no match get no key and no row on the
                            // page.
                            List<GetUserFileBean.DataBean.RowsBean> list = currListMap01.get(date);
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            list.add(weChatQQBeanList.get(i));
                            currListMap01.put(date, list);
                        }
                    }
                }
            }
            // The page adapter works on this same map, so selecting in it changes the rows held in
            // listMap.
            firstAdapter01 = new ViewPagerForWqRecoveryFirstAdapter(mActivity, currListMap01, position);
            recyclerView.setAdapter(firstAdapter01);
        } else if (position == 1) {
            // Same filter as page 0, keeping rows classified as "video".
            if (currListMap02.size() == 0) {
                for (Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>> entry : listMap.entrySet()) {
                    String date = entry.getKey();
                    List<GetUserFileBean.DataBean.RowsBean> weChatQQBeanList = entry.getValue();
                    for (int i = 0; i < weChatQQBeanList.size(); i++) {
                        if (FileUtils.getFileTypeForWq(weChatQQBeanList.get(i).getPath()).equals("video")) {
                            List<GetUserFileBean.DataBean.RowsBean> list = currListMap02.get(date);
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            list.add(weChatQQBeanList.get(i));
                            currListMap02.put(date, list);
                        }
                    }
                }
            }
            firstAdapter02 = new ViewPagerForWqRecoveryFirstAdapter(mActivity, currListMap02, position);
            recyclerView.setAdapter(firstAdapter02);
        } else if (position == 2) {
            // Same filter, keeping rows classified as "file".
            if (currListMap03.size() == 0) {
                for (Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>> entry : listMap.entrySet()) {
                    String date = entry.getKey();
                    List<GetUserFileBean.DataBean.RowsBean> weChatQQBeanList = entry.getValue();
                    for (int i = 0; i < weChatQQBeanList.size(); i++) {
                        if (FileUtils.getFileTypeForWq(weChatQQBeanList.get(i).getPath()).equals("file")) {
                            List<GetUserFileBean.DataBean.RowsBean> list = currListMap03.get(date);
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            list.add(weChatQQBeanList.get(i));
                            currListMap03.put(date, list);
                        }
                    }
                }
            }
            firstAdapter03 = new ViewPagerForWqRecoveryFirstAdapter(mActivity, currListMap03, position);
            recyclerView.setAdapter(firstAdapter03);
        } else if (position == 3) {
            // Same filter, keeping rows classified as "unknow", spelled exactly as here.
            if (currListMap04.size() == 0) {
                for (Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>> entry : listMap.entrySet()) {
                    String date = entry.getKey();
                    List<GetUserFileBean.DataBean.RowsBean> weChatQQBeanList = entry.getValue();
                    for (int i = 0; i < weChatQQBeanList.size(); i++) {
                        if (FileUtils.getFileTypeForWq(weChatQQBeanList.get(i).getPath()).equals("unknow")) {
                            List<GetUserFileBean.DataBean.RowsBean> list = currListMap04.get(date);
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            list.add(weChatQQBeanList.get(i));
                            currListMap04.put(date, list);
                        }
                    }
                }
            }
            firstAdapter04 = new ViewPagerForWqRecoveryFirstAdapter(mActivity, currListMap04, position);
            // Any other position leaves the page's list without an adapter.
            recyclerView.setAdapter(firstAdapter04);
        }

        return convertView;
    }

}
