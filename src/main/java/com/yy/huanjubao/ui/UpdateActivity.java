/*
 * Empty activity: onCreate calls the superclass and sets no content view.
 */
package com.yy.huanjubao.ui;

import android.app.Activity;
import android.os.Bundle;

public class UpdateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
