/*
 * Shows the failed-payment screen. init builds a summary of the order amount and product name,
 * read from the extras bundle, and adds the quantity when the base class's isAndroidProduct
 * accepts the product id. Its confirm button clears the tracked trade screens, opens MainActivity
 * with the login user and account id, then finishes; opening the screen also reports a counted
 * event to HiidoSDK.
 */
package com.yy.huanjubao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseTradeActivity;
import com.yy.huanjubao.entrance.ui.MainActivity;

public class CashierFailPayRemind extends BaseTradeActivity {
    private TextView textSuccessDetail;

    private Button btnCashierConfiremedSucc;

    @Override
    protected void init() {
        textSuccessDetail = (TextView) findViewById(R.id.textSuccessDetail);
        btnCashierConfiremedSucc = (Button) findViewById(R.id.btnCashierConfiremedSucc);

        String productId = (String) bundle.get("productId");
        StringBuilder bd = new StringBuilder();
        // Values are appended as they are found, so a missing extra shows up as the text null.
        bd.append("付款失败，订单金额:").append(bundle.get("orderAmount")).append("元,").append("商品:")
                .append(bundle.get("productName"));
        if (isAndroidProduct((String) bundle.get("productId"))) {
            bd.append(" X ").append(bundle.get("productNum"));
        }
        textSuccessDetail.setText(bd.toString());

        btnCashierConfiremedSucc = (Button) findViewById(R.id.btnCashierConfiremedSucc);

        btnCashierConfiremedSucc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The base class's clearActivity runs before MainActivity starts, so the screens
                // it tracks close first.
                clearActivity();
                Intent i = new Intent(CashierFailPayRemind.this, MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("loginUser", mLoginUser);
                i.putExtra("accountId", mLoginUser.getAccountId());
                i.putExtras(bundle);
                startActivity(i);
                finish();
            }

        });
        int eventId = 10011;
        // The account id must parse as a long or this throws NumberFormatException; the event id
        // is sent as its decimal string.
        HiidoSDK.instance().reportTimesEvent(Long.parseLong(mLoginUser.getAccountId()), eventId + "",
                "功能统计");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a_cashier_pay_remind;
    }
}
