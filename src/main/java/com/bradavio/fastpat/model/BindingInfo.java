/*
 * Holds a user id, a task id and a token, which are set once through the constructor and then only
 * read. No method in this class changes them afterward.
 */
package com.bradavio.fastpat.model;

public class BindingInfo {

    private String userid;
    private int task_id;
    private String token;

    public BindingInfo(String userid, int task_id, String token) {
        this.userid = userid;
        this.task_id = task_id;
        this.token = token;
    }

    public String getUserid() {
        return userid;
    }

    public int getTask_id() {
        return task_id;
    }

    public String getToken() {
        return token;
    }
}
