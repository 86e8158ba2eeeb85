/*
 * Pull-to-refresh horizontal scroll view whose height is forced to exactly one quarter of the
 * display width; every constructor passes straight through to the parent, and only onMeasure
 * changes behavior.
 */
package com.yy.huanjubao.common.hjbview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.yy.huanjubao.common.hjbview.refleshhsv.PullToRefreshBase;
import com.yy.huanjubao.common.hjbview.refleshhsv.PullToRefreshHorizontalScrollView;

/**
 * 高度是屏幕宽度的四分之一
 *
 */
public class QuarterScreenHeightHorizontalScrollView extends PullToRefreshHorizontalScrollView{

	
	public QuarterScreenHeightHorizontalScrollView(Context context,
			PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle style) {
		super(context, mode, style);
	}

	public QuarterScreenHeightHorizontalScrollView(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
	}

	public QuarterScreenHeightHorizontalScrollView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public QuarterScreenHeightHorizontalScrollView(Context context) {
		super(context);
	}
	
	   @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
	    	   DisplayMetrics dm = getResources().getDisplayMetrics(); 
	           // The height comes from display metrics, not the parent's spec: a 1080-pixel-wide
	           // display gives an exact height of 270 pixels, and integer division drops any
	           // remainder. The width spec is passed on unchanged.
	           int h = View.MeasureSpec.makeMeasureSpec(dm.widthPixels/4, View.MeasureSpec.EXACTLY);
	           super.onMeasure(widthMeasureSpec, h);  
	    } 
}
