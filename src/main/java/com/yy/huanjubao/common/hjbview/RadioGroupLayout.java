/*
 * Wrapping row layout that also works as a selection group for ICheckBox items. Items come in
 * through append, addAll or insert: each adds the item's view as a child, stores the item in
 * viewList at the matching index, tags the view with its item and makes this group its focus
 * listener; remove keeps the two in step. An item is selected when its view gains focus:
 * onFocusChange passes the view to onSelectedChild, which checks the item, turns on editing when
 * allowed, updates mLastCheckedPosition and notifies the listener. Measuring counts wrapped rows
 * into rowNumber, which layout then uses to offset each row for left, center or right alignment.
 */
package com.yy.huanjubao.common.hjbview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.yy.huanjubao.app.R;

import java.util.ArrayList;
import java.util.List;

public class RadioGroupLayout extends ViewGroup implements View.OnFocusChangeListener {

	/**
	 * These values match the integer read for gravity; in layout, any value other than LEFT or
	 * CENTER aligns rows to the right.
	 */
	public static final int LEFT = 1;
	public static final int CENTER = 0;
	public static int RIGHT = 2;

	public interface OnCheckedChangedListener {

		/**
		 * Called after an item is selected, with its index in the group and the item itself.
		 */
		void onItemChecked(RadioGroupLayout rgl, int itemId, ICheckBox data);
	}

	// 当前行的X轴坐标
	private int mX;
	// 当前行数,此值必须小于 Integer.MAX_VALUE
	private int mY;

	// 内部控件的的水平间距
	protected int childMarginHorizontal = 0;

	// 内部控件的垂直间距
	protected int childMarginVertical = 0;

	private boolean singleChoice = false;

	/**
	 * Index in viewList of the item last selected, or -1 for none; remove and insert shift it so
	 * it keeps pointing at the same item.
	 */
	private int mLastCheckedPosition = -1;
	/**
	 * Kept in the same order as the child views, so an index here is also a child index.
	 */
	private List<ICheckBox> viewList;
	/**
	 * Zero-based index of the last row found by the latest measure; it sizes the per-row offset
	 * array in onLayout.
	 */
	private int rowNumber = 0;
	/**
	 * Replaced in the constructor, where the default read is CENTER.
	 */
	private int gravity = LEFT;
	private OnCheckedChangedListener listener;

