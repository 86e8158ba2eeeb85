/*
 * Builds its ImageView in code without a layout file. FIT_XY stretches the image over the page
 * regardless of aspect ratio, and Glide loads the URL stored in the fragment's arguments.
 */
package com.yy.huanjubao.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * One pager page showing a single image loaded from its URL, filling the page.
 */
public class ImageItemFragment extends Fragment {

    private static final String KEY_IMAGE_URL = "imageUrl";

    /**
     * Call before the fragment is added; the URL is kept in the arguments so a recreated page
     * shows the same image.
     */
    public void setImageUrl(String imageUrl) {
        // Existing arguments are reused, so any other keys set earlier survive.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        args.putString(KEY_IMAGE_URL, imageUrl);
        setArguments(args);
    }

    public String getImageUrl() {
        return getArguments() == null ? null : getArguments().getString(KEY_IMAGE_URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        String url = getImageUrl();
        if (url != null && url.length() > 0) {
            // Glide.with(this) ties the load to this fragment's lifecycle. A null or empty URL
            // leaves the view blank.
            Glide.with(this).load(url).into(imageView);
        }
        return imageView;
    }
}
