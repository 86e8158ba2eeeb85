/*
 * Loads a single ad of a given type off the UI thread and shows it as a bar inside a caller's
 * container. requestAd queries ConfigApi on the IO executor, then posts back to the UI thread
 * either showAd, which builds the bar, or an error callback. The activity, container and listener
 * are held only through weak references, so each stage checks they are still alive and skips its
 * work when they are not. Clicking a shown bar runs the ad's action and then notifies the
 * listener.
 */
package com.yy.huanjubao.common.advertisement;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseReturn;
import com.yy.huanjubao.common.constant.HJBUtils;
import com.yy.huanjubao.setting.api.ConfigApi;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.UiThreadExecutor;

import java.lang.ref.WeakReference;

public class AdExecutor {
    private static final int AD_CODE = 1;

    private String adType;

    /**
     * Weak references keep a pending request from holding the screen in memory; the caller must
     * keep its own strong reference to the listener, or callbacks are dropped once it is
     * collected.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<ViewGroup> containerViewRef;
    private WeakReference<AdListener> adListenerRef;

    private AdModel adModel;

    public AdExecutor(String adType, Activity activity, ViewGroup containerView, AdListener adListener) {
        this.adType = adType;

        activityRef = new WeakReference<>(activity);
        containerViewRef = new WeakReference<>(containerView);
        adListenerRef = new WeakReference<>(adListener);
    }

    public void requestAd() {
        // The query is a blocking call, so it runs on the IO executor; every callback is posted
        // back to the UI thread.
        HJBUtils.getIoThread().execute(new Runnable() {
            @Override
            public void run() {
                Activity activity = activityRef.get();
                // If the activity is gone before the task runs, no query is made and the listener
                // hears nothing, not even an error.
                if (activity != null) {
                    final BaseReturn<AdModel> baseReturn =
                            ConfigApi.queryBlocks(activity, adType);

                    // Only code 0 with a non-null result counts as success; any other code, or
                    // code 0 with no result, goes to onAdLoadError.
                    if (baseReturn.getCode() == 0 && baseReturn.getResult() != null) {
                        final AdModel ad = baseReturn.getResult();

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
                                AdListener adListener = adListenerRef.get();
                                if (adListener != null) {
                                    adListener.onAdLoadError();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Must run on the UI thread, since it inflates and adds views. It stores the latest ad; each
     * click handler reads the ad of its own bar.
     */
    private void showAd(final AdModel ad) {
        adModel = ad;

        Activity act = activityRef.get();
        ViewGroup container = containerViewRef.get();
        // If the activity is finishing or the activity or container was collected, nothing is
        // shown, but onAdLoaded below still fires.
        if (act != null && container != null && !act.isFinishing()) {
            // Inflated with no parent and given explicit MATCH_PARENT params when added; each
            // successful request adds a further bar to the container rather than replacing an
            // earlier one.
            View adView = LayoutInflater.from(act).inflate(R.layout.ad_bar, null);

            // The image wins when both are set; with neither an image URL nor text, the bar stays
            // blank but is still added.
            if (!HJBStringUtils.isEmpty(ad.getImgUrl())) {
                Glide.with(act).load(ad.getImgUrl()).into((ImageView) adView.findViewById(R.id.vAdImage));
            } else if (!HJBStringUtils.isEmpty(ad.getText())) {
                Spanned spannable = Html.fromHtml(ad.getText());

                TextView tv = (TextView) adView.findViewById(R.id.vAdText);
                tv.setText(spannable);
            }

            container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            container.setVisibility(View.VISIBLE);

            // Without an action the bar is not clickable, and onAdClicked never fires for it.
            if (ad.getAction() != null) {
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Activity act = activityRef.get();
                        // The action runs only while the activity is alive, but the listener is
                        // told of the click either way.
                        if (act != null) {
                            ad.getAction().execute(act);
                        }

                        AdListener adListener = adListenerRef.get();
                        if (adListener != null) {
                            adListener.onAdClicked(AdExecutor.this, ad);
                        }
                    }
                });
            }
        }

        AdListener adListener = adListenerRef.get();
        if (adListener != null) {
            adListener.onAdLoaded(this, ad);
        }
    }

    public interface AdListener {
        public void onAdLoaded(AdExecutor executor, AdModel ad);

        public void onAdLoadError();

        public void onAdClicked(AdExecutor executor, AdModel ad);
    }
}
