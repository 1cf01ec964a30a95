/*
 * A coin summary response: a settable code and a UserIncome holding today's income and the total
 * income.
 */
package com.bradavio.fastpat.model;

public class UserCoinInfo {

    private int code;
    private UserIncome data;

    public void setCode(int code) {
        this.code = code;
    }

    public UserIncome getData() {
        return data;
    }

    public static class UserIncome {

        /**
         * Both incomes are Strings, not numbers, so any arithmetic needs parsing first; for
         * example "12.5" goes through Double.parseDouble.
         */
        private String today_income;
        private String all_income;

        public String getToday_income() {
            return today_income;
        }

        public String getAll_income() {
            return all_income;
        }
    }
}
