/*
 * Supplies a ListView whose footer is a LoadingLayout inside a FrameLayout, and adds footer
 * bookkeeping on top of the base class. startLoading and updateFooter pick the footer's label from
 * isPullLoading and mNoMoreData. The scroll listener starts a load when a scroll settles at the
 * end, and both that path and a pull-up go through the same startLoading guard.
 */
package com.yy.huanjubao.common.hjbview.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A ListView with pull-down refresh. With scroll load enabled the list ends in a footer, and
 * scrolling to it calls onPullUpToRefresh while more data may come; setHasMoreData(false) makes
 * the footer show the no-more text instead. A new pull-down refresh expects more data again.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    private LoadingLayout mFooterLayout;
    private boolean mNoMoreData;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // By the time this runs, the base constructor has already called createRefreshableView, so
        // the footer exists and is hidden here.
        setScrollLoadEnabled(false);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setOnScrollListener(this);
        mFooterLayout = new LoadingLayout(context, false);
        FrameLayout footerContainer = new FrameLayout(context);
        footerContainer.addView(mFooterLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        // The false flag makes the footer row unselectable.
        listView.addFooterView(footerContainer, null, false);
        return listView;
    }

    @Override
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        super.setScrollLoadEnabled(scrollLoadEnabled);
        if (mFooterLayout != null) {
            mFooterLayout.setVisibility(scrollLoadEnabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * false: the footer shows the no-more text and scrolling to it loads nothing.
     */
    public void setHasMoreData(boolean hasMoreData) {
        mNoMoreData = !hasMoreData;
        updateFooter();
    }

    public void setNoMoreDataStr(String noMoreDataStr) {
        mFooterLayout.setNoMoreText(noMoreDataStr);
        updateFooter();
    }

    @Override
    public void onPullUpRefreshComplete() {
        super.onPullUpRefreshComplete();
        updateFooter();
    }

    @Override
    protected void startRefreshing() {
        // A fresh refresh clears the no-more state so the end of the list can load again.
        setHasMoreData(true);
        super.startRefreshing();
    }

    @Override
    protected void startLoading() {
        // Checked here as well as in the base, so the footer never shows the loading text for a
        // load that will not start.
        if (mNoMoreData || isPullLoading()) {
            return;
        }
        mFooterLayout.setState(LoadingLayout.STATE_REFRESHING);
        super.startLoading();
    }

    private void updateFooter() {
        // Order of precedence: loading, then no more data, then the idle text.
        if (isPullLoading()) {
            mFooterLayout.setState(LoadingLayout.STATE_REFRESHING);
        } else {
            mFooterLayout.setState(mNoMoreData ? LoadingLayout.STATE_NO_MORE : LoadingLayout.STATE_RESET);
        }
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView listView = getRefreshableView();
        Adapter adapter = listView.getAdapter();
        // An empty or unset list counts as ready in both directions, so it can still be pulled.
        if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
            return true;
        }
        // Ready only when item 0 is shown and its top edge is not scrolled above the top padding;
        // a top of -5 with no padding fails.
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView listView = getRefreshableView();
        Adapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
            return true;
        }
        // Once a footer is added, the list returns a wrapping adapter whose count includes the
        // footer row, so this is true when the footer is in view.
        return listView.getLastVisiblePosition() >= adapter.getCount() - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only idle and fling states count; scrolling with a finger on the screen does not start a
        // load.
        if (isScrollLoadEnabled() && !mNoMoreData
                && (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
                && isReadyForPullUp()) {
            startLoading();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
