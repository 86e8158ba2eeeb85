/*
 * Describes entries of the function menu and builds them. Each static factory fills a fresh
 * MenuInfo with a two-digit function code, a label, a drawable icon and, where set, either a
 * target Activity class or an H5 jump URL with isWebView. getMenuInfoByFunStr turns a string of
 * enabled codes into the matching entries in a fixed order. equals compares entries by funcId
 * alone. getMoreItem and getNoneItem build placeholder entries that carry only a flag.
 */
package com.yy.huanjubao.entrance.model;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.commission.ui.CommissionActivity;
import com.yy.huanjubao.credit.ui.CreditHomeActivity;
import com.yy.huanjubao.entrance.ui.ScanPayActivity;
import com.yy.huanjubao.eyjb.ui.EyjbMainActivity;
import com.yy.huanjubao.finance.ui.YYFinancingActivity;
import com.yy.huanjubao.rank.ui.RankMainActivity;
import com.yy.huanjubao.ybrecharge.ui.CardCollectionActivity;
import com.yy.huanjubao.ybrecharge.ui.PhoneRechargeActivity;
import com.yy.huanjubao.ybrecharge.ui.QBRechargeActivity;
import com.yy.huanjubao.ybrecharge.ui.YBRechargeActivity;
import com.yy.huanjubao.ybrecharge.ui.YYMemberActivity;

import java.util.ArrayList;

public class MenuInfo {
    public static final String MENU_DATA = "MENU_DATA";
    /**
     * Defaults to an empty string, so equals can call funcId.equals without a null check.
     * Placeholder items from getMoreItem and getNoneItem keep this default, so equals cannot tell
     * them apart.
     */
    public String funcId = ""; // 功能编号
    public String name; // 入口名称
    /**
     * Items from getMoreItem and getNoneItem keep this default icon, because neither factory sets
     * one.
     */
    public int iconResource = R.drawable.ycoin; // 入口Icon
    public boolean isWebView = false; // 是否是H5
    public String jumpUrl; // H5地址
    public String iconUrl; // Icon地址
    public boolean isMoreItem; // 是否是Show More入口
    public boolean isNoneItem; // 是否无功能按钮的空入口
    public boolean isNew; // 是否是新功能入口

    /**
     * Raw Class type. It stays null for entries built without an Activity, such as getSDItem,
     * getShopItem, getConvertYBItem and getCarTicketItem.
     */
    public Class activityClass; // 跳转Activity

    /**
     * 功能 编码
     */
    public static final String FUNC_ID_YB_RECHARGE = "01";
    /**
     * Every code is a two-digit string that getMenuInfoByFunStr finds by substring search. A code
     * can therefore also match across two neighbouring codes, as traced at that method.
     */
    public static final String FUNC_ID_QB_RECHARGE = "02";
    public static final String FUNC_ID_PHONE_RECHARGE = "03";
    public static final String FUNC_ID_SD_RECHARGE = "04";
    public static final String FUNC_ID_HF_RECHARGE = "05";
    public static final String FUNC_YY_FINANCING = "06";
    public static final String FUNC_ID_BFSHOP = "07";
    public static final String FUNC_YJ_CHECK = "08"; // 查有多少佣金
    public static final String FUNC_ID_SCANBAR = "09"; // 扫码付
    public static final String FUNC_ID_EYJB = "10"; // ONE元聚宝
    public static final String FUNC_CARD_COLL = "11"; // 话费卡转让
    public static final String FUNC_YY_MEMBER = "12"; // YY会员
    public static final String FUNC_CONVERT_YB = "13"; // 兑换券
    public static final String FUNC_CAR_TICKET = "14"; // 汽车票
    public static final String FUNC_RANK = "15"; //排行榜

    /**
     * Two entries are equal when their function codes match, whatever their names, icons or flags.
     * The instanceof test already rejects null. If the other entry's public funcId has been set to
     * null, the call throws NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof MenuInfo)) {
            return false;
        }
        MenuInfo mi = (MenuInfo) o;
        return mi.funcId.equals(funcId);
    }

    /**
     * 取得一个MORE ITEM
     *
     * @return
     */
    public static MenuInfo getMoreItem() {
        // funcId stays at its default, so this item equals any other entry that has no code.
        MenuInfo info = new MenuInfo();
        info.isMoreItem = true;
        return info;
    }

    /**
     * 取得一个空的功能按钮
     *
     * @return
     */
    public static MenuInfo getNoneItem() {
        MenuInfo info = new MenuInfo();
        info.isNoneItem = true;
        return info;
    }

