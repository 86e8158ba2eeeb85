/*
 * Describes a navigation action by name plus an optional parameter map, and turns it into an
 * activity launch. execute maps each known action name to a fixed screen, or for h5 to a web view
 * built from the parameters; isApply reports whether the name is one that execute can launch.
 * Unknown names fall through both switches, so execute does nothing and isApply returns false.
 */
package com.yy.huanjubao.common.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yy.huanjubao.commission.ui.CommissionActivity;
import com.yy.huanjubao.common.WebviewActivity;
import com.yy.huanjubao.credit.ui.CreditHomeActivity;
import com.yy.huanjubao.entrance.ui.ScanPayActivity;
import com.yy.huanjubao.eyjb.ui.EyjbMainActivity;
import com.yy.huanjubao.finance.ui.YYFinancingActivity;
import com.yy.huanjubao.rank.ui.RankMainActivity;
import com.yy.huanjubao.ybrecharge.ui.CardCollectionActivity;
import com.yy.huanjubao.ybrecharge.ui.PhoneRechargeActivity;
import com.yy.huanjubao.ybrecharge.ui.QBRechargeActivity;
import com.yy.huanjubao.ybrecharge.ui.YBRechargeActivity;
import com.yy.huanjubao.ybrecharge.ui.YYMemberActivity;

import java.util.Map;

public class ActionBean {
    private String action;
    /**
     * Read only by the h5 action, which expects String values for url, title and loginMethod and a
     * Boolean for needLogin.
     */
    private Map<String, Object> param;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Map<String, Object> getParam() {
        return param;
    }

    public void setParam(Map<String, Object> param) {
        this.param = param;
    }

    public void execute(Context context) {
        // action must be non-null, since a switch on a null String throws NullPointerException;
        // matching is exact and case-sensitive.
        switch (action) {
            case "ybRecharge":
                nextActivity(context, YBRechargeActivity.class);
                break;
            case "qbRecharge":
                nextActivity(context, QBRechargeActivity.class);
                break;
            case "phoneRecharge":
                nextActivity(context, PhoneRechargeActivity.class);
                break;

            case "xwhf":
                nextActivity(context, CreditHomeActivity.class);
                break;

            case "point":
                nextActivity(context, YYFinancingActivity.class);
                break;

            // beifu is accepted but launches nothing, and isApply returns false for it.
            case "beifu":
                break;

            case "yongjin":
                nextActivity(context, CommissionActivity.class);
                break;

            case "saoma":
                nextActivity(context, ScanPayActivity.class);
                break;

            case "eyjb":
                nextActivity(context, EyjbMainActivity.class);
                break;

            case "cardColletion":
                nextActivity(context, CardCollectionActivity.class);
                break;

            case "yyvip":
                nextActivity(context, YYMemberActivity.class);
                break;

            case "yyband":
                nextActivity(context, RankMainActivity.class);
                break;

            case "h5":
                // A missing map or an empty or absent url means nothing is launched; a value of
                // the wrong type throws ClassCastException at its cast.
                if (param != null) {
                    String url = (String) param.get("url");
                    String title = (String) param.get("title");
                    String method = (String) param.get("loginMethod");
                    Boolean needLogin = (Boolean) param.get("needLogin");

                    if (url != null && !url.isEmpty()) {
                        Intent intent = new Intent(context, WebviewActivity.class);
                        intent.putExtra("url", (String) param.get("url"));

                        if (title != null) {
                            intent.putExtra("title", (String) param.get("title"));
                        }

                        if (method != null) {
                            // The extra keys differ from the parameter keys: loginMethod goes out
                            // as method and needLogin as need_login.
                            intent.putExtra("method", method);
                        }

                        if (needLogin != null) {
                            intent.putExtra("need_login", needLogin);
                        }
                        // title, method and need_login are added only when present, so the
                        // receiving screen finds them absent rather than null.
                        context.startActivity(intent);
                    }
                }
                break;
        }
    }

    /**
     * The case list must track execute: every name here has a branch there that can launch a
     * screen, and beifu, which launches nothing, is left out.
     */
    public boolean isApply() {
        boolean succ = false;

        switch (action) {
            case "ybRecharge":
            case "qbRecharge":
            case "phoneRecharge":
            case "xwhf":
            case "point":
            case "yongjin":
            case "saoma":
            case "eyjb":
            case "cardColletion":
            case "yyvip":
            case "yyband":
            case "h5":
                succ = true;
                break;
        }

        return succ;
    }

    /**
     * Starts the given screen from the context with an empty extras bundle.
     */
    private void nextActivity(Context context, Class activityClass) {
        Intent intent = new Intent(context, activityClass);
        Bundle extras = new Bundle();

        intent.putExtras(extras);
        context.startActivity(intent);
    }
}
