/*
 * Part of the wallet server stand-in (see HjbServer): sign-in, accounts, activation, SMS and
 * pay-password challenges, credit. Each answer has the fields the app's parser for it reads
 * (user/api/LoginApi, UserApi, ToolApi, ActiveApi and their callers).
 */
package com.yy.huanjubao.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.yy.huanjubao.stub.server.HjbServer.Answer;
import com.yy.huanjubao.stub.server.HjbServer.Call;
import com.yy.huanjubao.stub.server.ServerState.Account;
import com.yy.huanjubao.stub.server.ServerState.Message;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class UserEndpoints {

    static final int CODE_BAD_TOKEN = -10006;
    static final int CODE_NOT_ACTIVATED = -10016;
    static final int CODE_NO_MOBILE = -400007020;
    static final int CODE_SMS_WRONG = -400007022;
    static final int CODE_PAY_PWD_ERROR = -400007003;
    static final int CODE_PAY_PWD_LIMIT = -400007097;
    static final int CODE_NO_PAY_PWD = -400007004;
    static final int MAX_PWD_FAILURES = 5;

    private final ServerState state;

    UserEndpoints(ServerState state) {
        this.state = state;
    }

    Answer handle(String name, Call c) {
        if ("getAccountInfo".equals(name)) {
            return Answer.ok(accountInfo(c.me()));
        } else if ("queryuser".equals(name)) {
            return Answer.ok(queryUser(c.me()));
        } else if ("querybalance".equals(name)) {
            return Answer.ok(balance(c.me()));
        } else if ("querybindmobile".equals(name)) {
            JsonObject r = new JsonObject();
            r.addProperty("bindMobile", c.me().bindMobile);
            return Answer.ok(r);
        } else if ("queryicon".equals(name)) {
            JsonObject r = new JsonObject();
            r.addProperty("icon", c.me().icon);
            return Answer.ok(r);
        } else if ("haspwd".equals(name)) {
            JsonObject r = new JsonObject();
            r.addProperty("hasPayPwd", c.me().payPwdHash != null ? "true" : "false");
            return Answer.ok(r);
        } else if ("getNewMessageCount".equals(name)) {
            JsonObject r = new JsonObject();
            r.addProperty("newCount", c.me().unreadMessages());
            return Answer.ok(r);
        } else if ("getNotifyMsg".equals(name)) {
            return notifyMessages(c);
        } else if ("getinfobyno".equals(name)) {
            return infoByNo(c.required("yyno"));
        } else if ("queryuid".equals(name)) {
            JsonObject r = new JsonObject();
            r.addProperty("yyUid", String.valueOf(state.yyUidOfNo(c.required("no"))));
            return Answer.ok(r);
        } else if ("sendsms".equals(name)) {
            return sendSms(c);
        } else if ("getpwdvfy".equals(name)) {
            return pwdVfy(c);
        } else if ("querycredit".equals(name) || "querycreditAble".equals(name)) {
            return Answer.ok(credit(c.me()));
        } else if ("isallowactivecredit".equals(name)) {
            JsonObject r = new JsonObject();
            // 1 may be activated, 2 activated already (CreditHomeActivity shows one layout for each)
            r.addProperty("state", "2".equals(c.me().creditState) ? "2" : creditActivatable(c.me()) ? "1" : "0");
            return Answer.ok(r);
        } else if ("activecredit".equals(name)) {
            return activateCredit(c.me());
        } else if ("active".equals(name)) {
            return activate(c);
        } else if ("adduserinfo".equals(name)) {
            return addUserInfo(c);
        }
        return null;
    }

    /** login: the token must be Base64 of "otp-" + yyUid (the sign-in SDK's one-time ticket). */
    JsonObject login(String dataStr) {
        JsonObject d = HjbServer.parseObject(dataStr);
        JsonObject r = new JsonObject();
        String uidStr = ServerState.str(d, "yyUid", "");
        String token = ServerState.str(d, "token", "");
        String passport = ServerState.str(d, "yyPassport", "");
        long uid;
        try {
            uid = Long.parseLong(uidStr.trim());
        } catch (NumberFormatException e) {
            uid = 0;
        }
        if (uid <= 0) {
            r.addProperty("code", HjbServer.CODE_BAD_PARAM);
            r.addProperty("msg", "参数错误:yyUid");
            return r;
        }
        byte[] otp;
        try {
            otp = Base64.getMimeDecoder().decode(token);
        } catch (IllegalArgumentException e) {
            otp = new byte[0];
        }
        if (!Arrays.equals(otp, ("otp-" + uid).getBytes(java.nio.charset.Charset.forName("UTF-8")))) {
            r.addProperty("code", CODE_BAD_TOKEN);
            r.addProperty("msg", "登录凭证无效，请重新登录");
            return r;
        }
        Account a = state.account(uid);
        if (a == null) {
            // a YY user new to the wallet: signed in, not activated yet
            a = new Account(uid, "", passport);
            state.accounts.add(a);
        }
        if (a.passport.length() == 0) {
            a.passport = passport;
        }
        a.hiidoToken = ServerState.str(d, "hiidoToken", "");
        String cookie = state.issueCookie(uid);
        r.addProperty("code", HjbServer.CODE_OK);
        r.addProperty("msg", "登录成功");
        r.addProperty("hjbcookie", cookie);
        r.addProperty("accountId", a.accountIdString());
        r.addProperty("accountName", a.accountName);
        return r;
    }

    /** getAccountInfo, as user/model/UserAccountInfo.from and JsonManager.parseAccountInfo read it. */
    JsonObject accountInfo(Account a) {
        JsonObject r = new JsonObject();
        r.addProperty("accountId", Long.parseLong(a.accountIdString()));
        r.addProperty("accountName", a.accountName);
        r.addProperty("nickName", a.nickName);
        r.addProperty("realName", a.realName);
        r.addProperty("idCard", a.idCard);
        r.addProperty("bindMobile", a.bindMobile);
        r.addProperty("availableAmount", a.balance.subtract(a.unLockAmount).max(BigDecimal.ZERO).intValue());
        r.addProperty("unLockAmount", a.unLockAmount);
        r.addProperty("authenticatedRealName", a.realName.length() > 0 && a.idCard.length() > 0);
        r.addProperty("duobaoWdStatus", hasUnclaimedWin(a) ? 1 : 0);
        r.addProperty("totalAmount", a.balance);
        r.addProperty("commission", a.commission);
        r.addProperty("yb", a.yb);
        r.addProperty("kjBindCardSize", a.bankCards);
        r.addProperty("duobaoCouponNumber", a.duobaoCoupons);
        r.addProperty("zmxyIdCert", a.zmxyIdCert);
        r.addProperty("zmxyIdNo", a.zmxyIdNo);
        r.addProperty("zmxyRealName", a.zmxyRealName);
        r.add("creditQueryRsp", credit(a));
        JsonObject point = new JsonObject();
        point.addProperty("totalPoint", String.valueOf(a.totalPoint));
        point.addProperty("lastEarnPoint", String.valueOf(a.lastEarnPoint));
        r.add("pointQueryRsp", point);
        r.add("showList", ServerState.arr(state.data, "showList"));
        return r;
    }

    private boolean hasUnclaimedWin(Account a) {
        for (ServerState.Activity act : state.activities) {
            if (act.dealTime != 0 && act.dealAccountId == a.accountId && a.accountId != 0) {
                return true;
            }
        }
        return false;
    }

    JsonObject queryUser(Account a) {
        JsonObject r = new JsonObject();
        r.addProperty("accountId", a.accountIdString());
        r.addProperty("accountName", a.accountName);
        r.addProperty("yyUid", String.valueOf(a.yyUid));
        r.addProperty("yyNo", a.yyno);
        r.addProperty("yyPassport", a.passport);
        r.addProperty("nickName", a.nickName);
        r.addProperty("realName", a.realName);
        r.addProperty("idCard", a.idCard);
        r.addProperty("bindMobile", a.bindMobile);
        r.addProperty("hasPayPwd", a.payPwdHash != null ? "true" : "false");
        r.addProperty("totalAmount", a.balance.toPlainString());
        r.addProperty("duobaoWdStatus", hasUnclaimedWin(a) ? 1 : 0);
        return r;
    }

    static JsonObject balance(Account a) {
        JsonObject r = new JsonObject();
        r.addProperty("totalAmount", a.balance.toPlainString());
        r.addProperty("availableAmount", a.balance.subtract(a.unLockAmount).max(BigDecimal.ZERO).toPlainString());
        r.addProperty("unLockAmount", a.unLockAmount.toPlainString());
        return r;
    }

    static JsonObject credit(Account a) {
        JsonObject r = new JsonObject();
        r.addProperty("availableCredit", a.availableCredit.toPlainString());
        r.addProperty("totalCredit", a.totalCredit.toPlainString());
        r.addProperty("paymentAmount", a.creditPayment.toPlainString());
        r.addProperty("remainDay", a.creditRemainDay);
        r.addProperty("state", a.creditState);
        r.addProperty("allowActiveState", a.creditAllowActive);
        return r;
    }

    private static boolean creditActivatable(Account a) {
        return "1".equals(a.creditState) && "1".equals(a.creditAllowActive);
    }

    private Answer activateCredit(Account a) {
        if (!creditActivatable(a)) {
            return Answer.fail(HjbServer.CODE_FAIL, "暂不能激活信用额度");
        }
        a.creditState = "2";
        a.availableCredit = a.totalCredit.subtract(a.creditPayment);
        JsonObject r = credit(a);
        // the activation's outcome, as CreditActiveVerifyActivity reads it: 1 activated
        r.addProperty("state", "1");
        return Answer.ok(r);
    }

    /** getNotifyMsg: messages older than createTime (seconds; 0 = now), newest first; they become read. */
    private Answer notifyMessages(Call c) {
        long cursor = c.number("createTime", 0);
        if (cursor <= 0) {
            cursor = Long.MAX_VALUE;
        }
        int count = (int) c.number("count", 10);
        List<Message> list = new ArrayList<Message>();
        for (Message m : c.me().messages) {
            if (m.createTime < cursor) {
                list.add(m);
            }
        }
        Collections.sort(list, new Comparator<Message>() {
            @Override
            public int compare(Message x, Message y) {
                return Long.compare(y.createTime, x.createTime);
            }
        });
        JsonArray r = new JsonArray();
        for (int i = 0; i < list.size() && i < count; i++) {
            Message m = list.get(i);
            m.read = true;
            JsonObject o = new JsonObject();
            o.addProperty("title", m.title);
            o.addProperty("content", m.content);
            o.addProperty("createTime", m.createTime);
            if (m.action != null) {
                JsonObject click = new JsonObject();
                click.add("action", m.action);
                o.add("userClickAction", click);
            }
            r.add(o);
        }
        return Answer.ok(r);
    }

    private Answer infoByNo(String yyno) {
        long uid = state.yyUidOfNo(yyno);
        if (uid == 0) {
            return Answer.fail(HjbServer.CODE_USER_NOT_EXIST, "用户不存在");
        }
        JsonObject r = new JsonObject();
        r.addProperty("nickname", state.nickNameOf(uid));
        r.addProperty("yyuid", String.valueOf(uid));
        r.addProperty("yyno", yyno);
        return Answer.ok(r);
    }

    /** sendsms: to the mobile given, or else to the bound one; answers the mobileVfyStr. */
    private Answer sendSms(Call c) {
        Account a = c.me();
        String mobile = c.str("mobile");
        if (mobile == null || mobile.trim().length() == 0) {
            mobile = a.bindMobile;
        }
        mobile = mobile.trim();
        if (mobile.length() == 0) {
            return Answer.fail(CODE_NO_MOBILE, "请先绑定手机号");
        }
        if (!mobile.matches("1\\d{10}")) {
            return Answer.fail(HjbServer.CODE_BAD_PARAM, "手机号码格式不正确");
        }
        ServerState.Sms s = state.newSms(a, mobile, (int) c.number("scene", 0));
        System.out.println("HjbServer: SMS to " + mobile + " code " + s.code);
        JsonObject r = new JsonObject();
        r.addProperty("mobileVfyStr", s.vfyStr);
        return Answer.ok(r);
    }

    /** getpwdvfy: a challenge for the pay password; payments above the data file's limit need SMS too. */
    private Answer pwdVfy(Call c) {
        Account a = c.me();
        if (a.payPwdHash == null) {
            return Answer.fail(CODE_NO_PAY_PWD, "请先设置支付密码");
        }
        ServerState.PwdVfy v = new ServerState.PwdVfy();
        v.account = a;
        BigDecimal limit = ServerState.money(ServerState.str(state.data, "smsAbovePayAmount", "1000000"));
        v.needSms = c.number("scene", 0) == 3 && c.money("amount").compareTo(limit) > 0;
        String vfyStr = state.newToken(12);
        state.pwdVfy.put(vfyStr, v);
        JsonObject r = new JsonObject();
        r.addProperty("pwdVfyStr", vfyStr);
        r.addProperty("needSmsCode", v.needSms ? "1" : "0");
        return Answer.ok(r);
    }

    /**
     * Checks the pay password of a request carrying pwdVfyStr and pwd (= MD5(payPwdHash + pwdVfyStr),
     * MD5Util.toMD5PayPwd) and, when the challenge asked for it, mobileVfyStr and smsCode.
     * Answers null when they are right.
     */
    static Answer checkPayPassword(ServerState state, Call c) {
        return checkPayPassword(state, c, "pwd");
    }

    /** The same check with the answer to the challenge under another key (modifypwd's oldPwd). */
    static Answer checkPayPassword(ServerState state, Call c, String pwdKey) {
        Account a = c.me();
        if (a.payPwdHash == null) {
            return Answer.fail(CODE_NO_PAY_PWD, "请先设置支付密码");
        }
        if (a.pwdFailures >= MAX_PWD_FAILURES) {
            return Answer.fail(CODE_PAY_PWD_LIMIT, "支付密码尝试错误的次数过多，3小时后重试");
        }
        String vfyStr = c.str("pwdVfyStr");
        // the challenge stays valid: the cashier retries with the same one (after a refused password or
        // SMS code, or a third-party part left unpaid)
        ServerState.PwdVfy v = vfyStr == null ? null : state.pwdVfy.get(vfyStr);
        if (v == null || v.account != a) {
            return Answer.fail(CODE_PAY_PWD_ERROR, "支付密码错误");
        }
        String pwd = c.str(pwdKey);
        if (pwd == null || !pwd.equals(HjbServer.md5(a.payPwdHash + vfyStr))) {
            a.pwdFailures++;
            return Answer.fail(CODE_PAY_PWD_ERROR, "支付密码错误");
        }
        a.pwdFailures = 0;
        if (v.needSms && !state.checkSms(a, c.str("mobileVfyStr"), c.str("smsCode"), null)) {
            return Answer.fail(CODE_SMS_WRONG, "短信验证码错误");
        }
        return null;
    }

    /** active: activates the wallet of a signed-in YY user (accountId 10000) and gives it its accountId. */
    private Answer activate(Call c) {
        Account a = c.me();
        if (a.isActivated()) {
            return Answer.fail(HjbServer.CODE_FAIL, "账户已激活");
        }
        String mobile = c.str("mobile");
        String vfyStr = c.str("mobileVfyStr");
        if (vfyStr != null && vfyStr.length() > 0) {
            if (!state.checkSms(a, vfyStr, c.str("smsCode"), mobile)) {
                return Answer.fail(CODE_SMS_WRONG, "短信验证码错误");
            }
            a.bindMobile = mobile;
        }
        String pwd = c.str("pwd");
        if (pwd != null && pwd.length() > 0) {
            a.payPwdHash = pwd;
            a.realName = HjbServer.nz(c.str("realName"));
            a.idCard = HjbServer.nz(c.str("idCard"));
            a.accountName = a.realName;
        }
        a.accountId = state.nextAccountId();
        if (a.accountName.length() == 0) {
            a.accountName = a.passport;
        }
        a.addMessage("欢迎使用欢聚宝", "您的欢聚宝账户已激活。", state.now(), null);
        JsonObject mini = new JsonObject();
        mini.addProperty("account_id", a.accountId);
        mini.addProperty("yyuid", a.yyUid);
        JsonObject r = new JsonObject();
        r.add("miniUserInfo", new JsonPrimitive(mini.toString()));
        r.addProperty("accountId", String.valueOf(a.accountId));
        return Answer.ok(r);
    }

    /**
     * adduserinfo: with the SMS code sent to the new mobile (which becomes the bound one) or, with
     * none, to the bound mobile, sets the pay password, real name and ID card.
     */
    private Answer addUserInfo(Call c) {
        Account a = c.me();
        String mobile = c.str("newMobile");
        boolean newMobile = mobile != null && mobile.length() > 0;
        if (!state.checkSms(a, c.str("mobileVfyStr"), c.str("smsCode"), newMobile ? mobile : a.bindMobile)) {
            return Answer.fail(CODE_SMS_WRONG, "短信验证码错误");
        }
        if (newMobile) {
            a.bindMobile = mobile;
        }
        String pwd = c.str("pwd");
        if (pwd != null && pwd.length() > 0) {
            a.payPwdHash = pwd;
        }
        String realName = c.str("realName");
        if (realName != null && realName.length() > 0) {
            a.realName = realName;
        }
        String idCard = c.str("idCard");
        if (idCard != null && idCard.length() > 0) {
            a.idCard = idCard;
        }
        return Answer.ok(queryUser(a));
    }

    static JsonElement str(String s) {
        return new JsonPrimitive(s);
    }
}
