/*
 * Part of the wallet server stand-in (see HjbServer): the credit line's history and what is owed
 * on it (querycredittrade, querycreditoverdue, as credit/ui/CreditHomeActivity through
 * JsonManager.parseUserCreditHistory and CreditRepayActivity read them), and the quick-pay bank
 * cards (kuaijie/query, kuaijie/delCard, and recharge with payEntryId KUAIJIEWAP, as
 * quickpay/ui/QuickPayActivity and its models read them).
 *
 * Credit history: the events seeded in credit-data.json, plus every paid order of the account
 * that used credit (a consume) or was a repayment (product 99). What is owed is the account's
 * creditPayment; repayments and refunds settle the oldest consumes first.
 *
 * Binding a card is done on the bank's web cashier, which this server also stands in for: the
 * recharge call answers the URL of a page (GET /hjb/cashier/kuaijie?orderNo=..&token=..) with a
 * form; its POST (/hjb/cashier/kuaijie/bind: orderNo, token, cardNo, phoneNo) checks the card
 * (16 to 19 digits, Luhn, a BIN from credit-data.json, not bound yet) and the mobile, binds it,
 * pays the recharge into the wallet balance and redirects the browser to the gateway callback
 * https://pay.yy.com/hjb/cashier/callback/gpay/gui?data={statusCode, appOrderId, statusMsg},
 * which common/WebviewActivity hands back to the app.
 */
