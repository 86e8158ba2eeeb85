/*
 * Lists the denominations of the card type selected in the activity. Tapping a row stores that
 * row's text as cardDenSelected and swaps the main fragment back in; the back button swaps back
 * without changing the selection.
 */
package com.yy.huanjubao.ybrecharge.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.ybrecharge.adapter.CardCollectionDenAdapter;

public class CardCollectionChooseDenFragment extends Fragment {
	
	private static final String LOG_TOG = "CardCollectionChooseDen";
	private View mView;
	private ListView lvCardDen;
	private View btnBack;
	private CardCollectionActivity mActivity;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast ties this fragment to CardCollectionActivity; attaching it to any other
		// activity throws ClassCastException.
		mActivity = (CardCollectionActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(LOG_TOG, "onCreateView");
		mView = inflater.inflate(R.layout.f_card_colletction_denomination_choice, null);
		lvCardDen = (ListView) mView.findViewById(R.id.lvCardDen);
		btnBack = mView.findViewById(R.id.btnBack);
		// The adapter gets whatever list is held for CardSelected when the view is created, which
		// is null if no entry of that type has been loaded yet.
		final CardCollectionDenAdapter adapter = new CardCollectionDenAdapter(mActivity, mActivity.cardCollectionData.get(mActivity.CardSelected));
		lvCardDen.setAdapter(adapter);
		lvCardDen.setItemsCanFocus(false);
		lvCardDen.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection comes from the row's tvDen text, so it must equal a "den" string
				// exactly for getCurrentRealPric and CommitCard to find the entry.
				mActivity.cardDenSelected = ((TextView)view.findViewById(R.id.tvDen)).getText().toString();
				mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.a_card_collection, 
						mActivity.getCardCollectionMainFragment(), CardCollectionActivity.TAG_MAIN).commit();
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.a_card_collection, 
						mActivity.getCardCollectionMainFragment(), CardCollectionActivity.TAG_MAIN).commit();
			}
		});
		return mView;
	}
	
}
