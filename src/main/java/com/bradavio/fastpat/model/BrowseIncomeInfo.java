/*
 * Holds an int code and a BrowseIncome payload of four ints: today_count, yesterday_count, today
 * and yesterday. Each is set and read on its own, with no totals or differences worked out here.
 */
package com.bradavio.fastpat.model;

public class BrowseIncomeInfo {

    private int code;
    private BrowseIncome data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public BrowseIncome getData() {
        return data;
    }

    public void setData(BrowseIncome data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so building one from outside needs an enclosing BrowseIncomeInfo, as
     * in info.new BrowseIncome().
     */
    public class BrowseIncome {

        private int today_count;
        private int yesterday_count;

        /**
         * These are separate from the _count fields, and nothing here links the two pairs.
         */
        private int today;
        private int yesterday;

        public int getToday_count() {
            return today_count;
        }

        public void setToday_count(int today_count) {
            this.today_count = today_count;
        }

        public int getYesterday_count() {
            return yesterday_count;
        }

        public void setYesterday_count(int yesterday_count) {
            this.yesterday_count = yesterday_count;
        }

        public int getToday() {
            return today;
        }

        public void setToday(int today) {
            this.today = today;
        }

        public int getYesterday() {
            return yesterday;
        }

        public void setYesterday(int yesterday) {
            this.yesterday = yesterday;
        }
    }
}
