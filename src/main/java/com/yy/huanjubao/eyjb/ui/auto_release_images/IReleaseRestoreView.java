/*
 * A view wrapper that is told when its position changes and reports its view and stored width and
 * height.
 */
package com.yy.huanjubao.eyjb.ui.auto_release_images;

import android.view.View;

/**
 * 图片视图自动释放和复原的回调的处理接口
 * @param <T>
 */
public interface IReleaseRestoreView<T extends View>{

    /**
     * view的位置变化时调用
     */
    public void positionChanged();

    public T getView();

    public int getWidth();
    public int getHeight();
}
