package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for the Umeng share SDK's ShareAction (not served by any registry). No share service
 * is reached: share() and open() complete at once and call the listener back on the main thread,
 * onStart then onResult. open() has no chooser panel: it shares to the first platform of the
 * display list.
 */
public class ShareAction {

    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    /**
     * withText and withMedia drop their argument here, whereas Umeng's ShareAction keeps the
     * content it sends.
     */
    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    public void share() {
        // This always reports success through onResult, whereas Umeng calls onError or onCancel
        // when sharing fails or the user backs out.
        complete(platform);
    }

    public void open() {
        complete(displayList[0]);
    }

    private void complete(final SHARE_MEDIA media) {
        final UMShareListener listener = callback;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(media);
                listener.onResult(media);
            }
        });
    }
}
