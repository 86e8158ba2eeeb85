/*
 * Withdraws commission to a bank card. On create, and again after a bank-card change returns
 * RESULT_OK, CommissionTask queries withdraw info, shows the first bound card, the balance and the
 * bound phone, and caches a successful result in mCommissionInfo. The confirm button checks that
 * cache, validates amount and SMS code in checkInput, then runs WithdrawTask, which sends the
 * first card's details with the amount and code. On success it closes this screen and opens
 * CommissionToResultActivity. While the screen lives, an SmsContent observer watches the SMS
 * provider and is given etMsgCode.
 */
package com.yy.huanjubao.commission.ui;

import android.app.Dialog;
import android.content.Intent;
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
import com.yy.huanjubao.commission.model.WithdrawResultInfo;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.SmsContent;

/**
 *提现到银行卡的处理
 */
public class CommissionToMoneyActivity extends CommissionBaseSendMsgActivity{
		
	/**
	 * Request code used when opening CommissionModifyBankCardActivity; onActivityResult reloads
	 * the data only for this code with RESULT_OK.
	 */
	private static final int REQ_CODE_MODIFY_BANK_CARD = 100;
	
	private View btnBack;
	private View btnModify;
	private View btnToMoney;
	
	private TextView tvName;
	private TextView tvBankInfo;
	private TextView tvBalance;
	private TextView tvBindPhone;
	private Button btnSendMsgCode;
	private EditText etMsgCode;
	private EditText etAmount;
	private TextView tvMostAmountTip;
	
