/*
 * First step of binding a bank card for commission: it collects an ID number, card holder name and
 * SMS code, and registers an SmsContent observer on the SMS content URI with the code field. When
 * Next is tapped, checkInput validates locally, then VerifyIdTask calls CommissionApi.getSignInfo
 * off the main thread. On success, the inputs and the returned CommissionSignInfo go to
 * CommissionBindBankCardNextActivity and this screen closes. The "isTWUser" intent extra chooses
 * which ID-number format is accepted.
 */
package com.yy.huanjubao.commission.ui;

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
import com.yy.huanjubao.commission.model.CommissionSignInfo;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.SmsContent;

public class CommissionBindBankCardActivity extends CommissionBaseSendMsgActivity {

    
    private View btnBack;
    private EditText etIdCard;
    private View btnTakePic;
    private EditText etCardName;
    private EditText etMsgCode;
    private Button btnSendMsgCode;
    private TextView tvBindPhone;
    private View btnNext;

    /**
     * Selects the ID-number rule in checkInput and is forwarded to the next screen; it comes from
     * the "isTWUser" intent extra and is false when the extra is absent.
     */
    private boolean isTWUser = false;

    /**
     * Registered on the SMS content URI in init and unregistered in onDestroy; it is built with a
     * Handler created on the main thread and with etMsgCode.
     */
    private SmsContent mSmsContentObserver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTWUser = getIntent().getBooleanExtra("isTWUser", false);
        setContentView(R.layout.a_commission_bind_bank_card);
        init();
    }
    private void init(){
        btnBack = findViewById(R.id.btnBack);
        etIdCard = (EditText)findViewById(R.id.etIdCard);
        btnTakePic = findViewById(R.id.btnTakePic);
        etCardName = (EditText)findViewById(R.id.etCardName);
        etMsgCode = (EditText)findViewById(R.id.etMsgCode);
        btnSendMsgCode = (Button)findViewById(R.id.btnSendMsgCode);
        tvBindPhone = (TextView)findViewById(R.id.tvBindPhone);
        btnNext = findViewById(R.id.btnNext);
        
        // The "mobile" extra is shown as-is; when it is absent getStringExtra gives null and the
        // TextView shows empty text.
        Intent intent = getIntent();
        isTWUser = intent.getBooleanExtra("isTWUser", false);
        tvBindPhone.setText(intent.getStringExtra("mobile"));
        
        // Each view gets its own listener instance, but all of them dispatch on the view id inside
        // ViewOnClickListener.
        btnBack.setOnClickListener(new ViewOnClickListener());
        btnTakePic.setOnClickListener(new ViewOnClickListener());
        btnNext.setOnClickListener(new ViewOnClickListener());

        // Runs after btnSendMsgCode is assigned above, so getSendMsgView() no longer returns null
        // by this point.
        super.initSendMsgView(); // 发送验证码初始化
                mSmsContentObserver = new SmsContent(this,
                        new Handler(), etMsgCode);
                getContentResolver().registerContentObserver(
                        Uri.parse("content://sms/"), true, mSmsContentObserver);
        
        
        
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init; without it the observer stays registered with the
        // content resolver after this screen is gone.
        getContentResolver().unregisterContentObserver(mSmsContentObserver);
    }
    
    /**
     * Checks, in order, the ID number, the holder name, that a code is present and the code
     * length. At the first failure it toasts, focuses that field and returns false; it returns
     * true only when all checks pass. Values are trimmed first, so leading or trailing spaces
     * never count.
     */
    private boolean checkInput(){
        boolean isOk = false;
        String idCard = etIdCard.getText().toString().trim();
        String name = etCardName.getText().toString().trim();
        String msgCode = etMsgCode.getText().toString().trim();
        if(isTWUser){//台湾人
            // The whole value must be 1 to 10 ASCII letters or digits, so "A1234567" passes while
            // an 11-character value or one containing a hyphen fails.
            if(!idCard.matches("^[0-9a-zA-Z]{1,10}$")){
                Toast.makeText(this, "请输入正确的身份证号码", Toast.LENGTH_SHORT).show();
                etIdCard.requestFocus();
                return isOk;
            }
        }else{
            // The whole value must be exactly 15 or 18 characters, made of 14 or 17 digits
            // followed by one letter or digit. Seventeen digits followed by "X" passes, and a
            // 16-character value matches neither alternative.
            if(!idCard.matches("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])")){
                Toast.makeText(this, "请输入正确的身份证号码", Toast.LENGTH_SHORT).show();
                etIdCard.requestFocus();
                return isOk;
            }
        }
        
        // Unlike the ID checks, the name and code branches don't return early; they fall through
        // to return isOk, which is still false.
        if("".equals(name)){
            if (isTWUser) {
                Toast.makeText(CommissionBindBankCardActivity.this,
                        "请输入持卡人姓名", Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(CommissionBindBankCardActivity.this,
                        "请输入持卡人姓名",
                        Toast.LENGTH_SHORT).show();
            }

            etCardName.requestFocus();
        }else if("".equals(msgCode)){
            if(isTWUser){
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
            }
            
            etMsgCode.requestFocus();
        }else if(msgCode.length()!=6){
            if(isTWUser){
                Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this, "请输入正确的验证码！", Toast.LENGTH_SHORT).show();
            }
            
            etMsgCode.requestFocus();
        }else{
            isOk = true;
        }
        return isOk;
    }
    
    
    class ViewOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch(v.getId()){
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnSendMsgCode:
                new SendMsgCodeTask().execute();
                break;
            case R.id.btnNext:
                // The network task starts only after local validation passes.
                if(checkInput()){
                    new VerifyIdTask().execute();
                }
                break;
            }
        }
    }
    /**
     * Verifies identity through CommissionApi.getSignInfo on a background thread and converts the
     * response with CommissionSignInfo.from.
     */
    class VerifyIdTask extends AsyncTask<Void, Void, CommissionSignInfo>{

        @Override
        protected void onPreExecute() {
            showProgress("正在验证身份信息..");
        }

        @Override
        protected CommissionSignInfo doInBackground(Void... params) {
            // The fields are read again here rather than passed in, so the request sends whatever
            // the fields hold when the task runs.
            String idCard = etIdCard.getText().toString().trim();
            String realName = etCardName.getText().toString().trim();
            String smsCode = etMsgCode.getText().toString().trim();
            ResponseResult rr = CommissionApi.getSignInfo(CommissionBindBankCardActivity.this, mLoginUser.getYyUid(), idCard, realName, smsCode);
            return CommissionSignInfo.from(rr);
        }

        @Override
        protected void onPostExecute(CommissionSignInfo result) {
            // The finally block closes the progress shown in onPreExecute on both the success and
            // the failure path.
            try{
                if(result.isSuccess()){
                    Intent intent = new Intent(CommissionBindBankCardActivity.this,CommissionBindBankCardNextActivity.class);
                    intent.putExtra("isTWUser", isTWUser);
                    intent.putExtra("idCard", etIdCard.getText().toString());
                    intent.putExtra("cardName", etCardName.getText().toString());
                    intent.putExtra("msgCode", etMsgCode.getText().toString());
                    // The next screen reads this back with getParcelableExtra, so
                    // CommissionSignInfo has to stay Parcelable.
                    intent.putExtra("CommissionSignInfo", result);
                    startActivity(intent);
                    // Finishing removes this step, so Back from the next screen does not return
                    // here.
                    finish();
                }else{
                    Toast.makeText(CommissionBindBankCardActivity.this, "添加银行卡失败,"+result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }finally{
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
        return 2;
    }

    @Override
    public boolean isTWUser() {
        // Reads the extra again instead of using the field; both use the same key and the same
        // default, so they agree.
        boolean isTWUser = this.getIntent().getBooleanExtra("isTWUser", false);
        return isTWUser;
    }
}
