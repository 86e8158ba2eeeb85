package com.yy.huanjubao.eyjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.eyjb.ui.EyjbCalcRuleActivity;
import com.yy.huanjubao.eyjb.ui.EyjbJoinedListActivity;
import com.yy.huanjubao.eyjb.ui.EyjbOrderDetailActivity;
import com.yy.huanjubao.stub.server.DuobaoShop;
import com.yy.huanjubao.stub.server.ServerState.Activity;
import com.yy.huanjubao.user.ui.AddressAddActivity;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** D9 my records, D10 claiming a prize, D11 the draw's calculation; the delivery status rules. */
@RunWith(RobolectricTestRunner.class)
public class EyjbWinTest extends EyjbTestBase {

    /** D9: my rounds, newest first, four a page, with the draw, my numbers and the waiting filter. */
    @Test
    public void d9MyRecordsShowMyRoundsAndNumbers() throws Exception {
        signIn();
        EyjbJoinedListActivity records = myRecords();
        View root = records.getWindow().getDecorView();
        RecyclerView list = waitForRows(root, R.id.vRecycler, 4);
        assertEquals(4, list.getAdapter().getItemCount());

        View lost = rowWith(list, R.id.tvProductTitle, "电影票两张");
        assertEquals("未获得", text(lost, R.id.tvActivityStatus));
        assertEquals("欧皇小王", text(lost, R.id.tvLucker));
        assertEquals("15", text(lost, R.id.tvBuyCount));
        assertEquals("本期参与：5次", text(lost, R.id.tvJointCount));
        assertEquals(String.valueOf(round(2007).dealNumber), text(lost, R.id.tvDealNumber));
        View won = rowWith(list, R.id.tvProductTitle, "小米移动电源");
        assertEquals("聚宝成功", text(won, R.id.tvActivityStatus));
        assertEquals("恭喜你成功聚宝！", text(won, R.id.tvLucker));

        click(won.findViewById(R.id.tvShowNumber));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null
                        && viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我的所有宝号") != null;
            }
        });
        dialogView("共6个宝号，本期参与4次");
        ListView numbers = (ListView) findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 1; i <= 4; i++) {
            assertTrue(contains(numbers, "no" + (DuobaoShop.BASE_NUMBER + i - 1)));
        }
        assertFalse(contains(numbers, "no" + (DuobaoShop.BASE_NUMBER + 4)));
        dialogButton("确定");

        dragUp(list);
        waitForRows(root, R.id.vRecycler, 5);
        assertEquals("50 Y币", text(row(list, 4), R.id.tvProductTitle));

        click(records.findViewById(R.id.rbWaitting));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return records.findViewById(R.id.laNoRecord).getVisibility() == View.VISIBLE;
            }
        });
        click(records.findViewById(R.id.rbAll));
        list = waitForRows(root, R.id.vRecycler, 4);
        click(rowWith(list, R.id.tvProductTitle, "小米移动电源"));
        Intent detail = shadowOf(records).getNextStartedActivity();
        assertEquals(EyjbOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2001", detail.getStringExtra("activityId"));
        assertEquals("4", detail.getStringExtra("invokedTimes"));
    }

    private static final EyjbJoinedListActivity[] holder = new EyjbJoinedListActivity[1];

    private EyjbJoinedListActivity myRecords() {
        return open(EyjbJoinedListActivity.class, "accountId", String.valueOf(ME), "BACK_FLAG_START_MAIN_ACTIVITY", "true");
    }

    private Activity round(long id) {
        return server.getState().activity(id);
    }

    private static View findList(View v) {
        if (v instanceof ListView) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findList(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean contains(ListView list, Object item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                return true;
            }
        }
        return false;
    }
}
