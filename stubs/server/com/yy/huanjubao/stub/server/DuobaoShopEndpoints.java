/*
 * Part of the wallet server stand-in (see HjbServer): the duobao/* calls of the one-yuan lottery
 * beyond the round list (DuobaoEndpoints): catalogs, round detail and participants, my rounds and
 * numbers, the draw's calculation, delivery (address or account binding, receipt), game regions
 * and accounts, the order's mobile, delivery addresses, and winners' shares with their pictures.
 * State in DuobaoShop. Each answer has the fields the app's parser for it reads (eyjb/api
 * DuobaoTradeApi, DuobaoAddressApi, DuobaoShareApi and their callers in eyjb/ui, eyjb/adapter and
 * user/ui/Address*Activity).
 */
package com.yy.huanjubao.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.yy.huanjubao.stub.server.DuobaoShop.Address;
import com.yy.huanjubao.stub.server.DuobaoShop.LotOrder;
import com.yy.huanjubao.stub.server.DuobaoShop.Player;
import com.yy.huanjubao.stub.server.DuobaoShop.Round;
import com.yy.huanjubao.stub.server.DuobaoShop.Show;
import com.yy.huanjubao.stub.server.HjbServer.Answer;
import com.yy.huanjubao.stub.server.HjbServer.Call;
import com.yy.huanjubao.stub.server.HjbServer.Upload;
import com.yy.huanjubao.stub.server.ServerState.Account;
import com.yy.huanjubao.stub.server.ServerState.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

class DuobaoShopEndpoints {

    static final int CODE_NO_ACTIVITY = -400200001;
    static final int CODE_NOT_DRAWN = -400200002;
    static final int CODE_NOT_WINNER = -400200003;
    static final int CODE_DELIVER_STATE = -400200004;
    static final int CODE_NO_ADDRESS = -400200005;
    static final int CODE_SHOWN = -400200006;
    /** The app's AddressAddActivity reads this one as "at most 5 addresses". */
    static final int CODE_ADDRESS_LIMIT = -400200018;

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final int MAX_SHOW_FILES = 3;

    private final ServerState state;
    private final DuobaoShop shop;

    DuobaoShopEndpoints(ServerState state) {
        this.state = state;
        this.shop = state.duobaoShop;
    }

    Answer handle(String name, Call c) {
        if (!name.startsWith("duobao/")) {
            return null;
        }
        shop.drawDue(true);
        String n = name.substring("duobao/".length());
        if ("querycatalog".equals(n)) {
            JsonObject r = new JsonObject();
            r.add("catalogList", ServerState.arr(ServerState.obj(state.data, "duobao"), "catalogs").deepCopy());
            return Answer.ok(r);
        } else if ("queryminiluckylist".equals(n)) {
            return miniLuckyList(c);
        } else if ("queryactivitydetail".equals(n)) {
            return detail(c);
        } else if ("queryactivityorder".equals(n)) {
            return participants(c);
        } else if ("queryjoinedactivity".equals(n)) {
            return joined(c);
        } else if ("queryorder".equals(n)) {
            return myOrders(c);
        } else if ("queryrule".equals(n)) {
            return rule(c);
        } else if ("updatedeliverstatus".equals(n)) {
            return confirmReceipt(c);
        } else if ("binddeliever".equals(n)) {
            return bindDeliver(c);
        } else if ("queryordermobile".equals(n)) {
            Round r = myRound(c);
            String mobile = shop.orderMobile(r.activity.activityId, c.me().accountId);
            return mobile == null ? Answer.fail(CODE_NOT_WINNER, "您未参与此活动") : Answer.ok(new JsonPrimitive(mobile));
        } else if ("editordermobile".equals(n)) {
            return editMobile(c);
        } else if ("querygameregion".equals(n)) {
            JsonObject r = new JsonObject();
            r.add("regions", ServerState.arr(shop.product(c.number("productId", 0)), "regions").deepCopy());
            return Answer.ok(r);
        } else if ("queryDeliverInfo".equals(n)) {
            JsonObject info = shop.deliverInfos.get(c.me().accountId + ":" + c.number("productId", 0));
            return Answer.ok(info == null ? null : info.deepCopy());
        } else if ("addDeliverInfo".equals(n)) {
            return addDeliverInfo(c);
        } else if ("queryaddress".equals(n)) {
            return addresses(c);
        } else if ("addaddress".equals(n)) {
            return addAddress(c);
        } else if ("editaddress".equals(n)) {
            return editAddress(c);
        } else if ("deladdress".equals(n)) {
            Address a = shop.address(c.me().accountId, c.str("addrId"));
            if (a == null) {
                return Answer.fail(CODE_NO_ADDRESS, "地址不存在");
            }
            shop.addresses.remove(a);
            JsonObject r = new JsonObject();
            r.addProperty("addrId", a.addrId);
            return Answer.ok(r);
        } else if ("queryShow".equals(n)) {
            return showList(c);
        } else if ("uploadFile".equals(n)) {
            return upload(c);
        } else if ("addShow".equals(n)) {
            return addShow(c);
        }
        return null;
    }

