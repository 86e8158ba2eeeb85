/*
 * Collects the payment password, real name and ID card number, validates them, and submits them
 * together with the values stored by step one. onCreateView starts a thread that loads account
 * info to prefill the name and ID card, then wires the back, show-password and next buttons.
 * Worker threads report only through the Handler built in onAttach, which updates views or swaps
 * fragments. checkInfo copies valid input onto AddInfoActivity and submitAddInfo reads it back
 * from there, so checkInfo must succeed first. On success the account id is stored and step three
 * replaces this fragment.
 */
package com.yy.huanjubao.user.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragment;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.json.JsonManager;
import com.yy.huanjubao.user.api.UserApi;
import com.yy.huanjubao.user.model.AccountInfo;
import com.yy.huanjubao.util.MD5Util;
import com.yy.huanjubao.util.ParameterUtils;
import com.yy.huanjubao.ybrecharge.ui.AddInfoActivity;

import org.json.JSONObject;

/**
 * 设置第二步Fragment
 */
public class AddInfoStepTwoFragment extends BaseFragment {
	/**
	 * Handler message codes: LOAD_ACCOUNT_FINISH carries a ResponseResult in obj, while the other
	 * two carry a Bundle.
	 */
	private static final int S_ADDINFO_SUCESSFULLY = 20;// 设置个人资料成功
	private static final int S_ADDINFO_FAILED = 21;// 设置个人资料失败
	private static final int LOAD_ACCOUNT_FINISH = 22;// 加载账户信息完成
	private static final String ERR_MSG = "errMsg";
	private static final String ACCOUNT_ID = "accountId";

	private AddInfoActivity mActivity;
	private View mView;
	private Handler handler;// 处理消息
	private ImageButton btnAi2Back;
	private EditText etAi2pwdFirst;// 密码
	private EditText etAi2pwdSecond; // 确认密码
	private EditText etAi2RealName;;// 真实姓名
	private EditText etAi2IdCard;// 身份证号码

	private ImageView ivAi2ShowPwd;
	/**
	 * True while both password fields show plain text; reset to false each time the view is
	 * created.
	 */
	private boolean isShowPwd;
	private Button btnAi2NextStep; // 下一步

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (AddInfoActivity) activity;
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_ACCOUNT_FINISH:
					// Prefill happens only for a ResponseResult with result code 0. A null parse
					// result or a null field leaves that field as it is.
					if (msg.obj != null && msg.obj instanceof ResponseResult) {
						ResponseResult responseResult = (ResponseResult) msg.obj;
						System.out.println(("responseResult.getResultCode()====>"+responseResult.getResultCode()));
						if (responseResult.getResultCode() == 0) {
							String json = responseResult.getJsonData();
							AccountInfo accountInfo = JsonManager.parseAccountInfo(json);

							if (accountInfo != null) {
								if (accountInfo.name != null) {
									etAi2RealName.setText(accountInfo.name);
								}

								if (accountInfo.idCard != null) {
									etAi2IdCard.setText(accountInfo.idCard);
								}
							}

						}
					}

					break;
				case S_ADDINFO_SUCESSFULLY:

					// The account id is null if parsing the reply failed. commitAllowingStateLoss
					// is used because this runs after asynchronous work, possibly after the
					// activity has saved its state, where commit would throw.
					mActivity.setAccountId(msg.getData().getString(ACCOUNT_ID));

					mActivity
							.getSupportFragmentManager()
							.beginTransaction()
							.remove(mActivity.getSupportFragmentManager()
									.findFragmentById(R.id.a_addinfo)).commitAllowingStateLoss();
					AddInfoStepThreeFragment addInfoStepThreeFragment = new AddInfoStepThreeFragment();
					mActivity.getSupportFragmentManager().beginTransaction().add(R.id.a_addinfo, addInfoStepThreeFragment)
							.commitAllowingStateLoss();

					break;
				case S_ADDINFO_FAILED:

