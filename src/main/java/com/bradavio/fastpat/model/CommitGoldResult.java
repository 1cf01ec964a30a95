/*
 * A mutable result for a coin-add request, carried from the poster to its subscribers. Every field
 * has a setter, so the poster fills the fields one by one before delivery.
 */
package com.bradavio.fastpat.model;

/**
 * Result of a coin-add request. Only code comes from the response; des, tag, gold and data are
 * set by the poster so that subscribers can tell the results apart.
 */
public class CommitGoldResult {

    private int code;
    private String des;
    private String tag;
    /**
     * An int count that defaults to 0 when the poster doesn't set it.
     */
    private int gold;
    /**
     * A View for "sign" results, which the subscriber marks selected.
     */
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
