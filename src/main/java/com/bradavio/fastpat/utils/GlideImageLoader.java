package com.bradavio.fastpat.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.sq.banner.loader.ImageLoader;
import com.bradavio.fastpat.MagicCouponApplication;
import com.bradavio.fastpat.R;

/**
 * 描述：自定义图片加载器
 */

public class GlideImageLoader extends ImageLoader {


    @Override
    public void displayImage(Context context, Object path, final ImageView imageView) {
        final com.bumptech.glide.request.f options = new com.bumptech.glide.request.f();
        options.o()
                .f(R.mipmap.banner_zwt)
                .h(R.mipmap.banner_zwt);
        c_2.c(MagicCouponApplication.appContext).a(path)
                .a(options)
                .a(imageView);
    }

    public static void showImage(Context context, Object path, ImageView imageView) {
        if(com.bumptech.glide.g.k.c()) {
            com.bumptech.glide.request.f options = new com.bumptech.glide.request.f();
            options.o()
                    .f(R.mipmap.banner_zwt)
                    .h(R.mipmap.banner_zwt);

            c_2.c(context).a(path)
                    .a(options)
                    .a(imageView);
        }
    }
}
