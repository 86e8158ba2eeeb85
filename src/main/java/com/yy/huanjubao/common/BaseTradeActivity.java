/*
 * Base for trade screens: onCreate reads the intent extras, sets the layout from getLayoutId(),
 * wires the optional back button and then calls init(), so subclasses supply those two methods.
 * Screens that move forward through nextActivity register themselves in a static weak map, so
 * clearActivity can later finish the whole chain at once. Helpers show toasts through the UI
 * executor, choose display labels and accounts by product id, and price an order from product id,
 * quantity and price with BigDecimal.
 */
package com.yy.huanjubao.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.exception.HJBAndoridException;
import com.yy.huanjubao.entrance.ui.MainActivity;
import com.yy.huanjubao.pay.ui.CashierPayChooseActivity;
import com.yy.huanjubao.util.NetworkUtils;
import com.yy.huanjubao.util.UiThreadExecutor;

import java.math.BigDecimal;
import java.util.WeakHashMap;

public abstract class BaseTradeActivity extends BaseFragmentActivity {
	/**
	 * Used as a weak set: the values are placeholders, and entries vanish once an activity is
	 * garbage collected, so the map does not keep finished screens alive.
	 */
	protected static WeakHashMap<Activity, Object> allRradeActivityList = new WeakHashMap<Activity, Object>();
	/**
	 * Static, so it is shared by every trade screen: true between any trade activity's onResume
	 * and onPause.
	 */
	protected static boolean mIsRunning = false;
	protected LayoutInflater inflater;

	protected Activity test;

	protected BaseTradeActivity tradeActivity;
	protected Bundle bundle;
	protected boolean btnAvailable = true;
	private ImageButton backBtn;
	/**
	 * Set from the BACK_FLAG_START_MAIN_ACTIVITY extra; "true" in any letter case makes back()
	 * open MainActivity.
	 */
	private String startMainActivity = "false";

	public static void addActivity(Activity mainActivityP) {
		// Only trade activities are registered; other activity types are ignored.
		if (mainActivityP instanceof BaseTradeActivity) {
			allRradeActivityList.put(mainActivityP, "");
		}
	}

