/*
 * Lets the logged-in user turn auto-login on or off with a switch, and stores the choice per YY
 * uid through UserConfigDao.
 */
package com.yy.huanjubao.ui;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.component.WiperSwitch;
import com.yy.huanjubao.db.UserConfigDao;
import com.yy.huanjubao.util.HJBStringUtils;

public class AutoLoginlockActivity extends BaseTradeActtivity {

	private WiperSwitch wpSwitchAutoLogin;

	private UserConfigDao userConfigDao;

	@Override
    protected void init() {
		wpSwitchAutoLogin =  (WiperSwitch) findViewById(R.id.wpSwitchAutoLogin);
		userConfigDao =  new UserConfigDao(this);
		// loginUser is the static user that the base class's onCreate sets before it calls init.
		String autoLoginConfig = userConfigDao.getAutoLoginConfig(loginUser.getYyUid());
		// A blank stored value is treated as on and is saved at once, so a user with no setting
		// yet sees the switch checked.
		if(HJBStringUtils.isBlank(autoLoginConfig)) {
			autoLoginConfig = "true";
			userConfigDao.saveCurrentLoginUser(loginUser.getYyUid(),autoLoginConfig);
		}
		if("true".equalsIgnoreCase(autoLoginConfig)) {
		    wpSwitchAutoLogin.setChecked(true);
		}
		else {
			wpSwitchAutoLogin.setChecked(false);
		}
		wpSwitchAutoLogin.setOnChangedListener(new WiperSwitch.OnChangedListener() {
	  		@Override
			public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
              // Each toggle writes "true" or "false" right away; there is no separate save step.
              userConfigDao.updateCurrentUserConfigDao(loginUser.getYyUid(),String.valueOf(checkState));
			}
		});
	}

	@Override
	protected int getLayoutId() {
      return R.layout.a_auto_loginlock;
	}

}
