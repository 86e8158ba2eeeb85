/*
 * Every scroll change goes first to ScrollView's own handling and then to the single listener set
 * through setListener. That listener gets this view and the new and old offsets. Setting another
 * listener replaces the previous one.
 */
package com.yy.huanjubao.eyjb.ui.auto_release_images;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll position change to one listener, so the images inside can
 * load or release themselves as they enter or leave the screen.
 */
public class BZScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        /**
         * l and t are the new horizontal and vertical scroll offsets; oldl and oldt are the
         * previous ones.
         */
        void onScrollChanged(ScrollView v, int l, int t, int oldl, int oldt);
    }

    /**
     * Only one listener is held. It is null at first, so nothing is reported until one is set.
     */
    private OnScrollChangedListener listener;

    public BZScrollView(Context context) {
        super(context);
    }

    public BZScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BZScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * null stops the reports.
     */
    public void setListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
