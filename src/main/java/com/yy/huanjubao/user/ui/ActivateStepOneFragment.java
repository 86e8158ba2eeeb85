/*
 * First activation step: shows the logged-in user's passport, takes an optional remind id and
 * starts the shared activation request from the base fragment. The handler installed in onAttach
 * receives the result. On success it records the returned account id on the activity and replaces
 * whatever sits in the a_active container with the step-three fragment. On failure it shows the
 * error text and re-enables the next button.
 */
package com.yy.huanjubao.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.WebviewActivity;
import com.yy.huanjubao.util.HJBStringUtils;

/**
 *
 * input Remindid
 */
public class ActivateStepOneFragment extends ActiveAbstractFragment {
	private View mView;
	private Activity mActivity;
	private EditText edRemind;
	private TextView tvYyPassport;
	private Button btnActiveNext;
	private ImageButton btnA1Back;
	private TextView userProtocol;
	/**
	 * Set on the first tap of the next button and cleared only by a failure message, so further
	 * taps send nothing while a request is pending.
	 */
	private boolean isClick = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		setHandler(new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case S_ACTIVE_SUCESSFULLY:
					Bundle bundle = msg.getData();
					// The id can be null when the account id could not be parsed from the
					// response.
					activateActivity.setAccountId(bundle.getString(ACCOUNT_ID));

					Fragment currentFragment = activateActivity.getSupportFragmentManager().findFragmentById(
							R.id.a_active);
					// commitAllowingStateLoss lets the swap go through even if the message arrives
					// after the activity has saved its state, where a plain commit would throw.
					activateActivity.getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();

					Fragment targetFragment = new ActivateStepThreeFragment();
					activateActivity.getSupportFragmentManager().beginTransaction()
							.add(R.id.a_active, targetFragment).commitAllowingStateLoss();

					break;
				case S_ACTIVE_FAILED:
					Bundle failedbundle = msg.getData();
					String errMsg = failedbundle.getString(ERR_MSG);
					Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
					isClick = false;
					break;
				default:
					break;
				}//end switch
			}
		});
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.f_active_1, null);
		edRemind = (EditText) mView.findViewById(R.id.edRemind);
		tvYyPassport = (TextView) mView.findViewById(R.id.tvYyPassport);
		btnActiveNext = (Button) mView.findViewById(R.id.btnActiveNext);
		btnA1Back = (ImageButton) mView.findViewById(R.id.btnA1Back);
		userProtocol = (TextView) mView.findViewById(R.id.userProtocol);
		// Needs getLoginUser to return a user here, since the passport is read from it without a
		// check.
		tvYyPassport.setText(mHuanJuBaoApp.getLoginUser().getYyPassport());
		btnA1Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});


		userProtocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mActivity, WebviewActivity.class);
				// 客户协议-标题
				i.putExtra("title", "欢聚宝用户协议");
				// 客户协议-按钮文字
				i.putExtra("buttonText", "同意");
				i.putExtra("url", "http://app.example/front/static/protocol.html");
				mActivity.startActivity(i);
			}
		});

		btnActiveNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("btnActiveNext", "onclick"+isClick);
				String remindId = edRemind.getText().toString();
				// A blank entry leaves any remind id already on the activity unchanged rather than
				// clearing it.
				if (!HJBStringUtils.isBlank(remindId)) {
					activateActivity.setRemindId(remindId);
				}
				// The remind id is stored before this guard, so it updates even on a tap that
				// sends no request.
				if (!isClick) {
					isClick = true;
					submitActivateInfo();
				}
				
			}
		});
		return mView;
	}//end onCreateView
	
	
}
