/*
 * Drives the entry screen of a card-collection flow: the user picks a phone carrier, opens a
 * denomination chooser and types one card number and password. The carrier, denomination and card
 * entries live on the host CardCollectionActivity rather than in the fragment. They are read back
 * into the widgets on each onCreateView and written back through saveCardPwd when a card field
 * loses focus and before either button acts. Moving on replaces the R.id.a_card_collection
 * container with a fragment the activity supplies. That is the denomination chooser, or the
 * confirmation screen once lengths, denomination and a saved card entry all pass.
 */
package com.yy.huanjubao.ybrecharge.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.advertisement.AdExecutor;
import com.yy.huanjubao.ybrecharge.model.CardCollectionEnum;

import java.util.ArrayList;
import java.util.List;

public class CardCollectionMainFragment extends Fragment {

	private static final String LOG_TOG = "CardCollectionMain";
	/**
	 * Host activity, set in onAttach; every listener below reads or writes its cardInfo,
	 * CardSelected and cardDenSelected, so those values outlast this fragment when it is replaced.
	 */
	private CardCollectionActivity mActivity;
	private View mView;
	private TextView tvInputMore, tvCardDenRealVal, tvTipForCard,tvTipsForCard2;
	private TextView tvCardDenVal;
	private View rlChooseCardDen, tvCommit;
	private RadioGroup rgCompanyChoice;
	private RadioButton rbYd, rbLt, rbDx;
	private EditText edCardNo;
	private EditText edCardPwd;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(LOG_TOG, "onAttach invoked");
		// The cast throws ClassCastException if any other activity hosts this fragment.
		mActivity = (CardCollectionActivity) activity;
	}

	private View btnBack;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.f_card_colletction_main, null);
		rgCompanyChoice = (RadioGroup) mView.findViewById(R.id.rgCompanyChoice);
		rbYd = (RadioButton) mView.findViewById(R.id.rbYd);
		rbLt = (RadioButton) mView.findViewById(R.id.rbLt);
		rbDx = (RadioButton) mView.findViewById(R.id.rbDx);
		btnBack = mView.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		edCardPwd = (EditText) mView.findViewById(R.id.edCardPwd);
		edCardNo = (EditText) mView.findViewById(R.id.edCardNo);
		// Refills the fields from the first saved entry, whose index 0 is the card number and
		// index 1 the password, the order saveCardPwd writes them in; an entry shorter than two
		// leaves both fields as inflated.
		if (mActivity.cardInfo.size() > 0) {
			List<String> ls = mActivity.cardInfo.get(0);
			if (ls.size() >= 2) {
				edCardNo.setText(ls.get(0));
				edCardPwd.setText(ls.get(1));
			}
		}
		edCardPwd.setOnFocusChangeListener(new OnFocusChangeListenerImpl());
		edCardNo.setOnFocusChangeListener(new OnFocusChangeListenerImpl());

		if (mActivity.CardSelected == CardCollectionEnum.CardCollectionTypeEnum.PHONE_YD) {
			rbYd.setButtonDrawable(R.drawable.card_product_icon_yd_selected);
		} else if (mActivity.CardSelected == CardCollectionEnum.CardCollectionTypeEnum.PHONE_LT) {
			rbLt.setChecked(true);
			rbLt.setButtonDrawable(R.drawable.card_product_icon_lt_selected);
		} else if (mActivity.CardSelected == CardCollectionEnum.CardCollectionTypeEnum.PHONE_DX) {
			rbDx.setChecked(true);
			rbDx.setButtonDrawable(R.drawable.card_product_icon_dx_selected);
		} else {
			// With no carrier chosen yet, the first button shows as selected on entry.
			rbYd.setButtonDrawable(R.drawable.card_product_icon_yd_selected);
		}

		rlChooseCardDen = mView.findViewById(R.id.rlChooseCardDen);
		tvCardDenRealVal = (TextView) mView.findViewById(R.id.tvCardDenRealVal);
		tvCardDenVal = (TextView) mView.findViewById(R.id.tvCardDenVal);
		tvTipForCard = (TextView) mView.findViewById(R.id.tvTipForCard);
		tvTipsForCard2 = (TextView) mView.findViewById(R.id.tvTipsForCard2);
		tvInputMore = (TextView) mView.findViewById(R.id.tvInputMore);
		tvCommit = mView.findViewById(R.id.tvCommit);
		// A non-blank denomination, e.g. "50", swaps the first tip for the second and shows "50元"
		// beside the price the activity gives for it; a null or whitespace-only value keeps the
		// layout's initial tips.
		if (mActivity.cardDenSelected != null
				&& !mActivity.cardDenSelected.trim().equals("")) {
			tvTipForCard.setVisibility(View.GONE);
			tvTipsForCard2.setVisibility(View.VISIBLE);

			tvCardDenVal.setText(mActivity.cardDenSelected + "元");
			tvCardDenRealVal.setText(mActivity.getCurrentRealPric());
		}

		rlChooseCardDen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity
						.getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.a_card_collection,
								mActivity.getCardCollectionChooseDenFragment(),
								"denChoose").commit();
			}
		});
		// Never navigates: after saving the fields it only shows one of three prompts, checking
		// the denomination first, then whether any card entry is saved.
		tvInputMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveCardPwd();
				if (mActivity.cardDenSelected == null
						|| mActivity.cardDenSelected.trim().equals("")) {
					new AlertDialog.Builder(mActivity).setTitle("提示")
							.setMessage("请选择面额")
							.setNegativeButton("确定", null).show();
				} else if (mActivity.cardInfo == null
						|| mActivity.cardInfo.size() == 0) {
					new AlertDialog.Builder(mActivity).setTitle("提示")
							.setMessage("请先输入一张卡密的卡号密码")
							.setNegativeButton("确定", null).show();
				} else {
					new AlertDialog.Builder(mActivity).setTitle("提示")
							.setMessage("暂不支持提交多张卡密")
							.setNegativeButton("确定", null).show();
				}
			}
		});
		tvCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving first lets the checks below see what is typed now; lengths are validated
				// before the denomination, so a short password is reported even when no
				// denomination is chosen.
				saveCardPwd();
				if (checkCardPwd()) {
					if (mActivity.cardDenSelected == null
							|| mActivity.cardDenSelected.trim().equals("")) {
						new AlertDialog.Builder(mActivity).setTitle("提示")
								.setMessage("请选择面额")
								.setNegativeButton("确定", null).show();
					} else if (mActivity.cardInfo == null
							|| mActivity.cardInfo.size() == 0) {
						new AlertDialog.Builder(mActivity).setTitle("提示")
								.setMessage("请先输入一张卡密的卡号密码")
								.setNegativeButton("确定", null).show();
					} else {
						// Reached only with valid lengths, a non-blank denomination and at least
						// one saved entry; the confirmation fragment is added under the tag
						// "confirm".
						mActivity
								.getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.a_card_collection,
										mActivity
												.getCardCollectionConfirmFragment(),
										"confirm").commit();
					}
				}
			}
		});
		rgCompanyChoice
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// All three icons are reset to the plain drawable first so that only the
						// newly checked button keeps the selected look; the choice is stored on
						// the activity, where the multi-card screen reads it for its header.
						rbYd.setButtonDrawable(R.drawable.card_product_icon_yd);
						rbLt.setButtonDrawable(R.drawable.card_product_icon_lt);
						rbDx.setButtonDrawable(R.drawable.card_product_icon_dx);
						if (checkedId == rbYd.getId()) {
							Log.i(LOG_TOG, "rbYd selected");
							rbYd.setButtonDrawable(R.drawable.card_product_icon_yd_selected);
							mActivity.CardSelected = CardCollectionEnum.CardCollectionTypeEnum.PHONE_YD;
						} else if (checkedId == rbLt.getId()) {
							Log.i(LOG_TOG, "rbLt selected");
							rbLt.setButtonDrawable(R.drawable.card_product_icon_lt_selected);
							mActivity.CardSelected = CardCollectionEnum.CardCollectionTypeEnum.PHONE_LT;
						} else if (checkedId == rbDx.getId()) {
							Log.i(LOG_TOG, "rbDx selected");
							rbDx.setButtonDrawable(R.drawable.card_product_icon_dx_selected);
							mActivity.CardSelected = CardCollectionEnum.CardCollectionTypeEnum.PHONE_DX;
						} else {
							Log.i(LOG_TOG, "rb unknown selected,checked id is "
									+ checkedId);
						}

					}
				});

		new AdExecutor("cardColletion", getActivity(),
				(ViewGroup) mView.findViewById(R.id.vAdContainer), null)
				.requestAd();

		return mView;
	}

	/**
	 * Writes [number, password] into slot 0 of cardInfo, replacing an existing first entry or
	 * appending when the list is empty, so this method alone never grows it past one. If either
	 * field is blank after trimming nothing is written and any earlier entry stays; e.g. ten
	 * spaces as a password pass checkCardPwd's length test yet are not saved.
	 */
	private void saveCardPwd() {
		String cardPwd = edCardPwd.getText().toString();
		String cardNo = edCardNo.getText().toString();
		if (cardPwd != null && !cardPwd.trim().equals("") && cardNo != null
				&& !cardNo.trim().equals("")) {
			List<String> ls = new ArrayList<String>();
			ls.add(cardNo);
			ls.add(cardPwd);
			if (mActivity.cardInfo.size() > 0) {
				mActivity.cardInfo.set(0, ls);
			} else {
				mActivity.cardInfo.add(ls);
			}
		}
	}

	/**
	 * Both values must be 10 to 19 characters long, inclusive; the password is tested before the
	 * number and only the first failure gets a dialog. E.g. a 20-character password with a
	 * 5-character number reports only the password as too long and returns false. Only length is
	 * checked, so spaces or letters count.
	 */
	private boolean checkCardPwd() {
		boolean valid = false;
		String cardPwd = edCardPwd.getText().toString();
		String cardNo = edCardNo.getText().toString();
		if (cardPwd.length() < 10) {
			new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("密码位数过短")
					.setNegativeButton("确定", null).show();
		} else if (cardPwd.length() > 19) {
			new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("密码位数过长")
					.setNegativeButton("确定", null).show();
		} else if (cardNo.length() < 10) {
			new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("卡号位数过短")
					.setNegativeButton("确定", null).show();
		} else if (cardNo.length() > 19) {
			new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("卡号位数过长")
					.setNegativeButton("确定", null).show();
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Saves both fields whenever either loses focus, so text typed in one field is stored once
	 * focus moves away.
	 */
	private class OnFocusChangeListenerImpl implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				saveCardPwd();
			}
		}

	}
}
