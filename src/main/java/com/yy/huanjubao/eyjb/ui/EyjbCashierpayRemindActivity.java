/*
 * Shows the result screen after a cashier payment. `init` reads the status code, amount, product
 * name, image URL, product id and quantity from the inherited `bundle`, builds the detail line and
 * posts `EventEyjbGod(1)` on the default EventBus. It then wires two buttons. Each button calls
 * `clearActivity`, opens another screen with the account id and the back flag `"true"`, and
 * finishes this one.
 */
package com.yy.huanjubao.eyjb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseTradeActivity;
import com.yy.huanjubao.event.eyjb.EventEyjbGod;
import com.yy.huanjubao.util.HJBStringUtils;

import org.greenrobot.eventbus.EventBus;

public class EyjbCashierpayRemindActivity extends BaseTradeActivity {
    /**
     * A missing status extra reads as 0 through `getInt`, so it falls into the success branch
     * along with every value other than `STATUS_CODE_PENDING`.
     */
    public static final int STATUS_CODE_SUCCESS = 0;
    public static final int STATUS_CODE_PENDING = 1;
    public static final String EXTRA_STATUS_CODE = "status_code";

    private TextView textSuccessDetail;
    private TextView tvCashierShowEyjb;
    private TextView btnCashierContinueEyjb;
    private ImageView imageViewEyjbProduct;
    private String imageViewEyjbProductUrl;
    private String activityId;
    private TextView textSuccessRemind;

    @Override
    protected int getLayoutId() {
        return R.layout.a_eyjb_cashier_pay_remind;
    }

    @Override
    protected void init() {
        textSuccessDetail = (TextView) findViewById(R.id.textSuccessDetail);
        tvCashierShowEyjb = (TextView) findViewById(R.id.tvCashierShowEyjb);
        btnCashierContinueEyjb = (TextView) findViewById(R.id.btnCashierContinueEyjb);
        textSuccessRemind = (TextView) findViewById(R.id.textSuccessRemind);

        // The same status picks both the headline here and the prefix of the detail line below.
        int status = bundle.getInt(EXTRA_STATUS_CODE);
        if (status == STATUS_CODE_PENDING) {
            textSuccessRemind.setText("\u4ea4\u6613\u6b63\u5728\u5904\u7406\uff01");
        }else{
            textSuccessRemind.setText("\u8ba2\u5355\u652f\u4ed8\u6210\u529f\uff01");
        }

        activityId = bundle.getString("activityId");

        StringBuilder sb = new StringBuilder();
        if(status == STATUS_CODE_PENDING){
            sb.append("您已付款:");
        }else{
            sb.append("成功付款:");
        }
        // `bundle.get` returns an Object, so the amount is appended with `toString`, and an absent
        // key appends `"null"`.
        sb.append(bundle.get("orderAmount"));
        sb.append("元,购买:");
        sb.append(bundle.get("productName"));

        // The event is posted on every entry to this screen, whether the status is pending or
        // success.
        EventBus.getDefault().post(new EventEyjbGod(1));

        String productImage = bundle.getString("productImage");
        ImageView ivProductImage = (ImageView) findViewById(R.id.ivProductImage);
        ImageLoader.getInstance().displayImage(productImage,ivProductImage);

        // The `" X "` and quantity are added only when `isAndroidProduct` accepts the product id.
        // The id must be stored as a String for this cast.
        if(isAndroidProduct((String) bundle.get("productId"))){
            sb.append(" X ");
            sb.append(bundle.get("productNum"));
        }

        // The string passed here is complete, so any appended quantity is part of what
        // `changeLengthDisplay` receives along with 26.
        textSuccessDetail.setText(HJBStringUtils.changeLengthDisplay(sb.toString(), 26));
        //我幸运了
        tvCashierShowEyjb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The joined-list screen gets the back flag `"true"`, so its back button starts
                // `EyjbMainActivity`.
                clearActivity();
                Intent i = new Intent(EyjbCashierpayRemindActivity.this, EyjbJoinedListActivity.class);
                Bundle bundle = new Bundle();
                // This assumes a logged-in user, since `getAccountId` is called directly on
                // `getLoginUser()`.
                i.putExtra("accountId", mHuanJuBaoApp.getLoginUser().getAccountId());
                i.putExtra("BACK_FLAG_START_MAIN_ACTIVITY", "true");
                i.putExtras(bundle);
                startActivity(i);
                finish();
            }
        });
        //继续夺宝
        btnCashierContinueEyjb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearActivity();
                // Same sequence as the other button, but the target is the main screen.
                Intent i = new Intent(EyjbCashierpayRemindActivity.this, EyjbMainActivity.class);
                Bundle bundle = new Bundle();
                i.putExtra("BACK_FLAG_START_MAIN_ACTIVITY", "true");
                i.putExtra("accountId", mHuanJuBaoApp.getLoginUser().getAccountId());
                i.putExtras(bundle);
                startActivity(i);
                finish();
            }
        });
    }
}
