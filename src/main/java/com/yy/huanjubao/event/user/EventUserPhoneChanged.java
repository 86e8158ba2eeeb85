/*
 * Immutable event carrying one phone string, set only in the constructor.
 */
package com.yy.huanjubao.event.user;

public class EventUserPhoneChanged {

    private String phone;

    public EventUserPhoneChanged(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

}
