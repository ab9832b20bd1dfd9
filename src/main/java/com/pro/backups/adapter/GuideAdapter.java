/*
 * Feeds a guide pager from the activity's beanList: each page shows that bean's image loaded with
 * Glide, and each tab is the same inflated layout. Both the count and the page content are read
 * from the activity on demand, so the pager follows whatever that list holds.
 */
package com.pro.backups.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.pro.backups.R;
import com.pro.backups.activity.GuideActivity;
import com.shizhefei.view.indicator.IndicatorViewPager;

public class GuideAdapter extends IndicatorViewPager.IndicatorViewPagerAdapter {

    private GuideActivity mActivity;

    public GuideAdapter(GuideActivity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        // A reused tab view is returned as is; only a fresh one is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_guide_tab, container, false);
        }
        return convertView;
    }

    @Override
    public View getViewForPage(int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_guide, container, false);
            // Makes the page fill the pager in both directions.
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        ImageView icon = convertView.findViewById(R.id.iv);
        TextView title = convertView.findViewById(R.id.tv_title);
        TextView details = convertView.findViewById(R.id.tv_details);
        Glide.with(mActivity)
                .load(mActivity.beanList.get(position).getImg())
                .into(icon);
        return convertView;
    }

    @Override
    public int getCount() {
        return mActivity.beanList.size();

    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as changed, so after notifyDataSetChanged the pager
        // rebuilds all pages instead of keeping the old ones.
        return PagerAdapter.POSITION_NONE;
    }
}
