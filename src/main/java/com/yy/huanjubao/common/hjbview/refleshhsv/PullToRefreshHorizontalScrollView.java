/*
 * Wraps a HorizontalScrollView in the pull-to-refresh base, reporting the horizontal axis as the
 * pull direction and deciding when each end of the scroll range is reached. A pull from the start
 * is allowed only at scroll position 0, and a pull from the end only once the single child has
 * been scrolled fully into view.
 */
package com.yy.huanjubao.common.hjbview.refleshhsv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView with pull to refresh: pulling right at the left end is a pull from the
 * start, pulling left at the right end a pull from the end.
 */
public class PullToRefreshHorizontalScrollView extends PullToRefreshBase<HorizontalScrollView> {

    public PullToRefreshHorizontalScrollView(Context context) {
        super(context);
    }

    public PullToRefreshHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshHorizontalScrollView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshHorizontalScrollView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    protected int getPullToRefreshScrollDirection() {
        return HORIZONTAL;
    }

    @Override
    protected HorizontalScrollView createRefreshableView(Context context, AttributeSet attrs) {
        // The attrs passed in are not applied; the view is built in code with its scrollbar
        // hidden.
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        return scrollView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollX() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        HorizontalScrollView sv = getRefreshableView();
        View child = sv.getChildAt(0);
        // The farthest scroll is child width minus view width, so a 1500 px child in a 1080 px
        // view is ready from scrollX 420. A child narrower than the view gives a negative limit
        // and is always ready, and with no child the end counts as ready.
        return child == null || sv.getScrollX() >= child.getWidth() - sv.getWidth();
    }
}
