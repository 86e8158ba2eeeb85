/*
 * Lets a view ask its container to lay it out again at a new size.
 */
package com.yy.huanjubao.eyjb.ui.auto_release_images;

import android.view.View;

/**
 * view布局的重置的接口
 */
public interface IReLayout {
    public void relayout(View view,int width, int height);
}
