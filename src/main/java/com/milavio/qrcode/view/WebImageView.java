/*
 * An ImageView that fetches its picture from a URL through Universal Image Loader's shared
 * instance, which must be initialised before load is called.
 */
package com.milavio.qrcode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 显示网络图片的 ImageView（Universal Image Loader 加载）
 */
public class WebImageView extends ImageView {

    public WebImageView(Context context) {
        super(context);
    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 加载图片，加载中、失败或地址为空时显示 defaultRes
     */
    public void load(String url, int defaultRes) {
        // Fresh options on each call; memory and disk caching let a repeated URL show without
        // another download.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageOnFail(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Loading runs in the background and the result is set on this view later; defaultRes
        // shows until then.
        ImageLoader.getInstance().displayImage(url, this, options);
    }
}
