/*
 * Drives the main screen's my-account tab against the test server and checks what it shows and
 * where a tile leads. The test signs in, puts a wallet balance into the server state, builds
 * MainActivity for the signed-in account and switches to the tab. It waits for the name field to
 * fill, which marks the account info as loaded. It then reads every tile of the tab's grid through
 * its adapter and clicks one.
 */
package com.yy.huanjubao.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.yy.huanjubao.ServerTestBase;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.entrance.ui.MainActivity;
import com.yy.huanjubao.ybrecharge.ui.RechargeCashierActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My account tab: the profile and balance tiles from getAccountInfo. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountFragmentTest extends ServerTestBase {

    @Test
    public void myAccountTabShowsTheServersBalancesAndATileOpensItsScreen() throws Exception {
        signIn();
        // Only this balance is set here: 321.5 is the 钱包余额 tile below, shown as 321.50; the other
        // tile values are not set in this test.
        server.getState().setBalance(50000001L, new BigDecimal("321.5"));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("accountId", app().getLoginUser().getAccountId())).setup().get();
        main.findViewById(R.id.rbMyAccount).performClick();
        // The name view is null until the tab's layout is inflated, so the poll checks for it
        // before reading its length.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.tvName) != null && ((TextView) main.findViewById(R.id.tvName)).length() > 0;
            }
        });
        // the tab's own grid (the home tab has one with the same id)
        GridView tiles = (GridView) ((View) main.findViewById(R.id.tvName).getParent()).findViewById(R.id.gv);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < tiles.getCount(); i++) {
            // Each tile is built from the adapter with no convertView, so the text read does not
            // depend on whether the grid has laid out its children.
            View tile = tiles.getAdapter().getView(i, null, tiles);
            shown.add(((TextView) tile.findViewById(R.id.tvTitle)).getText() + " " + ((TextView) tile.findViewById(R.id.tvAmount)).getText());
        }
        // The blank cell is an empty title and an empty amount joined by the space above.
        assertEquals(Arrays.asList("Y币余额 50.00", "YY佣金 12.50", "钱包余额 321.50", "积分 1200", "信用额度 500.00",
                "银行卡 1", "聚宝红包 2", " " /* blank cell evening out the two columns */), shown);
        assertEquals("聚宝测试", ((TextView) main.findViewById(R.id.tvName)).getText().toString());
        assertEquals("13800138000", ((TextView) main.findViewById(R.id.tvPhone)).getText().toString());
        assertEquals("未实名认证", ((TextView) main.findViewById(R.id.vIsAuthed)).getText().toString());

        // Position 2 is the 钱包余额 tile, and clicking it must start RechargeCashierActivity.
        tiles.performItemClick(tiles.getAdapter().getView(2, null, tiles), 2, 0);
        assertEquals(RechargeCashierActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
