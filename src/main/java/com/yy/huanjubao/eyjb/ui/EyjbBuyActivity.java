/*
 * Purchase screen for one activity. init reads the activity id and an optional preset count from
 * the bundle, binds the views and listeners, and then starts two background queries. The
 * activity-detail query sets the name, price, icon and the cap maxBuyNum, sets onReady and runs
 * initUI on the UI thread. The user query fills the phone field from the bound mobile or from the
 * last saved phone. The quantity field is the shared state: the minus and plus buttons and the
 * text watcher hold it at or below maxBuyNum and update the amount shown, and the next button
 * validates everything and passes it to submitToCashierPay.
 */
package com.yy.huanjubao.eyjb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseReturn;
import com.yy.huanjubao.common.BaseTradeActivity;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.WebviewActivity;
import com.yy.huanjubao.eyjb.api.DuobaoTradeApi;
import com.yy.huanjubao.eyjb.model.EyjbActivityInfo;
import com.yy.huanjubao.eyjb.model.EyjbProductDetailInfo;
import com.yy.huanjubao.eyjb.model.EyjbProductImage;
import com.yy.huanjubao.eyjb.model.EyjbQueryActivityDetailResp;
import com.yy.huanjubao.eyjb.model.EyjbRuleInfo;
import com.yy.huanjubao.user.api.UserApi;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.ParameterUtils;
import com.yy.huanjubao.util.SharedPreferencesUtil;
import com.yy.huanjubao.util.ShowMessageUtil;
import com.yy.huanjubao.util.UiThreadExecutor;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 我要购买页面
 *
 */
public class EyjbBuyActivity extends BaseTradeActivity {

	/**
	 * Preferences key for the phone used at checkout. It is read back when the user query has no
	 * bound mobile or fails.
	 */
	private static final String PRE_PHONE = "PRE_EYJB_PHONE";



	private String activityId;// 活动id

	private TextView textEYJBProductName;

	private TextView textEYJBPriceRmind;

	private TextView textEYJBRechargeRemindAmount;

	private TextView textEyjbRemindPhoneNum;

	private EditText editProductNum;

	private Button btnEYJBBuyNext;

	/**
	 * Set in init when no preset count arrives, so that initUI may prefill the quantity.
	 */
	private boolean autoSelected = false;

	/**
	 * Becomes true once the detail query returns code 0. verification refuses to continue until
	 * then.
	 */
	private boolean onReady = false;

	/**
	 * Starts at 100000 and is replaced by the remaining shares once details load. A positive rule
	 * limit can lower it further.
	 */
	private int maxBuyNum = 100000;// 最大购买数量

	/**
	 * Total shares of the activity. initUI only prefills a count when this is at least 100.
	 */
	private int totalNum = 0;

	private ImageView ivAmountMin;
	
	private ImageView ivAmountAdd;

	private View tvProtocol;

	private View textVProtocol;

	ImageView ivProductIcon;

	private String mobile;// 手机号
	

	private String duobaoQuantity;// 参加数量

	private String eyjbProductPrice;// 参加价格
	private String eyjbProductName;// 夺宝标题
	private String eyjbProductIcon;// 图片
	/**
	 * 用户信息查询
	 */
	private Runnable queryUserInfoDetail = new Runnable() {

		@Override
		@SuppressWarnings("unchecked")
		public void run() {

			// Runs on a worker thread started in init. View updates are posted through
			// UiThreadExecutor and skipped once the activity is destroyed.
			ResponseResult responseResult = UserApi.queryuser(tradeActivity,mHuanJuBaoApp.getLoginUser().getAccountId());

			if (responseResult.getResultCode() == 0) {

				final Map<String, String> userInfoMap = InterfaceUtils.getResponseResult(responseResult.getJsonData());
				UiThreadExecutor.runTask(new Runnable() {
					@Override
					public void run() {
						if (!isActivityDestroyed()) {
							// A missing bindMobile falls back to the saved phone, and an empty
							// text is shown when neither exists.
							String phone = userInfoMap.get("bindMobile");
							if(phone == null){
								phone = SharedPreferencesUtil.get(EyjbBuyActivity.this, PRE_PHONE);
							}
							textEyjbRemindPhoneNum.setText((phone == null) ? "" : phone);
						}
					}
				});
			} else {
				// When the query fails, only the saved phone is used.
				UiThreadExecutor.runTask(new Runnable() {

					@Override
					public void run() {
						if (!isActivityDestroyed()) {
							String phone = SharedPreferencesUtil.get(EyjbBuyActivity.this, PRE_PHONE);
							textEyjbRemindPhoneNum.setText((phone == null) ? "" : phone);
						}
					}
				});
			}
		}

	};

