/*
 * Two user records. User is read-only and is what getData returns next to a settable status code.
 * UpdateUser is unrelated to User by type and is built field by field, with setters for name,
 * imgUrl and wxId.
 */
package com.bradavio.fastpat.model;

public class UserIdInfo {

    private int code;
    private User data;

    public void setCode(int code) {
        this.code = code;
    }

    public User getData() {
        return data;
    }

    public static class User {

        private String name;
        private String phone;
        private String avatar;
        /**
         * A read-only String; nothing in this class generates or checks it.
         */
        private String invited_code;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getInvited_code() {
            return invited_code;
        }
    }

    public static class UpdateUser {

        private String name;
        /**
         * imgUrl and User.avatar are separate fields, and nothing here copies one into the other.
         */
        private String imgUrl;
        private String wxId;
        /**
         * openAccountId and accountToken have getters but no setters in this class, so an
         * UpdateUser built through setters keeps them null.
         */
        private String openAccountId;
        private String accountToken;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getWxId() {
            return wxId;
        }

        public void setWxId(String wxId) {
            this.wxId = wxId;
        }

        public String getOpenAccountId() {
            return openAccountId;
        }

        public String getAccountToken() {
            return accountToken;
        }
    }
}
