/*
 * The final activation screen reads the password that the hosting activity collected earlier, and
 * either shows a reminder or offers a link to set one. The start button leads to the main screen.
 * Both exits copy the activity's accountId into its LoginUser and pass it on. Both then finish the
 * activity, so pressing back cannot return into the activation flow.
 */
package com.yy.huanjubao.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.model.LoginUser;
import com.yy.huanjubao.ui.AddInfoActivity;
import com.yy.huanjubao.ui.MainActivity;

public class ActivateStepThreeFragment extends ActiveAbstractFragment {

	private View mView;
	private Button btnA3start;

	private TextView tvA3succ;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.f_active_3, null);
		btnA3start = (Button) mView.findViewById(R.id.btnA3start);
		tvA3succ = (TextView) mView.findViewById(R.id.tvA3succ);

		// if user sets pwd
		if (activateActivity.getPwd() != null
				&& !activateActivity.getPwd().trim().equals("")) {
			tvA3succ.setText("支付密码为重要信息，请牢记！");
		} else {
			tvA3succ.setText("设置支付密码  >");
			tvA3succ.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(activateActivity,
							AddInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("accountId", activateActivity
							.getAccountId());
					bundle.putString("mobile", activateActivity.getMobile());
					LoginUser loginUser = activateActivity.getLoginUser();
					// The activity's LoginUser is changed in place before it is serialized. Its
					// accountId comes from step two's success message and can be null if parsing
					// the response failed.
					loginUser.setAccountId(activateActivity.getAccountId());
					bundle.putSerializable("loginUser", loginUser);
					i.putExtras(bundle);
					startActivity(i);
					activateActivity.finish();
				}
			});
		}

		btnA3start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(activateActivity,  MainActivity.class);
				Bundle bundle = new Bundle();
				LoginUser loginUser = activateActivity.getLoginUser();
				loginUser.setAccountId(activateActivity
						.getAccountId());
				// The accountId goes in as a direct extra, and loginUser goes in through the
				// bundle. putExtras merges both into the same intent extras.
				i.putExtra("accountId", activateActivity.getAccountId());
				bundle.putSerializable("loginUser", loginUser);
				i.putExtras(bundle);
				startActivity(i);
				activateActivity.finish();
			}

		});

		return mView;
	}

	
}
