/*
 * Handles the button that requests an SMS verification code. A click runs a background request for
 * the logged-in user and the subclass's message type, then toasts the outcome. The button is
 * disabled at the same moment, and a separate thread counts down 60 seconds through a main-thread
 * Handler that updates the label and re-enables the button at zero. initSendMsgView must run
 * before any click or countdown, because the button field stays null until then.
 */
package com.yy.huanjubao.commission.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.commission.api.CommissionApi;
import com.yy.huanjubao.common.BaseFragmentActivity;
import com.yy.huanjubao.common.ResponseResult;

/**
 * 代理流程下的UI基类
 * 
 *         <pre>
 *                                       使用方式
 *    --继承CommissionBaseSendMsgActivity,
 *    --实现getSendMsgView
 *    --实现getMsgType 
 *    --onCreate时调用initSendMsgView方法.
 * 
 * </pre>
 * 
 */
public abstract class CommissionBaseSendMsgActivity extends BaseFragmentActivity {

	private Button btnSendMsgCode;

	/**
	 * 获取短信验证的View
	 */
	public abstract Button getSendMsgView();

	/**
	 * 获取短信的类型
	 */
	public abstract int getMsgType();

	public boolean isTWUser() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void initSendMsgView() {
		btnSendMsgCode = getSendMsgView();
		btnSendMsgCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new SendMsgCodeTask().execute();
			}
		});
	}

	/**
	 * Enabling restores the label and background. Disabling leaves the text alone, because the
	 * countdown overwrites it.
	 */
	private void swapSmsCodeState(boolean enable) {
		if (enable) {
			btnSendMsgCode.setEnabled(true);
			btnSendMsgCode.setBackgroundResource(R.drawable.btn_ok_selector);
			btnSendMsgCode.setText("发送验证码");
		} else {
			btnSendMsgCode.setEnabled(false);
			btnSendMsgCode.setBackgroundResource(R.drawable.v4);
		}
	}

	class SendMsgCodeTask extends AsyncTask<Void, Void, ResponseResult> {

		@Override
		protected void onPreExecute() {
			// The countdown starts before the request and does not depend on its result, so even
			// after a failed send the button stays disabled until the countdown ends.
			swapSmsCodeState(false);
			new Thread(new CountDownRunnable()).start();
		}

		@Override
		protected ResponseResult doInBackground(Void... params) {
			// The message type is sent as its decimal string, together with the uid of the base
			// class's logged-in user.
			return CommissionApi.sendMsgCode(CommissionBaseSendMsgActivity.this, mLoginUser.getYyUid(), String.valueOf(getMsgType()));
		}

		@Override
		protected void onPostExecute(ResponseResult result) {
			if (result.isSuccess()) {
				Toast.makeText(CommissionBaseSendMsgActivity.this, "发送短信验证码成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(CommissionBaseSendMsgActivity.this, "发送短信验证码失败:" + result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		};
	}

	class CountDownRunnable implements Runnable {
		@Override
		public void run() {
			// Worked count: max goes 60→59 before the first send, so 60 messages carry arg1 59
			// down to 0 at one-second intervals, and the 0 arrives about 59 seconds after the
			// start.
			int max = 60;
			while (max > 0) {
				max--;
				try {
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = max;
					mHanlder.sendMessage(msg);
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The Handler is created along with the activity on the main thread, so handleMessage runs
	 * there and may touch the button the countdown thread cannot.
	 */
	private Handler mHanlder = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				btnSendMsgCode.setText("剩余(" + msg.arg1 + "秒)");
				// At zero the countdown label is immediately replaced when the button is
				// re-enabled.
				if (msg.arg1 <= 0) {
					swapSmsCodeState(true);
				}
				break;
			}
		};
	};
}
