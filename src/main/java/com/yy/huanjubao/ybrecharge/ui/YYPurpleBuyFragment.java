/*
 * Lets the user buy the YY purple diamond for their own YY number or another one. The flow is the
 * same as the membership screen but uses product code "06". Price tiers load in the background
 * when the view is first created and fill the radio group, and the first tier's remark and price
 * are shown. Pressing buy validates the input, resolves the number to a uid in the background, and
 * sends the chosen tier's original and discounted prices to the cashier activity. mDiscountInfo is
 * written by the price task and read by the click handler, the checked-change callback and the uid
 * task.
 */
package com.yy.huanjubao.ybrecharge.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragment;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.hjbview.MultiLineRadioGroup;
import com.yy.huanjubao.pay.api.TradeApi;
import com.yy.huanjubao.pay.ui.CashierPayChooseActivity;
import com.yy.huanjubao.user.api.ToolApi;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.ParameterUtils;
import com.yy.huanjubao.ybrecharge.model.DiscountInfo;

/**
 * 描述 : 购买YY紫钻
 */
public class YYPurpleBuyFragment extends BaseFragment {

    /**
     * Option i of this group matches mDiscountInfo.prices index i, because the tiers are inserted
     * in order.
     */
    private MultiLineRadioGroup rg;
    /**
     * Cached root, so the layout is inflated and init runs only once per fragment instance.
     */
    private View mView;
    private View tvBuy;
    private Button btnSwapYY;
    private EditText etYYNumber;
    private TextView tvPayTip;
    private TextView tvPayMoney;
    /**
     * Null until QueryDiscountTask finishes; it is kept even when the query failed.
     */
    private DiscountInfo mDiscountInfo;
    /**
     * True while the field holds the logged-in user's number; the swap button toggles it.
     */
    private boolean isSelfYY = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused view must leave its previous parent first, since a view can have only one
        // parent and adding it again would throw.
        if (mView != null) {
            if (mView.getParent() != null && mView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
        } else {
            // A null root means the view is not attached here; it is attached once returned.
            mView = inflater.inflate(R.layout.f_buy_yy_purple_vip, null);
            init();
        }
        return mView;
    }

    /**
     * 初始化一些必要的东西
     */
    private void init() {
        rg = (MultiLineRadioGroup) mView.findViewById(R.id.rg);
        tvBuy = mView.findViewById(R.id.tvBuy);
        btnSwapYY = (Button) mView.findViewById(R.id.btnSwapYY);
        etYYNumber = (EditText) mView.findViewById(R.id.etYYNumber);
        tvPayTip = (TextView) mView.findViewById(R.id.tvPayTip);
        tvPayMoney = (TextView) mView.findViewById(R.id.tvPayMoney);

        // The field starts with the user's own number, consistent with isSelfYY starting true.
        etYYNumber.setText(mHuanJuBaoApp.getLoginUser().getYyNo());
        // Each selection change updates the tip and the price for the chosen tier.
        rg.setOnCheckChangedListener(new MultiLineRadioGroup.OnCheckedChangedListener() {
            @Override
            public void onItemChecked(MultiLineRadioGroup group, int position, boolean checked) {
                check(position);
            }
        });

        tvBuy.setOnClickListener(new ViewOnClickListener());
        btnSwapYY.setOnClickListener(new ViewOnClickListener());
        // The buy button stays refused until this query returns success with at least one tier.
        new QueryDiscountTask().execute();
    }

    /**
     * Shows the remark and the discounted amount with 元 appended for the tier at position; for
     * example "30" shows as "30元". It assumes the tiers have loaded and that position is in range.
     */
    private void check(int position) {
        tvPayTip.setText(mDiscountInfo.prices.get(position).remark);
        tvPayMoney.setText(mDiscountInfo.prices.get(position).discountAmount + "元");
    }

