/*
 * Receives a finished request's result, or the exception that stopped it.
 */
package com.bradavio.fastpat.http;

public interface HttpStateCallback {
    void onSuccess(HttpResult result);
    void onError(Throwable e);
}
