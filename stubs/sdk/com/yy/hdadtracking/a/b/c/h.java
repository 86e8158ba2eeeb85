/*
 * Stand-in for an obfuscated interface of the HdAdTracking SDK (com.yy.hdadtracking.a.b.c.h),
 * which no registry serves: provides the SDK's name.
 */
package com.yy.hdadtracking.a.b.c;

public interface h {

    String a();

    String b();
}
