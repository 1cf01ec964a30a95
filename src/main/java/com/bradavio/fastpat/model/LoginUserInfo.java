/*
 * An empty holder class with an empty nested DataBean; it carries no fields and no behavior.
 */
package com.bradavio.fastpat.model;

public class LoginUserInfo {

    public static class DataBean {

    }
}
