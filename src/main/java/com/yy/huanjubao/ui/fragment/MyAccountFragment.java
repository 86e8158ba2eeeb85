/*
 * Shows the signed-in user's profile, account balance and 欢聚币 balance. One background runnable
 * fetches them in turn and posts each result to the views with runOnUiThread. onCreateView
 * inflates the layout only once and afterwards reuses it, detaching it from its old parent. The
 * first inflation also shows a progress dialog, which the main-looper handler closes when the
 * runnable sends LOAD_FINISH. init must assign the views and the handler before it starts that
 * runnable through CallAPIThread, because the runnable reads them. The click listeners open the
 * recharge cashier, 欢聚币 recharge or settings screens, each given loginUser in a Bundle.
 */
package com.yy.huanjubao.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.huanjubao.api.ResponseResult;
import com.yy.huanjubao.api.TradeApi;
import com.yy.huanjubao.api.UserApi;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.ui.BaseTradeActtivity;
import com.yy.huanjubao.ui.MainActivity;
import com.yy.huanjubao.ui.RechargeCashierActivity;
import com.yy.huanjubao.ui.SettingActivity;
import com.yy.huanjubao.ui.YBRechargeActivity;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.DecimalUtil;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.NetworkUtils;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Description: 账户管理
 * <br/>
 */
public class MyAccountFragment extends BaseFragment {
	
	private ProgressDialog mProgressDialog ;
	private Handler handler;
	
	/**
	 * Runs off the UI thread and makes its requests in order: user info, then the balance (only if
	 * user info returned code 0), then the icon, then the 欢聚币 balance. Views are touched only
	 * inside runOnUiThread blocks.
	 */
	private Runnable onReady = new Runnable() {
		@Override
		public void run() {
			
			//加载用户基本信息
			 ResponseResult response=UserApi.queryuser(mActivity,loginUser.getAccountId());
				
			if(response.getResultCode()==0){
				
				// Final so the posted UI runnable below can read the parsed fields after this
				// method moves on.
				final Map<String,String> userData =InterfaceUtils.getResponseResult(response.getJsonData());
				
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
							
							tvBindMobile.setText(userData.get("bindMobile"));
							
							// A blank realName or idCard shows "未实名认证"; realName is passed through
							// changeLengthDisplay with 8, the passport below with 18.
							if(!HJBStringUtils.isBlank(userData.get("realName")))
								tvRealName.setText(HJBStringUtils.changeLengthDisplay(userData.get("realName"),8));
							else
								tvRealName.setText("未实名认证");
							
							if(!HJBStringUtils.isBlank(userData.get("idCard")))
								tvIdCard.setText(userData.get("idCard"));
							else
								tvIdCard.setText("未实名认证");
							
							tvPassport.setText(HJBStringUtils.changeLengthDisplay(userData.get("yyPassport"),18));
						
					}
				});
				
