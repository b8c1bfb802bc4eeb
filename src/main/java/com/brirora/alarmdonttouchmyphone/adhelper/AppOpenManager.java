/*
 * Keeps one app-open ad ready and shows it each time the whole process returns to the foreground.
 * The constructor registers for activity callbacks, which track the activity to show on, and for
 * process lifecycle events, whose ON_START calls showAdIfAvailable. An ad is used once: after
 * dismissal it is cleared and the next one is loaded, and when nothing can be shown a load starts
 * instead.
 */
package com.brirora.alarmdonttouchmyphone.adhelper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import logging.AppLog;

import com.brirora.alarmdonttouchmyphone.R;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {



    /**
     * Static, so it is shared by all instances; it is set when an ad appears and cleared on
     * dismissal, which stops a second show while one is on screen.
     */
    private static boolean isShowingAd = false;
    private AppOpenAd appOpenAd = null;
    private Activity currentActivity;
    private final Pasa_N_Ac app;

    public AppOpenManager(Pasa_N_Ac myApplication) {
        this.app = myApplication;
        this.app.registerActivityLifecycleCallbacks(this);
        // ProcessLifecycleOwner reports ON_START when the app as a whole comes to the foreground,
        // not for each activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public void loadAd() {
        // Only a held ad stops a new load; a load already in flight does not.
        if (isAdAvailable()) return;

        AppOpenAd.AppOpenAdLoadCallback adLoadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {}

            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
            }
        };

        AdRequest request = createAdRequest();
        AppOpenAd.load(app, app.getString(R.string.appOpenAdId), request, 1, adLoadCallback);
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    public void showAdIfAvailable() {

        if (!isShowingAd && isAdAvailable()) {
            AppLog.tag("AppOpenManager").log("Will show ad.");

            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Clearing the used ad and loading at once prepares an ad for the next return
                    // to the foreground.
                    appOpenAd = null;
                    isShowingAd = false;
                    loadAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {}

                @Override
                public void onAdShowedFullScreenContent() {isShowingAd = true;}
            };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // currentActivity is the last activity started or resumed and becomes null after any
            // activity is destroyed.
            appOpenAd.show(currentActivity);
        } else {
            AppLog.tag("AppOpenManager").log("Can not show ad.");
            loadAd();
        }
    }

    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Any destroyed activity clears the reference, even one that was not the current one.
        currentActivity = null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
        AppLog.tag("AppOpenManager").log("onStart");
    }
}
