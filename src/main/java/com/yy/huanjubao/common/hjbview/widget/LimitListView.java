/*
 * Caps a ListView's measured height: onMeasure rewrites the height spec to AT_MOST the limit
 * before ListView measures, so the list wraps its rows up to that height and scrolls past it.
 */
package com.yy.huanjubao.common.hjbview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView that is as tall as its rows but never taller than the limit set with setLimitHeight;
 * beyond that it scrolls. A limit of 0 or less means no limit.
 */
public class LimitListView extends ListView {

    private int limitHeight;

    public LimitListView(Context context) {
        super(context);
    }

    public LimitListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LimitListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLimitHeight(int limitHeight) {
        this.limitHeight = limitHeight;
        // requestLayout makes a new limit take effect on the next measure pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (limitHeight > 0) {
            int mode = View.MeasureSpec.getMode(heightMeasureSpec);
            int size = View.MeasureSpec.getSize(heightMeasureSpec);
            // Inside a ScrollView the spec is UNSPECIFIED and the limit alone applies; otherwise
            // the smaller of limit and parent size wins, so limit 600 with parent size 1000 gives
            // AT_MOST 600.
            int limit = mode == View.MeasureSpec.UNSPECIFIED ? limitHeight : Math.min(limitHeight, size);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(limit, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
