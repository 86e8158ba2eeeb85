/*
 * Renders product catalog rows from string maps. Each row shows a logo loaded by URL through
 * Universal Image Loader, plus a name and a description, both passed through fitLengthDisplay with
 * length 20. The list, the inflater and getItem come from BaseMapListAdapter, and getView reads
 * the keys catalogLogo, catalogName and catalogDesc from the map at the given position.
 */
package com.yy.huanjubao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.util.HJBStringUtils;

import java.util.List;
import java.util.Map;

public class EyjbProductCatalogAdapter extends BaseMapListAdapter {

    public EyjbProductCatalogAdapter(final Context ct, final List<Map<String, String>> listItem) {
        super(ct, listItem);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view;

        view = this.inflater.inflate(R.layout.eyjb_catalog_list_item, null);

        // The unchecked cast holds only while the list given to the constructor contains
        // string-to-string maps; a missing key makes Map.get return null for that field.
        final Map<String, String> item = (Map<String, String>) this.getItem(position);

        ImageView ivClassifyIcon = (ImageView) view.findViewById(R.id.ivClassifyIcon);
        ImageLoader.getInstance().displayImage(item.get("catalogLogo"), ivClassifyIcon);

        TextView tvClassifyName = (TextView) view.findViewById(R.id.tvClassifyName);
        String classifyName = HJBStringUtils.fitLengthDisplay(item.get("catalogName"), 20);
        tvClassifyName.setText(classifyName);

        TextView tvClassifyDesc = (TextView) view.findViewById(R.id.tvClassifyDesc);
        String classifyDesc = HJBStringUtils.fitLengthDisplay(item.get("catalogDesc"), 20);
        tvClassifyDesc.setText(classifyDesc);

        return view;
    }
}
