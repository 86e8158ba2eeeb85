/*
 * Loads a list of ads of a given type off the UI thread and shows them as a swipeable pager with a
 * circle indicator in a caller's container. requestAd queries ConfigApi on the IO executor and
 * posts either showAd or an error callback back to the UI thread. The activity and container are
 * held weakly and checked at each stage, while the listener is held strongly. smoothScrollToNext
 * advances the pager that showAd built, wrapping to the first page.
 */
package com.yy.huanjubao.common.advertisement;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseReturn;
import com.yy.huanjubao.common.constant.HJBUtils;
import com.yy.huanjubao.setting.api.ConfigApi;
import com.yy.huanjubao.util.UiThreadExecutor;

import java.lang.ref.WeakReference;
import java.util.List;

public class ScrollAdExecutor {
    private static final int AD_CODE = 1;

    private String adType;

    private WeakReference<FragmentActivity> activityRef;
    private WeakReference<ViewGroup> containerViewRef;
    /**
     * Unlike the activity and container, the listener is a strong reference, so it stays alive as
     * long as this executor does.
     */
    AdListener adListener;

    private ViewPager vpPager;
    private CirclePageIndicator cpIndicator;
    private ScrollAdAdapter adapter;

    public ScrollAdExecutor(String adType, FragmentActivity activity, ViewGroup containerView, AdListener adListener) {
        this.adType = adType;

        activityRef = new WeakReference<>(activity);
        containerViewRef = new WeakReference<>(containerView);
        this.adListener = adListener;
    }

    public void requestAd() {
        HJBUtils.getIoThread().execute(new Runnable() {
            @Override
            public void run() {
                Activity activity = activityRef.get();
                // If the activity was collected before the task runs, no query is made and no
                // callback fires.
                if (activity != null) {
                    final BaseReturn<List<AdModel>> baseReturn =
                            ConfigApi.queryAd(activity, adType);

                    // Success needs code 0 and a non-null list; an empty list still counts as
                    // success and reaches showAd, which then shows nothing.
                    if (baseReturn.getCode() == 0 && baseReturn.getResult() != null) {
                        final List<AdModel> ad = baseReturn.getResult();

                        UiThreadExecutor.runTask(new Runnable() {
                            @Override
                            public void run() {
                                showAd(ad);
                            }
                        });
                    } else {
                        UiThreadExecutor.runTask(new Runnable() {
                            @Override
                            public void run() {
                                if (adListener != null) {
                                    adListener.onAdLoadError(ScrollAdExecutor.this);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Shows the pager only for a non-empty list while the activity is not finishing and it and the
     * container are still alive.
     * onAdLoaded is called in every case, even with nothing shown.
     */
    private void showAd(final List<AdModel> ads) {
        FragmentActivity act = activityRef.get();
        ViewGroup container = containerViewRef.get();
        if (act != null && ads != null & container != null && !ads.isEmpty() && !act.isFinishing()) {
            // The adapter uses the activity's support fragment manager, so each page is an
            // AdFragment owned by that activity.
            adapter = new ScrollAdAdapter(act.getSupportFragmentManager());
            adapter.setAdModels(ads);

            View adView = LayoutInflater.from(act).inflate(R.layout.scroll_ad_view, null);

            vpPager = (ViewPager) adView.findViewById(R.id.vpPager);
            cpIndicator = (CirclePageIndicator) adView.findViewById(R.id.cpIndicator);

            vpPager.setAdapter(adapter);
            cpIndicator.setViewPager(vpPager);

            // With a single page the indicator is hidden but keeps its space, since INVISIBLE,
            // unlike GONE, still takes part in layout.
            if (ads.size() == 1) {
                cpIndicator.setVisibility(View.INVISIBLE);
            }

            container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            container.setVisibility(View.VISIBLE);
        }

        if (adListener != null) {
            adListener.onAdLoaded(this, ads);
        }
    }

    /**
     * Needs a prior showAd that built the pager, since vpPager and adapter are null until then.
     * Example with three pages: from index 2 the next index is 3, which is not below 3, so it
     * wraps to 0.
     */
    public void smoothScrollToNext() {
        int index = vpPager.getCurrentItem();
        index++;
        if (index >= adapter.getCount()) {
            index = 0;
        }

        vpPager.setCurrentItem(index, true);
    }

    public interface AdListener {
        public void onAdLoaded(ScrollAdExecutor adExecutor, List<AdModel> ads);

        public void onAdLoadError(ScrollAdExecutor adExecutor);

        public void onAdClicked(ScrollAdExecutor adExecutor, AdModel ad);
    }
}
