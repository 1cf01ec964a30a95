/*
 * Loads images with Glide using fit-center scaling and one placeholder that is also shown on
 * error. displayImage serves the banner library's ImageLoader contract, and showImage is a static
 * helper for other views.
 */
package com.bradavio.fastpat.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.util.Util;
import com.sq.banner.loader.ImageLoader;
import com.bradavio.fastpat.MagicCouponApplication;
import com.bradavio.fastpat.R;

/**
 * 描述：自定义图片加载器
 */

public class GlideImageLoader extends ImageLoader {


    @Override
    public void displayImage(Context context, Object path, final ImageView imageView) {
        final RequestOptions options = new RequestOptions();
        options.fitCenter()
                .placeholder(R.mipmap.banner_zwt)
                .error(R.mipmap.banner_zwt);
        // Uses the application context, so the request is not tied to the lifecycle of the screen
        // showing the banner; the context argument is ignored.
        Glide.with(MagicCouponApplication.appContext).load(path)
                .apply(options)
                .into(imageView);
    }

    public static void showImage(Context context, Object path, ImageView imageView) {
        // Off the main thread the call does nothing, not even the placeholder.
        if(Util.isOnMainThread()) {
            RequestOptions options = new RequestOptions();
            options.fitCenter()
                    .placeholder(R.mipmap.banner_zwt)
                    .error(R.mipmap.banner_zwt);

            // With an Activity context Glide ties the request to that screen's lifecycle.
            Glide.with(context).load(path)
                    .apply(options)
                    .into(imageView);
        }
    }
}
