/*
 * Stands in for com.shizhefei.view.indicator.slidebar.ColorBar from shizhefei's ViewPagerIndicator,
 * which no registry serves. A small replacement: a solid bar of one colour that the tab row draws
 * along its bottom edge under the selected tab.
 */
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;

public class ColorBar {

    private final int color;
    private final int height;
    private int width;

    /** height in pixels. */
    public ColorBar(Context context, int color, int height) {
        this.color = color;
        this.height = height;
    }

    /** Bar width in pixels; without it the bar is as wide as the tab. */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getColor() {
        return color;
    }

    public int getHeight(int tabHeight) {
        return height;
    }

    public int getWidth(int tabWidth) {
        return width > 0 ? width : tabWidth;
    }
}
