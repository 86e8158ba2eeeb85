/*
 * Carries a single count from sender to subscriber; it cannot change once built.
 */
package com.yy.huanjubao.event.eyjb;

/**
 * Event telling the account page how many one-yuan wins the user has; a positive num shows the
 * "V" badge in the header.
 */
public class EventEyjbGod {
    private int num;

    public EventEyjbGod(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
