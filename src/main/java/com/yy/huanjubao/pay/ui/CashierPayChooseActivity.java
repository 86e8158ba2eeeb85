/*
 * Lets the user split an order's amount across account balance, xwhf credit, alipay and wepay,
 * then passes the split to CashierPayConfirmActivity. init reads the incoming bundle through
 * fillRequestValue, binds the views and starts onReady on a worker thread. onReady queries the
 * balance and credit, and initChooseUI then runs on the UI thread to set which methods are
 * available, choose the default selection and call calculateAmount. Each tap toggles the shared
 * selection flags through the toBe* helpers and then calls calculateAmount, which recomputes every
 * paid amount and re-applies the flags. The Next button packs those amounts and the order fields
 * into a Bundle.
 */
package com.yy.huanjubao.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.app.ui.CashierPayConfirmActivity;
import com.yy.huanjubao.common.BaseTradeActivity;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.credit.ui.CreditActiveVerifyActivity;
import com.yy.huanjubao.user.api.UserApi;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.DecimalUtil;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.TimeUtil;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Uses bundle, mLoginUser, tradeActivity, showMessage, showError, isAndroidProduct, getOrderAmount
 * and nextActivity, which are not declared here and are inherited.
 */
public class CashierPayChooseActivity extends BaseTradeActivity {

	/* UIView */
	private ImageView imageBalanceSelect;
	/**
	 * Each select image is both the tap target for its method and an indicator, showing
	 * R.drawable.selected or un_selected to match its *Selected flag.
	 */
	private ImageView imageAlipaySelect;
	private ImageView imageXwhfSelect;
	private ImageView imageWepaySelect;

	private Button btPayChooseNext;

	private TextView tvAccountBalance;
	private TextView tvOrderAmount;
	private TextView tvBalancePaidAmount;
	private TextView tvAalipayPaidAmount;
	private TextView tvCreditActive;
	private TextView tvXWHFBalance;
	private TextView tvXwhfBalanceActive;
	private TextView tvXWHFPaidAmount;
	private TextView tvWepayPaidAmount;
	/**
	 * These rows and divider lines are only ever switched to VISIBLE here: llayoutXwhf and
	 * lineXwhf when the credit query reports state "2", and the *Active pair when the follow-up
	 * query in isActiveAble reports state "1".
	 */
	private LinearLayout llayoutXwhf;
	private LinearLayout llayoutXwhfActive;
	private View lineXwhf;
	private View lineXwhfActive;
	private TextView tvProductName;
	private TextView tvProductNum;
	private TextView tvBenfitAccount;
	private TextView tvBenefiLabel;
	private TextView tvProductFrom;
	/* UIView */

	/* 请求参数 */
	private String productId;
	private String productNum;
	private String productName;
	private String thirdOrderId;
	private String benfitAccount;
	private String benfitYYUser;
	private String productPrice;
	private String oriProductPrice;
	private String orderTime;
	/**
	 * The eyjb values come from the bundle and are forwarded to the next screen unchanged;
	 * eyjbActivityId is also sent to the credit query.
	 */
	private String eyjbActivityId;
	private String eyjbAduobaoQuantity;
	private String eyjbMobile;
	/**
	 * Set when the bundle has a non-blank qrcodeId; only then are thirdOrderId and orderTime read
	 * from the bundle and qrcodeId forwarded.
	 */
	private boolean isScanQrcodePay = false;
	private boolean isEyjbPay = false;

	/* 请求参数 */

	private String qrcodeId;

	private boolean wePaySelected = false;

	private boolean alipaySelected;

	/**
	 * balanceSelectAble and xwhfSelectAble are set only in initChooseUI. Until then, taps on the
	 * balance and xwhf rows do nothing and the toBeBalance* and toBeXWHFselected helpers change
	 * nothing.
	 */
	private boolean balanceSelectAble = false;
	private boolean wePaySelectAble = false;
	private boolean xwhfSelectAble = false;
	private boolean balanceSelected;
	private boolean xwhfSelected;

