/*
 * Second activation step: collects a payment password entered twice, a real name and an id card
 * number, validates them, copies them onto the activity and sends the shared activation request.
 * The skip button sends the request without validating or copying anything, so it uses whatever
 * values the activity already holds. A success message saves the account id in shared preferences
 * under "accountId", sets it on the activity and replaces this fragment with step three. A failure
 * message only shows the error text.
 */
package com.yy.huanjubao.user.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.util.ParameterUtils;
import com.yy.huanjubao.util.SharedPreferencesUtil;
import com.yy.huanjubao.ybrecharge.ui.ActivateActivity;

public class ActivateStepTwoFragment extends ActiveAbstractFragment{
	private View mView;
	private ImageView  ivA2ShowPwd;
	private ImageButton btnA2Back;
	private Button btnA2Jump;
	private Button btnA2NextStep;
	private EditText etpwdFirst;
	private EditText etpwdSecond;
	private boolean isShowPwd;
	private EditText etA2RealName;
	private EditText etA2IdCard;
	
	@Override
	public void onAttach(Activity activity) {
		activateActivity = (ActivateActivity) activity;
		// The handler is set before super.onAttach because the base method passes the current
		// handler field on to the activity.
		setHandler(new Handler(){

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case S_ACTIVE_SUCESSFULLY:
					Bundle bundle = msg.getData();
					// Kept both in preferences and on the activity; step three reads it from the
					// activity.
					SharedPreferencesUtil.put(mActivity, ACCOUNT_ID, bundle.getString(ACCOUNT_ID));
					activateActivity.setAccountId(bundle.getString(ACCOUNT_ID));
					Fragment currentFragment = activateActivity.getSupportFragmentManager().findFragmentById(
							R.id.a_active);
					activateActivity.getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
					Fragment targetFragment = new ActivateStepThreeFragment();
					activateActivity.getSupportFragmentManager().beginTransaction()
							.add(R.id.a_active, targetFragment).commitAllowingStateLoss();
					break;
				case S_ACTIVE_FAILED:
					Toast.makeText(getActivity(), msg.getData().getString(ERR_MSG), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		});
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mView = inflater.inflate(R.layout.f_active_2, null);
		btnA2Back = (ImageButton) mView.findViewById(R.id.btnA2Back);
		btnA2Jump = (Button) mView.findViewById(R.id.btnA2Jump);
		btnA2NextStep = (Button) mView.findViewById(R.id.btnA2NextStep);
		etpwdFirst = (EditText) mView.findViewById(R.id.etpwdFirst);
		etpwdSecond = (EditText) mView.findViewById(R.id.etpwdSecond);
		etA2RealName = (EditText) mView.findViewById(R.id.etA2RealName);
		etA2IdCard = (EditText) mView.findViewById(R.id.etA2IdCard);
		ivA2ShowPwd = (ImageView) mView.findViewById(R.id.ivA2ShowPwd);
		// Reset each time the view is built, so the toggle starts over after the view is
		// recreated.
		isShowPwd = false;
		
		btnA2Back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Fragment currentFragment = activateActivity.getSupportFragmentManager().findFragmentById(
						R.id.a_active);
				// Removal and add run as two separate transactions on the same container, and the
				// new step one starts with empty input.
				activateActivity.getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
				Fragment targetFragment = new ActivateStepOneFragment();
				activateActivity.getSupportFragmentManager().beginTransaction()
						.add(R.id.a_active, targetFragment).commit();
			}
		});
		
		ivA2ShowPwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("showPwd","onclik");

				// Each tap flips isShowPwd and switches both fields together: the tap that sets it
				// true applies the masked password type, and the tap that sets it false applies
				// the visible type.
				if(isShowPwd) {
					
					isShowPwd = false;
					etpwdFirst.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					etpwdSecond.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					isShowPwd = true;
					etpwdFirst.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					etpwdSecond.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		btnA2Jump.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skips checkInfo, so the password, real name and id card on the activity stay as
				// a previous tap of the next button stored them, if one did.
				submitActivateInfo();
			}
		});
		btnA2NextStep.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String pwd = etpwdFirst.getText().toString();
				String pwdC = etpwdSecond.getText().toString();
				String realName = etA2RealName.getText().toString();
				String idCard = etA2IdCard.getText().toString();
				
				
				if (checkInfo(pwd, pwdC, realName, idCard)) {
					submitActivateInfo();
				}
				

			}
		});
		return mView;
	}
	
	/**
	 * Checks run in a fixed order, and the first failure shows its toast and returns false. Each
	 * field must be non-blank, then the trimmed passwords must match, then the id card and then
	 * the name must pass ParameterUtils. Only when all checks pass are the values copied to the
	 * activity, untrimmed; for example " 123" and "123" match, and " 123" is stored.
	 */
	private boolean checkInfo(String pwd ,String pwdC,String realName,String idCard) {
		boolean  flag = false;
		if (pwd == null || pwd.trim().equals("")) {
			Toast.makeText(getActivity(), "请输入支付密码", Toast.LENGTH_SHORT).show();
		} else if (pwdC == null || pwdC.trim().equals("")) {
			Toast.makeText(getActivity(), "请再次输入支付密码", Toast.LENGTH_SHORT).show();
		} else if (realName == null || realName.trim().equals("")) {
			Toast.makeText(getActivity(), "请输入真实姓名", Toast.LENGTH_SHORT).show();
		} else if (idCard == null || idCard.trim().equals("")) {
			Toast.makeText(getActivity(), "请输入身份证号", Toast.LENGTH_SHORT).show();
		} else if (!pwd.trim().equals(pwdC.trim())) {
			Toast.makeText(getActivity(), "两次输入密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
		} else if (!ParameterUtils.checkIdentityCard(idCard)) {
			Toast.makeText(getActivity(), "身份证号不合法，请重新输入", Toast.LENGTH_SHORT).show();
		} else if (!ParameterUtils.checkRealName(realName)) {
			Toast.makeText(getActivity(), "姓名不合法，请重新输入", Toast.LENGTH_SHORT).show();
		}  
		else {
			activateActivity.setPwd(pwd);
			activateActivity.setRealName(realName);
			activateActivity.setIdCard(idCard);
			flag = true;
		}
		return flag;
	}
	
}
