/*
 * init gives the launching Intent to the WeChat SDK, which calls back onReq or onResp; onReq does
 * nothing. Layout and lifecycle come from BaseTradeActivity through getLayoutId and init.
 */
package com.yy.huanjubao.wxapi;

import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.app.ui.CashierPayConfirmActivity;
import com.yy.huanjubao.common.BaseTradeActivity;
import com.yy.huanjubao.util.InterfaceUtils;

import java.util.Map;

/**
 * WeChat starts this screen with its answer to the PayReq that CashierPayConfirmActivity sent. A
 * paid answer opens the result page from the order fields carried in extData, as paySuccess does
 * for the other ways of paying, and clears the trade screens.
 */
public class WXPayEntryActivity extends BaseTradeActivity implements IWXAPIEventHandler {

	@Override
	protected int getLayoutId() {
		return R.layout.a_wxpay_entry;
	}

	@Override
	protected void init() {
		// handleIntent reads the pay answer from the Intent and calls onResp on this activity.
		WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// The screen is finished first, so it closes whatever the result is.
		finish();
		// Every nonzero errCode gets the same failure toast; no other step is taken.
		if (resp.errCode != 0) {
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// extData is parsed into a map; each entry is copied into the Bundle as a string extra,
		// and productId picks the result screen.
		Map<String, String> extData = InterfaceUtils.getResponseResult(((PayResp) resp).extData);
		Bundle bundle = new Bundle();
		for (Map.Entry<String, String> entry : extData.entrySet()) {
			bundle.putString(entry.getKey(), entry.getValue());
		}
		// The trade screens are cleared before the result page starts, so it opens on a cleaned-up
		// stack.
		clearActivity();
		nextActivity(CashierPayConfirmActivity.resultActivity(extData.get("productId")), bundle);
	}
}
