package com.sq.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Part of a small working replacement for the com.sq.banner carousel (not served by any registry):
 * shows one banner image (a URL, a resource id, ...) in an ImageView.
 */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
