/*
 * Wraps whatever adapter is passed to setAdapter in the inner ZAdapter. ZAdapter adds one footer
 * row holding the load-more view after the wrapped items while noMore is false. dispatchTouchEvent
 * records how far a single finger has dragged. The scroll listener uses that offset to call
 * ILoadMoreListener.loadMore when the footer row becomes visible after an upward drag. The caller
 * reports the result with loadSuccess, loadFail or loadNoMoreData. If the footer implements
 * ILoadStateSet it plays its finish state and MyHandler hides it after the returned delay;
 * otherwise it is hidden at once.
 */
package com.yy.huanjubao.common.hjbview.recycler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.yy.huanjubao.app.R;

import java.lang.ref.WeakReference;

public class ZLoadRecyclerView extends RecyclerView {

    private ZAdapter zAdapter;
    private View loadMoreView;

    /**
     * Bound to the Looper of the thread that builds the view; it runs the delayed hide steps
     * queued by setLoadFinish.
     */
    private Handler handler = new MyHandler(this);

    /**
     * Read by the scroll listener to suppress loadMore; only setLoading sets it to true, and
     * loadFinished clears it.
     */
    private boolean isLoading = false;

    /**
     * True only when the current load-more view implements ILoadStateSet; it guards every cast of
     * loadMoreView to that interface.
     */
    private boolean canSetLoadMoreViewState;

    private float startX;
    private float startY;
    /**
     * Offset of the current or last gesture from its ACTION_DOWN point; a negative moveDy means
     * the finger moved up.
     */
    private float moveDx;
    private float moveDy;
    /**
     * Cleared when a second pointer goes down or up, so a multi-finger gesture never triggers
     * loadMore.
     */
    private boolean singleTouch;
    private ILoadMoreListener loadMoreListener;
    /**
     * When true, the footer row is dropped from ZAdapter's count and loadMore is not fired.
     */
    private boolean noMore = false;


    public boolean isLoading() {
        return isLoading;
    }

    protected void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public ZLoadRecyclerView(Context context) {
        super(context);
        init();
    }

    public ZLoadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZLoadRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        zAdapter = new ZAdapter();
        // When a layout manager comes from XML attributes, the RecyclerView constructor sets it
        // before zAdapter exists, so that manager is handed on here.
        if (getLayoutManager() != null) {
            zAdapter.setLayoutManager(getLayoutManager());
        }
        // Default footer: an animated view with three status texts, replaced by any later
        // setLoadMoreView call.
        ZGifLoadMoreView load = new ZGifLoadMoreView(getContext());
        load.setBitmapResource(R.drawable.load_more);
        load.setText("正在加载", "加载失败", "没有更多数据");
        setLoadMoreView(load);

        addOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //往负方向滚的时候 不调用;
                if (singleTouch && moveDy < 0) {
                    // init always installs a load-more view, so the second clause holds and any
                    // new scroll state passes, not only idle.
                    if (!noMore && (newState == RecyclerView.SCROLL_STATE_IDLE || ZLoadRecyclerView.this.loadMoreView != null)) {
                        LayoutManager layoutManager = ZLoadRecyclerView.this.getLayoutManager();
                        int lastVisibleItemPosition = 0;
                        // GridLayoutManager extends LinearLayoutManager, so grids take this first
                        // branch.
                        if (layoutManager instanceof LinearLayoutManager) {
                            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                        } else if (layoutManager instanceof GridLayoutManager) {
                            lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                            // One entry per span; the loop keeps the largest, e.g. spans ending at
                            // 18 and 20 give 20.
                            int[] into = new int[staggeredGridLayoutManager.getSpanCount()];
                            staggeredGridLayoutManager.findLastVisibleItemPositions(into);
                            for (int i : into) {
                                if (lastVisibleItemPosition <= i) {
                                    lastVisibleItemPosition = i;
                                }
                            }
                        }
                        // The layout manager counts the footer too. With 20 items the count is 21,
                        // so loading starts once position 20, the footer, is visible.
                        if (layoutManager.getChildCount() > 0 && lastVisibleItemPosition >= layoutManager.getItemCount() - 1) {
                            if (!isLoading) {
                                // Shows the footer and starts its loading look before asking the
                                // listener for data.
                                loadMoreView.setVisibility(VISIBLE);
                                if (canSetLoadMoreViewState) {
                                    ((ILoadStateSet) loadMoreView).beginLoading();
                                }
                                loadMoreListener.loadMore(ZLoadRecyclerView.this);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Logs each scroll delta only; it has no part in loading.
                Log.d("scroll", "dx:"+dx+"     dy:"+dy);
            }
        });
    }

