/*
 * Points the picture store at files written to the cache directory, then walks a won order from my
 * records to the add-share page, through the photo picker and back. It then checks the share the
 * shop stored. DeviceImages answers the picker's MediaStore query from its static paths, which the
 * test sets before registering the provider. The picker's result is handed back to the add-share
 * page by hand with receiveResult.
 */
package com.yy.huanjubao.eyjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.eyjb.ui.EyjbAddShareActivity;
import com.yy.huanjubao.eyjb.ui.EyjbJoinedListActivity;
import com.yy.huanjubao.eyjb.ui.EyjbMainActivity;
import com.yy.huanjubao.eyjb.ui.EyjbOrderDetailActivity;
import com.yy.huanjubao.eyjb.ui.PhotoPickerActivity;
import com.yy.huanjubao.stub.server.DuobaoShop;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The winner posts a share with pictures picked from the device's storage. */
@RunWith(RobolectricTestRunner.class)
public class EyjbShareTest extends EyjbTestBase {

    /** The device's picture store (MediaStore): the files a test puts there, newest first. */
    public static class DeviceImages extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider; it stays set for
         * later tests in the same class loader.
         */
        static String[] paths = new String[0];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query gets one DATA column with a row per path, in array order, whatever its
            // URI, projection, selection or order.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String p : paths) {
                c.addRow(new Object[]{p});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are ignored: insert returns no URI, and delete and update report no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void winnerPostsAShareWithPicturesFromTheDevice() throws Exception {
        signIn();
        // IMG_0002 is listed first, matching the newest-first order the class describes.
        DeviceImages.paths = new String[]{picture("IMG_0002.png"), picture("IMG_0001.png")};
        // Registers the provider under the MediaStore authority, so the picker's image queries
        // reach it.
        Robolectric.setupContentProvider(DeviceImages.class, MediaStore.AUTHORITY);

        EyjbJoinedListActivity records = open(EyjbJoinedListActivity.class, "accountId", String.valueOf(ME),
                "BACK_FLAG_START_MAIN_ACTIVITY", "true");
        RecyclerView list = waitForRows(records.getWindow().getDecorView(), R.id.vRecycler, 4);
        click(rowWith(list, R.id.tvProductTitle, "小米移动电源"));
        EyjbOrderDetailActivity detail = follow(records, EyjbOrderDetailActivity.class);
        waitForText(detail, R.id.tvResult1, "恭喜！聚宝成功！");
        assertTrue(detail.findViewById(R.id.addShareV).isEnabled());
        click(detail.findViewById(R.id.addShareV));
        EyjbAddShareActivity share = follow(detail, EyjbAddShareActivity.class);
        assertEquals("聚宝测试", text(share, R.id.tvNickname));
        assertEquals("小米移动电源", text(share, R.id.tvProductName));

        // Submitting is refused twice, each with its own toast: first for empty content, then for
        // having no picture.
        click(share.findViewById(R.id.btnSubmit));
        assertEquals("请输入晒单内容", toast());
        ((EditText) share.findViewById(R.id.etContent)).setText("充电宝收到了，一元中奖太开心");
        click(share.findViewById(R.id.btnSubmit));
        assertEquals("请至少选择一张图片", toast());

        click(share.findViewById(R.id.ivAddPhoto));
        // The picker is started for a result, and its intent is kept so the result can be
        // delivered against the same request.
        Intent pick = shadowOf(share).getNextStartedActivityForResult().intent;
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick).setup().get();
        final GridView grid = (GridView) picker.findViewById(R.id.gvImages);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The grid has three cells: the camera cell plus the two paths above.
                return grid.getAdapter().getCount() == 3;
            }
        });
        // the first cell is the camera, then the pictures on the device
        for (int i = 1; i <= 2; i++) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        }
        // Two chosen pictures show as "2/3". Tapping the counter finishes the picker with
        // RESULT_OK.
        assertEquals("2/3", text(picker, R.id.countV));
        click(picker.findViewById(R.id.countV));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Delivers the picker's result intent to the add-share page against the original request.
        // This fills two photo slots and leaves the third gone.
        shadowOf(share).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(View.VISIBLE, share.findViewById(R.id.ivPhoto2).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.ivPhoto3).getVisibility());

        click(share.findViewById(R.id.btnSubmit));
        waitForToast("晒单成功");
        assertTrue(share.isFinishing());
        // Two pictures make two uploads. The newest show in the shop is for round 2001 by ME, with
        // the typed text and both files.
        assertEquals(2, shop().uploadCount());
        List<DuobaoShop.Show> shows = shop().shows();
        DuobaoShop.Show mine = shows.get(shows.size() - 1);
        assertEquals(2001, mine.activityId);
        assertEquals(ME, mine.accountId);
        assertEquals("充电宝收到了，一元中奖太开心", mine.content);
        assertEquals(2, mine.files.size());

        // the won order now offers to look at the share, on the main screen's share tab
        assertEquals("查看晒单", text(detail, R.id.shareBtnTextV));
        click(detail.findViewById(R.id.addShareV));
        Intent wall = shadowOf(detail).getNextStartedActivity();
        assertEquals(EyjbMainActivity.class.getName(), wall.getComponent().getClassName());
        assertEquals(2, wall.getIntExtra("ShowTab", -1));
    }

    private static String picture(String name) throws Exception {
        // Writes a few fixed bytes to a file of that name in the app's cache directory, replacing
        // any earlier file, and returns its absolute path for the picture store.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3});
        out.close();
        return f.getAbsolutePath();
    }
}
