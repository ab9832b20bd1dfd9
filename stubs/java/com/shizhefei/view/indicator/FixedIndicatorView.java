/*
 * Stands in for com.shizhefei.view.indicator.FixedIndicatorView from shizhefei's ViewPagerIndicator,
 * which no registry serves. A small replacement: a fixed row of tabs (from the adapter's
 * getViewForTab) that marks the selected tab, reports tab taps, and draws the scroll bar, if one is
 * set, under the selected tab. When the row has a set width, tabs without a fixed width share it
 * equally. ScrollIndicatorView uses one inside, with tabs at their own width.
 */
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

public class FixedIndicatorView extends LinearLayout implements Indicator {

    private final boolean splitEqually;
    private final List<View> tabViews = new ArrayList<>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private IndicatorViewPager.IndicatorViewPagerAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private OnTransitionTextListener transitionListener;
    private ColorBar scrollBar;

    private int selected = 0;
    private int scrollPosition = 0;
    private float scrollOffset = 0;

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        splitEqually = true;
    }

    /** The row inside ScrollIndicatorView: tabs keep their own width. */
    FixedIndicatorView(Context context, boolean splitEqually) {
        super(context);
        setOrientation(HORIZONTAL);
        this.splitEqually = splitEqually;
    }

    void setOnTransitionListener(OnTransitionTextListener listener) {
        transitionListener = listener;
        applySelection();
    }

    void setScrollBar(ColorBar bar) {
        scrollBar = bar;
        invalidate();
    }

    @Override
    public void setAdapter(IndicatorViewPager.IndicatorViewPagerAdapter adapter) {
        this.adapter = adapter;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        List<View> oldTabs = new ArrayList<>(tabViews);
        tabViews.clear();
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View convertView = i < oldTabs.size() ? oldTabs.get(i) : null;
            View tab = adapter.getViewForTab(i, convertView, this);
            if (tab.getParent() instanceof ViewGroup) {
                ((ViewGroup) tab.getParent()).removeView(tab);
            }
            addView(tab, tabLayoutParams(tab));
            final int position = i;
            tab.setOnClickListener(v -> onTabClick(v, position));
            tabViews.add(tab);
        }
        if (selected >= count) {
            selected = Math.max(count - 1, 0);
        }
        scrollPosition = selected;
        scrollOffset = 0;
        applySelection();
    }

    private LayoutParams tabLayoutParams(View tab) {
        ViewGroup.LayoutParams lp = tab.getLayoutParams();
        ViewGroup.LayoutParams own = getLayoutParams();
        boolean rowHasWidth = own != null && own.width != ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean tabHasWidth = lp != null && lp.width > 0;
        if (splitEqually && rowHasWidth && !tabHasWidth) {
            return new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        }
        if (lp instanceof LayoutParams) {
            return (LayoutParams) lp;
        }
        if (lp != null) {
            return new LayoutParams(lp.width, lp.height);
        }
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void onTabClick(View tab, int position) {
        int preSelect = selected;
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(tab, position, preSelect);
        }
        setCurrentItem(position);
    }

    @Override
    public void setCurrentItem(int item) {
        if (item < 0 || (item >= tabViews.size() && !tabViews.isEmpty())) {
            return;
        }
        selected = item;
        scrollPosition = item;
        scrollOffset = 0;
        applySelection();
    }

    @Override
    public int getCurrentItem() {
        return selected;
    }

    private void applySelection() {
        for (int i = 0; i < tabViews.size(); i++) {
            View tab = tabViews.get(i);
            tab.setSelected(i == selected);
            if (transitionListener != null) {
                transitionListener.onTransition(tab, i, i == selected ? 1f : 0f);
            }
        }
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        if (transitionListener != null) {
            for (int i = 0; i < tabViews.size(); i++) {
                float percent = 0;
                if (i == position) {
                    percent = 1 - positionOffset;
                } else if (i == position + 1) {
                    percent = positionOffset;
                }
                transitionListener.onTransition(tabViews.get(i), i, percent);
            }
        }
        invalidate();
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /** Centre x of the bar in this row's coordinates, or -1 before layout. */
    int barCenterX() {
        View tab = scrollPosition < tabViews.size() ? tabViews.get(scrollPosition) : null;
        if (tab == null || tab.getWidth() == 0) {
            return -1;
        }
        float center = tab.getLeft() + tab.getWidth() / 2f;
        View next = scrollPosition + 1 < tabViews.size() ? tabViews.get(scrollPosition + 1) : null;
        if (next != null && scrollOffset > 0) {
            float nextCenter = next.getLeft() + next.getWidth() / 2f;
            center += (nextCenter - center) * scrollOffset;
        }
        return Math.round(center);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (scrollBar == null) {
            return;
        }
        int center = barCenterX();
        if (center < 0) {
            return;
        }
        View tab = tabViews.get(scrollPosition);
        int width = scrollBar.getWidth(tab.getWidth());
        int height = scrollBar.getHeight(getHeight());
        barPaint.setColor(scrollBar.getColor());
        canvas.drawRect(center - width / 2f, getHeight() - height, center + width / 2f, getHeight(), barPaint);
    }
}
