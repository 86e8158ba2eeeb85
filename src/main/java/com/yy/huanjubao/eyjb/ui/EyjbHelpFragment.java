/*
 * Inflates the help layout and wires two text views. One opens EyjbRuleActivity with an empty
 * extras bundle; the other opens WebviewActivity with a title and a page address under the "title"
 * and "url" keys.
 */
package com.yy.huanjubao.eyjb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragment;
import com.yy.huanjubao.common.WebviewActivity;

/**
 * 一元聚宝“帮助”页：活动说明，另可查看用户协议和规则
 */
public class EyjbHelpFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent, so the container does not apply any layout parameters set on
		// the root of the layout file.
		View view = inflater.inflate(R.layout.eyjb_help_fragment, null);
		view.findViewById(R.id.tvEyjbRule).setOnClickListener(this);
		view.findViewById(R.id.tvEyjbProtocol).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvEyjbRule:
			startActivity(new Intent(mActivity, EyjbRuleActivity.class).putExtras(new Bundle()));
			break;
		case R.id.tvEyjbProtocol:
			Intent webIntent = new Intent(mActivity, WebviewActivity.class);
			webIntent.putExtra("title", "用户协议");
			webIntent.putExtra("url", "https://static.example/front/static/protocol.html");
			startActivity(webIntent);
			break;
		default:
			break;
		}
	}
}
