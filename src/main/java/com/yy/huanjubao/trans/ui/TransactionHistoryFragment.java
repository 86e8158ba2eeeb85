/*
 * Hosts the transaction history tabs, keeping one child fragment per tab inside R.id.container and
 * showing only the selected one. The root view is inflated once and reused across onCreateView
 * calls, and the first inflation opens the "ALL" tab. The radio group listener passes setContent
 * the chosen tab and mCur. setContent adds the child on first use or shows it, hides the previous
 * tab and records the new tag in mCur.
 */
package com.yy.huanjubao.trans.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragment;

/**交易记录,按标签切换子页面*/
public class TransactionHistoryFragment extends BaseFragment{

    private View mView;
	private String mCur;
	private RadioGroup rgTabs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view that already exists is detached from its old parent so it can be returned again
        // without having two parents.
        if (mView != null) {
            if (mView.getParent()!=null && mView.getParent() instanceof ViewGroup)
                ((ViewGroup)mView.getParent()).removeView(mView);
        } else {
            mView = inflater.inflate(R.layout.f_transactionhistory, null);
            init();
            setContent("ALL","RECHARGE");
        }
        return mView;
    }
	
	private void init() {
		rgTabs = (RadioGroup) mView.findViewById(R.id.rgTabs);
		
		rgTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.rbAll){
					// Re-selecting the current tab does nothing; each branch passes mCur as the
					// tab to hide.
					if(!"ALL".equals(mCur)){
						setContent("ALL",mCur);
					}
				}else if(checkedId == R.id.rbRechange){
					if(!"RECHARGE".equals(mCur)){
						setContent("RECHARGE",mCur);
					}
				}else if(checkedId == R.id.rbYB){
					if(!"yb".equals(mCur)){
						setContent("yb",mCur);
					}
				}
			}
		});
	}
	
	private void setContent(String showTag,String hideTag) {
		// Tags are looked up in the activity's fragment manager, so they must be unique across the
		// whole activity.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		Fragment showFragment = fm.findFragmentByTag(showTag);
		Fragment hideFragment = fm.findFragmentByTag(hideTag);
		FragmentTransaction ft = fm.beginTransaction();
		if(showFragment == null){
			Fragment f ;
			// Any tag other than "yb" gets a TransactionHistoryListFragment. The tag is passed as
			// its "TradeType" argument, which that fragment reads to pick its query.
			if(!"yb".equals(showTag))
				f = new TransactionHistoryListFragment();
			else
				f = new TransactionHistoryYBFragment();
			
			Bundle args = new Bundle();
			args.putString("TradeType", showTag);
			f.setArguments(args);
			
			ft.add(R.id.container, f,showTag);
		}else{
			ft.show(showFragment);
		}
		
		// A hide tag with no matching fragment is ignored, as on the first call.
		if(hideFragment !=null){
			ft.hide(hideFragment);
		}
		ft.commit();
		// Recording the tag lets the next switch hide this tab and lets the listener ignore
		// re-selection.
		mCur = showTag;
	}
}
