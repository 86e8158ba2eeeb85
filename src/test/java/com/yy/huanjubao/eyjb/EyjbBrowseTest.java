/*
 * Browses the lottery screens in Robolectric against the rounds the test server holds. Each test
 * signs in, opens a screen, waits for its lists to fill from the server and checks rows against
 * the server state. The main screen hosts tagged fragments (Home, Deal, Share, Help, Catalog)
 * behind a FragmentTabHost; fragmentView idles the looper before looking one up. Inherited helpers
 * open and follow screens and wait for rows and children; drawnRounds rebuilds the expected winner
 * order from the server. One test checks that a picture strip reports a failed image only once.
 */
package com.yy.huanjubao.eyjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.hjbview.widget.XListView;
import com.yy.huanjubao.eyjb.adapter.ListAdapter;
import com.yy.huanjubao.eyjb.model.SimpleActivityItem;
import com.yy.huanjubao.eyjb.ui.EyjbBuyActivity;
import com.yy.huanjubao.eyjb.ui.EyjbProductDetailActivity;
import com.yy.huanjubao.eyjb.ui.ViewPagerActivity;
import com.yy.huanjubao.eyjb.ui.auto_release_images.BZLinearLayout;
import com.yy.huanjubao.stub.server.DuobaoShop;
import com.yy.huanjubao.stub.server.ServerState.Activity;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import com.yy.huanjubao.eyjb.ui.EyjbJoinedListActivity;
import com.yy.huanjubao.eyjb.ui.EyjbMainActivity;
import com.yy.huanjubao.eyjb.ui.EyjbRuleActivity;
import com.yy.huanjubao.eyjb.ui.EyjbTransactionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The lottery's main screen, its tabs and a round's detail. */
@RunWith(RobolectricTestRunner.class)
public class EyjbBrowseTest extends EyjbTestBase {

