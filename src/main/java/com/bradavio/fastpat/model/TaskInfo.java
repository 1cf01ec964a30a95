/*
 * The task-list response. data holds Task records, each with an id, several texts, a url, a
 * package name, an int money and int flags. Only expend can be changed, which makes it local state
 * kept on top of the filled fields.
 */
package com.bradavio.fastpat.model;

import java.util.ArrayList;

public class TaskInfo {

    private ArrayList<Task> data;

    public ArrayList<Task> getData() {
        return data;
    }

    public static class Task {

        private int id;
        private String name;
        private String title;
        private String describ;
        private String btn;
        private String url;
        private String pack_name;
        private int money;
        private int status;
        /**
         * status, is_show and is_daily are ints, not booleans, so code tests them against numbers.
         */
        private int is_show;
        private int is_daily;
        /**
         * The only field with a setter. It starts false for each Task and keeps whatever setExpend
         * last stored, so changing one task leaves the others as they were.
         */
        private boolean expend;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getDescrib() {
            return describ;
        }

        public String getBtn() {
            return btn;
        }

        public String getUrl() {
            return url;
        }

        public String getPack_name() {
            return pack_name;
        }

        public int getMoney() {
            return money;
        }

        public int getStatus() {
            return status;
        }

        public int getIs_show() {
            return is_show;
        }

        public int getIs_daily() {
            return is_daily;
        }

        public boolean isExpend() {
            return expend;
        }

        public void setExpend(boolean expend) {
            this.expend = expend;
        }
    }
}
