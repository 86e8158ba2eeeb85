/*
 * Checks the points screen against the test server: the two totals, the history list filled one
 * page at a time, and the earn button that leads to top-up. The history sits inside a
 * PullToRefreshListView whose inner ListView wraps the history adapter with a loading footer.
 * rows() unwraps that footer before rows are counted or built.
 */
package com.yy.huanjubao.finance;

import static com.yy.huanjubao.credit.CreditTest.click;
import static com.yy.huanjubao.credit.CreditTest.fromTile;
import static com.yy.huanjubao.credit.CreditTest.open;
import static com.yy.huanjubao.credit.CreditTest.started;
import static com.yy.huanjubao.credit.CreditTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.huanjubao.ServerTestBase;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.hjbview.pulltorefresh.PullToRefreshListView;
import com.yy.huanjubao.finance.ui.YYFinancingActivity;
import com.yy.huanjubao.ybrecharge.ui.RechargeCashierActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The points, their history page by page, and "赚积分". */
@RunWith(RobolectricTestRunner.class)
public class PointsTest extends ServerTestBase {

    /** The history's own rows, without the list's loading footer. */
    private static ListAdapter rows(ListView list) {
        // The cast holds only while the list keeps its footer wrapper; a plain adapter would throw
        // ClassCastException here.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String row(ListAdapter rows, int i) {
        // Builds a fresh row view each time and joins name and points with "|", e.g. "余额获取积分|+30".
        View v = rows.getView(i, null, null);
        return ((TextView) v.findViewById(R.id.tvPointName)).getText() + "|"
                + ((TextView) v.findViewById(R.id.tvPoints)).getText();
    }

    @Test
    public void pointsAndHistoryPageByPage() throws Exception {
        signIn();
        final YYFinancingActivity points = open(YYFinancingActivity.class, fromTile(YYFinancingActivity.class));
        final PullToRefreshListView history = (PullToRefreshListView) points.findViewById(R.id.lvist);
        final ListView list = history.getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The totals and the first page arrive separately, so the wait needs both.
                return text(points, R.id.tvAvailableCount).length() > 0 && rows(list).getCount() > 0;
            }
        });
        assertEquals("1200个", text(points, R.id.tvAvailableCount));
        assertEquals("30个", text(points, R.id.tvYesterdayEarn));
        // the first page: the last 30 days' ten newest lines
        assertEquals(10, rows(list).getCount());
        assertEquals("余额获取积分|+30", row(rows(list), 0));
        assertEquals("消费获取积分|+10", row(rows(list), 3));

        // scrolled to its end, the list asks for the next page (which reaches past 30 days)
        list.setSelection(9);
        // Idling the main looper applies the selection first; the idle scroll state reported
        // afterwards, with the last row selected, is what asks for the next page.
        shadowOf(Looper.getMainLooper()).idle();
        history.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).getCount() > 10;
            }
        });
        // The second page adds seven rows, making 17.
        assertEquals(17, rows(list).getCount());
        assertEquals("消费消耗积分|-100", row(rows(list), 14));
        assertEquals("余额获取积分|+876", row(rows(list), 16));

        // The earn button starts the top-up cashier.
        click(points, R.id.btnEarn);
        assertEquals(RechargeCashierActivity.class.getName(), started(points).getComponent().getClassName());
    }
}
