/*
 * Carries a type, a running flag and a tag in public fields set by the constructor and still
 * reassignable.
 */
package com.bradavio.fastpat.model;

public class GoldTimerEvent {
    public String type;
    public boolean isRunning;  //当前是在计时还是停止计数
    public String tag;

    public GoldTimerEvent(String type, boolean isRunning, String tag) {
        this.type = type;
        this.isRunning = isRunning;
        this.tag = tag;
    }
}
