/*
 * Stand-in for the LineTabIndicator tab strip (com.viewpagerindicator), which no registry serves:
 * one equal-width tab per page of the ViewPager given to setViewPager, titled with the adapter's
 * getPageTitle; the current tab's title takes the selected colour, the others the unselected
 * one, and a line in the indicator colour under the current tab follows the pager as it scrolls.
 * Touching a tab shows its page.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class LineTabIndicator extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;
    private final float verticalPadding;

    private int textSelectedColor = 0xFF000000;
    private int textUnselectColor = 0xFF999999;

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

    public LineTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        lineHeight = 2 * density;
        verticalPadding = 12 * density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(0xFF000000);
    }

    /** The titles' size in sp. */
    public void setTabTextSize(int sp) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getContext().getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    public void setIndicatorColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setTextSelectedColor(int color) {
        textSelectedColor = color;
        invalidate();
    }

    public void setTextUnselectColor(int color) {
        textUnselectColor = color;
        invalidate();
    }

    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = view;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageListener);
            currentPage = viewPager.getCurrentItem();
        }
        pageOffset = 0;
        invalidate();
    }

    private int getTabCount() {
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * verticalPadding
                + (fm.descent - fm.ascent) + lineHeight);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getTabCount();
        if (count == 0) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        int page = Math.min(currentPage, count - 1);
        float left = getPaddingLeft();
        float tabWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float bottom = getHeight() - getPaddingBottom();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = getPaddingTop() + (bottom - lineHeight - getPaddingTop()) / 2f
                - (fm.ascent + fm.descent) / 2f;
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            boolean selected = (pageOffset < 0.5f ? page : page + 1) == i;
            textPaint.setColor(selected ? textSelectedColor : textUnselectColor);
            canvas.drawText(title == null ? "" : title.toString(), left + (i + 0.5f) * tabWidth, baseline, textPaint);
        }
        float lineLeft = left + (page + pageOffset) * tabWidth;
        canvas.drawRect(lineLeft, bottom - lineHeight, lineLeft + tabWidth, bottom, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = getTabCount();
        if (count == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float tabWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
            if (tabWidth > 0) {
                int tab = (int) ((event.getX() - getPaddingLeft()) / tabWidth);
                if (tab >= 0 && tab < count) {
                    viewPager.setCurrentItem(tab);
                }
            }
        }
        return true;
    }
}
