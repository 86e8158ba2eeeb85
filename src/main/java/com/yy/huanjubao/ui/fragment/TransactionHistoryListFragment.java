/*
 * Shows a pull-to-refresh list of trade records loaded by HistoryTask. The trade type stored in
 * MainActivity decides which TradeApi query runs. A load runs when the view is first created and
 * again on each pull-refresh. Load-more fetches nothing; it stops the footer and shows a hint.
 */
package com.yy.huanjubao.ui.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.yy.huanjubao.adapter.TransactionHistoyListAdapter;
import com.yy.huanjubao.api.ResponseResult;
import com.yy.huanjubao.api.TradeApi;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.json.JsonManager;
import com.yy.huanjubao.model.TransactionHistoryInfo;
import com.yy.huanjubao.ui.MainActivity;
import com.yy.huanjubao.ui.widget.XListView;

import java.util.ArrayList;

/**
 * <p>
 * Description: 充值记录
 * <br/>
 */
public class TransactionHistoryListFragment extends BaseFragment{

	private View mView;
	private TransactionHistoyListAdapter adapter;
	private static final int MAX = 20;
	private XListView mListView ;

	public TransactionHistoryListFragment() {

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent() ;
			if(parent != null) {
				parent.removeView(mView) ;
			}
		} else {
			mView = inflater.inflate(R.layout.f_tran_history_list, null);
			init();
			new HistoryTask().execute();
		}
		return mView ;
	}
	
	private void init(){
		mListView  = (XListView)mView.findViewById(R.id.listView);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(new OnListViewDragListener());
		// Starts empty; onPostExecute fills the adapter once data arrives.
		adapter = new TransactionHistoyListAdapter(mActivity, new ArrayList<>());
		mListView.setAdapter(adapter);
	}
	
	class HistoryTask extends AsyncTask<Void,Void,TransactionHistoryInfo>{
		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(mActivity);
			pd.setMessage("数据加载中..");
			pd.show();
		}
		
		@Override
		protected TransactionHistoryInfo doInBackground(Void... params) {
			// If the type is neither "ALL" nor "RECHARGE", no request is made and info is built
			// from this default object.
			ResponseResult responseResult = new ResponseResult();
			if("ALL".equals(((MainActivity)mActivity).getShowTradeType())){
				responseResult = TradeApi.querytradeApi(mActivity);
				Log.i("TransactionHistoryInfo", responseResult.toString());
			}
			if("RECHARGE".equals(((MainActivity)mActivity).getShowTradeType())){
				responseResult = TradeApi.queryRechargeApi(mActivity);
				Log.i("TransactionHistoryInfo", responseResult.toString());
			}
			TransactionHistoryInfo info = new TransactionHistoryInfo();
			info.code = responseResult.getResultCode();
			info.msg = responseResult.getMsg();
			// The list is parsed only for code 0; otherwise info.list keeps whatever
			// TransactionHistoryInfo sets by default.
			if(info.code == 0){
			String json = responseResult.getJsonData();
			info.list = JsonManager.parseHistory(json);
			
			}
			return info;
		}
		
		@Override
		protected void onPostExecute(TransactionHistoryInfo result) {
			Toast toast = null;
			try {
				if(result.code == 0){
					// An empty result only shows a toast, so rows from an earlier load stay on
					// screen.
					if(result.list.size() == 0){
						toast = Toast.makeText(mActivity, "最近没有任何记录呢~", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else{
					adapter.setList(result.list);
					adapter.notifyDataSetChanged();
					}
				}else{
					toast = Toast.makeText(mActivity,"数据加载失败:"+result.msg,Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				// Ends the pull-refresh header for both success and error results.
				mListView.stopRefresh();
			} finally {
				if(pd != null && pd.isShowing()){
					pd.dismiss();
				}
			}
			
			
		}
		
	}
	
	
	class OnListViewDragListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			// A new task each time, since an AsyncTask instance can execute only once; each
			// refresh also opens its own progress dialog.
			new HistoryTask().execute();
		}
		@Override
		public void onLoadMore() {
			// Stops the footer's loading state at once and shows a hint text instead of loading
			// another page.
			mListView.stopLoadMore();
			mListView.getmFooterView().getmHintView().setText("更多历史记录，请访问pay.yy.com") ;
		}
	}
	
	
	
	
}
