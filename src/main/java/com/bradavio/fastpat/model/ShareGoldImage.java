/*
 * A selectable image entry: a url and a selected flag, both settable. selected starts false until
 * setSelected(true) is called.
 */
package com.bradavio.fastpat.model;

public class ShareGoldImage {

    private String url;
    private boolean selected;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
