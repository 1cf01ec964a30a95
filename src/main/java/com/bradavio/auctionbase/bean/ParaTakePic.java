/*
 * Read-only pair: fun picks camera or gallery, and uid goes with the uploaded avatar.
 */
package com.bradavio.auctionbase.bean;

/**
 * upload_ico 的参数：fun 为 "pai" 时拍照，否则从相册选；uid 随头像上传
 */
public class ParaTakePic {

    private String uid;
    private String fun;

    public String getUid() {
        return uid;
    }

    public String getFun() {
        return fun;
    }
}
