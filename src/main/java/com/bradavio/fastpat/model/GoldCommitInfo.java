/*
 * Holds five values, cat_id, describe, money, qiandao and task_id, each behind a plain getter and
 * setter with no validation.
 */
package com.bradavio.fastpat.model;

public class GoldCommitInfo {

    private int cat_id;
    private String describe;
    /**
     * money is a whole int, so fractional amounts cannot be held here.
     */
    private int money;
    /**
     * qiandao is kept as a String, not as a numeric or boolean type.
     */
    private String qiandao;
    private int task_id;

    public String getQiandao() {
        return qiandao;
    }

    public void setQiandao(String qiandao) {
        this.qiandao = qiandao;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getCat_id() {
        return cat_id;
    }

    public void setCat_id(int cat_id) {
        this.cat_id = cat_id;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public int getTask_id() {
        return task_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }


}
