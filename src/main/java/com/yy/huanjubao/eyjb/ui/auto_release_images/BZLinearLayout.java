/*
 * Adds one ImageView per URL to this layout, loads their bitmaps one at a time in queue order, and
 * frees bitmaps of views far from the window. showImages wraps each view in an RRImageView and
 * appends it to waitLoading, then refresh asks every wrapper to check its screen position, which
 * restores views in range and releases distant ones. Requests come from getGlideRequest, which
 * only serves the queue head. loadSuccess and loadFailed then remove or rotate that head and start
 * the next one. Layout passes and BZScrollView scroll events also call refresh.
 */
package com.yy.huanjubao.eyjb.ui.auto_release_images;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class BZLinearLayout extends LinearLayout implements IReLayout,IImageLoader,BZScrollView.OnScrollChangedListener {

    /**
     * Every wrapper created by showImages, in the order added; refresh walks all of them.
     */
    private List<RRImageView> rrImageViews = new ArrayList<>();
    /**
     * Views whose bitmap has not yet loaded once, in load order; an entry leaves only on success.
     */
    private List<RRImageView> waitLoading = new ArrayList<>();
    /**
     * Views whose request failed; a failure does not start one of them again, so an image that
     * keeps failing is not requested over and over.
     */
    private List<RRImageView> failedLoading = new ArrayList<>();

    public BZLinearLayout(Context context) {
        super(context);
    }

    public BZLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BZLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BZLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void relayout(View child, int width, int height) {

        // Removes the child and adds it back at the same index with MATCH_PARENT width and the
        // given height; the width argument is not used. A view that is not a child (index -1) is
        // left alone.
        int index = indexOfChild(child);
        if (index>=0){
            child.getLayoutParams();
            removeViewAt(index);
            LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT,height);
            addView(child,index,llp);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Each layout pass, including the one that follows relayout, rechecks every wrapper's
        // position.
        refresh();
    }

    /**
     * All new views share one WRAP_CONTENT LayoutParams until their first bitmap sizes them;
     * windowHeight is the bottom bound each wrapper tests against.
     */
    public void showImages(String[] imgs,int windowHeight){
        LayoutParams parma = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        for (String url : imgs) {

            ImageView v = new ImageView(getContext());
            addView(v,parma);
            RRImageView rrImageView = new RRImageView(v,url,this,this);
            rrImageView.setWindowHeight(windowHeight);
            rrImageViews.add(rrImageView);
        }

        // Queues only the views added by this call, so earlier ones are not queued again.
        waitLoading.addAll(rrImageViews.subList(rrImageViews.size() - imgs.length, rrImageViews.size()));
        // Views now in range call loadImage, but only the queue head gets a request; the others
        // start later from loadSuccess or loadFailed.
        refresh();
    }

    public void showImages(List<String> imgs,int windowHeight){
        LayoutParams parma = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        for (String url : imgs) {
            ImageView v = new ImageView(getContext());
            addView(v,parma);
            RRImageView rrImageView = new RRImageView(v,url,this,this);
            rrImageView.setWindowHeight(windowHeight);
            rrImageViews.add(rrImageView);
        }

        // As in the array overload: with 3 existing wrappers and 2 new URLs, sublist 3..5 queues
        // only the two new ones.
        waitLoading.addAll(rrImageViews.subList(rrImageViews.size() - imgs.size(), rrImageViews.size()));
        refresh();
    }

    private void refresh(){
        for (int i=0;i<rrImageViews.size();i++) {
            IReleaseRestoreView ir = rrImageViews.get(i);
            ir.positionChanged();
        }
    }

    /**
     * Linear scan for the first wrapper with this URL, so with duplicate URLs the earliest wins;
     * returns -1 when absent. imageUrl must not be null.
     */
    private int indexOfWaitLoading(String imageUrl){
        int pos = -1,posF= 0;
        for (RRImageView iv : waitLoading) {
            if (imageUrl.equals(iv.getImageUrl())){
                pos = posF;
                break;
            }
            posF++;
        }

        return pos;
    }


    @Override
    public GenericRequestBuilder getGlideRequest(String url) {
        GenericRequestBuilder reqest = null ;

        int pos = indexOfWaitLoading(url);
        // pos -1 (already loaded once, so a reload) or 0 (queue head) gets a bitmap request that
        // skips the memory cache; any later queued URL gets null, so RRImageView.loadImage does
        // nothing yet.
        if (pos<=0){
            reqest =Glide.with(getContext())
                    .load(url)
                    .asBitmap()
                    .skipMemoryCache(true);
        }

        return reqest;
    }

    @Override
    public void loadSuccess(String url) {
        int pos = indexOfWaitLoading(url);
        // A URL not in the queue, such as a reload after scrolling back, leaves the queue alone
        // but still refreshes positions.
        if (pos>=0){
            waitLoading.remove(pos);
            // start loading the next waiting image
            for (RRImageView iv : waitLoading) {
                // Only the new head is started, even if off screen; its bitmap then sizes the view
                // and is recycled.
                iv.loadImage();
                break;
            }
        }

        refresh();
    }

    @Override
    public void loadFailed(String url) {
        long threadId = Thread.currentThread().getId();

        int pos = indexOfWaitLoading(url);
        if (pos>=0){
            // move the failed image to the end of the queue
            RRImageView imageView = waitLoading.get(pos);
            waitLoading.remove(pos);
            waitLoading.add(imageView);
            failedLoading.add(imageView);

            // the next image starts unless it failed already, so failures are not retried at once
            for (RRImageView iv : waitLoading) {
                // Only the head is checked. Example: queue [A,B], A fails → [B,A] and B starts; B
                // then fails → [A,B], A already failed, so nothing starts here.
                if (!failedLoading.contains(iv)) {
                    iv.loadImage();
                }
                break;
            }
        }

        refresh();
    }

    @Override
    public void onScrollChanged(ScrollView v, int l, int t, int oldl, int oldt) {
        // Each scroll re-runs the position check on every wrapper.
        refresh();
    }
}
