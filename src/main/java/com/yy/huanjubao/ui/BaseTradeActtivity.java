/*
 * Shared base for the trade screens. onCreate sets the subclass layout, takes the login user and
 * extras from the launching intent, wires the optional back button and then calls the subclass
 * init. Navigation goes through nextActivity, which checks the network, forwards loginUser in the
 * bundle and records the current screen in a static list so clearActivity can finish the whole
 * chain later. Helpers turn a product id string into an amount or display text, and onResume and
 * onPause report the page to HiidoSDK.
 */
package com.yy.huanjubao.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.enums.ExceptionEnums;
import com.yy.huanjubao.exception.HJBAndoridException;
import com.yy.huanjubao.model.LoginUser;
import com.yy.huanjubao.ui.fragment.HomeFragment;
import com.yy.huanjubao.util.NetworkUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseTradeActtivity extends FragmentActivity {

	/**
	 * Static, so one login user is shared by every screen; onCreate replaces it only when the
	 * incoming intent carries one, otherwise the last value stays.
	 */
	protected static LoginUser loginUser;

	protected LayoutInflater inflater;

	protected static List<Activity> allRradeActivityList = new ArrayList<Activity>();
	
	protected Activity test;
	/**
	 * Set to this in onCreate; the toast helpers and navigation run through it, so they need
	 * onCreate to have run first.
	 */
	protected BaseTradeActtivity tradeActivity;

	protected Bundle bundle;

	private ImageButton backBtn;
	private ProgressDialog mProgressDialog;
	protected boolean btnAvailable = true;
	/**
	 * Filled from the intent extra BACK_FLAG_START_MAIN_ACTIVITY and decides what the back button
	 * does.
	 */
	private String startMainActivity = "false";

	protected abstract void init();

	protected abstract int getLayoutId();
	
	 public static void addActivity(Activity mainActivityP) {
		 allRradeActivityList.add(mainActivityP);
	 }
	 
	   
	 public void startLoading(){
		   // Each call makes a new dialog and replaces the one onCreate created; finishLoding
		   // dismisses only the latest one.
		   mProgressDialog = new ProgressDialog(this);
		   mProgressDialog.setMessage("页面加载中...");
		   mProgressDialog.setCancelable(true);
		   mProgressDialog.show();
	   }
	 
	 public void finishLoding(){
		 mProgressDialog.dismiss();
	 }
	 	
	 protected static void clearActivity() {
		 if(allRradeActivityList.size()!=0){
			 // Null entries and screens already finishing are skipped; the list is cleared
			 // afterwards either way.
			 for (Activity activity : allRradeActivityList) {
				 if(activity!=null&&!activity.isFinishing())
					 activity.finish();
			}
		 }
		 HomeFragment.refesh = 1;
		 allRradeActivityList.clear();
		 
	 }
	 
	  /**
	   * Toast显示消息
	   * 
	   * @param message
	   */
	    protected void showMessage(final String message) {
	        tradeActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                Toast.makeText(tradeActivity, message, Toast.LENGTH_SHORT).show();
	            }
	        });
	    }
	    
	    /**
	     * Toast显示消息
	     * 
	     * @param errorMessage
	     */
	      protected void showError(final String errorMessage) {
	          tradeActivity.runOnUiThread(new Runnable() {
	              @Override
	              public void run() {
	                  Toast.makeText(tradeActivity, errorMessage, Toast.LENGTH_SHORT).show();
	              }
	          });
	          // finish runs at once on the calling thread, while the toast is posted to the UI
	          // thread.
	          finish();
	      }

	    /**
	     * Toast显示消息
	     * 
	     * @param code
	     */
	    protected void showMessage(final int code) {
	        tradeActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                Toast.makeText(tradeActivity, ExceptionEnums.getDescByCode(code), Toast.LENGTH_SHORT)
	                        .show();
	            }
	        });
	    }
	    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Every step, init included, sits inside this try, so any exception is logged and the rest
		// of setup is skipped.
		try {
		super.onCreate(savedInstanceState);
		mProgressDialog = new ProgressDialog(this);
		inflater = getLayoutInflater();
		test = this;
		tradeActivity = this;
		// The layout must be set before findViewById below and before init in the subclass looks
		// up its views.
		setContentView(getLayoutId());
		Intent intent = getIntent();
		LoginUser loginUserP = (LoginUser) intent
				.getSerializableExtra("loginUser");
		if (loginUserP != null) {
			loginUser = loginUserP;
		}

		bundle = intent.getExtras();
		 // If the intent has no extras, bundle is null and this line throws, so the back button
		 // and init are skipped through the catch.
		 startMainActivity = bundle.getString("BACK_FLAG_START_MAIN_ACTIVITY");
		backBtn = (ImageButton) findViewById(R.id.btnA2Back);
		if(backBtn != null) {
			 backBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// A missing flag is null, which equalsIgnoreCase treats as false, so the
						// screen just finishes; when the flag is true, MainActivity is started and
						// this screen stays open.
						if("true".equalsIgnoreCase(startMainActivity)) {
				              Intent Intent = new Intent(tradeActivity, MainActivity.class);
				              Bundle bundle = new Bundle();
				              bundle.putSerializable("loginUser", loginUser);
				              if(loginUser != null)
				                  Intent.putExtra("accountId", loginUser.getAccountId());
				              Intent.putExtras(bundle);
				              startActivity(Intent);
						}
						else {
						tradeActivity.finish();
						}
						 
					}
				});
		}
		init();
		}
		catch (Exception e) {
			Log.e("Exception", "Exception", e);
		}

	}

	protected final void nextActivity(Class nextClass) {
		nextActivity(nextClass, null);
	}

	/**
	 * 执行下一个activity
	 * 
	 * @param nextClass
	 * @param bundleP
	 */
	protected final void nextActivity(Class nextClass, Bundle bundleP) {
		// With no network only a toast appears; nothing is recorded or started.
		if (!NetworkUtils.isNetworkAvailable(tradeActivity)) {
			tradeActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(tradeActivity, "当前网络不可用",
							Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		Intent intent = new Intent(tradeActivity, nextClass);
		if (bundleP == null)
			bundleP = new Bundle();
		// Any loginUser already in bundleP is overwritten by the shared one.
		bundleP.putSerializable("loginUser", loginUser);
		intent.putExtras(bundleP);
		// Records this screen before leaving it so clearActivity can finish it later.
		addActivity(this);
		tradeActivity.startActivity(intent);
	}

	/**
	 * 提交到收银台
	 * 
	 * @param productNum
	 * @param benfitAccount
	 */
	protected void submitToCashierPay(String productId, String productName,
			String productNum, String benfitAccount, Bundle bundleP) {
		// bundleP must not be null here, because unlike nextActivity this method does not create
		// one.
		bundleP.putString("productId", productId);
		bundleP.putString("productName", productName);
		bundleP.putString("benfitAccount", benfitAccount);
		bundleP.putString("productNum", productNum);
		nextActivity(CashierPayChooseActivity.class, bundleP);
	}

	/**
	 * 获取需要支付金额
	 * 
	 * @param prorductId
	 * @param prudocutNum
	 * @param price
	 */
	protected BigDecimal getOrderAmount(String prorductId,
			String prudocutNum, String price) {
		BigDecimal orderAmount;

		// Example: id "02" with num "100" gives 100 × 0.98 = 98.00; id "10" with num "3" and price
		// "2.5" gives 7.5; id "03" ignores the quantity. A string that is not a decimal number
		// makes the BigDecimal constructor throw NumberFormatException.
		if ("01".equals(prorductId)) {
			// 面值
			orderAmount = new BigDecimal(prudocutNum);
		} else if ("02".equals(prorductId)) {
			// 面值
			orderAmount = new BigDecimal(prudocutNum).multiply(new BigDecimal(
					"0.98"));
		} else if ("10".equals(prorductId)) {
			orderAmount = new BigDecimal(prudocutNum)
					.multiply(new BigDecimal(price));
		} else if ("03".equals(prorductId)) {
			orderAmount = new BigDecimal(price);
		} else {
			// Any other id throws instead of returning an amount.
			throw new HJBAndoridException(ExceptionEnums.API_UNKNOW_EXCEPTION,
					"未找到对应的价格计算类");
		}
		return orderAmount;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Buttons are re-enabled each time the screen returns to the front.
		btnAvailable = true;
		if (loginUser != null) {
			// accountId must parse as a long, or parseLong throws NumberFormatException.
			HiidoSDK.instance().onResume(
					Long.parseLong(loginUser.getAccountId()), this);
		} else {
			HiidoSDK.instance().onResume(10000, this);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		HiidoSDK.instance().onPause(this,
				HiidoSDK.PageActionReportOption.REPORT_ON_FUTURE_RESUME);
	}

	/**
	 * 获取商品所对应的收款显示
	 * 
	 * @param productId
	 * @param benfitAccount
	 * @return 显示的account
	 */
	protected String getBenfitAccountDis(String productId,
			String benfitAccount, String benfitUser) {
		// Only ids "01", "15313" and "99" show the user; every other id shows the account.
		if ("01".equals(productId)
				|| "15313".equals(productId)
				|| "99".equals(productId)) {
			return benfitUser;
		} else {
			return benfitAccount;
		}
	}

	/**
	 * 获取收款label
	 * 
	 * @param productId
	 */
	protected CharSequence getBenefiLabelDis(String productId) {
		String label = "";
		if ("10".equals(productId)) {
			label = "聚宝用户:";
		} else if ("99".equals(productId)) {
			label = "还款账户";
		} else {
			label = "充值账户:";
		}
		return label;
	}

	/**
	 * 判断是否android手游
	 * 
	 * @param productId
	 */
	protected boolean isAndroidProduct(String productId) {
		// Only exact matches of "01", "02" and "03" count; null or any other id gives false.
		if ("01".equals(productId)
				|| "02".equals(productId)
				|| "03".equals(productId)) {
			return true;
		}
		return false;
	}

	/**
	 * 获取输入密码界面提示文字
	 * 
	 * @param orderAmount
	 * @param productId
	 * @param productName
	 */
	protected String getPayRemind(String orderAmount, String productId,
			String productName) {
		StringBuilder bd = new StringBuilder();
		bd.append("付款:").append(orderAmount).append("元,").append("购买:")
				.append(productName);
		if (isAndroidProduct(productId)) {
			// productNum comes from this screen's own extras, not from the arguments. Example:
			// amount "98", product "Coins", id "01" and productNum 5 give text ending in "Coins X
			// 5".
			bd.append(" X ").append(bundle.get("productNum"));
		}
		return bd.toString();
	}

}
