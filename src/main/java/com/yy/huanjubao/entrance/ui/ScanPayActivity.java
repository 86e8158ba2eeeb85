/*
 * Takes a payment QR code link, typed in or passed in the qrcode extra, checks that it is a 欢聚宝
 * code carrying a qrcodeId, and asks TradeApi for the order behind it. The call runs on a worker
 * thread; on success the order fields go into a bundle and CashierPayChooseActivity is opened on
 * the UI thread. btnAvailable blocks a second query while one is pending.
 */
package com.yy.huanjubao.entrance.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseTradeActivity;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.pay.api.TradeApi;
import com.yy.huanjubao.pay.ui.CashierPayChooseActivity;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.ParameterUtils;

import java.util.Map;

/**
 * 扫码支付：输入（或由 "qrcode" 参数传入）欢聚宝收款二维码的链接，查询二维码订单后进入收银台
 */
public class ScanPayActivity extends BaseTradeActivity {

	/** 传入二维码内容的参数名 */
	public static final String EXTRA_QRCODE = "qrcode";

	/** 二维码订单里原样交给收银台的字段 */
	private static final String[] ORDER_KEYS = { "appId", "appName", "orderAmount", "productId", "productName",
			"productNum", "benfitAccount", "benfitYYUser", "thirdOrderId", "orderTime" };

	private EditText etQrcode;
	private Button btnScanPay;

	@Override
	protected int getLayoutId() {
		return R.layout.a_scan_pay;
	}

	@Override
	protected void init() {
		etQrcode = (EditText) findViewById(R.id.etQrcode);
		btnScanPay = (Button) findViewById(R.id.btnScanPay);
		btnScanPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit(String.valueOf(etQrcode.getText()).trim());
			}
		});

		// A non-blank extra is shown in the field and submitted at once, so the user need not
		// press the button.
		String qrcode = bundle.getString(EXTRA_QRCODE);
		if (!HJBStringUtils.isBlank(qrcode)) {
			etQrcode.setText(qrcode);
			submit(qrcode.trim());
		}
	}

	private void submit(final String qrcode) {
		if (!ParameterUtils.isHJBQrCode(qrcode)) {
			showMessage("不是欢聚宝的收款二维码");
			return;
		}
		// sign is passed on as found, even if absent; only qrcodeId is required.
		final String qrcodeId = ParameterUtils.getParameterFromUrl(qrcode, "qrcodeId");
		final String sign = ParameterUtils.getParameterFromUrl(qrcode, "sign");
		if (HJBStringUtils.isBlank(qrcodeId)) {
			showMessage("二维码信息不完整");
			return;
		}
		// Format errors are reported even while a query is pending; only the network call is
		// guarded.
		if (!btnAvailable) {
			return;
		}
		btnAvailable = false;
		showProgress();
		CallAPIThread.excuteNewThread(new Runnable() {
			@Override
			public void run() {
				ResponseResult result = TradeApi.getqrcodeinfo(tradeActivity, qrcodeId, sign);
				dismissProgress();
				// A nonzero result code is a failure: the button is freed and the server's message
				// shown.
				if (result.getResultCode() != 0) {
					btnAvailable = true;
					showMessage(result);
					return;
				}
				Map<String, String> info = InterfaceUtils.getResponseResult(result.getJsonData());
				final Bundle bundleP = new Bundle();
				for (String key : ORDER_KEYS) {
					// Keys missing from the response are left out of the bundle rather than stored
					// as null.
					if (info.get(key) != null) {
						bundleP.putString(key, info.get(key));
					}
				}
				// productNum defaults to 1 when the order gives none.
				if (bundleP.getString("productNum") == null) {
					bundleP.putString("productNum", "1");
				}
				bundleP.putString("qrcodeId", qrcodeId);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Freed before navigating, so coming back to this screen allows another
						// scan.
						btnAvailable = true;
						nextActivity(CashierPayChooseActivity.class, bundleP);
					}
				});
			}
		}, tradeActivity);
	}
}
