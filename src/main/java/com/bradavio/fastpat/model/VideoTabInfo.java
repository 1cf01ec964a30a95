/*
 * Holds a video tab response: an errno and a list of tabs, each with an id and a name. Fields have
 * getters only, and getData is null while no data was set.
 */
package com.bradavio.fastpat.model;

import java.util.List;

public class VideoTabInfo {

    private int errno;
    private List<DataBean> data;

    public int getErrno() {
        return errno;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
