/*
 * Shows the logged-in user's quick-pay bank card and lets them bind or unbind it. onCreate runs a
 * QueryTask whose result is stored in mQuickPayInfo and switches the screen between the bound and
 * unbound panels. Adding a card opens QuickPayBindDialog. Confirming it runs BindCardTask, which
 * requests a payment page and opens it in WebviewActivity; onActivityResult then re-queries or
 * reports the failure. Unbinding from the popup menu runs DelCardTask on the first card's token,
 * and on success a handler message starts a fresh query.
 */
package com.yy.huanjubao.quickpay.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.entity.JumpCode;
import com.yy.android.udbopensdk.utils.Base64Tools;
import com.yy.android.udbopensdk.utils.CommonUtils;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragmentActivity;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.WebviewActivity;
import com.yy.huanjubao.pay.api.TradeApi;
import com.yy.huanjubao.quickpay.api.QuickPayApi;
import com.yy.huanjubao.quickpay.model.QuickPayInfo;
import com.yy.huanjubao.quickpay.model.QuickPayUnbindInfo;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.ShowMessageUtil;

import java.text.DecimalFormat;

public class QuickPayActivity extends BaseFragmentActivity {
	/**
	 * Ties the WebviewActivity started by BindCardTask to the matching branch in onActivityResult.
	 */
	private static final int BIND_REQUEST_CODE = 200;
	private TextView tvQuestion;
	private TextView tvBankName;
	private TextView tvCardType;
	private TextView tvCardNo;
	private ImageView ivAddCard;
	private View vUnbinded;
	private View vBinded;
	private View btnBack;
	private View btnOP;
	/**
	 * Root of the inflated popup menu layout, which holds the unbind and cancel entries wrapped by
	 * pop.
	 */
	private View view;
	private PopupWindow pop;
	private View vUnbind;
	private View vCancle;
	private View vLine;
	private ImageView ivIcon;
	private TextView tvQuota;// 单笔限额
	private TextView tvDailyQuota;
	private TextView tvMonthQuota;
	private static final int WHAT_ON_UNBIND_SUCCESS = 1;

