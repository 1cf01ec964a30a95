/*
 * Holds a result of an int code and an ApprenticeData payload, which pairs an end flag with a list
 * of Apprentice entries. Each entry carries describe, pupil_phone, name and a long date. All
 * members are plain getters and setters, and the nested classes are non-static, so each instance
 * needs an enclosing ApprenticeGold.
 */
package com.bradavio.fastpat.model;

import java.util.ArrayList;

public class ApprenticeGold {

    private int code;
    private ApprenticeData data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ApprenticeData getData() {
        return data;
    }

    public void setData(ApprenticeData data) {
        this.data = data;
    }

    public class ApprenticeData {

        private boolean isEnd;

        /**
         * The outer field is also named data, so callers reach this list as getData().getData(),
         * and the getter hands back the stored list rather than a copy.
         */
        private ArrayList<Apprentice> data;

        public boolean isEnd() {
            return isEnd;
        }

        public void setEnd(boolean end) {
            isEnd = end;
        }

        public ArrayList<Apprentice> getData() {
            return data;
        }

        public void setData(ArrayList<Apprentice> data) {
            this.data = data;
        }


    }

    public class Apprentice {

        private String describe;
        private String pupil_phone;
        private String name;
        private long date;

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public String getPupil_phone() {
            return pupil_phone;
        }

        public void setPupil_phone(String pupil_phone) {
            this.pupil_phone = pupil_phone;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getDate() {
            return date;
        }

        public void setDate(long date) {
            this.date = date;
        }

    }
}
