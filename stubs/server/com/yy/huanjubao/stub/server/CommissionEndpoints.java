/*
 * Part of the wallet server stand-in (see HjbServer): the commission endpoints (commission/*) as
 * commission/api/CommissionApi, BankApi and the commission screens read them: withdrawal info,
 * SMS codes, exchange to Y币, withdrawal to the bound bank card, identity check and contract
 * signing with a bank card, card change, the monthly settlement, and the bank, province, city and
 * branch lists seeded from commission-data.json beside this file. The commission balance is the
 * account's (ServerState.Account.commission); an exchange or a withdrawal lowers it by the amount
 * asked and notes it in the account's commission ledger (commission/query). SMS codes sent, bound
 * cards and withdrawals are kept here, one instance per ServerState (of(state)).
 */
package com.yy.huanjubao.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yy.huanjubao.stub.server.HjbServer.Answer;
import com.yy.huanjubao.stub.server.HjbServer.Call;
import com.yy.huanjubao.stub.server.ServerState.Account;
import com.yy.huanjubao.stub.server.ServerState.Ledger;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class CommissionEndpoints {

    public static final String DATA_FILE = "commission-data.json";

    /** codeType of commission/sendsms, as the screens send it. */
    public static final int SMS_WITHDRAW = 1;
    public static final int SMS_SIGN = 2;
    public static final int SMS_EXCHANGE = 3;
    public static final int SMS_MODIFY_CARD = 4;

    static final int CODE_NO_MOBILE = -400008001;
    static final int CODE_SMS_WRONG = -400008002;
    static final int CODE_AMOUNT = -400008003;
    static final int CODE_COMMISSION_LOW = -400008004;
    static final int CODE_NOT_AUTHENTICATED = -400008005;
    static final int CODE_IDENTITY = -400008006;
    static final int CODE_CARD = -400008007;
    static final int CODE_NO_CONTRACT = -400008008;

    /** An SMS code is good for ten minutes. */
    static final long SMS_SECONDS = 600;

    private static final Map<ServerState, CommissionEndpoints> INSTANCES = new WeakHashMap<ServerState, CommissionEndpoints>();

    private final ServerState state;
    private final JsonObject data;
    private final Map<Long, Profile> profiles = new HashMap<Long, Profile>();
    private final List<Sms> smsSent = new ArrayList<Sms>();
    private long seq = 5000;

    /** The commission endpoints (and their state) of this server state. */
    public static CommissionEndpoints of(ServerState state) {
        synchronized (INSTANCES) {
            CommissionEndpoints e = INSTANCES.get(state);
            if (e == null) {
                e = new CommissionEndpoints(state, ServerState.readSeed(DATA_FILE));
                INSTANCES.put(state, e);
            }
            return e;
        }
    }

    CommissionEndpoints(ServerState state, JsonObject data) {
        this.state = state;
        this.data = data;
        for (Map.Entry<String, JsonElement> p : ServerState.obj(data, "profiles").entrySet()) {
            JsonObject o = p.getValue().getAsJsonObject();
            Profile pr = new Profile();
            pr.authStatus = o.has("authStatus") ? o.get("authStatus").getAsInt() : pr.authStatus;
            pr.country = ServerState.str(o, "country", pr.country);
            pr.allowTwBindCard = o.has("allowTwBindCard") && o.get("allowTwBindCard").getAsBoolean();
            profiles.put(Long.valueOf(p.getKey()), pr);
        }
    }

    // ---- what tests read and arrange ----

    /** The newest SMS text sent to the account of this YY uid, or null. */
    public String lastSmsText(long yyUid) {
        synchronized (state) {
            Sms s = lastSms(yyUid, 0);
            return s == null ? null : s.text;
        }
    }

    /** The code of the newest SMS of this codeType sent to the account of this YY uid, or null. */
    public String lastSmsCode(long yyUid, int codeType) {
        synchronized (state) {
            Sms s = lastSms(yyUid, codeType);
            return s == null ? null : s.code;
        }
    }

    /** 1 submitted, 2 waiting, 3 authenticated, 4 failed, 5 not submitted. */
    public void setAuthStatus(long yyUid, int authStatus) {
        synchronized (state) {
            profile(yyUid).authStatus = authStatus;
        }
    }

    /** The bank card the account of this YY uid withdraws to, or null. */
    public Card card(long yyUid) {
        synchronized (state) {
            return profile(yyUid).card;
        }
    }

    /** Signs the withdrawal contract for this YY uid with a card at this branch, as signContract does. */
    public void bindCard(long yyUid, String branchCode, String cardNo) {
        synchronized (state) {
            Account a = state.account(yyUid);
            Card card = newCard(branchCode, cardNo, a.realName);
            if (card == null) {
                throw new IllegalArgumentException("no branch " + branchCode);
            }
            Profile p = profile(yyUid);
            p.card = card;
            p.signed = true;
        }
    }

    /** The withdrawals of this YY uid, oldest first. */
    public List<Withdrawal> withdrawals(long yyUid) {
        synchronized (state) {
            return new ArrayList<Withdrawal>(profile(yyUid).withdrawals);
        }
    }

    // ---- endpoints ----

    Answer handle(String name, Call c) {
        if (!name.startsWith("commission/")) {
            return null;
        }
        String api = name.substring("commission/".length());
        if ("getBankAndProvice".equals(api)) {
            return bankAndProvince();
        } else if ("getCity".equals(api)) {
            return cities(c);
        } else if ("getBankBranch".equals(api)) {
            return branches(c);
        } else if ("getTwBankList".equals(api)) {
            return twBanks(c);
        }
        Account a = c.me();
        String yyuid = c.str("yyuid");
        if (yyuid != null && !yyuid.equals(String.valueOf(a.yyUid))) {
            return Answer.fail(HjbServer.CODE_BAD_PARAM, "参数错误:yyuid");
        }
        if ("getWithdrawInfoNew".equals(api)) {
            return withdrawInfo(a);
        } else if ("sendsms".equals(api)) {
            return sendSms(c, a);
        } else if ("exchangeYb".equals(api)) {
            return exchangeYb(c, a);
        } else if ("withdraw".equals(api)) {
            return withdraw(c, a);
        } else if ("getSignInfo".equals(api)) {
            return signInfo(c, a);
        } else if ("signContract".equals(api)) {
            return signContract(c, a);
        } else if ("modifyBankCard".equals(api)) {
            return modifyCard(c, a);
        } else if ("querySettle".equals(api)) {
            return settle(c, a);
        }
        return null;
    }

    /** getWithdrawInfoNew: balance, what may be withdrawn, contract, card, authentication, mobile. */
    private Answer withdrawInfo(Account a) {
        Profile p = profile(a.yyUid);
        JsonObject r = new JsonObject();
        r.addProperty("commission", a.commission.toPlainString());
        r.addProperty("cutPoint", wholePart(a.commission).toPlainString());
        r.addProperty("signCommissionStatus", p.signed ? "1" : "0");
        r.addProperty("authStatus", p.authStatus);
        r.addProperty("country", p.country);
        r.addProperty("allowTwBindCard", p.allowTwBindCard);
        r.addProperty("mobile", a.bindMobile);
        r.addProperty("realName", a.realName);
        JsonArray cards = new JsonArray();
        if (p.card != null) {
            JsonObject o = new JsonObject();
            o.addProperty("bankName", p.card.bankName);
            o.addProperty("cardNo", p.card.maskedNo());
            o.addProperty("userName", p.card.userName);
            o.addProperty("userType", p.card.userType);
            cards.add(o);
        }
        r.add("cards", cards);
        return Answer.ok(r);
    }

    /** sendsms: a six-digit code for this codeType to the account's bound mobile. */
    private Answer sendSms(Call c, Account a) {
        int codeType = (int) c.number("codeType", 0);
        if (codeType < SMS_WITHDRAW || codeType > SMS_MODIFY_CARD) {
            throw new HjbServer.BadParam("codeType");
        }
        if (a.bindMobile == null || a.bindMobile.length() == 0) {
            return Answer.fail(CODE_NO_MOBILE, "您还没有绑定密保手机");
        }
        Sms s = new Sms();
        s.yyUid = a.yyUid;
        s.codeType = codeType;
        s.mobile = a.bindMobile;
        s.code = state.newDigits(6);
        s.text = "验证码" + s.code + "，" + (SMS_SECONDS / 60) + "分钟内有效，请勿告诉他人。";
        s.time = state.now();
        s.seq = ++seq;
        smsSent.add(s);
        System.out.println("HjbServer: commission SMS to " + s.mobile + " code " + s.code);
        JsonObject r = new JsonObject();
        r.addProperty("mobile", maskMobile(s.mobile));
        return Answer.ok(r);
    }

    /** exchangeYb: a whole number of yuan (1..1000000) of commission into as many Y币. */
    private Answer exchangeYb(Call c, Account a) {
        BigDecimal amount = wholeAmount(c.str("cutPoint"));
        if (amount == null || amount.signum() <= 0 || amount.compareTo(new BigDecimal(1000000)) > 0) {
            return Answer.fail(CODE_AMOUNT, "兑换数量有误");
        }
        if (!useSms(a, SMS_EXCHANGE, c.str("sercuityCode"))) {
            return Answer.fail(CODE_SMS_WRONG, "短信验证码错误");
        }
        if (amount.compareTo(a.commission) > 0) {
            return Answer.fail(CODE_COMMISSION_LOW, "佣金余额不足");
        }
        BigDecimal money = amount.setScale(2);
        a.commission = a.commission.subtract(money);
        a.ledger.add(new Ledger(Ledger.COMMISSION, "兑换Y币", money.negate(), a.commission, state.now()));
        state.addYb(a.yyUid, money, "佣金兑换Y币");
        JsonObject r = new JsonObject();
        r.addProperty("duowanb", a.yb.toPlainString());
        r.addProperty("sign", HjbServer.md5("yyuid=" + a.yyUid + "&duowanb=" + a.yb.toPlainString() + "&commission="
                + a.commission.toPlainString() + "&key=" + HjbServer.SIGN_KEY));
        r.addProperty("yyuid", a.yyUid);
        r.addProperty("commission", a.commission.toPlainString());
        return Answer.ok(r);
    }

    /** withdraw: a whole number of yuan (100..20000000) of commission to the bound card. */
    private Answer withdraw(Call c, Account a) {
        Profile p = profile(a.yyUid);
        if (!p.signed || p.card == null) {
            return Answer.fail(CODE_NO_CONTRACT, "请先绑定提现银行卡");
        }
        if (p.card.userType.equals("1") && p.authStatus != 3) {
            return Answer.fail(CODE_NOT_AUTHENTICATED, "请先通过实名认证");
        }
        Card card = p.card;
        if (!card.userName.equals(c.str("realName")) || !card.bankName.equals(c.str("bankName"))
                || !card.maskedNo().equals(c.str("cardNo")) || !a.bindMobile.equals(c.str("mobile"))) {
            return Answer.fail(CODE_CARD, "提现银行卡信息已变更，请刷新后重试");
        }
        BigDecimal amount = wholeAmount(c.str("cutPoint"));
        if (amount == null || amount.compareTo(new BigDecimal(100)) < 0
                || amount.compareTo(new BigDecimal(20000000)) > 0) {
            return Answer.fail(CODE_AMOUNT, "提现金额须为100元至2千万元的整数");
        }
        if (!useSms(a, SMS_WITHDRAW, c.str("sercuityCode"))) {
            return Answer.fail(CODE_SMS_WRONG, "短信验证码错误");
        }
        if (amount.compareTo(a.commission) > 0) {
            return Answer.fail(CODE_COMMISSION_LOW, "佣金余额不足");
        }
        BigDecimal money = amount.setScale(2);
        a.commission = a.commission.subtract(money);
        long now = state.now();
        a.ledger.add(new Ledger(Ledger.COMMISSION, "提现到银行卡", money.negate(), a.commission, now));
        Withdrawal w = new Withdrawal();
        w.orderId = "W" + a.yyUid + (++seq);
        w.realName = card.userName;
        w.bankName = card.bankName;
        w.cardNo = card.maskedNo();
        w.amount = amount;
        w.status = "处理中";
        w.applyTime = now;
        w.estimateDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date((now + 3 * 86400) * 1000));
        p.withdrawals.add(w);
        JsonObject r = new JsonObject();
        r.addProperty("orderId", w.orderId);
        r.addProperty("realName", w.realName);
        r.addProperty("bankName", w.bankName);
        r.addProperty("cardNo", w.cardNo);
        r.addProperty("cutPoint", w.amount.toPlainString());
        r.addProperty("status", w.status);
        r.addProperty("applyTime", String.valueOf(w.applyTime));
        r.addProperty("estimateTime", w.estimateDate);
        return Answer.ok(r);
    }

    /** getSignInfo: checks the identity and the SMS code (kept for signContract), answers the contract data. */
    private Answer signInfo(Call c, Account a) {
        Answer bad = checkIdentity(c, a);
        if (bad != null) {
            return bad;
        }
        if (findSms(a, SMS_SIGN, c.str("smsCode")) == null) {
            return Answer.fail(CODE_SMS_WRONG, "短信验证码错误");
        }
        Profile p = profile(a.yyUid);
        JsonObject company = ServerState.obj(data, "payCompany");
        JsonObject d = new JsonObject();
        d.addProperty("accountName", c.str("realName").trim());
        d.addProperty("haveExistBank", p.card != null ? "1" : "0");
        d.addProperty("yyuid", a.yyUid);
        d.addProperty("agreementTemplement", ServerState.str(data, "agreementTemplement", ""));
        d.addProperty("bankUserType", "1");
        d.addProperty("payCompany", ServerState.str(company, "code", ""));
        if (p.card != null) {
            d.addProperty("bankAccount", p.card.maskedNo());
        }
        JsonObject r = new JsonObject();
        r.addProperty("code", 0);
        r.add("data", d);
        if (p.card != null) {
            JsonObject b = new JsonObject();
            if (p.card.tw) {
                b.addProperty("bankCode", p.card.bankCode);
                b.addProperty("bankName", p.card.bankName);
                b.addProperty("branchName", p.card.branchName);
                r.add("twBankinfo", b);
            } else {
                b.addProperty("bankCode", p.card.bankCode);
                b.addProperty("bankType", p.card.bankType);
                b.addProperty("provinceCode", p.card.provinceCode);
                b.addProperty("cityCode", p.card.cityCode);
                b.addProperty("bankName", p.card.branchName);
                r.add("bankInfo", b);
            }
        }
        JsonObject detail = new JsonObject();
        detail.addProperty("companyName", ServerState.str(company, "companyName", ""));
        detail.addProperty("address", ServerState.str(company, "address", ""));
        detail.addProperty("bossName", ServerState.str(company, "bossName", ""));
        r.add("payCompanyDetail", detail);
        return Answer.ok(r);
    }

    /** signContract: the identity, the step-one SMS code and, unless one is on file, a card. */
    private Answer signContract(Call c, Account a) {
        Answer bad = checkIdentity(c, a);
        if (bad != null) {
            return bad;
        }
        Profile p = profile(a.yyUid);
        Card card = p.card;
        if (c.str("bankCode") != null || c.str("bankAccount") != null) {
            String cardNo = HjbServer.nz(c.str("bankAccount")).trim();
            if (!cardNo.matches("\\d{16,24}")) {
                return Answer.fail(CODE_CARD, "银行卡号格式不正确");
            }
            card = newCard(HjbServer.nz(c.str("bankCode")).trim(), cardNo, c.str("realName").trim());
            if (card == null) {
                return Answer.fail(CODE_CARD, "开户银行不存在");
            }
        } else if (card == null) {
            return Answer.fail(CODE_CARD, "请填写提现银行卡");
        }
        Sms s = findSms(a, SMS_SIGN, c.str("smsCode"));
        if (s == null) {
            return Answer.fail(CODE_SMS_WRONG, "短信验证码错误");
        }
        smsSent.remove(s);
        p.card = card;
        p.signed = true;
        if (a.realName.length() == 0) {
            a.realName = c.str("realName").trim();
            a.idCard = c.str("idCard").trim();
        }
        return Answer.ok(new JsonObject());
    }

    /** modifyBankCard: another card (branch bankCode, number bankAccount) for a signed contract. */
    private Answer modifyCard(Call c, Account a) {
        Profile p = profile(a.yyUid);
        if (!p.signed || p.card == null) {
            return Answer.fail(CODE_NO_CONTRACT, "请先绑定提现银行卡");
        }
        String cardNo = HjbServer.nz(c.str("bankAccount")).trim();
        if (!cardNo.matches("\\d{16,24}")) {
            return Answer.fail(CODE_CARD, "银行卡号格式不正确");
        }
        Card card = newCard(HjbServer.nz(c.str("bankCode")).trim(), cardNo, p.card.userName);
        if (card == null) {
            return Answer.fail(CODE_CARD, "开户银行不存在");
        }
        if (!useSms(a, SMS_MODIFY_CARD, c.str("smsCode"))) {
            return Answer.fail(CODE_SMS_WRONG, "短信验证码错误");
        }
        p.card = card;
        return Answer.ok(new JsonObject());
    }

    /** querySettle: the withdrawals of the month startDate (yyyyMM), summed, with the newest one's card. */
    private Answer settle(Call c, Account a) {
        String month = HjbServer.nz(c.str("startDate")).trim();
        if (!month.matches("\\d{6}")) {
            throw new HjbServer.BadParam("startDate");
        }
        SimpleDateFormat monthOf = new SimpleDateFormat("yyyyMM");
        BigDecimal sum = BigDecimal.ZERO;
        Withdrawal last = null;
        for (Withdrawal w : profile(a.yyUid).withdrawals) {
            if (month.equals(monthOf.format(new Date(w.applyTime * 1000)))) {
                sum = sum.add(w.amount);
                last = w;
            }
        }
        JsonObject inner = new JsonObject();
        if (last == null) {
            inner.addProperty("code", 1);
            inner.addProperty("message", "本月没有提现记录");
            inner.add("data", null);
        } else {
            inner.addProperty("code", 0);
            inner.addProperty("message", "查询成功");
            JsonObject d = new JsonObject();
            d.addProperty("accountName", last.realName);
            d.addProperty("status", last.status);
            d.addProperty("withdrawPoint", sum.setScale(2).toPlainString());
            d.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(last.applyTime * 1000)));
            d.addProperty("bankCN", last.bankName);
            d.addProperty("bankAccount", last.cardNo);
            inner.add("data", d);
        }
        JsonObject r = new JsonObject();
        r.addProperty("jsonData", inner.toString());
        return Answer.ok(r);
    }

    // ---- bank lists ----

    /** getBankAndProvice: provinceList and bankList, each the text of a code-to-name object. */
    private Answer bankAndProvince() {
        JsonObject provinces = new JsonObject();
        for (JsonElement e : ServerState.arr(data, "provinces")) {
            JsonObject o = e.getAsJsonObject();
            provinces.addProperty(ServerState.str(o, "provinceCode", ""), ServerState.str(o, "name", ""));
        }
        JsonObject banks = new JsonObject();
        for (JsonElement e : ServerState.arr(data, "banks")) {
            JsonObject o = e.getAsJsonObject();
            banks.addProperty(ServerState.str(o, "bankType", ""), ServerState.str(o, "name", ""));
        }
        JsonObject r = new JsonObject();
        r.addProperty("provinceList", provinces.toString());
        r.addProperty("bankList", banks.toString());
        return Answer.ok(r);
    }

    /** getCity: the cities of provinceCode. */
    private Answer cities(Call c) {
        String province = c.required("provinceCode");
        JsonArray list = new JsonArray();
        for (JsonElement e : ServerState.arr(data, "cities")) {
            if (province.equals(ServerState.str(e.getAsJsonObject(), "provinceCode", ""))) {
                list.add(e.deepCopy());
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("cityList", list.toString());
        return Answer.ok(r);
    }

    /** getBankBranch: the branches of bank type bankType in cityCode of provinceCode. */
    private Answer branches(Call c) {
        String province = c.required("provinceCode");
        String city = c.required("cityCode");
        String bankType = c.required("bankType");
        JsonArray list = new JsonArray();
        for (JsonElement e : ServerState.arr(data, "branches")) {
            JsonObject o = e.getAsJsonObject();
            if (province.equals(ServerState.str(o, "provinceCode", "")) && city.equals(ServerState.str(o, "cityCode", ""))
                    && bankType.equals(ServerState.str(o, "bankType", ""))) {
                list.add(o.deepCopy());
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("bankList", list.toString());
        return Answer.ok(r);
    }

    /** getTwBankList: the head banks when headBank is blank, else that bank's branches. */
    private Answer twBanks(Call c) {
        String head = HjbServer.nz(c.str("headBank")).trim();
        JsonArray list = new JsonArray();
        for (JsonElement e : ServerState.arr(data, "twBanks")) {
            JsonObject bank = e.getAsJsonObject();
            String code = ServerState.str(bank, "bankCode", "");
            String name = ServerState.str(bank, "bankName", "");
            if (head.length() == 0) {
                JsonObject o = new JsonObject();
                o.addProperty("bankCode", code);
                o.addProperty("bankName", name);
                o.addProperty("branchName", "");
                list.add(o);
            } else if (head.equals(code)) {
                for (JsonElement b : ServerState.arr(bank, "branches")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("bankCode", ServerState.str(b.getAsJsonObject(), "bankCode", ""));
                    o.addProperty("bankName", name);
                    o.addProperty("branchName", ServerState.str(b.getAsJsonObject(), "branchName", ""));
                    list.add(o);
                }
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("bankList", list.toString());
        return Answer.ok(r);
    }

    // ---- helpers ----

    /** The ID card and name of a contract: a mainland or Taiwan ID, matching the account's real name if it has one. */
    private Answer checkIdentity(Call c, Account a) {
        String idCard = HjbServer.nz(c.str("idCard")).trim();
        String realName = HjbServer.nz(c.str("realName")).trim();
        boolean tw = "158".equals(profile(a.yyUid).country);
        if (!idCard.matches(tw ? "[0-9a-zA-Z]{1,10}" : "\\d{17}[0-9xX]|\\d{15}") || realName.length() == 0) {
            return Answer.fail(CODE_IDENTITY, "身份证号码或姓名有误");
        }
        if (a.idCard.length() > 0 && (!a.idCard.equalsIgnoreCase(idCard) || !a.realName.equals(realName))) {
            return Answer.fail(CODE_IDENTITY, "身份信息与实名信息不一致");
        }
        return null;
    }

    private Sms lastSms(long yyUid, int codeType) {
        Sms last = null;
        for (Sms s : smsSent) {
            if (s.yyUid == yyUid && (codeType == 0 || s.codeType == codeType) && (last == null || s.seq > last.seq)) {
                last = s;
            }
        }
        return last;
    }

    /** The newest code of this codeType sent to the account, if it is the one given and still valid. */
    private Sms findSms(Account a, int codeType, String code) {
        Sms s = lastSms(a.yyUid, codeType);
        if (s == null || code == null || !s.code.equals(code.trim()) || state.now() - s.time > SMS_SECONDS
                || !s.mobile.equals(a.bindMobile)) {
            return null;
        }
        return s;
    }

    /** Checks the code like findSms and uses it up. */
    private boolean useSms(Account a, int codeType, String code) {
        Sms s = findSms(a, codeType, code);
        if (s == null) {
            return false;
        }
        smsSent.remove(s);
        return true;
    }

    /** A card at the mainland or Taiwan branch with this code, or null when there is none. */
    private Card newCard(String branchCode, String cardNo, String userName) {
        for (JsonElement e : ServerState.arr(data, "branches")) {
            JsonObject o = e.getAsJsonObject();
            if (branchCode.equals(ServerState.str(o, "bankCode", ""))) {
                Card card = new Card();
                card.bankCode = branchCode;
                card.bankType = ServerState.str(o, "bankType", "");
                card.provinceCode = ServerState.str(o, "provinceCode", "");
                card.cityCode = ServerState.str(o, "cityCode", "");
                card.branchName = ServerState.str(o, "bankName", "");
                card.bankName = bankName(card.bankType);
                card.cardNo = cardNo;
                card.userName = userName;
                return card;
            }
        }
        for (JsonElement e : ServerState.arr(data, "twBanks")) {
            JsonObject bank = e.getAsJsonObject();
            for (JsonElement b : ServerState.arr(bank, "branches")) {
                if (branchCode.equals(ServerState.str(b.getAsJsonObject(), "bankCode", ""))) {
                    Card card = new Card();
                    card.tw = true;
                    card.bankCode = branchCode;
                    card.bankType = ServerState.str(bank, "bankCode", "");
                    card.provinceCode = "";
                    card.cityCode = "";
                    card.branchName = ServerState.str(b.getAsJsonObject(), "branchName", "");
                    card.bankName = ServerState.str(bank, "bankName", "");
                    card.cardNo = cardNo;
                    card.userName = userName;
                    return card;
                }
            }
        }
        return null;
    }

    private String bankName(String bankType) {
        for (JsonElement e : ServerState.arr(data, "banks")) {
            if (bankType.equals(ServerState.str(e.getAsJsonObject(), "bankType", ""))) {
                return ServerState.str(e.getAsJsonObject(), "name", "");
            }
        }
        return "";
    }

    private Profile profile(long yyUid) {
        Profile p = profiles.get(yyUid);
        if (p == null) {
            p = new Profile();
            profiles.put(yyUid, p);
        }
        return p;
    }

    /** A whole, non-negative number of yuan, or null when the text is not one. */
    private static BigDecimal wholeAmount(String s) {
        if (s == null || !s.trim().matches("\\d{1,12}")) {
            return null;
        }
        return new BigDecimal(s.trim());
    }

    private static BigDecimal wholePart(BigDecimal amount) {
        return amount.setScale(0, BigDecimal.ROUND_DOWN);
    }

    private static String maskMobile(String mobile) {
        return mobile.length() < 7 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    // ---- model ----

    /** The commission side of one account. */
    static class Profile {
        int authStatus = 5;
        String country = "86";
        boolean allowTwBindCard;
        boolean signed;
        Card card;
        final List<Withdrawal> withdrawals = new ArrayList<Withdrawal>();
    }

    /** The bank card withdrawals go to. */
    public static class Card {
        public boolean tw;
        /** The branch code. */
        public String bankCode;
        public String bankType;
        public String provinceCode;
        public String cityCode;
        public String branchName;
        public String bankName;
        public String cardNo;
        public String userName;
        /** "1" a personal card. */
        public String userType = "1";

        /** The number as the app is shown it: the first four and the last four digits. */
        public String maskedNo() {
            return cardNo.substring(0, 4) + "****" + cardNo.substring(cardNo.length() - 4);
        }
    }

    /** A withdrawal to a bank card. */
    public static class Withdrawal {
        public String orderId;
        public String realName;
        public String bankName;
        public String cardNo;
        public BigDecimal amount;
        public String status;
        public long applyTime;
        public String estimateDate;
    }

    static class Sms {
        long yyUid;
        int codeType;
        String mobile;
        String code;
        String text;
        long time;
        long seq;
    }
}
