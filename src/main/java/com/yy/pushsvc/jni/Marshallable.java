package com.yy.pushsvc.jni;

/**
 * The marshalling buffer under the name the jni and util classes use; same wire format as
 * com.yy.pushsvc.Marshallable.
 */
public class Marshallable extends com.yy.pushsvc.Marshallable {
}
