/*
 * Shows one activity's order for the signed-in account: the product, this account's numbers, the
 * result and, for a winner, where the prize goes. onCreate wires the views and click handlers
 * once. Every onResume calls initData, which resets the per-load state and starts three background
 * loads (addresses, activity detail, phone number); these share one progress dialog and a
 * completion counter. The address adapter keeps at most one row selected and records it in
 * currentCheckAddrIndex, which the bind dialog and the BindAddress task then read. The static
 * dialog fragments start the activity's inner tasks, whose onPostExecute methods swap views
 * between unbound and bound states.
 */
package com.yy.huanjubao.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yy.huanjubao.api.DuobaoAddressApi;
import com.yy.huanjubao.api.DuobaoTradeApi;
import com.yy.huanjubao.api.ResponseResult;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.model.ActivityStatusEnum;
import com.yy.huanjubao.model.LoginUser;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.OneKeyShareUtil;
import com.yy.huanjubao.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EyjbOrderDetailActivity extends FragmentActivity {

	private static String LOG_TAG = "EyjbOrderDetailActivity";

	private ListView addresslistView;
	/**
	 * Rows of the address list, one map per address as built by DuobaoAddressApi.toMap. The
	 * adapter and the bind task both index it by list position, and QueryAddress replaces it on
	 * every load.
	 */
	private List<Map<String, Object>> data;
	/**
	 * Shared by every task on this screen. Each new load or submit replaces it, and a finishing
	 * task dismisses whichever dialog was assigned last.
	 */
	private ProgressDialog mProgressDialog;

	private EyjbOrderDetailAdapter addressAdapter;

	private LoginUser loginUser;
	private String accountId;
	private TextView tvResult;
	private TextView tvChangePhone;
	private EditText edChangePhone;
	/**
	 * True while the phone number is shown as an editable field. The next click on tvChangePhone
	 * then submits instead of entering edit mode.
	 */
	private boolean phoneChangeActive = false;
	private TextView tvPhone;
	private LinearLayout llResult;
	private String activityId;
	// 异步加载进度
	private int asynTaskLoadCount = 0;
	// 当前选中的地址信息
	private int currentCheckAddrIndex = -1;

	private View bindAddress;
	private View hasBindAddress;

	private View llDealNumber;
	private TextView tvDealNumber;
	private View llDealNick;
	private TextView tvDealNick;
	private View llDealRes;
	private View tvLotteryFunction;
	private View tvComeOn;
	private TextView tvInvokeText;
	private String productName;
	private String productImageUrl;
	/**
	 * Count of numbers this account holds in the activity, summed over its orders in
	 * ActivityDetail and reset in initData.
	 */
	private int invokedTimes = 0;

	/**
	 * Filled with invokedTimes; the int is formatted through %s, so 5 ends the text with 5次.
	 */
	private static final String INVOKED_TEXT = "本期参与次数：%s次";

	protected TextView tvProductName;
	protected View ivProudctDetail;
	private View btnOrderDetailBack;
	private ImageView ivProduct;
	private TextView tvaddressHasBind;
	private ImageView ivLotteryFunction;
	private View rladdAddress;
	private View tvAllNum;
	private FragmentActivity mActivity;
	private LinearLayout llContact;

	/**
	 * Number of load tasks started by initData (QueryAddress, ActivityDetail, QueryMobile). The
	 * loading dialog is dismissed when the shared counter reaches this value, whichever task
	 * finishes last.
	 */
	private final static int ASYN_TASK_COUNT = 3;

	private View rlLotteryFunction;

	/**
	 * Lines for the all-numbers dialog: for each own order, its time followed by its numbers.
	 * initData rebuilds it from empty, so a resume does not duplicate entries.
	 */
	private List<String> numList = new ArrayList<String>();

	private View llRechargeAccount;
	private View bindRechargeAccount;
	private TextView hasBindAccount;
	private View llaccountHasBind;
	private View llaccountBindInfo;
	private TextView tvBindTips;
	private TextView tvaccountHasBind;
	private View llaccountHasNotBind;
	private EditText edaccountHasNotBind;
	private View tvaddAddress;
	private LinearLayout lladrress;
	private View lladdressHasBind;
	private ImageButton btnShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		Intent intent = getIntent();
		// accountId is read from the extras bundle, so the launching intent must carry extras. The
		// other values may be absent and then stay null.
		accountId = this.getIntent().getExtras().getString("accountId");
		loginUser = (LoginUser) this.getIntent().getSerializableExtra("loginUser");
		activityId = intent.getStringExtra("activityId");
		productName = intent.getStringExtra("productName");
		productImageUrl = intent.getStringExtra("productImageUrl");
		setContentView(R.layout.a_eyjb_order_detail);

		addresslistView = (ListView) findViewById(R.id.addresslistView);
		bindAddress = findViewById(R.id.bindAddress);
		hasBindAddress = findViewById(R.id.hasBindAddress);

		lladdressHasBind = (View) findViewById(R.id.lladdressHasBind);
		tvaddressHasBind = (TextView) findViewById(R.id.tvaddressHasBind);
		lladrress = (LinearLayout) findViewById(R.id.lladrress);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvChangePhone = (TextView) findViewById(R.id.tvChangePhone);
		edChangePhone = (EditText) findViewById(R.id.edChangePhone);

		tvProductName = (TextView) findViewById(R.id.tvProductName);
		tvInvokeText = (TextView) findViewById((R.id.tvInvokeText));
		ivProduct = (ImageView) findViewById(R.id.ivProduct);
		ivLotteryFunction = (ImageView) findViewById(R.id.ivLotteryFunction);
		rladdAddress = (View) findViewById(R.id.rladdAddress);
		rlLotteryFunction = (View) findViewById(R.id.rlLotteryFunction);
		llRechargeAccount = (View) findViewById(R.id.llRechargeAccount);
		bindRechargeAccount = (View) findViewById(R.id.bindRechargeAccount);
		hasBindAccount = (TextView) findViewById(R.id.hasBindAccount);

		llaccountHasBind = (View) findViewById(R.id.llaccountHasBind);
		llaccountBindInfo = (View) findViewById(R.id.llaccountBindInfo);
		tvBindTips = (TextView) findViewById(R.id.tvBindTips);
		tvaccountHasBind = (TextView) findViewById(R.id.tvaccountHasBind);
		edaccountHasNotBind = (EditText) findViewById(R.id.edaccountHasNotBind);
		llaccountHasNotBind = (View) findViewById(R.id.llaccountHasNotBind);

		tvResult = (TextView) findViewById(R.id.tvResult1);
		llDealNumber = (View) findViewById(R.id.llDealNumber);
		tvDealNumber = (TextView) findViewById(R.id.tvDealNumber);
		llDealNick = (View) findViewById(R.id.llDealNick);
		tvDealNick = (TextView) findViewById(R.id.tvDealNick);
		llDealRes = (View) findViewById(R.id.llDealRes);
		llContact = (LinearLayout) findViewById(R.id.llContact);
		llResult = (LinearLayout) findViewById(R.id.llResult);
		tvLotteryFunction = (View) findViewById(R.id.tvLotteryFunction);
		tvComeOn = (View) findViewById(R.id.tvComeOn);
		ivProudctDetail = (View) findViewById(R.id.ivProudctDetail);
		btnOrderDetailBack = (View) findViewById(R.id.btnOrderDetailBack);
		tvAllNum = (View) findViewById(R.id.tvAllNum);
		tvaddAddress = (View) findViewById(R.id.tvaddAddress);
		btnShare = (ImageButton) findViewById(R.id.btnShare);

		bindAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Binding needs a selected address row. Without one, a toast asks for it and no
				// dialog opens.
				if (currentCheckAddrIndex < 0) {
					Toast.makeText(mActivity, "请先选中地址信息", Toast.LENGTH_SHORT).show();
					return;
				}
				DialogFragment dialog = new BindAddressFragment();
				dialog.show(mActivity.getSupportFragmentManager(), "");
			}
		});

		tvComeOn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Closes this screen before opening the main screen, passing the same loginUser
				// along.
				mActivity.finish();
				Intent i = new Intent(mActivity, EyjbMainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("loginUser", loginUser);
				i.putExtras(bundle);
				startActivity(i);
			}
		});

		ivProudctDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(LOG_TAG, "goto product page," + "activityId " + activityId + " loginUser:" + loginUser);
				Bundle bundleP = new Bundle();
				bundleP.putString("activityId", activityId);
				Intent productIntent = new Intent(mActivity, EyjbProductDetailActivity.class);
				bundleP.putSerializable("loginUser", loginUser);
				productIntent.putExtras(bundleP);
				startActivity(productIntent);
			}
		});
		btnOrderDetailBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});

		bindRechargeAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only non-blank account text proceeds to the confirmation dialog; BindAccount
				// later reads the same field.
				if (edaccountHasNotBind.getText().toString() == null || edaccountHasNotBind.getText().toString().trim().equals("")) {
					Toast.makeText(mActivity, "请先填写账号信息", Toast.LENGTH_SHORT).show();
					return;
				}
				DialogFragment dialog = new BindAccountFragment();
				dialog.show(mActivity.getSupportFragmentManager(), "");
			}
		});

		ivLotteryFunction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Information-only dialog; both of its buttons just dismiss it.
				DialogFragment dialog = new LotteryFunctionFragment();
				dialog.show(mActivity.getSupportFragmentManager(), "");

			}
		});

		tvaddAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i = new Intent(mActivity, AddressAddActivity.class);
				i.putExtra("accountId", accountId);
				EyjbOrderDetailActivity.this.startActivity(i);
			}
		});
		tvLotteryFunction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("loginUser", loginUser);
				Intent i = new Intent(mActivity, EyjbCalcRuleActivity.class);
				i.putExtra("activityId", activityId);
				i.putExtras(bundle);
				EyjbOrderDetailActivity.this.startActivity(i);
			}
		});
		tvChangePhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Two-step toggle. The first click turns the label into save and swaps the text
				// for an editable field with the cursor at the end. The second click submits
				// through EditMobile, which switches back only on success.
				if (phoneChangeActive) {
					mProgressDialog = new ProgressDialog(mActivity);
					mProgressDialog.setMessage("正在提交...");
					mProgressDialog.setCancelable(true);
					mProgressDialog.show();
					// 保存手机号
					new EditMobile().execute();

				} else {
					phoneChangeActive = true;
					tvChangePhone.setText("保存");
					tvPhone.setVisibility(View.GONE);
					edChangePhone.setVisibility(View.VISIBLE);
					edChangePhone.setSelection(edChangePhone.getText().length());
					edChangePhone.requestFocus();
					mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				}
			}
		});

		tvAllNum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows numList as plain items with no click handler; it stays empty until
				// ActivityDetail has filled it.
				new AlertDialog.Builder(mActivity).setTitle("我的所有宝号").setItems(numList.toArray(new String[numList.size()]), null)
						.setNegativeButton("确定", null).show();

			}
		});

		btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shared text takes the product name as currently shown in tvProductName,
				// which initData sets from productName.
				OneKeyShareUtil.showShare(EyjbOrderDetailActivity.this,  "就是我中的！1元就中了，快来膜拜一下！",  "http://pay.example/yyjb/share.jsp",
						"我是聚宝帝，1元就中了" + tvProductName.getText(), productImageUrl);
			}
		});

	}

	/**
	 * Reloads everything on each resume, so returning from AddressAddActivity shows a newly added
	 * address.
	 */
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initData() {
		// Resets all per-load state before the tasks start: counters go back to zero, no address
		// is selected, and numList starts fresh for ActivityDetail to fill.
		numList = new ArrayList<String>();
		invokedTimes = 0;
		asynTaskLoadCount = 0;
		currentCheckAddrIndex = -1;
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage("正在加载数据..");
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
		tvProductName.setText(HJBStringUtils.fitLengthDisplay(productName, 26));
		ImageLoader.getInstance().displayImage(productImageUrl, ivProduct);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(edChangePhone, InputMethodManager.SHOW_IMPLICIT);
		// Each of these three tasks bumps asynTaskLoadCount in onPostExecute. The one that brings
		// it to ASYN_TASK_COUNT closes the loading dialog.
		new QueryAddress().execute();
		new ActivityDetail().execute();
		new QueryMobile().execute();
	}

	/**
	 * Adds single-choice behaviour to the address rows. The isSelected entry of each map drives
	 * that row's check box, and checking one row clears the flag in all other maps.
	 */
	public class EyjbOrderDetailAdapter extends SimpleAdapter {

		public EyjbOrderDetailAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row still carries the listener of the row it showed before. Removing that
			// listener first keeps the binding below from firing it and changing another row's
			// selection.
			if (convertView != null) {
				((CheckBox) convertView.findViewById(R.id.addressCheck)).setOnCheckedChangeListener(null);
			}
			View view = super.getView(position, convertView, parent);
			final CheckBox cb = (CheckBox) view.findViewById(R.id.addressCheck);
			final Integer p = position;
			// Sets the box from the row's map. The listener is still detached at this point, so
			// this does not count as a user change.
			if (data.get(position) != null && data.get(position).get("isSelected") != null) {
				cb.setChecked((Boolean) data.get(position).get("isSelected"));
			}
			Log.i(LOG_TAG, "postion " + p + "check state " + data.get(position).get("isSelected"));
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Selection relies on each map's index entry matching its list position.
					// Example: with three rows, checking row 1 sets rows 0 and 2 to false, row 1
					// to true, and currentCheckAddrIndex to 1.
					if (isChecked) {
						for (Map<String, Object> map : data) {
							if (!p.equals((Integer) (map.get("index")))) {
								map.put("isSelected", false);
							} else {
								// 设置选中的地址信息
								currentCheckAddrIndex = (Integer) (map.get("index"));
								map.put("isSelected", true);
							}
						}
					} else {
						// Unchecking the selected row leaves no selection, so binding is refused
						// until another row is checked.
						data.get(p).put("isSelected", false);
						currentCheckAddrIndex = -1;
					}
					// Redraws all rows so the boxes of rows just cleared show unchecked.
					notifyDataSetChanged();
				}
			});

			return view;
		}
	}

	/**
	 * Confirming starts BindAddress under a new progress dialog; cancelling only dismisses.
	 */
	public static class BindAddressFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final EyjbOrderDetailActivity mActivity = (EyjbOrderDetailActivity) getActivity();
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle(R.string.dialog_address_bind_title);
			builder.setMessage(R.string.dialog_address_bind_content)
					.setPositiveButton(R.string.dialog_commit, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// A dialog restored with a recreated screen comes before any address
							// is selected again.
							if (mActivity.currentCheckAddrIndex < 0) {
								Toast.makeText(mActivity, "请先选中地址信息", Toast.LENGTH_SHORT).show();
								return;
							}
							mActivity.mProgressDialog = new ProgressDialog(mActivity);
							mActivity.mProgressDialog.setMessage("正在提交...");
							mActivity.mProgressDialog.setCancelable(true);
							mActivity.mProgressDialog.show();
							mActivity.new BindAddress().execute();
						}
					}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			// Create the AlertDialog object and return it
			return builder.create();
		}
	}

	/**
	 * Confirmation for submitting the typed account, reusing the address-binding title and message
	 * resources. Confirming starts BindAccount under a new progress dialog.
	 */
	public static class BindAccountFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final EyjbOrderDetailActivity mActivity = (EyjbOrderDetailActivity) getActivity();
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle(R.string.dialog_address_bind_title);
			builder.setMessage(R.string.dialog_address_bind_content)
					.setPositiveButton(R.string.dialog_commit, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							mActivity.mProgressDialog = new ProgressDialog(mActivity);
							mActivity.mProgressDialog.setMessage("正在提交...");
							mActivity.mProgressDialog.setCancelable(true);
							mActivity.mProgressDialog.show();
							mActivity.new BindAccount().execute();
						}
					}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			// Create the AlertDialog object and return it
			return builder.create();
		}
	}

	public static class LotteryFunctionFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final EyjbOrderDetailActivity mActivity = (EyjbOrderDetailActivity) getActivity();
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle(R.string.dialog_lottery_function_title);
			builder.setMessage(R.string.dialog_lottery_function_content)
					.setPositiveButton(R.string.dialog_commit, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			// Create the AlertDialog object and return it
			return builder.create();
		}
	}

	/**
	 * Sends the selected address to the server. On success, the bound-address view replaces the
	 * list and the bind button.
	 */
	public class BindAddress extends AsyncTask<Void, Void, ResponseResult> {
		@Override
		protected ResponseResult doInBackground(Void... params) {
			// Runs off the main thread but reads data at currentCheckAddrIndex, so the selection
			// must still be valid. addrNameComplete is what gets sent, while addrAll is what the
			// bound view shows.
			String address = data.get(currentCheckAddrIndex).get("addrNameComplete").toString();
			String addrId = data.get(currentCheckAddrIndex).get("addrId").toString();
			return DuobaoAddressApi.bind(mActivity, addrId, activityId, address, accountId);
		}

		@Override
		protected void onPostExecute(ResponseResult res) {
			mProgressDialog.dismiss();
			// Success needs both result code 0 and a JSON payload. Anything else leaves the list
			// and the bind button visible for another try.
			if (res.getResultCode() == 0 && res.getJsonData() != null) {
				bindAddress.setVisibility(View.GONE);
				hasBindAddress.setVisibility(View.VISIBLE);
				addresslistView.setVisibility(View.GONE);
				lladdressHasBind.setVisibility(View.VISIBLE);
				tvaddressHasBind.setText((String) data.get(currentCheckAddrIndex).get("addrAll"));
			} else {
				Log.i(LOG_TAG, "bind adrr error " + res.toString());
				Toast.makeText(mActivity, "绑定地址失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public class BindAccount extends AsyncTask<Void, Void, ResponseResult> {
		@Override
		protected ResponseResult doInBackground(Void... params) {
			String account = edaccountHasNotBind.getText().toString();
			// Uses the same bind call as addresses, with no address id and the typed account in
			// the address position.
			return DuobaoAddressApi.bind(mActivity, null, activityId, account, accountId);
		}

		@Override
		protected void onPostExecute(ResponseResult res) {
			mProgressDialog.dismiss();
			if (res.getResultCode() == 0 && res.getJsonData() != null) {
				bindRechargeAccount.setVisibility(View.GONE);
				hasBindAccount.setVisibility(View.VISIBLE);
				llaccountHasNotBind.setVisibility(View.GONE);
				llaccountHasBind.setVisibility(View.VISIBLE);
				// Shows the typed text as the bound account; the input row is hidden but the field
				// keeps its content.
				tvaccountHasBind.setText(edaccountHasNotBind.getText().toString());
			} else {
				Log.i(LOG_TAG, "bind adrr error " + res.toString());
				Toast.makeText(mActivity, "提交账号失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public class QueryAddress extends AsyncTask<Void, Void, ResponseResult> {
		@Override
		protected ResponseResult doInBackground(Void... params) {
			return DuobaoAddressApi.query(mActivity, 1);
		}

		@Override
		protected void onPostExecute(ResponseResult res) {
			// Counted before the result is checked, so a failed load still lets the loading dialog
			// close.
			asynTaskLoadCount++;
			if (asynTaskLoadCount >= ASYN_TASK_COUNT) {
				mProgressDialog.dismiss();
			}
			if (res.getResultCode() == 0 && res.getJsonData() != null) {
				Log.i(LOG_TAG, "QueryAddress json " + res.getJsonData());
				// Replaced on every load, and the adapter is rebuilt from it below, so any
				// selection made before the reload is gone.
				data = new ArrayList<Map<String, Object>>();
				try {
					JSONObject jsonObject = new JSONObject(res.getJsonData());
					Log.i(LOG_TAG, "QueryAddress parsed json " + jsonObject.toString());
					// Iterates up to the server's count field rather than the array length. A
					// count larger than the array makes array.get throw, which ends in the failure
					// toast with no new adapter.
					int count = jsonObject.getInt("count");
					JSONArray array = jsonObject.getJSONArray("addressInfoList");
					for (int index = 0; index < count; index++) {
						JSONObject jo = (JSONObject) array.get(index);
						Log.i(LOG_TAG, "QueryAddress item " + jo.toString());
						data.add(DuobaoAddressApi.toMap(jo, index));
					}
				} catch (JSONException e) {
					Log.i(LOG_TAG, "QueryAddress parse json error" + e.getMessage());
					Toast.makeText(mActivity, "获取地址失败", Toast.LENGTH_SHORT).show();
					return;
				}
				if (data.size() == 0) {
					rladdAddress.setVisibility(View.VISIBLE);
					addresslistView.setVisibility(View.GONE);
				} else {
					rladdAddress.setVisibility(View.GONE);
					// ActivityDetail may already have marked an address as bound. In that case the
					// list stays hidden even though addresses exist.
					if (lladdressHasBind.getVisibility() != View.VISIBLE) {
						addresslistView.setVisibility(View.VISIBLE);
					}
				}
				addressAdapter = new EyjbOrderDetailAdapter(mActivity, data, R.layout.address_check_item, new String[] {
						"addrAll", "isSelected" }, new int[] {
						R.id.addressUserAddress, R.id.addressCheck });
				addresslistView.setAdapter(addressAdapter);

				// The list sits inside a scrolling parent. On press the parent is told not to
				// intercept, on release it may again, and every event is passed to the list itself
				// so it can scroll and take taps.
				addresslistView.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						switch (action) {
						case MotionEvent.ACTION_DOWN:
							// Disallow ScrollView to intercept touch events.
							v.getParent().requestDisallowInterceptTouchEvent(true);
							break;
						case MotionEvent.ACTION_UP:
							// Allow ScrollView to intercept touch events.
							v.getParent().requestDisallowInterceptTouchEvent(false);
							break;
						}

						// Handle ListView touch events.
						v.onTouchEvent(event);
						// Returning true marks the event handled, since the list has already
						// received it above.
						return true;
					}
				});
			} else {
				Toast.makeText(mActivity, "获取地址失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Saves the edited phone number for this activity. Success copies the text back to the
	 * read-only view and ends edit mode; failure keeps the field open for a retry.
	 */
	public class EditMobile extends AsyncTask<Void, Void, ResponseResult> {
		@Override
		protected ResponseResult doInBackground(Void... params) {
			return DuobaoTradeApi.editMobile(mActivity, activityId, edChangePhone.getText().toString());
		}

		@Override
		protected void onPostExecute(ResponseResult res) {
			mProgressDialog.dismiss();
			Log.i(LOG_TAG, "change mobile :" + res.toString());
			if (res.getResultCode() == 0 && res.getJsonData() != null) {
				Toast.makeText(mActivity, "修改手机成功", Toast.LENGTH_SHORT).show();
				tvPhone.setText(edChangePhone.getText().toString());
				phoneChangeActive = false;
				tvChangePhone.setText("修改");
				tvPhone.setVisibility(View.VISIBLE);
				edChangePhone.setVisibility(View.GONE);
			} else {
				Toast.makeText(mActivity, "修改手机失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public class QueryMobile extends AsyncTask<Void, Void, ResponseResult> {
		@Override
		protected ResponseResult doInBackground(Void... params) {
			return DuobaoTradeApi.queryMobile(mActivity, activityId);
		}

		@Override
		protected void onPostExecute(ResponseResult res) {
			asynTaskLoadCount++;
			if (asynTaskLoadCount >= ASYN_TASK_COUNT) {
				mProgressDialog.dismiss();
			}
			if (res.getResultCode() == 0 && res.getJsonData() != null) {
				Log.i(LOG_TAG, "phone num :" + res.toString());
				// The payload is used as the number itself. The edit field gets the same text so
				// editing starts from the current value.
				tvPhone.setText(res.getJsonData());
				edChangePhone.setText(res.getJsonData());
			} else {
				Toast.makeText(mActivity, "获取手机号失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Parses the activity detail, counts this account's numbers from the order list, then sets up
	 * the result area by activity status.
	 */
	public class ActivityDetail extends AsyncTask<Void, Void, ResponseResult> {
		@Override
		protected ResponseResult doInBackground(Void... params) {
			return DuobaoTradeApi.queryactivityDetail(mActivity, activityId);
		}

		@Override
		protected void onPostExecute(ResponseResult res) {
			asynTaskLoadCount++;
			if (asynTaskLoadCount >= ASYN_TASK_COUNT) {
				mProgressDialog.dismiss();
			}
			if (res.getResultCode() == 0 && res.getJsonData() != null) {
				Log.i(LOG_TAG, " ActivityDetail " + res.getJsonData());
				try {
					JSONObject json = new JSONObject(res.getJsonData());
					// Every field up to virtualRecvInfo is read with a getX call that throws when
					// the field is missing. One absent field therefore skips every view update and
					// shows the parse-failure toast instead.
					JSONObject activityInfo = json.getJSONObject("activityInfo");
					JSONObject productDetailInfo = json.getJSONObject("productDetailInfo");
					JSONArray orderInfoList = json.getJSONArray("orderInfoList");
					int productType = productDetailInfo.getInt("productType");
					Long dealNumber = activityInfo.getLong("dealNumber");
					long dealAccountId = activityInfo.getLong("dealAccountId");
					long deliverAddrId = activityInfo.getLong("deliverAddrId");
					String dealAccountNickName = activityInfo.getString("dealAccountNickName");
					String virtualRecvInfo = activityInfo.getString("virtualRecvInfo");

					for (int orderIndex = 0; orderIndex < orderInfoList.length(); orderIndex++) {
						JSONObject o = orderInfoList.getJSONObject(orderIndex);
						// 找到参与的项目列表map中的自己的记录
						if (o.get("accountId").toString().equalsIgnoreCase(accountId)) {
							JSONArray numl = o.getJSONArray("numberList");
							if (numl.length() == 0) {
								continue;
							}
							// Each own order adds its time as a header line, then its numbers.
							// Example: own orders with 2 and 3 numbers give numList 7 lines (2
							// times, 5 numbers) and invokedTimes 5.
							Long orderTime = (Long) o.get("orderTime");
							numList.add(TimeUtil.getTimestampString(orderTime));
							for (int j = 0; j < numl.length(); j++) {
								numList.add(numl.getString(j));
								// 计算自己参与总次数
								invokedTimes++;
							}
							continue;
						}
					}

					// Set before the status check, so the count shows even when the status turns
					// out unknown.
					tvInvokeText.setText(String.format(INVOKED_TEXT, invokedTimes));
					Log.i(LOG_TAG, " productDetailInfo " + productDetailInfo.toString());
					// A null from getByValue stops here after a toast, leaving the result area as
					// laid out.
					ActivityStatusEnum status = ActivityStatusEnum.getByValue(activityInfo.getInt("status"));
					if (status == null) {
						Toast.makeText(mActivity, "未知活动状态", Toast.LENGTH_SHORT).show();
						return;
					}
					switch (status) {
					// 活动未开始
					case INIT_STATUS: {
						rlLotteryFunction.setVisibility(View.GONE);
						break;
					}
						// 已有中奖纪录
					case DONE_STATUS: {
						String productTitle = productDetailInfo.getString("productTitle");
						boolean isYb = HJBStringUtils.isYbProduct(productTitle);
						llDealNumber.setVisibility(View.VISIBLE);
						tvDealNumber.setText(dealNumber.toString());
						// accountId is parsed as a long here, so this check needs it to be a
						// decimal number. A match means this account won.
						if (dealAccountId == Long.parseLong(accountId)) {
							tvResult.setText("恭喜！聚宝成功！");
							tvResult.setTextColor(getResources().getColor(R.color.hjb_red));
							// productType 0 shows the recharge-account section. A stored
							// virtualRecvInfo, or a title that isYbProduct accepts, is shown as
							// already bound; otherwise the input and submit button stay for
							// BindAccount.
							if (productType == 0) {
								llRechargeAccount.setVisibility(View.VISIBLE);
								if (virtualRecvInfo != null && !virtualRecvInfo.trim().equals("")) {
									// 提交过虚拟帐号
									bindRechargeAccount.setVisibility(View.GONE);
									hasBindAccount.setVisibility(View.VISIBLE);
									llaccountHasNotBind.setVisibility(View.GONE);
									llaccountHasBind.setVisibility(View.VISIBLE);
									tvaccountHasBind.setText(virtualRecvInfo);
								} else if (isYb) {
									// Yb产品，直接显示已提交的信息
									bindRechargeAccount.setVisibility(View.GONE);
									hasBindAccount.setVisibility(View.VISIBLE);
									llaccountHasNotBind.setVisibility(View.GONE);
									llaccountHasBind.setVisibility(View.VISIBLE);
									tvBindTips.setText("8个工作日内充值到您的YY账号");
									llaccountBindInfo.setVisibility(View.GONE);
								}
							}

							// productType 1 shows the address section. A deliverAddrId above zero
							// means an address was already submitted, and its text comes from
							// virtualRecvInfo.
							if (productType == 1) {
								lladrress.setVisibility(View.VISIBLE);
								if (deliverAddrId > 0) {
									// 提交过收货地址
									bindAddress.setVisibility(View.GONE);
									hasBindAddress.setVisibility(View.VISIBLE);
									addresslistView.setVisibility(View.GONE);
									lladdressHasBind.setVisibility(View.VISIBLE);
									tvaddressHasBind.setText(virtualRecvInfo);
								}
							}

						} else {
							// Losing accounts see the winner's nickname instead of any delivery
							// section.
							tvResult.setText("很抱歉，聚宝失利");
							tvResult.setTextColor(getResources().getColor(R.color.hjb_plain_text));
							llDealNick.setVisibility(View.VISIBLE);
							Log.i(LOG_TAG, "dealAccountNickName " + dealAccountNickName);
							tvDealNick.setText(dealAccountNickName);
						}
						break;
					}
					// 活动已经开始
					case RUNNING_STATUS: {
						// The running and waiting statuses look identical: both show the pending
						// result and hide the lottery-function row.
						tvResult.setText("未揭晓，待开奖");
						tvResult.setTextColor(getResources().getColor(R.color.hjb_green));
						rlLotteryFunction.setVisibility(View.GONE);
						break;
					}
					// 活动结束，未产生中奖纪录
					case WAITING_SATUS: {
						tvResult.setText("未揭晓，待开奖");
						tvResult.setTextColor(getResources().getColor(R.color.hjb_green));
						rlLotteryFunction.setVisibility(View.GONE);
						break;
					}
					// 活动关闭
					case CLOSE_STATUS: {
						// A closed activity also hides the contact block and states the refund in
						// the result text.
						llContact.setVisibility(View.GONE);
						tvResult.setText("因为参与人数不足，超过限期无法开奖，已退款至您欢聚宝余额，请参与其他活动");
						tvResult.setTextColor(getResources().getColor(R.color.hjb_plain_text));
						rlLotteryFunction.setVisibility(View.GONE);
						break;
					}
					default:
						break;
					}
				} catch (JSONException e) {
					Toast.makeText(mActivity, "返回数据解析失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Log.i(LOG_TAG, "activity detail error " + res.toString());
				Toast.makeText(mActivity, "获取活动详情失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
