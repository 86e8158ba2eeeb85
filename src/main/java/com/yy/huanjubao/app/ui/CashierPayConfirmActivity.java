/*
 * Shows how one order is split across Alipay, WeChat Pay, account balance and credit, then
 * collects the password and SMS code the split needs and submits the payment. init first loads the
 * amounts from the launching bundle, shows a row for each positive amount, and starts onReady in
 * the background when balance or credit is used. onReady fetches the password verification string
 * and reveals the inputs. The button runs checkPay, then onSubmit on a worker thread. onSubmit
 * calls doTrade and either finishes an account payment, runs Alipay and posts its result to
 * mHandler, or hands a PayReq to WeChat.
 */
package com.yy.huanjubao.app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseTradeActivity;
import com.yy.huanjubao.common.ExceptionEnums;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.credit.ui.CreditRepaySuccessActivity;
import com.yy.huanjubao.eyjb.ui.EyjbCashierpayRemindActivity;
import com.yy.huanjubao.pay.api.TradeApi;
import com.yy.huanjubao.pay.model.AlipayResult;
import com.yy.huanjubao.pay.ui.CashierPayRemindActivity;
import com.yy.huanjubao.user.api.ToolApi;
import com.yy.huanjubao.user.api.UserApi;
import com.yy.huanjubao.ybrecharge.ui.AddInfoActivity;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.CatchInfoUtil;
import com.yy.huanjubao.util.DecimalUtil;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.ParameterUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class CashierPayConfirmActivity extends BaseTradeActivity {

	/**
	 * Message codes for mHandler, which lets worker threads hand Alipay results and the
	 * set-password prompt back to the main thread.
	 */
	private final int ACTION_PAY_ON_ALIIPAY_RESULT = 1;
	private final int ACTION_REMIND_SET_PAY_PWD = 2;

	/**
	 * All amounts are parsed in fillRequestData; init reads them at once, so fillRequestData must
	 * run before any of them is compared.
	 */
	private BigDecimal alipayPaidAmount;
	private BigDecimal wePayPaidAmount = BigDecimal.ZERO;// wepay paid amount
	private BigDecimal balancePaidAmount;// balance paid amount
	private BigDecimal balanceAmount;// balance amount
	private BigDecimal creditBalanceAmount = BigDecimal.ZERO;
	private BigDecimal creditPaidAmount = BigDecimal.ZERO;
	/**
	 * Filled by onReady; checkPay refuses to pay while it is blank and a password is needed.
	 * mobileVfyStr is filled the same way by sendSMS.
	 */
	private String pwdVfyStr;
	private String paySmsCode;
	private String mobileVfyStr;

	private String qrcodeId;
	private String appId;
	private String appName;
	private String productFrom;

	private String thirdOrderId;
	private String orderTime;
	private BigDecimal orderAmount;
	private String payMethodType;// 0-account; 2-third-party wallet
	/**
	 * Set only by doTrade; onSubmit compares it with "ALIWALLET" and "WXWALLET" to pick the
	 * third-party step.
	 */
	private String payWay;
	private int productNum;
	private String productId;
	private String productName;
	/**
	 * For product "03" taken from oriProductPrice; otherwise it holds productNum as a BigDecimal.
	 */
	private BigDecimal productPrice;// item price
	private String benfitAccount;
	private String benfitYYUser;

	private String payPWd;
	private String payUrl;

	private Handler mHandler;
	private Runnable onReady;// 支付密码等验证数据准备就绪
	private Runnable onSubmit;
	private Runnable sendSMS;
	private IWXAPI wxApi;

	private String remark = "";
	/**
	 * isNeedpwd turns true when balance or credit is used; isNeedsmsCode comes from the server;
	 * smsAvailable blocks a second send while one is running or counting down.
	 */
	private boolean isNeedpwd = false;
	private boolean isNeedsmsCode = false;
	private boolean smsAvailable = true;
	private boolean allReadyNext = false;

	// ui
	private ProgressDialog mProgressDialog;
	private EditText textConfirmedPaypwd;
	private EditText textSMScode;
	private Button btnCashierConfiremedNext;
	private TextView tvConfirmOrderAmount;
	private TextView tvAlipayPaidAmount;
	private TextView tvBalancePaidAmount;
	private TextView tvWepayPaidAmount;
	private TextView tvBalanceAmount;
	private TextView tvBenfitAccount;
	private TextView tvProductName;
	private TextView tvProductNum;
	private TextView tvProductFrom;
	private TextView tvBenefiLabel;
	private TextView tvForgetPayPwd;
	private TextView tvSendSmsCode;
	private TextView tvCreditBalanceAmount;
	private TextView tvCreditPaidAmount;
	private LinearLayout areaAlipayConfirm;
	private LinearLayout wepayConfirmLabel;
	private LinearLayout areaCreditConfirmLabel;
	private LinearLayout areaConfirmed;
	private LinearLayout areaBalanceConfirm;
	private LinearLayout areaPaypwd;
	private LinearLayout areaSMSCode;
	private View lineFirst;
	private View lineSecond;

	private String eyjbActivityId;
	private String eyjbAduobaoQuantity;
	private String eyjbMobile;

	public CashierPayConfirmActivity() {

		// Built in the constructor, so the Handler is bound to the main thread that creates the
		// activity, and its dialogs and toasts run there.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case ACTION_PAY_ON_ALIIPAY_RESULT:

					// msg.obj is the raw string returned by PayTask.pay in onSubmit.
					AlipayResult payResult = new AlipayResult((String) msg.obj);

					String resultStatus = payResult.getResultStatus();

					// 判断resultStatus 为“9000”则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						paySuccess();
					} else {
						// “8000”代表还在等待支付结果确认
						if (TextUtils.equals(resultStatus, "8000")) {
							// While confirmation is pending, btnAvailable stays false and the
							// progress dialog stays open.
							Toast.makeText(tradeActivity, "支付结果确认中", Toast.LENGTH_SHORT).show();
						} else {
							// 其他值判断为支付失败
							btnAvailable = true;
							cancelAlipay();
							Toast.makeText(tradeActivity, "支付失败", Toast.LENGTH_SHORT).show();
						}
					}

					break;
				case ACTION_REMIND_SET_PAY_PWD:
					// The positive button, labelled "取消", re-enables payment; the negative one,
					// labelled "好的", opens AddInfoActivity.
					AlertDialog payPwdDialogRemind = new AlertDialog.Builder(tradeActivity).setTitle("设置支付密码")
							.setMessage("充值前，\n 请先设置支付密码").setPositiveButton("取消", new DialogInterface.OnClickListener() {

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

		// Runs on a worker thread from init. The first call checks whether a pay password exists;
		// only then is the verification string requested for the amount charged to balance plus
		// credit, e.g. 30.00 + 20.00 gives 50.00.
		onReady = new Runnable() {

			@Override
			public void run() {

				// onReady only starts when balance or credit is used, so the account type is
				// assumed here.
				payMethodType = "0";

				// 判断是否有支付密码
				ResponseResult responseHasResult = UserApi.haspwd(tradeActivity, mLoginUser.getAccountId());
				if (responseHasResult.getResultCode() != 0) {
					showMessage(responseHasResult.getResultCode());
				} else {
					Map<String, String> hasResultMap = InterfaceUtils.getResponseResult(responseHasResult.getJsonData());
					String hasPayPwd = hasResultMap.get("hasPayPwd");

					if (!"true".equalsIgnoreCase(hasPayPwd)) {
						// The prompt is a dialog, so it goes through mHandler rather than being
						// shown from this thread.
						mHandler.sendEmptyMessage(ACTION_REMIND_SET_PAY_PWD);
					} else {
						// 取支付验证串
						ResponseResult responsePwdResult = ToolApi.getPwdPreStr(tradeActivity, 3,
								DecimalUtil.getFMTAmount(balancePaidAmount.add(creditPaidAmount)));
						if (responsePwdResult.getResultCode() != 0) {
							showMessage(responsePwdResult.getResultCode());
						} else {
							Map<String, String> pwdMapResult = InterfaceUtils
									.getResponseResult(responsePwdResult.getJsonData());
							pwdVfyStr = pwdMapResult.get("pwdVfyStr");
							// needSmsCode "1" reveals the SMS row, and checkPay then also requires
							// a code.
							isNeedsmsCode = "1".equals(pwdMapResult.get("needSmsCode"));

							tradeActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									areaPaypwd.setVisibility(View.VISIBLE);
									if (isNeedsmsCode) {
										areaSMSCode.setVisibility(View.VISIBLE);
									}
								}
							});
						}
					}

				}

			}
		};

		// Started on a worker thread by the button with btnAvailable false; the Alipay failure
		// path, the WeChat path and the failure branch set it back to true.
		onSubmit = new Runnable() {

			@Override
			public void run() {

				ResponseResult result = doTrade();
				if (result.getResultCode() == 0) {
					// 充值成功
					if ("0".equals(payMethodType)) {
						tradeActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (result.getResultCode() == 0) {
									paySuccess();
								}
							}
						});
					} else {
						// alipay/wepay to confirmed
						if ("ALIWALLET".equals(payWay)) {
							String orderInfo = result.getJsonData();

							// PayTask.pay waits for the Alipay result and returns it as a string,
							// which is why it runs here and the result is passed to mHandler.
							PayTask alipay = new PayTask(CashierPayConfirmActivity.this);
							String resultData = alipay.pay(orderInfo, true);
							Message msg = new Message();
							msg.what = ACTION_PAY_ON_ALIIPAY_RESULT;
							msg.obj = resultData;
							mHandler.sendMessage(msg);
						}
						if ("WXWALLET".equals(payWay)) {

							// The trade response carries the WeChat prepay fields that are copied
							// into the request.
							Map<String, String> payInfo = InterfaceUtils.getResponseResult(result.getJsonData());

							wxApi.registerApp("YOUR_WECHAT_APP_ID");
							PayReq req = new PayReq();
							req.appId = payInfo.get("appid");
							req.partnerId = payInfo.get("partnerid");
							req.prepayId = payInfo.get("prepayid");
							req.nonceStr = payInfo.get("noncestr");
							req.timeStamp = payInfo.get("timestamp");
							req.packageValue = payInfo.get("package");
							req.sign = payInfo.get("sign");

							/**
							 * 组装extData微信回调参数
							 */
							Map<String, String> wxCallBackData = new HashMap<String, String>();
							wxCallBackData.put("productId", productId);
							wxCallBackData.put("productName", productName);
							wxCallBackData.put("productNum", String.valueOf(productNum));
							wxCallBackData.put("orderAmount", DecimalUtil.getFMTAmount(orderAmount));

							wxCallBackData.put("activityId", eyjbActivityId);

							req.extData = InterfaceUtils.requestData(wxCallBackData);
							addActivity(tradeActivity);
							wxApi.sendReq(req);
							// WeChat now holds the payment and answers through WXPayEntryActivity.
							btnAvailable = true;
							mProgressDialog.dismiss();

						}
					}
				} else {
					// 充值失败
					btnAvailable = true;
					// The result code is turned into its description before it is shown.
					showMessage(ExceptionEnums.getDescByCode(result.getResultCode()));
					mProgressDialog.dismiss();
				}
			}
		};

		// Runs on a worker thread. smsAvailable is cleared before the request so extra taps start
		// nothing. After a successful send it counts down 60 one-second ticks. The first tick
		// shows "剩余59秒"; the tick that reaches 0 shows "重新发送" and allows sending again.
		sendSMS = new Runnable() {
			int waitSeconds = 60;

			public void run() {
				waitSeconds = 60;
				smsAvailable = false;
				// The 3 here matches the type passed to getPwdPreStr in onReady.
				ResponseResult smsResult = ToolApi.sendSms(tradeActivity, 3,
						null);
				if (smsResult.getResultCode() == 0) {
					showMessage("验证码已发送");
					Map<String, String> smsResultDataMap = InterfaceUtils.getResponseResult(smsResult.getJsonData());
					mobileVfyStr = smsResultDataMap.get("mobileVfyStr");
					while (waitSeconds > 0) {
						waitSeconds = waitSeconds - 1;
						// The posted Runnable reads the shared waitSeconds when it runs on the UI
						// thread, not when it is posted.
						tradeActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (waitSeconds > 0) {
									tvSendSmsCode.setText("剩余" + waitSeconds + "秒");
								} else {
									tvSendSmsCode.setText("重新发送");
									smsAvailable = true;
								}
							}
						});

						try {
							Thread.sleep(1000L);
						} catch (InterruptedException e) {
							// do nothing
						}
					}
				} else {
					// After a failed send, a new send is allowed at once.
					showMessage("短信发生失败,请稍后重试." + smsResult.getResultCode());
					smsAvailable = true;
				}
			}
		};
	}

	/**
	 * Cancels only a dialog that is showing. It is reached only after a click has created
	 * mProgressDialog.
	 */
	private void cancelAlipay() {
		if (mProgressDialog.isShowing())
			mProgressDialog.cancel();
	}

	@Override
	protected void init() {

		fillRequestData();
		wxApi = WXAPIFactory.createWXAPI(this, null);

		remark = CatchInfoUtil.getmobileInfo(tradeActivity);

		tvWepayPaidAmount = (TextView) findViewById(R.id.tvWepayPaidAmount);
		tvCreditBalanceAmount = (TextView) findViewById(R.id.tvCreditBalanceAmount);
		tvCreditPaidAmount = (TextView) findViewById(R.id.tvCreditPaidAmount);
		areaCreditConfirmLabel = (LinearLayout) findViewById(R.id.creditConfirmLabel);
		tvBenefiLabel = (TextView) findViewById(R.id.tvBenefiLabel);

		wepayConfirmLabel = (LinearLayout) findViewById(R.id.wepayConfirmLabel);
		areaConfirmed = (LinearLayout) findViewById(R.id.confirmedLabel);
		areaAlipayConfirm = (LinearLayout) findViewById(R.id.alipayConfirmLabel);
		areaBalanceConfirm = (LinearLayout) findViewById(R.id.balanceConfirmLabel);
		areaPaypwd = (LinearLayout) findViewById(R.id.areaPaypwd);
		areaSMSCode = (LinearLayout) findViewById(R.id.areaSMSCode);
		lineFirst = findViewById(R.id.first_line);
		lineSecond = findViewById(R.id.second_line);
		tvForgetPayPwd = (TextView) findViewById(R.id.tvForgetPayPwd);
		tvConfirmOrderAmount = (TextView) findViewById(R.id.tvConfirmOrderAmount);
		tvBalancePaidAmount = (TextView) findViewById(R.id.tvBalancePaidAmount);
		tvAlipayPaidAmount = (TextView) findViewById(R.id.tvAlipayPaidAmount);
		tvBalanceAmount = (TextView) findViewById(R.id.tvBalanceAmount);
		tvSendSmsCode = (TextView) findViewById(R.id.tvSendSmsCode);

		tvBenfitAccount = (TextView) findViewById(R.id.tvBenfitAccount);
		tvProductName = (TextView) findViewById(R.id.tvProductName);
		tvProductNum = (TextView) findViewById(R.id.tvProductNum);
		tvProductFrom = (TextView) findViewById(R.id.tvProductFrom);

		textConfirmedPaypwd = (EditText) findViewById(R.id.textConfirmedPaypwd);
		textSMScode = (EditText) findViewById(R.id.textSMScode);
		btnCashierConfiremedNext = (Button) findViewById(R.id.btnCashierConfiremedNext);

		tvBalancePaidAmount.setText(DecimalUtil.getFMTAmount(balancePaidAmount));
		tvAlipayPaidAmount.setText(DecimalUtil.getFMTAmount(alipayPaidAmount));
		tvCreditPaidAmount.setText(DecimalUtil.getFMTAmount(creditPaidAmount));
		tvWepayPaidAmount.setText(DecimalUtil.getFMTAmount(wePayPaidAmount));
		tvBalanceAmount.setText("(" + DecimalUtil.getFMTAmount(balanceAmount) + ")");
		tvCreditBalanceAmount.setText("(" + DecimalUtil.getFMTAmount(creditBalanceAmount) + ")");
		tvConfirmOrderAmount.setText(DecimalUtil.getFMTAmount(orderAmount));
		tvProductName.setText(HJBStringUtils.changeLengthDisplay(productName, 26));
		tvProductFrom.setText(appName);
		// The quantity is shown only for products isAndroidProduct accepts.
		if (isAndroidProduct(productId)) {
			tvProductNum.setText(" X " + String.valueOf(productNum));
		}

		// Every optional row starts hidden; the amount checks below show only the rows whose
		// amount is above zero.
		areaAlipayConfirm.setVisibility(View.GONE);
		lineSecond.setVisibility(View.GONE);
		areaBalanceConfirm.setVisibility(View.GONE);
		areaCreditConfirmLabel.setVisibility(View.GONE);
		areaPaypwd.setVisibility(View.GONE);
		areaSMSCode.setVisibility(View.GONE);

		tvBenfitAccount.setText(getBenfitAccountDis(productId, benfitAccount, benfitYYUser));
		tvBenefiLabel.setText(getBenefiLabelDis(productId));

		// Product "10" shows no beneficiary.
		if ("10".equals(productId)) {
			tvBenefiLabel.setVisibility(View.GONE);
			tvBenfitAccount.setVisibility(View.GONE);
		}

		// Counts the payment rows shown. The first divider stays only when there are two or more,
		// e.g. balance 30 plus Alipay 20 gives 2; balance alone gives 1 and hides it.
		int payCount = 0;
		if (alipayPaidAmount.compareTo(BigDecimal.ZERO) > 0) {
			areaAlipayConfirm.setVisibility(View.VISIBLE);
			payCount++;
		}

		if (wePayPaidAmount.compareTo(BigDecimal.ZERO) > 0) {
			wepayConfirmLabel.setVisibility(View.VISIBLE);
			payCount++;
		}

		if (balancePaidAmount.compareTo(BigDecimal.ZERO) > 0) {
			areaBalanceConfirm.setVisibility(View.VISIBLE);
			isNeedpwd = true;
			payCount++;
		}

		// A positive credit amount below sets the type back to "0". doTrade assigns it again on
		// submit.
		if (alipayPaidAmount.compareTo(BigDecimal.ZERO) > 0) {
			payMethodType = "2";
		}

		if (creditPaidAmount.compareTo(BigDecimal.ZERO) > 0) {
			areaCreditConfirmLabel.setVisibility(View.VISIBLE);
			isNeedpwd = true;
			payMethodType = "0";
			payCount++;
		}

		if (payCount < 2) {
			lineFirst.setVisibility(View.GONE);
		}

		// Without balance or credit, pwdVfyStr stays unset and checkPay skips the password checks.
		if (isNeedpwd) {
			CallAPIThread.excuteNewThread(onReady, tradeActivity);
		}

		// sms code limit
		textSMScode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// When ParameterUtils.isNum rejects the text, the last character is cut. setText
				// fires this watcher again, so cutting repeats until the text passes or is empty.
				// For example, typing "a" after "12" leaves "12".
				if (s.length() > 0) {
					String str = String.valueOf(s);
					if (!ParameterUtils.isNum(str)) {
						str = str.substring(0, str.length() - 1);
						textSMScode.setText(str);
					}
				}
			}
		});

		btnCashierConfiremedNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkPay runs first and shows its own messages. btnAvailable then keeps a
				// payment already in flight from starting a second one.
				if (checkPay() && btnAvailable) {
					mProgressDialog = new ProgressDialog(tradeActivity);
					mProgressDialog.setMessage("正在支付，请稍等");
					// Cancelling the dialog only closes it; onSubmit keeps running.
					mProgressDialog.setCancelable(true);
					mProgressDialog.show();
					btnAvailable = false;
					CallAPIThread.excuteNewThread(onSubmit, tradeActivity);
				}
			}
		});

		tvSendSmsCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap during a send or countdown is ignored.
				if (smsAvailable) {
					CallAPIThread.excuteNewThread(sendSMS, tradeActivity);
				}
			}
		});

		tvForgetPayPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMessage("前往网页https://pay.example找回支付密码");
			}
		});
	}

	/**
	 * Builds the result bundle, clears the tracked activities and finishes this one, then opens
	 * the page chosen by resultActivity. For "10" it also passes the activity id and the
	 * productImage extra from this activity's intent.
	 */
	private void paySuccess() {

		Bundle bundle = new Bundle();
		bundle.putString("productId", productId);
		bundle.putString("productName", productName);
		bundle.putString("productNum", String.valueOf(productNum));
		bundle.putString("orderAmount", DecimalUtil.getFMTAmount(orderAmount));
		clearActivity();
		finish();

		if ("10".endsWith(productId)) {
			bundle.putString("activityId", eyjbActivityId);
			bundle.putString("productImage", getIntent().getStringExtra("productImage"));
		}
		nextActivity(resultActivity(productId), bundle);
	}

	/**
	 * The result page of a paid order, here and in WeChat's callback (WXPayEntryActivity).
	 */
	public static Class<?> resultActivity(String productId) {
		if ("10".endsWith(productId)) {
			return EyjbCashierpayRemindActivity.class;
		} else if ("99".endsWith(productId)) {
			return CreditRepaySuccessActivity.class;
		} else {
			return CashierPayRemindActivity.class;
		}
	}

	/**
	 * Picks one channel in order: Alipay if its amount is positive, else WeChat Pay, else account
	 * only. When both third-party amounts are positive, only Alipay's is sent. The third-party
	 * amount goes in the argument after balancePaidAmount, and the remark is tagged with the
	 * channel plus device info.
	 */
	private ResponseResult doTrade() {

		ResponseResult result = null;

		if (alipayPaidAmount.compareTo(BigDecimal.ZERO) > 0) {
			payMethodType = "2";
			payWay = "ALIWALLET";
			result = TradeApi.payRecharge(tradeActivity, appId, appName, payMethodType, payWay, mLoginUser.getAccountId(),
					mLoginUser.getYyPassport(), thirdOrderId, orderAmount, balancePaidAmount, alipayPaidAmount,
					BigDecimal.ZERO, creditPaidAmount, null, 0L, productId, productName, productNum, productPrice,
					benfitAccount, pwdVfyStr, payPWd, mobileVfyStr, paySmsCode, "android支付宝支付," + remark, orderTime,
					qrcodeId, eyjbActivityId, eyjbAduobaoQuantity, eyjbMobile);
		} else if (wePayPaidAmount.compareTo(BigDecimal.ZERO) > 0) {

			payMethodType = "2";
			payWay = "WXWALLET";

			result = TradeApi.payRecharge(tradeActivity, appId, appName, payMethodType, payWay, mLoginUser.getAccountId(),
					mLoginUser.getYyPassport(), thirdOrderId, orderAmount, balancePaidAmount, wePayPaidAmount,
					BigDecimal.ZERO, creditPaidAmount, null, 0L, productId, productName, productNum, productPrice,
					benfitAccount, pwdVfyStr, payPWd, mobileVfyStr, paySmsCode, "android微信支付," + remark, orderTime,
					qrcodeId, eyjbActivityId, eyjbAduobaoQuantity, eyjbMobile);

		} else {
			payMethodType = "0";

			result = TradeApi.payAccount(tradeActivity, appId, appName, payMethodType, null, mLoginUser.getAccountId(),
					mLoginUser.getYyPassport(), thirdOrderId, orderAmount, balancePaidAmount, BigDecimal.ZERO,
					BigDecimal.ZERO, creditPaidAmount, null, 0L, productId, productName, productNum, productPrice,
					benfitAccount, pwdVfyStr, payPWd, mobileVfyStr, paySmsCode, "android余额支付," + remark, orderTime,
					qrcodeId, eyjbActivityId, eyjbAduobaoQuantity, eyjbMobile);

		}

		return result;
	}

	/**
	 * Each amount key and productNum must be present and numeric; otherwise the BigDecimal
	 * constructor or Integer.parseInt throws.
	 */
	private void fillRequestData() {
		alipayPaidAmount = new BigDecimal(bundle.getString("alipayPaidAmount"));
		wePayPaidAmount = new BigDecimal(bundle.getString("wepayPaidAmount"));
		balancePaidAmount = new BigDecimal(bundle.getString("balancePaidAmount"));
		balanceAmount = new BigDecimal(bundle.getString("balanceAmount"));
		creditBalanceAmount = new BigDecimal(bundle.getString("creditBalanceAmount"));
		creditPaidAmount = new BigDecimal(bundle.getString("creditPaidAmount"));

		orderAmount = new BigDecimal(bundle.getString("orderAmount"));
		productNum = Integer.parseInt(bundle.getString("productNum"));
		productId = bundle.getString("productId");
		productName = bundle.getString("productName");
		benfitAccount = bundle.getString("benfitAccount");
		benfitYYUser = bundle.getString("benfitYYUser");

		qrcodeId = bundle.getString("qrcodeId");
		appId = bundle.getString("appId");
		appName = bundle.getString("appName");
		thirdOrderId = bundle.getString("thirdOrderId");
		orderTime = bundle.getString("orderTime");

		eyjbActivityId = bundle.getString("activityId");
		eyjbAduobaoQuantity = bundle.getString("duobaoQuantity");
		eyjbMobile = bundle.getString("mobile");
		// product "03" carries its own price; others use productNum
		if ("03".equals(productId)) {
			productPrice = new BigDecimal(bundle.getString("oriProductPrice"));
		} else {
			// For example, productNum 5 gives productPrice 5.
			productPrice = new BigDecimal(productNum);
		}
	}

	/**
	 * Checks run in order: password, then SMS code, then amount. The first failure shows a message
	 * and returns false. A zero or negative order amount returns false with no message.
	 */
	private boolean checkPay() {

		boolean canPay = false;
		if (isNeedpwd) {
			if (HJBStringUtils.isBlank(pwdVfyStr)) {
				showMessage("支付密码串为空，请重试");
				return canPay;
			} else {
				// The typed password is read only when a password is needed, and it is kept for
				// doTrade.
				payPWd = String.valueOf(textConfirmedPaypwd.getText());
				if (!ParameterUtils.isPayPwd(payPWd)) {
					showMessage("支付密码格式不正确");
					return canPay;
				}
			}
		}

		if (isNeedsmsCode) {
			// The code is read before mobileVfyStr is checked, so a blank verification string
			// still stops the payment.
			paySmsCode = String.valueOf(textSMScode.getText());
			if (HJBStringUtils.isBlank(mobileVfyStr)) {
				showMessage("手机验证字符串为空,确认有开网络，请重试");
				return canPay;
			} else {
				// verify fmt

				if (!ParameterUtils.isSMSCode(paySmsCode)) {
					showMessage("手机验证码格式不正确");
					return canPay;
				}
			}
		}

		if (orderAmount.compareTo(BigDecimal.ZERO) > 0) {
			canPay = true;
		}

		return canPay;
	}

	@Override
	protected int getLayoutId() {
		// The confirmation layout that init reads every view from.
		return R.layout.a_cashier_confirmed;
	}

}
