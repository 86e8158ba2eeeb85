/*
 * Backs a list of push messages by holding the loaded MessageBean list and a paging cursor in
 * seconds, and binds each row through a ViewHolder kept in the row view's tag. getView passes each
 * message together with the one before it, so the holder can decide whether the row starts a new
 * day and needs a date header. The cursor starts at the current time and is read and advanced by
 * the code that loads pages; refresh resets both the list and the cursor.
 */
package com.yy.huanjubao.msg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.base.ActionBean;
import com.yy.huanjubao.msg.model.MessageBean;
import com.yy.huanjubao.util.ImageUtils;
import com.yy.huanjubao.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HJBMessageAdapter extends BaseAdapter {

	/**
	 * Page size sent with each load request.
	 */
	public static final int LOAD_COUNT_PER_TIME = 5;

	private LayoutInflater inflater;

	private Context context;

	private List<MessageBean> listMsg = new ArrayList<MessageBean>();

	/**
	 * Paging cursor in epoch seconds, not milliseconds; createTime values use the same unit and
	 * are multiplied by 1000 before a Date is built from them.
	 */
	private long lastLoadTime = System.currentTimeMillis() / 1000;

	public HJBMessageAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return listMsg.size();
	}

	@Override
	public Object getItem(int position) {
		return listMsg.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Only a freshly inflated row gets a new holder; recycled rows reuse the one stored in
		// their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.hjb_message_item, parent, false);
			vh = new ViewHolder();
			vh.initViewHandler(context, convertView);
			convertView.setTag(vh);
		}
		vh = (ViewHolder) convertView.getTag();
		MessageBean msg = listMsg.get(position);
		// The first row has no predecessor, so it always shows its date header.
		vh.showData(msg, position == 0 ? null : listMsg.get(position - 1));
		return convertView;
	}

	public long getLastLoadTime() {
		return lastLoadTime;
	}

	public void setLastLoadTime(long lastLoadTime) {
		this.lastLoadTime = lastLoadTime;
	}

	public List<MessageBean> getListMsg() {
		return listMsg;
	}

	public void setListMsg(List<MessageBean> listMsg) {
		this.listMsg = listMsg;
	}

	public void refresh() {
		this.lastLoadTime = System.currentTimeMillis() / 1000;
		// A new list is assigned rather than the old one cleared, so a list obtained earlier
		// through getListMsg is no longer the one displayed.
		this.listMsg = new ArrayList<MessageBean>();
		this.notifyDataSetChanged();
	}

	static class ViewHolder implements View.OnClickListener {

		public TextView tvTimeTitle, tvHjbMesTitle, tvHjbMesTime, tvHjbMesContent, tvHjbMesLookup;

		public View rlHjbMsg;

		private Context context;

		private MessageBean messageItem;

		@Override
		public void onClick(View v) {
			// A click acts on the message bound by the latest showData call, because the holder is
			// reused as rows recycle.
			if (messageItem.getUserClickAction() != null && messageItem.getUserClickAction().getAction() != null) {
				messageItem.getUserClickAction().getAction().execute(context);
			}
		}

		public void initViewHandler(Context context, View view) {
			tvHjbMesTitle = (TextView) view.findViewById(R.id.tvHjbMesTitle);
			tvHjbMesTime = (TextView) view.findViewById(R.id.tvHjbMesTime);
			tvHjbMesContent = (TextView) view.findViewById(R.id.tvHjbMesContent);
			tvHjbMesLookup = (TextView) view.findViewById(R.id.tvHjbMesLookup);
			tvTimeTitle = (TextView) view.findViewById(R.id.tvTimeTitle);
			rlHjbMsg = view.findViewById(R.id.rlHjbMsg);
			this.context = context;
			view.setOnClickListener(this);
		}

		public void showData(MessageBean msg, MessageBean pre) {
			this.messageItem = msg;
			// Both views are made visible first because a recycled row may still carry GONE from a
			// previous message.
			this.tvTimeTitle.setVisibility(View.VISIBLE);
			this.tvHjbMesLookup.setVisibility(View.VISIBLE);
			if (pre == null) {
				this.tvTimeTitle.setText(TimeUtil.getChineseDateString(new Date(msg.getCreateTime() * 1000L)));
				this.rlHjbMsg.getLayoutParams().height = ImageUtils.dip2px(context, 217.0f);
			} else {
				boolean isSameDate = TimeUtil
						.isSameDay(new Date(msg.getCreateTime() * 1000L), new Date(pre.getCreateTime() * 1000L));
				// Example: for two messages on the same day, the second row hides its header and
				// its height shrinks from 217 dp to 180 dp.
				if (isSameDate) {
					this.tvTimeTitle.setVisibility(View.GONE);
					this.rlHjbMsg.getLayoutParams().height = ImageUtils.dip2px(context, 180.0f);
				} else {
					this.rlHjbMsg.getLayoutParams().height = ImageUtils.dip2px(context, 217.0f);
					this.tvTimeTitle.setText(TimeUtil.getChineseDateString(new Date(msg.getCreateTime() * 1000L)));
				}
			}
			this.tvHjbMesTitle.setText(msg.getTitle());
			this.tvHjbMesTime.setText(TimeUtil.format(new Date(msg.getCreateTime() * 1000L)));
			this.tvHjbMesContent.setText(msg.getContent());

			ActionBean actionBean = msg.getUserClickAction() == null ? null : msg.getUserClickAction().getAction();
			// The look-up hint appears only when a click action exists and reports isApply.
			if (actionBean != null && actionBean.isApply()) {
				this.tvHjbMesLookup.setVisibility(View.VISIBLE);
			} else {
				this.tvHjbMesLookup.setVisibility(View.GONE);
			}
		}
	}
}
