/*
 * Banner image loader that center-crops each slide and lets Glide load its image URL; every banner
 * item must be an ImageBean.DataBean or the cast throws.
 */
package com.pro.backups.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pro.backups.bean.ImageBean;
import com.youth.banner.loader.ImageLoader;

/**
 * 轮播图图片加载（我的页面）
 */
public class GlideLoaderBanner extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(((ImageBean.DataBean) path).getImg()).into(imageView);
    }
}
