/*
 * Last step of the profile flow: it shows a page whose single button closes the host
 * AddInfoActivity, which ends the flow that step two hands over to.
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
import com.yy.huanjubao.ui.AddInfoActivity;

/**
 *  添加信息第三步
 */
public class AddInfoStepThreeFragment extends Fragment {
	
	private View mView;
	
	private AddInfoActivity mActivity;
	
	private Button btnAi3start;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (AddInfoActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.f_addinfo_3, null);
		btnAi3start  = (Button) mView.findViewById(R.id.btnAi3start);
		btnAi3start.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing the activity closes the whole flow; nothing is saved at this step.
				mActivity.finish();
			}
		});
		return mView;
	}

}
