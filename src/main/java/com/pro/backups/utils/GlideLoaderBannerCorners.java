/*
 * Rounded-corner variant of the banner loader: each ImageBean.DataBean item's image is loaded by
 * Glide, center-cropped, then given 8dp rounded corners.
 */
package com.pro.backups.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.pro.backups.bean.ImageBean;
import com.youth.banner.loader.ImageLoader;

/**
 * 轮播图图片加载，带圆角（首页）
 */
public class GlideLoaderBannerCorners extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // Converts 8dp to pixels, e.g. density 2.75 gives (int) 22.0 = 22; CenterCrop runs first
        // so the rounding applies to the already cropped bitmap.
        int radius = (int) (8 * context.getResources().getDisplayMetrics().density);
        Glide.with(context).load(((ImageBean.DataBean) path).getImg())
                .transform(new CenterCrop(), new RoundedCorners(radius))
                .into(imageView);
    }
}
