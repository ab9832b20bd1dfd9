/*
 * Stands in for com.shizhefei.view.indicator.ScrollIndicatorView from shizhefei's ViewPagerIndicator,
 * which no registry serves. A small replacement: a horizontally scrolling row of tabs that keeps the
 * selected tab in view, gives the tab texts their selected/unselected colour and size, and draws the
 * colour bar under the selected tab.
 */
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

public class ScrollIndicatorView extends HorizontalScrollView implements Indicator {

    private final FixedIndicatorView row;
    private boolean scrollPending = false;

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new FixedIndicatorView(context, false);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnTransitionListener(OnTransitionTextListener listener) {
        row.setOnTransitionListener(listener);
    }

    public void setScrollBar(ColorBar bar) {
        row.setScrollBar(bar);
    }

    @Override
    public void setAdapter(IndicatorViewPager.IndicatorViewPagerAdapter adapter) {
        row.setAdapter(adapter);
        scrollToBar();
    }

    @Override
    public void notifyDataSetChanged() {
        row.notifyDataSetChanged();
        scrollToBar();
    }

    @Override
    public void setCurrentItem(int item) {
        row.setCurrentItem(item);
        scrollToBar();
    }

    @Override
    public int getCurrentItem() {
        return row.getCurrentItem();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        row.onPageScrolled(position, positionOffset);
        scrollToBar();
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        row.setOnItemSelectListener(listener);
    }

    /** Scrolls so the bar's tab sits in the middle; before layout it waits for onLayout. */
    private void scrollToBar() {
        int center = row.barCenterX();
        if (center < 0 || getWidth() == 0) {
            scrollPending = true;
            return;
        }
        scrollPending = false;
        scrollTo(center - getWidth() / 2, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (scrollPending) {
            scrollToBar();
        }
    }
}
