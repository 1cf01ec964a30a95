/*
 * The video-list response: an errno status, then a DataBean holding a backdata String and the
 * ListBean rows, each with an AuthorBean. Unlike the other responses in this package, its status
 * field is errno, not code.
 */
package com.bradavio.fastpat.model;

import java.util.List;

public class VideoListInfo {

    private int errno;
    private DataBean data;

    public int getErrno() {
        return errno;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * An opaque String; nothing in this class parses it.
         */
        private String backdata;
        private List<ListBean> list;

        public String getBackdata() {
            return backdata;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * id, title, cover and author have setters while duration and playCnt do not, so code can
         * build or edit a row's display fields but not those two.
         */
        public static class ListBean {

            private String id;
            private String title;
            private String cover;
            /**
             * duration and playCnt are Strings, so sorting them as text puts "9" after "10"; parse
             * them before comparing.
             */
            private String duration;
            private String playCnt;
            /**
             * setAuthor replaces the whole AuthorBean. author is null unless filled, so guard
             * against null before calling getAuthor().getName().
             */
            private AuthorBean author;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public String getDuration() {
                return duration;
            }

            public String getPlayCnt() {
                return playCnt;
            }

            public AuthorBean getAuthor() {
                return author;
            }

            public void setAuthor(AuthorBean author) {
                this.author = author;
            }

            public static class AuthorBean {

                /**
                 * uid is read-only, while name and avatar can be reset through their setters.
                 */
                private String uid;
                private String name;
                private String avatar;

                public String getUid() {
                    return uid;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getAvatar() {
                    return avatar;
                }

                public void setAvatar(String avatar) {
                    this.avatar = avatar;
                }
            }
        }
    }
}
