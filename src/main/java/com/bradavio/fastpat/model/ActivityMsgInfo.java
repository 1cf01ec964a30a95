/*
 * Holds only a status code that callers can set; nothing in this class reads it back.
 */
package com.bradavio.fastpat.model;

public class ActivityMsgInfo {

    private int code;

    public void setCode(int code) {
        this.code = code;
    }
}