	/**
	 * 活动详情查询
	 */
	private Runnable queryActivityDetail = new Runnable() {
		@Override
		public void run() {
			BaseReturn<EyjbQueryActivityDetailResp> responseResult = DuobaoTradeApi.queryactivityDetail(tradeActivity,
					activityId);
			if (responseResult.getCode() == 0) {
				// onReady is set for any code-0 response, before the body is read.
				onReady = true;
				EyjbQueryActivityDetailResp jsonObject = responseResult.getResult();
				if (jsonObject != null) {
					// Any exception while reading the body is printed, and initUI still runs with
					// whatever fields were set before it.
					try {
						EyjbActivityInfo eyjbActivityInfo = jsonObject.getActivityInfo();
						EyjbProductDetailInfo eyjbProductDetailInfo = jsonObject.getProductDetailInfo();
						EyjbRuleInfo eyjbRuleInfo = jsonObject.getRuleInfo();

						eyjbProductName = "一元聚宝-" + eyjbProductDetailInfo.getProductTitle();
						eyjbProductPrice = eyjbRuleInfo.getPrice();
						totalNum = (int) eyjbActivityInfo.getQuantity();
						// Remaining shares: a quantity of 100 with 37 joined gives 63, and a
						// positive rule limit of 10 then lowers the cap to 10.
						maxBuyNum = totalNum - (int) eyjbActivityInfo.getJoinedQuantity();
						// 检查限制购买次数
						if(eyjbRuleInfo!=null && eyjbRuleInfo.getLimit()>0){
							maxBuyNum = (int)Math.min(maxBuyNum, eyjbRuleInfo.getLimit());
						}
						List<EyjbProductImage> imageArr = eyjbProductDetailInfo.getProductImage();
						// The first image of type 1 supplies the icon URL. If there is none, the
						// icon stays null.
						for (EyjbProductImage image : imageArr) {
							if (image.getType() == 1) {
								eyjbProductIcon = image.getBigImageUrl();
								break;
							}
						}
					} catch(Throwable e) {
						e.printStackTrace();
					}
					UiThreadExecutor.runTask(new Runnable() {

						@Override
						public void run() {
							if (!isActivityDestroyed()) {

								initUI();
							}
						}
					});
				}

			} else {
				// For a non-zero code the message is shown through ShowMessageUtil and initUI does
				// not run.
				ShowMessageUtil.showMessage(EyjbBuyActivity.this, responseResult);
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.a_func_eyjb_buy;
	}
	/**
	 * Applied after the detail query. With no preset count and at least 100 total shares, the
	 * quantity is prefilled to 5, or to maxBuyNum when fewer remain (3 left gives 3). setText
	 * triggers the watcher, which recomputes the amount.
	 */
	private void initUI(){
		textEYJBProductName.setText(eyjbProductName);
		if(autoSelected && totalNum>=100){
			if(maxBuyNum >= 5){
				editProductNum.setText("5");
			}else{
				editProductNum.setText(String.valueOf(maxBuyNum));
			}
		}
		textEYJBPriceRmind.setText("单次" + eyjbProductPrice);
		ImageLoader.getInstance().displayImage(eyjbProductIcon, ivProductIcon);
		dismissProgress();
	}

	@Override
	protected void init() {
		showProgress();
		activityId = bundle.getString("activityId");

		String times = bundle.getString("times");
		// A missing or blank times extra means no preset, so autoSelected is set and the field
		// starts at 1.
		if (times == null || times.trim().equals("")) {
			autoSelected = true;
			times = "1";
		}
		textEYJBProductName = (TextView) findViewById(R.id.textEYJBProductName);
		textEYJBPriceRmind = (TextView) findViewById(R.id.textEYJBPriceRmind);
		textEYJBRechargeRemindAmount = (TextView) findViewById(R.id.textEYJBRechargeRemindAmount);
		textEyjbRemindPhoneNum = (TextView) findViewById(R.id.textEyjbRemindPhoneNum);
		editProductNum = (EditText) findViewById(R.id.editProductNum);

		btnEYJBBuyNext = (Button) findViewById(R.id.btnEYJBBuyNext);
		ivAmountMin = (ImageView) findViewById(R.id.ivAmountMin);
		ivAmountAdd = (ImageView) findViewById(R.id.ivAmountAdd);
		tvProtocol = findViewById(R.id.tvProtocol);
		textVProtocol = findViewById(R.id.textVProtocol);
		ivProductIcon=(ImageView) findViewById(R.id.ivProductIcon);
		btnEYJBBuyNext.setOnClickListener(onClickListener);
		// Both queries start only after the views are bound, because their UI callbacks write to
		// these fields.
		CallAPIThread.excuteNewThread(queryActivityDetail, tradeActivity);
		CallAPIThread.excuteNewThread(queryUserInfoDetail, tradeActivity);
		ivAmountMin.setOnClickListener(new View.OnClickListener() {// 减少购买数量的点击操作

					@Override
					public void onClick(View v) {
						String str = String.valueOf(editProductNum.getText());
						int buyNum = 0;
						if (!HJBStringUtils.isBlank(str)) {
							buyNum = Integer.parseInt(str);
						}
						// A blank field counts as 0, so minus does nothing. Minus never goes below
						// 1.
						if (buyNum > 1) {
							--buyNum;
							editProductNum.setText(String.valueOf(buyNum));
						}
					}
				});
		ivAmountAdd.setOnClickListener(new View.OnClickListener() {// 增加购买数量的点击操作

					@Override
					public void onClick(View v) {
						String str = String.valueOf(editProductNum.getText());
						int buyNum = 0;
						if (!HJBStringUtils.isBlank(str)) {
							buyNum = Integer.parseInt(str);
						}
						// Plus stops at maxBuyNum. From a blank field the first tap gives 1.
						if (buyNum < maxBuyNum) {
							++buyNum;
							editProductNum.setText(String.valueOf(buyNum));
						}
					}
				});

		tvProtocol.setOnClickListener(new View.OnClickListener() {// 针对规则说明的点击操作

					@Override
					public void onClick(View v) {
						nextActivity(EyjbRuleActivity.class);

					}
				});
		textVProtocol.setOnClickListener(new View.OnClickListener() {// 针对用户协议的点击操作

			@Override
			public void onClick(View v) {
				Intent webIntent = new Intent(tradeActivity, WebviewActivity.class);
				webIntent.putExtra("title", "用户协议");
				webIntent.putExtra("url", "https://static.example/front/static/protocol.html");
				tradeActivity.startActivity(webIntent);
			}
		});
		editProductNum.addTextChangedListener(new TextWatcher() { // 编辑框增加监听

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = String.valueOf(editProductNum.getText());
				int buyNum = 0;
				if (!HJBStringUtils.isBlank(str)) {
					buyNum = Integer.parseInt(str);
					if (buyNum > 0) {
						// Leading zeros are stripped, so "012" becomes "12". The setText call
						// re-enters this watcher with the cleaned text.
						if (str.startsWith("0")) {
							editProductNum.setText(String.valueOf(buyNum));
						}
						// A value over the cap is reset to maxBuyNum with a toast. At exactly the
						// cap the plus icon shows as disabled, and below it as enabled.
						if (buyNum > maxBuyNum) {
							editProductNum.setText(String.valueOf(maxBuyNum));
							Toast.makeText(tradeActivity, "购买份数不能超过" + maxBuyNum, Toast.LENGTH_SHORT).show();
							buyNum = maxBuyNum;
						} else if (buyNum > maxBuyNum - 1) {
							ivAmountAdd.setImageResource(R.drawable.add_unclick);
						} else {
							ivAmountAdd.setImageResource(R.drawable.add_click);
						}
					}
					// A run of two or more zeros is replaced by 1 with a toast. A single "0" is
					// left as it is.
					if (buyNum == 0) {
						if (str.startsWith("00")) {
							buyNum = 1;
							editProductNum.setText("1");
							Toast.makeText(tradeActivity, "购买份数不能小于1份", Toast.LENGTH_SHORT).show();
							ivAmountMin.setImageResource(R.drawable.min_unclick);
						}
					} else if (buyNum == 1) {
						ivAmountMin.setImageResource(R.drawable.min_unclick);
					} else {
						ivAmountMin.setImageResource(R.drawable.min_click);
					}
				}

				// The amount is the share count with ".00" appended, independent of
				// eyjbProductPrice: 7 shares shows "7.00". An empty field shows "0.00".
				if (s.length() > 0) {
					textEYJBRechargeRemindAmount.setText((buyNum ) + ".00");
				} else {
					textEYJBRechargeRemindAmount.setText("0.00");
				}
			}
		});
		// Set last, after the watcher is attached, so the initial value runs through the same
		// checks and fills in the amount.
		editProductNum.setText(times);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if(v.getId() == R.id.btnEYJBBuyNext){
				Bundle bundleP = new Bundle(); 
				// Phone and quantity are read from the views at click time, so any later edits are
				// included.
				mobile= String.valueOf(textEyjbRemindPhoneNum.getText());
				duobaoQuantity = String.valueOf(editProductNum.getText());
				if(verification()){
					// A non-empty phone is saved for next time only after validation passes.
					if(!HJBStringUtils.isEmpty(mobile)){
						SharedPreferencesUtil.put(EyjbBuyActivity.this, PRE_PHONE, mobile);
					}
					bundleP.putString("activityId", activityId); // 活动id
					bundleP.putString("duobaoQuantity", duobaoQuantity); // 参加份数
					bundleP.putString("mobile", mobile); //  补充手机号
					bundleP.putString("benfitAccount", mHuanJuBaoApp.getLoginUser().getAccountId());// 受益人(接收方)
					bundleP.putString("productPrice", eyjbProductPrice); // 产品价格
					bundleP.putString("productImage", eyjbProductIcon); 
					bundleP.putString("appId", "999891"); 
					bundleP.putString("appName", "一元聚宝"); 
					submitToCashierPay("10", eyjbProductName, duobaoQuantity, mHuanJuBaoApp.getLoginUser().getAccountId(),bundleP);
				}
			}
		}
		
		// Checks in order that the count passes ParameterUtils.isNum, that the details have
		// loaded, that the count is positive, and that it is within maxBuyNum. Each failure shows
		// its own message and returns false.
		private boolean verification(){
			boolean result = false;
			if(!ParameterUtils.isNum(duobaoQuantity)){
				showMessage("参加份数必须大于0");
			}else{
				int duobaoQuantityNum = Integer.parseInt(duobaoQuantity);
				if(!onReady){
					showMessage("数据加载中，请稍候");
				}else if(duobaoQuantityNum<=0){
					showMessage("参加份数必须大于0");
				}else if(duobaoQuantityNum>maxBuyNum){
					showMessage("购买份数不能超过" + maxBuyNum);
				}else{
					result = true;
				}
			}
			
			return result;
		}
	};

}
