/*
 * Glide target for one ImageView that drops its bitmap when the view is far from the window and
 * fetches it again when it returns. positionChanged picks release or restore; restore calls
 * loadImage, which may get no request while the URL waits its turn in the IImageLoader. The first
 * bitmap sets the view height from its aspect ratio through IReLayout, once. Success and failure
 * are reported back to the loader.
 */
package com.yy.huanjubao.eyjb.ui.auto_release_images;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

public class RRImageView extends ViewTarget<ImageView,Bitmap> implements IReleaseRestoreView<ImageView> {

    ImageView imageView;
    String imageUrl;
    /**
     * Width and height from the first bitmap; both 0 until then, so positionChanged sees a
     * zero-high view.
     */
    int[] size = new int[2];
    IReLayout reLayout;
    /**
     * Set after the first resize so reloads never relayout.
     */
    boolean hadResetLayout;

    IImageLoader imageLoader;
    /**
     * True while a request is in flight; blocks a second into() for this view.
     */
    boolean isLoading;
    int windowHeight;
    /**
     * Whether the view is in range and may keep a bitmap; starts false so the first in-range check
     * loads.
     */
    boolean show;

    public RRImageView(ImageView view,String imageUrl,IReLayout reLayout,IImageLoader imageLoader) {
        super(view);

        this.imageView = view;
        this.imageUrl = imageUrl;
        this.reLayout = reLayout;
        this.imageLoader = imageLoader;
    }

    private void release(){
        if (show){

            this.show = false;
            // Expects the BitmapDrawable set by onResourceReady; the view drops the bitmap before
            // it is recycled.
            BitmapDrawable bmpDrawable = (BitmapDrawable) imageView.getDrawable();
            if (bmpDrawable!=null){
                Bitmap bitmap = bmpDrawable.getBitmap();
                if (bitmap!=null&& !bitmap.isRecycled()){
                    imageView.setImageBitmap(null);
                    bitmap.recycle();

                }
            }

            Log.d("release",toString());
        }
    }

    private void restore(){
        if (!show){
            show = true;
            Log.d("restore",toString());
            // If the loader gives null because the URL is not yet first, show still becomes true,
            // so later checks skip this call; the queue starts the load instead.
            loadImage();
        }
    }

    public void loadImage(){
        if (!isLoading) {
            GenericRequestBuilder requestBuilder = imageLoader.getGlideRequest(imageUrl);
            if (requestBuilder != null) {
                isLoading = true;
                requestBuilder.into(this);
            }
        }
    }


    @Override
    public void positionChanged() {

        int[] pos = new int[2];
        getView().getLocationOnScreen(pos);
        // release when above the screen or more than 500px below the window
        if (pos[1]+getHeight()<0){
            release();
        }else if (pos[1]-500>windowHeight){
            release();
        }else{
            restore();
        }
    }

    @Override
    public ImageView getView() {
        return imageView;
    }

    @Override
    public int getWidth() {
        return size[0];
    }

    @Override
    public int getHeight() {
        return size[1];
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

        isLoading = false;
        // The loader hears first; it may start the next load and refresh all positions before this
        // bitmap is placed.
        imageLoader.loadSuccess(imageUrl);
        if (!hadResetLayout){
            size[0] = imageView.getWidth();
            // Scales the view's width by the bitmap's aspect ratio with integer division: width
            // 1080 and an 800x600 bitmap give 1080*600/800 = 810.
            size[1] = imageView.getWidth()*resource.getHeight()/resource.getWidth();
            reLayout.relayout(imageView,size[0],size[1]);
            hadResetLayout = true;
        }

        if (show) {
            imageView.setImageBitmap(resource);
        }else{
            // A bitmap arriving out of range is recycled at once; only its size was used.
            resource.recycle();
        }
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        // Cleared before the loader is told, so a later restore can request this view again.
        isLoading = false;
        super.onLoadFailed(e, errorDrawable);
        imageLoader.loadFailed(imageUrl);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        // The loader's queue matches views by this URL, so changing it changes which entry
        // matches.
        this.imageUrl = imageUrl;
    }

    public int getWindowHeight() {
        return windowHeight;
    }

    public void setWindowHeight(int windowHeight) {
        // Compared with the y from getLocationOnScreen, so it is in screen pixels.
        this.windowHeight = windowHeight;
    }
}
