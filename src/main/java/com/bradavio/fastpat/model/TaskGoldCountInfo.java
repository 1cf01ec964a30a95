/*
 * A response that lists named coin amounts. Each Money pairs a name with an int money, read-only
 * and 0 when unset.
 */
package com.bradavio.fastpat.model;

import java.util.List;

public class TaskGoldCountInfo {

    private List<Money> data;

    public List<Money> getData() {
        return data;
    }

    public static class Money {

        private String name;
        private int money;

        public String getName() {
            return name;
        }

        public int getMoney() {
            return money;
        }
    }
}
