/*
 * Lets image views ask for a Glide request by URL and report whether each load succeeded or
 * failed.
 */
package com.yy.huanjubao.eyjb.ui.auto_release_images;

import com.bumptech.glide.GenericRequestBuilder;

/**
 * 按顺序加载图片的接口
 */
public interface IImageLoader {
    GenericRequestBuilder getGlideRequest(String url);
    void loadSuccess(String url);
    void loadFailed(String url);
}
