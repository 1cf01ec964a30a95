/*
 * Holds an author page response: an errno, plus data with the author's name, avatar and
 * description, an isEnd value and the author's videos. ListBean extends
 * VideoListInfo.DataBean.ListBean without adding fields, so an author's video can go wherever a
 * list video is expected. Nothing here sets a field, so each getter returns null or 0 until the
 * fields are filled.
 */
package com.bradavio.fastpat.model;

import java.util.List;

public class VideoauthorInfo {

    private int errno;
    private DataBean data;

    public int getErrno() {
        return errno;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private AuthorInfoBean authorInfo;
        /**
         * Kept as a plain int; getIsEnd returns it unchanged, with no boolean mapping.
         */
        private int isEnd;
        private List<ListBean> list;

        public AuthorInfoBean getAuthorInfo() {
            return authorInfo;
        }

        public int getIsEnd() {
            return isEnd;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class AuthorInfoBean {

            private String name;
            private String avatar;
            private String description;

            public String getName() {
                return name;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getDescription() {
                return description;
            }
        }

        /** A video of the author: the same fields as a video of the list. */
        public static class ListBean extends VideoListInfo.DataBean.ListBean {
        }
    }
}