    /** Opened from the home tile (empty extras); the radio bar switches the five tabs. */
    @Test
    public void mainScreenSwitchesItsTabs() throws Exception {
        signIn();
        EyjbMainActivity main = open(EyjbMainActivity.class);
        waitForText(main, R.id.tvFirstCatalog, "数码");
        FragmentTabHost tabs = main.getmTabHost();
        assertEquals("Home", tabs.getCurrentTabTag());
        // Buttons, tags and titles are parallel arrays: the i-th click must select the i-th tag
        // and show the i-th title.
        int[] buttons = {R.id.rbDeal, R.id.rbShow, R.id.rbHelp};
        String[] tags = {"Deal", "Share", "Help"};
        String[] titles = {"最新揭晓", "绝非传说,绝非浮云", "关于“一元聚宝”活动"};
        for (int i = 0; i < buttons.length; i++) {
            click(main.findViewById(buttons[i]));
            assertEquals(tags[i], tabs.getCurrentTabTag());
            assertEquals(titles[i], text(main, R.id.tvTitle));
        }
        click(main.findViewById(R.id.tvEyjbRule));
        assertEquals(EyjbRuleActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Mine starts the joined list with the account and a back flag instead of switching tabs,
        // so the bar stays on Help, the last tab chosen.
        click(main.findViewById(R.id.rbMine));
        Intent mine = shadowOf(main).getNextStartedActivity();
        assertEquals(EyjbJoinedListActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals(String.valueOf(ME), mine.getStringExtra("accountId"));
        assertEquals("true", mine.getStringExtra("BACK_FLAG_START_MAIN_ACTIVITY"));
        assertEquals("Help", tabs.getCurrentTabTag());
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.rbHelp)).isChecked());
    }

    /** The Home tab lists the running rounds newest first, pages on, counts down and filters by catalog. */
    @Test
    public void homeTabListsRunningRoundsPagesAndFiltersByCatalog() throws Exception {
        signIn();
        EyjbMainActivity main = open(EyjbMainActivity.class);
        View home = fragmentView(main, "Home");
        // The rows load in the background, so the list is waited for; 12 is the first page, and
        // dragging loads the 13th.
        RecyclerView list = waitForRows(home, R.id.vRecycler, 12);
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("50元京东E卡", text(row(list, 0), R.id.tvEyjbProductTitle));
        View phoneCard = rowWith(list, R.id.tvEyjbProductTitle, "100元话费充值卡");
        assertEquals("62%", text(phoneCard, R.id.tvEyjbProgress));
        // A round without a deadline hides its countdown with INVISIBLE, which keeps its space in
        // the row.
        assertEquals(View.INVISIBLE, phoneCard.findViewById(R.id.tvCloseTime).getVisibility());
        // the timed round counts down the seconds the stand-in reports as left (20 hours)
        View timed = rowWith(list, R.id.tvEyjbProductTitle, "1000 Y币");
        // The countdown reads H:M:S after a prefix line; for example 20:00:00 gives 20·3600 =
        // 72000 seconds, compared with endTime minus now and allowed to differ by 2.
        String[] hms = text(timed, R.id.tvCloseTime).replace("即将结束\n", "").split(":");
        long shown = Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
        long left = server.getState().activity(1003).endTime - System.currentTimeMillis() / 1000;
        assertTrue(shown + " vs " + left, Math.abs(shown - left) <= 2);

        // winner marquee: the drawn rounds, latest draw first
        LinearLayout bar = (LinearLayout) home.findViewById(R.id.layoutNotifyBar);
        // The marquee holds one child per drawn round; the first nickname is shortened to 6 with
        // the same changeLengthDisplay the screen uses.
        waitForChildren(bar, drawnRounds().size());
        Activity latest = drawnRounds().get(0);
        assertEquals(HJBStringUtils.changeLengthDisplay(latest.dealAccountNickName, 6),
                text(bar.getChildAt(0), R.id.tvNickName));

        // dragging up past the end loads the next page, after the start time of the last row
        dragUp(list);
        waitForRows(home, R.id.vRecycler, 13);
        assertEquals("平板电脑保护套", text(row(list, 12), R.id.tvEyjbProductTitle));

        // the third catalog tab ("游戏") keeps only its rounds
        assertEquals("游戏", text(home, R.id.tvThirdCatalog));
        // Both the adapter count wait and waitForRows expect 5 rows, and each row's round must
        // belong to catalog 3 on the server.
        click(home.findViewById(R.id.llGirl));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 5;
            }
        });
        waitForRows(home, R.id.vRecycler, 5);
        for (int i = 0; i < 5; i++) {
            long id = Long.parseLong(String.valueOf(((SimpleActivityItem) ((ListAdapter) list.getAdapter()).getItem(i))
                    .getActivityInfo().getActivityId()));
            assertEquals("3", server.getState().activity(id).catalogId);
        }
        // The first filtered row is round 1003, and its buy button passes that id as a string
        // extra.
        click(row(list, 0).findViewById(R.id.btEyjbBuyNow));
        Intent buy = shadowOf(main).getNextStartedActivity();
        assertEquals(EyjbBuyActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("1003", buy.getStringExtra("activityId"));
    }

    /** The Deal tab lists the drawn rounds with their winning numbers and winners. */
    @Test
    public void dealTabListsDrawnRounds() throws Exception {
        signIn();
        EyjbMainActivity main = open(EyjbMainActivity.class);
        click(main.findViewById(R.id.rbDeal));
        // The Deal list must hold one row per drawn round, seven here.
        RecyclerView list = waitForRows(fragmentView(main, "Deal"), R.id.vRecycler, drawnRounds().size());
        assertEquals(drawnRounds().size(), list.getAdapter().getItemCount());
        Activity speaker = server.getState().activity(2005);
        View row = rowWith(list, R.id.tvEyjbProductTitle, "蓝牙音箱");
        // Row texts come from round 2005 on the server: its deal number, and dealTime in seconds
        // times 1000 for the timestamp formatter.
        assertEquals("幸运号码：" + speaker.dealNumber, text(row, R.id.tvDealNumber));
        assertEquals("获得者：聚宝测试", text(row, R.id.tvDealAccount));
        assertEquals(TimeUtil.getTimestampString(speaker.dealTime * 1000), text(row, R.id.tvDealTime));
    }

    /** The Share tab shows the winners' shares; a photo opens the viewer at that photo. */
    @Test
    public void shareTabShowsWinnersSharesAndOpensPhotos() throws Exception {
        signIn();
        EyjbMainActivity main = open(EyjbMainActivity.class);
        click(main.findViewById(R.id.rbShow));
        RecyclerView list = waitForRows(fragmentView(main, "Share"), R.id.vRecycler, 2);
        View first = row(list, 0);
        assertEquals("欧皇小王", text(first, R.id.userNameV));
        assertEquals("(电影票两张)", text(first, R.id.goodsNameV));
        assertEquals("一块钱中了两张电影票，周末约起！", text(first, R.id.contentV));
        // The first share has two photos, so the second image shows and the third stays invisible.
        assertEquals(View.VISIBLE, first.findViewById(R.id.secondImageV).getVisibility());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.thirdImageV).getVisibility());
        assertEquals("夺宝达人", text(row(list, 1), R.id.userNameV));

        click(first.findViewById(R.id.secondImageV));
        // Tapping the second photo opens the viewer on it: page 2 of 2.
        ViewPagerActivity viewer = follow(main, ViewPagerActivity.class);
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.vPager)).getAdapter().getCount());
        assertEquals("2/2", text(viewer, R.id.tvIndex));
    }

    /** "more" opens the Catalog tab; choosing a catalog filters the Home tab, "all" lifts it. */
    @Test
    public void catalogTabChoosesTheCatalog() throws Exception {
        signIn();
        EyjbMainActivity main = open(EyjbMainActivity.class);
        View home = fragmentView(main, "Home");
        final RecyclerView rounds = waitForRows(home, R.id.vRecycler, 12);
        click(home.findViewById(R.id.llMore));
        assertEquals("Catalog", main.getmTabHost().getCurrentTabTag());
        XListView catalogs = (XListView) fragmentView(main, "Catalog").findViewById(R.id.listView);
        android.widget.ListAdapter adapter = catalogs.getAdapter();
        assertEquals("卡券", text(adapter.getView(2, null, catalogs), R.id.tvClassifyName));
        // Position 2 is clicked with a freshly built row view; idling lets the tab switch and the
        // filter apply.
        catalogs.performItemClick(adapter.getView(2, null, catalogs), 2, 2);
        idle();
        assertEquals("Home", main.getmTabHost().getCurrentTabTag());
        // With catalog 2 chosen the Home list shrinks to its 2 running rounds.
        assertEquals("2", main.getCurrentCatalog().getCatalogId());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rounds.getAdapter().getItemCount() == 2;
            }
        });

        click(home.findViewById(R.id.llMore));
        click(fragmentView(main, "Catalog").findViewById(R.id.rlAll));
        // "All" resets the catalog id to empty and brings back all 12 rows.
        assertEquals("", main.getCurrentCatalog().getCatalogId());
        waitForRows(home, R.id.vRecycler, 12);
    }

    /** A round's detail from its Home row: progress, pictures, participants, quantity, share, buy. */
    @Test
    public void detailShowsTheRoundAndItsParticipants() throws Exception {
        signIn();
        EyjbMainActivity main = open(EyjbMainActivity.class);
        RecyclerView list = waitForRows(fragmentView(main, "Home"), R.id.vRecycler, 12);
        click(rowWith(list, R.id.tvEyjbProductTitle, "iPhone 7 32G"));
        EyjbProductDetailActivity detail = follow(main, EyjbProductDetailActivity.class);
        waitForText(detail, R.id.tvEyjbProductTitle, "iPhone 7 32G");
        // The round needs 5288 shares with 2168 left, and the quantity starts at 5.
        assertEquals("共需5288", text(detail, R.id.tvEyjbLimitdesLeft));
        assertEquals("剩余2168", text(detail, R.id.tvEyjbLimitdesRight));
        assertEquals("5", text(detail, R.id.editProductNum1));
        assertEquals(3, ((ViewPager) detail.findViewById(R.id.vpPager)).getAdapter().getCount());

        // participants, newest order first, as the stand-in holds them
        click(detail.findViewById(R.id.rbTabsEyjbProductRecords));
        final XListView records = (XListView) detail.findViewById(R.id.listViewOrderList);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return records.getAdapter() != null && records.getAdapter().getCount() >= 5;
            }
        });
        // The server keeps orders oldest first, so its last order is expected as the first row
        // after the list headers.
        List<DuobaoShop.LotOrder> orders = shop().orders(1001);
        DuobaoShop.LotOrder newest = orders.get(orders.size() - 1);
        View first = records.getAdapter().getView(records.getHeaderViewsCount(), null, records);
        assertEquals(newest.player.nickName, text(first, R.id.textViewNickname));
        assertEquals(String.valueOf(newest.shares), text(first, R.id.textViewJoinQuantity));

        // the share count is kept between 1 and what is left
        EditText count = (EditText) detail.findViewById(R.id.editProductNum1);
        // Setting the text applies the limits at once: 0 turns into 1 with a toast, 99999 into the
        // 2168 left.
        count.setText("0");
        assertEquals("购买份数不能小于1份", toast());
        assertEquals("1", count.getText().toString());
        count.setText("99999");
        assertEquals("2168", count.getText().toString());
        // 3 is kept for the buy intent's times extra.
        count.setText("3");

        click(detail.findViewById(R.id.btnShare));
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("分享", String.valueOf(shadowOf(share).getTitle()));
        // The share dialog's message names the product.
        assertTrue(String.valueOf(shadowOf(share).getMessage()).contains("1元抢iPhone 7 32G"));
        share.dismiss();

        click(detail.findViewById(R.id.btnEyjbBuyNow));
        Intent buy = shadowOf(detail).getNextStartedActivity();
        assertEquals(EyjbBuyActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("1001", buy.getStringExtra("activityId"));
        assertEquals("3", buy.getStringExtra("times"));
    }

    /** A detail picture that can't be had is asked for once, not again and again. */
    @Test
    public void aDetailPictureThatFailsIsNotRequestedOverAndOver() throws Exception {
        // An array lets the anonymous subclass count its loadFailed calls.
        final int[] failures = {0};
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        BZLinearLayout pictures = new BZLinearLayout(host) {
            @Override
            public void loadFailed(String url) {
                failures[0]++;
                super.loadFailed(url);
            }
        };
        host.setContentView(pictures);
        // One image URL under the test server that it can't serve, with an interval argument of
        // 2000.
        pictures.showImages(new String[] {server.getBaseUrl() + "/missing.png"}, 2000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return failures[0] > 0;
            }
        });
        // After the first failure the looper keeps running for another second so any repeated
        // request would show; the count must stay 1.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(1, failures[0]);
    }

    /**
     * The legacy lottery hall, which nothing in the program opens; started as the host
     * would start it: all running rounds, the winner bar, and its links.
     */
    @Test
    public void legacyHallListsRunningRounds() throws Exception {
        signIn();
        // The hall is opened directly, since no screen starts it.
        final EyjbTransactionActivity hall = open(EyjbTransactionActivity.class);
        final XListView list = (XListView) hall.findViewById(R.id.listView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // At least 13 rounds plus the list's header and footer rows must be in the
                // adapter.
                return list.getAdapter().getCount() >= 13 + list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        View phoneCard = null;
        // Items are matched on their string form; the row view for the last match is built.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item != null && String.valueOf(item).contains("100元话费充值卡")) {
                phoneCard = list.getAdapter().getView(i, null, list);
            }
        }
        // The title carries four leading full-width spaces; the row shows 100 needed, 38 left and
        // a running status.
        assertEquals("　　　　100元话费充值卡", text(phoneCard, R.id.tvEyjbProductTitle));
        assertEquals("共需100", text(phoneCard, R.id.tvEyjbLimitdesLeft));
        assertEquals("剩余38", text(phoneCard, R.id.tvEyjbLimitdesRight));
        assertEquals("进行中", text(phoneCard, R.id.tvEyjbProductStatus));
        waitForChildren((LinearLayout) hall.findViewById(R.id.layoutNotifyBar), drawnRounds().size());

        click(phoneCard.findViewById(R.id.btEyjbBuyNow));
        Intent buy = shadowOf(hall).getNextStartedActivity();
        assertEquals(EyjbBuyActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("1002", buy.getStringExtra("activityId"));
        click(phoneCard.findViewById(R.id.imageViewProduct));
        assertEquals(EyjbProductDetailActivity.class.getName(), shadowOf(hall).getNextStartedActivity().getComponent().getClassName());
        click(hall.findViewById(R.id.tvAbout));
        assertEquals(EyjbRuleActivity.class.getName(), shadowOf(hall).getNextStartedActivity().getComponent().getClassName());
        click(hall.findViewById(R.id.btnEjbCenter));
        Intent mine = shadowOf(hall).getNextStartedActivity();
        assertEquals(EyjbJoinedListActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals(String.valueOf(ME), mine.getStringExtra("accountId"));
    }

    private static View fragmentView(EyjbMainActivity main, String tag) {
        // Idling first lets pending tab changes and fragment transactions finish, so the tag
        // lookup finds the view.
        idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The rounds the stand-in has drawn with a winner, latest draw first. */
    private List<Activity> drawnRounds() {
        // The drawn round ids are listed by hand and must match the rounds the server holds with a
        // winner.
        List<Activity> drawn = new ArrayList<Activity>();
        for (long id : new long[]{1004, 2001, 2002, 2005, 2006, 2007, 2008}) {
            drawn.add(server.getState().activity(id));
        }
        Collections.sort(drawn, new Comparator<Activity>() {
            public int compare(Activity x, Activity y) {
                // Comparing y before x sorts by dealTime descending, latest draw first, the order
                // the marquee and Deal list are checked in.
                return Long.compare(y.dealTime, x.dealTime);
            }
        });
        return drawn;
    }
}
