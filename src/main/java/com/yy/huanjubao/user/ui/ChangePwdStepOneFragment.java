/*
 * Collects the old pay password and a new one entered twice, checks them locally, and then in a
 * background task asks the server to change the pay password. Clicks are wired when the view is
 * built. The Next handler runs checkInfo, shows a progress dialog and starts ChangePwd. ChangePwd
 * first fetches a verification string, then sends the hashed old and new passwords. Its
 * onPostExecute dismisses that same dialog and either shows an error toast or replaces this
 * fragment with ChangePwdStepTwoFragment in the a_changepwd container. The host activity must be a
 * ChangePwdActivity.
 */
package com.yy.huanjubao.user.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragment;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.user.api.ToolApi;
import com.yy.huanjubao.user.api.UserApi;
import com.yy.huanjubao.util.MD5Util;
import com.yy.huanjubao.util.ParameterUtils;

import org.json.JSONObject;

public class ChangePwdStepOneFragment extends BaseFragment {
	private static String LOG_TAG = "ChangePwdStepOneFragment";

	private TextView tvAi1phoneNotUse;
	private ImageButton btnAi1Back;
	private EditText edOldPwd;
	private EditText edNewPwd;
	private EditText edNewPwdComfirm;
	private Button btnAi1Next;
	/**
	 * Set in onAttach by casting the host, so any other activity type fails there with a
	 * ClassCastException; all dialogs, toasts and fragment swaps go through it.
	 */
	private ChangePwdActivity mActivity;
	private View mView;
	private ProgressDialog mProgressDialog;

	/**
	 * Starts false on every view creation, so the first tap on the eye icon switches the
	 * new-password fields to visible.
	 */
	private boolean isShowPwd;
	private ImageView ivA2ShowPwd;

	public static final int S_SMS_SEND_SUCESSFULLY = 1;// 短信发送成功
	public static final int S_SMS_SEND_FAILED = 2;// 短信发送失败
	public static final int S_SMS_COUNTDOWN = 3;// 短信倒计时
	public static final int Q_QUERY_USERINFO = 4;// 查询用户信息

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = (ChangePwdActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mView = inflater.inflate(R.layout.f_changepwd_1, null);
		this.tvAi1phoneNotUse = (TextView) this.mView
				.findViewById(R.id.tvAi1phoneNotUse);
		this.edOldPwd = (EditText) mView.findViewById(R.id.edOldPwd);
		this.edNewPwd = (EditText) mView.findViewById(R.id.edNewPwd);
		this.edNewPwdComfirm = (EditText) mView
				.findViewById(R.id.edNewPwdComfirm);
		this.btnAi1Next = (Button) mView.findViewById(R.id.btnAi1Next);
		this.btnAi1Back = (ImageButton) mView.findViewById(R.id.btnAi1Back);
		this.isShowPwd = false;
		this.ivA2ShowPwd = (ImageView) this.mView
				.findViewById(R.id.ivcp2ShowPwd);
		// Only the two new-password fields are toggled; edOldPwd keeps whatever input type the
		// layout gives it.
		ivA2ShowPwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("showPwd", "onclik");
				if (isShowPwd) {
					isShowPwd = false;
					edNewPwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					edNewPwdComfirm.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					isShowPwd = true;
					edNewPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					edNewPwdComfirm.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});

