/*
 * Empty event type with no fields; an instance conveys nothing beyond its class.
 */
package com.yy.huanjubao.event;

public class EventRecPush {

}
