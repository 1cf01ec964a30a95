/*
 * A general response status. code and des are settable, while msg and err are read-only, so code
 * can rewrite the status and its description but not the message or the error text.
 */
package com.bradavio.fastpat.model;

public class ResponseState {

    private int code;
    private String msg;
    private String err;
    private String des;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public String getErr() {
        return err;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
