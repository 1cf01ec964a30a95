/*
 * Holds an int code and a LoginDays payload of two ints, login_days and today_islogin, each behind
 * a plain getter and setter.
 */
package com.bradavio.fastpat.model;

public class UserLoginDays {

    private int code;
    private LoginDays data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public LoginDays getData() {
        return data;
    }

    public void setData(LoginDays data) {
        this.data = data;
    }


    /**
     * Non-static inner class, so a LoginDays needs an enclosing UserLoginDays instance.
     */
    public class LoginDays {

        private int login_days;
        /**
         * Stored as an int rather than a boolean.
         */
        private int today_islogin;

        public int getLogin_days() {
            return login_days;
        }

        public void setLogin_days(int login_days) {
            this.login_days = login_days;
        }

        public int getToday_islogin() {
            return today_islogin;
        }

        public void setToday_islogin(int today_islogin) {
            this.today_islogin = today_islogin;
        }
    }
}
