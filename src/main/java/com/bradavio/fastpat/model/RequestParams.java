/*
 * A mutable bundle that describes one request: a url, a header map and a body String. Every part
 * has a setter and starts out null.
 */
package com.bradavio.fastpat.model;

import java.util.HashMap;

public class RequestParams {

    private String url;
    /**
     * setHeader stores the caller's map itself, so later changes to that map show through
     * getHeader.
     */
    private HashMap<String, String> header;
    private String data;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HashMap<String, String> getHeader() {
        return header;
    }

    public void setHeader(HashMap<String, String> header) {
        this.header = header;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
