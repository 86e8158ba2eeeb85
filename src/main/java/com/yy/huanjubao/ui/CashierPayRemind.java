/*
 * Shows the payment success text for an order, built from the incoming bundle, and returns to
 * MainActivity when the user confirms. A usage event is counted when the page opens.
 */
package com.yy.huanjubao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.huanjubao.app.R;

/**
 * 支付成功页面 主动支付/扫码支付
 */
public class CashierPayRemind extends BaseTradeActtivity{

    private TextView textSuccessDetail;
    private Button btnCashierConfiremedSucc;
    
    @Override
    protected void init() {
        textSuccessDetail = (TextView)this.findViewById(R.id.textSuccessDetail);
        btnCashierConfiremedSucc = (Button)this.findViewById(R.id.btnCashierConfiremedSucc);
        
        // 具体购买详情显示
        StringBuilder builder = new StringBuilder();
        String productId = (String) bundle.get("productId");

        // The text is assembled from bundle values. A missing key appends the word null, since
        // StringBuilder.append(Object) writes a null reference that way.
        builder.append("成功付款:");
        builder.append(bundle.get("orderAmount"));
        builder.append("元,购买:");
        builder.append(bundle.get("productName"));
        if (isAndroidProduct((String) bundle.get("productId"))) {
            builder.append(" X ");
            builder.append(bundle.get("productNum"));
        }

        textSuccessDetail.setText(builder.toString());
        
        btnCashierConfiremedSucc = (Button)this.findViewById(R.id.btnCashierConfiremedSucc);
        btnCashierConfiremedSucc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears the stacked trade pages before opening MainActivity. The login user is
                // passed both as a serialized object and by its account id.
                BaseTradeActtivity.clearActivity();
                Intent intent = new Intent(CashierPayRemind.this, MainActivity.class);
                
                // 把登录用户继续往下传递
                Bundle b = new Bundle();
                b.putSerializable("loginUser",loginUser);
                intent.putExtra("accountId", loginUser.getAccountId());
                intent.putExtras(b);
                startActivity(intent);
                finish();
            }
        
        }); 
        // The account id must be numeric for Long.parseLong.
        HiidoSDK.instance().reportTimesEvent(Long.parseLong(loginUser.getAccountId()), "10004","功能统计");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a_cashier_pay_remind;
    }

}
