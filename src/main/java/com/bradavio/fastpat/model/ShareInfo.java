/*
 * A share payload of a title, a description, a target url and a thumbnail url, each set through
 * its setter. Every String starts null, so each one needs a setter call before it can be read
 * back.
 */
package com.bradavio.fastpat.model;

import android.graphics.Bitmap;

public class ShareInfo {

    private String title;
    private String describe;
    private String url;
    /**
     * thumbUrl and bitmap are separate fields: setting thumbUrl does not fill bitmap.
     */
    private String thumbUrl;
    /**
     * Never set; DialogUtils.share falls back to the launcher icon.
     */
    private Bitmap bitmap;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
