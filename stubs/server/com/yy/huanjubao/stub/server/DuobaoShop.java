/*
 * Part of the wallet server stand-in (see HjbServer): the state of the one-yuan lottery beyond
 * the round list of server-data.json. Every round keeps its orders, each holding a run of lucky
 * numbers counted from 8888000001 in the order the shares were bought; when a round is due
 * (sold out, or past its end time) it is drawn by the calculation rule the app explains
 * (eyjb/ui/EyjbCalcRuleActivity, EyjbOrderDetailActivity): the order times of the last 50 orders
 * (all of them when fewer), each written as HHmmssSSS, are added up; the sum modulo the number of
 * shares sold, plus 8888000001, is the winning number, and the order holding it wins. Besides:
 * delivery (status, bound address or account), the order's mobile, game accounts per product,
 * delivery addresses, uploaded pictures and winners' shares. Seeded from duobao-shop-data.json
 * beside this file (products, other players, older running rounds, past rounds already drawn,
 * addresses, shares); the shares other players hold in the running rounds become their orders.
 */
package com.yy.huanjubao.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yy.huanjubao.stub.server.ServerState.Account;
import com.yy.huanjubao.stub.server.ServerState.Activity;
import com.yy.huanjubao.stub.server.ServerState.Order;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DuobaoShop {

    public static final String DATA_FILE = "duobao-shop-data.json";
    /** The first lucky number of every round (EyjbCalcRuleActivity.RULE_BASE_NUMBER). */
    public static final long BASE_NUMBER = 8888000001L;
    /** How many of the latest orders the rule adds up. */
    public static final int RULE_ORDERS = 50;
    public static final int MAX_ADDRESSES = 5;

    // DeliverStatus codes (eyjb/model/DeliverStatus)
    public static final int DELIVER_INIT = 0;
    public static final int DELIVER_BIND_ADDRESS = 1;
    public static final int DELIVER_NOTIFY_USER = 3;
    public static final int DELIVER_USER_CONFIRM = 4;

    private final ServerState state;
    final JsonObject data;
    private final Map<String, Player> players = new LinkedHashMap<String, Player>();
    private final Map<Long, Round> rounds = new HashMap<Long, Round>();
    final List<Address> addresses = new ArrayList<Address>();
    final List<Show> shows = new ArrayList<Show>();
    /** Game account and region per "accountId:productId" (addDeliverInfo). */
    final Map<String, JsonObject> deliverInfos = new HashMap<String, JsonObject>();
    /** Uploaded pictures by the URL handed out for them. */
    final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
    private long nextAddrId = 1;
    private long nextShowId = 1;

    DuobaoShop(ServerState state) {
        this(state, ServerState.readSeed(DATA_FILE));
    }

    DuobaoShop(ServerState state, JsonObject data) {
        this.state = state;
        this.data = data;
        JsonObject p = ServerState.obj(data, "players");
        for (Map.Entry<String, JsonElement> e : p.entrySet()) {
            JsonObject o = e.getValue().getAsJsonObject();
            players.put(e.getKey(), new Player(o.get("accountId").getAsLong(), ServerState.str(o, "nickName", ""),
                    ServerState.str(o, "logo", ""), null));
        }
        for (JsonElement e : ServerState.arr(data, "addresses")) {
            JsonObject o = e.getAsJsonObject();
            Account owner = accountByPassport(ServerState.str(o, "owner", ""));
            addAddress(owner, ServerState.str(o, "name", ""), ServerState.str(o, "addrName", ""),
                    ServerState.str(o, "postcode", ""), ServerState.str(o, "mobile", ""));
        }
        for (JsonElement e : ServerState.arr(data, "running")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("smallImageUrl", "${server}/static/eyjb_" + o.get("activityId").getAsLong() + ".png");
            state.activities.add(new Activity(o, state.loadedAt));
        }
        // the shares other players already hold in the running rounds
        for (Activity a : state.activities) {
            generateOthersOrders(a);
        }
        for (JsonElement e : ServerState.arr(data, "rounds")) {
            seedRound(e.getAsJsonObject());
        }
        drawDue(false);
    }

    // ---- what tests read ----

    /** The orders of a round, oldest first. */
    public List<LotOrder> orders(long activityId) {
        synchronized (state) {
            return new ArrayList<LotOrder>(round(state.activity(activityId)).orders);
        }
    }

    public int deliverStatus(long activityId) {
        synchronized (state) {
            return round(state.activity(activityId)).deliverStatus;
        }
    }

    public String virtualRecvInfo(long activityId) {
        synchronized (state) {
            return round(state.activity(activityId)).virtualRecvInfo;
        }
    }

    /** The mobile the account gave for its orders of a round. */
    public String orderMobile(long activityId, long accountId) {
        synchronized (state) {
            for (LotOrder o : round(state.activity(activityId)).orders) {
                if (o.player.accountId == accountId) {
                    return o.mobile;
                }
            }
            return null;
        }
    }

    public List<Address> addresses(long accountId) {
        synchronized (state) {
            List<Address> list = new ArrayList<Address>();
            for (Address a : addresses) {
                if (a.accountId == accountId) {
                    list.add(a);
                }
            }
            return list;
        }
    }

    public List<Show> shows() {
        synchronized (state) {
            return new ArrayList<Show>(shows);
        }
    }

    public int uploadCount() {
        synchronized (state) {
            return uploads.size();
        }
    }

    /** The game account and region an account saved for a product, or null. */
    public JsonObject deliverInfo(long accountId, long productId) {
        synchronized (state) {
            return deliverInfos.get(accountId + ":" + productId);
        }
    }

    // ---- rounds and the draw ----

    Round round(Activity a) {
        Round r = rounds.get(a.activityId);
        if (r == null) {
            r = new Round(a, product(a.productId));
            rounds.put(a.activityId, r);
        }
        return r;
    }

    JsonObject product(long productId) {
        return ServerState.obj(ServerState.obj(data, "products"), String.valueOf(productId));
    }

    /** Paid shares join a round: a new order holding the next numbers, with the mobile the buyer gave. */
    void join(Activity a, Account buyer, int shares) {
        Round r = round(a);
        LotOrder o = new LotOrder(player(buyer), shares, nextNumber(r), System.currentTimeMillis());
        Order paid = null;
        for (int i = state.orders.size() - 1; i >= 0 && paid == null; i--) {
            Order x = state.orders.get(i);
            if (x.payer == buyer && x.activityId == a.activityId && !Order.PAID.equals(x.status)) {
                paid = x;
            }
        }
        o.orderNo = paid != null ? paid.orderNo : state.newOrderNo("D");
        o.mobile = paid != null && paid.mobile != null ? paid.mobile : buyer.bindMobile;
        r.orders.add(o);
    }

    /** Draws every round that is due and not drawn yet. */
    void drawDue(boolean live) {
        long now = state.now();
        for (Activity a : state.activities) {
            if (a.dealTime == 0 && a.status(now) == 3) {
                draw(a, live);
            }
        }
    }

    /** Draws a round by the rule; a live draw tells a winner with a wallet account. */
    void draw(Activity a, boolean live) {
        Round r = round(a);
        if (r.orders.isEmpty()) {
            a.dealTime = a.ruleType == 1 && a.endTime > 0 ? a.endTime : state.now();
            return;
        }
        LotOrder last = r.orders.get(r.orders.size() - 1);
        a.dealTime = a.ruleType == 1 && a.endTime > 0 ? a.endTime : last.time / 1000;
        long sold = nextNumber(r) - BASE_NUMBER;
        long sum = 0;
        for (LotOrder o : ruleOrders(r)) {
            sum += ruleTime(o.time);
        }
        a.dealNumber = BASE_NUMBER + sum % sold;
        LotOrder won = holder(r, a.dealNumber);
        a.dealAccountId = won.player.accountId;
        a.dealAccountNickName = won.player.nickName;
        if (live && won.player.account != null) {
            won.player.account.addMessage("恭喜您中奖", "您参与的一元聚宝「" + a.productTitle + "」已揭晓，幸运号码"
                    + a.dealNumber + "，请尽快确认收货信息。", state.now(), null);
        }
    }

    /** The orders the rule adds up: the last RULE_ORDERS of the round, oldest first. */
    List<LotOrder> ruleOrders(Round r) {
        return new ArrayList<LotOrder>(r.orders.subList(Math.max(0, r.orders.size() - RULE_ORDERS), r.orders.size()));
    }

    /** An order time (ms) as the rule writes it: HHmmssSSS of the local time of day. */
    static long ruleTime(long millis) {
        LocalTime t = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalTime();
        return t.getHour() * 10000000L + t.getMinute() * 100000L + t.getSecond() * 1000L + t.getNano() / 1000000;
    }

    static LotOrder holder(Round r, long number) {
        for (LotOrder o : r.orders) {
            if (number >= o.firstNumber && number < o.firstNumber + o.shares) {
                return o;
            }
        }
        return null;
    }

    static long nextNumber(Round r) {
        if (r.orders.isEmpty()) {
            return BASE_NUMBER;
        }
        LotOrder last = r.orders.get(r.orders.size() - 1);
        return last.firstNumber + last.shares;
    }

    /** Shares an account holds in a round (0 when none). */
    static int sharesOf(Round r, long accountId) {
        int n = 0;
        for (LotOrder o : r.orders) {
            if (o.player.accountId == accountId) {
                n += o.shares;
            }
        }
        return n;
    }

    Player player(Account a) {
        return new Player(a.accountId, a.nickName, a.icon, a);
    }

    // ---- addresses and shares ----

    Address addAddress(Account owner, String name, String addrName, String postcode, String mobile) {
        Address a = new Address();
        a.addrId = nextAddrId++;
        a.accountId = owner.accountId;
        a.name = name;
        a.addrName = addrName;
        a.postcode = postcode;
        a.mobile = mobile;
        a.remark = "";
        a.defaultFlag = 0;
        addresses.add(a);
        return a;
    }

    Address address(long accountId, String addrId) {
        for (Address a : addresses) {
            if (a.accountId == accountId && String.valueOf(a.addrId).equals(addrId)) {
                return a;
            }
        }
        return null;
    }

    Show addShow(Activity a, Player winner, String content, List<String> files, long createTime) {
        Show s = new Show();
        s.showId = nextShowId++;
        s.activityId = a.activityId;
        s.accountId = winner.accountId;
        s.nickname = winner.nickName;
        s.logo = winner.logo;
        s.productTitle = a.productTitle;
        s.content = content;
        s.files = files;
        s.createTime = createTime;
        shows.add(s);
        round(a).showId = s.showId;
        return s;
    }

    String storeUpload(byte[] bytes) {
        String url = "${server}/static/show_" + (uploads.size() + 1) + ".png";
        uploads.put(url, bytes);
        return url;
    }

    // ---- seeding ----

    private void generateOthersOrders(Activity a) {
        if (a.joinedQuantity <= 0) {
            return;
        }
        JsonArray sizes = ServerState.arr(data, "orderSizes");
        List<Player> others = new ArrayList<Player>(players.values());
        List<Integer> chunks = new ArrayList<Integer>();
        long left = a.joinedQuantity;
        for (int i = 0; left > 0; i++) {
            int size = sizes.size() == 0 ? 1 : sizes.get(i % sizes.size()).getAsInt();
            chunks.add((int) Math.min(size, left));
            left -= size;
        }
        Round r = round(a);
        long from = a.startTime * 1000 + 60000;
        long span = Math.max(chunks.size() + 1, state.loadedAt * 1000 - 60000 - from);
        for (int i = 0; i < chunks.size(); i++) {
            long time = from + span * (i + 1) / (chunks.size() + 1) + (i * 137) % 1000;
            r.orders.add(new LotOrder(others.get(i % others.size()), chunks.get(i), nextNumber(r), time));
        }
    }

    private void seedRound(JsonObject o) {
        List<LotOrder> orders = new ArrayList<LotOrder>();
        int sold = 0;
        for (JsonElement e : ServerState.arr(o, "orders")) {
            JsonObject x = e.getAsJsonObject();
            String who = ServerState.str(x, "player", "");
            Player p = players.get(who);
            if (p == null) {
                p = player(accountByPassport(who));
            }
            long time = LocalDate.now().minusDays(x.get("daysAgo").getAsLong())
                    .atTime(LocalTime.parse(ServerState.str(x, "at", "12:00:00.000")))
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            LotOrder lot = new LotOrder(p, x.get("shares").getAsInt(), 0, time);
            lot.mobile = p.account != null ? p.account.bindMobile : "";
            lot.orderNo = "D" + o.get("activityId").getAsLong() + orders.size();
            orders.add(lot);
            sold += lot.shares;
        }
        Collections.sort(orders, new Comparator<LotOrder>() {
            @Override
            public int compare(LotOrder x, LotOrder y) {
                return Long.compare(x.time, y.time);
            }
        });
        JsonObject act = o.deepCopy();
        act.remove("orders");
        act.addProperty("smallImageUrl", "${server}/static/eyjb_" + o.get("activityId").getAsLong() + ".png");
        act.addProperty("ruleType", 2);
        act.addProperty("price", "1");
        act.addProperty("joinedQuantity", sold);
        act.addProperty("startedHoursAgo", (state.loadedAt - orders.get(0).time / 1000) / 3600 + 1);
        Activity a = new Activity(act, state.loadedAt);
        state.activities.add(a);
        Round r = round(a);
        for (LotOrder lot : orders) {
            lot.firstNumber = nextNumber(r);
            r.orders.add(lot);
        }
        draw(a, false);
        if (o.has("deliverStatus")) {
            r.deliverStatus = o.get("deliverStatus").getAsInt();
        }
        if (o.has("deliverAddress")) {
            Address addr = addresses(a.dealAccountId).get(o.get("deliverAddress").getAsInt());
            r.deliverAddrId = addr.addrId;
            r.virtualRecvInfo = addr.addrName;
        }
        r.deliverCompany = ServerState.str(o, "deliverCompany", "");
        r.deliverTicket = ServerState.str(o, "deliverTicket", "");
        JsonObject show = ServerState.obj(o, "show");
        if (show.has("content")) {
            List<String> files = new ArrayList<String>();
            for (int i = 1; i <= show.get("files").getAsInt(); i++) {
                files.add("${server}/static/show_" + a.activityId + "_" + i + ".png");
            }
            LotOrder won = holder(r, a.dealNumber);
            addShow(a, won.player, ServerState.str(show, "content", ""), files,
                    state.loadedAt - show.get("daysAgo").getAsLong() * 86400);
        }
    }

    private Account accountByPassport(String passport) {
        for (Account a : state.accounts) {
            if (a.passport.equals(passport)) {
                return a;
            }
        }
        throw new IllegalArgumentException(DATA_FILE + ": no account " + passport);
    }

    // ---- model ----

    /** Someone who buys shares: a wallet account, or another YY player of the seed. */
    public static class Player {
        public final long accountId;
        public final String nickName;
        public final String logo;
        /** null for other players. */
        public final Account account;

        Player(long accountId, String nickName, String logo, Account account) {
            this.accountId = accountId;
            this.nickName = nickName;
            this.logo = logo;
            this.account = account;
        }
    }

    /** One purchase of shares in a round: the numbers firstNumber .. firstNumber + shares - 1. */
    public static class LotOrder {
        public final Player player;
        public final int shares;
        public long firstNumber;
        /** Order time in milliseconds. */
        public final long time;
        public String orderNo;
        public String mobile;

        LotOrder(Player player, int shares, long firstNumber, long time) {
            this.player = player;
            this.shares = shares;
            this.firstNumber = firstNumber;
            this.time = time;
        }
    }

    /** What the server knows of a round beyond ServerState.Activity. */
    static class Round {
        final Activity activity;
        final JsonObject product;
        final List<LotOrder> orders = new ArrayList<LotOrder>();
        int deliverStatus = DELIVER_INIT;
        long deliverAddrId;
        String virtualRecvInfo = "";
        String deliverCompany = "";
        String deliverTicket = "";
        long showId;

        Round(Activity activity, JsonObject product) {
            this.activity = activity;
            this.product = product;
        }

        int productType() {
            return product.has("productType") ? product.get("productType").getAsInt() : 1;
        }
    }

    public static class Address {
        public long addrId;
        public long accountId;
        public String name;
        public String addrName;
        public String postcode;
        public String mobile;
        public String remark;
        public int defaultFlag;
    }

    /** A winner's share (晒单). */
    public static class Show {
        public long showId;
        public long activityId;
        public long accountId;
        public String nickname;
        public String logo;
        public String productTitle;
        public String content;
        public List<String> files;
        /** Seconds. */
        public long createTime;
    }
}
