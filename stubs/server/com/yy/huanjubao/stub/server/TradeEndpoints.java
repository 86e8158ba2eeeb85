/*
 * Part of the wallet server stand-in (see HjbServer): trade history, Y币 and commission ledgers,
 * discounts, the cashier (payaccount, payrecharge, recharge, pay entries), phone-card recharge and
 * exchange coupons, as pay/api/TradeApi, commission/api/CommissionApi and their callers read them.
 * Money moves on ServerState: a balance payment lowers the balance, a third-party part waits for
 * ServerState.notifyPaid (the Alipay / WeChat notice), and the goods are delivered (Y币 to the
 * beneficiary, lottery shares, credit repayment).
 */
package com.yy.huanjubao.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.yy.huanjubao.stub.server.HjbServer.Answer;
import com.yy.huanjubao.stub.server.HjbServer.Call;
import com.yy.huanjubao.stub.server.ServerState.Account;
import com.yy.huanjubao.stub.server.ServerState.Activity;
import com.yy.huanjubao.stub.server.ServerState.Ledger;
import com.yy.huanjubao.stub.server.ServerState.Order;
import com.yy.huanjubao.stub.server.ServerState.Trade;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class TradeEndpoints {

    static final int CODE_INVALID_AMOUNT = -400006075;
    static final int CODE_BALANCE_LOW = -400006002;
    static final int CODE_CREDIT_LOW = -400006003;
    static final int CODE_PAY_ENTRY = -400006004;
    static final int CODE_NO_DISCOUNT = -400006090;
    static final int CODE_CARD_INVALID = -400006100;
    static final int CODE_DUOBAO_LIMIT = -400200010;
    static final int CODE_DUOBAO_CLOSED = -400200017;

    private final ServerState state;

    TradeEndpoints(ServerState state) {
        this.state = state;
    }

    Answer handle(String name, Call c) {
        if ("querytrade".equals(name)) {
            return queryTrade(c, false);
        } else if ("queryrecharge".equals(name)) {
            return queryTrade(c, true);
        } else if ("commission/query".equals(name)) {
            return ledger(c);
        } else if ("yb/getaccountbalance".equals(name)) {
            JsonObject r = new JsonObject();
            r.addProperty("duowanb", c.me().yb.toPlainString());
            return Answer.ok(r);
        } else if ("querydiscount".equals(name)) {
            return discount(c);
        } else if ("queryAllPayEntry".equals(name)) {
            return payEntries(c);
        } else if ("payaccount".equals(name)) {
            return pay(c, false);
        } else if ("payrecharge".equals(name)) {
            return pay(c, true);
        } else if ("recharge".equals(name)) {
            return recharge(c);
        } else if ("queryCardConfig".equals(name)) {
            return Answer.ok(ServerState.arr(state.data, "cardConfig"));
        } else if ("queryCardRechargeResult".equals(name)) {
            ServerState.CardRecharge cr = state.cardRecharges.get(c.required("rechargeId"));
            if (cr == null || cr.account != c.me()) {
                return Answer.fail(HjbServer.CODE_BAD_PARAM, "充值记录不存在");
            }
            JsonObject r = new JsonObject();
            r.addProperty("state", String.valueOf(cr.state));
            r.addProperty("msg", cr.msg);
            r.addProperty("amount", cr.amount.toPlainString());
            return Answer.ok(r);
        } else if ("rechargecard/verify".equals(name)) {
            return convert(c, false);
        } else if ("rechargecard/recharge".equals(name)) {
            return convert(c, true);
        }
        return null;
    }

    // ---- history ----

    /** querytrade (all) / queryrecharge (recharges): start index, count, startTime..endTime in seconds. */
    private Answer queryTrade(Call c, boolean rechargesOnly) {
        long start = c.number("start", 0);
        long count = c.number("count", 10);
        long from = c.number("startTime", 0);
        long to = c.number("endTime", Long.MAX_VALUE);
        List<Trade> list = new ArrayList<Trade>();
        for (Trade t : c.me().trades) {
            if (t.time >= from && t.time <= to && (!rechargesOnly || Trade.RECHARGE.equals(t.kind))) {
                list.add(t);
            }
        }
        Collections.sort(list, new Comparator<Trade>() {
            @Override
            public int compare(Trade x, Trade y) {
                return Long.compare(y.time, x.time);
            }
        });
        JsonArray trades = new JsonArray();
        for (long i = start; i < list.size() && i < start + count; i++) {
            Trade t = list.get((int) i);
            JsonObject o = new JsonObject();
            if (rechargesOnly) {
                o.addProperty("orderName", t.productName);
                o.addProperty("amount", t.amount.abs().toPlainString());
                o.addProperty("createTime", t.time);
            } else {
                o.addProperty("product_name", t.productName);
                o.addProperty("realpay_fee", signed(t.amount));
                o.addProperty("complete_time", t.time);
                o.addProperty("order_status", t.status == 2 ? "成功" : "处理中");
                o.addProperty("trade_type", Trade.RECHARGE.equals(t.kind) ? 2 : 1);
            }
            o.addProperty("order_no", t.orderNo);
            o.addProperty("trade_status", t.status);
            trades.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("trades", trades);
        r.addProperty("count", list.size());
        return Answer.ok(r);
    }

    /**
     * commission/query: tradeType "1" the Y币 ledger (trans/model/TransationHistoryYBInfo), "0" the
     * commission ledger (commission/model/CommissionHistoryInfo); dates yyyy-MM-dd, pages from 1.
     */
    private Answer ledger(Call c) {
        Account a = c.me();
        String yyuid = c.str("yyuid");
        if (yyuid != null && !yyuid.equals(String.valueOf(a.yyUid))) {
            return Answer.fail(HjbServer.CODE_BAD_PARAM, "参数错误:yyuid");
        }
        boolean yb = "1".equals(c.str("tradeType"));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        long from;
        long to;
        try {
            from = c.str("startDate") == null ? 0 : day.parse(c.str("startDate")).getTime() / 1000;
            to = c.str("endDate") == null ? Long.MAX_VALUE : day.parse(c.str("endDate")).getTime() / 1000 + 86400 - 1;
        } catch (ParseException e) {
            throw new HjbServer.BadParam("startDate/endDate");
        }
        long pageSize = Math.max(1, c.number("pageSize", 10));
        long pageNum = Math.max(1, c.number("pageNum", 1));
        List<Ledger> list = new ArrayList<Ledger>();
        for (Ledger l : a.ledger) {
            if (l.time >= from && l.time <= to && (yb ? Ledger.YB : Ledger.COMMISSION).equals(l.moneyType)) {
                list.add(l);
            }
        }
        Collections.sort(list, new Comparator<Ledger>() {
            @Override
            public int compare(Ledger x, Ledger y) {
                return Long.compare(y.time, x.time);
            }
        });
        long totalPage = (list.size() + pageSize - 1) / pageSize;
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JsonArray items = new JsonArray();
        for (long i = (pageNum - 1) * pageSize; i < list.size() && i < pageNum * pageSize; i++) {
            Ledger l = list.get((int) i);
            boolean in = l.amount.signum() >= 0;
            JsonObject o = new JsonObject();
            if (yb) {
                o.addProperty("comment", l.comment);
                o.addProperty("date", time.format(new Date(l.time * 1000)));
                // unsigned: TransactionHistoyYBAdapter puts the "+" / "-" itself
                o.addProperty("income", in ? l.amount.toPlainString() : "—");
                o.addProperty("outgo", in ? "—" : l.amount.negate().toPlainString());
                o.addProperty("status", "成功");
                o.addProperty("moneyType", "Y币");
                o.addProperty("balance", l.balanceAfter.toPlainString());
                o.addProperty("other", "");
                o.addProperty("tradeType", in ? "充值" : "消费");
                o.addProperty("tips", "");
            } else {
                o.addProperty("createTime", time.format(new Date(l.time * 1000)));
                o.addProperty("point", signed(l.amount));
                o.addProperty("subject", l.comment);
                o.addProperty("statusCode", "1");
                o.addProperty("statusStr", "成功");
                o.addProperty("transactionId", "C" + l.time + i);
            }
            items.add(o);
        }
        JsonObject inner = new JsonObject();
        if (yb) {
            JsonObject d = new JsonObject();
            d.addProperty("total", totalPage);
            d.addProperty("list", items.toString());
            inner.add("data", d);
        } else {
            inner.addProperty("currentPage", pageNum);
            inner.addProperty("totalPage", totalPage);
            inner.addProperty("data", items.toString());
        }
        JsonObject r = new JsonObject();
        r.addProperty("jsonData", inner.toString());
        return Answer.ok(r);
    }

    // ---- prices ----

    /** querydiscount: the price tiers of a product from the data file, with the discounted amount. */
    private Answer discount(Call c) {
        String productId = c.required("productId");
        JsonObject d = ServerState.obj(ServerState.obj(state.data, "discounts"), productId);
        if (d.size() == 0) {
            return Answer.fail(CODE_NO_DISCOUNT, "该商品暂无优惠信息");
        }
        if ("03".equals(productId)) {
            String mobile = HjbServer.nz(c.str("benefitAccount")).trim();
            if (!mobile.matches("1\\d{10}")) {
                return Answer.fail(HjbServer.CODE_BAD_PARAM, "请输入正确的手机号");
            }
            if (!supportedMobile(d, mobile)) {
                return Answer.fail(CODE_NO_DISCOUNT, "暂不支持该手机号段充值");
            }
        }
        JsonArray prices = new JsonArray();
        for (JsonElement p : ServerState.arr(d, "prices")) {
            JsonObject o = new JsonObject();
            o.addProperty("productPrice", p.getAsString());
            o.addProperty("discountAmount", discounted(d, p.getAsString()).toPlainString());
            o.addProperty("remark", ServerState.str(d, "remark", ""));
            prices.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("productPrices", prices);
        return Answer.ok(r);
    }

    private static boolean supportedMobile(JsonObject d, String mobile) {
        for (JsonElement p : ServerState.arr(d, "mobilePrefixes")) {
            if (mobile.startsWith(p.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static BigDecimal discounted(JsonObject d, String price) {
        return new BigDecimal(price).multiply(new BigDecimal(ServerState.str(d, "rate", "1")))
                .setScale(2, RoundingMode.HALF_UP);
    }

    /** The amount the server asks for an order, or null when any amount is taken. */
    private BigDecimal expectedAmount(Order o) {
        if ("01".equals(o.productId)) {
            return ServerState.money(String.valueOf(o.productNum));
        }
        if ("02".equals(o.productId)) {
            return new BigDecimal(o.productNum).multiply(new BigDecimal("0.98")).setScale(2, RoundingMode.HALF_UP);
        }
        if ("10".equals(o.productId)) {
            Activity act = state.activity(o.activityId);
            return act == null ? null : act.price.multiply(new BigDecimal(o.duobaoQuantity)).setScale(2);
        }
        return null;
    }

    private boolean isDiscountTier(String productId, BigDecimal amount) {
        JsonObject d = ServerState.obj(ServerState.obj(state.data, "discounts"), productId);
        for (JsonElement p : ServerState.arr(d, "prices")) {
            if (discounted(d, p.getAsString()).compareTo(amount) == 0) {
                return true;
            }
        }
        return false;
    }

    private Answer payEntries(Call c) {
        JsonArray list = new JsonArray();
        for (JsonElement e : ServerState.arr(state.data, "payEntries")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            for (String k : new String[]{"payEntryId", "payEntryName", "showOrder", "tips", "statusCode", "statusMsg"}) {
                if (o.has(k)) {
                    o.addProperty("set" + Character.toUpperCase(k.charAt(0)) + k.substring(1), true);
                }
            }
            list.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("payEntryInfos", list);
        r.addProperty("hasPayPwd", c.me().payPwdHash != null);
        r.addProperty("needVfyPwd", c.me().payPwdHash != null);
        return Answer.ok(r);
    }

    // ---- cashier ----

    /**
     * payaccount: balance (consumeAmount) and credit (creditAmount) pay the whole order now.
     * payrecharge: the rest (rechargeAmount) goes through payEntryId; the order waits for
     * ServerState.notifyPaid. Answers for Alipay the order info string, for WeChat the PayReq fields.
     */
    private Answer pay(Call c, boolean thirdParty) {
        Account a = c.me();
        if (!a.isActivated()) {
            return Answer.fail(UserEndpoints.CODE_NOT_ACTIVATED, "账户未激活");
        }
        String payer = c.str("payerAccountId");
        if (payer != null && !payer.equals(a.accountIdString())) {
            return Answer.fail(HjbServer.CODE_BAD_PARAM, "参数错误:payerAccountId");
        }
        Order o = new Order();
        o.payer = a;
        o.productId = c.required("productId");
        o.productName = HjbServer.nz(c.str("productName"));
        o.productNum = (int) c.number("productNum", 1);
        o.benefitAccount = c.str("benefitAccount");
        o.orderAmount = c.money("orderAmount");
        o.consumeAmount = c.money("consumeAmount");
        o.rechargeAmount = c.money("rechargeAmount");
        o.creditAmount = c.money("creditAmount");
        o.payEntryId = c.str("payEntryId");
        o.activityId = c.number("activityId", 0);
        o.duobaoQuantity = (int) c.number("duobaoQuantity", 0);
        o.mobile = c.str("mobile");
        o.qrcodeId = c.str("qrcodeId");
        o.thirdOrderId = c.str("thirdOrderId");
        o.createTime = state.now();

        BigDecimal paid = o.consumeAmount.add(o.rechargeAmount).add(o.creditAmount);
        if (o.orderAmount.signum() <= 0 || paid.compareTo(o.orderAmount) != 0
                || (thirdParty ? o.rechargeAmount.signum() <= 0 : o.rechargeAmount.signum() != 0)) {
            return Answer.fail(CODE_INVALID_AMOUNT, "交易金额范围不正确");
        }
        BigDecimal expected = expectedAmount(o);
        if ((expected != null && expected.compareTo(o.orderAmount) != 0)
                || (("03".equals(o.productId) || "05".equals(o.productId) || "06".equals(o.productId))
                && !isDiscountTier(o.productId, o.orderAmount))) {
            return Answer.fail(CODE_INVALID_AMOUNT, "交易金额范围不正确");
        }
        if (thirdParty && !"ALIWALLET".equals(o.payEntryId) && !"WXWALLET".equals(o.payEntryId)) {
            return Answer.fail(CODE_PAY_ENTRY, "暂不支持该支付方式");
        }
        Answer refused = checkGoods(state, o);
        if (refused != null) {
            return refused;
        }
        if (o.consumeAmount.signum() > 0 || o.creditAmount.signum() > 0) {
            refused = UserEndpoints.checkPayPassword(state, c);
            if (refused != null) {
                return refused;
            }
        }
        if (o.consumeAmount.compareTo(a.balance) > 0) {
            return Answer.fail(CODE_BALANCE_LOW, "账户余额不足");
        }
        if (o.creditAmount.signum() > 0
                && (!"2".equals(a.creditState) || o.creditAmount.compareTo(a.availableCredit) > 0)) {
            return Answer.fail(CODE_CREDIT_LOW, "信用额度不足");
        }
        o.orderNo = state.newOrderNo("P");
        state.orders.add(o);
        if (!thirdParty) {
            settle(state, o);
            JsonObject r = new JsonObject();
            r.addProperty("orderId", o.orderNo);
            r.addProperty("orderAmount", o.orderAmount.toPlainString());
            r.addProperty("balance", a.balance.toPlainString());
            return Answer.ok(r);
        }
        o.status = Order.WAIT_PAY;
        return Answer.ok(thirdPartyRequest(o, o.rechargeAmount));
    }

    /** Refuses an order whose goods can't be had (unknown Y币 account, lottery round closed or short, scanned code not payable). */
    static Answer checkGoods(ServerState state, Order o) {
        if (o.qrcodeId != null) {
            return ScanPayEndpoints.of(state).checkPayment(o);
        }
        if ("01".equals(o.productId)) {
            long uid;
            try {
                uid = Long.parseLong(HjbServer.nz(o.benefitAccount).trim());
            } catch (NumberFormatException e) {
                uid = 0;
            }
            if (state.account(uid) == null && state.yyUser(uid) == null) {
                return Answer.fail(HjbServer.CODE_USER_NOT_EXIST, "充值账户不存在");
            }
        } else if ("10".equals(o.productId)) {
            Activity act = state.activity(o.activityId);
            if (act == null || act.status(state.now()) != 1) {
                return Answer.fail(CODE_DUOBAO_CLOSED, "此聚宝活动已结束，请参与下期活动");
            }
            if (o.duobaoQuantity <= 0 || o.duobaoQuantity > act.remaining()
                    || (act.limit > 0 && o.duobaoQuantity > act.limit)) {
                return Answer.fail(CODE_DUOBAO_LIMIT, "夺宝份数不足");
            }
        } else if ("99".equals(o.productId)) {
            if (o.orderAmount.compareTo(o.payer.creditPayment) > 0) {
                return Answer.fail(CODE_INVALID_AMOUNT, "还款金额超过待还金额");
            }
        }
        return null;
    }

    /** Pays an order from balance and credit and delivers the goods. */
    static void settle(ServerState state, Order o) {
        Account a = o.payer;
        a.balance = a.balance.subtract(o.consumeAmount).subtract(o.rechargeAmount);
        if (o.creditAmount.signum() > 0) {
            a.availableCredit = a.availableCredit.subtract(o.creditAmount);
            a.creditPayment = a.creditPayment.add(o.creditAmount);
        }
        deliver(state, o);
        if (o.qrcodeId != null) {
            ScanPayEndpoints.of(state).paid(o);
        }
        o.status = Order.PAID;
        a.trades.add(new Trade(o.orderNo, Trade.PAY, o.productId, o.productName, o.orderAmount.negate(),
                state.now(), 2));
        a.addMessage("支付成功", "您已成功支付" + o.orderAmount.toPlainString() + "元，购买" + o.productName + "。",
                state.now(), null);
    }

    private static void deliver(ServerState state, Order o) {
        if ("01".equals(o.productId)) {
            state.addYb(Long.parseLong(o.benefitAccount.trim()), new BigDecimal(o.productNum).setScale(2),
                    "充值Y币");
        } else if ("10".equals(o.productId)) {
            DuobaoEndpoints.join(state, state.activity(o.activityId), o.payer, o.duobaoQuantity);
        } else if ("99".equals(o.productId)) {
            Account a = o.payer;
            a.creditPayment = a.creditPayment.subtract(o.orderAmount).max(BigDecimal.ZERO.setScale(2));
            a.availableCredit = a.availableCredit.add(o.orderAmount).min(a.totalCredit);
        }
    }

    /** The third-party notice arrived: the external part is credited, then a purchase is paid. */
    static boolean settleThirdParty(ServerState state, Order o) {
        Account a = o.payer;
        a.balance = a.balance.add(o.rechargeAmount);
        a.trades.add(new Trade(o.orderNo + "R", Trade.RECHARGE, "", rechargeName(o.payEntryId), o.rechargeAmount,
                state.now(), 2));
        if (o.productId == null) {
            o.status = Order.PAID;
            a.addMessage("充值成功", "您已成功充值" + o.rechargeAmount.toPlainString() + "元。", state.now(), null);
            return true;
        }
        Answer refused = checkGoods(state, o);
        if (refused != null || o.consumeAmount.compareTo(a.balance.subtract(o.rechargeAmount)) > 0
                || (o.creditAmount.signum() > 0 && o.creditAmount.compareTo(a.availableCredit) > 0)) {
            // the money stays in the wallet
            o.status = Order.FAILED;
            o.failMsg = refused != null ? refused.msg : "余额不足";
            return false;
        }
        settle(state, o);
        return true;
    }

    private static String rechargeName(String payEntryId) {
        if ("WXWALLET".equals(payEntryId)) {
            return "微信充值";
        }
        if ("CARD".equals(payEntryId)) {
            return "充值卡充值";
        }
        return "支付宝充值";
    }

    private JsonElement thirdPartyRequest(Order o, BigDecimal amount) {
        String subject = o.productName == null || o.productName.length() == 0 ? "欢聚宝充值" : o.productName;
        if ("WXWALLET".equals(o.payEntryId)) {
            JsonObject r = new JsonObject();
            r.addProperty("appid", "YOUR_WECHAT_APP_ID");
            r.addProperty("partnerid", "1000000001");
            r.addProperty("prepayid", "wx" + o.orderNo);
            r.addProperty("noncestr", state.newToken(8));
            r.addProperty("timestamp", String.valueOf(state.now()));
            r.addProperty("package", "Sign=WXPay");
            r.addProperty("sign", HjbServer.md5(o.orderNo + amount.toPlainString()).toUpperCase());
            r.addProperty("orderId", o.orderNo);
            return r;
        }
        String info = "partner=\"2088000000000000\"&seller_id=\"pay@wallet.example\"&out_trade_no=\"" + o.orderNo
                + "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + amount.toPlainString()
                + "\"&notify_url=\"" + state.getBaseUrl() + "/hjb/notify/alipay\"&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
        info = info + "&sign=\"" + HjbServer.md5(info) + "\"&sign_type=\"MD5\"";
        return new JsonPrimitive(info);
    }

    /**
     * recharge: a top-up of the wallet. CARD: the phone cards are checked against the data file at
     * once (state 3 credited / 4 refused, read back by queryCardRechargeResult) and the recharge id
     * is the answer; ALIWALLET / WXWALLET: the order waits for the third-party notice.
     */
    private Answer recharge(Call c) {
        Account a = c.me();
        if (!a.isActivated()) {
            return Answer.fail(UserEndpoints.CODE_NOT_ACTIVATED, "账户未激活");
        }
        String entry = c.str("payEntryId");
        if (entry == null || entry.length() == 0) {
            entry = "ALIWALLET";
        }
        BigDecimal amount = c.money("rechargeAmount");
        if ("CARD".equals(entry)) {
            return cardRecharge(c, a, amount);
        }
        if (!"ALIWALLET".equals(entry) && !"WXWALLET".equals(entry)) {
            return Answer.fail(CODE_PAY_ENTRY, "暂不支持该支付方式");
        }
        if (amount.signum() <= 0) {
            return Answer.fail(CODE_INVALID_AMOUNT, "交易金额范围不正确");
        }
        Order o = new Order();
        o.payer = a;
        o.productName = "";
        o.orderAmount = amount;
        o.consumeAmount = BigDecimal.ZERO.setScale(2);
        o.rechargeAmount = amount;
        o.creditAmount = BigDecimal.ZERO.setScale(2);
        o.payEntryId = entry;
        o.createTime = state.now();
        o.orderNo = state.newOrderNo("R");
        o.status = Order.WAIT_PAY;
        state.orders.add(o);
        return Answer.ok(thirdPartyRequest(o, amount));
    }

    private Answer cardRecharge(Call c, Account a, BigDecimal amount) {
        JsonElement cards = c.data.get("cards");
        if (cards == null || !cards.isJsonArray() || cards.getAsJsonArray().size() == 0) {
            return Answer.fail(HjbServer.CODE_BAD_PARAM, "参数错误:cards");
        }
        ServerState.CardRecharge cr = new ServerState.CardRecharge();
        cr.rechargeId = state.newOrderNo("C");
        cr.account = a;
        cr.amount = BigDecimal.ZERO.setScale(2);
        List<String> keys = new ArrayList<String>();
        String refusal = null;
        for (JsonElement e : cards.getAsJsonArray()) {
            JsonObject card = e.getAsJsonObject();
            String cardId = ServerState.str(card, "cardId", "");
            String number = ServerState.str(card, "number", "");
            String password = ServerState.str(card, "password", "");
            JsonObject rule = cardRule(cardId);
            JsonObject known = knownCard(cardId, number, password);
            if (rule == null || known == null) {
                refusal = "卡号或密码错误";
            } else if (state.usedCards.contains(cardId + "/" + number) || keys.contains(cardId + "/" + number)) {
                refusal = "该充值卡已使用";
            } else {
                keys.add(cardId + "/" + number);
                cr.amount = cr.amount.add(new BigDecimal(ServerState.str(rule, "card_rate", "1"))
                        .multiply(new BigDecimal(ServerState.str(rule, "card_value", "0")))
                        .setScale(2, RoundingMode.CEILING));
            }
        }
        if (refusal == null && cr.amount.compareTo(amount) != 0) {
            return Answer.fail(CODE_INVALID_AMOUNT, "交易金额范围不正确");
        }
        if (refusal != null) {
            cr.state = 4;
            cr.msg = refusal;
            cr.amount = BigDecimal.ZERO.setScale(2);
        } else {
            cr.state = 3;
            cr.msg = "充值成功，" + cr.amount.toPlainString() + "元已转入钱包余额";
            state.usedCards.addAll(keys);
            a.balance = a.balance.add(cr.amount);
            a.trades.add(new Trade(cr.rechargeId, Trade.RECHARGE, "", "充值卡充值", cr.amount, state.now(), 2));
            a.addMessage("充值卡充值成功", cr.msg, state.now(), null);
        }
        state.cardRecharges.put(cr.rechargeId, cr);
        return Answer.ok(new JsonPrimitive(cr.rechargeId));
    }

    private JsonObject cardRule(String cardId) {
        for (JsonElement e : ServerState.arr(state.data, "cardConfig")) {
            if (cardId.equals(ServerState.str(e.getAsJsonObject(), "card_id", null))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject knownCard(String cardId, String number, String password) {
        for (JsonElement e : ServerState.arr(state.data, "rechargeCards")) {
            JsonObject k = e.getAsJsonObject();
            if (cardId.equals(ServerState.str(k, "cardId", null)) && number.equals(ServerState.str(k, "number", null))
                    && password.equals(ServerState.str(k, "password", null))) {
                return k;
            }
        }
        return null;
    }

    /**
     * rechargecard/verify: one entry per coupon {cardNo, verifyCode "1" valid / "0", verifyMsg,
     * amount}; rechargecard/recharge: all must be valid, their Y币 go to the YY number benefitId
     * and the answer is its new Y币 balance.
     */
    private Answer convert(Call c, boolean redeem) {
        String benefit = c.required("benefitId");
        long uid = state.yyUidOfNo(benefit);
        if (uid == 0) {
            return Answer.fail(HjbServer.CODE_USER_NOT_EXIST, "充值账户不存在");
        }
        JsonElement cards = c.data.get("cardList");
        if (cards == null || !cards.isJsonArray() || cards.getAsJsonArray().size() == 0) {
            return Answer.fail(HjbServer.CODE_BAD_PARAM, "每次至少输入一张兑换券");
        }
        JsonArray out = new JsonArray();
        List<String> keys = new ArrayList<String>();
        BigDecimal total = BigDecimal.ZERO;
        boolean allValid = true;
        for (JsonElement e : cards.getAsJsonArray()) {
            JsonObject card = e.getAsJsonObject();
            String no = ServerState.str(card, "cardNo", "").trim();
            String pwd = ServerState.str(card, "cardPwd", "").trim();
            JsonObject coupon = null;
            for (JsonElement k : ServerState.arr(state.data, "exchangeCoupons")) {
                JsonObject ko = k.getAsJsonObject();
                if (no.equals(ServerState.str(ko, "cardNo", null)) && pwd.equals(ServerState.str(ko, "cardPwd", null))) {
                    coupon = ko;
                }
            }
            JsonObject r = new JsonObject();
            r.addProperty("cardNo", no);
            if (coupon == null) {
                allValid = false;
                r.addProperty("verifyCode", "0");
                r.addProperty("verifyMsg", "卡号或密码错误");
                r.addProperty("amount", "0");
            } else if (state.usedCards.contains("YQ/" + no) || keys.contains("YQ/" + no)) {
                allValid = false;
                r.addProperty("verifyCode", "2");
                r.addProperty("verifyMsg", "该兑换券已使用");
                r.addProperty("amount", "0");
            } else {
                keys.add("YQ/" + no);
                String amount = ServerState.str(coupon, "amount", "0");
                total = total.add(new BigDecimal(amount));
                r.addProperty("verifyCode", "1");
                r.addProperty("verifyMsg", "有效");
                r.addProperty("amount", amount);
            }
            out.add(r);
        }
        if (!redeem) {
            JsonObject r = new JsonObject();
            r.add("cardList", out);
            return Answer.ok(r);
        }
        if (!allValid) {
            return Answer.fail(CODE_CARD_INVALID, "兑换券无效或已使用");
        }
        state.usedCards.addAll(keys);
        state.addYb(uid, total.setScale(2), "兑换券兑换Y币");
        return Answer.ok(new JsonPrimitive(state.yb(uid).toPlainString()));
    }

    static String signed(BigDecimal amount) {
        return (amount.signum() >= 0 ? "+" : "") + amount.toPlainString();
    }
}
