/*
 * Shows a confirmation dialog with the bank name, account and card holder, and calls the
 * listener's onOK with the dialog when OK is pressed. show creates and displays an AlertDialog,
 * fills the text views and wires the buttons on contentView, then sizes the window and sets
 * contentView as the window's content. Cancel only closes the dialog.
 */
package com.yy.huanjubao.commission.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.yy.huanjubao.app.R;

/**
 * 修改银行卡资料确认对话框
 */
public class CommissionModifyBankCardComfirmDialog {
	
	public static void show(final Context context,String bankName,String bankAccount,String userName,final ResultListener listener){
		
		final View contentView = LayoutInflater.from(context).inflate(R.layout.commission_modify_bank_card_comfirm_dialog, null);
		
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setView(LayoutInflater.from(context).inflate(R.layout.commission_modify_bank_card_comfirm_dialog, null));
		alertDialog.show();
		
		View btnOk = contentView.findViewById(R.id.btnOk);
		View btnCancle = contentView.findViewById(R.id.btnCancle);
		TextView tvBank = (TextView) contentView.findViewById(R.id.tvBank);
		TextView tvUserName = (TextView) contentView.findViewById(R.id.tvUserName);
		
		// Example: bankName "Bank" and bankAccount "123" are shown as "Bank(123)".
		tvBank.setText(bankName+"("+bankAccount+")");
		tvUserName.setText("持卡人: "+userName);
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before onOK, so the listener gets an already closed
				// dialog; with a null listener OK just closes it.
				alertDialog.dismiss();
				if(listener!=null){
					listener.onOK(alertDialog);
				}
			}
		});
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		
		Window window = alertDialog.getWindow();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics(); //取得屏幕的密度和宽度
		// 100 dp of total side margin and a 220 dp height are converted to pixels. Example: at
		// densityDpi 320 the factor is 2, so on a 1080-pixel-wide screen the width is 880 and the
		// height 440.
		int dialogMarginLeftRight = (int) (100 * (metrics.densityDpi/160f)); //动态改变对话框的显示大小
		int dialogWidth = metrics.widthPixels-dialogMarginLeftRight;
		int dialogHeight = (int) (220 * (metrics.densityDpi/160f));
		window.setLayout(dialogWidth, dialogHeight);
		window.setContentView(contentView);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	 
	/**
	 * Called only on confirmation.
	 */
	public interface ResultListener{
		public void onOK(Dialog dialog);
	}
}
