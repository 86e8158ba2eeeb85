/*
 * Drives a phone top-up screen. On start, queryBindMobile fetches the account's bound number and
 * fills the field, then queryDiscount loads the price list, sorts it by price from high to low and
 * shows the first entry. The swap button switches between the bound number, with the field
 * disabled, and a typed number. Any text change to a new 11-digit number queries prices again, and
 * any other text clears them. The amount row opens a wheel dialog over productPriceList. Next
 * copies the labels' numbers and posts onSubmit, which opens CashierPayChooseActivity. Wheel
 * positions are stored shifted by 2.
 */
package com.yy.huanjubao.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.huanjubao.api.ResponseResult;
import com.yy.huanjubao.api.TradeApi;
import com.yy.huanjubao.api.UserApi;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.view.SlideView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class PhoneRechargeActivity extends BaseTradeActtivity {

	@Override
	protected int getLayoutId() {
		return R.layout.a_func_recharge_phone;
	}

	private EditText textPhoneRechargeNum;
	private Button btnPhoneRechargeSwap;
	/**
	 * The bound number from the server; it stays empty until queryBindMobile succeeds.
	 */
	private String  bindMobile = "";
	/**
	 * The last number that prices were requested for. The text watcher uses it to skip a query
	 * when the text has not changed.
	 */
	private String preTextViewMobile = "";
	/**
	 * The typed number, saved when switching to the bound number so that switching back restores
	 * it.
	 */
	private String oldTextViewMobile = "";
	private TextView textPhoneRechargeAmt;
	private TextView textPhoneRechargePrivilegeAmt;
	private RelativeLayout layoutPhoneRechargeAmt;
	private Button btnPhoneRechargeNext;

	private static final String BIND_MOBILE = "bindMobile";
	private static final String PRODUCT_PRICE = "productPrice";
	private static final String DISCOUNT_AMOUNT = "discountAmount";
	private static final String PRODUCT_PRICE_S = "productPrices";
	/**
	 * Suffix of the discount label. The Next handler cuts the label before it, so "98元 > " gives
	 * "98".
	 */
	private static final String PRIVILEGE_YUAN = "元 > ";
	
	/**
	 * Wheel position, offset by 2 from the list index. The dialog's OK handler subtracts 2, so
	 * position 2 means productPriceList entry 0.
	 */
	private int selectedIndex = 2;
	
	/**
	 * Clearing the list makes the amount row show the "enter a valid number first" prompt until
	 * prices load again.
	 */
	private void reset(){
		
		productPriceList.clear();
		textPhoneRechargeAmt.setText("    0元");
		textPhoneRechargePrivilegeAmt.setText("0元 > ");
		
	}
	
	@Override
	protected void init() {

		textPhoneRechargeNum = (EditText) findViewById(R.id.textPhoneRechargeNum);
		textPhoneRechargeNum.setEnabled(false);
		textPhoneRechargeNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only an 11-digit number different from the last one queried triggers a price
				// query. A shorter or longer number, or the same one again, clears the prices and
				// disables Next.
				String num = textPhoneRechargeNum.getText().toString();
				if(num.length() == 11 && !num.equals(preTextViewMobile)){
					preTextViewMobile = num;
					CallAPIThread.excuteNewThread(queryDiscount, tradeActivity);
				}else{
				
					reset();
					
					btnPhoneRechargeNext.setEnabled(false);
				}
				
			}
			
		});
		
		// 请求绑定的手机号码
		CallAPIThread.excuteNewThread(queryBindMobile, tradeActivity);
		
		btnPhoneRechargeSwap = (Button) findViewById(R.id.btnPhoneRechargeSwap);
		btnPhoneRechargeSwap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Enabled means typing mode. This branch saves the typed number, disables the
				// field and shows the bound number; the watcher then queries it if it differs from
				// preTextViewMobile.
				if(textPhoneRechargeNum.isEnabled()){
					oldTextViewMobile = textPhoneRechargeNum.getText().toString();
					textPhoneRechargeNum.setEnabled(false);
					textPhoneRechargeNum.setText(bindMobile);
					btnPhoneRechargeSwap.setText("输入号码");
					
				}else{
				
					textPhoneRechargeNum.setEnabled(true);
					// setText fires the watcher right away, while preTextViewMobile still holds
					// the previous number, so a different 11-digit typed number is queried here.
					textPhoneRechargeNum.setText(oldTextViewMobile);
					btnPhoneRechargeSwap.setText("给自己充值");
					btnPhoneRechargeNext.setEnabled(false);
					// Clearing it makes the next 11-digit entry query again, even if it is the
					// same as before.
					preTextViewMobile = "";
					
					reset();
				}
			}
		});

		textPhoneRechargeAmt = (TextView) findViewById(R.id.textPhoneRechargeAmt);
		textPhoneRechargePrivilegeAmt = (TextView) findViewById(R.id.textPhoneRechargePrivilegeAmt);
		layoutPhoneRechargeAmt = (RelativeLayout) findViewById(R.id.layoutPhoneRechargeAmt);
		layoutPhoneRechargeAmt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (productPriceList.size() == 0) {

					new AlertDialog.Builder(v.getContext())
							.setTitle("提示")
							.setMessage("请先输入正确的手机号码")
							.setPositiveButton("确定", null).show();
					
				} else {

					View outerView = LayoutInflater.from(tradeActivity).inflate(
							R.layout.slide_view, null);
					SlideView slideView = (SlideView) outerView
							.findViewById(R.id.slide_view);
					
					slideView.setOffset(2);
					String[] priceArr = new String[productPriceList.size()];
					int defaultIndex = 0;
					String amt = textPhoneRechargeAmt.getText().toString();
					for (int i = 0; i < productPriceList.size(); i++) {

						Map<String, String> map = productPriceList.get(i);
						String productPrice = map.get(PRODUCT_PRICE);
						// Compared with the label's plain form. The reset label "    0元" matches
						// no entry, so the wheel opens on entry 0.
						if(amt.equals(productPrice + "元")){
							defaultIndex = i;
						}
						String discountAmount = map.get(DISCOUNT_AMOUNT);
						
						String blank = "";
						// Pads two spaces for each digit short of 3. For example, "50" gets one
						// pad and becomes "  50", while "100" gets none, so the columns line up.
						for(int j=0;j<3-productPrice.length();j++){
							blank += "  ";
						}
						
						priceArr[i] = blank+productPrice+"元          优惠价："+discountAmount+"元";
					}
					slideView.setItems(Arrays.asList(priceArr));
					
					slideView.setSeletion(defaultIndex);
					// Kept in step with the wheel's shifted positions. If the user presses OK
					// without scrolling, entry defaultIndex is applied.
					selectedIndex = defaultIndex + 2;

					slideView.setOnWheelViewListener(new SlideView.OnWheelViewListener() {

						@Override
						public void onSelected(int selectedIndex, String item) {
							PhoneRechargeActivity.this.selectedIndex = selectedIndex;
						}

					});

					AlertDialog.Builder builder = new AlertDialog.Builder(tradeActivity);
					builder.setTitle("请选择充值面额");
					builder.setView(outerView);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
									textPhoneRechargeAmt.setText(productPriceList.get(selectedIndex-2).get(PRODUCT_PRICE)+"元");
									textPhoneRechargePrivilegeAmt.setText(productPriceList.get(selectedIndex-2).get(DISCOUNT_AMOUNT)+"元 > ");
									dialog.dismiss();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

					builder.show();
				}
			}
		});

		btnPhoneRechargeNext = (Button) findViewById(R.id.btnPhoneRechargeNext);
		btnPhoneRechargeNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				phoneNum = textPhoneRechargeNum.getText().toString();
				privilegeAmt = textPhoneRechargePrivilegeAmt.getText().toString();
				// Cuts the number out of the labels. For example, "98元 > " gives "98", and "
				// 100元" is trimmed and cut to "100".
				privilegeAmt = privilegeAmt.substring(0,privilegeAmt.indexOf(PRIVILEGE_YUAN));
				rechargeAmt = textPhoneRechargeAmt.getText().toString().trim();
				rechargeAmt = rechargeAmt.substring(0, rechargeAmt.indexOf("元"));

				// btnAvailable is checked here and again inside onSubmit, which clears it, so
				// repeated taps open the cashier page once.
				if (btnAvailable) {

					CallAPIThread.excuteNewThread(onSubmit, tradeActivity);
				}
			}
		});

	}

	String phoneNum;
	String privilegeAmt;
	String rechargeAmt;
	
	/**
	 * Replaced entirely by each successful queryDiscount and emptied by reset; the amount dialog
	 * reads it on the UI thread.
	 */
	List<Map<String, String>> productPriceList = new ArrayList<Map<String,String>>();
	
	
	/**
	 * Runs on a worker thread and posts UI updates through runOnUiThread. A non-zero result code
	 * is passed to showMessage.
	 */
	Runnable queryBindMobile = new Runnable() {
		@Override
		public void run() {
			ResponseResult infoResult = UserApi
					.queryBindMobile(tradeActivity, loginUser.getAccountId());
			if (infoResult.getResultCode() == 0) {
				final Map<String, String> infoMap = InterfaceUtils
						.getResponseResult(infoResult.getJsonData());
				tradeActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						bindMobile = infoMap.get(BIND_MOBILE);
						// Set before setText so that the text watcher sees no change and does not
						// start a second query. The watcher's reset still runs, and the explicit
						// queryDiscount call below reloads the prices.
						preTextViewMobile = bindMobile;
						textPhoneRechargeNum.setText(bindMobile);

						CallAPIThread.excuteNewThread(queryDiscount, tradeActivity);

					}
				});

			} else {
				showMessage(infoResult.getResultCode());
			}
		}
	};
	Runnable queryDiscount = new Runnable() {
		@Override
		public void run() {

			// Uses the same product code "03" that onSubmit sends to the cashier. The number is
			// read from the field at the moment the thread runs.
			ResponseResult infoResult = TradeApi
					.queryDiscount(
							tradeActivity,
							"03",// 话费
							"话费",
							"1",
							textPhoneRechargeNum.getText().toString());

			if (infoResult.getResultCode() == 0) {
				final Map<String, String> infoMap = InterfaceUtils
						.getResponseResult(infoResult.getJsonData());
				tradeActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						String productPrices = infoMap.get(PRODUCT_PRICE_S);
						List<Map<String,String>> list = InterfaceUtils.getResponseResultToList(productPrices);
						// Sorts by integer price, highest first. For example, 30, 100, 50 becomes
						// 100, 50, 30, so the largest amount is preselected.
						Collections.sort(list, new Comparator<Map<String,String>>() {

							@Override
							public int compare(Map<String, String> lhs,
									Map<String, String> rhs) {
								int productPrice1 = Integer.parseInt(lhs.get(PRODUCT_PRICE));
								int productPrice2 = Integer.parseInt(rhs.get(PRODUCT_PRICE));
								return productPrice2 - productPrice1;
							}
						});
						productPriceList = list;
						textPhoneRechargeAmt.setText(productPriceList.get(0).get(PRODUCT_PRICE)+"元");
						textPhoneRechargePrivilegeAmt.setText(productPriceList.get(0).get(DISCOUNT_AMOUNT)+"元 > ");
						
						// Next becomes enabled only here, after a price list has loaded.
						btnPhoneRechargeNext.setEnabled(true);
					}
				});

			} else {
				showMessage(infoResult.getResultCode());
			}
		}
	};

	private Runnable onSubmit = new Runnable() {
		@Override
		public void run() {

			tradeActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (btnAvailable) {
						btnAvailable = false;
						// 跳转到收银台选择付款方式页面
						Bundle bundle = new Bundle();
						bundle.putString("productId", "03");
						bundle.putString("productName", "充话费");
						// The cashier receives the discounted price as productPrice and the face
						// value as oriProductPrice.
						bundle.putString("benfitAccount", phoneNum);
						bundle.putString("productNum", "1");
						bundle.putString("productPrice", privilegeAmt);
						bundle.putString("oriProductPrice", rechargeAmt);
						
						tradeActivity.nextActivity(
								CashierPayChooseActivity.class, bundle);
					}

				}
			});
		}
	};
	

}
