/*
 * Exchanges commission for Y coins. On create, CommissionTask loads withdraw info and shows the
 * balance and bound phone. The "全部" button fills in the whole-yuan part of the balance. The
 * confirm button validates the input and runs CommissionToYBTask with the user id, amount and SMS
 * code. On success it writes the returned balance into both the view and the cached
 * mCommissionInfo, then shows a result dialog, so the user can exchange again without reloading.
 * An SmsContent observer fills etMsgCode while the screen lives.
 */
package com.yy.huanjubao.commission.ui;

import android.app.Dialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.commission.api.CommissionApi;
import com.yy.huanjubao.commission.model.CommissionInfo;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.SmsContent;
import com.yy.huanjubao.ybrecharge.model.YQBalanceInfo;

/**
 * 提现到Y币
 */
public class CommissionToYBActivity extends CommissionBaseSendMsgActivity{
		
	private View btnBack;
	private View btnChangeAll;
	private View btnToYB;
	
	private Button btnSendMsgCode;
	private EditText etAmount;
	private EditText etMsgCode;
	private TextView tvBindPhone;
	private TextView tvCommission;
	
	/**
	 * Unlike the bank-card screen, this is assigned even when the query fails, so readers check
	 * commission for null or rely on a catch.
	 */
	private CommissionInfo mCommissionInfo;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_commission_to_yb);
        
        init();
        
        new CommissionTask().execute();
    }
    
    private void init() {
        btnBack = findViewById(R.id.btnBack);
        btnChangeAll = findViewById(R.id.btnChangeAll);
        btnToYB = findViewById(R.id.btnToYB); 
        
        btnSendMsgCode = (Button) findViewById(R.id.btnSendMsgCode);
        etAmount = (EditText) findViewById(R.id.etAmount);
        etMsgCode = (EditText) findViewById(R.id.etMsgCode);
        tvBindPhone = (TextView) findViewById(R.id.tvBindPhone);
        tvCommission = (TextView) findViewById(R.id.tvCommission);
        
        btnBack.setOnClickListener(new ViewOnClickListener());
        btnToYB.setOnClickListener(new ViewOnClickListener());
        btnChangeAll.setOnClickListener(new ViewOnClickListener());
        
        // Runs after btnSendMsgCode is assigned, because getSendMsgView returns that field.
        super.initSendMsgView();
     // 注册数据观察
		mSmsContentObserver = new SmsContent(this, new Handler(), etMsgCode);
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, mSmsContentObserver);
    }
    private SmsContent mSmsContentObserver ;
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	getContentResolver().unregisterContentObserver(mSmsContentObserver);
    }
    
    class CommissionTask extends AsyncTask<Void, Void, CommissionInfo> {
        @Override
        protected void onPreExecute() {           
            showProgress();
        }

        @Override
        protected CommissionInfo doInBackground(Void... params) {
            ResponseResult responseResult = CommissionApi.queryWithdrawInfo(CommissionToYBActivity.this, 
                    mHuanJuBaoApp.getLoginUser().getYyUid());            
            CommissionInfo ci = CommissionInfo.from(responseResult);
            return ci;
        }

        @Override
        protected void onPostExecute(CommissionInfo ci) {
            // A failed result is cached too. The null checks in btnChangeAll and the catch in
            // checkInput cover a missing commission.
            mCommissionInfo = ci;
            try {
                if (ci.isSuccess()) {                      
                    tvCommission.setText(ci.commission);
                    tvBindPhone.setText(ci.mobile);                  
                } else {
                    Toast.makeText(CommissionToYBActivity.this, 
                            "查询佣金信息失败", Toast.LENGTH_SHORT).show();
                }
            } finally {
                // Dismissed in finally so the progress indicator goes away even if a view update
                // throws.
                dismissProgress();
            }            
        }
    }  
    
    class ViewOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnChangeAll: // 全部
                // Does nothing until a result with a commission value has loaded.
                if (mCommissionInfo == null || mCommissionInfo.commission == null) {
                    break;
                }
                // Only the whole-yuan part is used: "88.60" becomes "88". The cursor is then moved
                // to the end of the new text.
                double curCommission =  Double.parseDouble(mCommissionInfo.commission);
                String amount = String.valueOf((int)curCommission);
                etAmount.setText(amount);
                etAmount.setSelection(amount.length());
                break;
            case R.id.btnToYB: // 确定
                if (checkInput()) {
                    new CommissionToYBTask().execute();
                }
                break;
            }
        }        
    }
    
    /**
     * Same shape as the bank-card check, with different limits: the amount must be 1 to 1000000
     * and not above the truncated balance, and the code must be 6 characters after trimming.
     * Failures show a toast, focus the field and return false.
     */
    private boolean checkInput() {       
        if ("".equals(etAmount.getText().toString().trim())) {
            Toast.makeText(CommissionToYBActivity.this, "请输入兑换数量！", Toast.LENGTH_SHORT).show();
            etAmount.requestFocus();
        } else {
            try {
                // The balance is parsed first. If mCommissionInfo or its commission is missing or
                // unparseable, the catch reports a generic input error before the amount is even
                // read.
                double curCommission =  Double.parseDouble(mCommissionInfo.commission);
                int amount = Integer.parseInt(etAmount.getText().toString());
                
                if (amount <= 0) { // 必须大于0
                    Toast.makeText(CommissionToYBActivity.this, "兑换数量输入有误！", Toast.LENGTH_SHORT).show();
                    etAmount.requestFocus();
                    return false;
                } else if (amount > 1000000) {
                    Toast.makeText(CommissionToYBActivity.this, "一次兑换不能超过1000000元", 
                            Toast.LENGTH_SHORT).show();
                    etAmount.requestFocus();
                    return false;
                }
                
                // With a balance of "88.60", 88 passes and 89 is rejected.
                if (amount > (int) curCommission) {
                    Toast.makeText(CommissionToYBActivity.this, "佣金余额不足兑换", Toast.LENGTH_SHORT).show();
                    etAmount.requestFocus();
                    return false;
                }
            } catch (Exception e) { // 非数字
                Toast.makeText(CommissionToYBActivity.this, "兑换数据输入有误！", Toast.LENGTH_SHORT).show();
                etAmount.requestFocus();
                return false;
            }            
            
            if ("".equals(etMsgCode.getText().toString().trim())) {
                Toast.makeText(CommissionToYBActivity.this, "请输入验证码！", Toast.LENGTH_SHORT).show();
                etMsgCode.requestFocus();
            } else if (etMsgCode.getText().toString().trim().length() != 6) {
                Toast.makeText(CommissionToYBActivity.this, "请输入正确的验证码！", Toast.LENGTH_SHORT).show();
                etMsgCode.requestFocus();
            } else {
                return true;
            }
        }
        
        // Reached by the empty-amount and SMS-code failure branches, which do not return on their
        // own.
        return false;
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	
    }
    
    class CommissionToYBTask extends AsyncTask<Void, Void, YQBalanceInfo> {
        @Override
        protected void onPreExecute() {           
            showProgress("正在兑换..");
        }

        @Override
        protected YQBalanceInfo doInBackground(Void... params) {
        	// The text is trimmed, then parsed and re-formatted, so "007" is sent as "7".
        	String amount = String.valueOf(Integer.parseInt(etAmount.getText().toString().trim()));
            String sercuityCode = etMsgCode.getText().toString().trim();
            
            ResponseResult responseResult = CommissionApi.commissionToYB(CommissionToYBActivity.this,
                    mLoginUser.getYyUid(), amount, sercuityCode);
                        
            YQBalanceInfo info = YQBalanceInfo.from(responseResult);
            return info;
        }

        @Override
        protected void onPostExecute(YQBalanceInfo result) {
            try {
                if (result.isSuccess()) {                       
                    // The entered text is passed to the dialog both as the amount and as curPoint.
                    final String amount = etAmount.getText().toString();
                    final String curPoint = amount;
                    
                    String commission = result.commission;
                    tvCommission.setText(commission);
                    // Updating the cache means the next checkInput and the "全部" button compare
                    // against the balance after this exchange.
                    mCommissionInfo.commission = commission;
                
                    CommissionToYBResultDialog.show(CommissionToYBActivity.this,
                            amount, curPoint, commission, new CommissionToYBResultDialog.ResultListener() {
                        
                        // Both dialog outcomes clear the SMS code field and keep the amount, so
                        // another exchange needs a new code typed in.
                        public void onReChange(Dialog dialog) {
                            etMsgCode.setText("");
                        }
                        
                        public void onOK(Dialog dialog) {
                            etMsgCode.setText("");
                        }
                    });
                                      
                } else {
                    Toast.makeText(CommissionToYBActivity.this, 
                            "兑换Y币失败，" + result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            } finally {
                dismissProgress();
            }
        }
    }

	@Override
	public Button getSendMsgView() {
		return btnSendMsgCode;
	}

	@Override
	public int getMsgType() {
		// Message type for the SMS code request. This screen uses 3, while the bank-card screen
		// uses 1.
		return 3;
	}

}
