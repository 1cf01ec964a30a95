/*
 * Read-only holder of the login platform name in fun.
 */
package com.bradavio.auctionbase.bean;

/**
 * other_login 的参数：fun 为 "WeChat"、"QQ" 或 "WeiBo"
 */
public class ParaOtherLogin {

    private String fun;

    public String getFun() {
        return fun;
    }
}
