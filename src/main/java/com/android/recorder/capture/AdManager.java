/*
 * Wraps an ad helper library and its app wall behind static methods: a privacy dialog shown on
 * start, a one-time setup, and calls that show interstitials by string key. initAds sets up the
 * app wall, then the ad helper with two activity filters, then preloads the banner,
 * feature-interstitial and native keys. The privacy dialog's accept branch preloads the same three
 * keys. The show methods pass their Runnable to the helper as the finish callback instead of
 * running it here.
 */
package com.android.recorder.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.recorder.activity.BaseActivity;
import com.android.recorder.activity.MainActivity;
import com.prisario.adv.AdConfig;
import com.prisario.adv.AdHelper;
import com.prisario.adv.filter.ActivityFilter;
import com.prisario.adv.request.ExitAdRequest;
import com.prisario.adv.request.FeatureAdRequest;
import com.prisario.adv.request.MainAdRequest;
import com.prisario.appwall.AppWall;
import com.prisario.appwall.AppWallConfig;
import com.prisario.appwall.filter.AppWallActivityFilter;
import com.prisario.privacy.PrivacyConfig;
import com.prisario.privacy.PrivacyHelper;
import com.prisario.privacy.PrivacyListener;
import com.lb.library.AppContext;
import com.lb.library.LogUtil;

public class AdManager {
    /**
     * Set before any setup runs, so every later initAds call returns at once.
     */
    private static boolean adInitialized;
    /**
     * Written only through setSkipAd; both the main and exit show methods reset it to false first.
     */
    private static boolean skipAd;

    public static void showPrivacyPolicy(Activity activity) {
        PrivacyHelper.show(activity, new PrivacyConfig()
            .setShowOnStart(true)
            .setListener(new PrivacyListener() {
                @Override
                public void onResult(int which) {
                    // A result of 0 preloads the same keys that initAds does, and 1 exits the app
                    // through AppContext. Any other value does nothing.
                    if (which == 0) {
                        AdHelper.getInstance().preload("ADMOB_BANNER", "ADMOB_INTERSTITIAL_FEATURES", "ADMOB_NATIVE");

                    } else if (which == 1) {
                        AppContext.getInstance().exit();
                    }
                }
            }));
    }

    public static void preInit(Context context) {
        AdHelper.getInstance().prepare(context);
    }

    public static void prepareAds(Context context) {
    }

    public static void initAds(Context context) {
        if (adInitialized) return;
        adInitialized = true;
        LogUtil.debug("SamLeeLog", "广告初始化");

        // The app wall is set up before the ad helper is configured. Its debug flag follows
        // LogUtil, the same flag that gates enableDebug below.
        AppWall.getInstance().init(context, new AppWallConfig().setDebug(LogUtil.debugEnabled).setEnabled(true));
        AdConfig config = new AdConfig()
            .setTypeEnabled(6, false)
            .setTypeEnabled(4, true)
            .setTypePreload(2, true)
            .setAppWallFilter(new AppWallActivityFilter() {
                @Override
                public boolean accept(Activity activity) {
                    // The app wall is limited to MainActivity instances, subclasses included.
                    return activity instanceof MainActivity;
                }
            })
            .setActivityFilter(new ActivityFilter() {
                @Override
                public boolean accept(Activity activity) {
                    // Ads are limited to activities that extend BaseActivity.
                    return activity instanceof BaseActivity;
                }
            });

        AdHelper.getInstance().init(context, config);

        // Preloading comes after init, so the helper already has its config when the requests
        // start.
        AdHelper.getInstance().preload("ADMOB_BANNER", "ADMOB_INTERSTITIAL_FEATURES", "ADMOB_NATIVE");

        if (LogUtil.debugEnabled) {
            AdHelper.getInstance().enableDebug();
        }
    }

    public static void loadRecommendAds(Context context) {
    }

    public static void setSkipAd(boolean skip) {
        skipAd = skip;
    }


    public static void showMainInterstitial(Activity activity, Runnable runnable, boolean isSkip) {
        setSkipAd(false);
        // The loading indicator is on for the main interstitial, and the Runnable runs when the
        // helper reports the ad finished.
        AdHelper.getInstance().show("ADMOB_INTERSTITIAL_MAIN", new MainAdRequest(activity).setShowLoading(true).setOnFinished(runnable));
    }

    public static void showExitAd(Activity activity, Runnable runnable) {
        setSkipAd(false);
        // The exit request shows no loading indicator and no dialog.
        ExitAdRequest e = new ExitAdRequest(activity).setShowLoading(false).setShowDialog(false).setOnFinished(runnable);
        AdHelper.getInstance().show("ADMOB_INTERSTITIAL_EXIT", e);
        // Showing is turned off on the helper after the exit request has been handed over.
        AdHelper.getInstance().setShowEnabled(false);
    }

    /**
     * The "rate us" row: opens the app's store page, as ShareUtils's store link does. Without an
     * app for the store page nothing opens, as RecorderFileActions.openVideoEditor's store link.
     */
    public static void attachAds(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (Exception e) {
        }
    }

    public static void showFeatureAd(Activity activity, boolean nextPage, Runnable runnable) {
        // Tagged "gallery" and throttled with setInterval(5), using the feature key that initAds
        // and the privacy dialog preload.
        AdHelper.getInstance().show("ADMOB_INTERSTITIAL_FEATURES", new FeatureAdRequest(activity, "gallery").setInterval(5).setOnFinished(runnable));
    }
}
