/*
 * Part of the wallet server stand-in (see HjbServer): the one-yuan lottery (duobao). Rounds come
 * from server-data.json; shares bought at the cashier (product 10) join them; a round sold out
 * (rule 2) or past its end (rule 1) is drawn by the calculation rule (DuobaoShop, which also
 * keeps the orders and answers the other duobao/* calls). Answers as eyjb/api/DuobaoTradeApi
 * and eyjb/model (EyjbActivityListResp, SimpleActivityItem, EyjbActivityInfo) read them.
 */
package com.yy.huanjubao.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yy.huanjubao.stub.server.HjbServer.Answer;
import com.yy.huanjubao.stub.server.HjbServer.Call;
import com.yy.huanjubao.stub.server.ServerState.Account;
import com.yy.huanjubao.stub.server.ServerState.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class DuobaoEndpoints {

    private final ServerState state;

    DuobaoEndpoints(ServerState state) {
        this.state = state;
    }

    Answer handle(String name, Call c) {
        if ("duobao/queryactivity".equals(name)) {
            return queryActivity(c);
        }
        return null;
    }

    /**
     * statusList (e.g. "1,2" running, "3" drawn), catalogId ("0", "-1" or none: all), count, and
     * start: an index, or (above 10^9) a time cursor in seconds answering the rounds before it.
     */
    private Answer queryActivity(final Call c) {
        final long now = state.now();
        List<String> statuses = Arrays.asList(HjbServer.nz(c.str("statusList")).replace(" ", "").split(","));
        String catalog = c.str("catalogId");
        boolean allCatalogs = catalog == null || catalog.length() == 0 || "0".equals(catalog) || "-1".equals(catalog);
        long start = c.number("start", 0);
        long count = c.number("count", 10);
        List<Activity> list = new ArrayList<Activity>();
        for (Activity a : state.activities) {
            if (a.status(now) == 3 && a.dealTime == 0) {
                draw(state, a);
            }
            if (statuses.contains(String.valueOf(a.status(now))) && (allCatalogs || catalog.equals(a.catalogId))) {
                list.add(a);
            }
        }
        Collections.sort(list, new Comparator<Activity>() {
            @Override
            public int compare(Activity x, Activity y) {
                return Long.compare(sortKey(y), sortKey(x));
            }
        });
        int from = 0;
        if (start > 1000000000L) {
            while (from < list.size() && sortKey(list.get(from)) >= start) {
                from++;
            }
        } else if (start > 0) {
            from = (int) Math.min(start, list.size());
        }
        JsonArray items = new JsonArray();
        for (int i = from; i < list.size() && i < from + count; i++) {
            items.add(item(list.get(i), now));
        }
        JsonObject r = new JsonObject();
        r.addProperty("count", list.size());
        r.add("simpleList", items);
        return Answer.ok(r);
    }

    /** Both lists page by the start time of the last round shown (EyjbHomeFragment, EyjjDealFragment). */
    private static long sortKey(Activity a) {
        return a.startTime;
    }

    static JsonObject item(Activity a, long now) {
        JsonObject info = new JsonObject();
        info.addProperty("activityId", a.activityId);
        info.addProperty("productId", a.productId);
        info.addProperty("quantity", a.quantity);
        info.addProperty("joinedQuantity", a.joinedQuantity);
        info.addProperty("status", a.status(now));
        info.addProperty("startTime", a.startTime);
        // remaining seconds of a running timed round (the app turns it into milliseconds), -1 for a
        // running round that ends when sold out (no countdown), 0 once it has ended
        info.addProperty("closeTime", a.status(now) != 1 ? 0 : a.ruleType == 1 ? Math.max(0, a.endTime - now) : -1);
        info.addProperty("ruleId", a.ruleId);
        info.addProperty("dealTime", a.dealTime);
        info.addProperty("dealNumber", a.dealNumber);
        info.addProperty("dealAccountId", a.dealAccountId);
        info.addProperty("dealAccountNickName", a.dealAccountNickName);
        info.addProperty("deliverStatus", 0);
        info.addProperty("deliverAddrId", 0);
        info.addProperty("showId", 0);
        JsonObject image = new JsonObject();
        image.addProperty("smallImageUrl", a.smallImageUrl);
        image.addProperty("bigImageUrl", a.bigImageUrl);
        image.addProperty("type", 1);
        JsonObject product = new JsonObject();
        product.addProperty("productTitle", a.productTitle);
        product.add("smallImage", image);
        JsonObject rule = new JsonObject();
        rule.addProperty("ruleType", a.ruleType);
        rule.addProperty("price", a.price.toPlainString());
        rule.addProperty("limit", a.limit);
        JsonObject r = new JsonObject();
        r.add("activityInfo", info);
        r.add("productSimpleInfo", product);
        r.add("ruleInfo", rule);
        return r;
    }

    /** Adds paid shares of a round; a rule-2 round that sells out is drawn at once. */
    static void join(ServerState state, Activity a, Account buyer, int shares) {
        state.duobaoShop.join(a, buyer, shares);
        Long had = a.joinedBy.get(buyer.yyUid);
        a.joinedBy.put(buyer.yyUid, (had == null ? 0 : had) + shares);
        a.joinedQuantity += shares;
        if (a.ruleType != 1 && a.joinedQuantity >= a.quantity) {
            draw(state, a);
        }
    }

    /** Draws a round by the calculation rule; a winner with a wallet account gets a message. */
    static void draw(ServerState state, Activity a) {
        state.duobaoShop.draw(a, true);
    }
}