    // ---- rounds ----

    private Answer miniLuckyList(Call c) {
        List<Activity> drawn = new ArrayList<Activity>();
        for (Activity a : state.activities) {
            if (a.dealTime != 0 && a.dealNumber != 0) {
                drawn.add(a);
            }
        }
        Collections.sort(drawn, new Comparator<Activity>() {
            @Override
            public int compare(Activity x, Activity y) {
                return Long.compare(y.dealTime, x.dealTime);
            }
        });
        long start = c.number("start", 0);
        long count = c.number("count", 10);
        JsonArray list = new JsonArray();
        for (int i = (int) Math.min(start, drawn.size()); i < drawn.size() && list.size() < count; i++) {
            Activity a = drawn.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("activityId", a.activityId);
            o.addProperty("yyNickName", a.dealAccountNickName);
            o.addProperty("productName", a.productTitle);
            o.addProperty("dealNumber", a.dealNumber);
            o.addProperty("dealTime", a.dealTime);
            list.add(o);
        }
        JsonObject r = new JsonObject();
        r.addProperty("count", drawn.size());
        r.add("miniLuckyList", list);
        return Answer.ok(r);
    }

    private Answer detail(Call c) {
        Round r = round(c);
        if (r == null) {
            return Answer.fail(CODE_NO_ACTIVITY, "活动不存在");
        }
        Activity a = r.activity;
        long now = state.now();
        JsonObject info = DuobaoEndpoints.item(a, now).getAsJsonObject("activityInfo");
        info.addProperty("deliverStatus", r.deliverStatus);
        info.addProperty("deliverAddrId", r.deliverAddrId);
        info.addProperty("virtualRecvInfo", r.virtualRecvInfo);
        info.addProperty("deliverCompany", r.deliverCompany);
        info.addProperty("deliverTicket", r.deliverTicket);
        info.addProperty("remark", "");
        info.addProperty("showId", r.showId);
        JsonObject product = new JsonObject();
        product.addProperty("productId", a.productId);
        product.addProperty("productTitle", a.productTitle);
        product.addProperty("productShortName", ServerState.str(r.product, "shortName", a.productTitle));
        product.addProperty("productDescribe", ServerState.str(r.product, "describe", ""));
        product.addProperty("productType", r.productType());
        JsonArray images = new JsonArray();
        int big = r.product.has("images") ? r.product.get("images").getAsInt() : 1;
        for (int i = 1; i <= big; i++) {
            JsonObject image = new JsonObject();
            image.addProperty("type", 1);
            image.addProperty("smallImageUrl", a.smallImageUrl);
            image.addProperty("bigImageUrl", "${server}/static/eyjb_" + a.productId + "_" + i + ".png");
            images.add(image);
        }
        int details = r.product.has("details") ? r.product.get("details").getAsInt() : 0;
        for (int i = 1; i <= details; i++) {
            JsonObject image = new JsonObject();
            image.addProperty("type", 2);
            image.addProperty("linkUrl", "${server}/static/eyjb_" + a.productId + "_detail_" + i + ".png");
            images.add(image);
        }
        product.add("productImage", images);
        // the caller's own orders and their numbers
        JsonArray orders = new JsonArray();
        for (LotOrder o : r.orders) {
            if (o.player.accountId == c.me().accountId) {
                orders.add(orderInfo(o, o.time));
            }
        }
        JsonObject rule = new JsonObject();
        rule.addProperty("ruleType", a.ruleType);
        rule.addProperty("price", a.price.toPlainString());
        rule.addProperty("limit", a.limit);
        JsonObject result = new JsonObject();
        result.add("activityInfo", info);
        result.add("productDetailInfo", product);
        result.add("orderInfoList", orders);
        result.add("ruleInfo", rule);
        return Answer.ok(result);
    }

