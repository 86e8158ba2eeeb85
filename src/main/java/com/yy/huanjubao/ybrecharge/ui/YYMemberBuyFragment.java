/*
 * Lets the user buy a YY membership for their own YY number or someone else's. On the first view
 * creation it inflates the layout, prefills the number field with the logged-in user's number and
 * starts a background query for price tiers. When the tiers arrive, each becomes an option in the
 * radio group, the first one is checked, and its remark and discounted amount are shown. Pressing
 * buy checks that tiers loaded and a number was typed, then looks up that number's uid in the
 * background. A valid uid and the chosen tier's prices go in a bundle to the cashier activity, and
 * the host activity finishes.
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
 * 描述 : 购买YY会员
 */
public class YYMemberBuyFragment extends BaseFragment {

    /**
     * Holds the price tier options; option i matches mDiscountInfo.prices index i because the
     * tiers are inserted in list order.
     */
    private MultiLineRadioGroup rg;
    /**
     * Kept across onCreateView calls so the layout is inflated and init runs only once per
     * fragment instance.
     */
    private View mView;
    private View tvBuy;
    private Button btnSwapYY;
    private EditText etYYNumber;
    private TextView tvPayTip;
    private TextView tvPayMoney;
    /**
     * Set by QueryDiscountTask and read by check, the buy handler and QueryYyuidTask; it is null
     * until the price query returns.
     */
    private DiscountInfo mDiscountInfo;
    /**
     * True while the field holds the logged-in user's own number; each press of the swap button
     * flips it.
     */
    private boolean isSelfYY = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is reused, it is first detached from its old parent, because adding a view
        // that still has a parent throws IllegalStateException; the loaded tiers and the typed
        // number survive.
        if (mView != null) {
            if (mView.getParent() != null && mView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
        } else {
            // Inflated without a root, so nothing is attached here; the view is attached to the
            // container once it is returned.
            mView = inflater.inflate(R.layout.f_buy_yy_member, null);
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

        // Matches the initial isSelfYY of true.
        etYYNumber.setText(mHuanJuBaoApp.getLoginUser().getYyNo());
        // Every change of the checked option refreshes the tip and the amount for that position.
        rg.setOnCheckChangedListener(new MultiLineRadioGroup.OnCheckedChangedListener() {
            @Override
            public void onItemChecked(MultiLineRadioGroup group, int position, boolean checked) {
                check(position);
            }
        });

        tvBuy.setOnClickListener(new ViewOnClickListener());
        btnSwapYY.setOnClickListener(new ViewOnClickListener());
        // The buy handler refuses to proceed until this query succeeds with at least one tier.
        new QueryDiscountTask().execute();
    }

    /**
     * Looks up the tier at position and shows its remark and its discounted amount with a 元
     * suffix, so discountAmount "15" reads "15元"; it needs mDiscountInfo to be set and position to
     * be a valid index into prices.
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
                    // The null check comes first so that isSuccess and prices are never read
                    // before the price query has returned.
                    if (mDiscountInfo == null || !mDiscountInfo.isSuccess() || mDiscountInfo.prices.isEmpty()) {
                        Toast.makeText(mActivity, "无购买会员信息", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only blankness is checked here; whether the number exists is decided by the
                    // server lookup in QueryYyuidTask.
                    if (HJBStringUtils.isBlank(yyNum)) {
                        Toast.makeText(mActivity, "请输入YY号码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A new task is made on each press, since an AsyncTask instance can execute
                    // only once.
                    new QueryYyuidTask().execute();
                    break;
                }
                case R.id.btnSwapYY:
                    // Going to "for a friend" clears the field, and going back restores the
                    // logged-in user's number; the button text always names the other mode, which
                    // the next press switches to.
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


    /**
     * Runs the discount query off the UI thread; the progress dialog is shown in onPreExecute and
     * dismissed in onPostExecute, and both of those run on the UI thread.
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
            //会员为05
            ResponseResult responseResult = TradeApi.queryDiscount(mActivity, "05", "YY会员", "1", "");
            // DiscountInfo.from turns the raw response into the success flag, the tier list and
            // the message read in onPostExecute.
            DiscountInfo di = DiscountInfo.from(responseResult);
            return di;
        }

        @Override
        protected void onPostExecute(DiscountInfo result) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            // Stored even on failure, so the buy handler sees isSuccess false and refuses.
            mDiscountInfo = result;
            if (result.isSuccess()) {
                int size = result.prices.size();
                if (size > 0) {
                    // Each option label comes from the tier's month(), inserted at index i so the
                    // option order matches prices.
                    for (int i = 0; i < size; i++) {
                        rg.insert(i, result.prices.get(i).month());
                    }
                    // check(0) is called directly, so the first tier's tip and amount appear
                    // whether or not setItemChecked notifies the listener.
                    rg.setItemChecked(0);
                    check(0);
                } else {
                    Toast.makeText(mActivity, "没有YY会员折扣信息", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mActivity, "请求YY会员折扣信息失败", Toast.LENGTH_SHORT).show();
                // The server message goes to the log, while the user only sees the generic toast.
                Log.e("YYMemberBuyFragment", result.getMsg());
            }
        }
    }

    /**
     * Resolves the typed YY number to a uid before payment; the dialog is not cancelable, so back
     * cannot dismiss it before the lookup returns.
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

            // The number is read from the field again when the task runs, not taken from the value
            // checked in onClick.
            ResponseResult result = ToolApi.queryYyuid(mActivity, etYYNumber.getText().toString());

            return result;
        }

        @Override
        protected void onPostExecute(ResponseResult result) {
            // The finally block dismisses the dialog on every path, including an exception thrown
            // while parsing the JSON or reading the tiers.
            try {
                if (result != null && result.isSuccess()) {
                    // The uid is taken from the parsed JSON map under the key "yyUid", and
                    // ParameterUtils decides whether it is usable.
                    String yyUid = InterfaceUtils.getResponseResult(result.getJsonData()).get("yyUid");
                    if (ParameterUtils.isValidYYUID(yyUid)) {
                        // The first checked index picks the tier whose prices are sent on.
                        int position = rg.getCheckedItems()[0];
                        Bundle bundle = new Bundle();
                        bundle.putString("benfitYYUser", etYYNumber.getText().toString());//受益人YY号
                        bundle.putString("productId", "05");//商品编号
                        bundle.putString("productName", "YY会员");//商品名称
                        // benfitAccount carries the resolved uid, while benfitYYUser carries the
                        // number as typed.
                        bundle.putString("benfitAccount", yyUid);
                        bundle.putString("productNum", mDiscountInfo.prices.get(position).productPrice);//原价
                        bundle.putString("productPrice", mDiscountInfo.prices.get(position).discountAmount);//优惠价
                        // After the cashier screen is started, finishing the host activity removes
                        // this screen from the back stack.
                        nextActivity(CashierPayChooseActivity.class, bundle);
                        mActivity.finish();
                    } else {
                        Toast.makeText(mActivity, "充值账户不存在,请检查你的YY号输入是否正确", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Shown both for a null result and for an unsuccessful one.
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
