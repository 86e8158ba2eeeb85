/*
 * Inflates its own item layout into itself and, whatever size the parent offers, measures as a
 * square whose side is a quarter of the display width.
 */
package com.yy.huanjubao.common.hjbview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.yy.huanjubao.app.R;

/**
 * A square tile, a quarter of the screen width on each side, showing an activity's image
 * (ivIcon), its progress (pbProcess) and what remains (tvRemainCount); the home screen puts a row
 * of them in QuarterScreenHeightHorizontalScrollView.
 */
public class QuarterScreenRelativeLayout extends RelativeLayout {

    public QuarterScreenRelativeLayout(Context context) {
        this(context, null);
    }

    public QuarterScreenRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.w_quarter_screen_item, this, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Both specs are EXACTLY the same size, so the parent's width and height limits are
        // ignored: on a 1080-pixel-wide screen each side is 270 px.
        int side = View.MeasureSpec.makeMeasureSpec(dm.widthPixels / 4, View.MeasureSpec.EXACTLY);
        super.onMeasure(side, side);
    }
}