    /**
     * 取得Y币充值 功能条目
     */
    public static MenuInfo getYBItem() {
        MenuInfo menuInfo = new MenuInfo();
        menuInfo.funcId = FUNC_ID_YB_RECHARGE;
        menuInfo.name = "Y币充值";
        menuInfo.iconResource = R.drawable.ycoin;
        menuInfo.activityClass = YBRechargeActivity.class;
        return menuInfo;
    }

    /**
     * 取得Q币充值功能
     *
     * @return
     */
    public static MenuInfo getQBItem() {
        MenuInfo menuInfo = new MenuInfo();
        menuInfo.funcId = FUNC_ID_QB_RECHARGE;
        menuInfo.name = "Q币充值";
        menuInfo.activityClass = QBRechargeActivity.class;
        menuInfo.iconResource = R.drawable.qcoin;
        return menuInfo;
    }

    public static MenuInfo getTelephoneFeeItem() {
        MenuInfo menuInfo = new MenuInfo();
        menuInfo.funcId = FUNC_ID_PHONE_RECHARGE;
        menuInfo.name = "话费充值";
        menuInfo.activityClass = PhoneRechargeActivity.class;
        menuInfo.iconResource = R.drawable.telephonefee;
        return menuInfo;
    }

    /**
     * 取得盛大充值功能
     *
     * @return
     */
    public static MenuInfo getSDItem() {
        // No Activity class or URL is set. getMenuInfoByFunStr never adds this entry, even when
        // code 04 appears in its input.
        MenuInfo menuInfo = new MenuInfo();
        menuInfo.funcId = FUNC_ID_SD_RECHARGE;
        menuInfo.name = "盛大充值";
        menuInfo.iconResource = R.drawable.shengdacoupons;

        return menuInfo;
    }

    /**
     * 取得信用卡入口
     *
     * @return
     */
    public static MenuInfo getCreditItem() {
        MenuInfo menuInfo = new MenuInfo();
        // The credit entry uses the code constant FUNC_ID_HF_RECHARGE ("05").
        menuInfo.funcId = FUNC_ID_HF_RECHARGE;
        menuInfo.name = "先玩后付";
        menuInfo.activityClass = CreditHomeActivity.class;
        menuInfo.iconResource = R.drawable.credit;
        return menuInfo;
    }

    public static MenuInfo getFinancingItem() {
        MenuInfo menuInfo = new MenuInfo();
        menuInfo.funcId = FUNC_YY_FINANCING;
        menuInfo.name = "欢盈理财";
        menuInfo.iconResource = R.drawable.financing;
        menuInfo.activityClass = YYFinancingActivity.class;
        return menuInfo;
    }

    public static MenuInfo getShopItem() {
        MenuInfo menuInfo = new MenuInfo();
        menuInfo.funcId = FUNC_ID_BFSHOP;
        // H5 entry, where isWebView marks jumpUrl as the target instead of activityClass.
        // getMenuInfoByFunStr never adds this entry, even when code 07 is present.
        menuInfo.isWebView = true;
        menuInfo.name = "贝富商城";
        menuInfo.jumpUrl = "http://wap.up24.com/";
        menuInfo.iconResource = R.drawable.shopcoin;

        return menuInfo;
    }

    public static MenuInfo getYJItem() {
        MenuInfo menuInfo = new MenuInfo();
        menuInfo.funcId = FUNC_YJ_CHECK;
        menuInfo.name = "YY佣金";
        menuInfo.activityClass = CommissionActivity.class;
        menuInfo.iconResource = R.drawable.yjicon;

        return menuInfo;
    }

    /**
     * Not reachable through getMenuInfoByFunStr, which has no check for code 09.
     */
    public static MenuInfo getScanBarItem() {
        MenuInfo menuInfo = new MenuInfo();
        menuInfo.funcId = FUNC_ID_SCANBAR;
        menuInfo.name = "扫码支付";
        menuInfo.iconResource = R.drawable.scan_bar;
        menuInfo.activityClass = ScanPayActivity.class;
        return menuInfo;
    }

    public static MenuInfo getEyjbItem() {
        MenuInfo menuInfo = new MenuInfo();
        menuInfo.funcId = FUNC_ID_EYJB;
        menuInfo.name = "一元聚宝";
        menuInfo.iconResource = R.drawable.eyjb;
        menuInfo.activityClass = EyjbMainActivity.class;
        return menuInfo;
    }