	/**
	 * Created with the activity, so messages run on the main thread; an unbind-success message
	 * re-queries so the screen falls back to the unbound panel.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_ON_UNBIND_SUCCESS:
				new QueryTask().execute();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Stays null until a QueryTask succeeds, and a failed query leaves the previous value in
	 * place. The unbind guard and DelCardTask both read it.
	 */
	public QuickPayInfo mQuickPayInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_quick_pay);
		init();
		// Runs after init so every view that onPostExecute touches already exists.
		new QueryTask().execute();
	}

	private void init() {
		vLine = findViewById(R.id.vLine);
		btnBack = findViewById(R.id.btnBack);
		btnOP = findViewById(R.id.btnOP);
		vBinded = findViewById(R.id.vBinded);
		vUnbinded = findViewById(R.id.vUnbinded);
		tvQuestion = (TextView) findViewById(R.id.tvQuestion);
		ivIcon = (ImageView) findViewById(R.id.ivIcon);
		tvBankName = (TextView) findViewById(R.id.tvBankName);
		tvCardType = (TextView) findViewById(R.id.tvCardType);
		tvCardNo = (TextView) findViewById(R.id.tvCardNo);
		tvQuota = (TextView) findViewById(R.id.tvQuota);
		tvDailyQuota = (TextView) findViewById(R.id.tvDailyQuota);
		tvMonthQuota = (TextView) findViewById(R.id.tvMonthQuota);
		ivAddCard = (ImageView) findViewById(R.id.ivAddCard);

		view = LayoutInflater.from(this).inflate(
				R.layout.a_quick_pay_menu, null);
		view.setFocusableInTouchMode(true);
		vUnbind = view.findViewById(R.id.vUnbind);
		vCancle = view.findViewById(R.id.vCancle);
		// With focusable set to true and a background drawable, a touch outside the popup
		// dismisses it.
		pop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		pop.setAnimationStyle(R.style.MenuAnimationFade);
		pop.setBackgroundDrawable(new BitmapDrawable());

		tvQuestion.setText(Html.fromHtml("<u>遇到问题?<u>"));
		ViewOnClickListener listener = new ViewOnClickListener();
		btnOP.setOnClickListener(listener);
		btnBack.setOnClickListener(listener);
		ivAddCard.setOnClickListener(listener);
		tvQuestion.setOnClickListener(listener);
		vUnbind.setOnClickListener(listener);
		vCancle.setOnClickListener(listener);
	}

	class ViewOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// One listener serves every clickable view and dispatches on the view id.
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnOP:
				changePopupWindowState();
				break;
			case R.id.vUnbind:
				// Closes the menu first. The guard then makes sure a first card exists, because
				// DelCardTask reads bankList.get(0).token.
				changePopupWindowState();
				if(mQuickPayInfo==null || mQuickPayInfo.bankList==null || mQuickPayInfo.bankList.size()<=0){
					Toast.makeText(QuickPayActivity.this, "获取卡信息失败", Toast.LENGTH_SHORT).show();
					break;
				}
				new DelCardTask().execute();
				
				break;
			case R.id.vCancle:
				changePopupWindowState();
				break;
			case R.id.ivAddCard:
				// Declining does nothing; only the bind choice starts BindCardTask.
				QuickPayBindDialog.show(QuickPayActivity.this, new QuickPayBindDialog.ResultListener() {
					@Override
					public void onNoThanks(Dialog dialog) {
						
					}
					
					@Override
					public void onBindCard(Dialog dialog) {
						new BindCardTask().execute();
					}
				});
			default:
				break;
			}
		}
	}

	private void changePopupWindowState() {
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			// vLine only supplies the window token; the menu is pinned to the bottom of that
			// window.
			pop.showAtLocation(vLine, Gravity.BOTTOM, 0, 0);
		}
	}

	class QueryTask extends AsyncTask<Void, Void, QuickPayInfo> {

		@Override
		protected void onPreExecute() {
			showProgress("正在查询银行卡信息..");
		}

		@Override
		protected QuickPayInfo doInBackground(Void... params) {
			// Runs off the main thread, so only the network call and parsing happen here and no
			// views are touched.
			ResponseResult result = QuickPayApi.query(QuickPayActivity.this,
					mHuanJuBaoApp.getLoginUser().getYyUid());
			QuickPayInfo quickPayInfo = QuickPayInfo.from(result);
			return quickPayInfo;
		}

		@Override
		protected void onPostExecute(QuickPayInfo result) {
			dismissProgress();
			// On failure the views keep their current state and only a toast is shown.
			if (result.isSuccess()) {
				mQuickPayInfo = result;
				// Counts as bound only when hasCard is true and the list is non-empty. Otherwise
				// btnOP is hidden, so the unbind menu cannot be opened.
				if (result.hasCard() && result.bankList != null
						&& result.bankList.size() > 0) {
					// 已绑定
					vBinded.setVisibility(View.VISIBLE);
					vUnbinded.setVisibility(View.GONE);
					btnOP.setVisibility(View.VISIBLE);
					// Only the first card is shown; the condition above ensures the list is
					// not empty.
					QuickPayInfo.BankCardInfo bc = result.bankList.get(0);
					tvBankName.setText(bc.bankName);
					tvCardType.setText(bc.cardType());
					tvCardNo.setText(bc.cardNo());

					tvQuota.setText(bc.orderLimit);
					tvDailyQuota.setText(bc.dayLimit);
					tvMonthQuota.setText(bc.monthLimit);
					ImageLoader im = ImageLoader.getInstance();
					im.displayImage(bc.iconUrl, ivIcon);
					Log.i("QuickPayActivity", "iconUrl=" + bc.iconUrl);
				} else {
					// 未绑定
					vBinded.setVisibility(View.GONE);
					vUnbinded.setVisibility(View.VISIBLE);
					btnOP.setVisibility(View.GONE);
				}
			} else {
				Toast.makeText(QuickPayActivity.this,
						"查询银行卡信息失败," + result.getMsg(), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	class BindCardTask extends AsyncTask<Void, Void, ResponseResult> {
		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			// The non-cancelable dialog blocks input while the ticket and payment page are
			// requested.
			pd = new ProgressDialog(QuickPayActivity.this);
			pd.setMessage("正在请求支付..");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected ResponseResult doInBackground(Void... params) {
			// Stays null if any step throws, for example Long.parseLong on a non-numeric uid;
			// onPostExecute treats null as a failure.
			ResponseResult responseResult = null;
			try {
				JumpCode jumpCode = OpenUdbSdk.INSTANCE.ExchangeTicketByte(
						Long.parseLong(mHuanJuBaoApp.getLoginUser().getYyUid()),
						"5481");
				String ticket = Base64Tools.encode(jumpCode.getOtps());
				String deviceId = CommonUtils.getImei();
				// DecimalFormat("0.00").format(1) yields "1.00", the same amount the bind dialog
				// shows.
				String amount = new DecimalFormat("0.00").format(1);
				responseResult = TradeApi.quickPayWap(QuickPayActivity.this,
						amount, ticket, deviceId);
				Log.i("QuickPayActivity", "deviceId="
						+ deviceId + "url=" + responseResult.getJsonData());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseResult;
		}

		@Override
		protected void onPostExecute(ResponseResult result) {
			try {
				// On success the page URL from getJsonData is opened for a result. On failure a
				// toast is shown and the whole activity finishes.
				if (result != null && result.isSuccess()) {
					Intent intent = new Intent(QuickPayActivity.this,
							WebviewActivity.class);
					intent.putExtra("url", result.getJsonData());
					intent.putExtra("title", "欢聚宝收银台");
					intent.putExtra("buttonText", "");
					QuickPayActivity.this.startActivityForResult(intent,
							BIND_REQUEST_CODE);
				} else {
					Toast.makeText(QuickPayActivity.this,
							"请求支付页面失败，" + (result == null ? "" : result.getMsg()),
							Toast.LENGTH_SHORT).show();
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including an exception while starting the activity, so the
				// dialog never stays up.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BIND_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// With RESULT_OK, data is used without a null check.
				String status_code = data.getStringExtra("status_code");
				// 绑卡完结，重新查询
				if ("CODE_SUCCESS".equals(status_code)
						|| "CODE_PENDING".equals(status_code)) {
					new QueryTask().execute();
				} else {
					String errorMsg = data.getStringExtra("status_describe");
					if (HJBStringUtils.isBlank(errorMsg)) {
						ShowMessageUtil.showMessage(this,"绑定银行卡失败");
					} else {
						ShowMessageUtil.showMessage(this,errorMsg);
					}
				}
			} else {// 其他结果，重新查询绑卡
				// Cancelled or other result codes still re-query, so the screen reflects whatever
				// the web flow actually did.
				new QueryTask().execute();
			}
		}
	}

	class DelCardTask extends AsyncTask<Void, Void, QuickPayUnbindInfo> {
		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(QuickPayActivity.this);
			pd.setMessage("正在解除绑定");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected QuickPayUnbindInfo doInBackground(Void... params) {
			ResponseResult result = QuickPayApi.delCard(
					QuickPayActivity.this,
					mQuickPayInfo.bankList.get(0).token);
			QuickPayUnbindInfo quickPayInfo = QuickPayUnbindInfo.from(result);
			return quickPayInfo;
		}

		@Override
		protected void onPostExecute(QuickPayUnbindInfo result) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			// isSuccess covers the request itself and isUnbindSuccess covers the operation; each
			// failure shows its own message field.
			if (result.isSuccess()) {
				if (result.isUnbindSuccess()) {
					Toast.makeText(QuickPayActivity.this, "解除绑定成功",
							Toast.LENGTH_SHORT).show();
					// Refreshes through the handler, which starts a new QueryTask.
					handler.sendEmptyMessage(WHAT_ON_UNBIND_SUCCESS);
				} else {
					Toast.makeText(QuickPayActivity.this,
							"解除绑定失败," + result.statusMsg, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(QuickPayActivity.this,
						"解除绑定失败," + result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	

}
