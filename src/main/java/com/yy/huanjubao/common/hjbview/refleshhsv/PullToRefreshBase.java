/*
 * Builds a LinearLayout of header, content and footer, oriented by the subclass's scroll
 * direction, so the same code serves vertical and horizontal content. pos reads y or x to match,
 * and setLoadingSize changes height or width. A gesture is judged in onInterceptTouchEvent and
 * grown in onTouchEvent. On release it either collapses or enters the refreshing state, which
 * lasts until onRefreshComplete and blocks new pulls. Only one of the two listener kinds is held
 * at a time.
 */
package com.yy.huanjubao.common.hjbview.refleshhsv;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a scrollable view (T) between two loading layouts. Pulling past the start (top or left)
 * or the end (bottom or right) of the content, as the Mode permits, shows the loading layout of
 * that side; releasing it past its full size starts a refresh and calls the listener. The layout
 * stays shown until onRefreshComplete. Children declared inside this view in a layout go into
 * the scrollable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        /**
         * BOTH permits either end; DISABLED permits neither.
         */
        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * Look of the loading layouts; there is one.
     */
    public enum AnimationStyle {
        DEFAULT
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Tells which end was pulled: the start (top or left) or the end (bottom or right).
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Finger movement is halved before it changes the pull distance.
     */
    private static final float FRICTION = 2f;
    private static final int PULL_NONE = 0;
    private static final int PULL_START = 1;
    private static final int PULL_END = 2;

    private T mRefreshableView;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    /**
     * False while init adds the three fixed children, so those go into this layout; after that,
     * addView sends children into the content view.
     */
    private boolean mInited;
    /**
     * While true, no pull starts, touches are not intercepted and moves are ignored.
     */
    private boolean mRefreshing;
    private int mPulling = PULL_NONE;
    private int mPullDistance;
    /**
     * 60 dp: the pull needed to refresh and the size the loading layout holds during a refresh.
     */
    private int mLoadingSize;
    private int mTouchSlop;
    /**
     * Coordinates along the scroll axis only: y for vertical, x for horizontal.
     */
    private float mDownPos;
    private float mLastPos;

    public PullToRefreshBase(Context context) {
        // The cast picks this constructor over the one taking a Mode, since a bare null would fit
        // both.
        this(context, (AttributeSet) null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        mMode = mode;
        init(context, null);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle style) {
        this(context, mode);
    }

    /**
     * LinearLayout.VERTICAL or LinearLayout.HORIZONTAL: the direction the content scrolls in.
     */
    protected abstract int getPullToRefreshScrollDirection();

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    private void init(Context context, AttributeSet attrs) {
        // init runs inside the constructor, so the abstract direction and view methods are called
        // before any subclass field initializers run.
        boolean vertical = getPullToRefreshScrollDirection() == VERTICAL;
        setOrientation(vertical ? VERTICAL : HORIZONTAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLoadingSize = (int) (60 * getResources().getDisplayMetrics().density);
        mRefreshableView = createRefreshableView(context, attrs);
        mHeaderLayout = new LoadingLayout(context);
        mFooterLayout = new LoadingLayout(context);
        // super.addView skips the redirecting override; index -1 appends, giving header, content
        // and footer in that order.
        super.addView(mHeaderLayout, -1, vertical ? new LayoutParams(LayoutParams.MATCH_PARENT, 0)
                : new LayoutParams(0, LayoutParams.MATCH_PARENT));
        // Weight 1 lets the content fill the space the zero-sized loading layouts leave.
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, 1f));
        super.addView(mFooterLayout, -1, vertical ? new LayoutParams(LayoutParams.MATCH_PARENT, 0)
                : new LayoutParams(0, LayoutParams.MATCH_PARENT));
        mInited = true;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The other addView overloads lead here, so children declared in XML go into the content
        // when it is a ViewGroup and their index is dropped; otherwise they are appended after the
        // footer.
        if (mInited && mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        // Setting one kind clears the other, so callRefreshListener reaches only the last one set.
        mOnRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /**
     * Ends the refresh and hides the loading layouts.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        // mPulling is not cleared when a refresh starts, so it is reset here together with both
        // layouts.
        mPulling = PULL_NONE;
        setLoadingSize(mHeaderLayout, 0);
        setLoadingSize(mFooterLayout, 0);
        mHeaderLayout.reset();
        mFooterLayout.reset();
    }

    private float pos(MotionEvent ev) {
        return getOrientation() == VERTICAL ? ev.getY() : ev.getX();
    }

    /**
     * Decides from the move since the down event whether this is a pull, and from which end.
     */
    private boolean startPullIfReady(float pos) {
        if (mRefreshing || mMode == Mode.DISABLED) {
            return false;
        }
        float diff = pos - mDownPos;
        // A positive diff means movement toward the end, down or right. With a slop of 16 px,
        // moving 20 px right while the content is at its left edge starts a pull from the start.
        if (diff > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mPulling = PULL_START;
        } else if (diff < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mPulling = PULL_END;
        } else {
            return false;
        }
        // Distance is counted from here, leaving the slop out of the pull.
        mPullDistance = 0;
        mLastPos = pos;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownPos = pos(ev);
                mLastPos = mDownPos;
                mPulling = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPulling == PULL_NONE) {
                    startPullIfReady(pos(ev));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mRefreshing) {
                    mPulling = PULL_NONE;
                }
                break;
        }
        // Never intercepts while refreshing, so the content keeps receiving touches.
        return mPulling != PULL_NONE && !mRefreshing;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownPos = pos(ev);
                mLastPos = mDownPos;
                // The down is claimed only when a pull could begin.
                return !mRefreshing && mMode != Mode.DISABLED;
            case MotionEvent.ACTION_MOVE: {
                if (mRefreshing) {
                    return false;
                }
                if (mPulling == PULL_NONE) {
                    return startPullIfReady(pos(ev));
                }
                float p = pos(ev);
                float delta = (p - mLastPos) / FRICTION;
                mLastPos = p;
                // A pull from the end moves the finger toward the start, so delta is negated: at
                // 50 px, a 40 px move up gives -20, negated to 70. Moving back clamps at 0.
                mPullDistance = Math.max(0, (int) (mPullDistance + (mPulling == PULL_START ? delta : -delta)));
                LoadingLayout layout = mPulling == PULL_START ? mHeaderLayout : mFooterLayout;
                setLoadingSize(layout, mPullDistance);
                // At density 2, mLoadingSize is 120 px, so 240 px of finger travel after the slop
                // shows the release label.
                if (mPullDistance >= mLoadingSize) {
                    layout.showRelease();
                } else {
                    layout.showPull();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling != PULL_NONE && !mRefreshing) {
                    LoadingLayout layout = mPulling == PULL_START ? mHeaderLayout : mFooterLayout;
                    if (mPullDistance >= mLoadingSize) {
                        mRefreshing = true;
                        // The layout snaps to exactly mLoadingSize, and mPulling is left set.
                        setLoadingSize(layout, mLoadingSize);
                        layout.showRefreshing();
                        callRefreshListener(mPulling == PULL_START);
                    } else {
                        setLoadingSize(layout, 0);
                        layout.reset();
                        // A short release clears mPulling so the next move can start a fresh pull.
                        mPulling = PULL_NONE;
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void callRefreshListener(boolean fromStart) {
        // The plain listener is checked first and is not told which end was pulled.
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (fromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void setLoadingSize(View layout, int size) {
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        // getOrientation follows the scroll direction set in init, so the size is a height for
        // vertical content and a width for horizontal.
        if (getOrientation() == VERTICAL) {
            lp.height = size;
        } else {
            lp.width = size;
        }
        layout.setLayoutParams(lp);
    }

    /**
     * A loading layout: an optional image and the label for the current state, over the time of
     * the last update.
     */
    static class LoadingLayout extends LinearLayout implements ILoadingLayout {

        /**
         * Hidden until setLoadingDrawable gives it a drawable.
         */
        private ImageView mImage;
        private TextView mLabel;
        private TextView mSubLabel;
        private CharSequence mPullLabel = "下拉刷新";
        private CharSequence mReleaseLabel = "松开刷新";
        private CharSequence mRefreshingLabel = "正在加载...";

        LoadingLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            mImage = new ImageView(context);
            mImage.setVisibility(View.GONE);
            addView(mImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mLabel = new TextView(context);
            mLabel.setTextColor(0xff999999);
            mLabel.setTextSize(13);
            mLabel.setGravity(Gravity.CENTER);
            addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mSubLabel = new TextView(context);
            mSubLabel.setTextColor(0xff999999);
            mSubLabel.setTextSize(11);
            mSubLabel.setVisibility(View.GONE);
            addView(mSubLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            reset();
        }

        void reset() {
            // reset and showPull both show the pull label.
            mLabel.setText(mPullLabel);
        }

        void showPull() {
            mLabel.setText(mPullLabel);
        }

        void showRelease() {
            mLabel.setText(mReleaseLabel);
        }

        void showRefreshing() {
            mLabel.setText(mRefreshingLabel);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            // The setters only store labels; the screen changes at the next reset, showPull,
            // showRelease or showRefreshing call.
            mPullLabel = pullLabel;
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            mRefreshingLabel = refreshingLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            mReleaseLabel = releaseLabel;
        }

        @Override
        public void setLoadingDrawable(Drawable loadingDrawable) {
            mImage.setImageDrawable(loadingDrawable);
            mImage.setVisibility(loadingDrawable == null ? View.GONE : View.VISIBLE);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mSubLabel.setText(label);
            // Null or empty hides the sub label.
            mSubLabel.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            // Applied to both text views; the image is not affected.
            mLabel.setTypeface(tf);
            mSubLabel.setTypeface(tf);
        }
    }
}
