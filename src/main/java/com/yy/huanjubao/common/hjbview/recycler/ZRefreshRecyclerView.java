/*
 * Adds pull-to-refresh by working inside a PullRefreshView parent. On its first layout it removes
 * itself from that parent, hands itself over with setTagetView and registers as the parent's
 * refresh listener. A refresh sets loading, clears noMore so the footer row counts again, and
 * calls IRefreshListener.refreshData. The caller ends the refresh with refreshFinish.
 */
package com.yy.huanjubao.common.hjbview.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;

public class ZRefreshRecyclerView extends ZLoadRecyclerView implements PullRefreshView.OnRefreshListener {

    private PullRefreshView refreshLayout;

    private boolean hasSetRefreshLayout;
    private IRefreshListener refreshListener;

    public ZRefreshRecyclerView(Context context) {
        super(context);
        init();
    }

    public ZRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZRefreshRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs once. The flag is set even when the parent is not a PullRefreshView, so a later
        // reparenting is not picked up.
        if (!hasSetRefreshLayout) {
            hasSetRefreshLayout = true;
            ViewParent parent = getParent();
            if (parent != null && parent instanceof PullRefreshView) {
                refreshLayout = (PullRefreshView) parent;
                refreshLayout.removeView(this);
                refreshLayout.setTagetView(this);
                refreshLayout.setOnRefreshListener(this);
            }
        }
    }

    @Override
    public void onRefresh(PullRefreshView startTag) {
        // Ignored while loading. Setting the flag also blocks load-more until refreshFinish clears
        // it.
        if (refreshListener != null && !isLoading()) {
            setLoading(true);
            setNoMore(false);
            refreshListener.refreshData(this);
        }
    }

    public IRefreshListener getRefreshListener() {
        return refreshListener;
    }

    public void setRefreshListener(IRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void refreshFinish() {
        setLoading(false);
        if (refreshLayout != null) {
            refreshLayout.refreshFinish();
        }
    }

    public interface IRefreshListener {
        void refreshData(ZRefreshRecyclerView recyclerView);
    }
}
