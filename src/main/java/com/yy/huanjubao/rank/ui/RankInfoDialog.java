/*
 * show turns the search answer's JSON body into a string map, fills the dialog's texts and avatar
 * from its keys and wires the close button. A missing nick or yyno shows as empty text. rankText
 * turns each period's raw rank into display text.
 */
package com.yy.huanjubao.rank.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.rank.model.RankSingleInfo;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;

import java.util.Map;

/**
 * 排行搜索结果：昵称、YY号、头像和日/周/月名次（dayIndex、weekIndex、monthIndex，没有名次显示“未上榜”）
 */
public class RankInfoDialog {

	public static void show(Activity c, RankSingleInfo info) {
		// Every value shown comes from this one map, keyed by nick, yyno, hdlogo, dayIndex,
		// weekIndex and monthIndex.
		Map<String, String> data = InterfaceUtils.getResponseResult(info.getJsonData());
		View view = LayoutInflater.from(c).inflate(R.layout.rank_info_dialog, null);
		// Closes on a tap outside as well as through the close button.
		final AlertDialog dlg = new AlertDialog.Builder(c).setView(view).create();
		dlg.setCanceledOnTouchOutside(true);

		((TextView) view.findViewById(R.id.tvName)).setText(data.get("nick"));
		((TextView) view.findViewById(R.id.tvYYNo)).setText("YY号:" + (data.get("yyno") == null ? "" : data.get("yyno")));
		((TextView) view.findViewById(R.id.tvDayRank)).setText(rankText(data.get("dayIndex")));
		((TextView) view.findViewById(R.id.tvWeekRank)).setText(rankText(data.get("weekIndex")));
		((TextView) view.findViewById(R.id.tvMonthRank)).setText(rankText(data.get("monthIndex")));

		// The default avatar covers loading, failure and a missing address. The image is cached in
		// memory and on disk and drawn with 90-pixel rounded corners.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.morentouxiang)
				.showImageOnFail(R.drawable.morentouxiang)
				.showImageForEmptyUri(R.drawable.morentouxiang).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(90)).build();
		ImageLoader.getInstance().displayImage(data.get("hdlogo"), (ImageView) view.findViewById(R.id.ivHead), options);

		view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	private static String rankText(String index) {
		// "12" gives 第12名, while null, blank, "abc", "0" or "-3" all give 未上榜. The checks run in
		// order, so parseInt only sees text that isInteger has already accepted.
		if (HJBStringUtils.isBlank(index) || !HJBStringUtils.isInteger(index) || Integer.parseInt(index) <= 0) {
			return "未上榜";
		}
		return "第" + index + "名";
	}
}
