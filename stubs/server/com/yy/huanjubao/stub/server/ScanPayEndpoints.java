/*
 * Part of the wallet server stand-in (see HjbServer): scan to pay. A shop's payment QR code holds a
 * link http://pay.qrcode-host.example/...?qrcodeId=...&sign=... (util/ParameterUtils.isHJBQrCode);
 * the shop orders behind the codes are seeded from scanpay-data.json beside this file.
 * getqrcodeinfo answers a code's order with the fields entrance/ui/ScanPayActivity hands the
 * cashier; a payment naming the qrcodeId (TradeEndpoints.checkGoods) must be that order, and once
 * it is settled (TradeEndpoints.settle) the code can't be paid again.
 */
package com.yy.huanjubao.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yy.huanjubao.stub.server.HjbServer.Answer;
import com.yy.huanjubao.stub.server.HjbServer.Call;
import com.yy.huanjubao.stub.server.ServerState.Order;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class ScanPayEndpoints {

    static final String SEED_FILE = "scanpay-data.json";

    /** The app's codes for these refusals (common/ExceptionEnums). */
    static final int CODE_QRCODE_PAID = -400006087;
    static final int CODE_QRCODE_TIMEOUT = -400006088;

    private static final Map<ServerState, ScanPayEndpoints> INSTANCES = new WeakHashMap<ServerState, ScanPayEndpoints>();

    private final ServerState state;
    private final Map<String, QrOrder> codes = new HashMap<String, QrOrder>();

    /** The scan-to-pay endpoints (and their state) of this server state. */
    public static ScanPayEndpoints of(ServerState state) {
        synchronized (INSTANCES) {
            ScanPayEndpoints e = INSTANCES.get(state);
            if (e == null) {
                e = new ScanPayEndpoints(state, ServerState.readSeed(SEED_FILE));
                INSTANCES.put(state, e);
            }
            return e;
        }
    }

    ScanPayEndpoints(ServerState state, JsonObject seed) {
        this.state = state;
        for (JsonElement e : ServerState.arr(seed, "qrcodes")) {
            JsonObject o = e.getAsJsonObject();
            QrOrder q = new QrOrder();
            q.info = o;
            q.sign = ServerState.str(o, "sign", "");
            q.amount = ServerState.money(ServerState.str(o, "orderAmount", "0"));
            q.thirdOrderId = ServerState.str(o, "thirdOrderId", "");
            q.createTime = state.loadedAt - Long.parseLong(ServerState.str(o, "minutesAgo", "0")) * 60;
            q.expireTime = q.createTime + Long.parseLong(ServerState.str(o, "validMinutes", "30")) * 60;
            codes.put(ServerState.str(o, "qrcodeId", ""), q);
        }
    }

    /** The number of the order that paid this code, or null. */
    public String paidBy(String qrcodeId) {
        synchronized (state) {
            QrOrder q = codes.get(qrcodeId);
            return q == null ? null : q.paidOrderNo;
        }
    }

    Answer handle(String name, Call c) {
        if (!"getqrcodeinfo".equals(name)) {
            return null;
        }
        QrOrder q = codes.get(c.required("qrcodeId"));
        if (q == null || !q.sign.equals(c.str("sign"))) {
            return Answer.fail(HjbServer.CODE_BAD_PARAM, "无效的收款二维码");
        }
        Answer refused = payable(q);
        if (refused != null) {
            return refused;
        }
        JsonObject r = new JsonObject();
        for (String k : new String[]{"appId", "appName", "productId", "productName", "productNum", "thirdOrderId"}) {
            r.addProperty(k, ServerState.str(q.info, k, ""));
        }
        r.addProperty("orderAmount", q.amount.toPlainString());
        r.addProperty("orderTime", String.valueOf(q.createTime));
        return Answer.ok(r);
    }

    private Answer payable(QrOrder q) {
        if (q.paidOrderNo != null) {
            return Answer.fail(CODE_QRCODE_PAID, "二维码已经支付");
        }
        if (state.now() > q.expireTime) {
            return Answer.fail(CODE_QRCODE_TIMEOUT, "二维码超时，请重新刷新二维码");
        }
        return null;
    }

    /** Refuses a payment naming a code that can't be paid, or not for that code's order and amount. */
    Answer checkPayment(Order o) {
        QrOrder q = codes.get(o.qrcodeId);
        if (q == null) {
            return Answer.fail(HjbServer.CODE_BAD_PARAM, "无效的收款二维码");
        }
        Answer refused = payable(q);
        if (refused != null) {
            return refused;
        }
        if (q.amount.compareTo(o.orderAmount) != 0 || !q.thirdOrderId.equals(o.thirdOrderId)) {
            return Answer.fail(TradeEndpoints.CODE_INVALID_AMOUNT, "交易金额范围不正确");
        }
        return null;
    }

    /** The order paying its code is settled: the code is used up. */
    void paid(Order o) {
        codes.get(o.qrcodeId).paidOrderNo = o.orderNo;
    }

    /** A shop order behind a payment QR code. */
    private static class QrOrder {
        JsonObject info;
        String sign;
        BigDecimal amount;
        String thirdOrderId;
        long createTime;
        long expireTime;
        String paidOrderNo;
    }
}