    /**
     * stopLoading returns a delay in milliseconds. A positive delay defers the hide through
     * MyHandler, with code 1 for no-more, 3 for failure and 2 otherwise. With zero or less, or a
     * plain footer, the view is hidden at once and MyHandler's no-more and failure steps do not
     * run.
     */
    private void setLoadFinish(ILoadStateSet.State finishStete) {
        if (canSetLoadMoreViewState) {
            ILoadStateSet loadSet = (ILoadStateSet) loadMoreView;
            int time = loadSet.stopLoading(finishStete);
            if (time > 0) {
                if (finishStete == ILoadStateSet.State.LOAD_NO_MORE) {
                    handler.sendEmptyMessageDelayed(1, time);
                } else if (finishStete == ILoadStateSet.State.LOAD_FAIL) {
                    handler.sendEmptyMessageDelayed(3, time);
                } else {
                    handler.sendEmptyMessageDelayed(2, time);
                }
            } else {
                loadFinished();
            }
        } else {
            loadFinished();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only records gesture offsets; every event still goes on to RecyclerView's own handling,
        // so scrolling is unchanged.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture resets the offsets and re-enables single-touch tracking.
                startX = ev.getX();
                startY = ev.getY();
                moveDx = 0;
                moveDy = 0;
                singleTouch = true;
                break;
            case MotionEvent.ACTION_UP:
                if (singleTouch) {
                    moveDx = ev.getX() - startX;
                    moveDy = ev.getY() - startY;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(singleTouch){
                    moveDx = ev.getX() - startX;
                    moveDy = ev.getY() - startY;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                singleTouch = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * INVISIBLE keeps the footer row's space; clearing isLoading lets the next load start.
     */
    private void loadFinished() {
        loadMoreView.setVisibility(INVISIBLE);
        isLoading = false;
    }

    public void loadFail() {
        setLoadFinish(ILoadStateSet.State.LOAD_FAIL);
    }

    public void loadSuccess() {
        setLoadFinish(ILoadStateSet.State.LOAD_SUCCESS);
    }

    public void loadNoMoreData() {
        setLoadFinish(ILoadStateSet.State.LOAD_NO_MORE);
    }

    public boolean isNoMore() {
        return noMore;
    }

    /**
     * Acts only on a change. Turning it on removes the footer row: with 20 items the footer sat at
     * 20, and once noMore is set the count drops to 20, so position 20 is reported removed.
     * Turning it off restarts the footer's loading look if it supports states.
     */
    public void setNoMore(boolean noMore) {
        if (this.noMore != noMore) {
            this.noMore = noMore;
            if (noMore) {
                zAdapter.notifyItemRemoved(zAdapter.getItemCount());
            } else if (canSetLoadMoreViewState) {
                ((ILoadStateSet) loadMoreView).beginLoading();
            }
        }
    }

    /**
     * The caller's adapter is wrapped, and getAdapter returns the caller's adapter rather than
     * zAdapter.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        zAdapter.setAdapter(adapter);
        super.setAdapter(zAdapter);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        // Passing the manager to zAdapter lets a grid give the footer a full row.
        super.setLayoutManager(layout);
        if (zAdapter != null) {
            zAdapter.setLayoutManager(layout);
        }
    }

    @Override
    public Adapter getAdapter() {
        return zAdapter.getAdapter();
    }

    public View getLoadMoreView() {
        return loadMoreView;
    }

    /**
     * Installed as ZAdapter's footer and starts INVISIBLE; the scroll listener shows it when a
     * load begins.
     */
    public void setLoadMoreView(View loadMoreView) {
        this.loadMoreView = loadMoreView;
        zAdapter.setFootView(loadMoreView);
        loadMoreView.setVisibility(INVISIBLE);
        if (loadMoreView instanceof ILoadStateSet) {
            canSetLoadMoreViewState = true;
        } else {
            canSetLoadMoreViewState = false;
        }
    }

    public ILoadMoreListener getLoadMoreListener() {
        return loadMoreListener;
    }

    public void setLoadMoreListener(ILoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Optional footer contract: beginLoading starts the loading look, and stopLoading shows the
     * given result and returns how many milliseconds to wait before the footer is hidden.
     */
    public interface ILoadStateSet {
        enum State {
            LOAD_SUCCESS, LOAD_FAIL, LOAD_NO_MORE
        }

        void beginLoading();

        int stopLoading(State state);
    }

    /**
     * Called from the scroll listener when the footer comes into view; the receiver answers with
     * loadSuccess, loadFail or loadNoMoreData to hide the footer again.
     */
    public interface ILoadMoreListener {
        void loadMore(ZLoadRecyclerView recyclerView);
    }

    /**
     * Positions 0 to N-1 map straight to the wrapped adapter, and position N is the footer unless
     * noMore is set.
     */
    private class ZAdapter extends Adapter<RecyclerView.ViewHolder> {
        private Adapter adapter;
        /**
         * View type of the footer row, so the wrapped adapter must not use it for its own rows.
         */
        private final static int FOOTER = -1;
        private View footView;
        LayoutManager layoutManager;

        /**
         * For grids, replaces any span lookup so the footer fills spanCount spans and every other
         * item takes one span.
         */
        private void setLayoutManager(final LayoutManager layoutManager) {
            this.layoutManager = layoutManager;
            if(layoutManager instanceof GridLayoutManager){
                final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return isFooter(position)?gridManager.getSpanCount():1;
                    }
                });
            }
        }

        public Adapter getAdapter() {
            return adapter;
        }

        public void setAdapter(Adapter adapter) {
            this.adapter = adapter;
            if (adapter == null) {
                return;
            }
            // Forwards each change with the same positions, which stay valid because the footer is
            // last; a range move is forwarded as a single move from fromPosition to toPosition.
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    zAdapter.notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    super.onItemRangeChanged(positionStart, itemCount);
                    zAdapter.notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    super.onItemRangeChanged(positionStart, itemCount, payload);
                    zAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    zAdapter.notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                    zAdapter.notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                    zAdapter.notifyItemMoved(fromPosition, toPosition);
                }
            });
        }