	private BigDecimal orderAmount;
	private BigDecimal balanceAmount;
	private BigDecimal creditBalanceAmount = BigDecimal.ZERO;
	private BigDecimal creditPaidAmount = BigDecimal.ZERO;
	/**
	 * balanceAmount, balancePaidAmount and alipayPaidAmount stay null until initChooseUI runs
	 * calculateAmount, which is why the Next button checks them for null.
	 */
	private BigDecimal balancePaidAmount;
	private BigDecimal alipayPaidAmount;
	private BigDecimal wePaidAmount = BigDecimal.ZERO;
	/**
	 * Defaults that fillRequestValue replaces only when the bundle carries a non-blank appId.
	 */
	private String appName = "安卓自营商品";
	private String appId = "999890";
	private String activityId;

	/**
	 * Started by initChooseUI only for credit state "1" with positive credit. It makes a blocking
	 * query on its worker thread and posts the result back, because views may only be touched on
	 * the UI thread.
	 */
	private Runnable isActiveAble = new Runnable() {

		private void initCreditActiveUI(ResponseResult activeAbleResult) {
			// A failed query or any state other than "1" leaves the active row hidden and shows no
			// message.
			if (activeAbleResult.getResultCode() == 0) {
				Map<String, String> creditActiveMap = InterfaceUtils
						.getResponseResult(activeAbleResult.getJsonData());
				String creditActiveState = creditActiveMap.get("state");
				if ("1".equals(creditActiveState)) {
					llayoutXwhfActive.setVisibility(View.VISIBLE);
					lineXwhfActive.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void run() {

			final ResponseResult activeAbleResult = UserApi
					.queryUserCreditIsAllowAc(tradeActivity,
							mLoginUser.getAccountId());
			tradeActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					initCreditActiveUI(activeAbleResult);
				}
			});

		}
	};

