/*
 * Plugs a vertical ScrollView into the pull-to-refresh base, reporting the vertical axis and
 * deciding when the top or bottom of the content is reached.
 */
package com.yy.huanjubao.common.hjbview.refleshhsv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView with pull to refresh; by default pulling down at the top refreshes.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshScrollView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshScrollView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    protected int getPullToRefreshScrollDirection() {
        return VERTICAL;
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context);
        // fillViewport stretches a short child to fill the view's height.
        scrollView.setFillViewport(true);
        return scrollView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Only scroll position 0, the very top, allows a pull from the start.
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView sv = getRefreshableView();
        View child = sv.getChildAt(0);
        // The bottom is reached at child height minus view height, so a 2400 px child in an 1800
        // px view is ready from scrollY 600; with no child the end is always ready.
        return child == null || sv.getScrollY() >= child.getHeight() - sv.getHeight();
    }
}