		tvAi1phoneNotUse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
				alert.setTitle("提示");
				alert.setMessage("请使用PC访问欢聚宝官网：https://pay.example，找回支付密码");
				alert.setPositiveButton("好的", null);
				alert.show();
			}
		});
		btnAi1Back.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mActivity.finish();
					}
				});
		btnAi1Next.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Arguments go in the order new, confirmation, old, matching
						// checkInfo(pwd, pwdC, pwdOld); nothing is sent unless every check passes.
						if (checkInfo(edNewPwd.getText().toString(),
								edNewPwdComfirm.getText().toString(),
								edOldPwd.getText().toString())) {
							// A new dialog is created for each attempt and kept in the field so
							// onPostExecute can dismiss it.
							mProgressDialog = new ProgressDialog(mActivity);
							mProgressDialog.setMessage("正在修改...");
							// Cancelling the dialog only hides it; the ChangePwd task keeps
							// running and still reaches onPostExecute.
							mProgressDialog.setCancelable(true);
							mProgressDialog.show();
							new ChangePwd().execute();
						}
					}
				});
		return this.mView;
	}

	/**
	 * Checks run in a fixed order and only the first failure is toasted: empty new, empty
	 * confirmation, empty old, format via ParameterUtils.isPayPwd, then mismatch. Whitespace-only
	 * input counts as empty.
	 */
	private boolean checkInfo(String pwd, String pwdC, String pwdOld) {
		boolean result = false;
		if (pwd == null || pwd.trim().equals("")) {
			Toast.makeText(getActivity(), "请输入新支付密码", Toast.LENGTH_SHORT)
					.show();
		} else if (pwdC == null || pwdC.trim().equals("")) {
			Toast.makeText(getActivity(), "请再次输入新支付密码",
					Toast.LENGTH_SHORT).show();
		} else if (pwdOld == null || pwdOld.trim().equals("")) {
			Toast.makeText(getActivity(), "请输入原来的支付密码",
					Toast.LENGTH_SHORT).show();
		} else if (!ParameterUtils.isPayPwd(pwd)) {
			Toast.makeText(getActivity(),
					"支付密码必须是大小写字母或数字或标点符号，不能是纯字母，数字，长度6-16位",
					Toast.LENGTH_LONG).show();
		} else if (!pwd.trim().equals(pwdC.trim())) {
			Toast.makeText(getActivity(), "两次输入密码不一致，请重新输入",
					Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	public class ChangePwd extends
			AsyncTask<Void, Void, ResponseResult> {
		@Override
		protected ResponseResult doInBackground(Void... arg0) {
			ResponseResult res = null;
			ResponseResult result = null;
			// This call must succeed first, because the pwdVfyStr it returns is both sent with the
			// change request and mixed into the old-password hash.
			result = ToolApi.getPwdPreStr(mActivity, 7, null);
			Log.i(LOG_TAG, "getPwdPreStr" + result);
			// When the result code is nonzero or there is no data, res stays null, and
			// onPostExecute reports that as too many attempts.
			if (result.getResultCode() == 0 && result.getJsonData() != null) {
				String pwdV = null;
				try {
					JSONObject jsonObject = new JSONObject(result.getJsonData());
					// JSONObject.getString throws when the key is missing; the catch below turns
					// that, like an empty value, into a null result.
					pwdV = jsonObject.getString("pwdVfyStr");
					if (pwdV == null || pwdV.trim().equals("")) {
						return res;
					}
				} catch (Exception e) {
					return res;
				}

				// The old password is hashed with the passport and the verification string, and
				// the new one with the passport only. Each hash reads the EditText contents as
				// they are when this line runs.
				result = UserApi.changePwd(
						mActivity,
						pwdV,
						MD5Util.toMD5PayPwd(edOldPwd.getText().toString(),
								mHuanJuBaoApp.getLoginUser().getYyPassport(),
								pwdV),
						MD5Util.toMD5Pwd(edNewPwd.getText().toString(),
								mHuanJuBaoApp.getLoginUser().getYyPassport()));
				res = result;
			}
			return res;
		}

		@Override
		protected void onPostExecute(ResponseResult res) {
			// Dismissed before any branch, so the dialog closes on success, error and null alike.
			mProgressDialog.dismiss();
			if (res == null) {
				Toast.makeText(mActivity, "操作过于频繁，请稍后重试", Toast.LENGTH_SHORT)
						.show();
			} else if (res.getResultCode() != 0) {
				Log.i(LOG_TAG, "ChangePwd res:" + res);
				// Two result codes get their own messages (wrong old password, too many wrong
				// attempts); any other nonzero code gets the generic failure toast.
				if(res.getResultCode() == -400007003){
                	Toast.makeText(mActivity, "原支付密码错误", Toast.LENGTH_SHORT)
					.show();
                }else if(res.getResultCode() == -400007095){
                	Toast.makeText(mActivity, "输入错误密码次数超限，请24小时后重试", Toast.LENGTH_SHORT)
					.show();
                }else{
                	Toast.makeText(mActivity, "修改支付密码失败", Toast.LENGTH_SHORT)
					.show();
                }
				
			} else {
				// 转入第二页，移除第一页，开始计时
				mActivity.getSupportFragmentManager().beginTransaction()
						.remove(mActivity.getSupportFragmentManager().findFragmentById(R.id.a_changepwd))
						.commitAllowingStateLoss();
				// The removal and the add are separate transactions, both allowing state loss, so
				// neither throws if the activity has already saved its state.
				ChangePwdStepTwoFragment changePwdStepTwoFragment = new ChangePwdStepTwoFragment();
				mActivity.getSupportFragmentManager().beginTransaction()
						.add(R.id.a_changepwd, changePwdStepTwoFragment)
						.commitAllowingStateLoss();
			}
		}

	}

}
