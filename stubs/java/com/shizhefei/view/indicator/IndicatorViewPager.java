/*
 * Stands in for com.shizhefei.view.indicator.IndicatorViewPager from shizhefei's ViewPagerIndicator,
 * which no registry serves. A small replacement: joins a tab row (ScrollIndicatorView or
 * FixedIndicatorView) to a ViewPager. One adapter gives both the tabs and the pages; a tab tap
 * switches the page, and a page change moves the tab selection and its bar. Page views that leave
 * the pager are handed back to getViewForPage() as convertView, as the library's recycling adapter
 * does.
 */
package com.shizhefei.view.indicator;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class IndicatorViewPager {

    private final Indicator indicatorView;
    private final ViewPager viewPager;

    public IndicatorViewPager(Indicator indicator, ViewPager viewPager) {
        this.indicatorView = indicator;
        this.viewPager = viewPager;
        indicator.setOnItemSelectListener((selectItemView, select, preSelect) -> viewPager.setCurrentItem(select, true));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicatorView.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                indicatorView.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setAdapter(IndicatorViewPagerAdapter adapter) {
        adapter.indicator = indicatorView;
        viewPager.setAdapter(adapter.pagerAdapter);
        indicatorView.setAdapter(adapter);
        indicatorView.setCurrentItem(viewPager.getCurrentItem());
    }

    public static abstract class IndicatorViewPagerAdapter {

        private Indicator indicator;
        /** Page views taken out of the pager, by the position they showed. */
        private final SparseArray<View> scrapViews = new SparseArray<>();

        private final PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return IndicatorViewPagerAdapter.this.getCount();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = getViewForPage(position, takeScrapView(position), container);
                if (page.getParent() instanceof ViewGroup) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                View page = (View) object;
                container.removeView(page);
                scrapViews.put(position, page);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                return IndicatorViewPagerAdapter.this.getItemPosition(object);
            }
        };

        /** The old view of the same position if there is one, else any old view. */
        private View takeScrapView(int position) {
            if (scrapViews.size() == 0) {
                return null;
            }
            int index = scrapViews.indexOfKey(position);
            if (index < 0) {
                index = scrapViews.size() - 1;
            }
            View view = scrapViews.valueAt(index);
            scrapViews.removeAt(index);
            return view;
        }

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract View getViewForPage(int position, View convertView, ViewGroup container);

        /** PagerAdapter.POSITION_UNCHANGED (-1) keeps built pages; POSITION_NONE (-2) rebuilds them. */
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_UNCHANGED;
        }

        /** Rebuilds the tabs and tells the pager that the pages changed. */
        public void notifyDataSetChanged() {
            if (indicator != null) {
                indicator.notifyDataSetChanged();
            }
            pagerAdapter.notifyDataSetChanged();
        }
    }
}
