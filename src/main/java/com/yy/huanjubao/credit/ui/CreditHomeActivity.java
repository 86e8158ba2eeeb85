/*
 * Builds the credit home screen. init binds the views, sets up a pull-to-refresh history list with
 * an empty adapter, and wires the repayment-reminder link and the activate button. initData then
 * starts three independent loads. Two worker-thread queries fill the activation panels and the
 * credit amounts through runOnUiThread, and an AsyncTask loads the history list. None of these
 * loads waits for another. The activate button forwards whatever the total-credit view holds when
 * it is pressed, so a press before the credit query finishes sends the layout's initial text.
 */
package com.yy.huanjubao.credit.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseTradeActivity;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.hjbview.widget.XListView;
import com.yy.huanjubao.common.json.JsonManager;
import com.yy.huanjubao.credit.model.UserCreditHistoryInfo;
import com.yy.huanjubao.pay.api.TradeApi;
import com.yy.huanjubao.user.api.UserApi;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.InterfaceUtils;

import java.util.ArrayList;
import java.util.Map;

public class CreditHomeActivity extends BaseTradeActivity {

	
	private TextView textCreditHomeAvailableAmt;
	private TextView textCreditHomeRepaymentAmt;
	private TextView textCreditHomeCreditAmt;
	private TextView textCreditHomeCreditAmt11;
	private Button btnCreditHomeCreditActive;
	private TextView textCreditHomeCreditRepayment;
	
	private LinearLayout layoutCreditHome11,layoutCreditHome22;
	
	/*
	 * 历史交易记录
	 * */
	private XListView mListView;
	/**
	 * The adapter starts with an empty list. Its rows are replaced only when a history load
	 * returns at least one record.
	 */
	private UserCreditHistoryListAdapter adapter;
	@Override
	protected int getLayoutId() {
		return R.layout.a_fun_credit_home;
	}
	@Override
	protected void init() {
		textCreditHomeAvailableAmt = (TextView)this.findViewById(R.id.textCreditHomeAvailableAmt);
		textCreditHomeRepaymentAmt = (TextView)this.findViewById(R.id.textCreditHomeRepaymentAmt);
		textCreditHomeCreditAmt = (TextView)this.findViewById(R.id.textCreditHomeCreditAmt);
		textCreditHomeCreditAmt11 = (TextView)this.findViewById(R.id.textCreditHomeCreditAmt11);
		textCreditHomeCreditRepayment = (TextView)this.findViewById(R.id.textCreditHomeCreditRepayment);
		btnCreditHomeCreditActive = (Button)this.findViewById(R.id.btnCreditHomeCreditActive);
		layoutCreditHome11 = (LinearLayout)this.findViewById(R.id.layoutCreditHome11);
		layoutCreditHome22 = (LinearLayout)this.findViewById(R.id.layoutCreditHome22);
		
		mListView = (XListView)this.findViewById(R.id.creditHomeListView);

		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(new OnListViewDragListener());
		adapter=new UserCreditHistoryListAdapter(tradeActivity.getApplicationContext(),new ArrayList<>());
		mListView.setAdapter(adapter);
		
		//查看还款提醒
		textCreditHomeCreditRepayment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextActivity(CreditRepayActivity.class);
			}
		});
		
		btnCreditHomeCreditActive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(tradeActivity,CreditActiveVerifyActivity.class);
				intent.putExtra("loginUser", mLoginUser);
				// This value comes from the text view that queryUserCreditInfo fills, not from a
				// separate request.
				intent.putExtra("totalCredit",textCreditHomeCreditAmt.getText().toString());
				tradeActivity.startActivity(intent);
				tradeActivity.finish();
			}
		});
		
		initData();
	}
	
/**
 * The three loads run concurrently and update disjoint views, so their completion order does not
 * matter.
 */
private void initData() {
	//激活信息查询
	CallAPIThread.excuteNewThread(queryUserCreditIsAllowAc, tradeActivity);
	//用户信用额度信息查询
	CallAPIThread.excuteNewThread(queryUserCreditInfo, tradeActivity);
	//查询用户用信记录
	new CreditHistoryTask().execute();
}


