/*
 * Exercises the delivery-address screens against the stub shop, where the signed-in user ME starts
 * with one address (张三, addrId 1, postcode 511442). The screens are reached the way the app
 * reaches them: from settings to the list, then to the add or edit screen, or from a won order's
 * detail to the add screen and back. Each action is checked twice: on screen through list
 * adapters, toasts and dialogs, and in the shop's stored addresses. The form tests cover the local
 * field checks, which answer at once, and the shop's limit of five addresses per user.
 */
package com.yy.huanjubao.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.eyjb.EyjbTestBase;
import com.yy.huanjubao.eyjb.ui.EyjbJoinedListActivity;
import com.yy.huanjubao.eyjb.ui.EyjbOrderDetailActivity;
import com.yy.huanjubao.setting.ui.SettingActivity;
import com.yy.huanjubao.stub.server.DuobaoShop;
import com.yy.huanjubao.user.ui.AddressActivity;
import com.yy.huanjubao.user.ui.AddressAddActivity;
import com.yy.huanjubao.user.ui.AddressUpdateActivity;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Delivery addresses, from the settings screen and from a won order. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest extends EyjbTestBase {

    /** The address list from the settings screen; a long press deletes an address. */
    @Test
    public void addressListFromSettings() throws Exception {
        signIn();
        AddressActivity list = addressesFromSettings();
        ListView rows = waitForAddresses(list, 1);
        // Builds the first row through the adapter, the way the list draws it, to read its fields.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("张三", text(row, R.id.addressUserName));
        assertEquals("13800138000", text(row, R.id.addressUserMobile));
        assertEquals("广东省广州市番禺区南村镇万博商务区1号", text(row, R.id.addressUserAddress));

        click(list.findViewById(R.id.tvAddAddress));
        // Only the started intent is checked here; the add screen itself is not opened.
        assertEquals(AddressAddActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // A row click passes the stored address's addrId and postcode to the edit screen as
        // extras.
        rows.performItemClick(row, 0, 0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(AddressUpdateActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("1", edit.getStringExtra("addrId"));
        assertEquals("511442", edit.getStringExtra("postcode"));

        // The long-click listener is called directly; idle() lets the confirm dialog show before
        // its positive button is pressed.
        rows.getOnItemLongClickListener().onItemLongClick(rows, row, 0, 0);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the shop to drop the address first, then for the list to reload empty and show
        // the no-record image.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shop().addresses(ME).isEmpty();
            }
        });
        waitForAddresses(list, 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.ivNoRecord).getVisibility());
    }

    /** Adding an address from a won order; the order's address list shows it on return. */
    @Test
    public void addAddressFromAWonOrder() throws Exception {
        signIn();
        EyjbJoinedListActivity records = open(EyjbJoinedListActivity.class, "accountId", String.valueOf(ME),
                "BACK_FLAG_START_MAIN_ACTIVITY", "true");
        // The joined list has four rows; the one titled 小米移动电源 opens its order detail.
        click(rowWith(waitForRows(records.getWindow().getDecorView(), R.id.vRecycler, 4), R.id.tvProductTitle, "小米移动电源"));
        EyjbOrderDetailActivity order = follow(records, EyjbOrderDetailActivity.class);
        final ListView orderAddresses = (ListView) order.findViewById(R.id.addresslistView);
        // The order detail lists the user's one stored address once loaded.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return orderAddresses.getAdapter() != null && orderAddresses.getAdapter().getCount() == 1;
            }
        });
        click(order.findViewById(R.id.tvaddAddress));
        AddressAddActivity add = follow(order, AddressAddActivity.class);
        fill(add, "李四", "13912345678", "310000", "浙江省杭州市西湖区文三路90号");
        click(add.findViewById(R.id.tvAddrSave));
        waitForToast("保存地址成功");
        List<DuobaoShop.Address> mine = shop().addresses(ME);
        assertEquals(2, mine.size());
        // The new address is appended after the existing one, at index 1.
        assertEquals("李四", mine.get(1).name);
        assertEquals("浙江省杭州市西湖区文三路90号", mine.get(1).addrName);

        // Returning to the order detail reloads its list, which now shows both addresses.
        comeBack(order);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return orderAddresses.getAdapter().getCount() == 2;
            }
        });
    }

    /** Editing an address opened from the list, then deleting it. */
    @Test
    public void editThenDeleteAnAddress() throws Exception {
        signIn();
        AddressActivity list = addressesFromSettings();
        ListView rows = waitForAddresses(list, 1);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        AddressUpdateActivity update = follow(list, AddressUpdateActivity.class);
        assertEquals("张三", text(update, R.id.etUserName));
        ((EditText) update.findViewById(R.id.etUserMobile)).setText("13700001111");
        ((EditText) update.findViewById(R.id.etAddr)).setText("广东省广州市天河区体育西路1号");
        click(update.findViewById(R.id.tvAddrSave));
        waitForToast("保存地址成功");
        // The edit changes the same stored entry in place, still at index 0.
        DuobaoShop.Address saved = shop().addresses(ME).get(0);
        assertEquals("13700001111", saved.mobile);
        assertEquals("广东省广州市天河区体育西路1号", saved.addrName);

        // The list row is clicked again to open a fresh edit screen for the delete.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        update = follow(list, AddressUpdateActivity.class);
        click(update.findViewById(R.id.tvDelAddr));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("删除地址成功");
        assertTrue(shop().addresses(ME).isEmpty());
    }

    /** The checks of the add and edit forms, in their order, and the stand-in's limit of five addresses. */
    @Test
    public void addressFormsCheckEveryFieldAndTheServerKeepsFive() throws Exception {
        signIn();
        AddressAddActivity add = open(AddressAddActivity.class);
        // Each row holds name, mobile, postcode, address and the expected toast, with one bad
        // field per row. new char[121] filled with '路' gives a 121-character address, which counts
        // as too long. A single space counts as no address, and 12912345678 fails the phone format
        // while 13912345678 passes.
        String[][] cases = {
                {"", "13912345678", "310000", "文三路90号", "请输入真实姓名"},
                {"李四", "13912345678", "", "文三路90号", "请输入邮政编码"},
                {"李四", "13912345678", "310000", " ", "请输入详细地址"},
                {"李四", "13912345678", "310000", new String(new char[121]).replace('\0', '路'), "地址信息过长，请重新输入"},
                {"李四", "", "310000", "文三路90号", "请输入手机号码"},
                {"李四", "12912345678", "310000", "文三路90号", "请输入正确的手机号码"},
                {"李4", "13912345678", "310000", "文三路90号", "请输入真实姓名"},
        };
        for (String[] c : cases) {
            fill(add, c[0], c[1], c[2], c[3]);
            click(add.findViewById(R.id.tvAddrSave));
            // The toast is read right after the click without waiting, so these checks answer
            // before any server call.
            assertEquals(c[4], toast());
        }
        // No invalid form was saved; only the starting address remains.
        assertEquals(1, shop().addresses(ME).size());

        // Adds four addresses (i = 2 to 5), bringing the total to five with the starting one.
        for (int i = 2; i <= 5; i++) {
            add = open(AddressAddActivity.class);
            fill(add, "李四", "13912345678", "310000", "文三路" + i + "号");
            click(add.findViewById(R.id.tvAddrSave));
            waitForToast("保存地址成功");
        }
        add = open(AddressAddActivity.class);
        fill(add, "李四", "13912345678", "310000", "文三路6号");
        click(add.findViewById(R.id.tvAddrSave));
        // The sixth is refused by the shop, and the count stays at five.
        waitForToast("保存地址失败,最多只能保存5条");
        assertEquals(5, shop().addresses(ME).size());

        // The edit screen is opened directly with the extras the list would pass.
        AddressUpdateActivity update = open(AddressUpdateActivity.class, "accountId", String.valueOf(ME), "addrId", "1",
                "name", "张三", "addrName", "番禺区1号", "postcode", "511442", "mobile", "13800138000");
        ((EditText) update.findViewById(R.id.etUserMobile)).setText("1380013800");
        click(update.findViewById(R.id.tvAddrSave));
        assertEquals("请输入正确的手机号码", toast());
        assertEquals("13800138000", shop().addresses(ME).get(0).mobile);
    }

    /** The address list as the settings screen opens it (settings as My account opens it). */
    private AddressActivity addressesFromSettings() {
        SettingActivity settings = open(SettingActivity.class, "accountId", String.valueOf(ME));
        click(settings.findViewById(R.id.llAddress));
        return follow(settings, AddressActivity.class);
    }

    private static ListView waitForAddresses(AddressActivity list, final int n) throws Exception {
        // The adapter is null until the first load, hence the null check before the count.
        final ListView rows = (ListView) list.findViewById(R.id.addresslistView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getCount() == n;
            }
        });
        return rows;
    }

    /**
     * The add and edit screens use the same field ids, so one fill serves both.
     */
    private static void fill(android.app.Activity form, String name, String mobile, String postcode, String address) {
        ((EditText) form.findViewById(R.id.etUserName)).setText(name);
        ((EditText) form.findViewById(R.id.etUserMobile)).setText(mobile);
        ((EditText) form.findViewById(R.id.etAddrCode)).setText(postcode);
        ((EditText) form.findViewById(R.id.etAddr)).setText(address);
    }
}
