/*
 * Lets the user buy Y币 for a YY number, either from preset amounts or a typed custom amount capped
 * at MAX_YB. The amount lives in ybNumber, which the radio group listener, the custom-entry
 * watcher and an optional intent extra all write; the last writer wins. init wires the views,
 * pre-fills the beneficiary with the logged-in user's number and starts a background balance fetch
 * and an ad request. Typing a number shows its cached nickname at once and fetches it after a 1.5
 * s pause. On Next, the inputs are validated, the number is resolved to a uid on a worker thread,
 * and the uid and amount go to submitToCashierPay.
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
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.advertisement.AdExecutor;
import com.yy.huanjubao.common.advertisement.AdModel;
import com.yy.huanjubao.common.constant.HJBUtils;
import com.yy.huanjubao.common.hjbview.EditableCheckBox;
import com.yy.huanjubao.common.hjbview.ICheckBox;
import com.yy.huanjubao.common.hjbview.RadioGroupLayout;
import com.yy.huanjubao.pay.api.TradeApi;
import com.yy.huanjubao.user.api.ToolApi;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.JsonGenerator;
import com.yy.huanjubao.util.ParameterUtils;
import com.yy.huanjubao.util.UiThreadExecutor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Y币充值
 */
public class YBRechargeActivity extends BaseTradeActivity implements AdExecutor.AdListener {

    /**
     * Upper bound checked by parameterCheck and also used to clamp the custom-amount field.
     */
    public static final int MAX_YB = 500000;

    /**
     * Appended to ybNumber for the total, so the shown price is the same number as the Y币 count.
     */
    public static final String RMB_UNIT = "元";

    // 预设YB数量
    private int[] POPULARS = { 1, 10, 20, 50, 100, 200, 500 };

    public static final String EXTRA_YB_NUMBER = "Number";
    /**
     * 0 means nothing valid is chosen yet, and parameterCheck rejects it.
     */
    private int ybNumber = 0;

    private RadioGroupLayout rg;
    private TextView tvYBBalance;
    private EditText etBenfitNum;
    private TextView tvTotalPay;

    private TextView vYYName;
    /**
     * Maps a typed YY number to its nickname; written only inside runnables passed to
     * UiThreadExecutor.runTask, and empty nicknames are never stored.
     */
    private Map<String, String> yyNameCache = new HashMap<String, String>();

    private Button btnNext;

    /**
     * 获取Y币余额
     */
    private Runnable onReady = new Runnable() {

        @Override
        public void run() {
            // Runs on the thread started by CallAPIThread.excuteNewThread in init. If the response
            // has no "duowanb" key, the balance text is left unchanged.
            ResponseResult responseResult = TradeApi.getYBBalance(tradeActivity);
            final Map<String, String> data = InterfaceUtils.getResponseResult(responseResult.getJsonData());
            if (responseResult.getResultCode() == 0) { // 接口访问成功
                for (final String key : data.keySet()) {
                    if (key.equals("duowanb")) {
                        final String yb = key;

                        UiThreadExecutor.runTask(new Runnable() {
                            @Override
                            public void run() {
                                // The request can finish after the screen is closed, so the view
                                // is touched only while the activity is alive.
                                if (!isActivityDestroyed()) {
                                    tvYBBalance.setText(data.get(yb) + "Y币");
                                }
                            }

                        });
                    }
                }

            } else {// 接口访问失败
                showMessage(responseResult);
            }

        }

    };

    /**
     * Checks run in order and only the first failure is shown, e.g. an empty account with ybNumber
     * 0 reports only the account message; returns true only when all pass.
     */
    private boolean parameterCheck() {
        boolean rst = false;
        if (HJBStringUtils.isBlank(ybBenfitUser)) {
            showMessage("充值的账户不能为空");
        } else if (ybNumber == 0) {
            showMessage("Y币的数量不能为0");
        } else if (ybNumber > MAX_YB) {
            showMessage("Y币的数量不能超过50万");
        } else {
            rst = true;
        }
        return rst;
    }

    /**
     * Read from the number field on each Next click, before parameterCheck runs.
     */
    private String ybBenfitUser; // 受益人

