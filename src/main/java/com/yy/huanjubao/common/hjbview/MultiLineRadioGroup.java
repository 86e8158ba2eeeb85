/*
 * Keeps the RadioButtons in a list that alone decides their order, and rebuilds the horizontal
 * rows from it after every insert or clear, so positions always match list indexes. The checked
 * position is tracked here rather than by a RadioGroup. Clicks and direct calls both go through
 * setItemChecked, which re-sets every button and notifies the listener.
 */
package com.yy.huanjubao.common.hjbview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Single choice over text items laid out in rows of three. Checking an item unchecks the one
 * checked before and tells the listener the new position.
 */
public class MultiLineRadioGroup extends LinearLayout {

    public interface OnCheckedChangedListener {
        void onItemChecked(MultiLineRadioGroup group, int position, boolean checked);
    }

    private static final int COLUMNS = 3;

    private final List<RadioButton> items = new ArrayList<RadioButton>();
    /**
     * -1 means nothing is checked.
     */
    private int checkedPosition = -1;
    private OnCheckedChangedListener listener;

    public MultiLineRadioGroup(Context context) {
        this(context, null);
    }

    public MultiLineRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnCheckChangedListener(OnCheckedChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Adds an item showing text at position (0..item count); returns false for any other
     * position. The checked item keeps its check.
     */
    public boolean insert(int position, CharSequence text) {
        if (position < 0 || position > items.size()) {
            return false;
        }
        RadioButton item = new RadioButton(getContext());
        item.setText(text);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at click time, so the position stays right after later
                // inserts shift the item.
                setItemChecked(items.indexOf(v));
            }
        });
        items.add(position, item);
        // Keeps the same button checked when an item goes in at or before it: with 2 checked, an
        // insert at 1 makes it 3. With -1 nothing changes.
        if (checkedPosition >= position) {
            checkedPosition++;
        }
        rebuildRows();
        return true;
    }

    public void removeAll() {
        items.clear();
        checkedPosition = -1;
        rebuildRows();
    }

    /**
     * Checks the item at position and unchecks the others; returns false for a position out of
     * range. The listener hears of it when the checked item changes.
     */
    public boolean setItemChecked(int position) {
        if (position < 0 || position >= items.size()) {
            return false;
        }
        // Clicking the already checked item still runs the loop but fires no callback.
        boolean changed = position != checkedPosition;
        checkedPosition = position;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setChecked(i == position);
        }
        if (changed && listener != null) {
            listener.onItemChecked(this, position, true);
        }
        return true;
    }

    /**
     * The checked position in a one-element array, or an empty array when nothing is checked.
     */
    public int[] getCheckedItems() {
        return checkedPosition < 0 ? new int[0] : new int[] { checkedPosition };
    }

    private void rebuildRows() {
        // Buttons are detached from their old rows first, because a view that still has a parent
        // cannot be added to a new row.
        for (int r = 0; r < getChildCount(); r++) {
            ((LinearLayout) getChildAt(r)).removeAllViews();
        }
        removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < items.size(); i++) {
            // Every third item opens a new row: items 0 to 2 go in row one, 3 to 5 in row two.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // Width 0 with weight 1 splits each row into equal thirds.
            row.addView(items.get(i), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // fills the last row with empty cells so every item keeps the same width
        int rest = items.size() % COLUMNS;
        // Example: 7 items leave rest 1, so fillers go in cells 1 and 2 of the last row. With rest
        // 0, including an empty list, none are added.
        for (int i = rest; rest > 0 && i < COLUMNS; i++) {
            row.addView(new View(getContext()), new LayoutParams(0, 0, 1f));
        }
    }
}
