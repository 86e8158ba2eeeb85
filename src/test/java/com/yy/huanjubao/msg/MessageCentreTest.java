/*
 * Checks the message centre end to end against the stub server: five messages are seeded into
 * hjbtest's account, the user signs in and opens the message screen from the main screen, and the
 * test checks newest-first order, loading a second page by scrolling to the end, a row's action
 * and a pull-down refresh. Three helpers unwrap the list's adapter so counts leave out the loading
 * footer, build a polling condition on the row count and build a single row view. The test keeps
 * one list and polls it with waitFor after each step, because pages arrive asynchronously.
 */
package com.yy.huanjubao.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.hjbview.pulltorefresh.PullToRefreshListView;
import com.yy.huanjubao.eyjb.ui.EyjbMainActivity;
import com.yy.huanjubao.msg.model.MessageBean;
import com.yy.huanjubao.msg.ui.HJBMessageActivity;
import com.yy.huanjubao.stub.server.ServerState;
import com.yy.huanjubao.user.AccountTestBase;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message centre, its paging and a row's action. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest extends AccountTestBase {

    /** Adds a message to hjbtest's account, this many hours old. */
    private void addMessage(String title, int hoursAgo, JsonObject action) {
        ServerState.Message m = new ServerState.Message();
        m.title = title;
        m.content = title + "的内容";
        // The time is in seconds, and 3600L makes the product a long, so 24 hours gives 86400
        // seconds before now.
        m.createTime = System.currentTimeMillis() / 1000 - hoursAgo * 3600L;
        m.action = action;
        account(HJBTEST).messages.add(m);
    }

    /** The messages' adapter (the list wraps it with its loading footer). */
    private static Adapter messages(ListView list) {
        Adapter a = list.getAdapter();
        // A list with a footer reports a HeaderViewListAdapter, whose count includes the footer
        // row. Unwrapping it gives only the messages.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * Builds a condition for waitFor to poll. It holds true once the list has an adapter with
     * exactly this many messages.
     */
    private static Callable<Boolean> rows(final ListView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is null until the first page arrives, so the null check comes first.
                return messages(list) != null && messages(list).getCount() == count;
            }
        };
    }

    /** The row the list shows for this position. */
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row that is not attached to the list,
        // which is enough to read its views and click it.
        return messages(list).getView(position, null, list);
    }

    @Test
    public void messagesPageNewestFirstAndARowOpensItsScreen() throws Exception {
        // The seeded messages are 24 to 120 hours old, so 通知1 is the newest and 通知5 the oldest.
        for (int i = 1; i <= 5; i++) {
            addMessage("通知" + i, i * 24, null);
        }
        signIn();
        HJBMessageActivity messages = clickOpens(openMain(), R.id.tvMsg, HJBMessageActivity.class);
        PullToRefreshListView pull = (PullToRefreshListView) messages.findViewById(R.id.lvist);
        ListView list = pull.getRefreshableView();
        waitFor(rows(list, 5));
        // The first page holds five rows, and a newer message already in the account comes first,
        // so 通知1 to 通知4 fill the page and 通知5 waits for the next one.
        assertEquals("一元聚宝上新啦", ((MessageBean) messages(list).getItem(0)).getTitle());
        assertEquals("通知4", ((MessageBean) messages(list).getItem(4)).getTitle());

        // scrolled to the end of the list
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; i++) {
            // Scrolls by a full list height at most 20 times. The loop stops early once the last
            // adapter row, the footer included, is visible.
            list.scrollListBy(list.getHeight());
        }
        // The idle scroll state is reported by hand, so the pull list's scroll handler runs and
        // asks for the next page. That page brings the count to 7, ending with 系统通知.
        pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(rows(list, 7));
        assertEquals("系统通知", ((MessageBean) messages(list).getItem(6)).getTitle());
        // Opening the list has cleared the account's unread count on the server.
        assertEquals(0, account(HJBTEST).unreadMessages());

        // Row 0, the account's own message, shows the lookup view and opens a screen. Row 1 was
        // seeded with no action, so its lookup view is gone and clicking it starts nothing.
        View first = row(list, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.tvHjbMesLookup).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tvHjbMesLookup).getVisibility());
        row(list, 1).performClick();
        assertNull(shadowOf(messages).getNextStartedActivity());
        first.performClick();
        assertEquals(EyjbMainActivity.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());

        // a message that came since: pulled down from the top, the list starts again with it
        addMessage("新到的通知", 1, null);
        // The list goes back to the top and pending main-looper work runs before the pull-down, so
        // the pull list sees a list scrolled to the start.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        pullDown(pull);
        // The refresh replaces both pages with a single first page of five, headed by the message
        // added one hour ago.
        waitFor(rows(list, 5));
        assertEquals("新到的通知", ((MessageBean) messages(list).getItem(0)).getTitle());
    }
}
