package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Small working replacement for the image selector library's entry point (not served by any
 * registry): openPhoto lets the user pick photos with the system picker (PickPhotoActivity). The
 * caller's onActivityResult gets requestCode back with RESULT_OK and the picked photos' file paths
 * in the String ArrayList extra "select_result", as the library gave them.
 */
public class ImageSelectorUtils {

    static final String SELECT_RESULT = "select_result";

    public static void openPhoto(Activity activity, int requestCode) {
        // This opens the system picker, not the library's own photo grid screen, and sets no limit
        // on how many photos are picked.
        activity.startActivityForResult(new Intent(activity, PickPhotoActivity.class), requestCode);
    }
}
