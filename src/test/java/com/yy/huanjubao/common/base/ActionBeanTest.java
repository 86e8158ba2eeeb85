/*
 * Checks that each action name ActionBean accepts reports isApply and, when executed on a plain
 * Robolectric activity, starts the matching screen, while names it does not accept start nothing.
 * The h5 action is followed further: its param map becomes WebviewActivity extras, and without a
 * url it starts nothing. Every check reads and pops the activity's next started intent, so each
 * execute must be matched by exactly one read.
 */
package com.yy.huanjubao.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ActionBean's action table, which the home menu, the ads and the message rows go through. */
@RunWith(RobolectricTestRunner.class)
public class ActionBeanTest {

    /**
     * One host activity serves the whole class. Its started-intent queue is drained after each
     * execute, so a leftover intent would shift the next assertion.
     */
    private final Activity context = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Builds an ActionBean through its setters only, with param either a map or null, as the table
     * rows and the h5 cases need it.
     */
    private static ActionBean action(String name, Map<String, Object> param) {
        ActionBean a = new ActionBean();
        a.setAction(name);
        a.setParam(param);
        return a;
    }

    @Test
    public void eachActionOpensItsScreenAndBeifuOrUnknownOpenNothing() {
        // Each row pairs an action name with the activity class it must open. Names are compared
        // exactly as written, so cardColletion must match ActionBean's own spelling.
        Object[][] table = {
            {"ybRecharge", YBRechargeActivity.class}, {"qbRecharge", QBRechargeActivity.class},
            {"phoneRecharge", PhoneRechargeActivity.class}, {"xwhf", CreditHomeActivity.class},
            {"point", YYFinancingActivity.class}, {"yongjin", CommissionActivity.class},
            {"saoma", ScanPayActivity.class}, {"eyjb", EyjbMainActivity.class},
            {"cardColletion", CardCollectionActivity.class}, {"yyvip", YYMemberActivity.class},
            {"yyband", RankMainActivity.class},
        };
        for (Object[] row : table) {
            ActionBean a = action((String) row[0], null);
            assertTrue(a.isApply());
            a.execute(context);
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        }
        // These names report isApply false, and executing them leaves the queue empty, so
        // getNextStartedActivity returns null.
        for (String name : new String[] {"beifu", "shengdaRecharge"}) {
            ActionBean a = action(name, null);
            assertFalse(a.isApply());
            a.execute(context);
            assertNull(shadowOf(context).getNextStartedActivity());
        }
    }

    @Test
    public void h5OpensTheWebViewWithItsParamsAndNeedsAnUrl() {
        Map<String, Object> param = new HashMap<String, Object>();
        // needLogin goes into the map as a Boolean object and arrives as the need_login boolean
        // extra, while loginMethod arrives under the extra key method.
        param.put("url", "https://pay.example/hjb/page/activity");
        param.put("title", "充值有礼");
        param.put("loginMethod", "hjbLogin");
        param.put("needLogin", Boolean.TRUE);
        ActionBean h5 = action("h5", param);
        assertTrue(h5.isApply());
        h5.execute(context);
        Intent web = shadowOf(context).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://pay.example/hjb/page/activity", web.getStringExtra("url"));
        assertEquals("充值有礼", web.getStringExtra("title"));
        assertEquals("hjbLogin", web.getStringExtra("method"));
        assertTrue(web.getBooleanExtra("need_login", false));

        // A map without url and a null map must both start nothing. One null check after both
        // executes covers the two cases, because it is null only if neither added an intent.
        param.remove("url");
        h5.execute(context);
        action("h5", null).execute(context);
        assertNull(shadowOf(context).getNextStartedActivity());
    }
}
