/*
 * Holds one package-private int code behind a plain setter and getter.
 */
package com.bradavio.fastpat.model;

public class ShareCodeInfo {

    int code;

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
