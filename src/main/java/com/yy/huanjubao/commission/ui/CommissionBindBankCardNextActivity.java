/*
 * Second step of binding a bank card for commission. It receives the ID number, holder name, SMS
 * code and CommissionSignInfo from CommissionBindBankCardActivity, collects the card number, bank,
 * province, city and branch through fields inherited from CommissionBaseBankCardActivity, and
 * submits everything with CommissionApi.signContract. When the sign info reports an existing bank,
 * init locks and fills those fields, checkInput skips them and the bind tasks send a null bank
 * code and account. The agreement checkbox gates btnBind, the protocol link opens
 * CommissionProtocolActivity with the current values, and isTWUser() picks both the validation
 * rules and the bind task.
 */
package com.yy.huanjubao.commission.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.commission.api.CommissionApi;
import com.yy.huanjubao.commission.model.BankBranchInfo;
import com.yy.huanjubao.commission.model.CommissionSignInfo;
import com.yy.huanjubao.commission.model.TWBankInfo;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.util.HJBStringUtils;

public class CommissionBindBankCardNextActivity extends CommissionBaseBankCardActivity {

    
    private View btnBind;
    private View tvProtocol;
    private CheckBox cbCheck;

    /**
     * Parcelable result of the identity step, read in init; its haveExistBank() switches every
     * later step between the locked path and the editable path.
     */
    private CommissionSignInfo mCommissionSignInfo;

    /**
     * Identity values from the first screen, sent unchanged to signContract; idCard and cardName
     * also go to the protocol screen.
     */
    private String idCard;
    private String cardName;
    private String msgCode;
    
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
    @Override
    public int getLayoutId() {
        return R.layout.a_commission_bind_bank_card_next;
    }

    @Override
    public boolean isTWUser() {

        boolean isTWUser = this.getIntent().getBooleanExtra("isTWUser", false);
        return isTWUser;
    }
    
