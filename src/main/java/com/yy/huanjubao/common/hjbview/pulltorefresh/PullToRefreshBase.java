/*
 * Stacks a zero-height header above the view the subclass creates and drives both from touch
 * events. onInterceptTouchEvent watches each gesture until startPullIfReady sees a move past the
 * touch slop in a direction the subclass reports as ready. It then takes the gesture so
 * onTouchEvent can grow the header or measure the upward pull, and the release decides between
 * refreshing, loading and collapsing. mPullRefreshing and mPullLoading stay set until the matching
 * complete method runs, and keep a second pull of the same kind from starting.
 */
package com.yy.huanjubao.common.hjbview.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A header above a scrollable view (T). With pull refresh enabled, pulling down while T is at its
 * top shows the header; releasing it past its full height starts a refresh and calls
 * onPullDownToRefresh, until onPullDownRefreshComplete. With pull load enabled, pulling up while T
 * is at its end calls onPullUpToRefresh (startLoading), until onPullUpRefreshComplete.
 * Subclasses may also load on scrolling to the end (setScrollLoadEnabled).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Finger movement is halved: a 40 px move changes the pull by 20 px.
     */
    private static final float FRICTION = 2f;
    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private LoadingLayout mHeaderLayout;
    private T mRefreshableView;
    private OnRefreshListener<T> mRefreshListener;
    private boolean mPullRefreshEnabled;
    private boolean mPullLoadEnabled;
    private boolean mScrollLoadEnabled;
    private boolean mPullRefreshing;
    private boolean mPullLoading;
    /**
     * PULL_NONE, PULL_DOWN or PULL_UP; chosen once per gesture and cleared on the next down, up or
     * cancel.
     */
    private int mPulling;
    /**
     * Pull length in pixels, measured from where the pull started and never below 0.
     */
    private int mPullDistance;
    /**
     * 60 dp: a pull-down must reach it to refresh, the header holds this height while refreshing,
     * and a pull-up needs half of it.
     */
    private int mHeaderHeight;
    private int mTouchSlop;
    private float mDownY;
    private float mLastY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mPullRefreshEnabled = true;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mHeaderLayout = new LoadingLayout(context, true);
        // createRefreshableView runs inside this constructor, before subclass field initializers.
        // A subclass may assign fields there only if they have no initializer, or the value is
        // overwritten afterwards.
        mRefreshableView = createRefreshableView(context, attrs);
        // Height 0 hides the header until a pull sizes it; weight 1 lets the refreshable view take
        // the rest of the height.
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when T shows its first row at the top.
     */
    protected abstract boolean isReadyForPullDown();

    /**
     * True when T shows its last row.
     */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public LoadingLayout getHeaderLoadingLayout() {
        return mHeaderLayout;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        mRefreshListener = refreshListener;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        mPullRefreshEnabled = pullRefreshEnabled;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
    }

    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        mScrollLoadEnabled = scrollLoadEnabled;
    }

    public boolean isScrollLoadEnabled() {
        return mScrollLoadEnabled;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mHeaderLayout.setLastUpdatedLabel(label);
    }

    protected boolean isPullLoading() {
        return mPullLoading;
    }

    /**
     * Ends a pull-down refresh and hides the header.
     */
    public void onPullDownRefreshComplete() {
        mPullRefreshing = false;
        setHeaderHeight(0);
        // Also runs when a pull-down is released short of the threshold, so the label returns to
        // its idle text either way.
        mHeaderLayout.setState(LoadingLayout.STATE_RESET);
    }

    /**
     * Ends a load started by pulling up or scrolling to the end.
     */
    public void onPullUpRefreshComplete() {
        // Only clears the flag; the header is not touched because a pull-up never sizes it.
        mPullLoading = false;
    }

    /**
     * Shows the header as refreshing and calls onPullDownToRefresh.
     */
    protected void startRefreshing() {
        mPullRefreshing = true;
        setHeaderHeight(mHeaderHeight);
        mHeaderLayout.setState(LoadingLayout.STATE_REFRESHING);
        if (mRefreshListener != null) {
            mRefreshListener.onPullDownToRefresh(this);
        }
    }

    /**
     * Calls onPullUpToRefresh unless a load is already running.
     */
    protected void startLoading() {
        // Keeps the listener from being called again while a load is running.
        if (mPullLoading) {
            return;
        }
        mPullLoading = true;
        if (mRefreshListener != null) {
            mRefreshListener.onPullUpToRefresh(this);
        }
    }

    private boolean startPullIfReady(float y) {
        // A positive diff means the finger moved down. With a slop of 16 px, moving 20 px down
        // while T is at its top starts PULL_DOWN, and moving 20 px up at its end starts PULL_UP.
        float diff = y - mDownY;
        if (diff > mTouchSlop && mPullRefreshEnabled && !mPullRefreshing && isReadyForPullDown()) {
            mPulling = PULL_DOWN;
        } else if (diff < -mTouchSlop && mPullLoadEnabled && !mPullLoading && isReadyForPullUp()) {
            mPulling = PULL_UP;
        } else {
            return false;
        }
        // Distance is counted from this point, so the slop itself never adds to the pull.
        mPullDistance = 0;
        mLastY = y;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                mPulling = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPulling == PULL_NONE) {
                    startPullIfReady(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPulling = PULL_NONE;
                break;
        }
        // Returning true takes the gesture from T: T receives a cancel and the remaining events go
        // to onTouchEvent.
        return mPulling != PULL_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                mPulling = PULL_NONE;
                // Claims the down only when some pull is enabled, so later moves reach this view
                // when T does not consume them.
                return mPullRefreshEnabled || mPullLoadEnabled;
            case MotionEvent.ACTION_MOVE: {
                if (mPulling == PULL_NONE) {
                    return startPullIfReady(ev.getY());
                }
                float delta = (ev.getY() - mLastY) / FRICTION;
                mLastY = ev.getY();
                // During a pull-up the finger moves up and delta is negative, so it is negated;
                // moving back past the start clamps at 0. Example: pulling down at 100 px, a 40 px
                // move adds 20 for 120.
                mPullDistance = Math.max(0, (int) (mPullDistance + (mPulling == PULL_DOWN ? delta : -delta)));
                if (mPulling == PULL_DOWN) {
                    setHeaderHeight(mPullDistance);
                    // The label switches to the release text once the header is at least
                    // mHeaderHeight tall.
                    mHeaderLayout.setState(mPullDistance >= mHeaderHeight ? LoadingLayout.STATE_RELEASE
                            : LoadingLayout.STATE_PULL);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling == PULL_DOWN) {
                    if (mPullDistance >= mHeaderHeight) {
                        startRefreshing();
                    } else {
                        onPullDownRefreshComplete();
                    }
                } else if (mPulling == PULL_UP && mPullDistance >= mHeaderHeight / 2) {
                    startLoading();
                }
                // Reports the up as handled only when this view was pulling.
                boolean handled = mPulling != PULL_NONE;
                mPulling = PULL_NONE;
                return handled;
        }
        return false;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderLayout.getLayoutParams();
        // Setting the params back requests a new layout, which is what makes the height change
        // appear.
        lp.height = height;
        mHeaderLayout.setLayoutParams(lp);
    }

    /**
     * The header or footer: a state label over the time of the last update.
     */
    public static class LoadingLayout extends LinearLayout {

        static final int STATE_RESET = 0;
        static final int STATE_PULL = 1;
        static final int STATE_RELEASE = 2;
        static final int STATE_REFRESHING = 3;
        static final int STATE_NO_MORE = 4;

        /**
         * Chooses between the header and footer wording in setState.
         */
        private final boolean mHeader;
        private TextView mLabel;
        private TextView mTimeLabel;
        private CharSequence mNoMoreText = "没有更多数据了";

        LoadingLayout(Context context, boolean header) {
            super(context);
            mHeader = header;
            setOrientation(VERTICAL);
            // The header's content sits at its bottom edge, so the label appears from the bottom
            // as the header grows from 0.
            setGravity(header ? Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM : Gravity.CENTER);
            int pad = (int) (10 * getResources().getDisplayMetrics().density);
            setPadding(0, pad, 0, pad);
            mLabel = new TextView(context);
            mLabel.setTextColor(0xff999999);
            mLabel.setTextSize(13);
            mLabel.setGravity(Gravity.CENTER);
            addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mTimeLabel = new TextView(context);
            mTimeLabel.setTextColor(0xff999999);
            mTimeLabel.setTextSize(11);
            mTimeLabel.setVisibility(View.GONE);
            addView(mTimeLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            setState(STATE_RESET);
        }

        void setLastUpdatedLabel(CharSequence label) {
            // Null clears the time text and hides it; an empty label is hidden too.
            mTimeLabel.setText(label == null ? "" : "最后更新：" + label);
            mTimeLabel.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
        }

        void setNoMoreText(CharSequence text) {
            mNoMoreText = text;
        }

        void setState(int state) {
            switch (state) {
                case STATE_PULL:
                    mLabel.setText(mHeader ? "下拉可以刷新" : "上拉加载更多");
                    break;
                case STATE_RELEASE:
                    mLabel.setText(mHeader ? "松开后刷新" : "松开后加载");
                    break;
                case STATE_REFRESHING:
                    mLabel.setText("正在加载...");
                    break;
                case STATE_NO_MORE:
                    mLabel.setText(mNoMoreText);
                    break;
                // Covers STATE_RESET and any unknown state with the idle text.
                default:
                    mLabel.setText(mHeader ? "下拉可以刷新" : "上拉加载更多");
                    break;
            }
        }
    }
}
