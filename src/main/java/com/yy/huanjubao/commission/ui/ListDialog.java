/*
 * Pops up a list of KeyValuePair entries in a dialog and reports a tapped row to the caller with
 * its position and pair. As with the result dialog, it shows first, then sizes the window and
 * installs the inflated view holding the ListView.
 */
package com.yy.huanjubao.commission.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.commission.adapter.ListDialogAdapter;
import com.yy.huanjubao.common.KeyValuePair;

import java.util.List;

public class ListDialog {
	public static void show(Activity activity,List<KeyValuePair> list,SelectItemListener listener){
		final View view = LayoutInflater.from(activity).inflate(R.layout.list_dialog, null);
		final AlertDialog dlg = new AlertDialog.Builder(activity).create();
		dlg.setView(LayoutInflater.from(activity).inflate(R.layout.list_dialog, null));
		// Tapping outside closes the dialog without any listener call.
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		ListView lvist = (ListView) view.findViewById(R.id.lvist);
		final ListDialogAdapter adapter = new ListDialogAdapter(activity, list);
		lvist.setAdapter(adapter);
		lvist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row is read back from the adapter by position; the dialog stays open, and
				// the listener gets it to decide whether to close it, while a null listener makes
				// taps do nothing.
				KeyValuePair pair = (KeyValuePair) adapter.getItem(position);
				if(listener!=null){
					listener.onSelectItem(dlg, position, pair);
				}
			}
		});
		
		Window window = dlg.getWindow();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		int marginLeftRight = (int) (100f * (metrics.densityDpi / 160f));
		int width = metrics.widthPixels - marginLeftRight;
		// The window is 300dp tall, e.g. 600 px at densityDpi 320, and as wide as the screen minus
		// 100dp.
		int height = (int) (300f * (metrics.densityDpi / 160f));
		window.setLayout(width, height);
		window.setContentView(view);
		window.setSoftInputMode(5);
	}
	
	public static interface SelectItemListener{
		void onSelectItem(Dialog dialog,int p,KeyValuePair pair);
	}
}
