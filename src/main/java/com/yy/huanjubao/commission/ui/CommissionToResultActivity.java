/*
 * Shows the outcome of a bank-card withdrawal. It takes a WithdrawResultInfo parcelable and a
 * commission string from the starting intent and fills the name, the bank and card, the amount
 * with a 元 suffix, the formatted apply time and the estimated arrival date. Both buttons only
 * close the screen.
 */
package com.yy.huanjubao.commission.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.commission.model.WithdrawResultInfo;

/**
 *提现到银行卡的结果
 */
public class CommissionToResultActivity extends Activity {
    
    private View btnBack;
    private View btnFinish;
    
    private TextView tvBalance;
    private TextView tvBankInfo;
    private TextView tvAmount;
    private TextView tvReqTime;
    private TextView tvInTime;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_commission_to_money_result);        
        init();
    }
    
    private void init() {
        tvBalance = (TextView) findViewById(R.id.tvBalance);
        tvBankInfo = (TextView) findViewById(R.id.tvBankInfo);
        tvAmount = (TextView) findViewById(R.id.tvAmount);
        tvReqTime = (TextView) findViewById(R.id.tvReqTime);
        tvInTime = (TextView) findViewById(R.id.tvInTime);
        btnFinish = findViewById(R.id.btnFinish);
        btnBack = findViewById(R.id.btnBack);
        
        // The extra keys "WithdrawResultInfo" and "commission" must match the ones
        // CommissionToMoneyActivity puts on the intent.
        WithdrawResultInfo info = (WithdrawResultInfo) getIntent().getParcelableExtra("WithdrawResultInfo");
        int commissionValue = (int)Double.parseDouble(getIntent().getStringExtra("commission"));
        int cutPointValue = (int)Double.parseDouble(info.cutPoint);
        tvBalance.setText(info.realName);
        tvBankInfo.setText(info.bankName + "(" + info.cardNo + ")");
        // The amount shown is the cutPoint string returned by the server, not the value the user
        // typed.
        tvAmount.setText(info.cutPoint + "元");
        // The model formats the apply time itself, and the estimated date is shown as received.
        tvReqTime.setText(info.formatedApplyTime());
        tvInTime.setText(info.estimateDate);
        
        btnBack.setOnClickListener(new ViewOnClickListener());       
        btnFinish.setOnClickListener(new ViewOnClickListener());
    }
    
    /**
     * Back and Finish behave the same: each just finishes this screen and returns to whatever is
     * below it on the stack.
     */
    class ViewOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnFinish: // 完成
                finish();
                break;
            }
        }        
    }

}
