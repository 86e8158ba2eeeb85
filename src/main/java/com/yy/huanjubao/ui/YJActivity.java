/*
 * Shows the user's commission balance. onCreate shows a cancelable loading dialog and starts
 * GetYJ; its background step calls TradeApi.getYBBalance and its UI-thread step fills tvMyYJYuan.
 * The dialog is dismissed after either outcome.
 */
package com.yy.huanjubao.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.huanjubao.api.ResponseResult;
import com.yy.huanjubao.api.TradeApi;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.util.InterfaceUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 获取佣金界面
 */
public class YJActivity extends FragmentActivity {
	private FragmentActivity mActivity;
	
	private ProgressDialog mProgressDialog;
	/** 佣金余额 **/
	private TextView tvMyYJYuan;
	private View btnYJBack;
	private static String LOG_TAG="YJActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity=this;
		setContentView(R.layout.a_yj);
		mProgressDialog=new ProgressDialog(mActivity);
		mProgressDialog.setMessage("正在加载数据..");
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();

		tvMyYJYuan=(TextView)findViewById(R.id.tvMyYJYuan);
		
		btnYJBack=findViewById(R.id.btnYJBack);
		btnYJBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		//获取佣金余额
		new GetYJ().execute();
		
	}
	/**
	 * An inner AsyncTask, so both steps reach mActivity, the dialog and tvMyYJYuan directly.
	 */
	class GetYJ extends AsyncTask<Void,Void,ResponseResult>{

		@Override
		protected ResponseResult doInBackground(Void... arg) {
			return TradeApi.getYBBalance(mActivity);
		}
		@Override
		protected void onPostExecute(ResponseResult res) {
			// The reply is parsed and logged before the result code is checked, so it is logged on
			// failure as well.
			Map<String,String> data=InterfaceUtils.getResponseResult(res.getJsonData());
			Log.i(LOG_TAG, "GetYJ "+data.toString());
			if(res.getResultCode()!=0){
				Toast.makeText(mActivity, "获取佣金余额失败"+res.getResultCode(),Toast.LENGTH_SHORT).show();
			}else{
				// Only the commission entry is shown, with 元 appended, so 12.50 becomes 12.50元; if
				// that key is absent, the text view keeps its layout value.
				Set<String> keys=data.keySet();
				Iterator<String> iterator=keys.iterator();
				while(iterator.hasNext()){
					String key=iterator.next();
					if(key.equals("commission")){
						tvMyYJYuan.setText(data.get(key)+"元");
					}
				}
			}
			
			mProgressDialog.dismiss();
		}
		
	}
}
