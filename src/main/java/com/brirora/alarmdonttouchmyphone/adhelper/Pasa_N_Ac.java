/*
 * Application class that sets up ads and billing when the process starts and offers static helpers
 * that screens call. onCreate stores the instance, starts the mobile ads SDK, connects billing,
 * reads the saved premium flag, creates the app-open manager only for non-premium users, then
 * creates the ad manager and preloads an interstitial. The premium flag turns off banner, native
 * and interstitial display. A completed purchase saves the premium flag to the same preferences
 * that loadPremiumState reads.
 */
package com.brirora.alarmdonttouchmyphone.adhelper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import admanager.AdManager;
import admanager.LoadingDialog;

import base.BaseApplication;

import billing.BillingListener;
import billing.BillingManager;

import billingmodels.BillingError;
import billingmodels.PurchaseRecord;

import billingtypes.ProductKind;

import com.brirora.alarmdonttouchmyphone.MainActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

public class Pasa_N_Ac extends BaseApplication implements Application.ActivityLifecycleCallbacks {

    /**
     * Cached from preferences by loadPremiumState; the purchase listener writes only the
     * preferences, so a purchase takes effect on the next loadPremiumState call, which onCreate
     * makes at process start.
     */
    private static  boolean isPremium;
    private static BillingManager billingClient;


    public static String otherAppPackage = "com.microscopezoomcamera.digitaltelescope";

    /**
     * Set first in onCreate; every static helper that reads preferences or builds managers depends
     * on it.
     */
    private static Pasa_N_Ac instance;

    public static AdManager adManager;
    private static int adShowCount = 0;

    public static void loadPremiumState() {
        SharedPreferences prefs = instance.getSharedPreferences("HayYaNahe", MODE_PRIVATE);
        isPremium = prefs.getBoolean("value", false);
    }

    private static boolean isAppInForeground = false;
    private static AppOpenManager appOpenManager;

    public static void initAppOpenManager() {
        // The choice is made once, so a later change to isPremium does not remove a manager that
        // already exists.
        if (!isPremium) {
            appOpenManager = new AppOpenManager(instance);
        }
    }

    public static void preloadAds() {
        adManager.loadInterstitialAd();
    }

    public static void releaseAds() {

    }

    public static void launchPurchase(Activity activity) {
        billingClient.purchase(activity, otherAppPackage);
    }

    public static void showBannerAd(FrameLayout container) {
        if (isPremium) return;
        adManager.showBannerAd(container);
    }

    public static void showNativeAd(LinearLayout container, View loadingView) {
        if (isPremium) return;
        adManager.showNativeAd(container, loadingView);
    }

    /**
     * Counts calls and shows an interstitial once the count reaches 3; premium users get no ad and
     * only the navigation.
     */
    public static void showInterstitialThen(Activity activity, Intent intent) {
        if (isPremium) {
            if (intent != null) activity.startActivity(intent);
            return;
        }

        // Example: calls 1, 2 and 3 raise the count from 0 to 3, and call 4 shows the ad and
        // resets it to 0, so with an ad ready every fourth call shows one.
        int showAtEveryClickCount = 3;
        if (adShowCount >= showAtEveryClickCount) {
            if (adManager.getInterstitialAd() != null) {
                LoadingDialog loadingDialog = new LoadingDialog(activity);
                loadingDialog.show();

                // The handler uses the calling thread's looper, and the one-second delay keeps the
                // loading dialog on screen before the ad.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (intent != null) {
                            // With an intent the next screen starts first and the ad shows over
                            // it; with none the ad shows, and a MainActivity caller is finished.
                            activity.startActivity(intent);
                            adManager.getInterstitialAd().show(activity);
                            loadingDialog.dismiss();
                            adShowCount = 0;
                        } else {
                            adManager.getInterstitialAd().show(activity);
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            if (activity instanceof MainActivity) {
                                activity.finish();
                            }
                            adShowCount = 0;
                        }
                    }
                }, 1000);
                // Returns here so the intent is not started a second time below.
                return;
            } else {
                // No ad is ready: one is requested and the count stays at 3, so the next call
                // tries again while the intent still starts below.
                adManager.loadInterstitialAd();
            }
        } else {
            adShowCount++;
        }

        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        isAppInForeground = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        isAppInForeground = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        setupBilling();
        // Must run after instance is set and before initAppOpenManager, which reads isPremium to
        // decide whether to create the manager.
        loadPremiumState();
        initAppOpenManager();
        adManager = new AdManager(instance);
        // preloadAds needs adManager, so it must follow the line above.
        preloadAds();
        registerActivityLifecycleCallbacks(this);
    }

    public void setupBilling() {
        List ids = new ArrayList<>();
        ids.add(otherAppPackage);
        String base64Key = "YOUR_BASE64_LICENSE_KEY";

        // Billing is built around a single product ID, the same value launchPurchase later passes
        // to purchase.
        billingClient = new BillingManager(this, base64Key)
                .setProductIds(ids)
                .autoAcknowledge()
                .autoConsume()
                .enableLogging()
                .connect();

        billingClient.setBillingListener(new BillingListener() {

            @Override
            public void onPurchasedProductsFetched(ProductKind book, List details) {

            }

            @Override
            public void onPurchaseAcknowledged(PurchaseRecord purchase) {

            }

            @Override
            public void onPurchaseConsumed(PurchaseRecord purchase) {

            }

            @Override
            public void onProductsPurchased(List details) {

                // A completed purchase unlocks premium (no ads)
                SharedPreferences prefs = instance.getSharedPreferences("HayYaNahe", MODE_PRIVATE);
                // Same file and key that loadPremiumState reads, so the premium flag is read back
                // on the next process start.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("value", true);
                editor.apply();

            }

            @Override
            public void onProductsFetched(List purchases) {
            }

            @Override
            public void onBillingError(BillingManager billingClient, BillingError result) {

            }
        });
    }
}
