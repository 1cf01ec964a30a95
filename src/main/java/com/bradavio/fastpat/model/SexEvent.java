/*
 * Carries one String tag in a public field set by its constructor.
 */
package com.bradavio.fastpat.model;

public class SexEvent {

    public String tag;

    public SexEvent(String tag) {
        this.tag = tag;
    }
}
