/*
 * Hosts two tabs, all trades and recharges, and swaps a new TransactionHistoryListFragment into
 * R.id.container on each tab change. The chosen type is stored in mCur, so reselecting the current
 * tab does nothing. It is also stored in MainActivity, where the list fragment reads it when
 * loading. On first creation, init adds a list fragment tagged "ALL", and setContent replaces it
 * right away.
 */
package com.yy.huanjubao.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.ui.MainActivity;

/**
 * <p>
 * Description: 充值记录
 * <br/>
 */
public class TransactionHistoryFragment extends BaseFragment {
	private final static String TAG = "TransactionHistoryFragment";
	private View mView;
	private RadioGroup rgTabs;
	private String mCur;

	public TransactionHistoryFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent() ;
			if (parent != null) {
				parent.removeView(mView) ;
			}
		} else {
			mView = inflater.inflate(R.layout.f_transactionhistory, null);
			init();
			setContent("ALL", "RECHARGE");
		}
		return mView ;
	}
	
	/**
	 * rbAll is the left button and rbRechange the right one. For rbAll: unchecked is rbRechange,
	 * so rbAll gets the left-checked style and rbRechange the right-unchecked one. For rbRechange
	 * the styles are the mirror image. The buttons are looked up through the activity, so they
	 * must already be attached to its window.
	 */
	private void switchChecked(int checkedButton){
		int unCheckedButton = R.id.rbRechange;
		if(R.id.rbRechange == checkedButton)
			unCheckedButton = R.id.rbAll;
		RadioButton checkedBt = (RadioButton)getActivity().findViewById(checkedButton);
		RadioButton unCheckedBt = (RadioButton)getActivity().findViewById(unCheckedButton);
		if(checkedButton == R.id.rbAll){
			checkedBt.setBackgroundResource(R.drawable.s_left_button_check);
			checkedBt.setTextColor(getResources().getColor(R.color.hjb_button_dark_text));
		} else {
			unCheckedBt.setBackgroundResource(R.drawable.s_left_button_uncheck);
			unCheckedBt.setTextColor(getResources().getColor(R.color.hjb_button_orange_text));
		}
		if(checkedButton == R.id.rbRechange){
			checkedBt.setBackgroundResource(R.drawable.s_right_button_check);
			checkedBt.setTextColor(getResources().getColor(R.color.hjb_button_dark_text));
		} else {
			unCheckedBt.setBackgroundResource(R.drawable.s_right_button_uncheck);
			unCheckedBt.setTextColor(getResources().getColor(R.color.hjb_button_orange_text));
		}
	}
	
	private void init(){
		rgTabs = (RadioGroup)mView.findViewById(R.id.rgTabs);
		
		// Uses the activity's fragment manager rather than a child manager, so the container is
		// resolved in the activity's view tree.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.container, new TransactionHistoryListFragment(), "ALL") ;
		ft.commit();
		rgTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switchChecked(checkedId);
				switch (checkedId) {
				case R.id.rbAll://全部
					// Skips the reload when the tab for the type already shown is checked again.
					if (!"ALL".equals(mCur)) {
						setContent("ALL","RECHARGE");
					}
					break;
				case R.id.rbRechange://充值
					if (!"RECHARGE".equals(mCur)) {
						setContent("RECHARGE","ALL");
					}
					break;
				}
			}
		});
		
	}
	
	/**
	 * The type must be stored in MainActivity before the new fragment's task runs, because
	 * HistoryTask reads it there. A new instance is needed because the list fragment loads only
	 * when its view is first created.
	 */
	private void setContent(String showTag,String hideTag){
		mCur = showTag;
		((MainActivity)mActivity).setShowTradeType(showTag);
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		TransactionHistoryListFragment f = new TransactionHistoryListFragment() ;		
		// Replaces whatever is in the container, including the fragment init added under "ALL".
		ft.replace(R.id.container, f, "TransactionHistoryFragment") ;
		ft.commit();
	}

}
