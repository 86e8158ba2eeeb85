/*
 * Lists the logged-in account's saved addresses and lets the user add, edit or delete them.
 * QueryAddress runs DuobaoAddressApi.query in the background and turns its JSON into row maps that
 * back both the list adapter and the data field. A tap opens AddressUpdateActivity with the tapped
 * row's fields. A long press stores the row's addrId in currentClickAddrId and shows
 * DeleteAddressFragment; its confirm button runs DeleteAddress, which reloads the list when done.
 * Adding opens AddressAddActivity, and the new address appears through the query that runs when
 * this screen resumes.
 */
package com.yy.huanjubao.user.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragmentActivity;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.eyjb.api.DuobaoAddressApi;
import com.yy.huanjubao.user.model.LoginUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends BaseFragmentActivity {
	private static String LOG_TAG = "AddressActivity";
	/**
	 * Rows from the last successful query, indexed by list position; null until a query succeeds,
	 * so the click handlers rely on a loaded list.
	 */
	private List<HashMap<String, Object>> data;
	private ListView addresslistView;
	private View btnAddressBack;
	private View tvAddAddress;
	private View ivNoRecord;
	private FragmentActivity mActivity;
	protected String accountId;

	/**
	 * Created by the delete dialog's confirm button and dismissed in DeleteAddress.onPostExecute.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Written by both row handlers and read by DeleteAddressFragment when the delete is confirmed.
	 */
	private long currentClickAddrId;
	private LoginUser loginUser;

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after onCreate, so the first display starts two queries; whichever
		// finishes last sets the list.
		new QueryAddress().execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.a_address);
		accountId = mHuanJuBaoApp.getLoginUser().getAccountId();
		addresslistView = (ListView) findViewById(R.id.addresslistView);
		btnAddressBack = findViewById(R.id.btnAddressBack);
		tvAddAddress = findViewById(R.id.tvAddAddress);
		ivNoRecord = findViewById(R.id.ivNoRecord);
		btnAddressBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});

		tvAddAddress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i = new Intent(AddressActivity.this, AddressAddActivity.class);

				startActivity(i);
			}
		});
		new QueryAddress().execute();

		addresslistView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i(LOG_TAG, "position " + position + " data " + data.get(position).toString());
				// Parses the value's string form, which works for any boxed number or numeric
				// string stored under addrId.
				currentClickAddrId = Long.parseLong(String.valueOf(data.get(position).get("addrId")));
				new DeleteAddressFragment().show(mActivity.getSupportFragmentManager(), "");
				// Returning true consumes the press, so the list does not also treat it as a
				// plain click.
				return true;
			}
		});

		addresslistView.setOnItemClickListener(new OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
				Log.i(LOG_TAG, "position " + postion + " data " + data.get(postion).toString());
				currentClickAddrId = (Long) data.get(postion).get("addrId");
				Intent i = new Intent(mActivity, AddressUpdateActivity.class);
				// toString is called on each value, so every row map needs addrId, addrName,
				// postcode, mobile and name to be non-null.
				i.putExtra("addrId", data.get(postion).get("addrId").toString());
				i.putExtra("addrName", data.get(postion).get("addrName").toString());
				i.putExtra("postcode", data.get(postion).get("postcode").toString());
				i.putExtra("mobile", data.get(postion).get("mobile").toString());
				i.putExtra("name", data.get(postion).get("name").toString());
				i.putExtra("accountId", accountId);
				startActivity(i);
			}
		});
	}

	/**
	 * Confirmation dialog for deleting the address held in currentClickAddrId of the
	 * AddressActivity it is shown on (static, as the fragment manager requires).
	 */
	public static class DeleteAddressFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The cast ties this dialog to AddressActivity, whose mProgressDialog and
			// currentClickAddrId it uses.
			final AddressActivity screen = (AddressActivity) getActivity();
			// Use the Builder class for convenient dialog construction
			Builder builder = new AlertDialog.Builder(screen);
			builder.setTitle(R.string.dialog_address_del_title);
			builder.setMessage(R.string.dialog_address_del_content).setPositiveButton(R.string.dialog_commit, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					screen.mProgressDialog = new ProgressDialog(screen);
					screen.mProgressDialog.setMessage("正在删除...");
					screen.mProgressDialog.setCancelable(true);
					screen.mProgressDialog.show();

					// The id is passed as a string because DeleteAddress takes String parameters.
					screen.new DeleteAddress().execute(String.valueOf(screen.currentClickAddrId));

				}
			}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// User cancelled the dialog
					dialog.dismiss();
				}
			});
			// Create the AlertDialog object and return it
			return builder.create();
		}

	}

	public class DeleteAddress extends AsyncTask<String, Void, ResponseResult> {

		@Override
		protected ResponseResult doInBackground(String... params) {
			return DuobaoAddressApi.delete(mActivity, params[0]);
		}

		@Override
		protected void onPostExecute(ResponseResult res) {
			mProgressDialog.dismiss();

			// A non-zero code or a missing body only shows a toast; the list is reloaded in both
			// cases.
			if (res.getResultCode() != 0 || res.getJsonData() == null) {
				Toast.makeText(mActivity, "删除地址失败", 0).show();
			}

			new QueryAddress().execute();
		}

	}

	public class QueryAddress extends AsyncTask<Void, Void, ResponseResult> {

		@Override
		protected ResponseResult doInBackground(Void... params) {
			return DuobaoAddressApi.query(mActivity, 1);
		}

		@Override
		protected void onPostExecute(ResponseResult res) {
			if (res.getResultCode() == 0 && res.getJsonData() != null) {
				Log.i(LOG_TAG, "QueryAddress json " + res.getJsonData());
				List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

				try {
					JSONObject jsonObject = new JSONObject(res.getJsonData());
					Log.i(LOG_TAG, "QueryAddress parsed json " + jsonObject.toString());
					// The loop is bounded by the server's count rather than the array length. For
					// example, count 3 with a two-item array makes get(2) throw a JSONException,
					// which goes to the catch below.
					int count = jsonObject.getInt("count");
					JSONArray addressInfoList = jsonObject.getJSONArray("addressInfoList");

					for (int i = 0; i < count; i++) {
						JSONObject item = (JSONObject) addressInfoList.get(i);
						Log.i(LOG_TAG, "QueryAddress item " + item.toString());
						rows.add(DuobaoAddressApi.toMap(item, i));

					}
				} catch (JSONException e) {
					Log.i(LOG_TAG, "QueryAddress parse json error" + e.getMessage());
					// On a parse error the list, empty-state image and data keep their old contents.
					return;
				}
				// data is replaced only after every item has parsed, so a failed parse never
				// leaves a half-filled list.
				data = rows;

				// The empty-state image is shown only when the query succeeded with zero rows.
				if (data.size() == 0) {
					ivNoRecord.setVisibility(View.VISIBLE);
				} else {
					ivNoRecord.setVisibility(View.GONE);
				}
				// Binds each row's name, mobile and addrName values to the three text views of
				// address_item, in that order.
				SimpleAdapter adapter = new SimpleAdapter(AddressActivity.this, data, R.layout.address_item, new String[] { "name", "mobile", "addrName" }, new int[] {
						R.id.addressUserName, R.id.addressUserMobile, R.id.addressUserAddress });

				addresslistView.setAdapter(adapter);

			} else {
				// On failure the previous list and data stay on screen.
				Toast.makeText(mActivity, "获取地址失败", 0).show();
			}
		}

	}
}