    private Runnable onSubmit = new Runnable() {

        @Override
        public void run() {
            // Resolves the typed number to a uid; the progress shown by the click handler is
            // dismissed whether or not this succeeds.
            final ResponseResult result = ToolApi.queryYyuid(tradeActivity, ybBenfitUser);

            UiThreadExecutor.runTask(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                }

            });

            if (result.getResultCode() == 0) { // 接口访问成功
                UiThreadExecutor.runTask(new Runnable() {
                    @Override
                    public void run() {
                        if (!isActivityDestroyed()) {
                            Map<String, String> data = InterfaceUtils.getResponseResult(result.getJsonData());
                            String yyUid = data.get("yyUid");
                            if (ParameterUtils.isValidYYUID(yyUid)) {
                                // btnAvailable is cleared before submitting, so a second
                                // resolution arriving for the same screen cannot submit twice.
                                if (btnAvailable) {
                                    btnAvailable = false;
                                    Bundle bundleP = new Bundle();
                                    bundleP.putString("benfitYYUser", ybBenfitUser);

                                    // The amount comes from ybNumber when this UI runnable runs,
                                    // not when Next was clicked.
                                    submitToCashierPay("01", "Y币", getProductNum(),
                                            yyUid, bundleP);
                                }
                            } else {
                                showMessage("充值账户不存在");
                            }
                        }
                    }
                });

            } else {// 接口访问失败
                showMessage(result);

            }
        }

    };

    @Override
    protected int getLayoutId() {
        return R.layout.a_func_recharge_yb;
    }

    /**
     * Shows the cached nickname for yyNo or blanks the label, so a stale name never stays under a
     * new number; returns true only on a cache hit.
     */
    private boolean updateYYName(final String yyNo) {
        boolean rst = false;
        String name = yyNameCache.get(yyNo);
        if (name != null) {
            vYYName.setText(name);
            rst = true;
        } else {
            vYYName.setText("");
            rst = false;
        }
        return rst;
    }

    /**
     * Hits the network only on a cache miss. A failed call or an IOException while parsing leaves
     * the label blank, and nothing is cached, so a later pause retries.
     */
    private void requestYYName(final String yyNo) {
        boolean has = updateYYName(yyNo);
        if (!has) {
            HJBUtils.getIoThread().execute(new Runnable() {
                @Override
                public void run() {
                    final ResponseResult result = ToolApi.getInfoByYyno(YBRechargeActivity.this, yyNo);
                    if (result.getResultCode() == 0) {
                        try {
                            Map<String, String> data = JsonGenerator.toMap(result.getJsonData());
                            final String nickName = data.get("nickname");
                            if (!HJBStringUtils.isEmpty(nickName)) {
                                UiThreadExecutor.runTask(new Runnable() {
                                    @Override
                                    public void run() {
                                        yyNameCache.put(yyNo, nickName);
                                        updateYYName(yyNo);
                                    }
                                });
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }
    }

    @Override
    protected void init() {
        tvYBBalance = (TextView) findViewById(R.id.tvYBBalance);
        etBenfitNum = (EditText) findViewById(R.id.etBenfitNum);
        tvTotalPay = (TextView) findViewById(R.id.tvTotalPay);
        vYYName = (TextView) findViewById(R.id.vYYName);
        btnNext = (Button) findViewById(R.id.btnNext);
        rg = (RadioGroupLayout) findViewById(R.id.rg);

        // Debounced lookup: the label updates immediately from the cache, and the request fires
        // only if the text is unchanged 1500 ms later. Typing "123" then "1234" within that time
        // makes the "123" check fail, so only "1234" is queried.
        etBenfitNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                final String yyNo = s.toString();
                updateYYName(yyNo);
                // 输入停顿后再查询昵称
                UiThreadExecutor.runTask(new Runnable() {
                    @Override
                    public void run() {
                        if (etBenfitNum.getText().toString().equals(yyNo)) {
                            requestYYName(yyNo);
                        }
                    }
                }, 1500);
            }
        });

        // Set after the watcher is attached, so pre-filling the login user's number also starts
        // their nickname lookup.
        etBenfitNum.setText(mHuanJuBaoApp.getLoginUser().getYyNo());

        // Each box's data holds its Y币 count, so selecting one copies that count into ybNumber and
        // the total.
        rg.setOnCheckChangedListener(new RadioGroupLayout.OnCheckedChangedListener() {

            @Override
            public void onItemChecked(RadioGroupLayout group, int position, ICheckBox checked) {
                EditableCheckBox checkBox = (EditableCheckBox) checked;
                ybNumber = checkBox.getData();
                tvTotalPay.setText(ybNumber + RMB_UNIT);
            }
        });
        // Index 1 in the group is the 10 Y币 preset, since index 0 is 1.
        initProductRadioGroup();
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ybBenfitUser = String.valueOf(etBenfitNum.getText());
                if (parameterCheck() && btnAvailable) {
                    showProgress();
                    CallAPIThread.excuteNewThread(onSubmit, tradeActivity);
                }
            }
        });

        // Balance fetch runs off the UI thread through onReady.
        CallAPIThread.excuteNewThread(onReady, tradeActivity);

        // An extra that is numeric replaces the amount and total text, but the checked radio item
        // is not changed to match; an absent or non-numeric extra is ignored.
        String number = getIntent().getStringExtra(EXTRA_YB_NUMBER);
        if (number != null && ParameterUtils.isNum(number)) {
            ybNumber = Integer.parseInt(number);
            tvTotalPay.setText(ybNumber + RMB_UNIT);
        }

        queryAd();
    }

    private void initProductRadioGroup() {
        // Capacity is one larger than the presets to make room for the editable "other" entry.
        List<ICheckBox> checkBoxes = new ArrayList<ICheckBox>(POPULARS.length + 1);
        for (int data : POPULARS) {
            EditableCheckBox checkBox = new EditableCheckBox(false, data + " Y币");
            checkBox.setData(data);
            checkBoxes.add(checkBox);
        }

        // Editable entry whose data starts at 0 and is kept equal to the typed amount.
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
                // Empty text sets 0, and non-numeric text keeps the previous ybNumber. Up to 8
                // digits is parsed, which always fits in an int. Nine or more digits sets MAX_YB
                // without rewriting the text.
                if (s.length() > 0) {
                    String str = s.toString();
                    if (ParameterUtils.isNum(str)) {
                        if (str.length() < 9) {
                            int data = Integer.parseInt(str);
                            if (data > MAX_YB) {

                                // Typing "600000" clamps to 500000 and rewrites the text. The
                                // rewrite calls this watcher again with "500000", which is not
                                // greater than MAX_YB, so it does not loop.
                                ybNumber = MAX_YB;
                                s.clear();
                                s.append(String.valueOf(MAX_YB));
                            } else {
                                ybNumber = data;
                            }
                        } else {
                            ybNumber = MAX_YB;
                        }
                    }
                } else {
                    ybNumber = 0;
                }

                // Keeps the box's data equal to the typed amount, so re-selecting this box through
                // onItemChecked restores it.
                other.setData(ybNumber);
                tvTotalPay.setText(ybNumber + RMB_UNIT);
            }
        });

        checkBoxes.add(other);
        rg.addAll(checkBoxes);
        rg.setItemChecked(1); // default
        tvTotalPay.setText(ybNumber + RMB_UNIT); // default

    }

    private String getProductNum() {
        return String.valueOf(ybNumber);
    }

    private void queryAd() {
        // Requests the "ybRecharge" ad placement into vAdContainer, with this activity receiving
        // the callbacks.
        AdExecutor adExecutor = new AdExecutor("ybRecharge", this, (ViewGroup) findViewById(R.id.vAdContainer), this);
        adExecutor.requestAd();
    }

    @Override
    public void onAdLoadError() {

    }

    @Override
    public void onAdLoaded(AdExecutor adExecutor, AdModel adModel) {
        // A missing ad or blank button text leaves the button label unchanged; otherwise text "X"
        // gives "立即充值(X)".
        if (adModel == null) {
            return;
        }

        if (!HJBStringUtils.isBlank(adModel.getButtonText())) {
            btnNext.setText("立即充值(" + adModel.getButtonText() + ")");
        }
    }

    @Override
    public void onAdClicked(AdExecutor adExecutor, AdModel adModel) {

    }
}
