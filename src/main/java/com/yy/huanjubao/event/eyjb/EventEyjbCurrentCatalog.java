/*
 * Mutable event wrapping a single catalog, stored by reference and replaceable through its setter.
 */
package com.yy.huanjubao.event.eyjb;

import com.yy.huanjubao.eyjb.model.EyjbCatalog;

public class EventEyjbCurrentCatalog {
    private EyjbCatalog catalog;

    public EventEyjbCurrentCatalog(EyjbCatalog catalog) {
        this.catalog = catalog;
    }

    public EyjbCatalog getCatalog() {
        return catalog;
    }

    public void setCatalog(EyjbCatalog catalog) {
        this.catalog = catalog;
    }
}
