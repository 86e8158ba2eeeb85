/*
 * Lets the user choose how many shares of an activity to buy and hands the order to the cashier.
 * init reads activityId and an optional preset count from the inherited bundle, binds views and
 * listeners, and starts two queries. queryActivityDetail loads the name, unit price and remaining
 * quota, sets onReady and calls initUI on the UI thread, while queryUserInfoDetail fills the bound
 * mobile number. The minus and plus buttons and the text watcher keep the count within the quota
 * and mirror it into the amount label, and the next button validates the count before calling
 * submitToCashierPay.
 */
package com.yy.huanjubao.ui;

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

import com.yy.huanjubao.api.DuobaoTradeApi;
import com.yy.huanjubao.api.ResponseResult;
import com.yy.huanjubao.api.UserApi;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.ParameterUtils;

import java.util.Map;

public class EyjbBuyActivity extends BaseTradeActtivity{
	private ImageView ivAmountMin, ivAmountAdd;
	private Button btnEYJBBuyNext;
	private View tvProtocol,textVProtocol;
	private EditText editProductNum; //参与份数
	private TextView textEYJBProductName, textEYJBPriceRmind,textEYJBRechargeRemindAmount,textEyjbRemindPhoneNum;
	private String activityId;
	private String eyjbProductName;
	private String eyjbProductPrice;
	private String duobaoQuantity;
	private String mobile;
	/**
	 * True when no preset count came in the bundle; initUI may then replace the default of 1 with
	 * a larger preselection.
	 */
	private boolean autoSelected=false;//自动选择份数
	private boolean onReady=false;//页面数据准备好
	/**
	 * Acts as the cap of 1000 until queryActivityDetail replaces it with quantity minus
	 * joinedQuantity.
	 */
	private int maxBuyNum = 1000;//限购
	private int totalNum=0;
	@Override
	protected void init() {
		startLoading();
		activityId = bundle.getString("activityId");
		String times=bundle.getString("times");
		if(times==null || times.trim().equals("")){
			autoSelected=true;
			times="1";
		}
		textEYJBProductName = (TextView) findViewById(R.id.textEYJBProductName);	
		textEYJBPriceRmind = (TextView) findViewById(R.id.textEYJBPriceRmind);
		textEYJBRechargeRemindAmount = (TextView) findViewById(R.id.textEYJBRechargeRemindAmount); //充值
		textEyjbRemindPhoneNum = (TextView) findViewById(R.id.textEyjbRemindPhoneNum);//提示信息
		editProductNum = (EditText) findViewById(R.id.editProductNum); //参与份数
		btnEYJBBuyNext = (Button) findViewById(R.id.btnEYJBBuyNext);	
		ivAmountMin = (ImageView) findViewById(R.id.ivAmountMin);
		ivAmountAdd = (ImageView) findViewById(R.id.ivAmountAdd);	
		tvProtocol = findViewById(R.id.tvProtocol);
		textVProtocol = findViewById(R.id.textVProtocol);
		btnEYJBBuyNext.setOnClickListener(onClickListener);
		// The two queries are independent; until the activity detail arrives, the next button is
		// refused through onReady.
		CallAPIThread.excuteNewThread(queryActivityDetail, tradeActivity);//获取一元聚宝活动详情
		CallAPIThread.excuteNewThread(queryUserInfoDetail, tradeActivity);//获取用户详情
		ivAmountMin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str=String.valueOf(editProductNum.getText());
				int num=0;
				if(!HJBStringUtils.isBlank(str)){
					num= Integer.parseInt(str);
				}
				// Decrements only above 1, so the minus button never takes the count below one.
				if(num>1){
					editProductNum.setText(String.valueOf(--num));
				}
			}
		});
		ivAmountAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str=String.valueOf(editProductNum.getText());
				int num=0;
				if(!HJBStringUtils.isBlank(str)){
					num= Integer.parseInt(str);
				}
							
				// Increments only below maxBuyNum, so the plus button stops at the remaining
				// quota.
				if(num < maxBuyNum){
					editProductNum.setText(String.valueOf(++num));
				}
			}
		});
		tvProtocol.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				nextActivity(EyjbRuleActivity.class);
			}
		});
		textVProtocol.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(tradeActivity,WebviewActivity.class);//URL
				i.putExtra("title", "用户协议");
				i.putExtra("url", "https://s.app.example/front/static/yyjb-protocol.html");
				tradeActivity.startActivity(i);
			}
		});
		editProductNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
					
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				String str=String.valueOf(editProductNum.getText());
				int num=0;
				if(!HJBStringUtils.isBlank(str)){
					num= Integer.parseInt(str);
					if(num>0){
						// Rewriting the text as the parsed number drops leading zeros, so 007
						// becomes 7; setText fires afterTextChanged again, which then handles the
						// cleaned value.
						if(str.startsWith("0")){
							editProductNum.setText(String.valueOf(num));//处理以0开头
						}
						// Values above the quota are clamped: 1500 with maxBuyNum 1000 becomes
						// 1000 with a toast. A value equal to the quota grays the plus icon, and
						// lower values restore it.
						if(num>maxBuyNum){
							editProductNum.setText(String.valueOf(maxBuyNum));
							Toast.makeText(tradeActivity, "购买份数不能超过"+maxBuyNum, Toast.LENGTH_SHORT).show();
							num=maxBuyNum;
						}else if(num>maxBuyNum-1){
							ivAmountAdd.setImageResource(R.drawable.add_unclick);
						}else{
							ivAmountAdd.setImageResource(R.drawable.add_click);
						}
					}//做完大于0的处理 
					// A zero count is corrected only when typed as 00 or more zeros, which becomes
					// 1, while a single 0 stays and shows 0.00. A count of 1 grays the minus icon,
					// and higher counts enable it.
					if(num==0){
						if(str.startsWith("00")){
							num=1;
							editProductNum.setText("1");
							Toast.makeText(tradeActivity, "购买份数不能小于1份", Toast.LENGTH_SHORT).show();
							ivAmountMin.setImageResource(R.drawable.min_unclick);
						}						
					}else if(num==1){
						ivAmountMin.setImageResource(R.drawable.min_unclick);
					}else{
						ivAmountMin.setImageResource(R.drawable.min_click);
					}					
				}
				// The amount label is the count with .00 appended, so each share counts as one
				// unit, and empty text shows 0.00.
				if(s.length()>0){
					textEYJBRechargeRemindAmount.setText(num+".00");
				}else{
					textEYJBRechargeRemindAmount.setText("0.00");
				}				
			}
		});
		editProductNum.setText(times);//设置默认参与份数
	}
	
	private Runnable queryUserInfoDetail=new Runnable() {//查询用户信息
		
		@Override
		public void run() {
			ResponseResult responseResult= UserApi.queryuser(tradeActivity, loginUser.getAccountId());
			// A nonzero result code leaves the phone label unchanged; the label update is posted
			// through runOnUiThread.
			if (responseResult.getResultCode() == 0) {
				final Map<String, String> userInfoMap = InterfaceUtils.getResponseResult(responseResult.getJsonData());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						textEyjbRemindPhoneNum.setText(userInfoMap.get("bindMobile"));
					}
				});
			}
			
		}
	};
	
	private Runnable queryActivityDetail=new Runnable() {
		@Override
		public void run() {
			ResponseResult responseResult=DuobaoTradeApi.queryactivityDetail(tradeActivity, activityId);
			if (responseResult.getResultCode() == 0 ){
				// onReady is set before the fields are parsed, so it becomes true as soon as the
				// query succeeds.
				onReady=true;
				Map<String, String> productDetailData = InterfaceUtils.getResponseResult(responseResult.getJsonData());			
				Map<String, String> ruleInfo = InterfaceUtils.getResponseResult(productDetailData.get("ruleInfo"));
				Map<String, String> mapActivityInfo = InterfaceUtils.getResponseResult(productDetailData.get("activityInfo"));
		 		Map<String, String> mapProductDetailInfo = InterfaceUtils.getResponseResult(productDetailData.get("productDetailInfo"));
				eyjbProductName = "一元聚宝-"+mapProductDetailInfo.get("productTitle");
				eyjbProductPrice = ruleInfo.get("price");//商品单价
				totalNum=Integer.parseInt(mapActivityInfo.get("quantity"));
				// This is the remaining quota: quantity 100 with joinedQuantity 37 gives maxBuyNum
				// 63. The plus button, the text watcher and initUI all bound the count by it.
				maxBuyNum = Integer.parseInt(mapActivityInfo.get("quantity")) - Integer.parseInt(mapActivityInfo.get("joinedQuantity"));
				runOnUiThread(new Runnable() {
					public void run() {
						initUI();//刷新界面
					}
				});
			}else{
				// On failure onReady stays false, so the next button keeps refusing with the
				// loading message.
				showMessage(responseResult.getResultCode());
			}
		
		}
	};
	
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnEYJBBuyNext:
				Bundle bundleP = new Bundle();//本业务
				mobile=String.valueOf(textEyjbRemindPhoneNum.getText());
				duobaoQuantity=String.valueOf(editProductNum.getText());
				if(verification()){
					bundleP.putString("activityId",activityId);
					bundleP.putString("duobaoQuantity",duobaoQuantity);
					bundleP.putString("mobile",mobile);
					bundleP.putString("benfitAccount", loginUser.getAccountId());
					bundleP.putString("productPrice", eyjbProductPrice);
					bundleP.putString("appId", "999891");
					bundleP.putString("appName", "一元聚宝");
					submitToCashierPay("10", eyjbProductName,duobaoQuantity,loginUser.getAccountId(),bundleP);
				}
				break;
			default:
				break;
			}
		}
		
		// Checks run in order: numeric text first, then that the activity detail has loaded, then
		// a positive count. Text that isNum rejects gets the same message as zero.
		private boolean verification(){//校验参与份数
			if(!ParameterUtils.isNum(duobaoQuantity)){
				showMessage("参加份数必须大于0");
				return false;
			}else{
				int duobaoQuantityNum=Integer.parseInt(duobaoQuantity);
				if(!onReady){
					showMessage("数据加载中，请稍候");
					return false;
				}else if(duobaoQuantityNum<=0){
					showMessage("参加份数必须大于0");
					return false;
				}else {
					return true;
				}
			}			
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.a_func_eyjb_buy;
	}
	
	private void initUI(){//刷新数据
		
		textEYJBProductName.setText(HJBStringUtils.fitLengthDisplay(eyjbProductName, 26));// 商品名称
		
		if(autoSelected){			
			// Activities under 100 shares keep the default of 1. Larger ones preselect 5, or the
			// whole remaining quota when fewer than 5 are left, so 3 left gives 3; setText then
			// runs the text watcher to update the icons and amount.
			if(totalNum<100){
				//份数1，无需remark
			}else{
				if(maxBuyNum>=5){
					editProductNum.setText("5");
				}else{
					editProductNum.setText(String.valueOf(maxBuyNum));
				}				
			}
		}

		textEYJBPriceRmind.setText( "单次"+ eyjbProductPrice ); //单次活动价格	
		
		// Ends the loading state begun by startLoading in init; it is reached only after a
		// successful activity query.
		finishLoding();
	}

}
