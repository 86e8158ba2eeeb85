/*
 * Shows a dialog, sized to the screen width and asking for the soft keyboard, where the user types
 * a YY number. A non-blank entry closes the dialog and goes to RankSearchListener. Any dismissal
 * hides the keyboard after a short delay.
 */
package com.yy.huanjubao.rank.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.util.HJBStringUtils;

public class RankSearchDialog {
	
	public static void show(final Activity c,final RankSearchListener listener){
	
		final View view = LayoutInflater.from(c).inflate(R.layout.rank_search_dialog, null);
		final AlertDialog dlg = new AlertDialog.Builder(c).create();
		dlg.setView(LayoutInflater.from(c).inflate(R.layout.rank_search_dialog, null));
		
		dlg.setCanceledOnTouchOutside(true);
		// Shown before the window is configured because showing an AlertDialog installs its own
		// content; setContentView below replaces it with view, whose button and field carry the
		// listeners.
		dlg.show();
		
		View btnSearch = view.findViewById(R.id.btnSearch);
		final EditText etKeyWord = (EditText)view.findViewById(R.id.etKeyword);
		
		//输入法监听
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				//隐藏输入法
				Handler mHandler = new Handler();
				// Runs 200 ms after dismissal; any exception, such as no view having focus, is
				// ignored.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						try {
							InputMethodManager mInputMethodManager = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
							mInputMethodManager.hideSoftInputFromWindow(c.getCurrentFocus()
									.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						} catch (Exception e) {
						}						
					}
				}, 200);
			}
		});

		
		// Without a listener the button only closes the dialog. A blank keyword keeps it open with
		// a toast. Otherwise the dialog is dismissed before the listener runs.
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null){
					String keyword = etKeyWord.getText().toString();
					if(HJBStringUtils.isBlank(keyword)){
						Toast.makeText(c, "请输入YY号码", Toast.LENGTH_SHORT).show();
					}else{
						dlg.dismiss();
						listener.onSearch(keyword);
					}
				}else{
					dlg.dismiss();
				}
			}
		});
		Window window = dlg.getWindow();		
		DisplayMetrics metrics = c.getResources().getDisplayMetrics();
		// 90 dp of total side margin in pixels: at densityDpi 320 this is 180 px, so a 720 px wide
		// screen gives a 540 px wide dialog.
		int margin_left_right = (int)((float)90*(metrics.densityDpi/160f));
		int dialogWidth = metrics.widthPixels-margin_left_right;
		int dialogHeight = (int)((float)200*(metrics.densityDpi/160f));
		window.setLayout(dialogWidth, LayoutParams.WRAP_CONTENT);		
		
		window.setContentView(view);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	
	/**
	 * 搜索监听器
	 *
	 */
	public interface RankSearchListener{
		public void onSearch(String keyword);
	}
}