	public RadioGroupLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		viewList = new ArrayList<ICheckBox>();
		TypedArray arr = context.obtainStyledAttributes(attrs,
				R.styleable.RadioGroupLayout);
		// Attribute indices: 0 is the horizontal gap and 1 the vertical gap, each 5 px by default;
		// 3 is single choice, defaulting to true; 4 is gravity.
		childMarginHorizontal = arr.getDimensionPixelSize(0, 5);
		childMarginVertical = arr.getDimensionPixelSize(1, 5);
		singleChoice = arr.getBoolean(3, true);
		gravity = arr.getInt(4, CENTER);
		arr.recycle();
	}

	public RadioGroupLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RadioGroupLayout(Context context) {
		this(context, null, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The superclass call sets the measured width first, and the wrap test below compares
		// against it.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 定义x
		int flagX = 0;
		// 定义y
		int flagY = 0;

		// 自己的高度
		int sheight = 0;
		// 拿到所有的孩子
		int childCount = getChildCount();
		if (childCount > 0) {
			// 遍历
			for (int i = 0; i < childCount; i++) {
				// 拿到每个孩子的引用
				View v = getChildAt(i);

				// 测量每个孩子的大小
				measureChild(v, widthMeasureSpec, heightMeasureSpec);

				// 每个孩子的宽
				int w = v.getMeasuredWidth() + childMarginHorizontal * 2
						+ flagX + getPaddingLeft() + getPaddingRight();// 因为左面也需要一个边距

				// A new row starts when the child, a margin on each side, the row so far and both
				// paddings exceed the width. At 300 px with no padding, 5 px margins and 100 px
				// children, each child takes 110 px, and the third gives 330 > 300, so it starts
				// row 1.
				if (w > getMeasuredWidth()) {
					// 开始换行
					flagY++;
					// x都得归零
					flagX = 0;
				}
				// The last child measured sets the row height for all rows: two rows of 40 px with
				// a 5 px gap give 2 × 45 + 5 = 95 px plus padding.
				sheight = v.getMeasuredHeight();
				// 重新赋值
				flagX += v.getMeasuredWidth() + childMarginHorizontal * 2;

			}
			// 拿到行数=需要高度的倍数
			rowNumber = flagY;

		}
		// 测量高度
		int height = (flagY + 1) * (childMarginVertical + sheight)
				+ childMarginVertical + getPaddingBottom() + getPaddingTop();
		// 重新设置下高度
		setMeasuredDimension(getMeasuredWidth(), height);

	}

	/**
	 * Set when items or gravity change, so the next onLayout repositions children even if the
	 * bounds did not move; cleared after that pass.
	 */
	private boolean forceLayout;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed || forceLayout) {
			// 拿到孩子的个数
			int childCount = getChildCount();

			// Per-row start offsets, left at zero for LEFT; the size relies on this pass wrapping
			// the same way onMeasure did.
			int[] sX = new int[rowNumber + 1];
			if (childCount > 0) {
				// The first pass replays the wrapping to learn each row's used width mX, then
				// stores its offset: for a 300 px row using 220 px, CENTER gives 40 and right
				// alignment gives 80.
				if (gravity != LEFT) {
					for (int i = 0; i < childCount; i++) {
						// 拿到每个孩子的引用
						View v = getChildAt(i);
						// 宽度
						int w = v.getMeasuredWidth() + childMarginHorizontal
								* 2 + mX + getPaddingLeft() + getPaddingRight();
						// 需要换行
						if (w > getWidth()) {
							// 重新转换行数
							if (gravity == CENTER) {
								sX[mY] = (getWidth() - mX) / 2;
							} else {
								sX[mY] = getWidth() - mX;
							}

							mY++;
							// 重新赋值
							mX = 0;
						}
						// 重新赋值
						mX += v.getMeasuredWidth() + childMarginHorizontal * 2;

						// The last child ends the final row, which no wrap would otherwise close.
						if (i == childCount - 1) {
							// 重新转换行数
							if (gravity == CENTER) {
								sX[mY] = (getWidth() - mX) / 2;
							} else {
								sX[mY] = getWidth() - mX;
							}
						}
					}
					// Reset so the placing pass starts again at row 0 and x 0.
					mY = 0;
					mX = 0;
				}
				for (int i = 0; i < childCount; i++) {
					// 拿到每个孩子的引用
					View v = getChildAt(i);
					// 宽度
					int w = v.getMeasuredWidth() + childMarginHorizontal * 2
							+ mX + getPaddingLeft() + getPaddingRight();

					// 需要换行
					if (w > getWidth()) {
						// 重新转换行数
						mY++;
						// 重新赋值
						mX = 0;
					}
					// X is the row's running width plus the left margin, the left padding and the
					// row's alignment offset.
					int startX = mX + childMarginHorizontal + getPaddingLeft()
							+ sX[mY];

					// Y stacks rows of this child's height with a vertical gap above each row, so
					// row 2 of 40 px children with 5 px gaps starts at 80 + 15 = 95.
					int startY = mY * v.getMeasuredHeight() + (mY + 1)
							* childMarginVertical;

					v.layout(startX, startY, startX + v.getMeasuredWidth(),
							startY + v.getMeasuredHeight());

					// 重新赋值
					mX += v.getMeasuredWidth() + childMarginHorizontal * 2;

				}
			}
			// mX and mY are scratch state for one pass and must be zero before the next.
			mY = 0;
			mX = 0;
			forceLayout = false;
		} else {
			Log.d("tag", "onLayout:unChanged");
		}

	}

	/**
	 * Looks up the item from the view's tag; a view not registered through this group is ignored.
	 */
	private void onSelectedChild(View v) {
		ICheckBox checkBox = (ICheckBox) v.getTag();
		int i = viewList.indexOf(checkBox);
		if (i < 0)
			return;
		try {
			if (singleChoice) {
				// Selecting the item that is already selected checks it again and fires the
				// listener again.
				if (mLastCheckedPosition == i) {
					checkBox.setChecked(true);
					if (checkBox.isCanEdit()){
						checkBox.setEdit(true);
					}
					if (listener != null) {
						listener.onItemChecked(RadioGroupLayout.this, i,
								checkBox);
					}
				} else {
					// The previous item is unchecked before the new one is recorded, so only one
					// item stays checked in single-choice mode.
					if ((mLastCheckedPosition != -1) && (mLastCheckedPosition != i)) {
                        viewList.get(mLastCheckedPosition).setChecked(false);
                    }
					mLastCheckedPosition = i;
					if (checkBox.isCanEdit()){
						checkBox.setEdit(true);
					}
					checkBox.setChecked(true);

					if (listener != null) {
						listener.onItemChecked(RadioGroupLayout.this, i,
								checkBox);
					}

				}

			} else {
				// Multiple choice never unchecks on focus; mLastCheckedPosition just follows the
				// latest pick.
				checkBox.setChecked(true);
				if (checkBox.isCanEdit()){
					checkBox.setEdit(true);
				}
				mLastCheckedPosition = i;
				if (listener != null) {
					listener.onItemChecked(RadioGroupLayout.this, i, checkBox);
				}
			}
		} catch (Exception e) {
			// Failures from an item or from the listener are printed and swallowed, leaving the
			// state as far as it got.
			e.printStackTrace();
		}

	}

	public void setOnCheckChangedListener(OnCheckedChangedListener l) {
		listener = l;
	}

	/**
	 * Returns false for an out-of-range index and true otherwise; the check itself happens when
	 * the item's view takes focus.
	 */
	public boolean setItemChecked(final int _position) {
		if ((_position < 0) || (_position >= viewList.size())) {
			return false;
		}

		if (singleChoice) {
			if (_position == mLastCheckedPosition) {
				// 已经选中
				return true;
			} else {
				if ((mLastCheckedPosition >= 0)
						&& (mLastCheckedPosition < viewList.size())) {
					viewList.get(mLastCheckedPosition).setChecked(false);
				}
			}
			// Recorded before focus is requested, so onSelectedChild then finds the same index and
			// takes its re-select branch, which checks the item and notifies the listener.
			mLastCheckedPosition = _position;
		}
		// 通过获取焦点触发选中
		View handler = viewList.get(_position).getView(getContext());
		// Relies on getView returning the view already added for that item.
		handler.requestFocus();
		return true;
	}

	public int getItemCount() {
		return viewList.size();
	}

	/**
	 * forceLayout makes the next layout recompute row offsets even when the size is unchanged.
	 */
	public void setGravity(int g) {
		this.gravity = g;
		forceLayout = true;
		requestLayout();

	}

	public boolean isSingleChoice() {
		return singleChoice;
	}

	public void setChoiceMode(boolean s) {
		// Switching to single choice with two or more items checked unchecks them all and clears
		// the selection; with one or none checked, the state is kept.
		if ((s) && (getCheckedValues().size() > 1)) {
			this.clearChecked();
			mLastCheckedPosition = -1;
		}
		this.singleChoice = s;
	}

	public int[] getCheckedItems() {
		Log.i("getCheckedItems", "mLastCheckedPosition:"
				+ mLastCheckedPosition + "viewList.size():" + viewList.size());
		// Returns null, not an empty array, when nothing is checked.
		int[] result = null;
		// In single-choice mode the stored index is used without asking the item whether it is
		// checked.
		if ((singleChoice) && (mLastCheckedPosition >= 0)
				&& (mLastCheckedPosition < viewList.size())) {
			result = new int[] { mLastCheckedPosition };
		} else {
			// SparseIntArray keeps its keys sorted, so the indices come out ascending.
			SparseIntArray values = new SparseIntArray();
			for (int i = 0; i < viewList.size(); i++) {
				if (viewList.get(i).isChecked())
					values.put(i, i);
			}
			if (values.size() != 0) {
				result = new int[values.size()];
				for (int i = 0; i < values.size(); i++) {
					result[i] = values.keyAt(i);
				}
			}
		}
		return result;
	}

	public List<ICheckBox> getCheckedValues() {
		// Never null; the list is empty when nothing is checked.
		List<ICheckBox> result = new ArrayList<ICheckBox>();

		if ((singleChoice) && (mLastCheckedPosition >= 0)
				&& (mLastCheckedPosition < viewList.size())) {
			result.add(viewList.get(mLastCheckedPosition));
		} else {
			for (int i = 0; i < viewList.size(); i++) {
				if (viewList.get(i).isChecked())
					result.add(viewList.get(i));
			}
		}
		return result;
	}

	/**
	 * Returns the new item's index in the group.
	 */
	public int append(ICheckBox checkBox) {
		View v = checkBox.getView(getContext());
		v.setTag(checkBox);
		v.setOnFocusChangeListener(this);
		viewList.add(checkBox);
		addView(v);
			forceLayout = true;
			postInvalidate();
		return viewList.size()-1;
	}

	public void  addAll(List<ICheckBox> list) {
		// A null or empty list still marks the layout for a forced pass.
		if (list!=null&&list.size()>0){
			for (ICheckBox cb : list) {
				// 1.拿到要添加的view
				View v = cb.getView(getContext());
				v.setTag(cb);
				v.setOnFocusChangeListener(this);
				viewList.add(cb);
				addView(v);
			}
		}
		forceLayout = true;
		postInvalidate();
	}

	/**
	 * Removes the first item until the list is empty, capped at 1000 loops. With 999 items it
	 * makes 999 removals and returns true on the next loop; with 1000 or more it makes 1000
	 * removals, leaves the rest and returns false.
	 */
	public boolean removeAll(){
		boolean result=true;
		int MAX_TIME=1000;
		int start=0;
		while( (result)&&(start<MAX_TIME)){
			start++;
			if (viewList.size()>0){
				Log.d("getCheckedItems", "viewList.size() " + viewList.size());
				remove(0);
				continue;
			}
			return result;
		}
		if (start>=MAX_TIME) result=false;
	    return result;
	}

	public boolean remove(int i) {
		boolean result = true;
		if ((i >= 0) && (i < viewList.size())) {
			// 移除bean及对应的view
			ICheckBox cb = viewList.remove(i);
			// The child is found through getView, so this relies on the item returning the same
			// view it gave when added.
			removeView(cb.getView(getContext()));
			// 标记重新布局
			forceLayout = true;
			// 当前选中的值重新赋值
			if (i <= mLastCheckedPosition) {
				// Keeps the selection on the same item: with index 3 selected, removing index 1
				// makes it 2, and removing index 3 clears it.
				if (mLastCheckedPosition == i)// 当前选中的值被删除了
				{
					mLastCheckedPosition = -1;
				} else
					// i<mLastCheckedPosition 这时只需要依次-1
					mLastCheckedPosition--;
			}
			// 重新刷新该view
			postInvalidate();
		} else {
			result = false;
		}

		return result;
	}

	public boolean insert(int i, ICheckBox checkBox) {
		boolean result = true;
		// i may equal the size, which adds at the end; a selected item at or after i moves up by
		// one, so 2 becomes 3 when inserting at 2.
		if ((i >= 0) && (i <= viewList.size())) {
			// 1.拿到view
			View v = checkBox.getView(getContext());
			v.setOnFocusChangeListener(this);
			v.setTag(checkBox);
			// 2.添加bean
			viewList.add(i, checkBox);
			// 3.添加view
			addView(v, i);
			// 4.标记重新布局
			forceLayout = true;
			// 5.当前选中的值重新赋值
			if (i <= mLastCheckedPosition)
				mLastCheckedPosition++;
			// 6.重新刷新该view
			postInvalidate();
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * In single-choice mode with a valid selection, only that item is unchecked and the index
	 * reset; otherwise every checked item is unchecked and mLastCheckedPosition is left as it was.
	 */
	public void clearChecked() {
		if ((singleChoice) && (mLastCheckedPosition >= 0)
				&& (mLastCheckedPosition < viewList.size())) {
			viewList.get(mLastCheckedPosition).setChecked(false);
			mLastCheckedPosition = -1;
		} else {
			for (ICheckBox cb : viewList) {
				if (cb.isChecked()) {
					cb.setChecked(false);
				}
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// 同时设置每个item的状态
		if ((viewList != null) && (viewList.size() > 0)) {
			// Passes the enabled state on to each item's view as well.
			for (ICheckBox v : viewList) {
				v.getView(getContext()).setEnabled(enabled);
			}
		}
	}

	@Override
	public void onFocusChange(View view, boolean gotFocus) {
		// Only gaining focus selects; losing it changes nothing, so an item is unchecked only by
		// another selection or by clearChecked.
		if (gotFocus == true)
			onSelectedChild(view);
	}

	public List<ICheckBox> getAllCheckBox() {
		// Returns the internal list itself; adding to or removing from it skips the matching child
		// view changes.
		return viewList;
	}

	public ICheckBox getCheckBoxAtIndex(int index) {
		// An index outside the list throws IndexOutOfBoundsException.
		return viewList.get(index);
	}
}