// 用户信用额度信息查询
	Runnable queryUserCreditInfo = new Runnable() {					
		@Override
		public void run() {
			final ResponseResult infoResult=UserApi.queryUserCreditInfo(tradeActivity,mLoginUser.getAccountId());
			if(infoResult.getResultCode()==0){
				
				final Map<String,String> infoMap=InterfaceUtils.getResponseResult(infoResult.getJsonData());
				tradeActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						String availableCredit = infoMap.get("availableCredit");
						String paymentAmount = infoMap.get("paymentAmount");
						String totalCredit = infoMap.get("totalCredit");
						textCreditHomeAvailableAmt.setText(availableCredit);//可用金额
						textCreditHomeRepaymentAmt.setText(paymentAmount);
						textCreditHomeCreditAmt.setText(totalCredit);
						textCreditHomeCreditAmt11.setText("信用额度  "+totalCredit);
						// The repayment link is shown unless the amount string is exactly "0.00".
						// For example, "12.50" shows it, and so would "0" or a missing (null)
						// value. The link is never hidden again once shown.
						if(!"0.00".equals(paymentAmount)){
							textCreditHomeCreditRepayment.setVisibility(View.VISIBLE);
						}
					}
				});
				
			}else{
				// On a non-zero result code, the code is handed to showMessage and the amount
				// views keep their previous text.
				showMessage(infoResult.getResultCode());
			}
			
		}
	};
	//激活信息查询
		Runnable queryUserCreditIsAllowAc = new Runnable() {					
			@Override
			public void run() {
				final ResponseResult infoResult=UserApi.queryUserCreditIsAllowAc(tradeActivity,mLoginUser.getAccountId());
				if(infoResult.getResultCode()==0){
					
					final Map<String,String> infoMap=InterfaceUtils.getResponseResult(infoResult.getJsonData());
					tradeActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							String state = infoMap.get("state");
							// State "1" reveals the first panel and "2" the second; any other
							// value reveals neither. Visibility is only ever set to VISIBLE here.
							if("1".equals(state)){
								layoutCreditHome11.setVisibility(View.VISIBLE);
							}else if("2".equals(state)){
								layoutCreditHome22.setVisibility(View.VISIBLE);
							}
						}
					});
					
				}else{
					showMessage(infoResult.getResultCode());
				}
				
			}
		};
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread and show and dismiss the progress dialog
	 * around the background query in doInBackground. Each refresh creates a new task with its own
	 * dialog.
	 */
	class CreditHistoryTask extends AsyncTask<Void, Void, UserCreditHistoryInfo>{
		private ProgressDialog pd;
		
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(tradeActivity);
			pd.setMessage("数据加载中..");
			pd.show();
		};
		
		
		@Override
		protected UserCreditHistoryInfo doInBackground(Void... params) {
			ResponseResult responseResult= TradeApi.queryUserCreditHistory(tradeActivity);
			
			// The list is parsed only when the code is 0. onPostExecute reads result.list only on
			// that same code, so the list is not touched on failure.
			UserCreditHistoryInfo info=new UserCreditHistoryInfo();
			info.code=responseResult.getResultCode();
			info.msg=responseResult.getMsg();
			if(info.code== 0){
				String json=responseResult.getJsonData();
				info.list= JsonManager.parseUserCreditHistory(json);
			}
			return info;
		}
		
		@Override
		protected void onPostExecute(UserCreditHistoryInfo result) {
			try{
				if(result.code== 0 ){
					// An empty result shows a centered toast and leaves the adapter unchanged, so
					// rows from an earlier load stay on screen.
					if(result.list.size()==0 ){
						Toast toast= Toast.makeText(tradeActivity,"最近没有任何记录呢~", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else{
						adapter.setList(result.list);
						adapter.notifyDataSetChanged();
					}
				}else{
					// On failure, the server message is appended to the toast text. If the message
					// is null, string concatenation shows it as "null".
					Toast toast=  Toast.makeText(tradeActivity,"数据加载失败:"+result.msg,Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				// This ends the pull-refresh animation after both success and failure. It is
				// skipped if an earlier line throws, but the finally block still dismisses the
				// dialog.
				mListView.stopRefresh();
			}finally{
				if(pd!=null && pd.isShowing()){
					pd.dismiss();
				}
			}
							
		}
	}
	
	class OnListViewDragListener implements XListView.IXListViewListener{

		@Override
		public void onRefresh() {
			new CreditHistoryTask().execute();
		}

		@Override
		public void onLoadMore() {
			// There is no paging: load-more stops at once and replaces the footer hint with a
			// pointer to the website.
			mListView.stopLoadMore();
			mListView.getmFooterView().getmHintView().setText("更多历史记录，请访问pay.example");		
		}
	}

}
