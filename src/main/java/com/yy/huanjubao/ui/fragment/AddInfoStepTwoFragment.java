/*
 * Collects the payment password twice, the real name and the ID card number, validates them, and
 * submits them together with the SMS code and verify string that step one left on the host
 * AddInfoActivity. onCreateView starts a background account query whose result prefills the name
 * and ID card. Worker threads report through a Handler created in onAttach, which updates the
 * views and swaps fragments in the a_addinfo container. On success the account id from the
 * response is stored on the activity and step three replaces this fragment; Back replaces it with
 * a fresh step one.
 */
package com.yy.huanjubao.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.yy.huanjubao.api.ResponseResult;
import com.yy.huanjubao.api.UserApi;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.json.JsonManager;
import com.yy.huanjubao.model.AccountInfo;
import com.yy.huanjubao.ui.AddInfoActivity;
import com.yy.huanjubao.util.MD5Util;
import com.yy.huanjubao.util.ParameterUtils;

import org.json.JSONObject;

/**
 * 添加个人信息步骤二 
 */
public class AddInfoStepTwoFragment extends Fragment {
	
	/**
	 * Message codes for this fragment's handler: submit succeeded, submit failed, and, with
	 * LOAD_ACCOUNT_FINISH, the account query finished.
	 */
	private static final int S_ADDINFO_SUCESSFULLY = 20;
	private static final int S_ADDINFO_FAILED = 21;
	//错误提示字段
	private static final String ERR_MSG = "errMsg";
	/**
	 * Bundle key for the account id parsed from a successful submit; it holds null if parsing
	 * failed.
	 */
	private static final String ACCOUNT_ID = "accountId";
	
	private static final int LOAD_ACCOUNT_FINISH = 22;
	
	private View mView;
	private AddInfoActivity mActivity;
	
	private Handler handler;
	
	private ImageButton btnAi2Back;
	private EditText etAi2pwdFirst;
	private EditText etAi2pwdSecond;
	private EditText etAi2RealName;
	private EditText etAi2IdCard;
	private Button btnAi2NextStep;
	private ImageView ivAi2ShowPwd;
	
	/**
	 * Toggle flag for the eye icon; onCreateView resets it to false, so it does not survive a
	 * rebuilt view.
	 */
	private boolean isShowPwd;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (AddInfoActivity) activity;
		
