/*
 * Backs a ListView of rank entries, showing either one placeholder row or one row per RankItem.
 * setList makes sure the list is never empty by putting a single placeholder item in place of null
 * or empty input, and getItemViewType keeps placeholder rows (type 0) apart from real rows (type
 * 1). Each real row gets a rounded avatar, the nickname and a style picked from the item's rank:
 * the first three get medal images, wider padding and their own name colours, and every other rank
 * shows its index as text. Rows for the logged-in user also get a lighter background. The
 * constructor reads the login user from the application object, so the application must be a
 * HuanJuBaoApp.
 */
package com.yy.huanjubao.rank.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.yy.huanjubao.HuanJuBaoApp;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.rank.model.RankListInfo;
import com.yy.huanjubao.util.AndroidUtils;

import java.util.ArrayList;

/**
 * rank list 显示的适配器
 */
public class RankListAdapter extends BaseAdapter {

    private Context                       context;
    private LayoutInflater                inflater;
    private ArrayList<RankListInfo.RankItem> list;
    /**
     * Pixel size of 8 dp, used as top and bottom padding for the first three ranks.
     */
    private int            tenDP;
    /**
     * Pixel size of 3 dp, the normal top and bottom padding for every other rank.
     */
    private int            fiveDP;
    private String         yyuid;

    public RankListAdapter(Context ctx, ArrayList<RankListInfo.RankItem> list) {
        this.context = ctx;
        // Goes through setList so that a null or empty list is still turned into the single
        // placeholder item.
        this.setList(list);
        this.inflater = LayoutInflater.from(context);
        tenDP = AndroidUtils.convertDpToPixel(context, 8);
        fiveDP = AndroidUtils.convertDpToPixel(context, 3);

        // Throws ClassCastException if the application is not a HuanJuBaoApp, and fails if no user
        // is logged in at the time the adapter is built.
        yyuid = ((HuanJuBaoApp) ctx.getApplicationContext()).getLoginUser().getYyUid();
    }

    @Override
    public int getCount() {
        // Never 0, since setList always leaves at least the placeholder item.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The placeholder item maps to type 0 and real entries to type 1; the values must stay
        // below getViewTypeCount's 2.
        return list.get(position).isEmptyItem ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view;

        // Placeholder row: hides the image, shows the "rank list is empty" text, and uses a
        // background of 0, which is fully transparent.
        if (getItemViewType(position) == 0) {
            view = inflater.inflate(R.layout.empty_view, null);
            view.setBackgroundColor(0);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            ImageView iv = (ImageView) view.findViewById(R.id.iv);
            iv.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
            tv.setText("榜单信息为空");
        } else {
            // A new row is inflated on every call, so each branch below sets the visibility of
            // every optional view itself and never relies on earlier state.
            view = inflater.inflate(R.layout.rank_list_item, null);
            View vLine = view.findViewById(R.id.vLine);
            TextView tvRank = (TextView) view.findViewById(R.id.tvRank);
            TextView tvName = (TextView) view.findViewById(R.id.tvName);
            ImageView ivRankMark = (ImageView) view.findViewById(R.id.ivRankMark);

            ImageView ivHead = (ImageView) view.findViewById(R.id.ivHead);
            ImageView ivRankTop3 = (ImageView) view.findViewById(R.id.ivRankTop3);
            ImageView ivHeadMark = (ImageView) view.findViewById(R.id.ivHeadMark);

            View vItem = view.findViewById(R.id.vItem);

            // The divider line shows only above the first row.
            if (position == 0) {
                vLine.setVisibility(View.VISIBLE);
            } else {
                vLine.setVisibility(View.GONE);
            }
            RankListInfo.RankItem item = list.get(position);

            //加载用户头像
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.morentouxiang)
                    .showImageOnFail(R.drawable.morentouxiang)
                    .showImageForEmptyUri(R.drawable.morentouxiang).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(90)).build();

            ImageLoader.getInstance().displayImage(item.headUrl, ivHead, options);

            tvName.setText(item.nikeName);
            // Rank 1, 2 and 3 share the same steps and differ only in drawables and name colour:
            // the numeric rank is hidden, the medal, head mark and rank mark are shown, and the
            // padding grows to the 8 dp value.
            if (item.isNo1()) {
                tvRank.setVisibility(View.GONE);
                ivRankTop3.setVisibility(View.VISIBLE);
                ivRankTop3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.top1_rank));
                ivHeadMark.setVisibility(View.VISIBLE);
                ivHeadMark.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.top1_head_mark));

                ivHead.setBackgroundResource(R.drawable.mianbian_top1);
                vItem.setPadding(0, tenDP, 0, tenDP);


                ivRankMark.setVisibility(View.VISIBLE);
                ivRankMark.setImageResource(R.drawable.top1_rank_mark);
                tvName.setTextColor(Color.rgb(255, 205, 95));
            } else if (item.isNo2()) {
                tvRank.setVisibility(View.GONE);
                ivRankTop3.setVisibility(View.VISIBLE);
                ivRankTop3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.top2_rank));
                ivHeadMark.setVisibility(View.VISIBLE);
                ivHeadMark.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.top2_head_mark));

                ivHead.setBackgroundResource(R.drawable.mianbian_top2);
                vItem.setPadding(0, tenDP, 0, tenDP);

                ivRankMark.setVisibility(View.VISIBLE);
                ivRankMark.setImageResource(R.drawable.top2_rank_mark);
                tvName.setTextColor(Color.rgb(61, 203, 249));
            } else if (item.isNo3()) {
                tvRank.setVisibility(View.GONE);
                ivRankTop3.setVisibility(View.VISIBLE);
                ivRankTop3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.top3_rank));
                ivHeadMark.setVisibility(View.VISIBLE);
                ivHeadMark.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.top3_head_mark));

                ivHead.setBackgroundResource(R.drawable.mianbian_top3);
                vItem.setPadding(0, tenDP, 0, tenDP);

                ivRankMark.setVisibility(View.VISIBLE);
                ivRankMark.setImageResource(R.drawable.top3_rank_mark);
                tvName.setTextColor(Color.rgb(238, 155, 252));
            } else {
                // Any other rank shows its index as text and hides all the medal views, which the
                // three top branches had turned on.
                tvRank.setVisibility(View.VISIBLE);
                ivRankTop3.setVisibility(View.GONE);
                tvRank.setText(item.index);
                ivHeadMark.setVisibility(View.GONE);
                ivRankMark.setVisibility(View.GONE);

                //恢复默认的头像样式
                ivHead.setBackgroundResource(R.drawable.mianbian);

                //将视图padding改回原值
                vItem.setPadding(0, fiveDP, 0, fiveDP);
                tvName.setTextColor(Color.rgb(219, 219, 219));
            }
            //如果是我自己，用不同的样式
            if (item.isMyself()) {
                //背景加深
                vItem.setBackgroundColor(Color.parseColor("#15FFFFFF"));
            } else {
                // A background of 0 is transparent, so other rows keep the normal look.
                vItem.setBackgroundColor(0);
            }
        }
        return view;
    }


    /**
     * Null or empty input becomes a new list holding only RankItem.emptyItem(); any other list is
     * stored as given, so later changes to it by the caller show up here. Without
     * notifyDataSetChanged the list keeps showing the old rows.
     */
    public void setList(ArrayList<RankListInfo.RankItem> list) {
        if (list == null || list.size() <= 0) {
            this.list = new ArrayList<RankListInfo.RankItem>();
            this.list.add(RankListInfo.RankItem.emptyItem());
        } else this.list = list;
    }

}
