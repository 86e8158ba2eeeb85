/*
 * Two setters that take an empty View: a public one and an internal variant.
 */
package com.yy.huanjubao.common.hjbview.refleshhsv.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);
}