					Toast.makeText(AddInfoStepTwoFragment.this.getActivity(), msg.getData().getString(ERR_MSG),
							Toast.LENGTH_SHORT).show();

					break;

				default:
					break;
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.f_addinfo_2, null);

		btnAi2Back = (ImageButton) mView.findViewById(R.id.btnAi2Back);
		etAi2pwdFirst = (EditText) mView.findViewById(R.id.etAi2pwdFirst);
		etAi2pwdSecond = (EditText) mView.findViewById(R.id.etAi2pwdSecond);
		etAi2RealName = (EditText) mView.findViewById(R.id.etAi2RealName);
		etAi2IdCard = (EditText) mView.findViewById(R.id.etAi2IdCard);
		ivAi2ShowPwd = (ImageView) mView.findViewById(R.id.ivAi2ShowPwd);
		btnAi2NextStep = (Button) mView.findViewById(R.id.btnAi2NextStep);

		isShowPwd = false;
		// loadUserInfo queries with the activity's account id; its reply goes to the handler that
		// onAttach already created.
		loadUserInfo();

		// 返回第一步
		btnAi2Back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going back creates a fresh step one, which queries the mobile again; values
				// already stored on the activity stay there.
				mActivity
						.getSupportFragmentManager()
						.beginTransaction()
						.remove(mActivity.getSupportFragmentManager()
								.findFragmentById(R.id.a_addinfo)).commit();
				AddInfoStepOneFragment addInfoStepOneFragment = new AddInfoStepOneFragment();
				mActivity.getSupportFragmentManager().beginTransaction().add(R.id.a_addinfo, addInfoStepOneFragment)
						.commit();
			}
		});
		
		ivAi2ShowPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("showPwd", "onclik");
				// Toggles both password fields together: the text-class password type masks the
				// input, and the visible-password variation shows it.
				if(isShowPwd){
					isShowPwd = false;
					etAi2pwdFirst.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
							|InputType.TYPE_CLASS_TEXT);
					
					etAi2pwdSecond.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
							|InputType.TYPE_CLASS_TEXT);;
				}else{
					isShowPwd = true;
					etAi2pwdFirst.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					
					etAi2pwdSecond.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});

		// 验证信息完整性
		btnAi2NextStep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Field text is passed raw; checkInfo trims only for its blank and match checks.
				if (checkInfo(etAi2pwdFirst.getText().toString(), etAi2pwdSecond.getText().toString(), etAi2RealName
						.getText().toString(), etAi2IdCard.getText().toString())) {
					submitAddInfo();
				}

			}
		});

		return mView;
	}
	

	/**
	 * 提交添加资料信息。
	 */
	private void submitAddInfo() {
		Log.i("submitAddInfo", "onInvoke");
		Thread thread = new Thread() {

			@Override
			public void run() {

				// Sends the step-one SMS code and verify string, the password run through
				// MD5Util.toMD5Pwd with the login user's getYyPassport value, and the name and ID
				// card saved by checkInfo. A non-zero result code is reported with the server
				// message; zero leads to step three.
				ResponseResult res = UserApi.addInfo(mActivity, mActivity.getSmsCode(), mActivity.getMobileVfyStr(),
						MD5Util.toMD5Pwd(mActivity.getPwd(), mHuanJuBaoApp.getLoginUser().getYyPassport()),
						mActivity.getRealName(), mActivity.getIdCard(), null);

				if (res.getResultCode() != 0) {
					Log.i("submitAddInfo", "onInvokeFail");
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString(ERR_MSG, res.getMsg());
					msg.setData(bundle);
					msg.what = S_ADDINFO_FAILED;
					handler.sendMessage(msg);
				} else {
					Log.i("submitAddInfo", "onInvokeSuccess");
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString(ACCOUNT_ID, parseAccountIdFromJsonData(res.getJsonData()));
					msg.setData(bundle);
					msg.what = S_ADDINFO_SUCESSFULLY;
					handler.sendMessage(msg);
				}
			}
		};

		thread.start();
	}

	/**
	 * 加载用户信息
	 */
	private void loadUserInfo() {
		Log.i("loadUserInfo", "onInvoke");
		Thread thread = new Thread() {

			@Override
			public void run() {

				// Uses the account id held by the activity; the raw ResponseResult goes to the
				// handler, which checks its code.
				ResponseResult res = UserApi.queryuser(mActivity, mActivity.getAccountId());

				Message msg = new Message();
				msg.what = LOAD_ACCOUNT_FINISH;
				msg.obj = res;
				// 把结果发送到handler
				handler.sendMessage(msg);

			}
		};

		thread.start();

	}

	/**
	 * 检查信息完整性
	 * 
	 * @param pwd 支付密码
	 * @param confirmPwd 确认密码
	 * @param realName 真实姓名
	 * @param idCard 身份证号
	 * @return 信息是否完整有效
	 */
	private boolean checkInfo(String pwd, String confirmPwd, String realName, String idCard) {

		boolean isValid = false;
		// Checks run in a fixed order and stop at the first failure, with one toast: blanks first
		// (password, confirmation, name, ID), then a password match on trimmed text, then ID
		// completeness, ID validity and name validity. For example, "123 " and "123" count as
		// matching.
		if (pwd == null || pwd.trim().equals("")) {
			Toast.makeText(getActivity(), "请输入支付密码", Toast.LENGTH_SHORT).show();
		} else if (confirmPwd == null || confirmPwd.trim().equals("")) {
			Toast.makeText(getActivity(), "请再次输入支付密码", Toast.LENGTH_SHORT).show();
		} else if (realName == null || realName.trim().equals("")) {
			Toast.makeText(getActivity(), "请输入真实姓名", Toast.LENGTH_SHORT).show();
		} else if (idCard == null || idCard.trim().equals("")) {
			Toast.makeText(getActivity(), "请输入身份证号", Toast.LENGTH_SHORT).show();
		} else if (!pwd.trim().equals(confirmPwd.trim())) {
			Toast.makeText(getActivity(), "两次输入密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
		} else if (!ParameterUtils.checkIdCardComplete(idCard)) {
			Toast.makeText(getActivity(), "请重新输入完整的身份证号码", Toast.LENGTH_SHORT).show();
		} else if (!ParameterUtils.checkIdentityCard(idCard)) {
			Toast.makeText(getActivity(), "身份证号不合法，请重新输入", Toast.LENGTH_SHORT).show();
		} else if (!ParameterUtils.checkRealName(realName)) {
			Toast.makeText(getActivity(), "姓名不合法，请重新输入", Toast.LENGTH_SHORT).show();
		} else {
			// 保存各种信息
			mActivity.setPwd(pwd);
			mActivity.setRealName(realName);
			mActivity.setIdCard(idCard);
			isValid = true;
		}

		return isValid;
	}

	/**
	 * 解析json
	 * 
	 * @param jsonData
	 * @return
	 */
	private String parseAccountIdFromJsonData(String jsonData) {
		String accountId = null;

		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			Log.i("parseJsonData", " jsonData:" + jsonData);
			// miniUserInfo holds JSON as a string, so escaped quotes are unescaped before parsing:
			// {\"account_id\":123} becomes {"account_id":123} and yields "123".
			String miniUserInfoString = jsonObject.getString("miniUserInfo");
			String trans = miniUserInfoString.replace("\\\"", "\"");
			Log.i("parseJsonData", "trans:" + trans);
			JSONObject miniUserInfo = new JSONObject(trans);
			accountId = miniUserInfo.get("account_id").toString();

			Log.i("parseJsonData", "accountId:" + accountId);

		} catch (Exception e) {
			// Any failure while parsing is logged and null is returned; the handler then stores
			// that null as the account id.
			Log.e("parseJsonData", e.getLocalizedMessage() + " jsonData:" + jsonData);
		}

		return accountId;
	}

}