		// Main-thread handler through which the submit and load threads deliver their results.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					//添加成功
					case S_ADDINFO_SUCESSFULLY:
						// Stores the parsed id, which may be null, before swapping in step three;
						// step one prefers this id over the login user's when it queries user
						// info.
						mActivity.setAccountId(msg.getData().getString(ACCOUNT_ID));
						mActivity.getSupportFragmentManager().beginTransaction().remove(mActivity.getSupportFragmentManager().findFragmentById(R.id.a_addinfo)).commit();
						AddInfoStepThreeFragment addInfoStepThreeFragment = new AddInfoStepThreeFragment();
						mActivity.getSupportFragmentManager().beginTransaction().add(R.id.a_addinfo, addInfoStepThreeFragment).commit();
						break;
					//添加失败
					case S_ADDINFO_FAILED:
						Toast.makeText(getActivity(), msg.getData().getString(ERR_MSG), Toast.LENGTH_SHORT).show();
						break;
					case LOAD_ACCOUNT_FINISH:
						// Prefill happens only for a ResponseResult with code 0 whose JSON parses
						// to an AccountInfo. Each field is set only when non-null, so a partial
						// record leaves the other box as it was.
						if(msg.obj != null && msg.obj instanceof ResponseResult){
							ResponseResult responseResult = (ResponseResult) msg.obj;
							if(responseResult.getResultCode() == 0) {
								String json = responseResult.getJsonData();
								AccountInfo accountInfo = JsonManager.parseAccountInfo(json);
								if (accountInfo != null){
									if (accountInfo.name != null) {
										etAi2RealName.setText(accountInfo.name);
									}
									if (accountInfo.idCard != null) {
										etAi2IdCard.setText(accountInfo.idCard);
									}
								}
							}
							
						}
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.f_addinfo_2, null);
		
		btnAi2Back = (ImageButton) mView.findViewById(R.id.btnAi2Back);
		
		etAi2pwdFirst = (EditText) mView.findViewById(R.id.etAi2pwdFirst);
		
		etAi2pwdSecond = (EditText) mView.findViewById(R.id.etAi2pwdSecond);
		etAi2RealName = (EditText) mView.findViewById(R.id.etAi2RealName);
		etAi2IdCard = (EditText) mView.findViewById(R.id.etAi2IdCard);
		
		ivAi2ShowPwd = (ImageView) mView.findViewById(R.id.ivAi2ShowPwd);
		
		btnAi2NextStep = (Button) mView.findViewById(R.id.btnAi2NextStep);
		
		// Each new view starts with the flag false, and loadUserInfo then starts the background
		// account query. Its result may later overwrite anything already typed into the name and
		// ID card boxes.
		isShowPwd = false;
		//获取用户信息
		loadUserInfo();
		
		btnAi2Back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back replaces this step with a new step one instead of popping a back stack, so
				// step one runs its user query again. Fields typed here are lost, although values
				// that checkInfo already saved on the activity remain.
				mActivity.getSupportFragmentManager().beginTransaction().remove(mActivity.getSupportFragmentManager().findFragmentById(R.id.a_addinfo)).commit();
				AddInfoStepOneFragment addInfoStepOneFragment = new AddInfoStepOneFragment();
				mActivity.getSupportFragmentManager().beginTransaction().add(R.id.a_addinfo, addInfoStepOneFragment).commit();
			}
		});
		
		
		ivAi2ShowPwd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("showPwd", "onclik");
				// The flag starts false, so the first tap sets it true and applies
				// TYPE_CLASS_TEXT|TYPE_TEXT_VARIATION_PASSWORD to both fields; the next tap
				// applies TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, and later taps alternate between
				// the two.
				if(isShowPwd) {
					//将输入状态改为明文显示
					isShowPwd = false;
					etAi2pwdFirst.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					etAi2pwdSecond.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					//将输入状态改为密码隐藏
					isShowPwd = true;
					etAi2pwdFirst.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					etAi2pwdSecond.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		
		btnAi2NextStep.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//检查信息是否正确，通过后提交信息
				if (checkInfo(etAi2pwdFirst.getText().toString(), etAi2pwdSecond.getText().toString(), etAi2RealName.getText().toString(), etAi2IdCard.getText().toString())) {
					submitAddInfo();
				}
			}
		});
		return mView;
	}
	
	
	private void submitAddInfo() {
		Log.i("submitAddInfo", "onInvoke");
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Every input comes from the activity: the SMS code and verify string from step
				// one, and the password, name and ID card from checkInfo. The password is sent as
				// MD5Util.toMD5Pwd of the password and the login user's YY passport, not as typed.
				ResponseResult res =  UserApi.addInfo(mActivity, mActivity.getSmsCode(), mActivity.getMobileVfyStr(), MD5Util.toMD5Pwd(mActivity.getPwd(), mActivity.getLoginUser().getYyPassport()), mActivity.getRealName(), mActivity.getIdCard());
				// Any nonzero code is treated as failure and shows res.getMsg(); only code 0 goes
				// on to parse the account id.
				if(res.getResultCode() != 0) {
					Log.i("submitAddInfo", "onInvokeFail");
					Message msg = new Message();
					Bundle bundle = new Bundle();
					//添加失败，获取错误提示
					bundle.putString(ERR_MSG, res.getMsg());
					msg.setData(bundle);
					msg.what = S_ADDINFO_FAILED;
					handler.sendMessage(msg);
				} else {
					Log.i("submitAddInfo", "onInvokeSuccess");
					Message msg = new Message();
					Bundle bundle = new Bundle();
					//将账户ID交给handler保存，并跳转到下一步
					bundle.putString(ACCOUNT_ID, parseAccountIdFromJsonData(res.getJsonData()));
					msg.setData(bundle);
					msg.what = S_ADDINFO_SUCESSFULLY;

					handler.sendMessage(msg);
				}	
			}
		};
		thread.start();
	}
	
	private void loadUserInfo() {
		Log.i("loadUserInfo", "onInvoke");
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Queries with the activity's current account id. The raw ResponseResult is put in
				// msg.obj even when null, and the handler's instanceof test skips a null.
				ResponseResult res =  UserApi.queryuser(mActivity, mActivity.getAccountId());
				Message msg = new Message();
				msg.what = LOAD_ACCOUNT_FINISH;
				msg.obj = res;
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, each with its own toast: all four
	 * fields must be non-blank, the trimmed passwords must match, the ID card must pass the
	 * completeness and validity checks, and the name must pass the name check. Only when all pass
	 * are the untrimmed password, name and ID card saved on the activity; for example, "abc " and
	 * "abc" match, and "abc " is what gets stored.
	 */
	private boolean checkInfo(String pwd, String pwdC ,String realName, String idCard){
		if (pwd == null || pwd.trim().equals("")) {
			Toast.makeText(getActivity(), "请输入支付密码", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (pwdC == null || pwdC.trim().equals("")) {
			Toast.makeText(getActivity(), "请再次输入支付密码", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (realName == null || realName.trim().equals(""))  {
			Toast.makeText(getActivity(), "请输入真实姓名", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (idCard == null || idCard.trim().equals(""))  {
			Toast.makeText(getActivity(), "请输入身份证号", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!pwd.trim().equals(pwdC.trim())) {
			Toast.makeText(getActivity(), "两次输入密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!ParameterUtils.checkIdCardComplete(idCard)){
			Toast.makeText(getActivity(), "请重新输入完整的身份证号码", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!ParameterUtils.checkIdentityCard(idCard)){
			Toast.makeText(getActivity(), "身份证号不合法，请重新输入", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!ParameterUtils.checkRealName(realName)){
			Toast.makeText(getActivity(), "姓名不合法，请重新输入", Toast.LENGTH_SHORT).show();
			return false;
		}
		mActivity.setPwd(pwd);
		mActivity.setRealName(realName);
		mActivity.setIdCard(idCard);
		return true;
	}

	
	//从请求结果解析账户ID
	private String parseAccountIdFromJsonData(String jsonData) {
		// The expected response is a JSON object whose miniUserInfo member is a string holding a
		// second JSON object with escaped quotes. Turning each backslash-quote pair into a plain
		// quote lets that string parse, and its account_id is returned as text.
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			Log.i("parseAccountIdFromJsonData", " jsonData:" + jsonData);
			//去掉转义的引号
			String trans = jsonObject.getString("miniUserInfo").replace("\\\"", "\"");
			Log.i("parseAccountIdFromJsonData", "trans:" + trans);
			JSONObject miniuserinfo = new JSONObject(trans);
			String accountId = miniuserinfo.get("account_id").toString();
			Log.i("parseAccountIdFromJsonData", "accountId:" + accountId);
			return accountId;
		} catch (Exception e) {
			// Any parse failure, including a missing member or null input, is logged and returns
			// null, and that null becomes the stored account id.
			Log.e("parseAccountIdFromJsonData", e.getLocalizedMessage() + " jsonData:" + jsonData);
		}
		return null;
	}

}
