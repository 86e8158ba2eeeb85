/*
 * Handles each gesture in two steps: onInterceptTouchEvent watches for a downward move past the
 * touch slop while canPull holds, then onTouchEvent turns further movement into the header's
 * height. The header is a TextView whose layout height is both what the user sees and the running
 * pull distance. The refreshing flag blocks new pulls until refreshFinish collapses the header.
 */
package com.yy.huanjubao.common.hjbview.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical container that puts a refresh header above its target view (set by setTagetView, or
 * ZRefreshRecyclerView placing itself). Pulling down while the target is at its top shows the
 * header; releasing it past the header's height starts a refresh and calls the listener, until
 * refreshFinish.
 */
public class PullRefreshView extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh(PullRefreshView startTag);
    }

    /**
     * Half of the finger's movement goes into the header.
     */
    private static final float FRICTION = 2f;

    private TextView header;
    private View target;
    private OnRefreshListener listener;
    /**
     * 50 dp: the height to reach for a refresh and the height held while refreshing.
     */
    private int headerHeight;
    private int touchSlop;
    private float downY;
    private float lastY;
    private boolean dragging;
    private boolean refreshing;

    public PullRefreshView(Context context) {
        this(context, null);
    }

    public PullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(0xff999999);
        header.setTextSize(13);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Makes view the content below the header.
     */
    public void setTagetView(View view) {
        // Replacing one target with another removes the old view; passing the same view again
        // leaves it alone.
        if (target != null && target != view) {
            removeView(target);
        }
        target = view;
        // A view that already has a parent is not moved, so it sits below the header only if it is
        // already a child here.
        if (view.getParent() == null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    /**
     * Ends the refresh and hides the header.
     */
    public void refreshFinish() {
        refreshing = false;
        setHeaderHeight(0);
    }

    private boolean canPull() {
        // Without a target it falls back to the child after the header. canScrollVertically(-1) is
        // true while content can still scroll up, so a pull needs the content at its top; with no
        // content at all a pull is allowed.
        View t = target != null ? target : (getChildCount() > 1 ? getChildAt(1) : null);
        return !refreshing && (t == null || !t.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward moves count; an upward move never intercepts.
                if (!dragging && ev.getY() - downY > touchSlop && canPull()) {
                    dragging = true;
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                // Claims the down only when a pull could start, so a running refresh lets the
                // gesture go.
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (ev.getY() - downY > touchSlop && canPull()) {
                        dragging = true;
                        lastY = ev.getY();
                    }
                    return dragging;
                }
                // The new height is the current one plus half the finger's move: with the header
                // at 40 px, a 30 px move down makes it 55. Moving up shrinks it, stopping at 0.
                int height = Math.max(0, (int) (header.getLayoutParams().height + (ev.getY() - lastY) / FRICTION));
                lastY = ev.getY();
                setHeaderHeight(height);
                header.setText(height >= headerHeight ? "松开刷新" : "下拉刷新");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Released at or past 50 dp, the header snaps back to exactly that height and
                    // the listener runs; shorter releases collapse it.
                    if (header.getLayoutParams().height >= headerHeight) {
                        refreshing = true;
                        header.setText("正在刷新...");
                        setHeaderHeight(headerHeight);
                        if (listener != null) {
                            listener.onRefresh(this);
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        lp.height = height;
        header.setLayoutParams(lp);
    }
}
