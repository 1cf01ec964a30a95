/*
 * Plain holder for one HTTP exchange: status code, body and request URL. The request manager fills
 * the body with the response text.
 */
package com.bradavio.fastpat.http;

public class HttpResult {

    private int code;
    private Object body;
    private String url;

    @Override
    public String toString(){
        return "HttpResult.code="+code+" HttpResult.url="+url+" HttpResult.body="+body;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
