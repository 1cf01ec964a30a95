package com.donkingliang.imageselector.utils;

/**
 * Small working replacement for the string helper of the image selector module (not served by any
 * registry).
 */
public class StringUtils {

    public static boolean isNotEmptyString(String str) {
        return str != null && str.length() > 0;
    }
}
