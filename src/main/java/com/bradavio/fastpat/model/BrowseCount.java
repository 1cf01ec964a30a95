/*
 * A response with a status code and a times count; only code has a setter, so times is read-only
 * here.
 */
package com.bradavio.fastpat.model;

public class BrowseCount {

    private int code;
    private int times;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getTimes() {
        return times;
    }
}
