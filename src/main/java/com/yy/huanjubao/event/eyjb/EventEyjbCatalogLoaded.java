/*
 * Mutable event holding a list of loaded catalogs, stored by reference, so receivers see the
 * sender's list and not a copy.
 */
package com.yy.huanjubao.event.eyjb;

import com.yy.huanjubao.eyjb.model.EyjbCatalog;

import java.util.List;

public class EventEyjbCatalogLoaded {
    List<EyjbCatalog> catalogs;

    public EventEyjbCatalogLoaded(List<EyjbCatalog> catalogs) {
        this.catalogs = catalogs;
    }

    public List<EyjbCatalog> getCatalogs() {
        return catalogs;
    }

    public void setCatalogs(List<EyjbCatalog> catalogs) {
        this.catalogs = catalogs;
    }
}
