/*
 * Adapts shared posts into list rows through ListAdapter. getLayoutId gives the single cell
 * layout, and createViewHandler wraps each new row in a ViewHandler. The handler caches the row's
 * child views when built. In showData it binds a post's avatar, name, time, product title, text
 * and up to three thumbnails. It also remembers that post, so a thumbnail click can open
 * ViewPagerActivity on the post's full image list at the tapped index.
 */
package com.yy.huanjubao.eyjb.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.constant.HJBUtils;
import com.yy.huanjubao.eyjb.model.EyjbShareItem;
import com.yy.huanjubao.eyjb.ui.ViewPagerActivity;
import com.yy.huanjubao.util.GlideRoundTransform;

import java.util.ArrayList;
import java.util.Date;

public class EyjbShareAdapter extends ListAdapter<EyjbShareItem, EyjbShareAdapter.ViewHandler> {
    public EyjbShareAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.eyjb_share_cell;
    }

    @Override
    protected ViewHandler createViewHandler(View root, Context context) {
        return new ViewHandler(root, context);
    }

    static public class ViewHandler extends ListAdapter.ViewHolder<EyjbShareItem> implements View.OnClickListener {
        private EyjbShareItem data;
        private ImageView userLogoV;
        private TextView userNameV;
        private TextView timeV;
        private TextView goodsNameV;
        private TextView contentV;
        private RelativeLayout imageContainerV;
        private ImageView firstImageV;
        private ImageView secondImageV;
        private ImageView thirdImageV;

        /**
         * Set in initViewHandler and used both for Glide loads and for starting the image viewer.
         */
        private Context context;

        public ViewHandler(View itemView, Context context) {
            super(itemView, context);
            // Child views are looked up once here, so showData only assigns values.
            initViewHandler(context, itemView);
        }

        public void initViewHandler(Context context, View root) {
            userLogoV = (ImageView) root.findViewById(R.id.userLogoV);
            userNameV = (TextView) root.findViewById(R.id.userNameV);
            timeV = (TextView) root.findViewById(R.id.timeV);
            goodsNameV = (TextView) root.findViewById(R.id.goodsNameV);
            contentV = (TextView) root.findViewById(R.id.contentV);
            imageContainerV = (RelativeLayout) root.findViewById(R.id.imageContainerV);
            firstImageV = (ImageView) root.findViewById(R.id.firstImageV);
            secondImageV = (ImageView) root.findViewById(R.id.secondImageV);
            thirdImageV = (ImageView) root.findViewById(R.id.thirdImageV);

            // One listener serves all three thumbnails; onClick tells them apart by view id.
            firstImageV.setOnClickListener(this);
            secondImageV.setOnClickListener(this);
            thirdImageV.setOnClickListener(this);

            this.context = context;
        }

        @Override
        public void showData(EyjbShareItem data) {
            // Kept so that a click opens the images of the post most recently bound to this
            // recycled row.
            this.data = data;
            // The avatar is drawn through GlideRoundTransform, with def_icon shown until the image
            // arrives.
            Glide.with(context).load(data.getLogo()).transform(new GlideRoundTransform(context)).placeholder(R.drawable.def_icon).into(userLogoV);
            userNameV.setText(data.getNickname());
            // createTime is in seconds and is scaled to milliseconds for Date; for example,
            // 1500000000 becomes 1500000000000 ms.
            timeV.setText(HJBUtils.shortDateFormat.format(new Date(data.getCreateTime() * 1000L)));
            goodsNameV.setText("(" + data.getProductTitle() + ")");
            contentV.setText(data.getContent());
            // Holders are reused, so each branch resets the thumbnails it leaves unused: drawables
            // are cleared and the views are made INVISIBLE, so an earlier post's pictures do not
            // linger. INVISIBLE keeps their space in the layout, unlike the GONE used for the
            // whole container when there are no files.
            if (data.getFiles() != null && !data.getFiles().isEmpty()) {
                imageContainerV.setVisibility(View.VISIBLE);
                // Only the first three files are shown as thumbnails, but any further entries are
                // still passed to the viewer.
                Glide.with(context).load(data.getFiles().get(0)).centerCrop().into(firstImageV);
                if (data.getFiles().size() > 1) {
                    secondImageV.setVisibility(View.VISIBLE);
                    Glide.with(context).load(data.getFiles().get(1)).centerCrop().into(secondImageV);
                    if (data.getFiles().size() > 2) {
                        thirdImageV.setVisibility(View.VISIBLE);
                        Glide.with(context).load(data.getFiles().get(2)).centerCrop().into(thirdImageV);
                    } else {
                        thirdImageV.setImageDrawable(null);
                        thirdImageV.setVisibility(View.INVISIBLE);
                    }
                } else {
                    secondImageV.setImageDrawable(null);
                    thirdImageV.setImageDrawable(null);
                    secondImageV.setVisibility(View.INVISIBLE);
                    thirdImageV.setVisibility(View.INVISIBLE);
                }
            } else {
                imageContainerV.setVisibility(View.GONE);
            }
        }

        private void showImageViewer(int idx) {
            //跳转
            Intent intent = new Intent(context, ViewPagerActivity.class);
            // Copied into an ArrayList so the list can go into the intent as a Serializable extra
            // under "ImageArray", with the tapped position under "CurrentIndex".
            ArrayList<String> lst = new ArrayList<>(data.getFiles());
            intent.putExtra("ImageArray", lst);
            intent.putExtra("CurrentIndex", idx);
            context.startActivity(intent);
        }

        @Override
        public void onClick(View v) {
            // Indexes 0, 1 and 2 match the file positions loaded into these thumbnails in
            // showData. Unused thumbnails are INVISIBLE and so receive no clicks.
            switch (v.getId()) {
                case R.id.firstImageV:
                    showImageViewer(0);
                    break;
                case R.id.secondImageV:
                    showImageViewer(1);
                    break;
                case R.id.thirdImageV:
                    showImageViewer(2);
                    break;
            }
        }
    }
}
