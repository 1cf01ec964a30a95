/*
 * Version-check data: a version String, an int force value and a url, all read-only.
 */
package com.bradavio.fastpat.model;

public class VersionInfo {

    private String ver;
    private int force;
    private String url;

    public String getVer() {
        return ver;
    }

    public int getForce() {
        return force;
    }

    public String getUrl() {
        return url;
    }
}
