/*
 * Edits a list of card-number/password pairs held in the activity's cardInfo list, one row per
 * pair, typed as "number,password". Each row's text is joined from its pair, and losing focus
 * validates the text and writes it back. The last row's button saves its text, checks every pair
 * and appends an empty pair, while the other rows' buttons delete their pair after confirmation.
 * Any change to cardInfo is followed by refresh, which rebinds the adapter and updates the count
 * label.
 */
package com.yy.huanjubao.ybrecharge.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.ybrecharge.ui.CardCollectionActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 字符串列表型的Adapter，适用于多张卡片情况
 */
public class CardCollectionMultiCardAdapter extends BaseAdapter {
	private static final String LOG_TAG = "CardCollectionMultiCardAdapter";
	/**
	 * Adding is refused once cardInfo already holds this many entries, so at most 15 pairs are
	 * kept.
	 */
	private static final int MAX_CARDS_NUM = 15;	//单次提交的最大卡密数
	private CardCollectionActivity mActivity;
	private LayoutInflater inflater;
	/**
	 * Holds this adapter so refresh can reattach it to the list view.
	 */
	private CardCollectionMultiCardAdapter self;
	private ListView listViewCaller;

	public CardCollectionMultiCardAdapter(CardCollectionActivity context, ListView listView) {
		this.inflater = LayoutInflater.from(context);
		this.mActivity = context;
		this.self = this;
		this.listViewCaller = listView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View cv = convertView;

		final int pos = position;
		if (cv == null) {
			cv = inflater.inflate(R.layout.card_collection_multi_card_item, parent, false);
		}

		final EditText etCardPwd = (EditText) cv.findViewById(R.id.etCardPwd);
		ImageView ivAddOrMinus = (ImageView) cv.findViewById(R.id.ivAddOrMinus);
		// Only the last row gets the add icon and behaviour; every other row deletes its own
		// entry.
		if (position == getCount() - 1) {
			ivAddOrMinus.setImageResource(R.drawable.small_add);
			ivAddOrMinus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 检查当前修改并保存
					save(pos, etCardPwd.getText().toString());
					// 检查所有卡密格式是否合法
					for (int i = 0; i < mActivity.cardInfo.size(); i++) {
						// A freshly appended pair is an empty list, which fails this check. The
						// save just above replaces it only when the typed text is valid, so a new
						// row must hold a valid pair before another row can be added.
						List<String> _tmp1 = mActivity.cardInfo.get(i);
						if (!checkCard(_tmp1)) {
							new AlertDialog.Builder(mActivity)
									.setTitle("提示")
									.setMessage(
											"第" + String.valueOf(i + 1)
													+ "张卡密格式输入有误，请重新按提示格式输入，以英文逗号分隔，修改后再新增卡密")
									.setNegativeButton("确定", null).show();
							return;
						}
					}
					// 达到单次最大卡密数后不再新增
					if (getCount() >= MAX_CARDS_NUM) {
						new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("每次最多只能提交" + MAX_CARDS_NUM + "张卡密")
								.setNegativeButton("确定", null).show();
					} else {
						// 新增卡密相关信息
						List<String> _tmp = new ArrayList<String>(2);
						// 添加空的内容至整个list末尾
						mActivity.cardInfo.add(_tmp);
						// 因为是添加在末尾，所以不需要修改路径
						refresh();
					}
				}
			});
		} else {
			ivAddOrMinus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("是否删除该卡号密码信息？").setNegativeButton("取消", null)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 卡密相关信息删除
									mActivity.cardInfo.remove(pos);
									// 重新刷新界面
									refresh();
								}
							}).show();
				}
			});
		}

		List<String> cardPwd = (List<String>) getItem(position);
		if (cardPwd != null && cardPwd.size() > 0) {
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			for (String str : cardPwd) {
				if (first) {
					first = false;
				} else {
					sb.append(",");
				}
				sb.append(str);
			}
			etCardPwd.setText(sb.toString());
			// 设置卡密输入框的焦点变化事件
			etCardPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						String res = ((EditText) v).getText().toString();
						if (!checkCard(res)) {
							new AlertDialog.Builder(mActivity).setTitle("提示")
									.setMessage("第" + String.valueOf(pos + 1) + "卡密格式输入有误，请重新按提示格式输入，以英文逗号分隔")
									.setNegativeButton("确定", null).show();
						} else {
							save(pos, res);
						}
					}
				}
			});
		} else {
			// Blank entries get no focus listener and an empty field, so a recycled row does not
			// keep the previous row's listener and text. Text typed here is stored only through
			// the add button's save call.
			etCardPwd.setOnFocusChangeListener(null);
			etCardPwd.setText("");
		}

		return cv;
	}

	@Override
	public int getCount() {
		return mActivity.cardInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mActivity.cardInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 供外部调用，用于更新listview
	 */
	public void refresh() {
		// Setting the adapter again makes the list view rebuild every row, so the positions
		// captured in listeners stay in step with cardInfo after an insert or a removal.
		listViewCaller.setAdapter(self);
		TextView tvAlreadyInputCount = (TextView) listViewCaller.findViewById(R.id.tvAlreadyInputCount);
		tvAlreadyInputCount.setText(String.valueOf(getCount()));
	}

	/**
	 * 检查卡密格式合法性（以逗号分隔后须恰为两项）
	 * 
	 * @param res
	 *            卡号,密码格式数据
	 * @return
	 */
	private boolean checkCard(String res) {
		// String.split drops trailing empty strings. So "123,abc" gives two parts and passes,
		// while "123" and "123," give one part and "a,b,c" gives three, and all of those fail.
		String[] args = res.split(",");
		if (args.length != 2) {
			return false;
		}
		return true;
	}

	/**
	 * 检查卡密格式合法性（须恰为卡号、密码两项）
	 * 
	 * @param res
	 *            卡号,密码格式数据
	 * @return
	 */
	private boolean checkCard(List<String> res) {
		if (res == null) {
			return false;
		}
		if (res.size() != 2) {
			return false;
		}
		return true;
	}

	/**
	 * 保存卡密，在新增按钮按下时暂存卡密
	 * 
	 * @param pos
	 *            列表项对应的位置
	 * @param res
	 *            用户输入的卡号,密码格式数据
	 * @return 保存是否成功（是否有错误输入）
	 */
	private boolean save(int pos, String res) {
		// The position guard skips writes for rows that no longer exist. The stored list comes
		// from Arrays.asList and is fixed-size. Callers ignore the returned flag.
		if (pos < getCount() && checkCard(res)) {
			List<String> lres = Arrays.asList(res.split(","));
			// 修改对应的保存
			mActivity.cardInfo.set(pos, lres);
			return true;
		} else {
			return false;
		}
	}
}
