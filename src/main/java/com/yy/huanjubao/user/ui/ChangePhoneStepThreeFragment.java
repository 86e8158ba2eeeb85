/*
 * Shows the final screen of the phone-change flow, whose one button finishes the hosting activity
 * and so ends the flow.
 */
package com.yy.huanjubao.user.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.yy.huanjubao.app.R;

public class ChangePhoneStepThreeFragment extends Fragment {

	
	private View mView;
	private Button btnCf3start;
	private ChangePhoneActivity mActivity;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a ChangePhoneActivity, and mActivity is used only to
		// finish it.
		mActivity = (ChangePhoneActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.f_changephone_3, null);
		
		btnCf3start    = (Button) mView.findViewById(R.id.btnCf3start);
		
		btnCf3start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		
		return mView;
	}
	
	

}
