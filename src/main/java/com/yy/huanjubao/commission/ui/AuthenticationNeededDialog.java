/*
 * Shows a two-button AlertDialog: the positive button dismisses it and opens ZMXYActivity, and the
 * negative button only dismisses it.
 */
package com.yy.huanjubao.commission.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.yy.huanjubao.user.ui.ZMXYActivity;

/**
 * 佣金提现前还没通过实名认证时的提示，可直接去实名认证
 */
public class AuthenticationNeededDialog {

	public static void show(final Context context) {
		// AlertDialog needs a context that can host a window, in practice an Activity. The same
		// context then starts ZMXYActivity.
		new AlertDialog.Builder(context)
				.setTitle("需要实名认证")
				.setMessage("佣金提现需要先通过实名认证")
				.setPositiveButton("去认证", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						context.startActivity(new Intent(context, ZMXYActivity.class));
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}
}
