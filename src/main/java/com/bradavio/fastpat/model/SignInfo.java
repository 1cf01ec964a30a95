/*
 * Holds an int code and a Sign payload of an int time and a today_sign boolean, all behind plain
 * getters and setters.
 */
package com.bradavio.fastpat.model;

public class SignInfo {

    private int code;
    private Sign sign;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Sign getSign() {
        return sign;
    }

    public void setSign(Sign sign) {
        this.sign = sign;
    }

    /**
     * Non-static inner class, so a Sign needs an enclosing SignInfo; its time is an int, not a
     * long.
     */
    public class Sign {

        private int time;
        private boolean today_sign;

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public boolean isToday_sign() {
            return today_sign;
        }

        public void setToday_sign(boolean today_sign) {
            this.today_sign = today_sign;
        }
    }
}
