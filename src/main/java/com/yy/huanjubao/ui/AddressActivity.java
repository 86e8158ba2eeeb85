/*
 * Shows the account's delivery addresses as a list, fetched off the main thread when the screen is
 * created and again on every resume, so the list reloads after the add and edit screens this one
 * opens are closed. Tapping a row opens the edit screen with that row's values. Long-pressing a
 * row opens a confirm dialog; confirming shows a progress dialog and runs a delete task, which
 * reloads the list whether or not the delete succeeded. The rows live in `data`, which the query
 * task replaces and the click listeners index by position. The progress dialog field is created by
 * the dialog fragment and dismissed by the delete task.
 */
package com.yy.huanjubao.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.yy.huanjubao.api.DuobaoAddressApi;
import com.yy.huanjubao.api.ResponseResult;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.model.LoginUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址列表
 *
 */
public class AddressActivity extends FragmentActivity {
	
	private static String LOG_TAG = "AddressActivity";
	/**
	 * Always this activity; the anonymous listeners, the tasks and the dialog fragment use it as
	 * their context.
	 */
	private FragmentActivity mActivity;
	// loginUser
	private LoginUser loginUser;
	/**
	 * Taken from the launching intent and forwarded unchanged to the add and edit screens.
	 */
	protected String accountId;

	private View btnAddressBack;
	private ListView addresslistView;
	/**
	 * Backs the list adapter, one map per address, indexed by the same position the list reports
	 * on click. It is null until a query has succeeded.
	 */
	private List<HashMap<String, Object>> data;
	private View tvAddAddress;
	
	// progressDialog
	private ProgressDialog mProgressDialog;
	// 当前地址id
	private long currentClickAddrId;

