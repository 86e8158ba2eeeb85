/*
 * Collects up to five pairs of card number and password plus a recharge account, verifies them
 * with the server, and opens the confirm fragment once every card passes. Rows live in the host
 * activity's getData list: index 0 is the number, 1 the password, and 2 the amount once verified.
 * The views of each row are found by tags suffixed with the row's 1-based position, so deleting a
 * row must renumber the tags of later rows. On next, synViewToData copies the text into the rows
 * first. VerifyCardTask then checks the cards and looks up the account, stores the nickname and
 * amounts, and on full success records the account and switches fragments.
 */
package com.yy.huanjubao.ybrecharge.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragment;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.pay.api.TradeApi;
import com.yy.huanjubao.user.api.ToolApi;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.JsonGenerator;
import com.yy.huanjubao.ybrecharge.model.CardConvert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Y币兑充
 */
public class YBConvertMainFragment extends BaseFragment {
	/**
	 * The item layout carries these base tags; renderEditCard replaces them with base tag plus
	 * position, while the delete icon gets the bare position string.
	 */
	private static final String EDIT_TAG = "flEdit";
	private static final String DELETE_TAG = "ivDelete";
	private static final String NO_TAG = "cardConvertNo";
	private static final String PWD_TAG = "cardConvertPwd";
	private static final String HIT_TAG = "hit";
	/**
	 * Caps the rows in addNewCard and bounds the renumbering loop after a delete.
	 */
	private static final int MAX_EDIT_CARDS = 5;
	private static final String LOG_TOG = "YBConvertMainFragment";
	private LinearLayout llCards;
	private View flAdd;
	private View btnNext;
	private Button BTYBRechargeSwap;
	private EditText textYBrechargeUser;
	/**
	 * True while the account field holds the login user's own number; the swap button flips it.
	 */
	private boolean isSelfYY = true;
	private YQConvertActivity mActivity;
	private View mView;
	private LayoutInflater inflater;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(LOG_TOG, "onAttach invoked");
		mActivity = (YQConvertActivity) activity;
		// Kept so addNewCard can inflate rows outside onCreateView.
		inflater = LayoutInflater.from(mActivity);
		View btnBack = mActivity.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.f_func_yb_convert, null);
		llCards = (LinearLayout) mView.findViewById(R.id.llCards);
		flAdd = mView.findViewById(R.id.flAdd);
		btnNext = mView.findViewById(R.id.btnNext);
		BTYBRechargeSwap = (Button) mView.findViewById(R.id.BTYBRechargeSwap);
		textYBrechargeUser = (EditText) mView
				.findViewById(R.id.textYBrechargeUser);
		// The account defaults to the logged-in user's number.
		textYBrechargeUser.setText(mHuanJuBaoApp.getLoginUser().getYyNo());
		flAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addNewCard(-1);
			}
		});
		BTYBRechargeSwap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching away from self clears the field for a friend's number; switching back
				// restores the own number, and the button label names the other choice.
				if (isSelfYY) {
					textYBrechargeUser.setText("");
					BTYBRechargeSwap.setText("给自己充值");
				} else {
					textYBrechargeUser.setText(mHuanJuBaoApp.getLoginUser()
							.getYyNo());
					BTYBRechargeSwap.setText("给朋友充值");
				}
				isSelfYY = !isSelfYY;
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rows must reflect the current text before the checks; blank rows still count
				// toward the size test.
				synViewToData();
				if (mActivity.getData().size() == 0) {
					Toast.makeText(mActivity, "每次至少输入一张兑换券", Toast.LENGTH_SHORT)
							.show();
				} else if (HJBStringUtils.isBlank(textYBrechargeUser.getText()
						.toString())) {
					Toast.makeText(mActivity, "请输入充值账号", Toast.LENGTH_SHORT)
							.show();
				} else {
					List<CardConvert> lsCard = new ArrayList<CardConvert>();
					for (List<String> ls : mActivity.getData()) {
						if (ls.size() >= 2) {
							CardConvert c = new CardConvert();
							c.setCardNo(ls.get(0));
							c.setCardPwd(ls.get(1));
							lsCard.add(c);
						}
					}
					new VerifyCardTask().execute(lsCard);
				}
			}
		});

		// On the first visit one empty row is added; when returning from the confirm fragment, the
		// kept rows and account are rebuilt instead.
		if (mActivity.getData().size() == 0) {
			addNewCard(-1);
		} else {
			if (!HJBStringUtils.isBlank(mActivity.getRechargeYY())) {
				textYBrechargeUser.setText(mActivity.getRechargeYY());
			}
			for (int i = 0; i < mActivity.getData().size(); i++) {
				View newOne = inflater.inflate(R.layout.item_yb_convert_edit,
						null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				// Positions are 1-based, so row index i gets tags ending in i + 1.
				renderEditCard(newOne, i + 1);
				llCards.addView(newOne, params);
			}
		}
		return mView;
	}

	/**
	 * 添加一个新的卡号和密码输入栏
	 * 
	 * @param pos
	 */
	private boolean addNewCard(int pos) {
		boolean ret = false;
		// At five rows nothing is added and false is returned; otherwise the empty row is appended
		// first, so renderEditCard reads it back as position size (for example, with 2 rows the
		// new one is position 3).
		if (mActivity.getData().size() >= MAX_EDIT_CARDS) {
			Toast.makeText(mActivity, "每次最多只能提交" + MAX_EDIT_CARDS + "张",
					Toast.LENGTH_SHORT).show();
		} else {
			List<String> temp = new ArrayList<String>();
			temp.add("");
			temp.add("");
			mActivity.getData().add(temp);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 21, 0, 0);
			View newOne = inflater.inflate(R.layout.item_yb_convert_edit, null);
			renderEditCard(newOne, mActivity.getData().size());
			llCards.addView(newOne, params);
			ret = true;
		}

		return ret;
	}

	/**
	 * 设置输入栏的tag和点击事件，并填入已有的卡号和卡密
	 * 
	 * @param card
	 * @param position
	 */
	private void renderEditCard(View card, int position) {
		// The base tags still match because the freshly inflated item has not been renumbered yet.
		View ivDelete = card.findViewWithTag(DELETE_TAG);
		EditText cardConvertNo = (EditText) card.findViewWithTag(NO_TAG);
		EditText cardConvertPwd = (EditText) card.findViewWithTag(PWD_TAG);
		View tvConvertHit = card.findViewWithTag(HIT_TAG);
		// The delete icon holds the bare position, which the delete handler parses and changeTag
		// looks up.
		ivDelete.setTag(String.valueOf(position));
		card.setTag(EDIT_TAG + String.valueOf(position));
		cardConvertNo.setTag(NO_TAG + String.valueOf(position));
		cardConvertPwd.setTag(PWD_TAG + String.valueOf(position));
		tvConvertHit.setTag(HIT_TAG + String.valueOf(position));
		setOnclickListener(card, ivDelete, position);
		// The fields are filled from row position - 1, so restored rows show their earlier input.
		cardConvertNo
				.setText((mActivity.getData().get(position - 1)).get(0));
		cardConvertPwd.setText((mActivity.getData().get(position - 1))
				.get(1));
	}

	/**
	 * 改变卡的tag
	 * 
	 * @param parent
	 * @param pos
	 * @param newPos
	 */
	private void changeTag(View parent, int pos, int newPos) {
		// A position with no card returns null and is skipped, so renumbering past the last row
		// does nothing.
		final View card = parent.findViewWithTag(EDIT_TAG
				+ String.valueOf(pos));
		final View ivDelete = parent.findViewWithTag(String.valueOf(pos));
		if (card != null) {
			card.setTag(EDIT_TAG + String.valueOf(newPos));
			// The listeners are rebound so the long-click closure uses the new position.
			setOnclickListener(card, ivDelete, newPos);
			ivDelete.setTag(String.valueOf(newPos));
			// 输入框和提示的tag也要跟着改，否则同步数据时找不到
			View cardNo = card.findViewWithTag(NO_TAG + String.valueOf(pos));
			View cardPwd = card.findViewWithTag(PWD_TAG + String.valueOf(pos));
			View hit = card.findViewWithTag(HIT_TAG + String.valueOf(pos));
			if (cardNo != null) {
				cardNo.setTag(NO_TAG + String.valueOf(newPos));
			}
			if (cardPwd != null) {
				cardPwd.setTag(PWD_TAG + String.valueOf(newPos));
			}
			if (hit != null) {
				hit.setTag(HIT_TAG + String.valueOf(newPos));
			}
		}
	}

	/**
	 * 设置点击事件
	 * 
	 * @param card
	 * @param ivDelete
	 * @param position
	 */
	private void setOnclickListener(final View card, final View ivDelete,
			final int position) {
		card.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Long-pressing a row reveals its delete icon, found by the bare position tag.
				card.findViewWithTag(String.valueOf(position))
						.setVisibility(View.VISIBLE);
				return true;
			}
		});
		ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ViewGroup) ((ViewGroup) ivDelete.getParent()).getParent())
						.removeView(card);
				// The position is read from the tag, which changeTag keeps current, so a row that
				// has moved up deletes its current index.
				int pos = Integer.parseInt((String) ivDelete.getTag());
				mActivity.getData().remove(pos - 1);
				// Example: with rows 1–4 and row 2 deleted, tags go 3→2 then 4→3 and 5 is skipped;
				// ascending order keeps two cards from sharing a tag.
				for (int i = pos + 1; i <= MAX_EDIT_CARDS; i++) {
					changeTag(mView, i, i - 1);
				}
			}
		});
	}

	/**
	 * 修改view后将数据同步到data中
	 */
	private void synViewToData() {
		// Assumes views tagged 1..size exist, one per row in data order.
		int size = mActivity.getData().size();
		for (int i = 0; i < size; i++) {
			EditText cardNo = (EditText) mView.findViewWithTag(NO_TAG
					+ String.valueOf(i + 1));
			EditText cardPwd = (EditText) mView.findViewWithTag(PWD_TAG
					+ String.valueOf(i + 1));
			List<String> ls = mActivity.getData().get(i);
			ls.set(0, cardNo.getText().toString());
			ls.set(1, cardPwd.getText().toString());
		}
	}

	class VerifyCardTask extends
			AsyncTask<List<CardConvert>, Void, List<ResponseResult>> {

		@Override
		protected void onPreExecute() {
			mActivity.mProgressDialog = new ProgressDialog(mActivity);
			mActivity.mProgressDialog.setMessage("正在提交...");
			mActivity.mProgressDialog.setCancelable(true);
			mActivity.mProgressDialog.show();
		}

		@Override
		protected List<ResponseResult> doInBackground(List<CardConvert>... params) {
			List<ResponseResult> res = new ArrayList<ResponseResult>();
			res.add(TradeApi.cardConvertVerify(mActivity, "1",
					textYBrechargeUser.getText().toString(), params[0]));
			res.add(ToolApi.getInfoByYyno(mActivity, textYBrechargeUser
					.getText().toString()));
			return res;
		}

		@Override
		protected void onPostExecute(List<ResponseResult> res) {
			ResponseResult result = res.get(0);
			ResponseResult resultForYyno = res.get(1);

			try {
				// The account lookup is checked first; if it fails, its message is shown and the
				// verification result is ignored.
				if (resultForYyno.getResultCode() == 0) {
					Map<String, Object> data = JsonGenerator.toMap(resultForYyno.getJsonData());
					mActivity.setRechargeYYNick((String) data.get("nickname"));
					if (result.getResultCode() == 0) {
						// cardList entries are matched to rows by order, so num counts 1-based to
						// line up with row index and hint tag.
						List<Map<String, Object>> list = (List<Map<String, Object>>) JsonGenerator
								.toMap(result.getJsonData()).get("cardList");
						Log.i(LOG_TOG, "list:" + list);
						int num = 1;
						boolean allSuccess = true;
						for (Map<String, Object> map : list) {
							String verifyCode = (String) map.get("verifyCode");
							String msg = (String) map.get("verifyMsg");
							String amount = (String) map.get("amount");
							// Only code "1" counts as passed; any other code shows verifyMsg in
							// that row's hint.
							if (!verifyCode.equals("1")) {
								allSuccess = false;
								TextView hit = (TextView) mView
										.findViewWithTag(HIT_TAG
												+ String.valueOf(num));
								hit.setText(msg);
							} else {
								// The amount is kept at index 2 of the row. A row verified
								// before has it replaced, so index 2 holds the latest amount.
								List<String> row = mActivity.getData().get(num - 1);
								if (row.size() > 2) {
									row.set(2, amount);
								} else {
									row.add(amount);
								}
							}
							num++;
						}
						// Moves on only if every card passed; the account is saved here so the
						// confirm fragment and CommitTask use the checked number.
						if (allSuccess) {
							mActivity
									.setRechargeYY(textYBrechargeUser
											.getText().toString());
							mActivity
									.getSupportFragmentManager()
									.beginTransaction()
									.replace(
											R.id.a_yb_convert,
											mActivity
													.getyBConvertConfirmFragment())
									.commit();
						}
					} else {
						Toast toast = Toast.makeText(mActivity, "数据加载失败:"
								+ result.getMsg(), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} else {
					Toast toast = Toast.makeText(mActivity, "数据加载失败:"
							+ resultForYyno.getMsg(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} catch (Exception e) {
				Toast toast = Toast.makeText(mActivity,
						"数据加载失败:" + e.getMessage(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} finally {
				if (mActivity.mProgressDialog != null
						&& mActivity.mProgressDialog.isShowing()) {
					mActivity.mProgressDialog.dismiss();
				}
			}
		}
	}
}
