/*
 * Stand-in for the obfuscated engine base class of the HdAdTracking SDK (com.yy.hdadtracking.a.a_2),
 * which no registry serves. It only holds the configuration that the in-tree subclass
 * com.yy.hdadtracking.b.HdAdTracking sets; nothing in the app uses that subclass.
 * Fields: c, d switches; e, f log host, h config url, i upload url, j_2 cache name, k version.
 */
package com.yy.hdadtracking.a;

import com.yy.hdadtracking.a.b.c.h;

public abstract class a_2 {

    protected boolean c;
    protected boolean d;
    protected String e;
    protected String f;
    protected String h;
    protected String i;
    protected String j_2;
    protected String k;

    private h sdkNameProvider;
    private String sdkName;
    private String uploadUrl;
    private String prefName;

    /** The app key. */
    protected abstract String a();

    /** Sets the provider of the SDK name. */
    public void a(h provider) {
        this.sdkNameProvider = provider;
    }

    /** Sets the short SDK name. */
    public void a(String name) {
        this.sdkName = name;
    }

    /** Sets the upload url. */
    public void b(String url) {
        this.uploadUrl = url;
    }

    /** Sets the shared preferences name. */
    public void c(String name) {
        this.prefName = name;
    }
}
