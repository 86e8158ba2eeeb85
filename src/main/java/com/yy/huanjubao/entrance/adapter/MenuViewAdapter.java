/*
 * Binds MenuBean entries to menu cells through a view holder that shows text, a remote icon and an
 * optional corner badge, and runs the bean's action on tap. Badge visibility depends on an expiry
 * time and a per-item click limit. Click counts are kept in the adapter-wide clickTimes map, keyed
 * by the bean's text and backed by the menuclick preferences. showData must fill the map for an
 * item before onClick will count taps on it.
 */
package com.yy.huanjubao.entrance.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.huanjubao.HuanJuBaoApp;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.base.ActionBean;
import com.yy.huanjubao.entrance.model.MenuBean;
import com.yy.huanjubao.eyjb.adapter.ArrayAdapter;
import com.yy.huanjubao.eyjb.adapter.IViewHandler;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuViewAdapter extends ArrayAdapter<MenuBean> {

    /**
     * Shared by every holder, so two beans with the same text share one count.
     */
    private Map<String, Integer> clickTimes = new HashMap<String, Integer>();

    public MenuViewAdapter(Context context) {
        super(context);
    }

    public MenuViewAdapter(Context context, List<MenuBean> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.menu_item;
    }

    @Override
    protected IViewHandler<MenuBean> createViewHandler() {
        return new ViewHolder();
    }

    private class ViewHolder implements IViewHandler<MenuBean>, View.OnClickListener {

        private RelativeLayout ll;
        private ImageView ivIcon;
        private TextView tvName;
        private ImageView ivNew;
        private TextView tvMore;
        private MenuBean data;
        Context context;

        @Override
        public void initViewHandler(Context context, View contentView) {
            ll = (RelativeLayout) contentView.findViewById(R.id.ll);
            ivIcon = (ImageView) contentView.findViewById(R.id.ivIcon);
            tvName = (TextView) contentView.findViewById(R.id.tvName);
            ivNew = (ImageView) contentView.findViewById(R.id.ivNew);
            tvMore = (TextView) contentView.findViewById(R.id.tvMore);
            this.context=context;
            contentView.setOnClickListener(ViewHolder.this);
        }

        @Override
        public void showData(MenuBean bean) {
            this.data=bean;
            if(HJBStringUtils.isEmpty(bean.getText())){
                tvName.setVisibility(View.INVISIBLE);
            }else {
                tvName.setVisibility(View.VISIBLE);
                tvName.setText(bean.getText());
            }
            if(bean.getImgUrl()!=null && !bean.getImgUrl().isEmpty()) {
                Glide.with(context).load(bean.getImgUrl()).placeholder(R.drawable.module_icon_default).into(ivIcon);
                ivIcon.setVisibility(View.VISIBLE);
            }else {
                ivIcon.setVisibility(View.INVISIBLE);
            }
            ivNew.setVisibility(View.INVISIBLE);
            if (bean.getCornerImg() != null){
                Logger.i("Current Time："+System.currentTimeMillis()+"   expire:"+bean.getCornerExpire()*1000);
                // cornerExpire is in seconds, so it is multiplied by 1000 to compare with
                // milliseconds; 0 means no expiry. A max click count of 0 means no limit, and in
                // that case the stored count is not read at all. Example: max 3 with 2 recorded
                // clicks still shows the badge.
                if ((bean.getCornerExpire() == 0 ||System.currentTimeMillis()<bean.getCornerExpire()*1000)
                        && (bean.getCornerMaxClickTimes() == 0 ||getCornerClickTimes() < bean.getCornerMaxClickTimes())){
                    Glide.with(context).load(bean.getCornerImg()).into(ivNew);
                    ivNew.setVisibility(View.VISIBLE);
                }
            }
            tvMore.setVisibility(View.GONE);
        }

        public int getCornerClickTimes() {
            // Looks in the shared map first and loads from preferences only on a miss, defaulting
            // to 0, then caches the result.
            Integer times = clickTimes.get(data.getText());
            if (times == null) {
                SharedPreferences mySharedPreferences = context.getSharedPreferences("menuclick",
                        context.MODE_PRIVATE);
                times = mySharedPreferences.getInt(data.getText(), 0);
                clickTimes.put(data.getText(), times);
            }
            return times;
        }

        @Override
        public void onClick(View v) {
            Integer times = clickTimes.get(data.getText());
            // Counting only happens when the map already holds this text, which showData arranges
            // only for a badged, unexpired item with a nonzero limit. With max 3 and times 2, the
            // count becomes 3 and is committed, and the badge hides since 3 >= 3.
            if (times != null && times < data.getCornerMaxClickTimes()){
                clickTimes.put(data.getText(), times + 1);
                SharedPreferences mySharedPreferences = context.getSharedPreferences("menuclick",
                        context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mySharedPreferences.edit();
                editor.putInt(data.getText(), times + 1);
                editor.commit();
                if (times + 1 >= data.getCornerMaxClickTimes())
                    ivNew.setVisibility(View.INVISIBLE);
            }
            ActionBean action = data.getAction();
            // The event is reported before the action runs, even when there is no action.
            reportTimesEvent(data);
            if (action != null) {
                action.execute(context);
            }
        }
    }

    private void reportTimesEvent(MenuBean info) {
        try {
            // The context must be an Activity whose application is HuanJuBaoApp with a numeric
            // logged-in uid; otherwise the exception is printed and no event is sent.
            Activity activity = (Activity)context;
            HuanJuBaoApp hjbApp = (HuanJuBaoApp) activity.getApplication();

            long yyuid = Long.parseLong(hjbApp.getLoginUser().getYyUid());
            HiidoSDK.instance().reportTimesEvent(yyuid, String.valueOf(info.getText()), "菜单统计");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
