/*
 * Final step of the add-info flow: it inflates the f_addinfo_3 layout and closes the hosting
 * AddInfoActivity when its start button is pressed.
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
import com.yy.huanjubao.ybrecharge.ui.AddInfoActivity;

/**
 * 设置第三步Fragment
 */

public class AddInfoStepThreeFragment extends Fragment{
	private AddInfoActivity mActivity;
	private View mView;
	private Button btnAi3start;//开始
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (AddInfoActivity)activity;
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.f_addinfo_3, null);
		btnAi3start = (Button)mView.findViewById(R.id.btnAi3start);

		btnAi3start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing the activity is the only action here; step two has already submitted
				// the data.
				mActivity.finish();
			}
		});
		
		
		return mView;
	}
}
