/*
 * Shows a result dialog for a commission-to-Y-coin conversion with the amount, points and
 * commission filled in, and hands its two buttons back to the caller through ResultListener. show
 * first displays the dialog, then wires the inflated view, sizes the window and installs that view
 * as content.
 */
package com.yy.huanjubao.commission.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.yy.huanjubao.app.R;

public class CommissionToYBResultDialog {
	public static void show(Context context,String amount,String curPoint,String commission,ResultListener listener){
		// This inflation is the one whose buttons and texts are wired below and that
		// setContentView finally shows.
		final View view = LayoutInflater.from(context).inflate(R.layout.commission_to_yb_result_dialog, null);
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setView(LayoutInflater.from(context).inflate(R.layout.commission_to_yb_result_dialog, null));
		dlg.show();
		View btnOk = view.findViewById(R.id.btnOk);
		View btnRechange = view.findViewById(R.id.btnRechange);
		TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);
		TextView tvCutPoint = (TextView) view.findViewById(R.id.tvCutPoint);
		TextView tvCommission = (TextView) view.findViewById(R.id.tvCommission);
		tvAmount.setText(amount+" Y币");
		tvCutPoint.setText(curPoint+" 元");
		tvCommission.setText(commission+" 元");
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button dismisses before notifying, so the listener receives an already
				// dismissed dialog; with a null listener the button only closes it.
				dlg.dismiss();
				if(listener!=null){
					listener.onOK(dlg);
				}
			}
		});
		btnRechange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				if(listener!=null){
					listener.onReChange(dlg);
				}
			}
		});

		Window window = dlg.getWindow();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Converts 100dp to pixels: at densityDpi 320 the factor is 2, so a 720 px wide screen
		// gives a 520 px wide, 400 px tall window.
		int marginLeftRight = (int) (100f * (metrics.densityDpi / 160f));
		int width = metrics.widthPixels - marginLeftRight;
		int height = (int) (200f * (metrics.densityDpi / 160f));
		window.setLayout(width, height);
		window.setContentView(view);
		window.setSoftInputMode(5);
	}
	
	public static interface ResultListener{
		void onOK(Dialog dialog);
		void onReChange(Dialog dialog);
	}
}
