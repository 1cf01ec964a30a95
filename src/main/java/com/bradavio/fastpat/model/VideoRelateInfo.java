/*
 * Holds the data list of a related-videos response; DataBean adds no fields, so each entry carries
 * every field of a list video.
 */
package com.bradavio.fastpat.model;

import java.util.List;

public class VideoRelateInfo {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /** A related video: the same fields as a video of the list. */
    public static class DataBean extends VideoListInfo.DataBean.ListBean {
    }
}
