/*
 * Stands in for com.youth.banner.listener.OnBannerListener from youth banner 1.x, which no registry
 * serves. A small replacement: Banner calls it with the index of the tapped image.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
