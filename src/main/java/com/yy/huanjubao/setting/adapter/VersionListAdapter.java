/*
 * Shows a list of VersionInfo entries, one row per entry with its version, release time and first
 * function-list line. The list is replaced through setLv. getView recycles rows by keeping each
 * row's three TextViews in a ViewHolder stored as the row's tag, so findViewById runs only when a
 * row is first inflated.
 */
package com.yy.huanjubao.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.entrance.model.VersionInfo;

import java.util.ArrayList;
import java.util.List;

public class VersionListAdapter extends BaseAdapter{
	/**
	 * Starts empty, so getCount returns 0 until setLv is called. setLv keeps the caller's list
	 * reference itself, so the adapter and the caller share one list.
	 */
	private List<VersionInfo> lv=new ArrayList<VersionInfo>();
	private LayoutInflater layoutInflater;
	public VersionListAdapter(Context ctx){
		layoutInflater= LayoutInflater.from(ctx);
	};
	@Override
	public int getCount() {
		return lv.size();
	}

	@Override
	public Object getItem(int position) {
		return lv.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot, not the entry, when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing attachToRoot false lets the ListView attach the row itself while still
			// applying the parent's layout params.
			convertView = layoutInflater.inflate(R.layout.version_item, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.setTvVersion((TextView)convertView.findViewById(R.id.tvVersion));
			viewHolder.setTvVersionTime((TextView)convertView.findViewById(R.id.tvVersionTime));
			viewHolder.setTvVersionInfo((TextView)convertView.findViewById(R.id.tvVersionInfo));
			convertView.setTag(viewHolder);
		}
		VersionInfo v=lv.get(position);
		// A recycled row reuses the holder from its tag; a fresh row gets the holder set just
		// above.
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.getTvVersion().setText(v.getVersion());
		viewHolder.getTvVersionTime().setText(v.getReleaseTime());
		// Only the first function-list entry is shown, so each VersionInfo needs at least one
		// entry, and the cast expects that entry to be text.
		viewHolder.getTvVersionInfo().setText((CharSequence) v.getFuntionList().get(0));
		return convertView;
	}

	public List<VersionInfo> getLv() {
		return lv;
	}

	public void setLv(List<VersionInfo> lv) {
		this.lv = lv;
	}

	private class ViewHolder {
		private   TextView tvVersion,tvVersionTime,tvVersionInfo;
		public TextView getTvVersion() {
			return tvVersion;
		}
		public void setTvVersion(TextView tvVersion) {
			this.tvVersion = tvVersion;
		}
		public TextView getTvVersionTime() {
			return tvVersionTime;
		}
		public void setTvVersionTime(TextView tvVersionTime) {
			this.tvVersionTime = tvVersionTime;
		}
		public TextView getTvVersionInfo() {
			return tvVersionInfo;
		}
		public void setTvVersionInfo(TextView tvVersionInfo) {
			this.tvVersionInfo = tvVersionInfo;
		}
		
		
	}
}