				//加载用户余额信息
				final ResponseResult accountBalance=UserApi.queryAccountBalance(mActivity,loginUser.getAccountId());
				// The balance request has already run on the worker thread; only the result check
				// and the text update are posted.
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(accountBalance.getResultCode()==0){
							Map<String,String> map=InterfaceUtils.getResponseResult(accountBalance.getJsonData());
							// totalAmount is parsed as a BigDecimal and then formatted by
							// DecimalUtil.getFMTAmount.
							tvUserBalance.setText(DecimalUtil.getFMTAmount(new BigDecimal(map.get("totalAmount"))));
						}else{
							showMessage(accountBalance.getResultCode());
						}
					}
				});
			}else{
				showMessage(response.getResultCode());
			}
			
			
			// The icon is fetched whatever the user-info result was.
			String iconUrl = UserApi.queryicon(mActivity,loginUser.getAccountId());
			
			final Drawable drawable = drawableFromUrl(iconUrl);
			
			mActivity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					if (drawable!=null) {
						Log.i("geUserIcon","icon is not null");
						
						
					
						  Log.i("geUserIcon", "BitmapDrawable Height : "+drawable.getIntrinsicHeight()+" width:"+drawable.getIntrinsicWidth());
						  // setCompoundDrawables draws with the drawable's bounds, so a fixed
						  // 160x160 box is set first; the icon goes in the top slot, above the
						  // passport text.
						  drawable.setBounds(new Rect(0,0, 160,160));
						  tvPassport.setCompoundDrawables(null,drawable, null,null);
						  
					} else {
						
						Log.e("geUserIcon","icon is null");
						
					}
				}
			});
			
			
			
			// Sent before the 欢聚币 request, so the dialog can close while that request is still
			// pending.
			handler.sendEmptyMessage(LOAD_FINISH);
			
			//获取欢聚币余额
			ResponseResult ybResult = TradeApi.getYBBalance(mActivity);
			// The map is parsed before the result code is checked.
			final Map<String,String> dataMap = InterfaceUtils.getResponseResult(ybResult.getJsonData());
			
			 if(ybResult.getResultCode() == 0){
				 Set<String> keys = dataMap.keySet();
				 // Of all returned keys, only "duowanb" updates tvYBBalance, with "个" appended.
				 for(String key:keys){
					 if(key.equals("duowanb")){
					 final String yb = key;
					 mActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								tvYBBalance.setText(dataMap.get(yb)+"个");
							}
						});	 
					 }
				 }
			  }else{
					showMessage(ybResult.getResultCode());
				}
		
		}
	};
	
	private String accountId;
	
	private View mView;
	private TextView tvBindMobile,tvRealName,tvIdCard,tvPassport,tvUserBalance,tvYBRecharge;
	private TextView tvYBBalance;
	private Button btnRechargeNext;
	private static final int LOAD_FINISH = 1;
	private View vSetting;
	
	public MyAccountFragment(){
		
	}
	
	 /**
	  * Blocking network download, so it must run off the main thread. If any step throws, the
	  * error is logged and the returned BitmapDrawable wraps a null bitmap.
	  */
	 public Drawable drawableFromUrl(String url){
		 
	 	 Bitmap x = null;

	        HttpURLConnection connection;

	        try {

	             connection = (HttpURLConnection)new URL(url).openConnection();

	             connection.connect();

	             InputStream input = connection.getInputStream();

	            x = BitmapFactory.decodeStream(input);
	            

	            // A null result from decodeStream makes this line throw, and the catch below
	            // handles it.
	            Log.i("geUserIcon","icon height:"+x.getHeight()+" Width:"+x.getWidth()); 
	            
	           

	        } catch (Exception e) {

			Log.e("geUserIcon",String.valueOf(e.getLocalizedMessage()));

	        }
	        final BitmapDrawable bd = new BitmapDrawable(x);
	        
	        return bd;

	 	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A reused view keeps its earlier data, and no new load or dialog is started for it.
		if(mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent() ;
			if (parent != null) {
				parent.removeView(mView) ;
			}
		} else {
			// The dialog is shown only on first inflation; it is cancelable, so the user can
			// dismiss it before LOAD_FINISH arrives.
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setMessage("正在加载数据..");
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
			mView = inflater.inflate(R.layout.f_myaccount, null);
			init();
		}
		return mView ;
	}
	
	
	private void init(){
		
		vSetting = mView.findViewById(R.id.tvSetting) ;
		vSetting.setOnClickListener(new ViewOnClickListener()) ;
		tvBindMobile=(TextView)mView.findViewById(R.id.tvBindMobile);
		tvRealName=(TextView)mView.findViewById(R.id.tvRealName);
		tvIdCard=(TextView)mView.findViewById(R.id.tvIdCard);
		tvPassport=(TextView)mView.findViewById(R.id.tvPassport);
		tvUserBalance=(TextView)mView.findViewById(R.id.tvUserBalance);
		btnRechargeNext=(Button)mView.findViewById(R.id.btnRechargeNext);
		tvYBRecharge = (TextView)mView.findViewById(R.id.tvRechargeYB);
		tvYBBalance = (TextView)mView.findViewById(R.id.tvYBBalance);
		
		tvYBRecharge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putSerializable("loginUser", loginUser);
				Intent i = new Intent(mActivity,YBRechargeActivity.class);
				i.putExtras(bundle);
				startActivity(i);
			}
		});
		
		// Bound to the main looper, so handleMessage runs on the UI thread even though LOAD_FINISH
		// is sent from the worker.
		handler = new Handler(mActivity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_FINISH:
					if (mProgressDialog!=null&&mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					break;
				}

			}
		};
		
		// Started only after the handler and views are assigned, since onReady reads them.
		CallAPIThread.excuteNewThread(onReady, mActivity);
		
		btnRechargeNext.setOnClickListener(new ViewOnClickListener());
		
		// The host must be a MainActivity; accountId is later passed to the settings screen.
		this.accountId = ((MainActivity) mActivity).getAccountId();
		
	}
	
	private void doRecharge() {
		if (NetworkUtils.isNetworkAvailable(mActivity)) {
			Intent intent = new Intent(mActivity, RechargeCashierActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("loginUser", loginUser);
			intent.putExtras(bundle);
			BaseTradeActtivity.addActivity(mActivity);
			startActivity(intent);
		} else {
			Toast.makeText(mActivity, "当前网络不可用", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * One class serves both the recharge button and the settings view, and picks the action from
	 * the clicked view's id.
	 */
	class ViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnRechargeNext:
				doRecharge();
				break;
			case R.id.tvSetting:
				Intent i = new Intent(mActivity,SettingActivity.class) ;
				Bundle bundle=new Bundle();
				bundle.putSerializable("loginUser", loginUser);
				i.putExtras(bundle) ;
				i.putExtra("accountId", accountId) ;
				i.putExtra("mobile", ((MainActivity)mActivity).getMobile());
				// The host activity is handed to SettingActivity through a static setter before
				// the screen starts.
				SettingActivity.setmActivity(mActivity) ;
				startActivity(i) ;
				break;
			default:
				break;
			}
		}
	}
}
