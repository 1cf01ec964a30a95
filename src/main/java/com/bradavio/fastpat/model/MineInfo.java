/*
 * A response that holds only a status code, which can be set and read and defaults to 0.
 */
package com.bradavio.fastpat.model;

public class MineInfo {

    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
