/*
 * Stand-in for the YY UDB sign-in SDK (com.yy.android.udbopensdk.OpenUdbSdk), which no registry
 * serves. Only the members the app calls.
 *
 * It signs in against a small in-memory account table instead of the YY servers. Seeded accounts
 * (account / password -> uid, passport, yy number):
 *   hjbtest   / test1234 -> 50000001, hjbtest,   900000001
 *   hjbuser2  / pass5678 -> 50000002, hjbuser2,  900000002
 *   hjbnew    / new12345 -> 50000003, hjbnew,    900000003
 *   hjbbanned / ban12345 -> 50000004, hjbbanned, 900000004 (banned: answers resCode 18)
 * The account may be typed as the account name, the passport or the yy number.
 *
 * Answers (LoginAck2.resCode): 0 signed in (yyuid, loginData.passport, loginData.yyid);
 * 3 unknown account or wrong password; after 3 wrong passwords in a row an account needs a
 * picture code: 1 with picId/picData, to be sent back with the six-argument LoginWithPassword;
 * 18 banned; 5 ShortcutLogin for a uid it does not know; 6 a second-factor login when none is
 * pending (no account here asks for a second factor).
 * Every answer reaches the listener like the real SDK's, later and off the caller's stack: it is
 * posted to the main Looper, behind whatever the caller queued while calling, as a network answer
 * would be (LoginActivity queues the showing of its progress dialog, which the answer dismisses).
 *
 * Tickets: ExchangeTicket / ExchangeTicketByte(uid, appId) answer a JumpCode whose getOtps() are
 * the UTF-8 bytes of "otp-" + uid, whatever the appId. The app sends Base64Tools.encode of those
 * bytes (standard Base64, no line breaks) as its login token, so a server accepts the token for
 * uid U exactly when token == Base64("otp-" + U).
 *
 * Test-only: addAccount(...) adds an account, setBanned(...) bans one, resetAccounts() restores the
 * seeded table, lastPicId() names the latest picture code and
 * getPicCode(picId) tells the text drawn on a picture code.
 */
