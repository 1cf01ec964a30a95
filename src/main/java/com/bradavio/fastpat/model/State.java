/*
 * Declares int constants REFRESH and LOADMORE and an empty, source-only REFRESH_STATE annotation.
 */
package com.bradavio.fastpat.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class State {

    @Retention(RetentionPolicy.SOURCE)
    public @interface REFRESH_STATE {

    }

    public static final int REFRESH = 10;
    public static final int LOADMORE = 11;
}
