/*
 * Stands in for com.youth.banner.loader.ImageLoader from youth banner 1.x, which no registry serves
 * (only 2.x, another API). A small replacement: the app's loaders subclass it to show one banner item
 * in the ImageView that Banner makes with createImageView().
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** path is one item of the list given to Banner.setImages(). */
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
