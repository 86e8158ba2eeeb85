/*
 * Interface of setters for a loading layout's pull, refreshing, release and last-updated labels,
 * its loading Drawable and its text Typeface; it defines no behaviour.
 */
package com.yy.huanjubao.common.hjbview.refleshhsv;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setLoadingDrawable(Drawable loadingDrawable);

	public void setLastUpdatedLabel(CharSequence label);

	public void setTextTypeface(Typeface tf);
}
