/*
 * Part of the wallet server stand-in (see HjbServer): the account-security endpoints as
 * user/api/UserApi, ToolApi, pay/api/TradeApi and the settings, profile and real-name screens read
 * them: changing the pay password (modifypwd) and the bound phone (modifyphone), binding a phone
 * (setphone), the Y币 consumption lock (yb/getuserps, yb/resetuserps), the version history
 * (getVersionHistory) and real-name authentication (queryAuthUser, duobao/uploadIdFile and the
 * real-name gateway that queryAuthUser names as requestUrl, callback/gateWay/applyRealName, which
 * answers plain JSON to AbstractApi.postExternUrl). The pay password is the account's
 * (ServerState.Account.payPwdHash, checked by UserEndpoints.checkPayPassword), the phone its
 * bindMobile and the SMS codes those UserEndpoints.sendsms sent; locks, uploaded ID photos,
 * real-name tokens and requests are kept here, one instance per ServerState (of(state)). Version
 * history and real-name settings are seeded from account-data.json beside this file.
 */
package com.yy.huanjubao.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yy.huanjubao.stub.server.HjbServer.Answer;
import com.yy.huanjubao.stub.server.HjbServer.Call;
import com.yy.huanjubao.stub.server.HjbServer.Upload;
import com.yy.huanjubao.stub.server.ServerState.Account;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class AccountEndpoints {

    public static final String DATA_FILE = "account-data.json";

    static final int CODE_PWD_LIMIT_DAY = -400007095;
    static final int CODE_MOBILE_REPEAT = -400007026;
    static final int CODE_MOBILE_BOUND = -400007027;

    /** yb/resetuserps commands and the lockStat / code values of the Y币 service. */
    static final String LOCK = "DJYB";
    static final String UNLOCK = "JDYB";

    private static final Map<ServerState, AccountEndpoints> INSTANCES = new WeakHashMap<ServerState, AccountEndpoints>();

    private final ServerState state;
    private final JsonObject data;
    /** YY uids whose Y币 consumption is locked. */
    private final Set<Long> ybLocked = new HashSet<Long>();
    /** ID photos uploaded (duobao/uploadIdFile), by the id handed back. */
    private final Map<String, IdPhoto> idPhotos = new HashMap<String, IdPhoto>();
    /** Real-name tokens handed out by queryAuthUser, by token. */
    private final Map<String, Account> realNameTokens = new HashMap<String, Account>();
    private final List<RealNameRequest> realNameRequests = new ArrayList<RealNameRequest>();

    /** The account endpoints (and their state) of this server state. */
    public static AccountEndpoints of(ServerState state) {
        synchronized (INSTANCES) {
            AccountEndpoints e = INSTANCES.get(state);
            if (e == null) {
                e = new AccountEndpoints(state, ServerState.readSeed(DATA_FILE));
                INSTANCES.put(state, e);
            }
            return e;
        }
    }

    AccountEndpoints(ServerState state, JsonObject data) {
        this.state = state;
        this.data = data;
    }

    // ---- what tests read and arrange ----

    public boolean isYbLocked(long yyUid) {
        synchronized (state) {
            return ybLocked.contains(yyUid);
        }
    }

    public void setYbLocked(long yyUid, boolean locked) {
        synchronized (state) {
            if (locked) {
                ybLocked.add(yyUid);
            } else {
                ybLocked.remove(yyUid);
            }
        }
    }

    /** How many ID photos the account of this YY uid has uploaded. */
    public int idPhotoCount(long yyUid) {
        synchronized (state) {
            int n = 0;
            for (IdPhoto p : idPhotos.values()) {
                if (p.account.yyUid == yyUid) {
                    n++;
                }
            }
            return n;
        }
    }

    /** The real-name requests the gateway accepted, oldest first. */
    public List<RealNameRequest> realNameRequests() {
        synchronized (state) {
            return new ArrayList<RealNameRequest>(realNameRequests);
        }
    }

    // ---- endpoints ----

    Answer handle(String name, Call c) {
        if ("modifypwd".equals(name)) {
            return modifyPwd(c);
        } else if ("modifyphone".equals(name)) {
            return modifyPhone(c);
        } else if ("setphone".equals(name)) {
            return setPhone(c);
        } else if ("yb/getuserps".equals(name)) {
            JsonObject r = new JsonObject();
            r.addProperty("lockStat", ybLocked.contains(c.me().yyUid) ? "1" : "2");
            return Answer.ok(r);
        } else if ("yb/resetuserps".equals(name)) {
            return resetYbLock(c);
        } else if ("getVersionHistory".equals(name)) {
            return versionHistory();
        } else if ("queryAuthUser".equals(name)) {
            return authUser(c.me());
        } else if ("duobao/uploadIdFile".equals(name)) {
            return uploadIdPhotos(c);
        }
        return null;
    }

    /** modifypwd: oldPwd answers a getpwdvfy challenge (as pwd does for a payment); newPwd is the new hash. */
    private Answer modifyPwd(Call c) {
        Answer wrong = UserEndpoints.checkPayPassword(state, c, "oldPwd");
        if (wrong != null) {
            return wrong.code == UserEndpoints.CODE_PAY_PWD_LIMIT
                    ? Answer.fail(CODE_PWD_LIMIT_DAY, "输入错误密码次数超限，请24小时后重试") : wrong;
        }
        c.me().payPwdHash = c.required("newPwd");
        return Answer.ok(new JsonObject());
    }

    /**
     * modifyphone: SMS codes sent to the old and to the new number, and the pay password when the
     * account has one; the new number becomes the bound one.
     */
    private Answer modifyPhone(Call c) {
        Account a = c.me();
        if (a.bindMobile.length() == 0) {
            return Answer.fail(UserEndpoints.CODE_NO_MOBILE, "请先绑定手机号");
        }
        String mobile = c.required("newMobile");
        Answer bad = checkNewMobile(a, mobile);
        if (bad != null) {
            return bad;
        }
        if (a.payPwdHash != null) {
            Answer wrong = UserEndpoints.checkPayPassword(state, c, "pwd");
            if (wrong != null) {
                return wrong;
            }
        }
        String oldVfy = c.str("oldMobileVfyStr");
        String newVfy = c.str("newMobileVfyStr");
        if (!smsMatches(a, oldVfy, c.str("oldSmsCode"), a.bindMobile)) {
            return Answer.fail(UserEndpoints.CODE_SMS_WRONG, "原手机短信验证码错误");
        }
        if (!smsMatches(a, newVfy, c.str("newSmsCode"), mobile)) {
            return Answer.fail(UserEndpoints.CODE_SMS_WRONG, "新手机短信验证码错误");
        }
        state.smsByVfyStr.remove(oldVfy);
        state.smsByVfyStr.remove(newVfy);
        a.bindMobile = mobile;
        return Answer.ok(boundMobile(a));
    }

    /** setphone: binds a first phone with the SMS code sent to it. */
    private Answer setPhone(Call c) {
        Account a = c.me();
        if (a.bindMobile.length() > 0) {
            return Answer.fail(CODE_MOBILE_BOUND, "您已经绑定过手机号");
        }
        String mobile = c.required("newMobile");
        Answer bad = checkNewMobile(a, mobile);
        if (bad != null) {
            return bad;
        }
        if (!state.checkSms(a, c.str("newMobileVfyStr"), c.str("newSmsCode"), mobile)) {
            return Answer.fail(UserEndpoints.CODE_SMS_WRONG, "短信验证码错误");
        }
        a.bindMobile = mobile;
        return Answer.ok(boundMobile(a));
    }

    private Answer checkNewMobile(Account a, String mobile) {
        if (!mobile.matches("1\\d{10}")) {
            return Answer.fail(HjbServer.CODE_BAD_PARAM, "手机号码格式不正确");
        }
        for (Account other : state.accounts) {
            if (mobile.equals(other.bindMobile)) {
                return Answer.fail(CODE_MOBILE_REPEAT, "手机已被注册");
            }
        }
        return null;
    }

    /** Whether an SMS challenge is right, without using it up (ServerState.checkSms does). */
    private boolean smsMatches(Account a, String vfyStr, String code, String mobile) {
        ServerState.Sms s = vfyStr == null ? null : state.smsByVfyStr.get(vfyStr);
        return s != null && s.account == a && code != null && s.code.equals(code.trim()) && s.mobile.equals(mobile);
    }

    private static JsonObject boundMobile(Account a) {
        JsonObject r = new JsonObject();
        r.addProperty("bindMobile", a.bindMobile);
        return r;
    }

    /** yb/resetuserps: DJYB locks, JDYB unlocks; code "1" when the lock changed, "2" when it already was so. */
    private Answer resetYbLock(Call c) {
        String command = c.required("command");
        boolean lock;
        if (LOCK.equals(command)) {
            lock = true;
        } else if (UNLOCK.equals(command)) {
            lock = false;
        } else {
            throw new HjbServer.BadParam("command");
        }
        long uid = c.me().yyUid;
        JsonObject r = new JsonObject();
        if (ybLocked.contains(uid) == lock) {
            r.addProperty("code", "2");
        } else {
            if (lock) {
                ybLocked.add(uid);
            } else {
                ybLocked.remove(uid);
            }
            r.addProperty("code", "1");
        }
        return Answer.ok(r);
    }

    /** getVersionHistory: the versions released up to the newest one, newest first. */
    private Answer versionHistory() {
        JsonArray r = new JsonArray();
        for (JsonElement e : ServerState.arr(data, "versionHistory")) {
            String v = ServerState.str(e.getAsJsonObject(), "version", "0");
            if (compareVersions(v, state.newestVersion) <= 0) {
                r.add(e);
            }
        }
        return Answer.ok(r);
    }

    static int compareVersions(String x, String y) {
        String[] a = x.split("\\.");
        String[] b = y.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int p = i < a.length ? Integer.parseInt(a[i]) : 0;
            int q = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * queryAuthUser: the form the app posts to the real-name gateway (requestUrl). Name and ID
     * number count as certified when the account holds them, the phone when one is bound.
     */
    private Answer authUser(Account a) {
        JsonObject zmxy = ServerState.obj(data, "zmxy");
        boolean idNoCert = idNoCertified(a);
        boolean phoneCert = a.bindMobile.length() > 0;
        byte[] b = new byte[10];
        state.random.nextBytes(b);
        String token = Base64.getEncoder().encodeToString(b);
        realNameTokens.put(token, a);
        JsonObject r = new JsonObject();
        r.addProperty("requestUrl", ServerState.str(zmxy, "requestUrl", ""));
        r.addProperty("idNoCert", String.valueOf(idNoCert));
        r.addProperty("phoneCert", String.valueOf(phoneCert));
        r.addProperty("name", idNoCert ? a.realName : "");
        r.addProperty("idNo", idNoCert ? a.idCard : "");
        r.addProperty("phone", a.bindMobile);
        r.addProperty("paramToken", HjbServer.urlEncode(token));
        r.addProperty("appId", ServerState.str(zmxy, "appId", ""));
        r.addProperty("yyuid", String.valueOf(a.yyUid));
        r.addProperty("userType", "1");
        r.addProperty("realNameType", "ZMXY");
        r.addProperty("certifyReturnUrl", ServerState.str(zmxy, "certifyReturnUrl", ""));
        r.addProperty("certifyNotifyUrl", ServerState.str(zmxy, "certifyNotifyUrl", ""));
        r.addProperty("ts", String.valueOf(state.now()));
        return Answer.ok(r);
    }

    /** duobao/uploadIdFile: keeps each file part (file1, file2 ...) and answers its id under the same name. */
    private Answer uploadIdPhotos(Call c) {
        if (c.files.isEmpty()) {
            throw new HjbServer.BadParam("file1");
        }
        JsonObject r = new JsonObject();
        for (Upload u : c.files) {
            if (u.bytes.length == 0) {
                throw new HjbServer.BadParam(u.field);
            }
            IdPhoto p = new IdPhoto();
            p.account = c.me();
            p.fileName = u.fileName;
            p.bytes = u.bytes;
            String id = "idpic-" + state.newToken(8);
            idPhotos.put(id, p);
            r.addProperty(u.field, id);
        }
        return Answer.ok(r);
    }

    /**
     * The real-name gateway (callback/gateWay/applyRealName), posted to as a plain form by
     * AbstractApi.postExternUrl: checks the token, the name and ID number (unless certified), the
     * phone (unless bound) and both ID photos, keeps the request and answers the parameters the
     * ZMXY SDK certifies with (certifyUrl as JSON of URL-encoded params, app_id and sign).
     */
    String gateway(String name, Map<String, String> form) {
        synchronized (state) {
            JsonObject r = new JsonObject();
            if (!"callback/gateWay/applyRealName".equals(name)) {
                return fail(r, "请求地址不存在");
            }
            Account a = realNameTokens.get(form.get("paramToken"));
            if (a == null) {
                return fail(r, "认证信息已过期，请重新进入");
            }
            boolean idNoCert = idNoCertified(a);
            String realName = idNoCert ? a.realName : HjbServer.nz(form.get("name")).trim();
            String idNo = idNoCert ? a.idCard : HjbServer.nz(form.get("idNo")).trim();
            String phone = a.bindMobile.length() > 0 ? a.bindMobile : HjbServer.nz(form.get("phone")).trim();
            if (realName.length() < 2) {
                return fail(r, "请输入真实姓名");
            }
            if (!idNoCert && !validIdCard(idNo)) {
                return fail(r, "身份证号码不正确");
            }
            if (!phone.matches("1\\d{10}")) {
                return fail(r, "手机号码不正确");
            }
            IdPhoto front = idPhotos.get(form.get("frontIdImage"));
            IdPhoto back = idPhotos.get(form.get("backIdImage"));
            if (front == null || back == null || front.account != a || back.account != a || front == back) {
                return fail(r, "请上传身份证正反面照片");
            }
            realNameTokens.remove(form.get("paramToken"));
            RealNameRequest req = new RealNameRequest();
            req.yyUid = a.yyUid;
            req.realName = realName;
            req.idNo = idNo;
            req.phone = phone;
            req.frontPhoto = front.bytes;
            req.backPhoto = back.bytes;
            req.bizNo = "ZM" + state.newDigits(16);
            realNameRequests.add(req);

            JsonObject zmxy = ServerState.obj(data, "zmxy");
            String params = "biz_no=" + req.bizNo + "&name=" + realName + "&cert_no=" + idNo;
            JsonObject sdk = new JsonObject();
            sdk.addProperty("params", HjbServer.urlEncode(params));
            sdk.addProperty("app_id", HjbServer.urlEncode(ServerState.str(zmxy, "appId", "")));
            sdk.addProperty("sign", HjbServer.urlEncode(HjbServer.md5(params + ServerState.str(zmxy, "signKey", ""))));
            r.addProperty("statusCode", "CODE_SUCCESS");
            r.addProperty("statusMsg", "");
            r.addProperty("certifyUrl", sdk.toString());
            return r.toString();
        }
    }

    private static String fail(JsonObject r, String msg) {
        r.addProperty("statusCode", "CODE_FAIL");
        r.addProperty("statusMsg", msg);
        return r.toString();
    }

    /** The wallet holds the account's real name and ID number (set when the pay password was set). */
    private static boolean idNoCertified(Account a) {
        return a.realName.length() > 0 && a.idCard.length() > 0;
    }

    /** An 18-character ID card number with its check character right. */
    static boolean validIdCard(String idNo) {
        if (idNo == null || !idNo.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNo.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return Character.toUpperCase(idNo.charAt(17)) == "10X98765432".charAt(sum % 11);
    }

    // ---- model ----

    static class IdPhoto {
        Account account;
        String fileName;
        byte[] bytes;
    }

    /** A real-name request the gateway accepted. */
    public static class RealNameRequest {
        public long yyUid;
        public String realName;
        public String idNo;
        public String phone;
        public byte[] frontPhoto;
        public byte[] backPhoto;
        public String bizNo;
    }

    // ---- seed data ----

}
