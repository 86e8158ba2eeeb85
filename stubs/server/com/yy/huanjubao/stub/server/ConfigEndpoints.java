/*
 * Part of the wallet server stand-in (see HjbServer): version check, home menu and ad slots, as
 * user/api/ToolApi.checkversion (setting/model/CheckVersionComponent) and setting/api/ConfigApi
 * (HomeConfigBean, AdModel) read them. Menus and ads come from server-data.json.
 */
package com.yy.huanjubao.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.yy.huanjubao.stub.server.HjbServer.Answer;
import com.yy.huanjubao.stub.server.HjbServer.Call;

class ConfigEndpoints {

    private final ServerState state;

    ConfigEndpoints(ServerState state) {
        this.state = state;
    }

    Answer handle(String name, Call c) {
        if ("checkversion".equals(name)) {
            return checkVersion(c);
        } else if ("queryHomePageFunctionList".equals(name)) {
            JsonObject r = new JsonObject();
            r.add("menu", ServerState.arr(state.data, "homeMenu"));
            return Answer.ok(r);
        } else if ("queryPageAdList".equals(name)) {
            // ConfigApi.queryAd reads a list of strings, each one an AdModel's JSON
            JsonArray r = new JsonArray();
            for (JsonElement ad : ads(c.str("type"))) {
                r.add(new JsonPrimitive(ad.toString()));
            }
            return Answer.ok(r);
        } else if ("queryPageAd".equals(name)) {
            JsonArray ads = ads(c.str("type"));
            return Answer.ok(ads.size() > 0 ? ads.get(0) : null);
        }
        return null;
    }

    private JsonArray ads(String type) {
        return ServerState.arr(ServerState.obj(state.data, "ads"), type == null ? "" : type);
    }

    /**
     * forceUpdate "0": the version sent is the newest; "1": it is older than the oldest one still
     * allowed, so the update is forced; "2": a newer one may be installed.
     */
    private Answer checkVersion(Call c) {
        String version = c.str("version");
        if (version == null) {
            version = HjbServer.nz(c.form.get("version"));
        }
        String force;
        if (compare(version, state.newestVersion) >= 0) {
            force = "0";
        } else if (compare(version, state.minSupportedVersion) < 0) {
            force = "1";
        } else {
            force = "2";
        }
        JsonObject v = ServerState.obj(state.data, "version");
        JsonObject r = new JsonObject();
        r.addProperty("forceUpdate", force);
        r.addProperty("newestVersion", state.newestVersion);
        r.addProperty("updateRemark", ServerState.str(v, "updateRemark", ""));
        r.addProperty("updateUrl", ServerState.str(v, "updateUrl", ""));
        JsonElement adPage = v.get("adPage");
        if (adPage != null && !adPage.isJsonNull()) {
            // FlashPageManager parses the adPage text as FlashData JSON
            r.addProperty("adPage", adPage.isJsonPrimitive() ? adPage.getAsString() : adPage.toString());
        }
        return Answer.ok(r);
    }

    /** Compares dotted version numbers, e.g. 2.3.2 < 2.3.10. */
    static int compare(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0;
            int q = i < y.length ? num(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
