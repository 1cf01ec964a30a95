/*
 * Carries one int tab in a public field set by its constructor.
 */
package com.bradavio.fastpat.model;

public class MainTabEvent {
    public int tab;

    public MainTabEvent(int tab) {
        this.tab = tab;
    }
}
