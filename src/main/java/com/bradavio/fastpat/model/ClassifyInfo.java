/*
 * A two-level category tree. data lists the top-level Classify1 entries, and each one names a
 * category and holds its Classify2 sub-entries, each a cat2 label with a url.
 */
package com.bradavio.fastpat.model;

import java.util.ArrayList;

public class ClassifyInfo {

    private int code;
    private ArrayList<Classify1> data;

    public void setCode(int code) {
        this.code = code;
    }

    public ArrayList<Classify1> getData() {
        return data;
    }

    public static class Classify1 {

        private String name;
        /**
         * The getter returns this stored list itself, not a copy, and it is null unless filled, so
         * check it before iterating.
         */
        private ArrayList<Classify2> sec_tags;

        public String getName() {
            return name;
        }

        public ArrayList<Classify2> getSec_tags() {
            return sec_tags;
        }
    }

    public static class Classify2 {

        private String cat2;
        private String url;

        public String getCat2() {
            return cat2;
        }

        public String getUrl() {
            return url;
        }
    }
}
