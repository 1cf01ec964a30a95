/*
 * A paged bill response: code, then a DataBean holding the bill rows and the last-page flag. Each
 * Order holds an int status, a description, a long time and an int value, all of them read-only.
 */
package com.bradavio.fastpat.model;

import java.util.List;

public class OrderInfo {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * JSON key "isEnd", as in ApprenticeCount.
         */
        private boolean isEnd;
        private List<Order> bill;

        public boolean isEnd() {
            return isEnd;
        }

        public List<Order> getBill() {
            return bill;
        }
    }

    public static class Order {

        /**
         * An int code rather than text, so code that branches on it compares numbers.
         */
        private int status;
        private String describe;
        /**
         * A long with no unit conversion in this class; check what the sender uses before
         * formatting it.
         */
        private long time;
        /**
         * An int holds only whole numbers, so no fractional amount survives in this field.
         */
        private int value;

        public int getStatus() {
            return status;
        }

        public String getDescribe() {
            return describe;
        }

        public long getTime() {
            return time;
        }

        public int getValue() {
            return value;
        }
    }
}
