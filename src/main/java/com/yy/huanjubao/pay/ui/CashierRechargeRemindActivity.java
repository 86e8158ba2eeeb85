/*
 * Shows a recharge-complete screen with the same layout as the payment reminder. init wires the
 * confirm button, which returns to MainActivity with the account id, and starts onReady on a new
 * thread. onReady queries the account balance off the UI thread and then posts the detail text
 * back to it. That text combines the recharged amount from the bundle with the formatted total
 * balance. Until the query succeeds, the detail view keeps whatever the layout sets.
 */
package com.yy.huanjubao.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseTradeActivity;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.entrance.ui.MainActivity;
import com.yy.huanjubao.user.api.UserApi;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.DecimalUtil;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.UiThreadExecutor;

import java.math.BigDecimal;
import java.util.Map;

public class CashierRechargeRemindActivity extends BaseTradeActivity {
	private TextView textSuccessDetail;

	private Button btnCashierConfiremedSucc;

	@Override
	protected int getLayoutId() {
		return R.layout.a_cashier_pay_remind;
	}

	@Override
	protected void init() {
		textSuccessDetail = (TextView) findViewById(R.id.textSuccessDetail);
		btnCashierConfiremedSucc = (Button) findViewById(R.id.btnCashierConfiremedSucc);

		btnCashierConfiremedSucc
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						clearActivity();
						Intent i = new Intent(
								CashierRechargeRemindActivity.this,
								MainActivity.class);
						Bundle bundle = new Bundle();
						i.putExtra("accountId", mHuanJuBaoApp.getLoginUser().getAccountId());
						i.putExtras(bundle);

						startActivity(i);
						finish();

					}
				});

		// The balance query is a network call, so it runs on a separate thread rather than inside
		// init.
		CallAPIThread.excuteNewThread(onReady, tradeActivity);

		HiidoSDK.instance().reportTimesEvent(Long.parseLong(mHuanJuBaoApp.getLoginUser().getAccountId()), "10006",
                "功能统计");

	}

	/**
	 * On a nonzero result code, showMessage reports the failure and the detail text is never
	 * updated.
	 */
	private Runnable onReady = new Runnable() {
		@Override
		public void run() {

			final ResponseResult result = UserApi.queryAccountBalance(
					tradeActivity, mHuanJuBaoApp.getLoginUser().getAccountId());
			if (result.getResultCode() != 0) {
				showMessage(result);
				return;
			}

			UiThreadExecutor.runTask(new Runnable() {
				@Override
				public void run() {
					// The user may leave before the query returns; views of a destroyed activity
					// are not touched.
					if (isActivityDestroyed()) {
						return;
					}

					if (result.getResultCode() == 0) {
						// String.valueOf turns an absent balancePaidAmount into the text "null"
						// rather than failing.
						String rechargedAmount = String.valueOf(bundle
								.get("balancePaidAmount"));
						Map table = InterfaceUtils
								.getResponseResult(result.getJsonData());
						// totalAmount must be a decimal string, otherwise the BigDecimal
						// constructor throws.
						String totalAmount = (String) table.get("totalAmount");
						String amount = DecimalUtil
								.getFMTAmount(new BigDecimal(totalAmount));
						// Example: balancePaidAmount 50 gives "本次充值50元,当前账户余额" followed by the
						// formatted total and "元".
						textSuccessDetail.setText("本次充值" + rechargedAmount
								+ "元,当前账户余额" + amount + "元");
					}

				}
			});

		}

	};
}