    public static MenuInfo getCardCollItem() {
        MenuInfo menuInfo = new MenuInfo();
        menuInfo.funcId = FUNC_CARD_COLL;
        menuInfo.name = "话费卡转让";
        menuInfo.iconResource = R.drawable.card_collection;
        menuInfo.activityClass = CardCollectionActivity.class;
        return menuInfo;
    }


    public static MenuInfo getYYMemberItem() {
        MenuInfo menuInfo = new MenuInfo();
        menuInfo.funcId = FUNC_YY_MEMBER;
        menuInfo.name = "YY会员";
        menuInfo.iconResource = R.drawable.yy_member;
        menuInfo.activityClass = YYMemberActivity.class;
        return menuInfo;
    }

    public static MenuInfo getConvertYBItem() {
        MenuInfo menuInfo = new MenuInfo();
        menuInfo.funcId = FUNC_CONVERT_YB;
        menuInfo.name = "兑换券";
        menuInfo.iconResource = R.drawable.rechange_card;

        // Makes this an H5 entry that is reached through jumpUrl rather than an Activity class.
        menuInfo.isWebView = true;
        menuInfo.name = "兑换券";
        menuInfo.jumpUrl = "https://pay.example/hjb/page/rechargecard/h5";
        return menuInfo;
    }

    /**
     * Not reachable through getMenuInfoByFunStr, which has no check for code 14.
     */
    public static MenuInfo getCarTicketItem() {
        MenuInfo menuInfo = new MenuInfo();
        menuInfo.funcId = FUNC_CAR_TICKET;
        menuInfo.isWebView = true;
        menuInfo.name = "汽车票";
        menuInfo.jumpUrl = "http://m.changtu.com/";
        menuInfo.iconResource = R.drawable.card_ticket_icon;
        return menuInfo;
    }

    public static MenuInfo getRankItem() {
        MenuInfo menuInfo = new MenuInfo();
        menuInfo.funcId = FUNC_RANK;
        menuInfo.name = "排行榜";
        menuInfo.iconResource = R.drawable.rank;
        menuInfo.activityClass = RankMainActivity.class;
        // getRankItem is the only factory here that sets isNew.
        menuInfo.isNew = true;
        return menuInfo;
    }

    /**
     * Tests each supported code with a plain substring search over funcStr, so the string needs no
     * separators. Codes can also match across boundaries: "1011" holds "10" and "11", but also
     * "01" at index 1, so the Y-coin entry is added too. Entries come out in this method's fixed
     * order whatever the order in funcStr, and each appears at most once. A null funcStr throws
     * NullPointerException, and an empty one yields an empty list.
     */
    public static ArrayList<MenuInfo> getMenuInfoByFunStr(String funcStr) {
        ArrayList<MenuInfo> result = new ArrayList<MenuInfo>();

        // Y币充值
        if (funcStr.indexOf(FUNC_ID_YB_RECHARGE) != -1) {
            // Each factory call builds a new MenuInfo, so every call returns entries that share no
            // state with earlier results.
            result.add(getYBItem());
        }

        if (funcStr.indexOf(FUNC_ID_QB_RECHARGE) != -1) {
            result.add(getQBItem());
        }

        if (funcStr.indexOf(FUNC_ID_PHONE_RECHARGE) != -1) {
            result.add(getTelephoneFeeItem());
        }

        // 信用卡充值
        if (funcStr.indexOf(FUNC_ID_HF_RECHARGE) != -1) {
            result.add(getCreditItem());
        }

        if (funcStr.indexOf(FUNC_YY_FINANCING) != -1) {
            result.add(getFinancingItem());
        }

        // 查询佣金功能
        if (funcStr.indexOf(FUNC_YJ_CHECK) != -1) {
            result.add(getYJItem());
        }

        if (funcStr.indexOf(FUNC_ID_EYJB) != -1) {
            result.add(getEyjbItem());
        }

        if (funcStr.indexOf(FUNC_CARD_COLL) != -1) {
            result.add(getCardCollItem());
        }

        if (funcStr.indexOf(FUNC_YY_MEMBER) != -1) {
            result.add(getYYMemberItem());
        }

        if (funcStr.indexOf(FUNC_CONVERT_YB) != -1) {
            result.add(getConvertYBItem());
        }

        if (funcStr.indexOf(FUNC_RANK) != -1) {
            result.add(getRankItem());
        }
        return result;
    }
}
