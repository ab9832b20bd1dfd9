/*
 * Stands in for com.shizhefei.view.indicator.transition.OnTransitionTextListener from shizhefei's
 * ViewPagerIndicator, which no registry serves. A small replacement: gives each tab TextView the
 * selected or unselected text colour and size (sp), blending them while the pages scroll.
 */
package com.shizhefei.view.indicator.transition;

import android.view.View;
import android.widget.TextView;

public class OnTransitionTextListener {

    private boolean hasColor = false;
    private int selectColor;
    private int unSelectColor;
    private float selectSize = -1;
    private float unSelectSize = -1;

    public OnTransitionTextListener() {
    }

    public final OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
        this.hasColor = true;
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
        return this;
    }

    /** Sizes in sp. */
    public final OnTransitionTextListener setSize(float selectSize, float unSelectSize) {
        this.selectSize = selectSize;
        this.unSelectSize = unSelectSize;
        return this;
    }

    /** The tab's text view: the tab itself when it is a TextView. */
    public TextView getTextView(View tabItemView, int position) {
        return tabItemView instanceof TextView ? (TextView) tabItemView : null;
    }

    /** selectPercent 1 = selected, 0 = unselected, in between while the pages scroll. */
    public void onTransition(View tabItemView, int position, float selectPercent) {
        TextView textView = getTextView(tabItemView, position);
        if (textView == null) {
            return;
        }
        if (hasColor) {
            textView.setTextColor(blend(unSelectColor, selectColor, selectPercent));
        }
        if (selectSize > 0 && unSelectSize > 0) {
            textView.setTextSize(unSelectSize + (selectSize - unSelectSize) * selectPercent);
        }
    }

    private static int blend(int from, int to, float fraction) {
        int a = channel(from >>> 24, to >>> 24, fraction);
        int r = channel((from >> 16) & 0xFF, (to >> 16) & 0xFF, fraction);
        int g = channel((from >> 8) & 0xFF, (to >> 8) & 0xFF, fraction);
        int b = channel(from & 0xFF, to & 0xFF, fraction);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int channel(int from, int to, float fraction) {
        return Math.round(from + (to - from) * fraction);
    }
}
