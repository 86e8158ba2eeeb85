/*
 * State of the wallet server stand-in (see HjbServer): accounts with balances, Y币, credit,
 * trades, ledgers and messages, sign-in sessions, SMS and pay-password challenges, orders, and
 * the data the server owns (menus, ads, discounts, card rules, lottery activities), all in memory
 * and seeded from server-data.json beside this file. Times in the data file are relative
 * (daysAgo, hoursAgo) to the moment it is loaded. Public methods are what tests read or arrange.
 */
package com.yy.huanjubao.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServerState {

    public static final String DATA_FILE = "server-data.json";
    /** The accountId the app expects for a signed-in YY user whose wallet is not activated yet. */
    public static final String NOT_ACTIVATED_ACCOUNT_ID = "10000";

    /** A 1x1 white PNG, served for every /static/ image. */
    static final byte[] TINY_PNG = {
            (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, 0x00, 0x00, 0x00, 0x0D, 0x49, 0x48, 0x44,
            0x52, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x08, 0x02, 0x00, 0x00, 0x00, (byte) 0x90,
            0x77, 0x53, (byte) 0xDE, 0x00, 0x00, 0x00, 0x0C, 0x49, 0x44, 0x41, 0x54, 0x08, (byte) 0xD7, 0x63,
            (byte) 0xF8, (byte) 0xFF, (byte) 0xFF, 0x3F, 0x00, 0x05, (byte) 0xFE, 0x02, (byte) 0xFE, (byte) 0xDC,
            (byte) 0xCC, 0x59, (byte) 0xE7, 0x00, 0x00, 0x00, 0x00, 0x49, 0x45, 0x4E, 0x44, (byte) 0xAE, 0x42,
            0x60, (byte) 0x82};

    private static final String[] PUBLIC_APIS = {"checkversion", "getVersionHistory", "queryPageAd",
            "queryPageAdList", "queryHomePageFunctionList", "duobao/queryactivity", "duobao/querycatalog"};

    final JsonObject data;
    final long loadedAt;
    final List<Account> accounts = new ArrayList<Account>();
    final List<YyUser> yyUsers = new ArrayList<YyUser>();
    final List<Activity> activities = new ArrayList<Activity>();
    final Map<String, Account> sessions = new HashMap<String, Account>();
    final Map<String, Sms> smsByVfyStr = new HashMap<String, Sms>();
    final Map<String, PwdVfy> pwdVfy = new HashMap<String, PwdVfy>();
    final List<Order> orders = new ArrayList<Order>();
    final Map<String, CardRecharge> cardRecharges = new HashMap<String, CardRecharge>();
    final List<String> usedCards = new ArrayList<String>();
    final SecureRandom random = new SecureRandom();
    /** The one-yuan lottery's orders, draws, deliveries, addresses and shares (duobao-shop-data.json). */
    final DuobaoShop duobaoShop;
    String newestVersion;
    String minSupportedVersion;
    private String baseUrl;
    private long seq = 1000;

    ServerState(JsonObject data) {
        this.data = data;
        this.loadedAt = System.currentTimeMillis() / 1000;
        JsonObject version = obj(data, "version");
        newestVersion = str(version, "newest", "2.3.2");
        minSupportedVersion = str(version, "minSupported", "0");
        for (JsonElement e : arr(data, "accounts")) {
            accounts.add(new Account(e.getAsJsonObject(), loadedAt));
        }
        for (JsonElement e : arr(data, "yyUsers")) {
            JsonObject o = e.getAsJsonObject();
            yyUsers.add(new YyUser(o.get("yyUid").getAsLong(), str(o, "yyno", ""), str(o, "nickName", ""),
                    money(str(o, "yb", "0"))));
        }
        for (JsonElement e : arr(obj(data, "duobao"), "activities")) {
            activities.add(new Activity(e.getAsJsonObject(), loadedAt));
        }
        duobaoShop = new DuobaoShop(this);
    }

    /** Loads server-data.json from the class path. */
    public static ServerState load() {
        return new ServerState(readSeed(DATA_FILE));
    }

    /** A seed file beside this class (stubs/server/..., on the test class path). */
    static JsonObject readSeed(String fileName) {
        try {
            Reader r = new InputStreamReader(ServerState.class.getResourceAsStream(fileName), "UTF-8");
            try {
                return JsonParser.parseReader(r).getAsJsonObject();
            } finally {
                r.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + fileName, e);
        }
    }

    // ---- what tests read and arrange ----

    public String getBaseUrl() {
        return baseUrl;
    }

    void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public synchronized Account account(long yyUid) {
        for (Account a : accounts) {
            if (a.yyUid == yyUid) {
                return a;
            }
        }
        return null;
    }

    /** The activated account with this wallet accountId, or null. */
    public synchronized Account accountById(String accountId) {
        for (Account a : accounts) {
            if (a.accountId != 0 && String.valueOf(a.accountId).equals(accountId)) {
                return a;
            }
        }
        return null;
    }

    /** Wallet balance (yuan) of the account of this YY uid. */
    public synchronized BigDecimal balance(long yyUid) {
        return account(yyUid).balance;
    }

    public synchronized void setBalance(long yyUid, BigDecimal amount) {
        account(yyUid).balance = amount.setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /** Y币 held by this YY uid (wallet account or other YY user), null if unknown. */
    public synchronized BigDecimal yb(long yyUid) {
        Account a = account(yyUid);
        if (a != null) {
            return a.yb;
        }
        YyUser u = yyUser(yyUid);
        return u == null ? null : u.yb;
    }

    /** Signs this YY uid in without the login call; answers the new cookie (see Account.accountIdString). */
    public synchronized String issueCookie(long yyUid) {
        Account a = account(yyUid);
        if (a == null) {
            throw new IllegalArgumentException("no account for yyUid " + yyUid);
        }
        String cookie = newToken(16);
        sessions.values().remove(a);
        sessions.put(cookie, a);
        return cookie;
    }

    /** The newest SMS code sent to this mobile, or null. */
    public synchronized String lastSmsCode(String mobile) {
        Sms last = null;
        for (Sms s : smsByVfyStr.values()) {
            if (s.mobile.equals(mobile) && (last == null || s.seq > last.seq)) {
                last = s;
            }
        }
        return last == null ? null : last.code;
    }

    public synchronized List<Order> orders() {
        return new ArrayList<Order>(orders);
    }

    public synchronized Order lastOrder() {
        return orders.isEmpty() ? null : orders.get(orders.size() - 1);
    }

    public synchronized Order order(String orderNo) {
        for (Order o : orders) {
            if (o.orderNo.equals(orderNo)) {
                return o;
            }
        }
        return null;
    }

    /**
     * The third-party payment notice (Alipay / WeChat) for an order waiting for it: the external
     * money arrives, then the order completes as a balance payment would. Answers false when the
     * order is unknown, already settled or can no longer be settled.
     */
    public synchronized boolean notifyPaid(String orderNo) {
        Order o = order(orderNo);
        if (o == null || !Order.WAIT_PAY.equals(o.status)) {
            return false;
        }
        return TradeEndpoints.settleThirdParty(this, o);
    }

    /** Sets the newest app version and the oldest one still allowed (older ones must update). */
    public synchronized void setVersions(String newest, String minSupported) {
        this.newestVersion = newest;
        this.minSupportedVersion = minSupported;
    }

    /** Publishes the flash page (FlashData JSON, or null for none) that checkversion hands out as adPage. */
    public synchronized void setFlashPage(String flashJson) {
        obj(data, "version").addProperty("adPage", flashJson);
    }

    public DuobaoShop duobaoShop() {
        return duobaoShop;
    }

    public synchronized Activity activity(long activityId) {
        for (Activity a : activities) {
            if (a.activityId == activityId) {
                return a;
            }
        }
        return null;
    }

    /** Adds an unread message for the account of this YY uid. */
    public synchronized void addMessage(long yyUid, String title, String content) {
        account(yyUid).addMessage(title, content, System.currentTimeMillis() / 1000, null);
    }

    // ---- used by the endpoints ----

    boolean isPublic(String name) {
        for (String p : PUBLIC_APIS) {
            if (p.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** The account signed in with this cookie, if it is the account the request names. */
    Account sessionAccount(String cookie, String accountId) {
        if (cookie == null) {
            return null;
        }
        Account a = sessions.get(cookie);
        if (a == null || !a.accountIdString().equals(accountId)) {
            return null;
        }
        return a;
    }

    YyUser yyUser(long yyUid) {
        for (YyUser u : yyUsers) {
            if (u.yyUid == yyUid) {
                return u;
            }
        }
        return null;
    }

    /** yyUid of a YY number (wallet accounts and other YY users), or 0. */
    long yyUidOfNo(String yyno) {
        for (Account a : accounts) {
            if (a.yyno.equals(yyno)) {
                return a.yyUid;
            }
        }
        for (YyUser u : yyUsers) {
            if (u.yyno.equals(yyno)) {
                return u.yyUid;
            }
        }
        return 0;
    }

    String nickNameOf(long yyUid) {
        Account a = account(yyUid);
        if (a != null) {
            return a.nickName;
        }
        YyUser u = yyUser(yyUid);
        return u == null ? null : u.nickName;
    }

    /** Adds Y币 to a YY uid and notes it in its ledger when it has a wallet account. */
    boolean addYb(long yyUid, BigDecimal amount, String comment) {
        Account a = account(yyUid);
        if (a != null) {
            a.yb = a.yb.add(amount);
            a.ledger.add(new Ledger(Ledger.YB, comment, amount, a.yb, now()));
            return true;
        }
        YyUser u = yyUser(yyUid);
        if (u != null) {
            u.yb = u.yb.add(amount);
            return true;
        }
        return false;
    }

    long nextAccountId() {
        long max = 20000000L;
        for (Account a : accounts) {
            max = Math.max(max, a.accountId);
        }
        return max + 1;
    }

    String newOrderNo(String prefix) {
        seq++;
        return prefix + (System.currentTimeMillis() / 1000) + seq;
    }

    String newToken(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    String newDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    Sms newSms(Account a, String mobile, int scene) {
        Sms s = new Sms();
        s.account = a;
        s.mobile = mobile;
        s.scene = scene;
        s.code = newDigits(6);
        s.seq = ++seq;
        s.vfyStr = newToken(12);
        smsByVfyStr.put(s.vfyStr, s);
        return s;
    }

    /** Checks and uses up an SMS challenge; mobile may be null when any number will do. */
    boolean checkSms(Account a, String vfyStr, String code, String mobile) {
        Sms s = vfyStr == null ? null : smsByVfyStr.get(vfyStr);
        if (s == null || s.account != a || code == null || !s.code.equals(code.trim())
                || (mobile != null && !s.mobile.equals(mobile))) {
            return false;
        }
        smsByVfyStr.remove(vfyStr);
        return true;
    }

    long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- model ----

    /** A wallet account of one YY user. */
    public static class Account {
        public final long yyUid;
        public final String yyno;
        public String passport;
        public String nickName;
        /** 0 while the wallet is not activated. */
        public long accountId;
        public String accountName;
        public String realName;
        public String idCard;
        public String bindMobile;
        /** MD5(MD5(pay password) + passport), as MD5Util.toMD5Pwd makes it; null when none is set. */
        public String payPwdHash;
        public BigDecimal balance;
        public BigDecimal unLockAmount;
        public BigDecimal yb;
        public BigDecimal commission;
        public long totalPoint;
        public long lastEarnPoint;
        public BigDecimal totalCredit;
        public BigDecimal availableCredit;
        public BigDecimal creditPayment;
        public String creditRemainDay;
        /** "1" not activated, "2" activated. */
        public String creditState;
        public String creditAllowActive;
        public String icon;
        public int bankCards;
        public int duobaoCoupons;
        public int zmxyIdCert;
        public String zmxyIdNo;
        public String zmxyRealName;
        public int pwdFailures;
        /** The push token the app sent at its last login (hiidoToken), for pushing to this account. */
        public String hiidoToken;
        public final List<Trade> trades = new ArrayList<Trade>();
        public final List<Ledger> ledger = new ArrayList<Ledger>();
        public final List<Message> messages = new ArrayList<Message>();

        Account(long yyUid, String yyno, String passport) {
            this.yyUid = yyUid;
            this.yyno = yyno;
            this.passport = passport;
            this.nickName = passport;
            this.accountName = "";
            this.realName = "";
            this.idCard = "";
            this.bindMobile = "";
            this.balance = money("0");
            this.unLockAmount = money("0");
            this.yb = money("0");
            this.commission = money("0");
            this.totalCredit = money("0");
            this.availableCredit = money("0");
            this.creditPayment = money("0");
            this.creditRemainDay = "0";
            this.creditState = "1";
            this.creditAllowActive = "0";
            this.icon = "";
            this.zmxyIdNo = "";
            this.zmxyRealName = "";
        }

        Account(JsonObject o, long loadedAt) {
            this(o.get("yyUid").getAsLong(), str(o, "yyno", ""), str(o, "passport", ""));
            nickName = str(o, "nickName", passport);
            if (o.has("accountId") && !o.get("accountId").isJsonNull()) {
                accountId = o.get("accountId").getAsLong();
            }
            accountName = str(o, "accountName", "");
            realName = str(o, "realName", "");
            idCard = str(o, "idCard", "");
            bindMobile = str(o, "bindMobile", "");
            String payPassword = str(o, "payPassword", null);
            if (payPassword != null) {
                payPwdHash = HjbServer.md5(HjbServer.md5(payPassword) + passport);
            }
            balance = money(str(o, "balance", "0"));
            unLockAmount = money(str(o, "unLockAmount", "0"));
            yb = money(str(o, "yb", "0"));
            commission = money(str(o, "commission", "0"));
            JsonObject point = obj(o, "point");
            totalPoint = point.has("total") ? point.get("total").getAsLong() : 0;
            lastEarnPoint = point.has("lastEarn") ? point.get("lastEarn").getAsLong() : 0;
            JsonObject credit = obj(o, "credit");
            totalCredit = money(str(credit, "total", "0"));
            availableCredit = money(str(credit, "available", "0"));
            creditPayment = money(str(credit, "payment", "0"));
            creditRemainDay = str(credit, "remainDay", "0");
            creditState = str(credit, "state", "1");
            creditAllowActive = str(credit, "allowActiveState", "0");
            icon = str(o, "icon", "");
            bankCards = o.has("bankCards") ? o.get("bankCards").getAsInt() : 0;
            duobaoCoupons = o.has("duobaoCoupons") ? o.get("duobaoCoupons").getAsInt() : 0;
            JsonObject zmxy = obj(o, "zmxy");
            zmxyIdCert = zmxy.has("idCert") ? zmxy.get("idCert").getAsInt() : 0;
            zmxyIdNo = str(zmxy, "idNo", "");
            zmxyRealName = str(zmxy, "realName", "");
            for (JsonElement e : arr(o, "trades")) {
                JsonObject t = e.getAsJsonObject();
                trades.add(new Trade(str(t, "orderNo", "T" + yyUid + trades.size()), str(t, "kind", Trade.PAY),
                        str(t, "productId", ""), str(t, "productName", ""), money(str(t, "amount", "0")),
                        loadedAt - daysAgo(t), t.has("status") ? t.get("status").getAsInt() : 2));
            }
            for (JsonElement e : arr(o, "ledger")) {
                JsonObject l = e.getAsJsonObject();
                ledger.add(new Ledger(str(l, "moneyType", Ledger.YB), str(l, "comment", ""),
                        money(str(l, "amount", "0")), money(str(l, "balance", "0")), loadedAt - daysAgo(l)));
            }
            for (JsonElement e : arr(o, "messages")) {
                JsonObject m = e.getAsJsonObject();
                Message msg = addMessage(str(m, "title", ""), str(m, "content", ""), loadedAt - daysAgo(m),
                        m.has("action") ? m.getAsJsonObject("action") : null);
                msg.read = m.has("read") && m.get("read").getAsBoolean();
            }
        }

        public boolean isActivated() {
            return accountId != 0;
        }

        /** The accountId the app holds for this account: the wallet id, or 10000 before activation. */
        public String accountIdString() {
            return isActivated() ? String.valueOf(accountId) : NOT_ACTIVATED_ACCOUNT_ID;
        }

        public int unreadMessages() {
            int n = 0;
            for (Message m : messages) {
                if (!m.read) {
                    n++;
                }
            }
            return n;
        }

        Message addMessage(String title, String content, long time, JsonObject action) {
            Message m = new Message();
            m.title = title;
            m.content = content;
            m.createTime = time;
            m.action = action;
            messages.add(m);
            return m;
        }
    }

    /** A YY user without a wallet account (a friend one may recharge Y币 for). */
    public static class YyUser {
        public final long yyUid;
        public final String yyno;
        public final String nickName;
        public BigDecimal yb;

        YyUser(long yyUid, String yyno, String nickName, BigDecimal yb) {
            this.yyUid = yyUid;
            this.yyno = yyno;
            this.nickName = nickName;
            this.yb = yb;
        }
    }

    /** One line of an account's trade history: a payment (negative) or a recharge (positive). */
    public static class Trade {
        public static final String PAY = "PAY";
        public static final String RECHARGE = "RECHARGE";
        public final String orderNo;
        public final String kind;
        public final String productId;
        public final String productName;
        public final BigDecimal amount;
        public final long time;
        /** 2 success, 1 other. */
        public int status;

        Trade(String orderNo, String kind, String productId, String productName, BigDecimal amount, long time,
                int status) {
            this.orderNo = orderNo;
            this.kind = kind;
            this.productId = productId;
            this.productName = productName;
            this.amount = amount;
            this.time = time;
            this.status = status;
        }
    }

    /** One line of the Y币 or commission ledger (commission/query). */
    public static class Ledger {
        public static final String YB = "YB";
        public static final String COMMISSION = "COMMISSION";
        public final String moneyType;
        public final String comment;
        public final BigDecimal amount;
        public final BigDecimal balanceAfter;
        public final long time;

        Ledger(String moneyType, String comment, BigDecimal amount, BigDecimal balanceAfter, long time) {
            this.moneyType = moneyType;
            this.comment = comment;
            this.amount = amount;
            this.balanceAfter = balanceAfter;
            this.time = time;
        }
    }

    public static class Message {
        public String title;
        public String content;
        public long createTime;
        public JsonObject action;
        public boolean read;
    }

    /** An order the cashier placed (payaccount / payrecharge / recharge). */
    public static class Order {
        public static final String WAIT_PAY = "WAIT_PAY";
        public static final String PAID = "PAID";
        public static final String FAILED = "FAILED";
        public String orderNo;
        public Account payer;
        public String productId;
        public String productName;
        public int productNum;
        public String benefitAccount;
        public BigDecimal orderAmount;
        /** Part paid from the wallet balance. */
        public BigDecimal consumeAmount;
        /** Part paid through the third party (payEntryId). */
        public BigDecimal rechargeAmount;
        public BigDecimal creditAmount;
        public String payEntryId;
        public long activityId;
        public int duobaoQuantity;
        public String mobile;
        /** The scanned payment code this order pays (scan to pay), with the shop's order number. */
        public String qrcodeId;
        public String thirdOrderId;
        public String status;
        public String failMsg;
        public long createTime;
    }

    /** A phone card turned into wallet money (recharge with payEntryId CARD). */
    static class CardRecharge {
        String rechargeId;
        Account account;
        /** 3 success, 4 failed. */
        int state;
        String msg;
        BigDecimal amount;
    }

    /** A pay-password challenge (getpwdvfy): the pwd sent back is MD5(payPwdHash + vfyStr). */
    static class PwdVfy {
        Account account;
        boolean needSms;
    }

    static class Sms {
        String vfyStr;
        Account account;
        String mobile;
        int scene;
        String code;
        long seq;
    }

    /** A one-yuan lottery round (duobao activity). */
    public static class Activity {
        public final long activityId;
        public final long productId;
        public final String productTitle;
        public final String catalogId;
        public final String smallImageUrl;
        public final String bigImageUrl;
        /** 1 ends at a time, 2 ends when all shares are sold. */
        public final int ruleType;
        public final long ruleId;
        public final BigDecimal price;
        public final long limit;
        public final long quantity;
        public long joinedQuantity;
        public final long startTime;
        /** End time (seconds) for ruleType 1, 0 otherwise. */
        public final long endTime;
        public long dealTime;
        public long dealNumber;
        public long dealAccountId;
        public String dealAccountNickName = "";
        /** Shares bought through this server, by YY uid; the rest of joinedQuantity belongs to other players. */
        public final Map<Long, Long> joinedBy = new LinkedHashMap<Long, Long>();
        final long othersJoined;

        Activity(JsonObject o, long loadedAt) {
            activityId = o.get("activityId").getAsLong();
            productId = o.has("productId") ? o.get("productId").getAsLong() : activityId;
            productTitle = str(o, "productTitle", "");
            catalogId = str(o, "catalogId", "");
            smallImageUrl = str(o, "smallImageUrl", "");
            bigImageUrl = str(o, "bigImageUrl", smallImageUrl);
            ruleType = o.has("ruleType") ? o.get("ruleType").getAsInt() : 2;
            ruleId = o.has("ruleId") ? o.get("ruleId").getAsLong() : ruleType;
            price = money(str(o, "price", "1"));
            limit = o.has("limit") ? o.get("limit").getAsLong() : 0;
            quantity = o.has("quantity") ? o.get("quantity").getAsLong() : 0;
            joinedQuantity = o.has("joinedQuantity") ? o.get("joinedQuantity").getAsLong() : 0;
            othersJoined = joinedQuantity;
            startTime = loadedAt - (o.has("startedHoursAgo") ? o.get("startedHoursAgo").getAsLong() * 3600 : 0);
            endTime = ruleType == 1 && o.has("hoursLeft") ? loadedAt + o.get("hoursLeft").getAsLong() * 3600 : 0;
        }

        /** 1 running, 3 dealt (sold out or past its end time). */
        public int status(long now) {
            if (dealTime != 0) {
                return 3;
            }
            if (ruleType == 1 ? (endTime != 0 && now >= endTime) : joinedQuantity >= quantity) {
                return 3;
            }
            return 1;
        }

        public long remaining() {
            return Math.max(0, quantity - joinedQuantity);
        }
    }

    // ---- JSON helpers ----

    static BigDecimal money(String s) {
        return new BigDecimal(s.trim()).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static String str(JsonObject o, String key, String dflt) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return dflt;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long daysAgo(JsonObject o) {
        long s = 0;
        if (o.has("daysAgo")) {
            s += o.get("daysAgo").getAsLong() * 86400;
        }
        if (o.has("hoursAgo")) {
            s += o.get("hoursAgo").getAsLong() * 3600;
        }
        return s;
    }
}
