/*
 * Stand-in for ViewPagerIndicator's CirclePageIndicator (com.viewpagerindicator), which no
 * registry serves as a jar: a row of dots, one per page of the ViewPager given to setViewPager;
 * the current page's dot is filled with the fill colour and follows the pager as it scrolls.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;

    private ViewPager viewPager;
    private int currentPage;
    private float pageOffset;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPage = position;
            pageOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            pageOffset = 0;
            invalidate();
        }
    };

    /**
     * Only the View's own attributes are read, so radius and colours come from code alone, unlike
     * the library, which styles them from its own XML attributes.
     */
    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 4 * density;
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(0x88FFFFFF);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = view;
        // A pager with no adapter is taken here and simply draws no dots, unlike the library's
        // setViewPager, which throws IllegalStateException for it.
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageListener);
            currentPage = viewPager.getCurrentItem();
        }
        pageOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setFillColor(int fillColor) {
        fillPaint.setColor(fillColor);
        invalidate();
    }

    /** Call after the pager's adapter changed its page count. */
    public void notifyDataSetChanged() {
        if (viewPager != null) {
            currentPage = viewPager.getCurrentItem();
        }
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    private float getDotsWidth(int count) {
        return count == 0 ? 0 : count * 2 * radius + (count - 1) * spacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + getDotsWidth(getPageCount()) + 1);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        int page = Math.min(currentPage, count - 1);
        float left = getPaddingLeft()
                + (getWidth() - getPaddingLeft() - getPaddingRight() - getDotsWidth(count)) / 2f + radius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float step = 2 * radius + spacing;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, radius, pagePaint);
        }
        canvas.drawCircle(left + (page + pageOffset) * step, cy, radius, fillPaint);
    }
}
