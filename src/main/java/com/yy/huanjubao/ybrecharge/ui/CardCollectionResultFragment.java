/*
 * Attaches to CardCollectionActivity, logging the call, and inflates the same layout resource as
 * the main card-entry fragment. It returns that view with no views bound and no listeners set.
 */
package com.yy.huanjubao.ybrecharge.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.huanjubao.app.R;

public class CardCollectionResultFragment extends Fragment {

	private static final String LOG_TOG = "CardCollectionResultFragment";
	private CardCollectionActivity mActivity;
	private View mView;
    

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(LOG_TOG, "onAttach invoked");
		mActivity = (CardCollectionActivity)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.f_card_colletction_main, null);
		
		return mView;
	}
}
