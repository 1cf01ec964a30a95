/*
 * Two layers: IncomeInfo wraps a status code and one DataBean page, and that page holds the Income
 * rows together with its flag.
 */
package com.bradavio.fastpat.model;

import java.util.List;

/**
 * 收益明细（jinbi/getIncomeList）：一页金币流水，isEnd 为最后一页
 */
public class IncomeInfo {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * The field is named isEnd to match the key, as in OrderInfo, and the getter reuses the
         * same name.
         */
        private boolean isEnd;
        private List<Income> data;

        public boolean isEnd() {
            return isEnd;
        }

        public List<Income> getData() {
            return data;
        }
    }

    /**
     * 一条流水：cat_id 为收益类型（1 浏览 .. 8 视频，0 提现），money 为金币数（提现为负），time 为秒
     */
    public static class Income {

        private int cat_id;
        private String describe;
        /**
         * A signed int, so a withdrawal of 100 is stored as -100 and adding up the rows gives the
         * net change.
         */
        private int money;
        /**
         * Stored in seconds, while java.util.Date takes milliseconds, so multiply by 1000 first;
         * for example 1500000000 becomes 1500000000000.
         */
        private long time;

        public int getCat_id() {
            return cat_id;
        }

        public String getDescribe() {
            return describe;
        }

        public int getMoney() {
            return money;
        }

        public long getTime() {
            return time;
        }
    }
}
