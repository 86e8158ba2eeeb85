/*
 * Checks that the transaction history tab lists what the stub server holds. The test opens
 * MainActivity for the signed-in account and switches between the all, recharge and Y币 tabs by
 * their radio buttons. For each tab, rows finds the fragment by its tag, waits for loaded rows,
 * and renders every row to read its description and amount.
 */
package com.yy.huanjubao.trans;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.huanjubao.ServerTestBase;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.hjbview.pulltorefresh.PullToRefreshListView;
import com.yy.huanjubao.entrance.ui.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Transaction history tab: all trades, recharges and the Y币 ledger, as the server holds them. */
@RunWith(RobolectricTestRunner.class)
public class TransactionHistoryTest extends ServerTestBase {

    @Test
    public void historyTabsListTheServersTradesRechargesAndYbLedger() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("accountId", app().getLoginUser().getAccountId())).setup().get();
        main.findViewById(R.id.rbTransactionHistory).performClick();
        // Drains the main looper so the tab switch and its fragment transaction finish before the
        // first lookup.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("Y币 X 10个 -10.00", "支付宝充值 +100.00", "充话费 -49.00", "一元聚宝 第1001期 -5.00"),
                rows(main, "ALL"));
        main.findViewById(R.id.rbRechange).performClick();
        assertEquals(Arrays.asList("支付宝充值 +100.00"), rows(main, "RECHARGE"));
        main.findViewById(R.id.rbYB).performClick();
        assertEquals(Arrays.asList("充值Y币 +10.00", "送礼消费 -5.00"), rows(main, "yb"));
    }

    /** Description and amount of each row of the tab's list once its query has answered. */
    private List<String> rows(final MainActivity main, final String tag) throws Exception {
        // A one-element array lets the waiting callable hand the found list back to the test.
        final ListView[] list = new ListView[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
                if (f == null || f.getView() == null) {
                    return false;
                }
                list[0] = ((PullToRefreshListView) f.getView().findViewById(R.id.listView)).getRefreshableView();
                // An item view type of 1 at row 0 is taken as a loaded data row; until then the
                // wait keeps polling.
                return adapter(list[0]).getItemViewType(0) == 1;
            }
        });
        ListAdapter adapter = adapter(list[0]);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Renders each row without a recycled view, so tvDesc and tvFee hold that row's own
            // values.
            android.view.View row = adapter.getView(i, null, list[0]);
            rows.add(((TextView) row.findViewById(R.id.tvDesc)).getText() + " " + ((TextView) row.findViewById(R.id.tvFee)).getText());
        }
        return rows;
    }

    /** The list's own adapter, without the load-more footer PullToRefreshListView adds. */
    private static ListAdapter adapter(ListView list) {
        // The list's adapter is cast to HeaderViewListAdapter, so any other adapter type fails
        // here with a ClassCastException.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }
}
