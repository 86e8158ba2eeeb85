/*
 * Tests the recharge ranking screens against the stub server. board reads a tab's fragment from
 * the ViewPager and waits until its list has more than one row. tapTab simulates a tap on the tab
 * indicator, and searchFor opens the search dialog and submits a number. rankInfo waits for the
 * resulting dialog and flattens its five fields. The first test covers the day and month boards,
 * plus blank, found, unranked and unknown searches; the second opens the friends screen, checks
 * its groups, and opens a friend's rank dialog from a list row.
 */
package com.yy.huanjubao.rank;

import static com.yy.huanjubao.credit.CreditTest.click;
import static com.yy.huanjubao.credit.CreditTest.fromTile;
import static com.yy.huanjubao.credit.CreditTest.open;
import static com.yy.huanjubao.credit.CreditTest.started;
import static com.yy.huanjubao.credit.CreditTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.huanjubao.ServerTestBase;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.rank.model.RankListInfo;
import com.yy.huanjubao.rank.ui.RankMainActivity;
import com.yy.huanjubao.rank.ui.RankMyFiendActivity;
import com.yy.huanjubao.user.api.LoadUserInfoTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Y币 recharge boards with their search, and the friends' board. */
@RunWith(RobolectricTestRunner.class)
public class RankTest extends ServerTestBase {

    /** The nick names on the board of one tab (0 day, 1 week, 2 month), once it has loaded. */
    private static List<String> board(final RankMainActivity rank, int tab) throws Exception {
        ViewPager pager = (ViewPager) rank.findViewById(R.id.vpContent);
        final Fragment page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // More than one row is taken as the sign that the query answered, so a board with
                // one entry or none would never pass this wait.
                return page.getView() != null && ((ListView) page.getView().findViewById(R.id.lvRank)).getAdapter()
                        .getCount() > 1;
            }
        });
        ListAdapter rows = ((ListView) page.getView().findViewById(R.id.lvRank)).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row's item is cast to RankListInfo.RankItem, and its nick name is collected in
            // board order.
            names.add(((RankListInfo.RankItem) rows.getItem(i)).nikeName);
        }
        return names;
    }

    /** Taps the indicator over the tab's title. */
    private static void tapTab(RankMainActivity rank, int tab) {
        View indicator = rank.findViewById(R.id.lineTabIndicator);
        // The indicator is split into three equal tabs, and the tap lands in the middle of one.
        // For tab 2 on a 300-pixel indicator, x = 300 × 2.5 / 3 = 250.
        float x = indicator.getWidth() * (tab + 0.5f) / 3;
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp and a y of 5, so the gesture reads as a tap, not a drag.
        indicator.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        indicator.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
    }

    private static Dialog searchFor(RankMainActivity rank, String yyNo) {
        click(rank, R.id.btnSearch);
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.etKeyword)).setText(yyNo);
        search.findViewById(R.id.btnSearch).performClick();
        // The search dialog is returned so rankInfo can tell it apart from the dialog the answer
        // opens.
        return search;
    }

    /** Waits for the rank dialog and answers its name, YY number and day, week and month places. */
    private static String rankInfo(final Dialog before) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // A new, showing dialog that has a tvDayRank view marks the rank dialog, rather
                // than the search dialog passed in.
                return d != before && d.isShowing() && d.findViewById(R.id.tvDayRank) != null;
            }
        });
        Dialog info = ShadowDialog.getLatestDialog();
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.tvName, R.id.tvYYNo, R.id.tvDayRank, R.id.tvWeekRank, R.id.tvMonthRank}) {
            // Fields are joined with "|" and nothing goes before the first, giving name|YY
            // number|day|week|month.
            sb.append(sb.length() == 0 ? "" : "|").append(((TextView) info.findViewById(id)).getText());
        }
        info.dismiss();
        return sb.toString();
    }

    @Test
    public void rechargeBoardsByPeriodAndSearchByYyNumber() throws Exception {
        signIn();
        // after signing in, LoginActivity loads the account's nick name
        new LoadUserInfoTask(Robolectric.buildActivity(Activity.class).setup().get()).execute();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "聚宝测试".equals(app().getLoginUser().getYynick());
            }
        });
        RankMainActivity rank = open(RankMainActivity.class, fromTile(RankMainActivity.class));
        assertEquals("聚宝测试", text(rank, R.id.tvName));
        // today's recharges; the 3000 Y币 小倩 recharged 45 days ago count on no board
        assertEquals("[土豪阿强, 小倩, 大力, 好友小明]", board(rank, 0).toString());
        tapTab(rank, 2);
        assertEquals(2, ((ViewPager) rank.findViewById(R.id.vpContent)).getCurrentItem());
        // Only the first four rows of the month board are compared; any rows after them are not
        // checked.
        assertEquals("[土豪阿强, 小倩, 大力, 好友小明]", board(rank, 2).subList(0, 4).toString());

        // A blank number is refused on the phone: a toast asks for a number and the search dialog
        // stays open.
        Dialog search = searchFor(rank, "  ");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入YY号码", ShadowToast.getTextOfLatestToast());
        assertTrue(search.isShowing());
        search.dismiss();

        search = searchFor(rank, "900000012");
        // The same place on all three boards matches 小倩's second row on the day board above.
        assertEquals("小倩|YY号:900000012|第2名|第2名|第2名", rankInfo(search));
        search = searchFor(rank, "900000014");
        assertEquals("路人甲|YY号:900000014|未上榜|未上榜|未上榜", rankInfo(search));

        searchFor(rank, "900000099");
        // For an unknown number, the test waits only for the toast.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "不存在您输入的YY的排名信息".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void friendsBoardListsGroupsAndLooksUpAFriend() throws Exception {
        signIn();
        RankMainActivity rank = open(RankMainActivity.class, fromTile(RankMainActivity.class));
        click(rank, R.id.btnFriend);
        final RankMyFiendActivity friends = open(RankMyFiendActivity.class, started(rank));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(friends, R.id.tvMyself).length() > 0;
            }
        });
        assertEquals("聚宝测试 ( 900000001 ) ", text(friends, R.id.tvMyself));
        assertEquals(View.GONE, friends.findViewById(R.id.rlNoFriends).getVisibility());
        ExpandableListView list = (ExpandableListView) friends.findViewById(R.id.lvFriend);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));

        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // With group 0 expanded, position 0 is the group header and 1 and 2 are its two children,
        // so index 2 is the second friend.
        View second = list.getChildAt(2);
        assertEquals("土豪阿强 ( 900000011 ) ", ((TextView) second.findViewById(R.id.tvFriendItem)).getText().toString());
        // The latest dialog is captured before the click so that rankInfo waits for a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        second.performClick();
        assertEquals("土豪阿强|YY号:900000011|第1名|第1名|第1名", rankInfo(before));
    }
}
