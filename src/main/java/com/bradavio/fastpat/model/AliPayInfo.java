/*
 * A response model that pairs a writable status code with a nested AliPay record, which holds an
 * account id and a name and is read through getData.
 */
package com.bradavio.fastpat.model;

public class AliPayInfo {

    private int code;
    private AliPay data;

    public void setCode(int code) {
        this.code = code;
    }

    public AliPay getData() {
        return data;
    }

    /**
     * Both fields are read-only Strings, and getData stays null unless data was filled, so check
     * for null before reading them.
     */
    public static class AliPay {

        private String alipay_id;
        private String alipay_name;

        public String getAlipay_id() {
            return alipay_id;
        }

        public String getAlipay_name() {
            return alipay_name;
        }
    }
}
