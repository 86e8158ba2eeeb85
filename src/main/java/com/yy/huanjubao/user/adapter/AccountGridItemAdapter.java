/*
 * Backs a two-column-style grid of account entries, each cell showing an icon, a title and an
 * amount taken from an AccountGridItemInfo. Placeholder entries keep their cell but hide its
 * contents. The ArrayList overload of setList pads the list with placeholders so the count is
 * even.
 */
package com.yy.huanjubao.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.user.model.AccountGridItemInfo;

import java.util.ArrayList;
import java.util.List;

/** 类名：AccountGridItemAdapter 功能：我的账户等 GridView Item Adapter */
public class AccountGridItemAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    private List<AccountGridItemInfo> list = new ArrayList<AccountGridItemInfo>();

    /**
     * The parameter's static type is List, so this calls setList(List), which stores the list
     * without any padding.
     */
    public AccountGridItemAdapter(Context c, List<AccountGridItemInfo> list) {
        this.setList(list);
        inflater = LayoutInflater.from(c);
        mContext = c;
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return this.list.get(position);
    }

    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    /**
     * 每次都新建 View，不复用 convertView；占位项隐藏图标和文字
     */
    public View getView(int position, View convertView, ViewGroup parent) {
       convertView = inflater.inflate(R.layout.account_gv_item, null);
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
        TextView tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);

        TextView tvAmount = (TextView)convertView.findViewById(R.id.tvAmount);
        AccountGridItemInfo info = list.get(position);
        // Placeholders use INVISIBLE rather than GONE, so the empty cell still takes up space and
        // the grid stays aligned.
        if(!info.isNoneItem) {
        	ivIcon.setImageDrawable(mContext.getResources().getDrawable(info.icon));

        	tvTitle.setText(info.title);
            tvAmount.setText(info.amount);
            ivIcon.setVisibility(View.VISIBLE);
    		tvTitle.setVisibility(View.VISIBLE);
    		tvAmount.setVisibility(View.VISIBLE);
        } else {
          ivIcon.setVisibility(View.INVISIBLE);
      		tvTitle.setVisibility(View.INVISIBLE);
      		tvAmount.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

	public List<AccountGridItemInfo> getList() {
		// Returns the backing list itself, so changes made through it show up in the grid.
		return list;
	}

	public void setList(List<AccountGridItemInfo> list) {
		this.list = list;
	}

	// 补齐占位项，使条目数为 2 的倍数
	public void setList(ArrayList<AccountGridItemInfo> l) {
		this.list = l;
		int size = list.size();
		int res = size%2;
		if(res != 0) {
			int paddingCount = 2 - res;
			for(int i = 0; i < paddingCount; i ++) {
				list.add(AccountGridItemInfo.getNoneItem());
			}
		}
	}
    


}
