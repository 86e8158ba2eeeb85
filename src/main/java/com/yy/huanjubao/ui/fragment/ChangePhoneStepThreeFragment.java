/*
 * Final step of the phone-number change: a layout whose single button closes the host
 * ChangePhoneActivity and so ends the flow.
 */
package com.yy.huanjubao.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.ui.ChangePhoneActivity;

public class ChangePhoneStepThreeFragment extends Fragment {

	private ChangePhoneActivity mActivity;
	private View mView;
	private Button btnCf3start;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be ChangePhoneActivity; any other host throws
		// ClassCastException.
		mActivity = (ChangePhoneActivity)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.f_changephone_3,null);
		btnCf3start = (Button) mView.findViewById(R.id.btnCf3start);
		btnCf3start.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish(); //设置成功，退出设置手机activity
			}
		});
		return mView;
	}

}
