/*
 * Carries one int taskId in a public field set by its constructor.
 */
package com.bradavio.fastpat.model;

public class ShareGoldEvent {
    public int taskId;

    public ShareGoldEvent(int taskId) {
        this.taskId = taskId;
    }
}
