/*
 * Grid form of RadioGroupLayout: children get equal-width cells in a fixed number of columns,
 * filled left to right and wrapping after each full row, with the parent's margins as gaps.
 * Measuring sizes every row from the first child measured, and layout places each child in its
 * cell by index.
 */
package com.yy.huanjubao.common.hjbview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.yy.huanjubao.app.R;

public class RadioGridLayout extends RadioGroupLayout {

	private int columnCount = 1;

	public RadioGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			// The column count is read from attribute index 2 of the same styleable and defaults
			// to one column.
			TypedArray arr = context.obtainStyledAttributes(attrs,
					R.styleable.RadioGroupLayout);
			// 列数
			columnCount = arr.getInt(2, 1);

		}

	}

	public RadioGridLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RadioGridLayout(Context context) {
		this(context, null, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int childW = 0, childH = 0;
		int childCount = getChildCount();
		// Each child may be at most one cell wide: a 720 px width with no padding, a 5 px gap and
		// 3 columns gives (720 - 10) / 3 = 236 px.
		int width = MeasureSpec
				.makeMeasureSpec(
						(MeasureSpec.getSize(widthMeasureSpec)
								- this.getPaddingLeft()
								- this.getPaddingRight() - childMarginHorizontal
								* (columnCount - 1))   / columnCount,
						MeasureSpec.AT_MOST);
		int height = MeasureSpec.makeMeasureSpec(
				MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.UNSPECIFIED);
		// 循环测量子 View
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				View v = getChildAt(i);
				v.measure(width, height);
				// Only the first child's size is kept, and every row is taken to be that tall.
				if (childH == 0) {
					childW = v.getMeasuredWidth();
					childH = v.getMeasuredHeight();
				}
			}
		}
		// Rows round up: 7 children in 3 columns give 2 + 1 = 3 rows, so the height is 3 × childH
		// + 2 × the vertical gap.
		int rows = (childCount / columnCount + (childCount % columnCount == 0 ? 0
				: 1));
		int h = rows * childH + (rows - 1) * childMarginVertical;
		int measureH = MeasureSpec.makeMeasureSpec(h,
				MeasureSpec.getMode(heightMeasureSpec));
		setMeasuredDimension(widthMeasureSpec, measureH);

	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cellW;
		if (!changed)
			Log.d("tag", "onLayout:unChanged");

		{

			int childCount = getChildCount();
			View v;
			int column = 0, row = 0;
			// Cell width here comes from the actual bounds minus the gaps; children are placed
			// from this view's left and top edge and sized to cellW.
			cellW = (r - l - childMarginHorizontal * (columnCount - 1))
					/ columnCount;
			for (int i = 0; i < childCount; i++) {
				v = getChildAt(i);
				int ll = column * (cellW + childMarginHorizontal);
				int rr = ll + cellW;
				int tt = row * (v.getMeasuredHeight() + childMarginVertical);
				int bb = tt + v.getMeasuredHeight();
				v.layout(ll, tt, rr, bb);
				++column;
				// After every columnCount children the column resets and the row advances, so with
				// 3 columns children 0–2 sit in row 0 and 3–5 in row 1.
				if ((i + 1) % columnCount == 0) {
					++row;
					column = 0;
				}
			}
		}

	}
}