package com.yy.android.udbopensdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.callback.OnResultListener;
import com.yy.android.udbopensdk.entity.GetPicCodeAck;
import com.yy.android.udbopensdk.entity.JumpCode;
import com.yy.android.udbopensdk.entity.LoginAck2;
import com.yy.android.udbopensdk.entity.SendSmsCodeAck2;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public enum OpenUdbSdk {
    INSTANCE;

    private static final String TAG = "OpenUdbSdk";

    public static final int RES_SUCCESS = 0;
    public static final int RES_NEED_PIC_CODE = 1;
    public static final int RES_WRONG_PASSWORD = 3;
    public static final int RES_SESSION_INVALID = 5;
    public static final int RES_NO_PENDING_VERIFY = 6;
    public static final int RES_BANNED = 18;

    /** Wrong passwords in a row after which an account needs a picture code. */
    private static final int MAX_FAILURES = 3;

    private static class Account {
        String account;
        String password;
        long uid;
        String passport;
        long yyno;
        boolean banned;
        int failures;

        Account(String account, String password, long uid, String passport, long yyno, boolean banned) {
            this.account = account;
            this.password = password;
            this.uid = uid;
            this.passport = passport;
            this.yyno = yyno;
            this.banned = banned;
        }
    }

    private static final List<Account> accounts = new ArrayList<Account>();
    private static final Map<String, String> picCodes = new HashMap<String, String>();
    private static final Random random = new Random();
    private static int picSeq = 0;

    static {
        resetAccounts();
    }

    /** Test-only: restores the seeded account table and forgets picture codes. */
    public static synchronized void resetAccounts() {
        accounts.clear();
        picCodes.clear();
        accounts.add(new Account("hjbtest", "test1234", 50000001L, "hjbtest", 900000001L, false));
        accounts.add(new Account("hjbuser2", "pass5678", 50000002L, "hjbuser2", 900000002L, false));
        accounts.add(new Account("hjbnew", "new12345", 50000003L, "hjbnew", 900000003L, false));
        accounts.add(new Account("hjbbanned", "ban12345", 50000004L, "hjbbanned", 900000004L, true));
    }

    /** Test-only: adds an account to the table. */
    public static synchronized void addAccount(String account, String password, long uid, String passport, long yyno) {
        accounts.add(new Account(account, password, uid, passport, yyno, false));
    }

    /** Test-only: the text drawn on the picture code with this id, or null. */
    public static synchronized String getPicCode(String picId) {
        return picCodes.get(picId);
    }

    /** Test-only: the id of the picture code handed out last, or null. */
    public static synchronized String lastPicId() {
        return picSeq == 0 ? null : "pic" + picSeq;
    }

    /** Test-only: bans (or lifts the ban on) an account; its logins then answer 18. */
    public static synchronized void setBanned(String account, boolean banned) {
        find(account).banned = banned;
    }

    public void LoginWithPassword(String account, String pwd, Object ext, OnResultListener l) {
        deliver(l, login(account, pwd, null, null, false));
    }

    public void LoginWithPassword(String account, String pwd, String picId, String picCode, Object ext,
            OnResultListener l) {
        deliver(l, login(account, pwd, picId, picCode, true));
    }

    public void LoginWithMobileToken(String code, Object ext, OnResultListener l) {
        deliver(l, refusal(RES_NO_PENDING_VERIFY));
    }

    public void LoginWithHWToken(String code, Object ext, OnResultListener l) {
        deliver(l, refusal(RES_NO_PENDING_VERIFY));
    }

    public void LoginWithSMSCode(String code, Object ext, OnResultListener l) {
        deliver(l, refusal(RES_NO_PENDING_VERIFY));
    }

    public void GetSMSCodeByPwd(String account, String pwd, Object ext, OnResultListener l) {
        SendSmsCodeAck2 ack = new SendSmsCodeAck2();
        synchronized (OpenUdbSdk.class) {
            Account acc = find(account);
            ack.resCode = (acc != null && acc.password.equals(pwd)) ? RES_SUCCESS : RES_WRONG_PASSWORD;
        }
        deliver(l, ack);
    }

    public void ShortcutLogin(long yyuid, OnResultListener l) {
        LoginAck2 ack;
        synchronized (OpenUdbSdk.class) {
            Account acc = null;
            for (Account a : accounts) {
                if (a.uid == yyuid) {
                    acc = a;
                    break;
                }
            }
            if (acc == null) {
                ack = refusal(RES_SESSION_INVALID);
            } else if (acc.banned) {
                ack = refusal(RES_BANNED);
            } else {
                ack = success(acc);
            }
        }
        deliver(l, ack);
    }

    public void ExchangeTicket(long yyuid, String appId, OnResultListener l) {
        deliver(l, ExchangeTicketByte(yyuid, appId));
    }

    public JumpCode ExchangeTicketByte(long yyuid, String appId) {
        return new JumpCode(("otp-" + yyuid).getBytes(Charset.forName("UTF-8")));
    }

    public void refreshIdentifyCode(OnResultListener l) {
        GetPicCodeAck ack = new GetPicCodeAck();
        synchronized (OpenUdbSdk.class) {
            ack.strInternalId = newPicCode();
            ack.imgByte = drawPicCode(picCodes.get(ack.strInternalId));
        }
        deliver(l, ack);
    }

    /** Forgets the account the SDK would keep for ShortcutLogin; this stand-in keeps none. */
    public void clearDbAccount() {
        Log.d(TAG, "clearDbAccount");
    }

    private static synchronized LoginAck2 login(String account, String pwd, String picId, String picCode,
            boolean withPicCode) {
        Account acc = find(account);
        if (acc != null && acc.failures >= MAX_FAILURES) {
            String expected = withPicCode && picId != null ? picCodes.remove(picId) : null;
            if (expected == null || picCode == null || !expected.equalsIgnoreCase(picCode.trim())) {
                LoginAck2 ack = refusal(RES_NEED_PIC_CODE);
                ack.picId = newPicCode();
                ack.picData = drawPicCode(picCodes.get(ack.picId));
                return ack;
            }
        }
        if (acc == null || !acc.password.equals(pwd)) {
            if (acc != null) {
                acc.failures++;
            }
            return refusal(RES_WRONG_PASSWORD);
        }
        if (acc.banned) {
            return refusal(RES_BANNED);
        }
        acc.failures = 0;
        return success(acc);
    }

    private static Account find(String account) {
        if (account == null) {
            return null;
        }
        String key = account.trim();
        for (Account a : accounts) {
            if (key.equals(a.account) || key.equals(a.passport) || key.equals(String.valueOf(a.yyno))) {
                return a;
            }
        }
        return null;
    }

    private static LoginAck2 success(Account acc) {
        LoginAck2 ack = new LoginAck2();
        ack.resCode = RES_SUCCESS;
        ack.yyuid = acc.uid;
        ack.loginData = new LoginAck2.LoginData();
        ack.loginData.passport = acc.passport;
        ack.loginData.yyid = acc.yyno;
        return ack;
    }

    private static LoginAck2 refusal(int resCode) {
        LoginAck2 ack = new LoginAck2();
        ack.resCode = resCode;
        return ack;
    }

    private static String newPicCode() {
        String id = "pic" + (++picSeq);
        picCodes.put(id, String.valueOf(1000 + random.nextInt(9000)));
        return id;
    }

    private static byte[] drawPicCode(String code) {
        Bitmap bm = Bitmap.createBitmap(120, 48, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(32);
        canvas.drawText(code, 14, 36, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        bm.recycle();
        return out.toByteArray();
    }

    private static void deliver(final OnResultListener l, final IUdbResult result) {
        if (l == null) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        // Posted twice, so the answer comes after whatever the caller queued in the same turn.
        main.post(new Runnable() {
            @Override
            public void run() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onResult(result);
                    }
                });
            }
        });
    }
}
