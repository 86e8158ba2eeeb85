/*
 * Lays out an image and a text side by side. beginLoading shows the image with the loading text;
 * stopLoading hides the image, sets the result text and returns how long to keep it.
 */
package com.yy.huanjubao.common.hjbview.recycler;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Footer of ZLoadRecyclerView: an image and a text saying a page is loading, failed to load, or
 * that there is no more data.
 */
public class ZGifLoadMoreView extends LinearLayout implements ZLoadRecyclerView.ILoadStateSet {

    /**
     * How long the fail and no-more texts stay before the footer goes.
     */
    private static final int SHOW_RESULT_MS = 1000;

    private ImageView imageView;
    private TextView textView;
    /**
     * Empty until setText is called, so the footer shows no words before then.
     */
    private String loadingText = "";
    private String failText = "";
    private String noMoreText = "";

    public ZGifLoadMoreView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        imageView = new ImageView(context);
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        addView(imageView, new LayoutParams(size, size));
        textView = new TextView(context);
        textView.setTextColor(0xff999999);
        textView.setTextSize(13);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = pad;
        addView(textView, lp);
    }

    public void setBitmapResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setText(String loading, String fail, String noMore) {
        loadingText = loading;
        failText = fail;
        noMoreText = noMore;
        // The loading text is shown straight away.
        textView.setText(loadingText);
    }

    @Override
    public void beginLoading() {
        // Shows the image again after an earlier stopLoading hid it.
        imageView.setVisibility(View.VISIBLE);
        textView.setText(loadingText);
    }

    @Override
    public int stopLoading(State state) {
        imageView.setVisibility(View.GONE);
        if (state == State.LOAD_FAIL) {
            textView.setText(failText);
            return SHOW_RESULT_MS;
        } else if (state == State.LOAD_NO_MORE) {
            textView.setText(noMoreText);
            return SHOW_RESULT_MS;
        }
        // Any other state, such as a successful load, returns 0 and leaves the shown text
        // unchanged, so there is no result text to wait on.
        return 0;
    }
}
