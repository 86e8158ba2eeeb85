/*
 * Part of the wallet server stand-in (see HjbServer): the Y币 recharge leaderboards, the YY
 * friends' board (YBRechargeTop, searchRechargeOtherTop, getFriend, as rank/api/RankApi's callers
 * read them) and the wallet points (querypoint, querypointtrade, as finance/model/PointInfo and
 * PointTradeInfo read them).
 *
 * A board sums, per YY uid, the Y币 recharged since the start of today (D), of this week from
 * Monday (W) or of this month (M): the recharges seeded in rank-data.json for YY users without a
 * wallet, and every Y币 purchase (product 01) in the wallet accounts' trades, which takes in
 * those made through this server. Larger sums rank first; an equal sum ranks the one reached
 * earlier first.
 */
package com.yy.huanjubao.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yy.huanjubao.stub.server.HjbServer.Answer;
import com.yy.huanjubao.stub.server.HjbServer.Call;
import com.yy.huanjubao.stub.server.ServerState.Account;
import com.yy.huanjubao.stub.server.ServerState.Trade;
import com.yy.huanjubao.stub.server.ServerState.YyUser;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class RankEndpoints {

    static final String SEED_FILE = "rank-data.json";
    static final int BOARD_SIZE = 50;

    private final ServerState state;
    private final JsonObject seed;
    private final List<Recharge> seededRecharges = new ArrayList<Recharge>();
    private final List<PointTrade> pointTrades = new ArrayList<PointTrade>();

    RankEndpoints(ServerState state) {
        this.state = state;
        this.seed = ServerState.readSeed(SEED_FILE);
        for (JsonElement e : ServerState.arr(seed, "rankUsers")) {
            JsonObject o = e.getAsJsonObject();
            long uid = o.get("yyUid").getAsLong();
            if (state.account(uid) == null && state.yyUser(uid) == null) {
                state.yyUsers.add(new YyUser(uid, ServerState.str(o, "yyno", ""), ServerState.str(o, "nickName", ""),
                        ServerState.money("0")));
            }
            for (JsonElement r : ServerState.arr(o, "recharges")) {
                JsonObject ro = r.getAsJsonObject();
                seededRecharges.add(new Recharge(uid, ServerState.money(ServerState.str(ro, "amount", "0")),
                        state.loadedAt - ago(ro)));
            }
        }
        for (JsonElement e : ServerState.arr(seed, "pointTrades")) {
            JsonObject o = e.getAsJsonObject();
            pointTrades.add(new PointTrade(o.get("yyUid").getAsLong(), ServerState.str(o, "orderType", "1"),
                    o.get("point").getAsLong(), state.loadedAt - ago(o)));
        }
    }

    Answer handle(String name, Call c) {
        if ("YBRechargeTop".equals(name)) {
            return board(c);
        } else if ("searchRechargeOtherTop".equals(name)) {
            return search(c);
        } else if ("getFriend".equals(name)) {
            return friends(c);
        } else if ("querypoint".equals(name)) {
            return point(c);
        } else if ("querypointtrade".equals(name)) {
            return pointTrades(c);
        }
        return null;
    }

    // ---- boards ----

    /** Start (seconds) of the day, week (from Monday) or month that holds now. */
    private long periodStart(String type) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(state.now() * 1000);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if ("W".equals(type)) {
            int back = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            cal.add(Calendar.DAY_OF_MONTH, -back);
        } else if ("M".equals(type)) {
            cal.set(Calendar.DAY_OF_MONTH, 1);
        } else if (!"D".equals(type)) {
            throw new HjbServer.BadParam("type");
        }
        return cal.getTimeInMillis() / 1000;
    }

    /** The uids of a period's board, best first. */
    private List<Long> ranking(String type) {
        long from = periodStart(type);
        List<Recharge> all = new ArrayList<Recharge>(seededRecharges);
        for (Account a : state.accounts) {
            for (Trade t : a.trades) {
                if ("01".equals(t.productId) && t.status == 2) {
                    all.add(new Recharge(a.yyUid, t.amount.abs(), t.time));
                }
            }
        }
        Collections.sort(all, new Comparator<Recharge>() {
            @Override
            public int compare(Recharge x, Recharge y) {
                return Long.compare(x.time, y.time);
            }
        });
        final Map<Long, BigDecimal> sums = new LinkedHashMap<Long, BigDecimal>();
        final Map<Long, Long> reached = new LinkedHashMap<Long, Long>();
        for (Recharge r : all) {
            if (r.time < from) {
                continue;
            }
            BigDecimal sum = sums.containsKey(r.yyUid) ? sums.get(r.yyUid) : BigDecimal.ZERO;
            sums.put(r.yyUid, sum.add(r.amount));
            reached.put(r.yyUid, r.time);
        }
        List<Long> uids = new ArrayList<Long>(sums.keySet());
        Collections.sort(uids, new Comparator<Long>() {
            @Override
            public int compare(Long x, Long y) {
                int c = sums.get(y).compareTo(sums.get(x));
                return c != 0 ? c : Long.compare(reached.get(x), reached.get(y));
            }
        });
        return uids;
    }

    /** YBRechargeTop: the board of type D, W or M, as rows index, nick, hdlogo, uid. */
    private Answer board(Call c) {
        List<Long> uids = ranking(HjbServer.nz(c.str("type")));
        JsonArray rows = new JsonArray();
        for (int i = 0; i < uids.size() && i < BOARD_SIZE; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("index", String.valueOf(i + 1));
            o.addProperty("nick", HjbServer.nz(state.nickNameOf(uids.get(i))));
            o.addProperty("hdlogo", logo(uids.get(i)));
            o.addProperty("uid", String.valueOf(uids.get(i)));
            rows.add(o);
        }
        return Answer.ok(rows);
    }

    /** searchRechargeOtherTop: one YY user by uid or YY number, with the place on each board (0 when absent). */
    private Answer search(Call c) {
        long uid = 0;
        String uidStr = c.str("uid");
        if (uidStr != null && uidStr.matches("\\d+")) {
            uid = Long.parseLong(uidStr);
        } else if (c.str("yyno") != null) {
            uid = state.yyUidOfNo(c.str("yyno").trim());
        }
        JsonObject r = new JsonObject();
        if (uid == 0 || state.nickNameOf(uid) == null) {
            r.addProperty("existYYUser", false);
            return Answer.ok(r);
        }
        r.addProperty("existYYUser", true);
        r.addProperty("uid", String.valueOf(uid));
        r.addProperty("yyno", yyNoOf(uid));
        r.addProperty("nick", state.nickNameOf(uid));
        r.addProperty("hdlogo", logo(uid));
        r.addProperty("dayIndex", String.valueOf(ranking("D").indexOf(uid) + 1));
        r.addProperty("weekIndex", String.valueOf(ranking("W").indexOf(uid) + 1));
        r.addProperty("monthIndex", String.valueOf(ranking("M").indexOf(uid) + 1));
        return Answer.ok(r);
    }

    /** getFriend: the group "自己" (the signed-in user), then the user's friend groups. */
    private Answer friends(Call c) {
        Account me = c.me();
        JsonObject r = new JsonObject();
        JsonArray self = new JsonArray();
        self.add(friend(me.yyUid));
        r.add("自己", self);
        for (JsonElement e : ServerState.arr(seed, "friends")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("yyUid").getAsLong() != me.yyUid) {
                continue;
            }
            for (JsonElement g : ServerState.arr(o, "groups")) {
                JsonArray members = new JsonArray();
                for (JsonElement uid : ServerState.arr(g.getAsJsonObject(), "uids")) {
                    if (state.nickNameOf(uid.getAsLong()) != null) {
                        members.add(friend(uid.getAsLong()));
                    }
                }
                r.add(ServerState.str(g.getAsJsonObject(), "title", ""), members);
            }
        }
        return Answer.ok(r);
    }

    private JsonObject friend(long uid) {
        Account a = state.account(uid);
        JsonObject o = new JsonObject();
        o.addProperty("uid", String.valueOf(uid));
        o.addProperty("yyno", yyNoOf(uid));
        o.addProperty("nick", state.nickNameOf(uid));
        o.addProperty("passport", a == null ? "" : a.passport);
        o.addProperty("hdlogo", logo(uid));
        o.addProperty("logoIndex", "0");
        return o;
    }

    private String yyNoOf(long uid) {
        Account a = state.account(uid);
        if (a != null) {
            return a.yyno;
        }
        YyUser u = state.yyUser(uid);
        return u == null ? "" : u.yyno;
    }

    private String logo(long uid) {
        Account a = state.account(uid);
        if (a != null && a.icon.length() > 0) {
            return a.icon;
        }
        return "${server}/static/head_" + uid + ".png";
    }

    // ---- points ----

    /** querypoint: the account's points and those earned yesterday. */
    private Answer point(Call c) {
        Account a = c.me();
        String accountId = c.str("accountId");
        if (accountId != null && !accountId.equals(a.accountIdString())) {
            return Answer.fail(HjbServer.CODE_BAD_PARAM, "参数错误:accountId");
        }
        JsonObject r = new JsonObject();
        r.addProperty("totalPoint", String.valueOf(a.totalPoint));
        r.addProperty("lastEarnPoint", String.valueOf(a.lastEarnPoint));
        return Answer.ok(r);
    }

    /** querypointtrade: start index, count, startTime..endTime in seconds; newest first; tradeCount is all in the range. */
    private Answer pointTrades(Call c) {
        long uid = c.me().yyUid;
        long start = Math.max(0, c.number("start", 0));
        long count = Math.max(0, c.number("count", 10));
        long from = c.number("startTime", 0);
        long to = c.number("endTime", Long.MAX_VALUE);
        List<PointTrade> list = new ArrayList<PointTrade>();
        for (PointTrade p : pointTrades) {
            if (p.yyUid == uid && p.time >= from && p.time <= to) {
                list.add(p);
            }
        }
        Collections.sort(list, new Comparator<PointTrade>() {
            @Override
            public int compare(PointTrade x, PointTrade y) {
                return Long.compare(y.time, x.time);
            }
        });
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JsonArray trades = new JsonArray();
        for (long i = start; i < list.size() && i < start + count; i++) {
            PointTrade p = list.get((int) i);
            JsonObject o = new JsonObject();
            o.addProperty("orderType", p.type);
            o.addProperty("orderState", "2");
            o.addProperty("pointValue", String.valueOf(p.point));
            o.addProperty("orderTime", time.format(new Date(p.time * 1000)));
            trades.add(o);
        }
        JsonObject r = new JsonObject();
        r.addProperty("tradeCount", list.size());
        r.addProperty("start", start);
        r.addProperty("count", trades.size());
        r.add("trades", trades);
        return Answer.ok(r);
    }

    private static long ago(JsonObject o) {
        long s = 0;
        if (o.has("daysAgo")) {
            s += o.get("daysAgo").getAsLong() * 86400;
        }
        if (o.has("hoursAgo")) {
            s += o.get("hoursAgo").getAsLong() * 3600;
        }
        return s;
    }

    // ---- model ----

    static class Recharge {
        final long yyUid;
        final BigDecimal amount;
        final long time;

        Recharge(long yyUid, BigDecimal amount, long time) {
            this.yyUid = yyUid;
            this.amount = amount;
            this.time = time;
        }
    }

    /** One line of the points ledger; point is the size, the type tells its sign. */
    static class PointTrade {
        final long yyUid;
        final String type;
        final long point;
        final long time;

        PointTrade(long yyUid, String type, long point, long time) {
            this.yyUid = yyUid;
            this.type = type;
            this.point = point;
            this.time = time;
        }
    }
}