package com.yy.huanjubao.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.yy.huanjubao.stub.server.HjbServer.Answer;
import com.yy.huanjubao.stub.server.HjbServer.Call;
import com.yy.huanjubao.stub.server.ServerState.Account;
import com.yy.huanjubao.stub.server.ServerState.Order;
import com.yy.huanjubao.stub.server.ServerState.Trade;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CreditEndpoints {

    static final String SEED_FILE = "credit-data.json";
    static final String PAGE_PREFIX = "/hjb/cashier/kuaijie";
    static final String GATEWAY_CALLBACK = "https://pay.yy.com/hjb/cashier/callback/gpay/gui";
    static final String PAYENTRY_FASTPAY = "KUAIJIEWAP";

    static final String CONSUME = "1";
    static final String REPAYMENT = "2";
    static final String REFUND = "4";
    static final String REPAYMENT_PASSIVELY = "5";

    private final ServerState state;
    private final JsonObject seed;
    private final List<CreditEvent> seededHistory = new ArrayList<CreditEvent>();
    private final Map<Long, List<Card>> cards = new HashMap<Long, List<Card>>();
    private final Map<String, BindOrder> bindOrders = new HashMap<String, BindOrder>();

    CreditEndpoints(ServerState state) {
        this.state = state;
        this.seed = ServerState.readSeed(SEED_FILE);
        for (JsonElement e : ServerState.arr(seed, "creditHistory")) {
            JsonObject o = e.getAsJsonObject();
            seededHistory.add(new CreditEvent(o.get("yyUid").getAsLong(), ServerState.str(o, "orderType", CONSUME),
                    ServerState.str(o, "productName", ""), ServerState.money(ServerState.str(o, "amount", "0")),
                    state.loadedAt - Long.parseLong(ServerState.str(o, "daysAgo", "0")) * 86400));
        }
        for (JsonElement e : ServerState.arr(seed, "quickPayCards")) {
            JsonObject o = e.getAsJsonObject();
            long uid = o.get("yyUid").getAsLong();
            JsonObject bank = bankOf(ServerState.str(o, "cardNo", ""));
            if (bank != null) {
                cardsOf(uid).add(new Card(ServerState.str(o, "cardNo", ""), ServerState.str(o, "phoneNo", ""), bank,
                        state.newToken(12)));
            }
        }
    }

    Answer handle(String name, Call c) {
        if ("querycredittrade".equals(name)) {
            return creditTrades(c);
        } else if ("querycreditoverdue".equals(name)) {
            return overdue(c);
        } else if ("kuaijie/query".equals(name)) {
            return queryCards(c);
        } else if ("kuaijie/delCard".equals(name)) {
            return delCard(c);
        } else if ("recharge".equals(name) && PAYENTRY_FASTPAY.equals(c.str("payEntryId"))) {
            return fastPayRecharge(c);
        }
        return null;
    }

    // ---- credit ----

    /** The account's credit events, oldest first: seeded ones and those of its paid orders. */
    private List<CreditEvent> history(Account a) {
        List<CreditEvent> list = new ArrayList<CreditEvent>();
        for (CreditEvent e : seededHistory) {
            if (e.yyUid == a.yyUid) {
                list.add(e);
            }
        }
        for (Order o : state.orders) {
            if (o.payer != a || !Order.PAID.equals(o.status)) {
                continue;
            }
            if (o.creditAmount != null && o.creditAmount.signum() > 0) {
                list.add(new CreditEvent(a.yyUid, CONSUME, o.productName, o.creditAmount, o.createTime));
            }
            if ("99".equals(o.productId)) {
                list.add(new CreditEvent(a.yyUid, REPAYMENT, o.productName, o.orderAmount, o.createTime));
            }
        }
        Collections.sort(list, new Comparator<CreditEvent>() {
            @Override
            public int compare(CreditEvent x, CreditEvent y) {
                return Long.compare(x.time, y.time);
            }
        });
        return list;
    }

    /**
     * querycredittrade: start index, count, startTime..endTime as yyyy-MM-dd days (TradeApi sends
     * TimeUtil.format dates); newest first. Amounts carry six decimals, as the credit ledger keeps
     * them; the app cuts the last four.
     */
    private Answer creditTrades(Call c) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        long from;
        long to;
        try {
            from = c.str("startTime") == null ? 0 : day.parse(c.str("startTime")).getTime() / 1000;
            to = c.str("endTime") == null ? Long.MAX_VALUE : day.parse(c.str("endTime")).getTime() / 1000 + 86400 - 1;
        } catch (ParseException e) {
            throw new HjbServer.BadParam("startTime/endTime");
        }
        long start = Math.max(0, c.number("start", 0));
        long count = Math.max(0, c.number("count", 10));
        List<CreditEvent> list = new ArrayList<CreditEvent>();
        for (CreditEvent e : history(c.me())) {
            if (e.time >= from && e.time <= to) {
                list.add(0, e);
            }
        }
        JsonArray trades = new JsonArray();
        for (long i = start; i < list.size() && i < start + count; i++) {
            CreditEvent e = list.get((int) i);
            JsonObject o = new JsonObject();
            o.addProperty("orderType", e.type);
            o.addProperty("productName", e.productName);
            o.addProperty("orderAmount", e.amount.setScale(6).toPlainString());
            o.addProperty("orderTime", String.valueOf(e.time));
            trades.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("trades", trades);
        r.addProperty("count", list.size());
        return Answer.ok(r);
    }

    /**
     * querycreditoverdue: the amount owed (the account's creditPayment), the interest on it (none:
     * this server charges no interest), how many consumes are still unpaid (repayments and
     * refunds settle the oldest first) and the credit a full repayment gives back.
     */
    private Answer overdue(Call c) {
        Account a = c.me();
        String accountId = c.str("accountId");
        if (accountId != null && !accountId.equals(a.accountIdString())) {
            return Answer.fail(HjbServer.CODE_BAD_PARAM, "参数错误:accountId");
        }
        List<BigDecimal> unpaid = new ArrayList<BigDecimal>();
        for (CreditEvent e : history(a)) {
            if (CONSUME.equals(e.type)) {
                unpaid.add(e.amount);
                continue;
            }
            BigDecimal left = e.amount;
            while (left.signum() > 0 && !unpaid.isEmpty()) {
                BigDecimal oldest = unpaid.get(0);
                if (oldest.compareTo(left) <= 0) {
                    unpaid.remove(0);
                    left = left.subtract(oldest);
                } else {
                    unpaid.set(0, oldest.subtract(left));
                    left = BigDecimal.ZERO;
                }
            }
        }
        BigDecimal owed = a.creditPayment.max(BigDecimal.ZERO).setScale(2);
        BigDecimal interest = BigDecimal.ZERO.setScale(2);
        JsonObject r = new JsonObject();
        r.addProperty("totalRepaymentAmount", owed.add(interest).toPlainString());
        r.addProperty("totalInterestAmount", interest.toPlainString());
        r.addProperty("totalConsumeNum", String.valueOf(owed.signum() > 0 ? unpaid.size() : 0));
        r.addProperty("totalCreditPoint", owed.min(a.totalCredit.subtract(a.availableCredit)).max(BigDecimal.ZERO)
                .setScale(2).toPlainString());
        return Answer.ok(r);
    }

    // ---- quick-pay cards ----

    private List<Card> cardsOf(long yyUid) {
        List<Card> list = cards.get(yyUid);
        if (list == null) {
            list = new ArrayList<Card>();
            cards.put(yyUid, list);
        }
        return list;
    }

    /** The bank of a card number by its BIN, or null. */
    private JsonObject bankOf(String cardNo) {
        for (JsonElement e : ServerState.arr(seed, "banks")) {
            JsonObject b = e.getAsJsonObject();
            if (cardNo.startsWith(ServerState.str(b, "bin", "-"))) {
                return b;
            }
        }
        return null;
    }

    /** kuaijie/query: the cards of the YY uid asked for, which must be the signed-in one. */
    private Answer queryCards(Call c) {
        Account a = c.me();
        if (!String.valueOf(a.yyUid).equals(c.str("yyuid"))) {
            return Answer.fail(HjbServer.CODE_BAD_PARAM, "参数错误:yyuid");
        }
        List<Card> list = cardsOf(a.yyUid);
        JsonArray bankList = new JsonArray();
        for (Card card : list) {
            bankList.add(card.toJson());
        }
        JsonObject r = new JsonObject();
        r.addProperty("statusCode", list.isEmpty() ? "CODE_NO_CARD" : "CODE_SUCCESS");
        r.addProperty("statusMsg", list.isEmpty() ? "未绑定快捷支付银行卡" : "查询成功");
        r.add("bankList", bankList);
        return Answer.ok(r);
    }

    /** kuaijie/delCard: unbinds the signed-in user's card of this token. */
    private Answer delCard(Call c) {
        Account a = c.me();
        String token = c.required("kuaijieToken");
        List<Card> list = cardsOf(a.yyUid);
        Card found = null;
        for (Card card : list) {
            if (card.token.equals(token)) {
                found = card;
            }
        }
        JsonObject r = new JsonObject();
        if (found == null) {
            r.addProperty("statusCode", "CODE_FAILED");
            r.addProperty("statusMsg", "银行卡不存在或已解绑");
        } else {
            list.remove(found);
            a.bankCards = list.size();
            r.addProperty("statusCode", "CODE_SUCCESS");
            r.addProperty("statusMsg", "解绑成功");
        }
        return Answer.ok(r);
    }

    /**
     * recharge with payEntryId KUAIJIEWAP: the ticket must be the sign-in SDK's one-time ticket of
     * the signed-in YY uid (Base64 of "otp-" + uid) and a device id is needed; answers the URL of
     * the web cashier page where the card is bound and the amount paid.
     */
    private Answer fastPayRecharge(Call c) {
        Account a = c.me();
        if (!a.isActivated()) {
            return Answer.fail(UserEndpoints.CODE_NOT_ACTIVATED, "账户未激活");
        }
        String expected = java.util.Base64.getEncoder().encodeToString(
                ("otp-" + a.yyUid).getBytes(java.nio.charset.Charset.forName("UTF-8")));
        if (!expected.equals(c.str("ticket"))) {
            return Answer.fail(UserEndpoints.CODE_BAD_TOKEN, "登录凭证无效，请重新登录");
        }
        if (c.str("deviceId") == null || c.str("deviceId").trim().length() == 0) {
            return Answer.fail(HjbServer.CODE_BAD_PARAM, "参数错误:deviceId");
        }
        BigDecimal amount = c.money("rechargeAmount");
        if (amount.signum() <= 0) {
            return Answer.fail(TradeEndpoints.CODE_INVALID_AMOUNT, "交易金额范围不正确");
        }
        Order o = new Order();
        o.payer = a;
        o.productName = "";
        o.orderAmount = amount;
        o.consumeAmount = BigDecimal.ZERO.setScale(2);
        o.rechargeAmount = amount;
        o.creditAmount = BigDecimal.ZERO.setScale(2);
        o.payEntryId = PAYENTRY_FASTPAY;
        o.createTime = state.now();
        o.orderNo = state.newOrderNo("K");
        o.status = Order.WAIT_PAY;
        state.orders.add(o);
        BindOrder b = new BindOrder();
        b.order = o;
        b.token = state.newToken(8);
        bindOrders.put(o.orderNo, b);
        return Answer.ok(new JsonPrimitive(state.getBaseUrl() + PAGE_PREFIX + "?orderNo=" + o.orderNo + "&token="
                + b.token));
    }

    /** Serves the web cashier page and its form; false for any other path. */
    boolean page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.equals(PAGE_PREFIX) && !path.equals(PAGE_PREFIX + "/bind")) {
            return false;
        }
        Map<String, String> form = new LinkedHashMap<String, String>();
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            body.write(buf, 0, n);
        }
        HjbServer.parseForm(new String(body.toByteArray(), "UTF-8"), form);
        if (exchange.getRequestURI().getRawQuery() != null) {
            HjbServer.parseForm(exchange.getRequestURI().getRawQuery(), form);
        }
        synchronized (state) {
            BindOrder b = bindOrders.get(HjbServer.nz(form.get("orderNo")));
            if (b == null || !b.token.equals(form.get("token"))) {
                reply(exchange, 404, null, "<html><body>订单不存在</body></html>");
            } else if (path.equals(PAGE_PREFIX)) {
                reply(exchange, 200, null, "<html><body><form method=\"post\" action=\"" + PAGE_PREFIX + "/bind\">"
                        + "<input type=\"hidden\" name=\"orderNo\" value=\"" + b.order.orderNo + "\"/>"
                        + "<input type=\"hidden\" name=\"token\" value=\"" + b.token + "\"/>"
                        + "<p>添加银行卡并支付 " + b.order.rechargeAmount.toPlainString() + " 元</p>"
                        + "<input name=\"cardNo\" placeholder=\"银行卡号\"/><input name=\"phoneNo\" placeholder=\"预留手机号\"/>"
                        + "<input type=\"submit\" value=\"确认支付\"/></form></body></html>");
            } else {
                reply(exchange, 302, callback(bind(b, HjbServer.nz(form.get("cardNo")).replace(" ", ""),
                        HjbServer.nz(form.get("phoneNo")).trim()), b.order.orderNo), "");
            }
        }
        return true;
    }

    /** Binds the card typed on the page and pays the order; answers null, or why it was refused. */
    private String bind(BindOrder b, String cardNo, String phoneNo) {
        Order o = b.order;
        if (!Order.WAIT_PAY.equals(o.status)) {
            return "订单已处理";
        }
        JsonObject bank = bankOf(cardNo);
        if (!cardNo.matches("\\d{16,19}") || !luhn(cardNo)) {
            return "银行卡号不正确";
        }
        if (bank == null) {
            return "暂不支持该银行的银行卡";
        }
        if (!phoneNo.matches("1\\d{10}")) {
            return "请输入银行预留的手机号";
        }
        List<Card> list = cardsOf(o.payer.yyUid);
        for (Card card : list) {
            if (card.cardNo.equals(cardNo)) {
                return "该银行卡已绑定";
            }
        }
        list.add(new Card(cardNo, phoneNo, bank, state.newToken(12)));
        Account a = o.payer;
        a.bankCards = list.size();
        a.balance = a.balance.add(o.rechargeAmount);
        a.trades.add(new Trade(o.orderNo, Trade.RECHARGE, "", "快捷支付充值", o.rechargeAmount, state.now(), 2));
        a.addMessage("充值成功", "您已成功充值" + o.rechargeAmount.toPlainString() + "元，银行卡"
                + ServerState.str(bank, "bankName", "") + "已绑定为快捷支付卡。", state.now(), null);
        o.status = Order.PAID;
        return null;
    }

    private static String callback(String refusal, String orderNo) {
        JsonObject d = new JsonObject();
        d.addProperty("statusCode", refusal == null ? "CODE_SUCCESS" : "CODE_FAILED");
        d.addProperty("appOrderId", orderNo);
        d.addProperty("statusMsg", refusal == null ? "支付成功" : refusal);
        return GATEWAY_CALLBACK + "?data=" + HjbServer.urlEncode(d.toString());
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static void reply(HttpExchange exchange, int status, String location, String html) throws IOException {
        byte[] bytes = html.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
        if (location != null) {
            exchange.getResponseHeaders().set("Location", location);
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    // ---- seed ----

    // ---- model ----

    /** One credit event (OrderCreditEnum.OrderTypeEnum code in type). */
    static class CreditEvent {
        final long yyUid;
        final String type;
        final String productName;
        final BigDecimal amount;
        final long time;

        CreditEvent(long yyUid, String type, String productName, BigDecimal amount, long time) {
            this.yyUid = yyUid;
            this.type = type;
            this.productName = productName;
            this.amount = amount;
            this.time = time;
        }
    }

    /** A bound quick-pay card; the app is shown its first six and last four digits. */
    static class Card {
        final String cardNo;
        final String phoneNo;
        final JsonObject bank;
        final String token;

        Card(String cardNo, String phoneNo, JsonObject bank, String token) {
            this.cardNo = cardNo;
            this.phoneNo = phoneNo;
            this.bank = bank;
            this.token = token;
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("cardNo", cardNo.substring(0, 6) + cardNo.substring(cardNo.length() - 4));
            o.addProperty("phoneNo", phoneNo.substring(0, 3) + "****" + phoneNo.substring(7));
            JsonObject quota = new JsonObject();
            quota.addProperty("orderLimit", ServerState.str(bank, "orderLimit", "0"));
            quota.addProperty("dayLimit", ServerState.str(bank, "dayLimit", "0"));
            quota.addProperty("monthLimit", ServerState.str(bank, "monthLimit", "0"));
            o.add("quota", quota);
            o.addProperty("token", token);
            o.addProperty("cardType", bank.get("cardType").getAsInt());
            o.addProperty("bankId", ServerState.str(bank, "bankId", ""));
            o.addProperty("bankName", ServerState.str(bank, "bankName", ""));
            o.addProperty("iconUrl", "${server}/static/bank_" + ServerState.str(bank, "bankId", "") + ".png");
            return o;
        }
    }

    /** A KUAIJIEWAP recharge waiting for its card on the web cashier page. */
    static class BindOrder {
        Order order;
        String token;
    }
}
