/*
 * Shows the recharge success page: the recharged amount from the incoming bundle and the current
 * account balance fetched from the server. init() binds the confirm button, which clears the trade
 * pages and returns to MainActivity with the login user, and then starts onReady on a worker
 * thread. onReady queries the balance there and posts the text update to the UI thread only when
 * the result code is 0.
 */
package com.yy.huanjubao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.huanjubao.api.ResponseResult;
import com.yy.huanjubao.api.UserApi;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.DecimalUtil;
import com.yy.huanjubao.util.InterfaceUtils;

import java.math.BigDecimal;

/**
 * 充值成功页面
 */
public class CashierRechargeRemind extends BaseTradeActtivity{

    private TextView textSuccessDetail;
    private Button btnCashierConfiremedSucc;
    
    private Runnable onReady = new Runnable(){
    
        @Override
        public void run() {
            // Network call on the worker thread that init() starts.
            final ResponseResult accountBalance = UserApi.queryAccountBalance(tradeActivity,loginUser.getAccountId());
    
            if(accountBalance.getResultCode() !=0){
                // On a non-zero code, only the code is passed to showMessage, and the detail text
                // keeps its layout default.
                showMessage(accountBalance.getResultCode());
            }else{
                tradeActivity.runOnUiThread(new Runnable(){
    
    
                    @Override
                    public void run() {
                        if(accountBalance.getResultCode() ==0){
                            // String.valueOf turns a missing key into the text null. totalAmount
                            // must be a decimal string for the BigDecimal constructor.
                            String balancePaidAmount = String.valueOf(bundle.get("balancePaidAmount"));
                            String balanceAmount = DecimalUtil.getFMTAmount(new BigDecimal((String) InterfaceUtils.getResponseResult(accountBalance.getJsonData()).get("totalAmount")));
                            textSuccessDetail.setText("本次充值"+balancePaidAmount+"元,当前账户余额"+balanceAmount+"元");
                        }
                } 
                                                
                
                    } );
            
            }
        }
    };
    @Override
    protected void init() {
        textSuccessDetail = (TextView)this.findViewById(R.id.textSuccessDetail);
        btnCashierConfiremedSucc = (Button)this.findViewById(R.id.btnCashierConfiremedSucc);
        
        btnCashierConfiremedSucc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseTradeActtivity.clearActivity();
                Intent intent = new Intent(CashierRechargeRemind.this, MainActivity.class);
                
                // 把登录用户继续往下传递
                Bundle b = new Bundle();
                b.putSerializable("loginUser",loginUser);
                intent.putExtra("accountId", loginUser.getAccountId());
                intent.putExtras(b);
                startActivity(intent);
                finish();
            }
        
        }); 
        
        // Started after the button is bound. The text update is posted back to the UI thread by
        // onReady itself.
        CallAPIThread.excuteNewThread(onReady, tradeActivity);
        HiidoSDK.instance().reportTimesEvent(Long.parseLong(loginUser.getAccountId()), "10006","功能统计");
    }

    @Override
    protected int getLayoutId() {
        // Reuses the payment success layout, which carries the same text and button ids looked up
        // in init().
        return R.layout.a_cashier_pay_remind;
    }

}
