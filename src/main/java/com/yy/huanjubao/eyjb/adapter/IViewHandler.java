/*
 * Row holder contract: initViewHandler runs once per inflated view, and showData runs on every
 * bind.
 */
package com.yy.huanjubao.eyjb.adapter;

import android.content.Context;
import android.view.View;

public interface IViewHandler<T> {

    public void initViewHandler(Context context, View view);

    public void showData(T item);
}
