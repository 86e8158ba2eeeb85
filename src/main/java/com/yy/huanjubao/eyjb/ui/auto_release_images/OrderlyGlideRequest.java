/*
 * Orders Glide bitmap requests by a list of URLs without holding any views. getGlideRequest
 * returns a request only for the first URL or one not in the list, and loadSuccess drops the URL
 * so the next becomes first. loadFailed leaves the list unchanged.
 */
package com.yy.huanjubao.eyjb.ui.auto_release_images;

import android.content.Context;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OrderlyGlideRequest implements IImageLoader {

    List<String> waitLoading=new ArrayList<>();
    Context context;

    public OrderlyGlideRequest(Context context) {
        this.context = context;
    }

    public OrderlyGlideRequest(Collection<String> waitLoading,Context context) {
        // Copies the entries into its own list, so later changes to the passed collection do not
        // alter the order.
        this.waitLoading.addAll(waitLoading);
        this.context = context;
    }

    public OrderlyGlideRequest(String[] waitLoading,Context context) {
        for (String s : waitLoading) {
            this.waitLoading.add(s);
        }

        this.context = context;
    }

    /**
     * The live list: edits through it change which URL is next.
     */
    public List<String> getWaitLoading() {
        return waitLoading;
    }

    public void setWaitLoading(List<String> waitLoading) {
        // Keeps the given list itself, not a copy.
        this.waitLoading = waitLoading;
    }

    @Override
    public BitmapRequestBuilder getGlideRequest(String url) {

        BitmapRequestBuilder reqest = null ;
        int pos = waitLoading.indexOf(url);
        if (pos<=0){
            reqest =Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .skipMemoryCache(true);
        }

        return reqest;
    }

    @Override
    public void loadSuccess(String url) {
        int pos = waitLoading.indexOf(url);
        if (pos>=0){
            waitLoading.remove(pos);
        }
    }

    @Override
    public void loadFailed(String url) {

    }
}
