/*
 * Last activation step: offers to set a payment password when none was kept on the activity,
 * otherwise shows a reminder. Its start button opens the main screen and closes the activation
 * activity.
 */
package com.yy.huanjubao.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.entrance.ui.MainActivity;
import com.yy.huanjubao.ybrecharge.ui.AddInfoActivity;

public class ActivateStepThreeFragment extends ActiveAbstractFragment{
	private View mView;
	private TextView tvA3succ;
	private Button btnA3start;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView =inflater.inflate(R.layout.f_active_3, null);
		btnA3start = (Button) mView.findViewById(R.id.btnA3start);
		tvA3succ = (TextView) mView.findViewById(R.id.tvA3succ);
		// A null or whitespace-only password, as when no password was stored in an earlier step,
		// turns the text into a link to AddInfoActivity carrying the account id.
		if (activateActivity.getPwd() == null || activateActivity.getPwd().trim().equals("")) {
			tvA3succ.setText("设置支付密码  >");
			tvA3succ.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(activateActivity, AddInfoActivity.class);
					i.putExtra("accountId", activateActivity.getAccountId());
					startActivity(i);
					// Finishing the activity after starting the next one takes the activation flow
					// off the back stack.
					activateActivity.finish();
				}
			});


		} else {
			tvA3succ.setText("支付密码为重要信息，请牢记！");
		}

		btnA3start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activateActivity, MainActivity.class);
				startActivity(i);
				activateActivity.finish();
				
			}
		});
		return mView;
	}
}