	/**
	 * Set by CommissionTask.onPostExecute; the click handlers and WithdrawTask read the card,
	 * mobile and commission from it.
	 */
	public CommissionInfo mCommissionInfo;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_commission_to_money);
        
        init();
        
        new CommissionTask().execute();
    }
    
    private void init() {
        btnBack = findViewById(R.id.btnBack);       
        btnModify = findViewById(R.id.btnModify);
        btnToMoney = findViewById(R.id.btnToMoney);
        
        tvName = (TextView) findViewById(R.id.tvName);
        tvBankInfo = (TextView) findViewById(R.id.tvBankInfo);
        tvBalance = (TextView) findViewById(R.id.tvBalance);
        tvBindPhone = (TextView) findViewById(R.id.tvBindPhone);
        etMsgCode = (EditText) findViewById(R.id.etMsgCode);
        btnSendMsgCode = (Button) findViewById(R.id.btnSendMsgCode);
        etAmount = (EditText) findViewById(R.id.etAmount);
        tvMostAmountTip = (TextView) findViewById(R.id.tvMostAmountTip);
        
        // One listener class serves all three buttons and dispatches on the view id.
        btnBack.setOnClickListener(new ViewOnClickListener());
        btnToMoney.setOnClickListener(new ViewOnClickListener());
        btnModify.setOnClickListener(new ViewOnClickListener());
        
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
    	// Pairs with the registration in init so the observer, which holds this activity and
    	// etMsgCode, stops getting SMS changes once the screen is destroyed.
    	getContentResolver().unregisterContentObserver(mSmsContentObserver);
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A changed bank card means the cached card data is stale, so the whole info query runs
        // again and refreshes the views and mCommissionInfo.
        if (requestCode == REQ_CODE_MODIFY_BANK_CARD && resultCode == RESULT_OK) {
            new CommissionTask().execute();
        }
    }

    class CommissionTask extends AsyncTask<Void, Void, CommissionInfo> {
        @Override
        protected void onPreExecute() {           
            dismissProgress();
        }

        @Override
        protected CommissionInfo doInBackground(Void... params) {
            ResponseResult responseResult = CommissionApi.queryWithdrawInfo(CommissionToMoneyActivity.this, 
                                                    mHuanJuBaoApp.getLoginUser().getYyUid());            
            // The raw response is turned into a CommissionInfo on the worker thread, so
            // onPostExecute only touches views.
            CommissionInfo ci = CommissionInfo.from(responseResult);
            return ci;
        }

        @Override
        protected void onPostExecute(CommissionInfo ci) {
            // Only a successful result is kept; a failed one clears it so later reads of cards
            // and commission are blocked by the null checks.
            mCommissionInfo = ci.isSuccess() ? ci : null;
            // The finally makes sure the progress indicator is dismissed even if filling a view
            // throws.
            try {
                if (ci.isSuccess()) {                   
                    // Only the first card in the list is shown, and the withdrawal and the modify
                    // flow use the same card.
                    CommissionInfo.BankCard bc = ci.cards.get(0);                      
                    tvName.setText(bc.userName);
                    tvBankInfo.setText(bc.bankName + "(" + bc.cardNo + ")");
                    tvBalance.setText(ci.commission);
                    tvBindPhone.setText(ci.mobile);
                    // cutPoint from the server is shown as the largest amount the user may
                    // withdraw.
                    tvMostAmountTip.setText("提现金额须为整数，最多可提" + 
                            ci.cutPoint + "元");
                } else {
                    Toast.makeText(CommissionToMoneyActivity.this, 
                            "读取佣金信息失败，" + ci.getMsg(), Toast.LENGTH_SHORT).show();
                }
            } finally {
                dismissProgress();
            }
            
        }
    }
    
    class WithdrawTask extends AsyncTask<Void, Void, WithdrawResultInfo> {
        @Override
        protected void onPreExecute() {           
            showProgress();
        }

        @Override
        protected WithdrawResultInfo doInBackground(Void... params) {    
            String yyuid = mHuanJuBaoApp.getLoginUser().getYyUid();
            
            String realName = mCommissionInfo.cards.get(0).userName;
            String mobile = mCommissionInfo.mobile;
            String bankName = mCommissionInfo.cards.get(0).bankName;
            String cardNo = mCommissionInfo.cards.get(0).cardNo;
            // Parsing and re-formatting normalises the typed amount, so "0150" is sent as "150".
            // checkInput has already rejected non-integer text.
            String cutPoint = String.valueOf(Integer.parseInt(etAmount.getText().toString()));
            String sercuityCode = etMsgCode.getText().toString();
                  
            // The SMS code is sent as typed, untrimmed. checkInput only trims it to check that it
            // is not empty and is six characters long.
            ResponseResult responseResult = CommissionApi.commissionToMoney(CommissionToMoneyActivity.this,
                    yyuid, realName, mobile, bankName, cardNo, cutPoint, sercuityCode);          
            WithdrawResultInfo info = WithdrawResultInfo.from(responseResult);
            return info;
        }

        @Override
        protected void onPostExecute(WithdrawResultInfo ci) {
            try {
                if (ci.isSuccess()) {   
                    // finish() only marks this screen to close, so the result screen still starts.
                    // Backing out of it skips this form.
                    finish();
                    
                    Intent intent = new Intent(CommissionToMoneyActivity.this, CommissionToResultActivity.class);                    
                    intent.putExtra("WithdrawResultInfo", ci);
                    // The commission passed on is the balance from before this withdrawal, because
                    // mCommissionInfo is not reloaded after the request.
                    intent.putExtra("commission", mCommissionInfo.commission);
                    startActivity(intent);
                } else {
                    Toast.makeText(CommissionToMoneyActivity.this, "佣金提现失败，" + ci.getMsg(), Toast.LENGTH_SHORT).show();
                }
            } finally {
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
            case R.id.btnToMoney: // 确定
                // Non-null only when the last info query succeeded, so no withdrawal can start
                // without card and balance data.
                if (mCommissionInfo != null) {
                    if (checkInput()) {
                        new WithdrawTask().execute();
                    }
                } else {
                    Toast.makeText(CommissionToMoneyActivity.this, 
                            "读取佣金信息失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnModify: // 修改
                if (mCommissionInfo != null) {
                    CommissionInfo.BankCard bc = mCommissionInfo.cards.get(0);
                    // Copied into finals so the anonymous dialog listener can capture them.
                    final String cardNo = bc.cardNo;
                    final String userName = bc.userName;
                    final String bankName = bc.bankName;
                    
                    // The user confirms the current card in a dialog first. Only onOK opens the
                    // modify screen, for a result handled by onActivityResult.
                    CommissionModifyBankCardComfirmDialog.show(CommissionToMoneyActivity.this, 
                                        bankName, cardNo, userName, new CommissionModifyBankCardComfirmDialog.ResultListener() {
                        @Override
                        public void onOK(Dialog dialog) {
                            Intent intent = new Intent(CommissionToMoneyActivity.this, 
                                                    CommissionModifyBankCardActivity.class);
                            intent.putExtra("isTWUser", mCommissionInfo.isTWUser());
                            intent.putExtra("cardNo", cardNo);
                            intent.putExtra("userName", userName);
                            intent.putExtra("mobile", mCommissionInfo.mobile);
                            startActivityForResult(intent, REQ_CODE_MODIFY_BANK_CARD);
                        }
                    });
                                      
                } else {
                    Toast.makeText(CommissionToMoneyActivity.this, 
                            "读取帐号信息失败", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }       
    }
    
    /**
     * Checks run in order and stop at the first failure, which shows a toast, focuses the field
     * and returns false. The order is: an empty amount, an amount that is not an integer, below
     * 100 or above 20000000, above the whole-yuan balance, then an empty SMS code or one that is
     * not 6 characters after trimming. Only input that passes every check returns true.
     */
    private boolean checkInput() {       
        if ("".equals(etAmount.getText().toString().trim())) {
            Toast.makeText(CommissionToMoneyActivity.this, "请输入提现金额！", Toast.LENGTH_SHORT).show();
            etAmount.requestFocus();
        } else {
            try {
                // The text is parsed without trimming, so "12.5" or " 150" throws and lands in the
                // catch below with the generic input error.
                int amount = Integer.parseInt(etAmount.getText().toString());
                if (amount < 100) { // 提现金额必须100元或以上
                    Toast.makeText(CommissionToMoneyActivity.this, "提现金额输入有误！必须100元或以上", Toast.LENGTH_SHORT).show();
                    etAmount.requestFocus();
                    return false;
                } else if (amount > 20000000) {
                    Toast.makeText(CommissionToMoneyActivity.this, "提现金额输入有误！必须少于2千万元", 
                            Toast.LENGTH_SHORT).show();
                    etAmount.requestFocus();
                    return false;
                }
                
                // If the commission string cannot be parsed, the exception is also caught below
                // and reported as an input error.
                double commission = Double.valueOf(mCommissionInfo.commission);
                // The balance is truncated before comparing. With commission "150.80", 150 passes
                // and 151 is rejected.
                if (amount > (int) commission) {
                    Toast.makeText(CommissionToMoneyActivity.this, "佣金余额不足兑换", Toast.LENGTH_SHORT).show();
                    etAmount.requestFocus();
                    return false;
                }
            } catch (Exception e) { // 非数字
                Toast.makeText(CommissionToMoneyActivity.this, "提现金额输入有误！", Toast.LENGTH_SHORT).show();
                etAmount.requestFocus();
                return false;
            }   
                    
            if ("".equals(etMsgCode.getText().toString().trim())) {
                Toast.makeText(CommissionToMoneyActivity.this, "请输入验证码！", Toast.LENGTH_SHORT).show();
                etMsgCode.requestFocus();
            } else if (etMsgCode.getText().toString().trim().length() != 6) {
                Toast.makeText(CommissionToMoneyActivity.this, "请输入正确的验证码！", Toast.LENGTH_SHORT).show();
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
	public Button getSendMsgView() {
		// Gives the base class the button that sends the SMS code.
		return btnSendMsgCode;
	}

	@Override
	public int getMsgType() {
		// Message type for the SMS code request. This screen uses 1, while the Y-coin screen uses
		// 3.
		return 1;
	}

}
