/*
 * Shows a loading bar while an app-open ad loads, then either shows the ad or moves on to Main.
 * onCreate starts the bar and the ad load side by side, and both the worker thread and the load
 * callbacks go through advanceProgress. Every exit goes through openIntro. The fields progress,
 * adLoaded and progressThread are shared between the worker thread and callbacks on the main
 * thread. The splash is left when the bar reaches 100 with no ad, or when a shown ad is dismissed
 * or fails to show.
 */
package com.brirora.alarmdonttouchmyphone.loading;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.brirora.alarmdonttouchmyphone.intro.Main;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import com.brirora.alarmdonttouchmyphone.R;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Suppresses the lint check that flags a custom splash activity.
 */
@SuppressLint("CustomSplashScreen")
public class SplashActivity_loading extends AppCompatActivity {

    /**
     * Static, so the loaded ad outlives this activity instance; onAdLoaded sets it before
     * advanceProgress calls show on it.
     */
    public static AppOpenAd appOpenAd;
    private LinearProgressIndicator progressIndicator;
    private int progress = 0;
    private boolean adLoaded = false;
    /**
     * Bound to the main looper so the worker thread's bar updates run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept so advanceProgress can tell whether a worker is still alive before it starts another.
     */
    private Thread progressThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        progressIndicator = findViewById(R.id.progressBar);

        // The load is asynchronous, so the bar is already running when any load callback arrives.
        startProgressAnimation();
        loadAppOpenAd();
    }

    private void startProgressAnimation() {
        progressIndicator.setVisibility(View.VISIBLE);
        progress = 0;
        advanceProgress();


    }

    /**
     * If loaded, the bar jumps to 100 and appOpenAd.show(this) is called. Otherwise a worker
     * thread steps the bar by 2 every 200 ms, for example from 0 to 100 in 50 steps, about 10
     * seconds. Only one worker runs: a load that fails while it runs leaves it to go on.
     */
    private void advanceProgress() {
        if (adLoaded) {
            progressIndicator.setProgress(100);
            progress = 100;
            appOpenAd.show(this);
        } else if (progressThread == null || !progressThread.isAlive()) {
            progressThread = new Thread(new Runnable() {
                @Override
                public void run() {


                    while (progress <= 100) {

                        // With no ad, this check sees 100 on the 51st pass, after 50 sleeps of 200
                        // ms; if the ad loaded meanwhile, the worker skips openIntro and the ad
                        // callbacks leave the splash instead.
                        if (progress == 100 && !adLoaded) {
                            openIntro();
                        }

                        // Raised after the check, so the check sees exactly 100 before the value
                        // goes to 102 and ends the loop.
                        progress += 2;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Reads the field when the posted task runs, so it shows the
                                // latest value, which can be ahead of the one just set.
                                progressIndicator.setProgress(progress);

                            }
                        });


                        try {

                            // An interrupt is only printed, and the loop keeps stepping.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            progressThread.start();
        }
    }

    public void openIntro() {

        Intent main = new Intent(this, Main.class);
        startActivity(main);
        // finish removes the splash, so Back from Main does not return to it.
        finish();
    }
    public void loadAppOpenAd() {
        // onAdFailedToLoad clears adLoaded and reruns advanceProgress.
        AppOpenAd.AppOpenAdLoadCallback callback = new AppOpenAd.AppOpenAdLoadCallback() {

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                adLoaded = false;
                advanceProgress();
            }

            @Override
            public void onAdLoaded(AppOpenAd ad) {
                // The bar may have reached 100 and opened Main already.
                if (isFinishing()) return;
                // Set before advanceProgress, which reads both adLoaded and appOpenAd.
                appOpenAd = ad;
                adLoaded = true;
                advanceProgress();

                appOpenAd.setFullScreenContentCallback(
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                // This call, or a failure to show, leaves the splash once the
                                // loaded branch has run.
                                openIntro();
                                Log.d("dissmised", "onAdDismissedFullScreenContent: ");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                openIntro();
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                            }
                        }
                );
            }
        };
        AdRequest adRequest = new AdRequest.Builder().build();

        // The unit id comes from the adUnitId string resource, and the callback receives the
        // result on success or failure.
        AppOpenAd.load(this, getString(R.string.adUnitId), adRequest, 1, callback);
    }

}