	/**
	 * Runs on every return to the screen, including the first start right after onCreate, so
	 * additions and edits made elsewhere show up here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 获取收货地址
		new QueryAddress().execute();

	}

	/**
	 * Reads the account extras before wiring the buttons, because the add button's listener
	 * forwards them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.a_address);

		Intent intent = getIntent();
		accountId = intent.getStringExtra("accountId");
		loginUser = (LoginUser) intent.getSerializableExtra("loginUser");

		addresslistView = (ListView) findViewById(R.id.addresslistView);
		btnAddressBack = findViewById(R.id.btnAddressBack);
		tvAddAddress = findViewById(R.id.tvAddAddress);

		btnAddressBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		// The add screen gets the login user as a serializable extra in a bundle and the account
		// id as a plain string extra.
		tvAddAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("loginUser", loginUser);
				new Intent();
				Intent i = new Intent(AddressActivity.this,
						AddressAddActivity.class);
				i.putExtra("accountId", accountId);
				i.putExtras(bundle);
				startActivity(i);
			}
		});

		// 获取收货地址
		new QueryAddress().execute();

		// Long press starts deletion of the pressed row.
		addresslistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes `data` directly. The stored id is turned into a long
				// through its string form, e.g. a stored 42 becomes "42" and then 42L; a value
				// that is not numeric would throw NumberFormatException.
				Log.i(LOG_TAG, "position " + position + " data "
						+ data.get(position).toString());
				// 处理地址的删除
				currentClickAddrId = Long.parseLong(String.valueOf(data.get(position).get("addrId")));
				// The chosen id is passed to the dialog as an argument, so it survives the dialog
				// being recreated.
				DeleteAddressFragment f = new DeleteAddressFragment();
				Bundle args = new Bundle();
				args.putLong("addrId", currentClickAddrId);
				f.setArguments(args);
				// Shown through the support fragment manager with an empty tag.
				f.show(mActivity.getSupportFragmentManager(), "");
				// Returning true consumes the long press, so the ordinary item click does not
				// also fire after it.
				return true;
			}
		});
		// A plain tap opens the edit screen for the tapped row.
		addresslistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(LOG_TAG, "position " + position + " data "
						+ data.get(position).toString());

				// 处理地址的编辑
				currentClickAddrId = Long.parseLong(String.valueOf(data.get(position).get("addrId")));

				// Each value is converted with toString, so the row map must hold a non-null value
				// under every one of these five keys. AddressUpdateActivity reads them back with
				// getStringExtra using the same key names.
				Intent i = new Intent(mActivity, AddressUpdateActivity.class);
				i.putExtra("addrId", data.get(position).get("addrId")
						.toString());
				i.putExtra("addrName", data.get(position).get("addrName")
						.toString());
				i.putExtra("postcode", data.get(position).get("postcode")
						.toString());
				i.putExtra("mobile", data.get(position).get("mobile")
						.toString());
				i.putExtra("name",
						data.get(position).get("name")
								.toString());
				i.putExtra("accountId", accountId);
				startActivity(i);

			}
		});
	}

	/**
	 * 查询地址列表
	 * 
	 *
	 */
	public class QueryAddress extends
			AsyncTask<Void, Void, ResponseResult> {

		/**
		 * Runs on a worker thread. It passes the activity and the fixed argument 1 to the query
		 * call.
		 */
		@Override
		protected ResponseResult doInBackground(Void... params) {
			return DuobaoAddressApi.query(mActivity, 1);
		}

		/**
		 * Runs on the UI thread, so it may touch the list view directly.
		 */
		@Override
		protected void onPostExecute(ResponseResult res) {
			// Success needs both result code 0 and a non-null JSON body. Otherwise a toast is
			// shown and the list keeps its current adapter.
			if (res.getResultCode() == 0 && res.getJsonData() != null) {

				Log.i(LOG_TAG, "QueryAddress json " + res.getJsonData());

				// A new list replaces the old one rather than being appended to.
				data = new ArrayList<HashMap<String, Object>>();
				try {
					JSONObject jsonObject = new JSONObject(res.getJsonData());
					Log.i(LOG_TAG, "QueryAddress parsed json " + jsonObject.toString());
					// The loop bound comes from "count", not from the array's length. For example,
					// count 2 reads elements 0 and 1; a count larger than the array makes get
					// throw a JSONException, which is caught below.
					int count = jsonObject.getInt("count");
					JSONArray array = jsonObject.getJSONArray("addressInfoList");
					for (int i = 0; i < count; i++) {
						JSONObject jo = (JSONObject) array.get(i);
						Log.i(LOG_TAG, "QueryAddress item " + jo.toString());
						data.add(DuobaoAddressApi.toMap(jo, i));
					}

				} catch (JSONException e) {
					// On a parse error it returns before setting a new adapter, so the screen
					// still shows the previous adapter.
					Log.i(LOG_TAG, "QueryAddress parse json error"+e.getMessage());
					return;
				}

				// Only name, mobile and addrName are bound to the three text views of each row;
				// the other keys stay in the map for the click listeners.
				SimpleAdapter adapter = new SimpleAdapter(AddressActivity.this,
						data, R.layout.address_item, new String[] { "name",
								"mobile", "addrName" }, new int[] {
								R.id.addressUserName, R.id.addressUserMobile,
								R.id.addressUserAddress });
				addresslistView.setAdapter(adapter);

			} else {
				Toast.makeText(mActivity, "获取地址失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 删除地址
	 * 
	 *
	 */
	public class DeleteAddress extends AsyncTask<String, Void, ResponseResult> {

		@Override
		protected ResponseResult doInBackground(String... params) {
			// params[0] is the address id in string form, as passed by the dialog.
			return DuobaoAddressApi.delete(mActivity, params[0]);
		}

		@Override
		protected void onPostExecute(ResponseResult res) {
			// This is the progress dialog the confirm dialog created just before starting this
			// task.
			mProgressDialog.dismiss();
			// On failure the toast is shown, but the code still falls through to the reload.
			if (res.getResultCode() != 0 || res.getJsonData() == null) {
				Toast.makeText(mActivity, "删除地址失败", Toast.LENGTH_SHORT).show();
			}
			// 重新获取列表
			new QueryAddress().execute();
		}
	}

	/**
	 * 删除收货地址
	 * 
	 *
	 */
	public static class DeleteAddressFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The dialog works only when hosted by AddressActivity; the cast fails for any other
			// host. Being static, it reaches the activity only through getActivity.
			final AddressActivity activity = (AddressActivity) getActivity();
			// Reads the id that the long-press listener put in the arguments.
			final long addrId = getArguments().getLong("addrId");
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.dialog_address_del_title);
			builder.setMessage(R.string.dialog_address_del_content)
					.setPositiveButton(R.string.dialog_commit,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// 正在删除中
									activity.mProgressDialog = new ProgressDialog(
											activity);
									activity.mProgressDialog.setMessage("正在删除...");
									// Cancelable, so the user can close the progress dialog; the
									// delete task keeps running either way.
									activity.mProgressDialog.setCancelable(true);
									activity.mProgressDialog.show();
									// 删除地址
									activity.new DeleteAddress()
											.execute(String
													.valueOf(addrId));
								}
							})
					.setNegativeButton(R.string.dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Cancel only closes the dialog; nothing is deleted and the
									// list is not reloaded.
									dialog.dismiss();
								}
							});
			// Create the AlertDialog object and return it
			return builder.create();
		}
	}

}