	private Runnable onReady = new Runnable() {

		// If either query fails, a message is shown and the method returns before any flag is set
		// or calculateAmount runs, so the paid amounts stay null and Next stays inert.
		private void initChooseUI(final ResponseResult accountBalance,
				final ResponseResult creditBalance) {
			if (accountBalance.getResultCode() != 0) {
				showMessage(accountBalance.getResultCode());
				return;
			}
			if (creditBalance.getResultCode() != 0) {
				showMessage(creditBalance.getResultCode());
				return;
			}

			final Map<String, String> creditBalanceMap = InterfaceUtils
					.getResponseResult(creditBalance.getJsonData());
			// A missing or non-numeric availableCredit makes the BigDecimal constructor throw on
			// the UI thread.
			creditBalanceAmount = new BigDecimal(
					creditBalanceMap.get("availableCredit"));
			tvXWHFBalance.setText("("
					+ DecimalUtil.getFMTAmount(creditBalanceAmount) + ")");
			tvXwhfBalanceActive.setText("("
					+ DecimalUtil.getFMTAmount(creditBalanceAmount) + ")");
			String activeState = creditBalanceMap.get("state");
			if ("2".equals(activeState)) {
				llayoutXwhf.setVisibility(View.VISIBLE);
				lineXwhf.setVisibility(View.VISIBLE);
			}
			if ("1".equals(activeState)
					&& creditBalanceAmount.compareTo(BigDecimal.ZERO) > 0) {
				// 显示信誉白条领取，并可操作
				CallAPIThread.excuteNewThread(isActiveAble, tradeActivity);
			}

			Map<String, String> accountBalanceMap = InterfaceUtils
					.getResponseResult(accountBalance.getJsonData());
			// Same rule for totalAmount; the balance label is filled only after the credit part
			// has already run.
			balanceAmount = new BigDecimal(accountBalanceMap.get("totalAmount"));
			tvAccountBalance.setText("("
					+ DecimalUtil.getFMTAmount(balanceAmount) + ")");

			// balanceSelectAble is still false in the else branch, so toBeBalanceUnSelected is a
			// no-op there and the effect is only that alipay is selected by default.
			if (orderAmount.compareTo(BigDecimal.ZERO) > 0
					&& balanceAmount.compareTo(BigDecimal.ZERO) > 0) {
				balanceSelectAble = true;
			} else {
				toBeBalanceUnSelected();
				toBeAlipaySelected();
			}

			if (balanceSelectAble) {
				// 余额足够时只用余额支付，否则余额 + 支付宝
				if (orderAmount.compareTo(balanceAmount) <= 0) {
					toBeBalanceSelected();
					toBeAlipayUnselected();
				} else {
					toBeBalanceSelected();
					toBeAlipaySelected();
				}
			}

			// xwhf becomes tappable only when the available credit covers the whole order, for
			// example credit 100 for order 100. It is never preselected.
			if (orderAmount.compareTo(BigDecimal.ZERO) > 0
					&& creditBalanceAmount.compareTo(orderAmount) >= 0) {
				// 白条支付
				xwhfSelectAble = true;
			}

			calculateAmount();
		}

		@Override
		public void run() {
			// The two queries run one after the other on this worker thread; orderAmount must
			// already be set by fillRequestValue.
			final String accountId = mLoginUser.getAccountId();
			final ResponseResult accountBalance = UserApi.queryAccountBalance(
					tradeActivity, accountId);
			final ResponseResult creditBalance = UserApi.queryUserCreditInfoAble(
					tradeActivity, accountId, productId, productNum, orderAmount
							.toString(), eyjbActivityId);

			tradeActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					initChooseUI(accountBalance, creditBalance);
				}
			});
		}
	};

	/**
	 * Shared by all four select images and dispatched by view id.
	 */
	private View.OnClickListener btnClickListener = new View.OnClickListener() {

		// Selecting balance clears xwhf but leaves alipay or wepay as they were. calculateAmount
		// then keeps a second method only if the balance falls short.
		private void clickBtnBalanceSelect() {
			if (balanceSelectAble) {
				if (balanceSelected) {
					toBeBalanceUnSelected();
				} else {
					// 1，有白条，取消白条
					// 2，其它支付不能取消
					// 3,选中
					toBeXWHFUnselected();
					balanceSelected = true;
					toBeBalanceSelected();
				}

				calculateAmount();
			}
		}

		// Unselecting alipay cannot always stick. If nothing else is selected, or balance is
		// selected but short (order 100, balance 30), calculateAmount falls through to its alipay
		// branch and reselects it.
		private void clickBtnAlipaySelect() {

			if (alipaySelected) {
				toBeAlipayUnselected();
			} else {
				allBePayUnSelected();// 如果其它支付已经选中，取消
				alipaySelected = true;
				toBeAlipaySelected();
			}
			calculateAmount();
		}

		// Unselecting xwhf switches balance back on, which does nothing if balance is not
		// selectable, so calculateAmount then puts the order on alipay. Selecting xwhf clears
		// every other method.
		private void clickBtnXwhfSelect() {
			if (xwhfSelectAble) {
				if (xwhfSelected) {
					toBeXWHFUnselected();
					toBeBalanceSelected();
				} else {
					allBePayUnSelected();
					xwhfSelected = true;
					toBeXWHFselected();
				}
				calculateAmount();
			}

		}

		// If wepay was the only method, unselecting it sends the whole order to alipay through
		// calculateAmount.
		private void clickBtnWePaySelect() {
			if (wePaySelected) {
				toBeWePayUnSelected();
			} else {
				allBePayUnSelected();// 如果其它支付已经选中，取消
				wePaySelected = true;
				toBeWePaySelected();
			}

			calculateAmount();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.image_balance_select:
				clickBtnBalanceSelect();
				break;
			case R.id.image_xwhf_select:
				clickBtnXwhfSelect();
				break;
			case R.id.image_alipay_select:
				clickBtnAlipaySelect();
				break;
			case R.id.image_wepay_select:
				clickBtnWePaySelect();
				break;

			}
		}

	};

	/**
	 * Equality counts as full payment: order 50 with balance 50 returns true. Both amounts must be
	 * non-null.
	 */
	private boolean fullPayWhithBalance() {
		if (orderAmount.compareTo(balanceAmount) <= 0) {
			// 全余额支付
			return true;
		}
		return false;
	}

	/**
	 * Example: order 100, balance 30. This is not a full payment, so balance pays 30 and the
	 * remaining 70 goes to wepay if it is selected, otherwise to alipay.
	 */
	private void mixBalancePayCalculateAmount() {
		if (fullPayWhithBalance()) {
			/** 全余额支付 **/
			balancePaidAmount = orderAmount;
			toBeAlipayUnselected();
			toBeWePayUnSelected();
			wePaidAmount = BigDecimal.ZERO;
			alipayPaidAmount = BigDecimal.ZERO;
		} else {
			/** 余额 + 微信或支付宝 **/
			if (wePaySelected) {
				balancePaidAmount = balanceAmount;
				toBeAlipayUnselected();
				toBeWePaySelected();
				alipayPaidAmount = BigDecimal.ZERO;
				wePaidAmount = orderAmount.subtract(balanceAmount);
			} else {
				balancePaidAmount = balanceAmount;
				toBeWePayUnSelected();
				toBeAlipaySelected();
				wePaidAmount = BigDecimal.ZERO;
				alipayPaidAmount = orderAmount.subtract(balanceAmount);
			}
		}
	}

	/**
	 * The precedence is xwhf, then balance, then wepay, then alipay. Beyond computing amounts, it
	 * re-applies the selection flags and images, so every toggle must end with a call here.
	 * Afterwards credit, balance, alipay and wepay paid amounts always add up to orderAmount.
	 */
	private void calculateAmount() {

		if (xwhfSelected) {
			creditPaidAmount = orderAmount;
			alipayPaidAmount = BigDecimal.ZERO;
			balancePaidAmount = BigDecimal.ZERO;
			wePaidAmount = BigDecimal.ZERO;
			toBeAlipayUnselected();
			toBeBalanceUnSelected();
			toBeWePayUnSelected();
		} else {
			creditPaidAmount = BigDecimal.ZERO;
			if (balanceSelected) {
				mixBalancePayCalculateAmount();
			} else {
				if (wePaySelected) {
					alipayPaidAmount = BigDecimal.ZERO;
					balancePaidAmount = BigDecimal.ZERO;
					wePaidAmount = orderAmount;
					toBeWePaySelected();
					toBeAlipayUnselected();
				} else {
					alipayPaidAmount = orderAmount;
					balancePaidAmount = BigDecimal.ZERO;
					wePaidAmount = BigDecimal.ZERO;
					toBeWePayUnSelected();
					toBeAlipaySelected();
				}

			}
		}

		tvXWHFPaidAmount.setText(DecimalUtil.getFMTAmount(creditPaidAmount));
		tvBalancePaidAmount.setText(DecimalUtil
				.getFMTAmount(balancePaidAmount));
		tvAalipayPaidAmount.setText(DecimalUtil
				.getFMTAmount(alipayPaidAmount));
		tvWepayPaidAmount.setText(DecimalUtil.getFMTAmount(wePaidAmount));

	}

	private void toBeWePayUnSelected() {
		wePaySelected = false;
		imageWepaySelect.setImageResource(R.drawable.un_selected);
	}

	private void toBeWePaySelected() {
		wePaySelected = true;
		imageWepaySelect.setImageResource(R.drawable.selected);
	}

	/**
	 * Gated by balanceSelectAble, so when balance is unavailable the flag and image stay as they
	 * are.
	 */
	private void toBeBalanceUnSelected() {
		if (balanceSelectAble) {
			balanceSelected = false;
			imageBalanceSelect.setImageResource(R.drawable.un_selected);
		}
	}

	private void toBeBalanceSelected() {
		if (balanceSelectAble) {
			balanceSelected = true;
			imageBalanceSelect.setImageResource(R.drawable.selected);
		}
	}

	private void toBeAlipaySelected() {
		alipaySelected = true;
		imageAlipaySelect.setImageResource(R.drawable.selected);
	}

	private void toBeAlipayUnselected() {
		alipaySelected = false;
		imageAlipaySelect.setImageResource(R.drawable.un_selected);
	}

	/**
	 * Gated by xwhfSelectAble, but toBeXWHFUnselected is not gated.
	 */
	private void toBeXWHFselected() {
		if (xwhfSelectAble) {
			xwhfSelected = true;
			imageXwhfSelect.setImageResource(R.drawable.selected);
		}
	}

	private void toBeXWHFUnselected() {
		xwhfSelected = false;
		imageXwhfSelect.setImageResource(R.drawable.un_selected);
	}

	/**
	 * Balance is cleared only when it is selectable; the other three are always cleared.
	 */
	private void allBePayUnSelected() {
		toBeAlipayUnselected();
		toBeBalanceUnSelected();
		toBeWePayUnSelected();
		toBeXWHFUnselected();
	}

	@Override
	protected void init() {
		// fillRequestValue must run first because everything below reads the fields it fills. An
		// invalid orderAmount returns here before any view is bound or any query is started.
		fillRequestValue();
		String requestOrderAmount = bundle.getString("orderAmount");
		if (!HJBStringUtils.isBlank(requestOrderAmount)
				&& !checkParams(requestOrderAmount)) {
			return;
		}

		tvWepayPaidAmount = (TextView) findViewById(R.id.tvWepayPaidAmount);
		tvCreditActive = (TextView) findViewById(R.id.tv_credit_active);
		llayoutXwhfActive = (LinearLayout) findViewById(R.id.llayout_xwhf_active);

		lineXwhfActive = findViewById(R.id.line_xwhf_active);

		imageXwhfSelect = (ImageView) findViewById(R.id.image_xwhf_select);

		lineXwhf = findViewById(R.id.line_xwhf);
		tvXWHFBalance = (TextView) findViewById(R.id.TV_xwhf_balance);
		tvXwhfBalanceActive = (TextView) findViewById(R.id.TV_xwhf_balance_active);
		tvXWHFPaidAmount = (TextView) findViewById(R.id.tvXWHFPaidAmount);
		tvBenefiLabel = (TextView) findViewById(R.id.tvBenefiLabel);
		tvAccountBalance = (TextView) findViewById(R.id.TV_account_balance);
		tvOrderAmount = (TextView) findViewById(R.id.tvOrderAmount);
		tvBalancePaidAmount = (TextView) findViewById(R.id.tvBalancePaidAmount);
		tvAalipayPaidAmount = (TextView) findViewById(R.id.tvAalipayPaidAmount);
		btPayChooseNext = (Button) findViewById(R.id.btnPayChooseNext);
		imageWepaySelect = (ImageView) findViewById(R.id.image_wepay_select);

		imageBalanceSelect = (ImageView) findViewById(R.id.image_balance_select);
		imageAlipaySelect = (ImageView) findViewById(R.id.image_alipay_select);
		llayoutXwhf = (LinearLayout) findViewById(R.id.llayout_xwhf);

		tvProductFrom = (TextView) findViewById(R.id.tvProductFrom);
		tvProductName = (TextView) findViewById(R.id.tvProductName);
		tvProductNum = (TextView) findViewById(R.id.tvProductNum);
		tvBenfitAccount = (TextView) findViewById(R.id.tvBenfitAccount);

		tvProductFrom.setText(appName);
		tvProductName.setText(HJBStringUtils.changeLengthDisplay(productName,
				26));
		// The " X count" suffix is shown only when isAndroidProduct accepts productId.
		if (isAndroidProduct(productId)) {
			tvProductNum.setText(" X " + productNum);
		}

		imageXwhfSelect.setOnClickListener(btnClickListener);
		imageBalanceSelect.setOnClickListener(btnClickListener);
		imageAlipaySelect.setOnClickListener(btnClickListener);
		imageWepaySelect.setOnClickListener(btnClickListener);

		tvOrderAmount.setText(DecimalUtil.getFMTAmount(orderAmount));

		// For productId "10" the beneficiary label and account are hidden, but their text is still
		// set below.
		if ("10".equals(productId)) {
			tvBenefiLabel.setVisibility(View.GONE);
			tvBenfitAccount.setVisibility(View.GONE);
		}

		tvBenfitAccount.setText(getBenfitAccountDis(productId, benfitAccount,
				benfitYYUser));

		tvBenefiLabel.setText(getBenefiLabelDis(productId));

		// Opens credit verification with the user and current available credit, then finishes this
		// screen, so the user does not come back to it.
		tvCreditActive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(tradeActivity,
						CreditActiveVerifyActivity.class);
				intent.putExtra("loginUser", mLoginUser);
				intent.putExtra("totalCredit", creditBalanceAmount.toString());
				tradeActivity.startActivity(intent);
				tradeActivity.finish();
			}
		});

		btPayChooseNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (balanceAmount == null || balancePaidAmount == null
						|| alipayPaidAmount == null) {
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putString("balanceAmount", balanceAmount.toString());
				bundle.putString("balancePaidAmount",
						balancePaidAmount.toString());
				bundle.putString("creditBalanceAmount",
						creditBalanceAmount.toString());
				bundle.putString("creditPaidAmount",
						creditPaidAmount.toString());
				bundle.putString("alipayPaidAmount",
						alipayPaidAmount.toString());
				bundle.putString("wepayPaidAmount", wePaidAmount.toString());
				bundle.putString("orderAmount", orderAmount.toString());
				if (oriProductPrice != null) {
					bundle.putString("oriProductPrice", oriProductPrice);
				}
				if (!HJBStringUtils.isBlank(benfitAccount)) {
					bundle.putString("benfitAccount", benfitAccount);
					bundle.putString("benfitYYUser", benfitYYUser);
				}

				bundle.putString("productNum", productNum);
				bundle.putString("productName", productName);
				bundle.putString("productId", productId);
				bundle.putString("appName", appName);
				bundle.putString("appId", appId);
				bundle.putString("activityId", eyjbActivityId);
				bundle.putString("duobaoQuantity", eyjbAduobaoQuantity);
				bundle.putString("mobile", eyjbMobile);
				bundle.putString("productImage", getIntent().getStringExtra("productImage"));

				// For non-QR orders, the time is generated on the first tap and kept in the field,
				// so repeated taps send the same orderTime.
				if (HJBStringUtils.isBlank(orderTime)) {
					orderTime = String.valueOf(TimeUtil.getUnixTime());
				}
				bundle.putString("orderTime", orderTime);
				if (!HJBStringUtils.isBlank(thirdOrderId)) {
					bundle.putString("thirdOrderId", thirdOrderId);
				}
				if (isScanQrcodePay) {
					bundle.putString("qrcodeId", qrcodeId);
				}

				nextActivity(CashierPayConfirmActivity.class, bundle);
			}
		});

		// The real default selection is applied once initChooseUI runs; until then, both flags
		// start false here.
		balanceSelected = false;
		alipaySelected = false;

		if (balanceSelected) {
			imageBalanceSelect.setImageResource(R.drawable.selected);
		}
		if (alipaySelected) {
			imageAlipaySelect.setImageResource(R.drawable.selected);
		}

		// Reports a usage event keyed by the account id; Long.parseLong throws if that id is not
		// numeric.
		HiidoSDK hiidoSDK = HiidoSDK.instance();
		hiidoSDK.reportTimesEvent(Long.parseLong(mLoginUser.getAccountId()),
				"10003", "功能统计");

		// Started last, so the views and listeners that initChooseUI uses are already bound.
		CallAPIThread.excuteNewThread(onReady, this);

	}

	private boolean checkParams(String orderAmount) {
		return DecimalUtil.isDecimalAmount(orderAmount);
	}

	/**
	 * Copies request values out of the inherited bundle. An explicit orderAmount takes precedence.
	 * Otherwise, non-QR orders compute it with getOrderAmount from productId, productNum and
	 * productPrice, while QR orders without one keep it null.
	 */
	private void fillRequestValue() {
		qrcodeId = bundle.getString("qrcodeId");
		productId = bundle.getString("productId");
		productNum = bundle.getString("productNum");
		productName = bundle.getString("productName");
		benfitAccount = bundle.getString("benfitAccount");
		benfitYYUser = bundle.getString("benfitYYUser");
		eyjbActivityId = bundle.getString("activityId");
		eyjbAduobaoQuantity = bundle.getString("duobaoQuantity");
		eyjbMobile = bundle.getString("mobile");
		productPrice = bundle.getString("productPrice");
		oriProductPrice = bundle.getString("oriProductPrice");
		String paramAppId = bundle.getString("appId");
		String orderAmountStr = bundle.getString("orderAmount");

		if (!HJBStringUtils.isBlank(orderAmountStr)) {
			if (!checkParams(orderAmountStr)) {
				// After this error the method returns before the appId and qrcodeId handling, and
				// init returns too on the same check.
				showError("非法请求，传入参数非法");
				return;
			}

			orderAmount = new BigDecimal(orderAmountStr);
		}

		if (!HJBStringUtils.isBlank(paramAppId)) {
			// appName and appId are replaced together, even if appName itself is absent from the
			// bundle.
			appName = bundle.getString("appName");
			appId = bundle.getString("appId");
		}

		if (!HJBStringUtils.isBlank(qrcodeId)) {
			isScanQrcodePay = true;
			thirdOrderId = bundle.getString("thirdOrderId");
			orderTime = bundle.getString("orderTime");
		} else {
			if (orderAmount == null) {
				orderAmount = getOrderAmount(productId, productNum, productPrice);
			}
		}
	}

	/**
	 * Supplies the layout that holds every view id init looks up.
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.a_cashier_choose;
	}

}
