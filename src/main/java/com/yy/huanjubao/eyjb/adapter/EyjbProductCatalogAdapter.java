/*
 * Lists product catalogs. Each row has a logo loaded through Universal Image Loader, plus a name
 * and a description shortened by fitLengthDisplay with a limit of 20.
 */
package com.yy.huanjubao.eyjb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.eyjb.model.EyjbCatalog;
import com.yy.huanjubao.util.HJBStringUtils;

import java.util.List;

public class EyjbProductCatalogAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference; the adapter reads whatever list this field points to when rows are drawn.
     */
    private List<EyjbCatalog> catalogs;

    private LayoutInflater inflater;

    public EyjbProductCatalogAdapter(Context context, List<EyjbCatalog> catalogs) {
        super();
        this.context = context;
        this.catalogs = catalogs;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return catalogs.size();
    }

    @Override
    public Object getItem(int position) {
        return catalogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so a fresh row is inflated on every call and no row view is
        // reused.
        View view = inflater.inflate(R.layout.eyjb_catalog_list_item, null);

        EyjbCatalog item = catalogs.get(position);

        ImageView ivClassifyIcon = (ImageView) view.findViewById(R.id.ivClassifyIcon);
        // displayImage loads the logo asynchronously into the ImageView, so the row returns before
        // the picture appears.
        ImageLoader.getInstance().displayImage(item.getCatalogLogo(), ivClassifyIcon);

        TextView tvClassifyName = (TextView) view.findViewById(R.id.tvClassifyName);
        String classifyName = HJBStringUtils.fitLengthDisplay(item.getCatalogName(), 20);
        tvClassifyName.setText(classifyName);

        TextView tvClassifyDesc = (TextView) view.findViewById(R.id.tvClassifyDesc);
        String classifyDesc = HJBStringUtils.fitLengthDisplay(item.getCatalogDesc(), 20);
        tvClassifyDesc.setText(classifyDesc);

        return view;
    }

    public List<EyjbCatalog> getCatalogs() {
        return catalogs;
    }

    public void setCatalogs(List<EyjbCatalog> catalogs) {
        // Swapping the list does not call notifyDataSetChanged; callers must do that for the list
        // to redraw.
        this.catalogs = catalogs;
    }

}
