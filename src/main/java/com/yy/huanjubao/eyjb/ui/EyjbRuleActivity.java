/*
 * Only shows the a_eyjb_rule layout, as init does no further setup.
 */
package com.yy.huanjubao.eyjb.ui;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseTradeActivity;

public class EyjbRuleActivity extends BaseTradeActivity {
    @Override
    protected void init() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.a_eyjb_rule;
    }
}
