package com.bradavio.fastpat.model;

/**
 * Declared as a field type only; no member is read.
 */
public class UserInfo {

}
