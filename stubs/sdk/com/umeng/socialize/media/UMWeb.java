package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK (not served by any registry): a web link to share. The
 * stand-in's share does not send it anywhere.
 */
public class UMWeb {

    public UMWeb(String url) {
    }

    /**
     * The setters drop their value, whereas Umeng's UMWeb keeps it.
     */
    public void setTitle(String title) {
    }

    public void setThumb(UMImage thumb) {
    }

    public void setDescription(String description) {
    }
}
