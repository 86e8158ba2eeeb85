/*
 * Shows a summary of the pending recharge from the activity's shared selection: the card type
 * name, the chosen denomination and its computed price, and the first entered card's number and
 * password as formatted for display. The header background depends on which of three phone card
 * types is selected. Commit starts the activity's CommitCard task, limited per view creation by
 * commitTimes. The other controls return to the main fragment or open the protocol page in a
 * WebviewActivity.
 */
package com.yy.huanjubao.ybrecharge.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.WebviewActivity;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.ybrecharge.model.CardCollectionEnum.CardCollectionTypeEnum;

import java.util.List;

public class CardCollectionConfirmFragment extends Fragment {
	private static final String LOG_TOG = "CardCollectionConfirm";
	/**
	 * Because commitTimes starts at zero, the first tap submits and every later tap only shows a
	 * toast.
	 */
	private static final int MAX_COMMITTIMES = 1;
	private View mView;
	private TextView tvProductHead, tvProductName, tvProductDen, tvProductDenReal, tvCardModify,
		 tvCardNo, tvCardPwd;
	private View tvCardCProt;
	private View tvCommit;
	private View btnBack;
	private CardCollectionActivity mActivity;
	private int commitTimes;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (CardCollectionActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(LOG_TOG, "onCreateView");
		mView = inflater.inflate(R.layout.f_card_colletction_confirm, container, false);
		tvProductHead = (TextView) mView.findViewById(R.id.tvProductHead);
		tvProductName = (TextView) mView.findViewById(R.id.tvProductName);
		tvProductDen = (TextView) mView.findViewById(R.id.tvProductDen);
		tvProductDenReal = (TextView) mView.findViewById(R.id.tvProductDenReal);
		tvCardModify = (TextView) mView.findViewById(R.id.tvCardModify);
		tvCardNo = (TextView) mView.findViewById(R.id.tvCardNo);
		tvCardPwd = (TextView) mView.findViewById(R.id.tvCardPwd);
		tvCommit = mView.findViewById(R.id.tvCommit);
		tvCardCProt = mView.findViewById(R.id.tvCardCProt);
		tvProductHead.setText(mActivity.CardSelected.getName());
		tvProductName.setText(mActivity.CardSelected.getName());
		// Reset on every onCreateView, so coming back to this fragment allows one more submit.
		commitTimes = 0;
		// The denomination and price lines are filled only when a non-blank denomination has been
		// chosen.
		if (mActivity.cardDenSelected != null && !mActivity.cardDenSelected.trim().equals("")) {
			tvProductDen.setText(mActivity.cardDenSelected + "元");
			tvProductDenReal.setText("实际到账" + mActivity.getCurrentRealPric() + "元");
		}
		// Only the first entered card is shown; an entry with fewer than two items leaves the
		// fields as laid out.
		if (mActivity.cardInfo.size() > 0) {
			List<String > ls = mActivity.cardInfo.get(0);
			if (ls.size() >= 2) {
				tvCardNo.setText(HJBStringUtils.changeLengthDisplay(ls.get(0), 12));
				tvCardPwd.setText(HJBStringUtils.changeLengthDisplay(ls.get(1), 12));
			}
		}
		btnBack = mView.findViewById(R.id.btnBack);
		// Replaces the name-only header set earlier with the name followed by the denomination.
		tvProductHead.setText(mActivity.CardSelected.getName() + mActivity.cardDenSelected + "元");
		// Card types other than these three keep the layout's default header background.
		if (mActivity.CardSelected == CardCollectionTypeEnum.PHONE_YD) {
			tvProductHead.setBackgroundResource(R.drawable.card_product_head_yd);
		} else if (mActivity.CardSelected == CardCollectionTypeEnum.PHONE_LT) {
			tvProductHead.setBackgroundResource(R.drawable.card_product_head_lt);
		} else if (mActivity.CardSelected == CardCollectionTypeEnum.PHONE_DX) {
			tvProductHead.setBackgroundResource(R.drawable.card_product_head_dx);
		}
		tvCardModify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.a_card_collection, mActivity.getCardCollectionMainFragment(), 
						CardCollectionActivity.TAG_MAIN).commit();
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.a_card_collection, mActivity.getCardCollectionMainFragment(), 
						CardCollectionActivity.TAG_MAIN).commit();
			}
		});
		tvCardCProt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, WebviewActivity.class);
				intent.putExtra("title", "话费卡转让协议");
				intent.putExtra("url", "https://static.example/front/static/telcard-protocol.html"); 
				mActivity.startActivity(intent);
			}
		});
		tvCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Counted before the check, so tap 1 submits and taps 2 and later fall through to
				// the toast.
				commitTimes++;
				if (commitTimes <= MAX_COMMITTIMES) {
					mActivity.new CommitCard().execute();
				} else {
					Toast.makeText(mActivity, "已提交，请勿重复提交", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return mView;
	}
}
