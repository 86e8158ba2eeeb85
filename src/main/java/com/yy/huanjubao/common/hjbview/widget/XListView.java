/*
 * Adds a pull-down refresh header and a load-more footer to a ListView, both driven by flags the
 * list keeps itself. onTouchEvent turns a downward drag at the top into a pull that grows the
 * header, and on release either starts a refresh or collapses it. Footer clicks and the
 * scroll-state listener both go through startLoadMore. mPullRefreshing and mPullLoading stay set
 * until the caller ends them with stopRefresh or stopLoadMore, so each callback fires once per
 * cycle.
 */
package com.yy.huanjubao.common.hjbview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a refresh header (always list position 0) and a load-more footer. Pulling the
 * header down past its full height and releasing calls onRefresh, until stopRefresh. With pull
 * load enabled, scrolling to the footer or clicking it calls onLoadMore, until stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger travel is divided by this, so a 90 px drag grows the header by 50 px.
     */
    private static final float FRICTION = 1.8f;

    private IXListViewListener mListener;
    private TextView mHeaderView;
    private FooterView mFooterView;
    private int mHeaderHeight;
    private boolean mEnablePullRefresh;
    private boolean mEnablePullLoad;
    private boolean mPullRefreshing;
    private boolean mPullLoading;
    /**
     * mPulling is true from the moment a drag is taken over as a pull until the finger lifts or
     * the gesture is cancelled.
     */
    private boolean mExpanded;
    private boolean mPulling;
    /**
     * mLastY is the previous raw Y used for per-move deltas; mDownY is the raw Y at touch-down,
     * compared against mTouchSlop.
     */
    private float mLastY;
    private float mDownY;
    private int mTouchSlop;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mEnablePullRefresh = true;
        // The header counts as pulled far enough once it is 60 dp tall, for example 120 px at
        // density 2.
        mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setTextColor(0xff999999);
        mHeaderView.setTextSize(13);
        // the list measures a row of height 0 as wrap-content, so the text sits in a container
        // and its own height is what shows
        LinearLayout headerContainer = new LinearLayout(context);
        headerContainer.addView(mHeaderView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Added before any adapter, so the header container is always list position 0, which the
        // pull check relies on; isSelectable false keeps it from being picked as an item.
        addHeaderView(headerContainer, null, false);
        mFooterView = new FooterView(context);
        // The listener sits on the inner content, which show(false) sets to GONE, so a hidden
        // footer cannot be clicked.
        mFooterView.mContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The footer row stays in the list even when hidden; only its content collapses.
        addFooterView(mFooterView, null, false);
        mFooterView.show(false);
        // The list listens to its own scroll state to trigger loading; a later setOnScrollListener
        // call would replace this listener and stop loading on scroll.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            // Collapses the header at once.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            // Clearing the loading flag makes a later re-enable show the normal hint rather than
            // the loading text.
            mPullLoading = false;
        }
        mFooterView.show(enable);
        mFooterView.setLoading(mPullLoading);
    }

    /**
     * true: the list is as tall as all its rows (for use inside a ScrollView).
     */
    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
        requestLayout();
    }

    public FooterView getmFooterView() {
        return mFooterView;
    }

    /**
     * Ends the refresh and hides the header.
     */
    public void stopRefresh() {
        mPullRefreshing = false;
        setHeaderHeight(0);
    }

    /**
     * Ends the load; the footer shows its normal hint again.
     */
    public void stopLoadMore() {
        mPullLoading = false;
        mFooterView.setLoading(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mExpanded) {
            // MeasureSpec keeps its mode in the top two bits, so MAX_VALUE shifted right by 2 is
            // the largest size it can carry; AT_MOST with that size lets the list measure every
            // row.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void startLoadMore() {
        // While a load is pending or loading is disabled, further calls do nothing, so onLoadMore
        // fires once until stopLoadMore.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterView.setLoading(true);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        // An upward drag can compute a negative height; it is clamped to 0, which is fully
        // collapsed.
        lp.height = Math.max(0, height);
        mHeaderView.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mDownY = mLastY;
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                // The delta is measured from the previous move, so the header follows each step of
                // the finger.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int shown = mHeaderView.getLayoutParams().height;
                // A pull starts only if refresh is enabled, none is running, the first visible row
                // is the header, and the finger has moved down more than the touch slop since
                // touch-down.
                if (!mPulling && mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && ev.getRawY() - mDownY > mTouchSlop) {
                    // from here on the gesture is a pull: the list drops its own touch handling
                    mPulling = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mPulling) {
                    // New height is the current height plus the friction-scaled delta, clamped at
                    // 0, so moving back up shrinks the header.
                    int height = Math.max(0, (int) (shown + deltaY / FRICTION));
                    setHeaderHeight(height);
                    mHeaderView.setText(height >= mHeaderHeight ? "松开刷新数据" : "下拉刷新");
                    // Returning without calling super keeps the list from scrolling while the
                    // header is being pulled.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    // Released at or beyond full height, the header locks at mHeaderHeight and
                    // onRefresh is called; short of that it collapses and nothing is called.
                    if (mHeaderView.getLayoutParams().height >= mHeaderHeight) {
                        mPullRefreshing = true;
                        mHeaderView.setText("正在加载...");
                        setHeaderHeight(mHeaderHeight);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so this fires when the footer row is on screen
        // as scrolling stops; startLoadMore drops disabled or already running loads.
        if (scrollState == SCROLL_STATE_IDLE && getCount() > 0 && getLastVisiblePosition() >= getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * The load-more footer; getmHintView is its text.
     */
    public static class FooterView extends LinearLayout {

        /**
         * mContent holds the hint and its padding; hiding it is what hides the footer.
         */
        private LinearLayout mContent;
        private TextView mHintView;

        FooterView(Context context) {
            super(context);
            mContent = new LinearLayout(context);
            mContent.setGravity(Gravity.CENTER);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            mContent.setPadding(0, pad, 0, pad);
            mHintView = new TextView(context);
            mHintView.setTextColor(0xff999999);
            mHintView.setTextSize(13);
            mContent.addView(mHintView);
            addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        public TextView getmHintView() {
            return mHintView;
        }

        void show(boolean show) {
            // GONE rather than INVISIBLE, so the hidden footer takes no height.
            mContent.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        void setLoading(boolean loading) {
            // Only the hint text changes; no progress view is shown.
            mHintView.setText(loading ? "正在加载..." : "查看更多");
        }
    }
}