	protected static void clearActivity() {
		if (allRradeActivityList.size() != 0) {
			// Activities already finishing are skipped; the map is emptied afterwards either way,
			// so a second call does nothing.
			for (Activity activity : allRradeActivityList.keySet()) {
				if (activity == null)
					continue;
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
		}
		allRradeActivityList.clear();
	}

	protected  void showMessage(final String message) {
		UiThreadExecutor.runTask(new Runnable() {
			public void run() {
				// The toast is skipped once the activity is destroyed, since the activity is the
				// toast's context.
				if (!(tradeActivity.isActivityDestroyed()))
					Toast.makeText(tradeActivity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	protected void showMessage(final ResponseResult result) {
		UiThreadExecutor.runTask(new Runnable() {
			public void run() {
				if (!(tradeActivity.isActivityDestroyed()))
					Toast.makeText(tradeActivity, ExceptionEnums.getDescByResult(result), Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected void showError(final String errorMessage) {
		UiThreadExecutor.runTask(new Runnable() {
			public void run() {
				if (!(tradeActivity.isActivityDestroyed()))
					Toast.makeText(tradeActivity, errorMessage, Toast.LENGTH_SHORT).show();
			}
		});
		// finish() runs at once on the calling thread, without waiting for the toast task.
		finish();
	}

	protected void showMessage(final int code) {
		UiThreadExecutor.runTask(new Runnable() {
			public void run() {
				if (!(tradeActivity.isActivityDestroyed()))
					Toast.makeText(tradeActivity, ExceptionEnums.getDescByCode(code), Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup, including one from reading extras when the intent carries
		// none, is logged and swallowed; the remaining steps, including init(), are then skipped.
		try {
			super.onCreate(savedInstanceState);
			inflater = getLayoutInflater();
			test = this;
			tradeActivity = this;
			Intent intent = getIntent();
			bundle = intent.getExtras();
			startMainActivity = bundle.getString("BACK_FLAG_START_MAIN_ACTIVITY");
			// The layout must be set before findViewById; layouts without btnA2Back get no
			// back-button handler.
			setContentView(getLayoutId());
			backBtn = (ImageButton) findViewById(R.id.btnA2Back);
		
			if (backBtn != null) {
				backBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						BaseTradeActivity.this.back();
					}
				});
			}
			init();
		} catch (Exception ex) {
			Log.e("Exception", "Exception", ex);
		}
	}

	@Override
	protected void back() {
		// With the flag set, MainActivity is started with an empty bundle and this screen is not
		// finished; otherwise the screen just finishes.
		if("true".equalsIgnoreCase(startMainActivity)){
			Intent Intent1 = new Intent(tradeActivity, MainActivity.class);
			Bundle bundle = new Bundle();
			Intent1.putExtras(bundle);
			startActivity(Intent1);
		}else{
			tradeActivity.finish();
		}
	}
	
	protected final void nextActivity(Class nextClass) {
		this.nextActivity(nextClass, null);
	}

	public final void nextActivity(Class nextClass, Bundle bundleP) {
		// With no network the target is not started, and only a toast is shown.
		if (!NetworkUtils.isNetworkAvailable(tradeActivity)) {
			UiThreadExecutor.runTask(new Runnable() {
				public void run() {
					if (!(tradeActivity.isActivityDestroyed()))
						Toast.makeText(tradeActivity, "当前网络不可用", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			Intent intent = null;
			intent = new Intent(tradeActivity, nextClass);
			// An empty bundle is attached when none is given, so the next screen's getExtras() is
			// non-null, which onCreate here relies on.
			if (bundleP != null)
				intent.putExtras(bundleP);
			else
				intent.putExtras(new Bundle());
			// This screen is registered before leaving, so clearActivity can later finish it along
			// with the rest of the flow.
			addActivity(this);
			tradeActivity.startActivity(intent);
		}
	};
	
	protected void submitToCashierPay(String productId,String productName,String productNum , String benfitAccount , Bundle bundleP){
		// bundleP must be non-null; the four values are added under these keys and passed on to
		// CashierPayChooseActivity.
		bundleP.putString("productId", productId);
		bundleP.putString("productName", productName);
		bundleP.putString("benfitAccount", benfitAccount);
		bundleP.putString("productNum", productNum);
		this.nextActivity(CashierPayChooseActivity.class, bundleP);
	}
	/**
	 * 获取每个虚拟商品的订单金额
	 */
	protected BigDecimal  getOrderAmount (String prorductId , String prudocutNum , String price){
		BigDecimal orderAmount;
		// The quantity and price strings must parse as BigDecimal, or NumberFormatException is
		// thrown. Example: "02" with quantity "100" gives 100 × 0.98 = 98.00; "10" with quantity
		// "3" and price "2.5" gives 7.5; "03", "05" and "06" ignore the quantity and return the
		// price as it is.
		if("01".equals(prorductId)){  //买欢聚豆按实际支付金额计算
			orderAmount = new BigDecimal(prudocutNum);
		}else if("02".equals(prorductId)){  //买点卡按0.98折
			orderAmount = (new BigDecimal(prudocutNum)).multiply(new BigDecimal("0.98"));
		}else if("10".equals(prorductId)){  //按数量*价格
			orderAmount = (new BigDecimal(prudocutNum)).multiply(new BigDecimal(price));;
		}else if("03".equals(prorductId)){
			orderAmount = (new BigDecimal(price));;
		}else if("05".equals(prorductId)){
			orderAmount = (new BigDecimal(price));;
		}else if("06".equals(prorductId)){
			orderAmount = (new BigDecimal(price));;
		}else{
			// Any other product id has no pricing rule and throws with API_UNKNOW_EXCEPTION.
			throw new HJBAndoridException(ExceptionEnums.API_UNKNOW_EXCEPTION ,"未找到对应的价格计算类");
		}
		return orderAmount;
	}

	protected abstract int getLayoutId();

	protected abstract void init();

	@Override
	protected void onResume() {
		super.onResume();
		// btnAvailable is reset each time the screen returns to the foreground.
		mIsRunning = true;
		btnAvailable = true;
		String accountId = mHuanJuBaoApp.getLoginUser().getAccountId();
		// The base class has already reported a resume with user 0; this reports again with the
		// account id parsed as a long, or with 10000 when the id is null or blank. A non-numeric
		// id makes parseLong throw.
		if(accountId != null && !accountId.trim().equals("")){
			HiidoSDK.instance().onResume(Long.parseLong(mHuanJuBaoApp.getLoginUser().getAccountId()), this);
		}else{
			HiidoSDK.instance().onResume(10000, this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsRunning = false;
		HiidoSDK.instance().onPause(this, HiidoSDK.PageActionReportOption.REPORT_ON_FUTURE_RESUME);
	}
	/**
	 * 根据产品ID选择要展示的充值账户或用户
	 */
	protected String getBenfitAccountDis(String productId , String benfitAccount , String benfitUser){
		// Ids 01, 15313, 99, 05 and 06 display the user; every other id, including null, displays
		// the account.
		if("01".equals(productId) 
				|| "15313".equals(productId) 
				|| "99".equals(productId)
				|| "05".equals(productId)
				|| "06".equals(productId)){
			return benfitUser;
		}else{
			return benfitAccount;
		}
	}
	
	/**
	 * 根据产品ID得到充值或劵账户标签
	 * @param productId
	 * @return
	 */
	protected CharSequence getBenefiLabelDis(String productId){
		if("10".equals(productId)){
			return "聚宝用户:";
		}else if("99".equals(productId)){
			return "还款账户";
		}else{
			return "充值账户:";
		}
	}
	
	protected boolean isAndroidProduct(String productId){
		// Only these three ids show a quantity in getPayRemind.
		return "01".equals(productId) ||
			   "02".equals(productId) ||
			   "03".equals(productId)   ;
	}
	
	protected String getPayRemind(String orderAmount , String productId , String productName){
			StringBuilder bd = new StringBuilder();
			bd.append("付款:");
			bd.append(orderAmount);
			bd.append("元,");
			bd.append("购买:");
			bd.append(productName);
			if(this.isAndroidProduct(productId)){
				bd.append(" X ");
				// The quantity comes from this screen's own intent extras, not from a parameter.
				// Example: "98.00", "02" and "点卡" with productNum 100 give "付款:98.00元,购买:点卡 X
				// 100".
				bd.append(bundle.get("productNum"));
			}
			return bd.toString();
	}
}
