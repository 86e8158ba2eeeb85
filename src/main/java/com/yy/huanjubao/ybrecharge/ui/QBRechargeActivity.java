/*
 * Sells Q币 for a QQ number. The amount is chosen from preset radio items or typed into an editable
 * "other" item. The RMB price, at 0.98 per Q币, is shown live. The last QQ number is kept in shared
 * preferences and restored on open. Submit validates the amount and number, then passes the
 * product to the cashier through submitToCashierPay.
 */
package com.yy.huanjubao.ybrecharge.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseTradeActivity;
import com.yy.huanjubao.common.advertisement.AdExecutor;
import com.yy.huanjubao.common.advertisement.AdModel;
import com.yy.huanjubao.common.hjbview.EditableCheckBox;
import com.yy.huanjubao.common.hjbview.ICheckBox;
import com.yy.huanjubao.common.hjbview.RadioGroupLayout;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.ParameterUtils;
import com.yy.huanjubao.util.SharedPreferencesUtil;
import com.yy.huanjubao.util.UiThreadExecutor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * qb充值
 */
public class QBRechargeActivity extends BaseTradeActivity implements AdExecutor.AdListener {

    private RadioGroupLayout rg;

    private EditText etQQNum;

    private Button btnNext;

    private TextView tvPay;

    private String productNum;

    private int qbNumber;

    public static final String RMB_UNIT = "元";

    /**
     * Upper bound enforced both by parameterCheck and by the clamp in the other-amount watcher.
     */
    public static final int MAX_QB = 500000;

    private static final String SHARE_PREFERENCE_QQ_NUMBER = "QBRechargeNumber";

    /**
     * Preset amounts in radio order, so index 1 is the 10 Q币 item.
     */
    private int[] POPULARS = new int[] { 1, 10, 20, 50, 100, 200, 500 };

    /**
     * qbNumber is 0 when the other item is empty. The amount is checked before the QQ number, so
     * only the first failing rule is shown.
     */
    private boolean parameterCheck() {
        if (qbNumber == 0) {
            showMessage("Q币的数量不能为0");
            return false;
        } else if (qbNumber > MAX_QB) {
            showMessage("Q币的数量不能超过50万");
            return false;
        } else if (!ParameterUtils.isNum(etQQNum.getText().toString())) {
            showMessage("充值的Q号格式不正确");
            return false;
        }
        return true;
    }

    @Override
    protected void init() {
        etQQNum = (EditText) findViewById(R.id.etQQNum);
        etQQNum.setEnabled(true);
        tvPay = (TextView) findViewById(R.id.tvPay);
        btnNext = (Button) findViewById(R.id.btnNext);
        rg = (RadioGroupLayout) findViewById(R.id.rg);
        rg.setOnCheckChangedListener(new RadioGroupLayout.OnCheckedChangedListener() {

            @Override
            public void onItemChecked(RadioGroupLayout group, int position, ICheckBox checked) {
                // Every item is built in initProductRadioGroup as an EditableCheckBox, so the cast
                // holds; the data is the item's amount.
                EditableCheckBox checkBox = (EditableCheckBox) checked;
                qbNumber = checkBox.getData();
                tvPay.setText(calRmb(qbNumber) + RMB_UNIT);
            }
        });
        initProductRadioGroup();
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });

        String qq = SharedPreferencesUtil.get(this, SHARE_PREFERENCE_QQ_NUMBER);
        if (qq != null) {
            etQQNum.setText(qq);
        }
        queryAd();
    }

    /**
     * The QQ number is saved only after validation passes and no submission is pending.
     */
    private void submit() {
        if (parameterCheck()) {
            productNum = String.valueOf(qbNumber);
            if (btnAvailable) {
                // 记住上一次输入的Q号
                SharedPreferencesUtil.put(QBRechargeActivity.this, SHARE_PREFERENCE_QQ_NUMBER,
                        etQQNum.getText().toString());
                CallAPIThread.excuteNewThread(onSubmit, tradeActivity);
            }
        }
    }

    private Runnable onSubmit = new Runnable() {

        @Override
        public void run() {

            UiThreadExecutor.runTask(new Runnable() {

                @Override
                public void run() {
                    if (isActivityDestroyed()) {
                        return;
                    }
                    // Rechecked on the UI thread and cleared, so a second tap in between does not
                    // submit twice.
                    if (btnAvailable) {
                        btnAvailable = false;
                        // 提交并跳转到收银台
                        Bundle bundleP = new Bundle();
                        submitToCashierPay("02", "Q币", productNum, etQQNum.getText().toString(),
                                bundleP);
                    }
                }
            });

        }

    };

    private void initProductRadioGroup() {
        // One slot more than POPULARS for the other-amount item.
        List<ICheckBox> checkBoxes = new ArrayList<ICheckBox>(POPULARS.length + 1);
        for (Integer data : POPULARS) {
            EditableCheckBox checkBox = new EditableCheckBox(false, data + " Q币");
            checkBox.setData(data);
            checkBoxes.add(checkBox);
        }

        final EditableCheckBox other = new EditableCheckBox(true, "其它数量");
        other.setData(0);
        other.setTextWatcher(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // "600000" has 6 digits, parses to more than MAX_QB and is rewritten to "500000",
                // which re-fires this watcher once with an in-range value. Nine or more digits set
                // MAX_QB without parsing, which keeps parseInt within int range. Non-numeric text
                // leaves qbNumber unchanged.
                if (s.length() > 0) {
                    String str = s.toString();
                    if (ParameterUtils.isNum(str)) {
                        if (str.length() < 9) {
                            int i = Integer.parseInt(str);
                            if (i > MAX_QB) {
                                qbNumber = MAX_QB;
                                s.clear();
                                s.append(String.valueOf(MAX_QB));
                            } else {
                                qbNumber = i;
                            }
                        } else {
                            qbNumber = MAX_QB;
                        }
                    }
                } else {
                    qbNumber = 0;
                }

                // Keeps the item's data in step with the typed amount, so reselecting it through
                // onItemChecked restores that amount.
                other.setData(qbNumber);
                tvPay.setText(calRmb(qbNumber) + RMB_UNIT);
            }
        });
        checkBoxes.add(other);

        rg.addAll(checkBoxes);
        // Selects the 10 Q币 preset; tvPay is then set directly from qbNumber.
        rg.setItemChecked(1);
        tvPay.setText(calRmb(qbNumber) + RMB_UNIT);
    }

    private BigDecimal calRmb(int qb) {
        // BigDecimal keeps the result exact, with two decimals from "0.98": 10 gives 9.80 and 100
        // gives 98.00.
        return new BigDecimal(qb).multiply(new BigDecimal("0.98"));
    }

    @Override
    protected int getLayoutId() {

        return R.layout.a_func_recharge_qb;
    }

    private void queryAd() {
        // "qbRecharge" selects the ad slot shown in vAdContainer.
        AdExecutor executor = new AdExecutor("qbRecharge", this, (ViewGroup)findViewById(R.id.vAdContainer), this);
        executor.requestAd();
    }

    @Override
    public void onAdLoaded(AdExecutor adExecutor, AdModel adModel) {
        // Appends the ad's button text to the Next label when present.
        if(adModel != null && !HJBStringUtils.isBlank(adModel.getButtonText())){
            btnNext.setText("立即充值(" + adModel.getButtonText() + ")");
        }
    }

    @Override
    public void onAdClicked(AdExecutor adExecutor, AdModel adModel) {

    }

    @Override
    public void onAdLoadError() {
        
    }
}
