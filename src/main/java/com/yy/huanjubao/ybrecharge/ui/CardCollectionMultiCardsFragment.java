/*
 * Shows a list screen for one carrier and denomination, with a header built from the host
 * CardCollectionActivity's CardSelected and cardDenSelected. The list content comes from
 * CardCollectionMultiCardAdapter, which is given the activity and the list view and is refreshed
 * after it is set. The back button swaps the main entry fragment back into the
 * R.id.a_card_collection container.
 */
package com.yy.huanjubao.ybrecharge.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.ybrecharge.adapter.CardCollectionMultiCardAdapter;
import com.yy.huanjubao.ybrecharge.model.CardCollectionEnum;

public class CardCollectionMultiCardsFragment extends Fragment {
	private static final String LOG_TOG = "CardCollectionMultiCardsFragment";
	private CardCollectionActivity mActivity;
	private View mView;
	private ListView lvMultilCard;
	private TextView tvProductHead;
	private View btnBack;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (CardCollectionActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(LOG_TOG, "onCreateView");
		mView = inflater.inflate(R.layout.f_card_colletction_multi_card, container, false);
		lvMultilCard = (ListView)mView.findViewById(R.id.lvMultilCard);
		tvProductHead = (TextView)mView.findViewById(R.id.tvProductHead);
		btnBack = mView.findViewById(R.id.btnBack);
		// Header reads carrier name, denomination and the yuan sign, e.g. a carrier name followed
		// by "50" gives that name plus "50元".
		tvProductHead.setText(mActivity.CardSelected.getName() + mActivity.cardDenSelected + "元");
		// Each carrier gets its own header background; any other value keeps the layout's
		// background.
		if (mActivity.CardSelected == CardCollectionEnum.CardCollectionTypeEnum.PHONE_YD) {
			tvProductHead.setBackgroundResource(R.drawable.card_product_head_yd);
		} else if (mActivity.CardSelected == CardCollectionEnum.CardCollectionTypeEnum.PHONE_LT) {
			tvProductHead.setBackgroundResource(R.drawable.card_product_head_lt);
		} else if (mActivity.CardSelected == CardCollectionEnum.CardCollectionTypeEnum.PHONE_DX) {
			tvProductHead.setBackgroundResource(R.drawable.card_product_head_dx);
		}
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity
				.getSupportFragmentManager().beginTransaction()
				.replace(R.id.a_card_collection, mActivity.getCardCollectionMainFragment(),"main")
				.commit();
			}
		});
		
		View footer = inflater.inflate(R.layout.f_card_colletction_multi_card_list_footer, lvMultilCard,false);
		// The footer is added before setAdapter, the order ListView required on older Android
		// versions.
		lvMultilCard.addFooterView(footer);
		
		CardCollectionMultiCardAdapter adapter = new CardCollectionMultiCardAdapter(mActivity, lvMultilCard);
		lvMultilCard.setAdapter(adapter);
		// refresh is called once here, after the adapter is bound to the list.
		adapter.refresh();
		return mView;
	}

}
