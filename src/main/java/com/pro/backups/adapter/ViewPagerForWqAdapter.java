/*
 * Builds the tab labels and the four pages of a tabbed pager that shows backup items grouped by
 * date. The activity passes in the tab titles and a date-keyed map of WeChatQQBean items. When a
 * page is requested, the items of one type are copied once into that page's own date-keyed map.
 * That map is handed to a ViewPagerForWqFirstAdapter, which draws the page. The per-page maps hold
 * the same bean objects as the source map, so selection flags set on a page show through the
 * source map too. The per-page maps and adapters are public so the activity can reach them.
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
import com.pro.backups.activity.tencent.TenCentBackupActivity;
import com.pro.backups.bean.WeChatQQBean;
import com.pro.backups.utils.DisplayUtil;
import com.shizhefei.view.indicator.IndicatorViewPager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ViewPagerForWqAdapter extends IndicatorViewPager.IndicatorViewPagerAdapter {

    /**
     * Used to inflate views, as the lists' context, and passed on to each page's adapter.
     */
    private TenCentBackupActivity mActivity;
    private List<String> stringList;
    /**
     * Source items keyed by date; read only while a page's filtered map is still empty.
     */
    private Map<String, List<WeChatQQBean>> listMap;
    /**
     * Page 0 holds items of type "picture", keyed by date in listMap's iteration order, and is
     * filled on the first request for that page. Maps 02, 03 and 04 hold "video", "file" and
     * "unknow" for pages 1, 2 and 3.
     */
    public Map<String, List<WeChatQQBean>> currListMap01 = new LinkedHashMap<>();
    public Map<String, List<WeChatQQBean>> currListMap02 = new LinkedHashMap<>();
    public Map<String, List<WeChatQQBean>> currListMap03 = new LinkedHashMap<>();
    public Map<String, List<WeChatQQBean>> currListMap04 = new LinkedHashMap<>();

    /**
     * The adapter most recently attached to each page; a new instance replaces it every time that
     * page's view is built.
     */
    public ViewPagerForWqFirstAdapter firstAdapter01, firstAdapter02, firstAdapter03, firstAdapter04;

    public ViewPagerForWqAdapter(TenCentBackupActivity activity, List<String> strings, Map<String, List<WeChatQQBean>> listMap) {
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
        // One page and one tab per title, so the title list sets the count; positions above 3 get
        // a page whose RecyclerView has no adapter.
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
        // dp. For example, text 100 px wide where 8 dp is 16 px gives 130 + 16 = 146 px.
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
            // no item matches, the map stays empty and the scan repeats on each rebuild. getType()
            // must be non-null for every item, since equals is called on it.
            if (currListMap01.size() == 0) {
                for (Map.Entry<String, List<WeChatQQBean>> entry : listMap.entrySet()) {
                    String date = entry.getKey();
                    List<WeChatQQBean> weChatQQBeanList = entry.getValue();
                    for (int i = 0; i < weChatQQBeanList.size(); i++) {
                        if (weChatQQBeanList.get(i).getType().equals("picture")) {
                            // A matching item is appended to its date's list, which is created on
                            // the first match. Dates with no match get no key, so they get no row
                            // on the page.
                            List<WeChatQQBean> list = currListMap01.get(date);
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            list.add(weChatQQBeanList.get(i));
                            currListMap01.put(date, list);
                        }
                    }
                }
            }
            // The page adapter works on this same map, so selections made in it change the beans
            // held in listMap.
            firstAdapter01 = new ViewPagerForWqFirstAdapter(mActivity, currListMap01, position);
            recyclerView.setAdapter(firstAdapter01);
        } else if (position == 1) {
            // Same filter as page 0, keeping items of type "video".
            if (currListMap02.size() == 0) {
                for (Map.Entry<String, List<WeChatQQBean>> entry : listMap.entrySet()) {
                    String date = entry.getKey();
                    List<WeChatQQBean> weChatQQBeanList = entry.getValue();
                    for (int i = 0; i < weChatQQBeanList.size(); i++) {
                        if (weChatQQBeanList.get(i).getType().equals("video")) {
                            List<WeChatQQBean> list = currListMap02.get(date);
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            list.add(weChatQQBeanList.get(i));
                            currListMap02.put(date, list);
                        }
                    }
                }
            }
            firstAdapter02 = new ViewPagerForWqFirstAdapter(mActivity, currListMap02, position);
            recyclerView.setAdapter(firstAdapter02);
        } else if (position == 2) {
            // Same filter, keeping items of type "file".
            if (currListMap03.size() == 0) {
                for (Map.Entry<String, List<WeChatQQBean>> entry : listMap.entrySet()) {
                    String date = entry.getKey();
                    List<WeChatQQBean> weChatQQBeanList = entry.getValue();
                    for (int i = 0; i < weChatQQBeanList.size(); i++) {
                        if (weChatQQBeanList.get(i).getType().equals("file")) {
                            List<WeChatQQBean> list = currListMap03.get(date);
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            list.add(weChatQQBeanList.get(i));
                            currListMap03.put(date, list);
                        }
                    }
                }
            }
            firstAdapter03 = new ViewPagerForWqFirstAdapter(mActivity, currListMap03, position);
            recyclerView.setAdapter(firstAdapter03);
        } else if (position == 3) {
            // Same filter, keeping items of type "unknow", spelled exactly as here.
            if (currListMap04.size() == 0) {
                for (Map.Entry<String, List<WeChatQQBean>> entry : listMap.entrySet()) {
                    String date = entry.getKey();
                    List<WeChatQQBean> weChatQQBeanList = entry.getValue();
                    for (int i = 0; i < weChatQQBeanList.size(); i++) {
                        if (weChatQQBeanList.get(i).getType().equals("unknow")) {
                            List<WeChatQQBean> list = currListMap04.get(date);
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            list.add(weChatQQBeanList.get(i));
                            currListMap04.put(date, list);
                        }
                    }
                }
            }
            firstAdapter04 = new ViewPagerForWqFirstAdapter(mActivity, currListMap04, position);
            // Any other position leaves the page's list without an adapter.
            recyclerView.setAdapter(firstAdapter04);
        }

        return convertView;
    }

}
