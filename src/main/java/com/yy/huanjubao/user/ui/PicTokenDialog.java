/*
 * Shows a picture-code input dialog for a login result, lets the user type the code, and can fetch
 * a new picture through OpenUdbSdk. The current picture id lives in a static field: show sets it
 * from the LoginAck2, a refresh replaces it, and OK hands it with the typed text to the caller's
 * listener, whose return value decides whether the dialog closes. SDK callbacks are moved to the
 * UI thread and dropped when a BaseFragmentActivity host reports it was destroyed.
 */
package com.yy.huanjubao.user.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.callback.OnResultListener;
import com.yy.android.udbopensdk.entity.GetPicCodeAck;
import com.yy.android.udbopensdk.entity.LoginAck2;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragmentActivity;
import com.yy.huanjubao.util.UiThreadExecutor;

public class PicTokenDialog {

	/**
	 * Static, so all dialogs share it and the latest show or refresh sets the id that OK sends.
	 */
	private static String picId;
	/**
	 * 图片令牌弹出对话框
	 * @param activity
	 */
	public static void show(final Activity activity, LoginAck2 result, final PicTokenComfirmListener listener){
		picId = result.picId;

		View view = LayoutInflater.from(activity).inflate(R.layout.pic_token_input_dialog, null);
		View vCancel = view.findViewById(R.id.tvCancle);
		final View vOk = view.findViewById(R.id.tvOk);
		final View tvReflesh = view.findViewById(R.id.tvReflesh);
		final ImageView ivPicCode = (ImageView) view.findViewById(R.id.ivPicCode);
		final EditText etDynamicToken = (EditText) view.findViewById(R.id.etDynamicToken);

		// decodeByteArray returns null for undecodable bytes, which leaves the image empty.
		Bitmap bm = BitmapFactory.decodeByteArray(result.picData, 0, result.picData.length);
		ivPicCode.setImageBitmap(bm);
		// 消除背景色干扰
		ivPicCode.setBackgroundColor(0xffffff);

		final AlertDialog dlg = new AlertDialog.Builder(activity).create();

		/**
		 * 先设置内容再显示，以便对话框中能弹出输入键盘
		 */
		dlg.setView(LayoutInflater.from(activity).inflate(R.layout.pic_token_input_dialog, null));
		dlg.show();

		// 放在show后面才可以
		final Window window = dlg.getWindow();
		DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
		// Converts dp to pixels: at densityDpi 320 the factor is 2, so the margin is 32px and the
		// height below is 400px.
		int marginLeftRight = (int) (16 * (displayMetrics.densityDpi / 160f));
		int dialogWidth = (displayMetrics.widthPixels - marginLeftRight);
		int dialogHeight = (int) (200 * (displayMetrics.densityDpi / 160f));
		window.setLayout(dialogWidth, dialogHeight);
		// Replaces the content passed to setView with the view whose widgets received the
		// listeners below.
		window.setContentView(view);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		vCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		vOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					// With a null listener OK does nothing and the dialog stays open.
					boolean isDismiss = listener.onComfirmInput(picId, etDynamicToken.getText().toString());
					if(isDismiss){
						dlg.dismiss();
					}
				}
			}
		});

		tvReflesh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				OpenUdbSdk.INSTANCE.refreshIdentifyCode(new OnResultListener() {
					@Override
					public void onResult(final IUdbResult result) {
						UiThreadExecutor.runTask(new Runnable() {
							@Override
							public void run() {
								// Hosts that are not BaseFragmentActivity skip the destroyed
								// check.
								if(activity instanceof BaseFragmentActivity){
									if(((BaseFragmentActivity) activity).isActivityDestroyed())
										return;
								}
								// A null result keeps the current picture and id.
								if(result == null){
									// 网络错
								}else{
									if(result instanceof GetPicCodeAck){
										GetPicCodeAck getPicCodeAck = (GetPicCodeAck) result;
										// The new id replaces the static one, so the next OK sends
										// the id that matches the shown picture.
										PicTokenDialog.picId = ((GetPicCodeAck)result).strInternalId;
										// 处理更新图片
										Bitmap bm = BitmapFactory.decodeByteArray(getPicCodeAck.imgByte, 0, getPicCodeAck.imgByte.length);
										ivPicCode.setImageBitmap(bm);
										// 消除背景色干扰
										ivPicCode.setBackgroundColor(0xffffff);
									}else{
										// 非图片验证码结果，不处理
									}
								}
							}
						});
					}

					@Override
					public void onFail(final String errorMsg) {
						UiThreadExecutor.runTask(new Runnable() {
							@Override
							public void run() {
								if(activity instanceof BaseFragmentActivity){
									if(((BaseFragmentActivity) activity).isActivityDestroyed())
										return;
								}
								// The empty-string prefix turns a null errorMsg into the text
								// "null".
								Toast.makeText(activity, ""+errorMsg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
			}
		});
	}

	public interface PicTokenComfirmListener{
		/**
		 * Return true to close the dialog, false to keep it open for another try.
		 */
		boolean onComfirmInput(String picId, String inputCode);
	}
}