        public View getFootView() {
            return footView;
        }

        public void setFootView(View footView) {
            this.footView = footView;
        }

        @Override
        public int getItemCount() {
            // E.g. 20 items give 21 rows with the footer and 20 with noMore; with no adapter, one
            // footer row or none.
            return noMore ? (adapter == null ? 0 : adapter.getItemCount()) : (adapter == null ? 1 : adapter.getItemCount() + 1);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;
            if (viewType == FOOTER) {
                // One footer View is reused for every footer holder, and a View can have only one
                // parent, so it is detached from any previous one first.
                ViewParent oldParent = footView.getParent();
                if (oldParent != null && oldParent instanceof ViewGroup) {
                    ((ViewGroup) oldParent).removeView(footView);
                }
                vh = new ViewHolder(footView);
            } else {
                vh = adapter.onCreateViewHolder(parent, viewType);
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Skips the last position while the footer is shown, since the footer needs no
            // binding.
            if (noMore || position < getItemCount() - 1) {
                adapter.onBindViewHolder(holder, position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            int viewType = FOOTER;
            if (noMore) {
                viewType = adapter.getItemViewType(position);
            } else {
                // Position N, one past the wrapped items, is the footer.
                viewType = (adapter == null || position == adapter.getItemCount()) ? FOOTER : adapter.getItemViewType(position);
            }
            return viewType;
        }

        @Override
        public long getItemId(int position) {
            long itemId = -1L;
            if (noMore) {
                itemId = adapter.getItemId(position);
            } else {
                // The footer row gets id -1.
                itemId = (adapter == null || position == adapter.getItemCount()) ? -1L : adapter.getItemId(position);
            }
            return itemId;
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // Gives the footer full span in staggered grids and stretches it across the cross
            // axis: height in horizontal lists, width in vertical ones.
            if (lp != null
                    && isFooter(holder.getLayoutPosition())) {
                //StaggeredGridLayoutManager的配置
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                    p.setFullSpan(true);
                }
                if(getOrientation() == 0){
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }else{
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            }
        }

        //当前滚动方向 0:横 1:纵
        private int getOrientation(){
            // Managers other than linear or staggered fall back to 0; GridLayoutManager counts as
            // linear here.
            int orientation = 0;
            if(layoutManager instanceof LinearLayoutManager){
                int LlmOrientation = ((LinearLayoutManager)layoutManager).getOrientation();
                orientation = LlmOrientation == LinearLayoutManager.HORIZONTAL? 0 : 1;
            }else if(layoutManager instanceof StaggeredGridLayoutManager){
                int SglmOrientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
                orientation = SglmOrientation == StaggeredGridLayoutManager.HORIZONTAL? 0 : 1;
            }
            return orientation;
        }

        public boolean isFooter(int position) {
            // True only for the last row while the footer is shown, e.g. position 20 of 21.
            return !noMore
                    && position < getItemCount()
                    && position >= getItemCount() - 1;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Looks the view up through a weak reference and does nothing once it is gone.
     */
    private class MyHandler extends Handler {
        WeakReference<ZLoadRecyclerView> recyclerRef;

        public MyHandler(ZLoadRecyclerView recyclerView) {
            this.recyclerRef = new WeakReference<ZLoadRecyclerView>(recyclerView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ZLoadRecyclerView recyclerView = recyclerRef.get();
            if (recyclerView != null) {
                switch (msg.what) {
                    // Code 1 hides the footer and sets noMore, removing its row. Code 2 only hides
                    // it. Code 3 hides it and scrolls back by the footer height so the failed
                    // footer leaves the screen.
                    case 1:
                        recyclerView.loadFinished();
                        setNoMore(true);
                        break;
                    case 2:
                        recyclerView.loadFinished();
                        break;
                    case 3:
                        recyclerView.loadFinished();
                        scrollBy(0, -loadMoreView.getHeight());
                        break;
                }
            }
        }
    }
}
