/*
 * Carries one String tag in a public field set by its constructor.
 */
package com.bradavio.fastpat.model;

public class SignMoneyEvent {

    public String tag;

    public SignMoneyEvent(String tag) {
        this.tag = tag;
    }
}
