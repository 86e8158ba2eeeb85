/*
 * Recharge cashier built on BaseTradeActivity, which supplies tradeActivity, mLoginUser,
 * btnAvailable and the message and navigation helpers used here. init starts a worker that fills
 * in the user's passport and bound mobile, and the next button validates the amount before
 * starting onPayOnline. That worker checks for a payment password, asks the server for an Alipay
 * order string, runs the Alipay PayTask, and posts the result to mHandler on the main thread,
 * which shows success, pending or failure. btnAvailable blocks repeat submissions and is set back
 * to true only on the failure and cancel paths; it stays false after success or a pending result.
 */
package com.yy.huanjubao.ybrecharge.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseTradeActivity;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.pay.api.TradeApi;
import com.yy.huanjubao.pay.model.AlipayResult;
import com.yy.huanjubao.pay.ui.CashierRechargeRemindActivity;
import com.yy.huanjubao.user.api.UserApi;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.DecimalUtil;
import com.yy.huanjubao.util.InterfaceUtils;

import java.util.Map;

/**
 * 充值收银台
 */
public class RechargeCashierActivity extends BaseTradeActivity {

	/** 充值用户 */
	private TextView tvRechargeUser;
	/** 充值用户手机号 */
	private TextView tvRechargeUserMobile;
	/** 充值金额 */
	private EditText textRechargeAmount;
	/** 下一步button */
	private Button btnRechargePayNext;

	/**
	 * Message codes handled by mHandler.
	 */
	private final int ACTION_PAY_ON_ALIIPAY_RESULT = 1;
	private final int ACTION_REMIND_SET_PAY_PWD = 2;
	/** 支付密码设置提示 */
	private Dialog payPwdDialogRemind;

	/** 支付金额 */
	private String rechargeAmount;

	@Override
	protected void init() {

		tvRechargeUser = (TextView) findViewById(R.id.tvRechargeUser);
		tvRechargeUserMobile = (TextView) findViewById(R.id.tvRechargeUserMobile);
		textRechargeAmount = (EditText) findViewById(R.id.textRechargeAmount);
		btnRechargePayNext = (Button) findViewById(R.id.btnRechargePayNext);

		// User info loads on a worker thread while the click listener is set up; the labels are
		// filled in later on the UI thread.
		CallAPIThread.excuteNewThread(onReady, tradeActivity);

		btnRechargePayNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stored in the field at click time; mHandler later forwards this same value as
				// balancePaidAmount on success.
				rechargeAmount = String.valueOf(textRechargeAmount.getText());
				// The error text states the rule: digits with at most two decimal places.
				if (DecimalUtil.isDecimalAmount(rechargeAmount) == false) {
					showMessage("充值金额错误，必须为数字且最多为两位小数");
				} else {
					// Cleared before the worker starts, so further taps are ignored while the
					// payment runs.
					if (btnAvailable) {
						btnAvailable = false;
						CallAPIThread.excuteNewThread(onPayOnline, tradeActivity);
					}
				}

			}
		});

	}

	@Override
	protected int getLayoutId() {
		return R.layout.a_cashier_recharge;
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * show dialogs and start screens for results posted from worker threads.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_PAY_ON_ALIIPAY_RESULT:
				AlipayResult payResult = new AlipayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Bundle bundleP = new Bundle();
					bundleP.putString("balancePaidAmount", rechargeAmount);
					nextActivity(CashierRechargeRemindActivity.class, bundleP);
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(tradeActivity, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						btnAvailable = true;
						Toast.makeText(tradeActivity, "支付失败", Toast.LENGTH_SHORT).show();

					}
				}

				break;
			case ACTION_REMIND_SET_PAY_PWD:
				// The positive button, labelled "取消", re-enables the next button; the negative
				// button, labelled "好的", opens AddInfoActivity and leaves btnAvailable false.
				payPwdDialogRemind = new AlertDialog.Builder(tradeActivity).setTitle("设置支付密码").setMessage("充值前，\n 请先设置支付密码").setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						btnAvailable = true;
						dialog.dismiss();
					}
				}).setNegativeButton("好的", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						nextActivity(AddInfoActivity.class);
					}
				}).create();

				payPwdDialogRemind.show();
				break;
			default:
				break;
			}
		}

	};

	/** 支付宝付款 */
	private Runnable onPayOnline = new Runnable() {
		@Override
		public void run() {
			// A payment password is required before any recharge order is created.
			ResponseResult haspwdResult = UserApi.haspwd(tradeActivity, mLoginUser.getAccountId());
			if (haspwdResult.getResultCode() != 0) {
				showMessage(haspwdResult.getResultCode());
				btnAvailable = true;
			} else {
				Map<String, String> result = InterfaceUtils.getResponseResult(haspwdResult.getJsonData());
				// A missing or non-"true" hasPayPwd shows the reminder dialog instead of paying.
				if (!"true".equalsIgnoreCase(result.get("hasPayPwd"))) {
					mHandler.sendEmptyMessage(ACTION_REMIND_SET_PAY_PWD);
				} else {
					// Uses the "ALIWALLET" channel; on success the response's JSON data is handed
					// unchanged to Alipay as the order string.
					ResponseResult responseResult = TradeApi.recharge(tradeActivity, "ALIWALLET", rechargeAmount, "android充值支付", null, null, null);
					if (responseResult.getResultCode() == 0) {
						final String url = responseResult.getJsonData();
						/**
						 * 支付宝付款
						 */
						final PayTask alipay = new PayTask(RechargeCashierActivity.this);
						// pay blocks this worker thread until Alipay returns its result string,
						// which is why it runs here and not on the UI thread.
						String payResult = alipay.pay(url, true);
						// 推送支付宝返回状态
						Message msg = new Message();
						msg.what = ACTION_PAY_ON_ALIIPAY_RESULT;
						msg.obj = payResult;
						mHandler.sendMessage(msg);
					} else {
						btnAvailable = true;
						showMessage(responseResult.getResultCode());
					}

				}
			}
		}

	};

	/** 查询并显示充值用户信息 */
	private Runnable onReady = new Runnable() {
		@Override
		public void run() {
			ResponseResult infoResult = UserApi.queryuser(tradeActivity, mLoginUser.getAccountId());
			if (infoResult.getResultCode() == 0) {
				final Map<String, String> infoMap = InterfaceUtils.getResponseResult(infoResult.getJsonData());
				// The labels are set through runOnUiThread because this runnable runs on a worker
				// thread.
				tradeActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tvRechargeUserMobile.setText(infoMap.get("bindMobile"));
						tvRechargeUser.setText(infoMap.get("yyPassport"));
					}
				});
			} else {
				// On failure the labels stay empty and only the error message is shown.
				showMessage(infoResult.getResultCode());
			}
		}
	};

}
