/*
 * Callback pair marking when an action starts and finishes.
 */
package com.bradavio.fastpat.d;

public interface ActionCallback {

    void onStart();

    void onFinish();
}
