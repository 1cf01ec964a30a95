/*
 * A mutable record of one contact's name and phone number plus a send flag, all of them settable.
 * send starts false until setSend(true) is called.
 */
package com.bradavio.fastpat.model;

public class ContactsInfo {

    private String name;
    private String phoneNumber;
    private boolean send;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }
}
