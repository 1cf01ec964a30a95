/*
 * Holds an int code and an int is_open, each with a plain getter and setter; is_open is not a
 * boolean.
 */
package com.bradavio.fastpat.model;

public class IsAdInfo {

    private int code;
    private int is_open;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getIs_open() {
        return is_open;
    }

    public void setIs_open(int is_open) {
        this.is_open = is_open;
    }

}
