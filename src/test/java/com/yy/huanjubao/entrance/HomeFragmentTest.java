/*
 * Signs in, opens MainActivity on its home tab, and waits until the stub server's menu, lottery
 * strip, ads and new-message flag have all arrived, then checks each against the server's data.
 * The menu is read both from its adapter as MenuBean texts and from its first rendered child. The
 * strip is read from each child's remaining-count text and progress bar. Clicking the first menu
 * tile must start the Y币 recharge screen.
 */
package com.yy.huanjubao.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yy.huanjubao.ServerTestBase;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.entrance.model.MenuBean;
import com.yy.huanjubao.entrance.ui.MainActivity;
import com.yy.huanjubao.ybrecharge.ui.YBRechargeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home tab: menu grid, ads, lottery strip and message count from the server. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends ServerTestBase {

    @Test
    public void homeShowsTheServersMenuAdsLotteryStripAndNewMessagesAndAMenuItemOpensItsScreen() throws Exception {
        signIn();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("accountId", app().getLoginUser().getAccountId())).setup().get();
        final GridView menu = (GridView) main.findViewById(R.id.gv);
        final ViewGroup strip = (ViewGroup) main.findViewById(R.id.llEyjb);
        final ViewGroup ads = (ViewGroup) main.findViewById(R.id.vAdContainer);
        // The condition covers every view the assertions read. A selected tvMsg is how the home
        // marks new messages.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return menu.getCount() > 0 && strip.getChildCount() > 0 && ads.getChildCount() > 0
                        && main.findViewById(R.id.tvMsg).isSelected();
            }
        });

        List<String> items = new ArrayList<String>();
        for (int i = 0; i < menu.getCount(); i++) {
            // getItemAtPosition reads the adapter, so this list is the server's menu in order, all
            // eight items.
            items.add(((MenuBean) menu.getItemAtPosition(i)).getText());
        }
        assertEquals(Arrays.asList("Y币充值", "Q币充值", "手机充值", "一元聚宝", "YY会员", "充值卡转让", "YY佣金", "积分理财"), items);
        // getChildAt reads the laid-out views, so this checks that the first tile is also rendered
        // with its name.
        assertEquals("Y币充值", ((TextView) menu.getChildAt(0).findViewById(R.id.tvName)).getText().toString());

        List<String> remaining = new ArrayList<String>();
        List<String> bars = new ArrayList<String>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            remaining.add(((TextView) strip.getChildAt(i).findViewById(R.id.tvRemainCount)).getText().toString());
            ProgressBar bar = (ProgressBar) strip.getChildAt(i).findViewById(R.id.pbProcess);
            // Each bar is recorded as progress/max, so a round with 3120 of 5288 joined reads
            // 3120/5288.
            bars.add(bar.getProgress() + "/" + bar.getMax());
        }
        assertEquals(4, remaining.size());
        // quantity rounds show what is left (5288 - 3120), the timed round (20 h from the data's load) its hours
        assertTrue(remaining.toString(), remaining.contains("剩余:2168") && remaining.toString().matches(".*剩余(19|20)小时.*"));
        // and the bar how much of it has been joined
        assertTrue(bars.toString(), bars.contains("3120/5288"));

        // The ad pager's adapter must hold exactly two pages.
        assertEquals(2, ((ViewPager) ads.findViewById(R.id.vpPager)).getAdapter().getCount());

        // The first tile's click is checked through the activity's started-intent queue.
        menu.getChildAt(0).performClick();
        assertEquals(YBRechargeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