    private void init(){
        btnBind = findViewById(R.id.btnBind);
        tvProtocol = findViewById(R.id.tvProtocol);
        cbCheck = (CheckBox)findViewById(R.id.cbCheck);

        
        Intent intent = getIntent();
        mCommissionSignInfo = intent.getParcelableExtra("CommissionSignInfo");
        
        idCard = intent.getStringExtra("idCard");
        cardName = intent.getStringExtra("cardName");
        msgCode = intent.getStringExtra("msgCode");
        // Pre-fills the user-name field with the holder name from the first screen; the protocol's
        // partyB is later read from this field.
        etUserName.setText(cardName);
        tvProtocol.setOnClickListener(new ViewOnClickListener());
        btnBind.setOnClickListener(new ViewOnClickListener());
        
        // The bind button is usable only while the agreement box is ticked; unticking disables it
        // and swaps its background.
        cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if(isChecked){
                    btnBind.setEnabled(true);
                    btnBind.setBackgroundResource(R.drawable.btn_ok_selector);
                }else{
                    btnBind.setEnabled(false);
                    btnBind.setBackgroundResource(R.drawable.v4);
                }
            }
        });
        
        // 绑定过 不能修改
        if(mCommissionSignInfo.haveExistBank()){
            // The saved account is shown read-only, taken from bankAccount and bankCard, so
            // bankCard must be present whenever haveExistBank() is true.
            etCardNo.setEnabled(false);
            vBankName.setEnabled(false);
            vProvince.setEnabled(false);
            vCity.setEnabled(false);
            vBranch.setEnabled(false);
            
            etCardNo.setText(mCommissionSignInfo.bankAccount);
            vBankName.setText(mCommissionSignInfo.bankCard.bankName);
            vProvince.setText(mCommissionSignInfo.bankCard.provinceName);
            vCity.setText(mCommissionSignInfo.bankCard.cityName);
            vBranch.setText(mCommissionSignInfo.bankCard.branchName);
        }
    }
    
    /**
     * Returns true at once for an existing bank. Otherwise it checks the card number, the bank,
     * the province and city (mainland only), then the branch, toasting and returning false at the
     * first gap.
     */
    private boolean checkInput(){
        boolean isOk = true;
        // 绑定过，而且通过了，就直接绑定
        if(mCommissionSignInfo.haveExistBank()){
            return isOk;
        }
        String cardNo = etCardNo.getText().toString().trim();
        if (HJBStringUtils.isBlank(cardNo)) {
            if(isTWUser()){
                Toast.makeText(CommissionBindBankCardNextActivity.this, "请输入银行卡号码", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(CommissionBindBankCardNextActivity.this, "请输入银行卡号码", Toast.LENGTH_SHORT).show();
            }
            
            etCardNo.requestFocus();
            return false;
        }    
         else {
            // Length is counted after trimming, and only the range is checked, not the characters:
            // a 15-digit number fails, while 16 to 24 characters pass, such as 19 digits.
            if (cardNo.length() < 16 || cardNo.length() > 24) {
                if(isTWUser()){
                    Toast.makeText(CommissionBindBankCardNextActivity.this, "银行卡号码长度不正确", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(CommissionBindBankCardNextActivity.this, "银行卡号码长度不正确", Toast.LENGTH_SHORT).show();
                }
                
                etCardNo.requestFocus();
                return false;
            }
        }
        
        if(curPairBank==null){
            if(isTWUser()){
                Toast.makeText(CommissionBindBankCardNextActivity.this, "请选择开户银行", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(CommissionBindBankCardNextActivity.this, "请选择开户银行", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
         else {
            // TW users skip province and city, so for them only the bank and branch selections are
            // required.
            if(!isTWUser()){// 大陆才需要这2个
                if (curPairProvince == null) {
                    Toast.makeText(CommissionBindBankCardNextActivity.this, "请选择省份", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (curPairCity == null) {
                    Toast.makeText(CommissionBindBankCardNextActivity.this, "请选择城市", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            
            // A non-null branch here lets the bind tasks read branch.key without a null check.
            if(curPairBranch==null){
                if(isTWUser()){
                    Toast.makeText(CommissionBindBankCardNextActivity.this, "请选择银行的开户分行", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(CommissionBindBankCardNextActivity.this, "请选择银行的开户分行", Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

       
        return isOk;
    }
 
    /**
     * Bind task for TW users, started from btnBind only when isTWUser() is true.
     */
    class TWBindTask extends AsyncTask<Void, Void, ResponseResult>{

        @Override
        protected void onPreExecute() {
            showProgress("正在綁定銀行卡..");
        }

        @Override
        protected ResponseResult doInBackground(Void... params) {
            // Both stay null for an existing bank, so signContract then receives no bank code or
            // account from this screen.
            String bankCode = null,bankAccount = null;
            if(!mCommissionSignInfo.haveExistBank()){
                // The cast requires curPairBranch to be a TWBankInfo.TWBankItem, and its key is
                // sent as the bank code.
                TWBankInfo.TWBankItem branch = (TWBankInfo.TWBankItem)curPairBranch;
                bankCode = branch.key;
                bankAccount = etCardNo.getText().toString().trim();
            }
            
            ResponseResult rr = CommissionApi.signContract(CommissionBindBankCardNextActivity.this, mLoginUser.getYyUid(), idCard, cardName, msgCode,bankCode,bankAccount);
            return rr;
        }

        @Override
        protected void onPostExecute(ResponseResult result) {
            // The finally block closes the progress from onPreExecute either way; on success the
            // screen closes, and on failure it stays open so the user can try again.
            try{
                if(result.isSuccess()){
                    Toast.makeText(CommissionBindBankCardNextActivity.this, "绑定银行卡成功", Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    Toast.makeText(CommissionBindBankCardNextActivity.this, "绑定银行卡失敗  "+result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }finally{
                dismissProgress();
            }
        }

    }
    
    /**
     * Mainland counterpart of TWBindTask; it differs only in casting the branch to
     * BankBranchInfo.BankBranchItem and in its messages.
     */
    class BindTask extends AsyncTask<Void, Void, ResponseResult>{

        @Override
        protected void onPreExecute() {
            showProgress("正在绑定银行卡..");
        }

        @Override
        protected ResponseResult doInBackground(Void... params) {
            String bankCode = null,bankAccount = null;
            if(!mCommissionSignInfo.haveExistBank()){
                BankBranchInfo.BankBranchItem branch = (BankBranchInfo.BankBranchItem)curPairBranch;
                bankCode = branch.key;
                bankAccount = etCardNo.getText().toString().trim();
            }
            
            ResponseResult rr = CommissionApi.signContract(CommissionBindBankCardNextActivity.this, mLoginUser.getYyUid(), idCard, cardName, msgCode,bankCode,bankAccount);
            return rr;
        }

        @Override
        protected void onPostExecute(ResponseResult result) {
            try{
                if(result.isSuccess()){
                    Toast.makeText(CommissionBindBankCardNextActivity.this, "绑定银行号成功", Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    Toast.makeText(CommissionBindBankCardNextActivity.this, "绑定银行号失败  "+result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }finally{
                dismissProgress();
            }
        }

    }
    
    class ViewOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch(v.getId()){
            case R.id.tvProtocol:
                // For each location value, the displayed text is used when the bank already
                // exists; otherwise the current selection's value is used, or "" when nothing is
                // selected yet, since the protocol can be opened before validation.
                String bank = vBankName.getText().toString();
                if (!mCommissionSignInfo.haveExistBank()) {
                    bank = curPairBank == null ? "" : curPairBank.value;
                }
                String province = vProvince.getText().toString();
                if (!mCommissionSignInfo.haveExistBank()) {
                    province =  (curPairProvince == null ? "" : curPairProvince.value);
                }
                String city = vCity.getText().toString();
                if (!mCommissionSignInfo.haveExistBank()) {
                    city = (curPairCity == null ? "" : curPairCity.value);
                }
                String branch = vBranch.getText().toString();
                if (!mCommissionSignInfo.haveExistBank()) {
                    branch = (curPairBranch == null ? "" : curPairBranch.value);
                }
                
                Intent i = new Intent(CommissionBindBankCardNextActivity.this,CommissionProtocolActivity.class);
                i.putExtra("partyA", mCommissionSignInfo.partyA);
                i.putExtra("partyaAddress", mCommissionSignInfo.partyaAddress);
                i.putExtra("partyaPerson", mCommissionSignInfo.partyaPerson);
                // partyB comes from the user-name field, while partybBankActName uses cardName
                // from the first screen, so the two differ if the field's text was changed.
                i.putExtra("partyB", etUserName.getText().toString());
                i.putExtra("partybCardId", idCard);
                i.putExtra("partybBankActName", cardName);
                i.putExtra("partybBankCn", bank);
                // The card number is sent untrimmed, exactly as displayed.
                i.putExtra("partybBankAccount", etCardNo.getText().toString());
                // Joins the parts with one space and then two, so province A, city B and branch C
                // give "A B  C"; unselected parts leave empty gaps.
                i.putExtra("partybBankAddress", province+" "+city+"  "+branch);
                i.putExtra("templement", mCommissionSignInfo.agreementTemplement);
                startActivity(i);
                break;
            case R.id.btnBind:
                // Validation runs before the task is chosen, so both tasks can assume a branch is
                // selected unless the bank already exists.
                if(checkInput()){
                    if(isTWUser()){
                        new TWBindTask().execute();
                    }else{
                        new BindTask().execute();
                    }
                    
                }
                break;
            }
        }
    }
}
