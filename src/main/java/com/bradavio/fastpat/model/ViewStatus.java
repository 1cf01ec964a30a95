/*
 * Declares four int view-status constants, 0 through 3, and an empty VIEW_STATUS annotation that
 * RetentionPolicy.SOURCE drops at compile time.
 */
package com.bradavio.fastpat.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ViewStatus {

    @Retention(RetentionPolicy.SOURCE)
    public @interface VIEW_STATUS {

    }

    public static final int CONTENT_STATUS = 0;    //正常数据显示
    public static final int LOADING_STATUS = 1;    //加载页显示
    public static final int EMPTY_STATUS = 2;       //无数据显示
    public static final int ERROR_STATUS = 3;      //加载失败显示

}
