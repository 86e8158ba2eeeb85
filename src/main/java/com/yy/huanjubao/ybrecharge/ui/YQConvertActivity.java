/*
 * Hosts a three-step Y币 convert flow in the a_yb_convert container and shows the main fragment
 * first. It also holds the state the fragments share: query results, current balance, amount to
 * convert, beneficiary YY and nickname. Each value is exposed through a getter and setter pair.
 * The back button simply finishes the activity.
 */
package com.yy.huanjubao.ybrecharge.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class YQConvertActivity extends BaseFragmentActivity {

    private View btnBack;

    /**
     * Created eagerly, so each getter returns the same instance for the whole life of the activity
     * unless a setter replaces it.
     */
    private YBConvertMainFragment yBConvertMainFragment = new YBConvertMainFragment();
    private YBConvertConfirmFragment yBConvertConfirmFragment = new YBConvertConfirmFragment();
    private YBConvertResultFragment yBConvertResultFragment = new YBConvertResultFragment();

    // 查询返回的数据
    private List<List<String>> data = new ArrayList<List<String>>();

    public ProgressDialog mProgressDialog;

    // 当前Y币余额
    private String currentYBBalance;

    // 兑换的Y币数
    private String rechargeTotal;

    // 受益YY
    private String rechargeYY;

    // 受益YY的昵称
    private String rechargeYYNick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_yb_convert);
        btnBack = findViewById(R.id.btnBack);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YQConvertActivity.this.finish();
            }
        });
        // Only the main fragment is attached here; replacing a fragment through a setter does not
        // change what is already shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.a_yb_convert, yBConvertMainFragment).commit();
    }

    /**
     * Returns the live list, so changes made by a fragment are seen by every other caller.
     */
    public List<List<String>> getData() {
        return data;
    }

    public void setData(List<List<String>> data) {
        this.data = data;
    }

    public YBConvertConfirmFragment getyBConvertConfirmFragment() {
        return yBConvertConfirmFragment;
    }

    public void setyBConvertConfirmFragment(YBConvertConfirmFragment yBConvertConfirmFragment) {
        this.yBConvertConfirmFragment = yBConvertConfirmFragment;
    }

    public YBConvertMainFragment getyBConvertMainFragment() {
        return yBConvertMainFragment;
    }

    public void setyBConvertMainFragment(YBConvertMainFragment yBConvertMainFragment) {
        this.yBConvertMainFragment = yBConvertMainFragment;
    }

    public String getRechargeYY() {
        return rechargeYY;
    }

    public void setRechargeYY(String rechargeYY) {
        this.rechargeYY = rechargeYY;
    }

    public YBConvertResultFragment getyBConvertResultFragment() {
        return yBConvertResultFragment;
    }

    public void setyBConvertResultFragment(YBConvertResultFragment yBConvertResultFragment) {
        this.yBConvertResultFragment = yBConvertResultFragment;
    }

    public String getCurrentYBBalance() {
        return currentYBBalance;
    }

    public void setCurrentYBBalance(String currentYBBalance) {
        this.currentYBBalance = currentYBBalance;
    }

    public String getRechargeTotal() {
        return rechargeTotal;
    }

    public void setRechargeTotal(String rechargeTotal) {
        this.rechargeTotal = rechargeTotal;
    }

    public String getRechargeYYNick() {
        return rechargeYYNick;
    }

    public void setRechargeYYNick(String rechargeYYNick) {
        this.rechargeYYNick = rechargeYYNick;
    }
}
