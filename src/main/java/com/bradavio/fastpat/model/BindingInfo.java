package com.bradavio.fastpat.model;

public class BindingInfo {

    private String userid;
    private int task_id;
    private String token;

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
