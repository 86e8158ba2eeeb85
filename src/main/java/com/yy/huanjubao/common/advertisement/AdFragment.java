/*
 * Renders one AdModel as a page view from the ad_bar layout, preferring the image over the HTML
 * text, and launches the ad's action when the page is tapped.
 */
package com.yy.huanjubao.common.advertisement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.util.HJBStringUtils;

/**
 * Shows one ad in a pager page. setAd must be called before the view is created; without
 * an ad, onCreateView shows an empty bar.
 */
public class AdFragment extends Fragment {

    private AdModel ad;

    private ImageView vAdImage;
    private TextView vAdText;

    public AdModel getAd() {
        return ad;
    }

    public void setAd(AdModel ad) {
        this.ad = ad;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View adView = inflater.inflate(R.layout.ad_bar, null);

        // The views are looked up before the null check, so the fields are set even for an empty
        // bar.
        vAdImage = (ImageView) adView.findViewById(R.id.vAdImage);
        vAdText = (TextView) adView.findViewById(R.id.vAdText);

        if (ad == null) {
            return adView;
        }

        // With both an image URL and text set, only the image is loaded; with neither, the bar is
        // left blank.
        if (!HJBStringUtils.isEmpty(ad.getImgUrl())) {
            Glide.with(getActivity()).load(ad.getImgUrl()).into(vAdImage);
        } else if (!HJBStringUtils.isEmpty(ad.getText())) {
            Spanned spannable = Html.fromHtml(ad.getText());
            vAdText.setText(spannable);
        }

        if (ad.getAction() != null) {
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The action gets the fragment's current activity at click time, not the one
                    // present when the view was built.
                    ad.getAction().execute(getActivity());
                }
            });
        }

        return adView;
    }
}
