/*
 * Abstract RecyclerView adapter that holds a list of items and leaves the layout and holder
 * construction to subclasses. onCreateViewHolder inflates the layout for the view type and passes
 * the view to createViewHandler. onBindViewHolder gives the item at each position to that holder's
 * showData. setItems, addItems and reset change the held list and then send the matching change
 * notice themselves.
 */
package com.yy.huanjubao.eyjb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView基类
 * 
 */
public abstract class ListAdapter<T, VH extends ListAdapter.ViewHolder>  extends RecyclerView.Adapter<ListAdapter.ViewHolder> {

	protected List<T> items;
	protected Context context;

	protected abstract int getLayoutId(int viewType);

	protected abstract VH createViewHandler(View view, Context context);

	/**
	 * @param context
	 */
	public ListAdapter(Context context) {
		this(new ArrayList<T>(), context);
	}
	
	public ListAdapter(List<T> list, Context context) {
		// A null list becomes an empty one, so items is never null after construction. A non-null
		// list is kept by reference and is not copied, so later edits here also change the
		// caller's list.
		items = (list == null ? new ArrayList<T>() : list);
		this.context = context;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the holder's view itself.
		View v = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
		return createViewHandler(v, context);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.showData(items.get(position));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public abstract static class ViewHolder<T> extends RecyclerView.ViewHolder {
		protected Context context;
		public ViewHolder(View itemView, Context context) {
			super(itemView);
			this.context = context;
		}

		public abstract void showData(T object);
	}

	public T getItem(int position) {
		return items.get(position);
	}

	public List<T> getItems() {
		return items;
	}

	public void setItems(List<T> data) {
		// A null list is ignored and the current items stay.
		if (data != null) {
			items = data;
			notifyDataSetChanged();
		}
	}
	
	public void addItems(List<T> data) {
		if(data != null && !data.isEmpty()){
			// The position is read before addAll, so it is the index of the first new row. For
			// example, 5 existing items plus 3 new ones give notifyItemRangeInserted(5, 3).
			int position = getItemCount();
			items.addAll(data);
			// An empty list gets a full refresh instead of a range insert.
			if (position == 0) {
				notifyDataSetChanged();
			} else {
				notifyItemRangeInserted(position, data.size());
			}
		}
	}

	public void reset() {
		// The count is read before clear because size is 0 afterwards, and the removal notice
		// would then cover no rows.
		int items_count = items.size();
		items.clear();
		notifyItemRangeRemoved(0, items_count);
	}

}
