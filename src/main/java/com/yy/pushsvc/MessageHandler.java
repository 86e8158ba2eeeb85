/*
 * Method annotation that PushHandler reads by reflection to route a Message by its what; runtime
 * retention is what lets getAnnotation see it.
 */
package com.yy.pushsvc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a PushHandler method as the handler of the message whose what equals message().
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MessageHandler {
	int message();
}
