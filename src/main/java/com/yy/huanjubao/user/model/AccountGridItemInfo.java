/*
 * Turns a parsed UserAccountInfo into the ordered list of tiles for the account grid. Each tile
 * carries an icon resource, a title, a display amount and the Activity class to open. A tile is
 * added only when the account's server-sent configs name its feature, and the credit tile has one
 * extra state check. getNoneItem supplies a placeholder tile, and initZeroList an empty list.
 */
package com.yy.huanjubao.user.model;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.commission.ui.CommissionActivity;
import com.yy.huanjubao.credit.ui.CreditHomeActivity;
import com.yy.huanjubao.eyjb.ui.EyjbMainActivity;
import com.yy.huanjubao.finance.ui.YYFinancingActivity;
import com.yy.huanjubao.quickpay.ui.QuickPayActivity;
import com.yy.huanjubao.ybrecharge.ui.RechargeCashierActivity;
import com.yy.huanjubao.ybrecharge.ui.YBRechargeActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 欢聚宝账户信息
 */
public class AccountGridItemInfo {
	public int icon;
	public String title;
	public String amount;
	/**
	 * Placeholder flag. getNoneItem sets only this, leaving icon 0 and every other field null.
	 */
	public boolean isNoneItem = false;
	public Class forwardActivity;

	public static ArrayList<AccountGridItemInfo> initZeroList() {
		ArrayList<AccountGridItemInfo> ret;
		ret = new ArrayList<AccountGridItemInfo>();
		return ret;
	}

	public static ArrayList<AccountGridItemInfo> fromUserAccountInfo(UserAccountInfo info) {
		ArrayList<AccountGridItemInfo> ret;
		ret = new ArrayList<AccountGridItemInfo>();

		AccountGridItemInfo item;

		// Two fixed decimals for the three money fields: 12.5 gives "12.50" and 0 gives "0.00".
		// Points, credit and counts are shown as the raw value instead.
		DecimalFormat format = new DecimalFormat("0.00");
		// The order of these checks fixes the tile order, whatever order the keys had in the
		// server's showList.
		if (info.hasConfig(UserAccountInfo.YB_BALANCE)) {
			item = new AccountGridItemInfo();
			item.icon = R.drawable.mc_yq;
			item.title = "Y币余额";
			item.amount = format.format(info.yb);
			item.forwardActivity = YBRechargeActivity.class;
			ret.add(item);
		}
		if (info.hasConfig(UserAccountInfo.COMMISSION)) {
			item = new AccountGridItemInfo();
			item.icon = R.drawable.mc_commission;
			item.title = "YY佣金";
			String comm = format.format(info.commission);
			item.amount = comm;
			item.forwardActivity = CommissionActivity.class;
			ret.add(item);
		}
		if (info.hasConfig(UserAccountInfo.BALANCE)) {
			item = new AccountGridItemInfo();
			item.icon = R.drawable.mc_balance;
			item.title = "钱包余额";
			item.amount = format.format(info.totalAmount);
			item.forwardActivity = RechargeCashierActivity.class;
			ret.add(item);
		}
		// UserAccountInfo.from fills configs after parsing credit and point, so when this key is
		// present point is non-null.
		if (info.hasConfig(UserAccountInfo.POINT)) {
			item = new AccountGridItemInfo();
			item.icon = R.drawable.mc_points;
			item.title = "积分";
			item.amount = String.valueOf(info.point.totalPoint);
			item.forwardActivity = YYFinancingActivity.class;
			ret.add(item);
		}
		if (info.hasConfig(UserAccountInfo.CREDIT)) {
			item = new AccountGridItemInfo();
			item.icon = R.drawable.mc_credit;
			item.title = "信用额度";
			item.amount = String.valueOf(info.credit.availableCredit);
			item.forwardActivity = CreditHomeActivity.class;
			// The credit tile is hidden only when state is "1" and allowActiveState is "0". For
			// example, state "1" with allowActiveState "1" still shows it.
			if (!("1".equals(info.credit.state) && "0".equals(info.credit.allowActiveState))) {
				ret.add(item);
			}
		}

		if (info.hasConfig(UserAccountInfo.BANKCARD)) {
			item = new AccountGridItemInfo();
			item.icon = R.drawable.mc_bank_card;
			item.title = "银行卡";
			item.amount = String.valueOf(info.kjBindCardSize);
			item.forwardActivity = QuickPayActivity.class;
			ret.add(item);
		}
		if (info.hasConfig(UserAccountInfo.YYJB_COUPON)) {
			item = new AccountGridItemInfo();
			item.icon = R.drawable.mc_eyjb;
			item.title = "聚宝红包";
			item.amount = String.valueOf(info.eyjbCount);
			item.forwardActivity = EyjbMainActivity.class;
			ret.add(item);
		}

		return ret;
	}

	public static AccountGridItemInfo getNoneItem() {
		AccountGridItemInfo item;
		item = new AccountGridItemInfo();
		item.isNoneItem = true;
		return item;
	}
}