    /** The participant list: orders placed before start, newest first; orderTime in seconds. */
    private Answer participants(Call c) {
        Round r = round(c);
        if (r == null) {
            return Answer.fail(CODE_NO_ACTIVITY, "活动不存在");
        }
        long start = c.number("start", Long.MAX_VALUE);
        long count = c.number("count", 10);
        JsonArray list = new JsonArray();
        for (int i = r.orders.size() - 1; i >= 0 && list.size() < count; i--) {
            LotOrder o = r.orders.get(i);
            if (o.time / 1000 < start) {
                JsonObject x = orderInfo(o, o.time / 1000);
                x.remove("numberList");
                list.add(x);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("count", r.orders.size());
        result.add("orderInfoList", list);
        return Answer.ok(result);
    }

    /** The caller's rounds (statusList), newest start first, before the start cursor (seconds). */
    private Answer joined(Call c) {
        final Account me = c.me();
        List<String> statuses = Arrays.asList(HjbServer.nz(c.str("statusList")).replace(" ", "").split(","));
        long start = c.number("start", Long.MAX_VALUE);
        long count = c.number("count", 10);
        long from = c.number("startTime", 0);
        long to = c.number("endTime", Long.MAX_VALUE);
        long now = state.now();
        List<Round> mine = new ArrayList<Round>();
        for (Activity a : state.activities) {
            Round r = shop.round(a);
            long last = 0;
            for (LotOrder o : r.orders) {
                if (o.player.accountId == me.accountId) {
                    last = o.time;
                }
            }
            if (last != 0 && last >= from && last <= to && a.startTime < start
                    && statuses.contains(String.valueOf(a.status(now)))) {
                mine.add(r);
            }
        }
        Collections.sort(mine, new Comparator<Round>() {
            @Override
            public int compare(Round x, Round y) {
                return Long.compare(y.activity.startTime, x.activity.startTime);
            }
        });
        JsonArray list = new JsonArray();
        for (int i = 0; i < mine.size() && i < count; i++) {
            Round r = mine.get(i);
            Activity a = r.activity;
            JsonObject o = new JsonObject();
            o.addProperty("activityId", a.activityId);
            o.addProperty("productId", a.productId);
            o.addProperty("productTitle", a.productTitle);
            o.addProperty("quantity", a.quantity);
            o.addProperty("joinedQuantity", a.joinedQuantity);
            o.addProperty("applyQuantity", a.joinedQuantity);
            o.addProperty("myQuantity", DuobaoShop.sharesOf(r, me.accountId));
            o.addProperty("myRefundQuantity", 0);
            o.addProperty("status", a.status(now));
            o.addProperty("ruleId", a.ruleId);
            o.addProperty("ruleType", a.ruleType);
            o.addProperty("startTime", a.startTime);
            // the end of a timed round, seconds
            o.addProperty("closeTime", a.ruleType == 1 ? a.endTime : 0);
            o.addProperty("dealTime", a.dealTime);
            o.addProperty("dealNumber", a.dealNumber);
            o.addProperty("dealAccountId", a.dealAccountId);
            o.addProperty("dealAccountNickname", a.dealAccountNickName);
            o.addProperty("dealQuantity", a.dealAccountId == 0 ? 0 : DuobaoShop.sharesOf(r, a.dealAccountId));
            o.addProperty("deliverAddrId", r.deliverAddrId);
            o.addProperty("deliver_status", r.deliverStatus);
            JsonObject image = new JsonObject();
            image.addProperty("smallImageUrl", a.smallImageUrl);
            image.addProperty("bigImageUrl", a.bigImageUrl);
            image.addProperty("type", 1);
            o.add("smallImage", image);
            list.add(o);
        }
        JsonObject result = new JsonObject();
        result.add("joinedActivityList", list);
        return Answer.ok(result);
    }

    /** The caller's orders of one round with their numbers; orderTime in milliseconds. */
    private Answer myOrders(Call c) {
        Round r = round(c);
        if (r == null) {
            return Answer.fail(CODE_NO_ACTIVITY, "活动不存在");
        }
        JsonArray list = new JsonArray();
        for (LotOrder o : r.orders) {
            if (o.player.accountId == c.me().accountId) {
                list.add(orderInfo(o, o.time));
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("count", list.size());
        result.add("orderInfoList", list);
        return Answer.ok(result);
    }

    /** The draw's calculation: the winning number and the orders whose times were added up. */
    private Answer rule(Call c) {
        Round r = round(c);
        if (r == null) {
            return Answer.fail(CODE_NO_ACTIVITY, "活动不存在");
        }
        if (r.activity.dealNumber == 0) {
            return Answer.fail(CODE_NOT_DRAWN, "活动尚未开奖");
        }
        JsonArray list = new JsonArray();
        long sum = 0;
        List<LotOrder> used = shop.ruleOrders(r);
        for (int i = used.size() - 1; i >= 0; i--) {
            LotOrder o = used.get(i);
            JsonObject x = new JsonObject();
            x.addProperty("orderTime", o.time);
            x.addProperty("ruleTime", String.valueOf(DuobaoShop.ruleTime(o.time)));
            x.addProperty("accountNickname", o.player.nickName);
            list.add(x);
            sum += DuobaoShop.ruleTime(o.time);
        }
        JsonObject result = new JsonObject();
        result.addProperty("activityId", r.activity.activityId);
        result.addProperty("dealNumber", r.activity.dealNumber);
        result.addProperty("ruleTimeSum", sum);
        result.addProperty("quantity", DuobaoShop.nextNumber(r) - DuobaoShop.BASE_NUMBER);
        result.add("orderTimeList", list);
        return Answer.ok(result);
    }

    private static JsonObject orderInfo(LotOrder o, long time) {
        JsonObject x = new JsonObject();
        x.addProperty("orderId", o.orderNo);
        x.addProperty("accountId", o.player.accountId);
        x.addProperty("yyNickName", o.player.nickName);
        x.addProperty("userLogo", o.player.logo);
        x.addProperty("orderTime", time);
        x.addProperty("orderQuantity", o.shares);
        x.addProperty("orderStatus", 1);
        JsonArray numbers = new JsonArray();
        for (int i = 0; i < o.shares; i++) {
            numbers.add(o.firstNumber + i);
        }
        x.add("numberList", numbers);
        return x;
    }

    // ---- delivery ----

    /** The winner confirms the receipt of a prize the server has shipped (3 -> 4). */
    private Answer confirmReceipt(Call c) {
        Round r = wonRound(c);
        if (r == null) {
            return Answer.fail(CODE_NOT_WINNER, "您不是此活动的中奖者");
        }
        int status = (int) c.number("status", -1);
        if (status != DuobaoShop.DELIVER_USER_CONFIRM || r.deliverStatus != DuobaoShop.DELIVER_NOTIFY_USER) {
            return Answer.fail(CODE_DELIVER_STATE, "奖品尚未发货");
        }
        r.deliverStatus = status;
        JsonObject result = new JsonObject();
        result.addProperty("activityId", r.activity.activityId);
        result.addProperty("deliverStatus", r.deliverStatus);
        return Answer.ok(result);
    }

    /** The winner binds a delivery address (addrId) or the account the prize goes to (virtualRecvInfo). */
    private Answer bindDeliver(Call c) {
        Round r = wonRound(c);
        if (r == null) {
            return Answer.fail(CODE_NOT_WINNER, "您不是此活动的中奖者");
        }
        if (r.deliverStatus != DuobaoShop.DELIVER_INIT || r.virtualRecvInfo.length() > 0) {
            return Answer.fail(CODE_DELIVER_STATE, "已提交过收货信息");
        }
        String addrId = c.str("addrId");
        String info = HjbServer.nz(c.str("virtualRecvInfo")).trim();
        if (addrId != null) {
            Address a = shop.address(c.me().accountId, addrId);
            if (a == null) {
                return Answer.fail(CODE_NO_ADDRESS, "地址不存在");
            }
            r.deliverAddrId = a.addrId;
            r.virtualRecvInfo = info.length() > 0 ? info : a.addrName;
        } else if (info.length() == 0) {
            return Answer.fail(HjbServer.CODE_BAD_PARAM, "请填写收货信息");
        } else {
            r.virtualRecvInfo = info;
        }
        r.deliverStatus = DuobaoShop.DELIVER_BIND_ADDRESS;
        JsonObject result = new JsonObject();
        result.addProperty("activityId", r.activity.activityId);
        result.addProperty("deliverAddrId", r.deliverAddrId);
        result.addProperty("virtualRecvInfo", r.virtualRecvInfo);
        return Answer.ok(result);
    }

    private Answer editMobile(Call c) {
        Round r = myRound(c);
        String mobile = HjbServer.nz(c.str("mobile")).trim();
        if (!MOBILE.matcher(mobile).matches()) {
            return Answer.fail(HjbServer.CODE_BAD_PARAM, "请输入正确的手机号码");
        }
        boolean mine = false;
        for (LotOrder o : r.orders) {
            if (o.player.accountId == c.me().accountId) {
                o.mobile = mobile;
                mine = true;
            }
        }
        return mine ? Answer.ok(new JsonPrimitive(mobile)) : Answer.fail(CODE_NOT_WINNER, "您未参与此活动");
    }

    /** Saves the game account and region a user gives for a product (a game prize goes to it). */
    private Answer addDeliverInfo(Call c) {
        long productId = c.number("productId", 0);
        JsonObject given = HjbServer.parseObject(c.str("deliverInfo"));
        String account = ServerState.str(given, "account", "").trim();
        String regionId = ServerState.str(given, "regionId", "");
        JsonObject region = null;
        for (JsonElement e : ServerState.arr(shop.product(productId), "regions")) {
            if (ServerState.str(e.getAsJsonObject(), "id", "").equals(regionId)) {
                region = e.getAsJsonObject().deepCopy();
            }
        }
        if (account.length() == 0) {
            return Answer.fail(HjbServer.CODE_BAD_PARAM, "请输入账号");
        }
        if (region == null) {
            return Answer.fail(HjbServer.CODE_BAD_PARAM, "请选择区服");
        }
        JsonObject info = new JsonObject();
        info.addProperty("account", account);
        info.add("region", region);
        shop.deliverInfos.put(c.me().accountId + ":" + productId, info);
        return Answer.ok(null);
    }

    // ---- addresses ----

    private Answer addresses(Call c) {
        JsonArray list = new JsonArray();
        for (Address a : shop.addresses(c.me().accountId)) {
            JsonObject o = new JsonObject();
            o.addProperty("addrId", a.addrId);
            o.addProperty("accountId", a.accountId);
            o.addProperty("name", a.name);
            o.addProperty("addrName", a.addrName);
            o.addProperty("postcode", a.postcode);
            o.addProperty("mobile", a.mobile);
            o.addProperty("remark", a.remark);
            o.addProperty("defaultFlag", a.defaultFlag);
            list.add(o);
        }
        JsonObject r = new JsonObject();
        r.addProperty("count", list.size());
        r.add("addressInfoList", list);
        return Answer.ok(r);
    }

    private Answer addAddress(Call c) {
        Answer bad = checkAddress(c);
        if (bad != null) {
            return bad;
        }
        if (shop.addresses(c.me().accountId).size() >= DuobaoShop.MAX_ADDRESSES) {
            return Answer.fail(CODE_ADDRESS_LIMIT, "最多只能保存" + DuobaoShop.MAX_ADDRESSES + "条地址");
        }
        Address a = shop.addAddress(c.me(), c.str("name").trim(), c.str("addrName").trim(), c.str("postcode").trim(),
                c.str("mobile").trim());
        JsonObject r = new JsonObject();
        r.addProperty("addrId", a.addrId);
        return Answer.ok(r);
    }

    private Answer editAddress(Call c) {
        Address a = shop.address(c.me().accountId, c.str("addrId"));
        if (a == null) {
            return Answer.fail(CODE_NO_ADDRESS, "地址不存在");
        }
        Answer bad = checkAddress(c);
        if (bad != null) {
            return bad;
        }
        a.name = c.str("name").trim();
        a.addrName = c.str("addrName").trim();
        a.postcode = c.str("postcode").trim();
        a.mobile = c.str("mobile").trim();
        JsonObject r = new JsonObject();
        r.addProperty("addrId", a.addrId);
        return Answer.ok(r);
    }

    private static Answer checkAddress(Call c) {
        for (String key : new String[]{"name", "addrName", "postcode", "mobile"}) {
            if (HjbServer.nz(c.str(key)).trim().length() == 0) {
                return Answer.fail(HjbServer.CODE_BAD_PARAM, "参数错误:" + key);
            }
        }
        if (c.str("addrName").length() > 120) {
            return Answer.fail(HjbServer.CODE_BAD_PARAM, "地址信息过长");
        }
        if (!MOBILE.matcher(c.str("mobile").trim()).matches()) {
            return Answer.fail(HjbServer.CODE_BAD_PARAM, "请输入正确的手机号码");
        }
        return null;
    }

    // ---- winners' shares ----

    /** Shares created before lastTime (seconds), newest first. */
    private Answer showList(Call c) {
        long lastTime = c.number("lastTime", Long.MAX_VALUE);
        long pageSize = c.number("pageSize", 10);
        List<Show> list = new ArrayList<Show>(shop.shows);
        Collections.sort(list, new Comparator<Show>() {
            @Override
            public int compare(Show x, Show y) {
                return Long.compare(y.createTime, x.createTime);
            }
        });
        JsonArray items = new JsonArray();
        for (Show s : list) {
            if (s.createTime < lastTime && items.size() < pageSize) {
                JsonObject o = new JsonObject();
                o.addProperty("logo", s.logo);
                o.addProperty("nickname", s.nickname);
                o.addProperty("createTime", s.createTime);
                o.addProperty("productTitle", s.productTitle);
                o.addProperty("content", s.content);
                JsonArray files = new JsonArray();
                for (String f : s.files) {
                    files.add(f);
                }
                o.add("files", files);
                items.add(o);
            }
        }
        return Answer.ok(items);
    }

    /** Keeps the uploaded pictures (file1, file2, ...) and answers the URL of each under its field name. */
    private Answer upload(Call c) {
        if (c.files.isEmpty()) {
            return Answer.fail(HjbServer.CODE_BAD_PARAM, "请选择图片");
        }
        JsonObject r = new JsonObject();
        for (Upload u : c.files) {
            if (u.bytes.length == 0) {
                return Answer.fail(HjbServer.CODE_BAD_PARAM, "图片为空:" + u.fileName);
            }
            r.addProperty(u.field, shop.storeUpload(u.bytes));
        }
        return Answer.ok(r);
    }

    /** The winner's one share of a round: text and 1 to 3 pictures uploaded here. */
    private Answer addShow(Call c) {
        Round r = wonRound(c);
        if (r == null) {
            return Answer.fail(CODE_NOT_WINNER, "您不是此活动的中奖者");
        }
        if (r.showId > 0) {
            return Answer.fail(CODE_SHOWN, "您已晒过单了");
        }
        String content = HjbServer.nz(c.str("content")).trim();
        if (content.length() == 0) {
            return Answer.fail(HjbServer.CODE_BAD_PARAM, "请输入晒单内容");
        }
        List<String> files = new ArrayList<String>();
        JsonElement given = c.data.get("files");
        if (given != null && given.isJsonArray()) {
            for (JsonElement e : given.getAsJsonArray()) {
                String url = e.isJsonNull() ? null : e.getAsString();
                String key = url == null || state.getBaseUrl() == null ? url : url.replace(state.getBaseUrl(), "${server}");
                if (key == null || !shop.uploads.containsKey(key)) {
                    return Answer.fail(HjbServer.CODE_BAD_PARAM, "图片未上传");
                }
                files.add(key);
            }
        }
        if (files.isEmpty() || files.size() > MAX_SHOW_FILES) {
            return Answer.fail(HjbServer.CODE_BAD_PARAM, "请上传1到" + MAX_SHOW_FILES + "张图片");
        }
        Player winner = shop.player(c.me());
        shop.addShow(r.activity, winner, content, files, state.now());
        return Answer.ok(null);
    }

    // ---- helpers ----

    private Round round(Call c) {
        Activity a = state.activity(c.number("activityId", 0));
        return a == null ? null : shop.round(a);
    }

    /** The round named by activityId; an unknown one is a bad parameter. */
    private Round myRound(Call c) {
        Round r = round(c);
        if (r == null) {
            throw new HjbServer.BadParam("activityId");
        }
        return r;
    }

    /** The round named by activityId when it is drawn and the caller won it, else null. */
    private Round wonRound(Call c) {
        Round r = round(c);
        if (r == null || r.activity.dealNumber == 0 || r.activity.dealAccountId != c.me().accountId) {
            return null;
        }
        return r;
    }
}
