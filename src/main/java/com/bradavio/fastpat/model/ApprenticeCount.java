/*
 * Holds a result made of an int code and an ApprenticeData payload. The payload carries an end
 * flag, a pupil_count, a sum_money text and a list of Apprentice entries, each with income, name,
 * phone and a long time. Every member is a plain getter or setter with no checks, so nothing keeps
 * pupil_count equal to the list size.
 */
package com.bradavio.fastpat.model;

import java.util.ArrayList;

public class ApprenticeCount {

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

    /**
     * A non-static inner class, so creating one outside ApprenticeCount needs an enclosing
     * instance, as in count.new ApprenticeData().
     */
    public class ApprenticeData {

        private boolean isEnd;
        private int pupil_count;
        /**
         * Kept as a String, so any arithmetic on it needs parsing by the caller.
         */
        private String sum_money;

        private ArrayList<Apprentice> pupil_arr;

        public boolean isEnd() {
            return isEnd;
        }

        public void setEnd(boolean end) {
            isEnd = end;
        }

        public int getPupil_count() {
            return pupil_count;
        }

        public void setPupil_count(int pupil_count) {
            this.pupil_count = pupil_count;
        }

        public String getSum_money() {
            return sum_money;
        }

        public void setSum_money(String sum_money) {
            this.sum_money = sum_money;
        }

        /**
         * Returns the stored list itself, so changes made through it alter this object.
         */
        public ArrayList<Apprentice> getPupil_arr() {
            return pupil_arr;
        }

        public void setPupil_arr(ArrayList<Apprentice> pupil_arr) {
            this.pupil_arr = pupil_arr;
        }


    }

    public class Apprentice {

        private String income;
        private String name;
        private String phone;
        private long time;


        public String getIncome() {
            return income;
        }

        public void setIncome(String income) {
            this.income = income;
        }

        public String getPhone() {
            return phone;
        }

        public void setName(String name) {
            this.name = name;
        }


        public String getName() {
            return this.name;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}