    class ViewOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvBuy: {
                    String yyNum = etYYNumber.getText().toString();
                    // Checking null first keeps isSuccess and prices from being read before the
                    // query returns.
                    if (mDiscountInfo == null || !mDiscountInfo.isSuccess() || mDiscountInfo.prices.size() == 0) {
                        Toast.makeText(mActivity, "无购买紫钻信息", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only an empty or blank field is rejected here; the existence of the number
                    // is checked by the server lookup.
                    if (HJBStringUtils.isBlank(yyNum)) {
                        Toast.makeText(mActivity, "请输入YY号码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A fresh task is needed on each press because an AsyncTask runs only once.
                    new QueryYyuidTask().execute();
                    break;
                }
                case R.id.btnSwapYY: {
                    // A friend purchase starts from an empty field, and switching back refills the
                    // user's own number; the button label shows the mode the next press selects.
                    if (isSelfYY) {
                        etYYNumber.setText("");
                        btnSwapYY.setText("给自己开通");
                    } else {
                        etYYNumber.setText(mHuanJuBaoApp.getLoginUser().getYyNo());
                        btnSwapYY.setText("给朋友开通");
                    }
                    isSelfYY = !isSelfYY;
                    break;
                }
            }
        }
    }


    /**
     * Runs the purple diamond price query in the background, with the progress dialog covering the
     * time until onPostExecute.
     */
    class QueryDiscountTask extends AsyncTask<Void, Void, DiscountInfo> {

        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(mActivity);
            pd.setMessage("正在加载价格信息..");
            pd.show();
        }

        @Override
        protected DiscountInfo doInBackground(Void... params) {
            ResponseResult responseResult = TradeApi.queryDiscount(mActivity, "06", "YY紫钻", "1", "");
            // DiscountInfo.from gives the success flag, the tiers and the message used in
            // onPostExecute.
            DiscountInfo di = DiscountInfo.from(responseResult);
            return di;
        }

        @Override
        protected void onPostExecute(DiscountInfo result) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            // Stored before the branches, so a failed result still makes the buy handler refuse.
            mDiscountInfo = result;
            if (result.isSuccess()) {
                int size = result.prices.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        // Options are labelled by month() and inserted at index i, keeping them
                        // aligned with prices.
                        rg.insert(i, result.prices.get(i).month());
                    }
                    // check(0) runs directly, so the first tier's details show whether or not
                    // setItemChecked fires the listener.
                    rg.setItemChecked(0);
                    check(0);
                } else {
                    Toast.makeText(mActivity, "没有YY紫钻折扣信息", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mActivity, "请求YY紫钻折扣信息失败", Toast.LENGTH_SHORT).show();
                // Only the log receives the server's message; the user sees a generic toast.
                Log.e("YYPurpleBuyFragment", result.getMsg());
            }
        }
    }

    /**
     * Checks the typed number against the server before payment; the non-cancelable dialog stays
     * up until the result arrives.
     */
    class QueryYyuidTask extends AsyncTask<Void, Void, ResponseResult> {

        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(mActivity);
            pd.setMessage("正在查询充值帐号信息");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected ResponseResult doInBackground(Void... params) {

            // The field is read at the time the task runs.
            ResponseResult result = ToolApi.queryYyuid(mActivity, etYYNumber.getText().toString());

            return result;
        }

        @Override
        protected void onPostExecute(ResponseResult result) {
            // The finally block dismisses the dialog whatever happens in the branches, including
            // exceptions.
            try {
                if (result != null && result.isSuccess()) {
                    // The uid comes from the "yyUid" entry of the parsed JSON data.
                    String yyUid = InterfaceUtils.getResponseResult(result.getJsonData()).get("yyUid");
                    if (ParameterUtils.isValidYYUID(yyUid)) {
                        // The first checked position chooses the tier whose prices are sent.
                        int position = rg.getCheckedItems()[0];
                        Bundle bundle = new Bundle();
                        bundle.putString("benfitYYUser", etYYNumber.getText().toString());//受益人YY号
                        bundle.putString("productId", "06");//商品编号
                        bundle.putString("productName", "YY紫钻");//商品名称
                        // The uid resolved from the server goes under benfitAccount, and the typed
                        // number goes under benfitYYUser.
                        bundle.putString("benfitAccount", yyUid);
                        bundle.putString("productNum", mDiscountInfo.prices.get(position).productPrice);//原价
                        bundle.putString("productPrice", mDiscountInfo.prices.get(position).discountAmount);//优惠价
                        // The host activity finishes after the cashier screen starts, so going
                        // back does not return here.
                        nextActivity(CashierPayChooseActivity.class, bundle);
                        mActivity.finish();
                    } else {
                        Toast.makeText(mActivity, "充值账户不存在,请检查你的YY号输入是否正确", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Covers both a null response and an unsuccessful one.
                    Toast.makeText(mActivity, "查询充值帐号信息失败", Toast.LENGTH_SHORT).show();
                }
            } finally {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            }
        }
    }
}
