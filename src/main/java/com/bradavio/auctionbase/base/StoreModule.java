/*
 * One eagerly created instance is shared across the process; its counter is a plain public field
 * with no locking.
 */
package com.bradavio.auctionbase.base;

/**
 * 进程内共享的数据
 */
public class StoreModule {

    private static final StoreModule instance = new StoreModule();

    /** 页面 knock 的次数，每 5 次查一次是否绑定手机 */
    public int skipUserCount;

    public static StoreModule getInstance() {
        return instance;
    }
}
