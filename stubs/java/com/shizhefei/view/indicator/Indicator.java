/*
 * Stands in for com.shizhefei.view.indicator.Indicator from shizhefei's ViewPagerIndicator, which no
 * registry serves. A small replacement: the part that ScrollIndicatorView and FixedIndicatorView
 * share, so IndicatorViewPager can take either tab row.
 */
package com.shizhefei.view.indicator;

import android.view.View;

public interface Indicator {

    /** Builds the tabs from the adapter's getCount() and getViewForTab(). */
    void setAdapter(IndicatorViewPager.IndicatorViewPagerAdapter adapter);

    /** Rebuilds the tabs, handing each old tab view back to getViewForTab() to reuse. */
    void notifyDataSetChanged();

    /** Marks that tab selected: selected state, text colour and size, and the bar under it. */
    void setCurrentItem(int item);

    int getCurrentItem();

    /** Moves the bar (and the text transition) while the pages are being scrolled. */
    void onPageScrolled(int position, float positionOffset);

    void setOnItemSelectListener(OnItemSelectedListener listener);

    interface OnItemSelectedListener {
        /** A tab was tapped. */
        void onItemSelected(View selectItemView, int select, int preSelect);
    }
}
