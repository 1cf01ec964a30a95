/*
 * Read-only holder of fun, which picks camera or multi-image gallery.
 */
package com.bradavio.auctionbase.bean;

/**
 * sun（晒单）的参数：fun 为 "sun_pai" 时拍照，否则从相册选多张
 */
public class ParaShowOrder {

    private String fun;

    public String getFun() {
        return fun;
    }
}
