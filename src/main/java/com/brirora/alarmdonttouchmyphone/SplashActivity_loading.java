/*
 * Shows a loading bar while an app-open ad loads, and routes on whichever happens first. A worker
 * thread fills the bar; if it reaches 100 with no ad, it opens the next screen. If the ad loads
 * first, the bar jumps to 100 and the ad is shown, and its dismissal or show failure opens the
 * next screen instead. progress and adLoaded are shared between the worker and the ad callbacks on
 * the main thread. The next screen is the intro on first launch and MainSplash after that.
 */
package com.brirora.alarmdonttouchmyphone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.brirora.alarmdonttouchmyphone.intro.Main;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import prefs.IntroPrefs;


@SuppressLint("CustomSplashScreen")
public class SplashActivity_loading extends AppCompatActivity {
    /**
     * Set only when a load succeeds while this screen is still open; runProgress reads it once
     * adLoaded is true.
     */
    public static AppOpenAd appOpenAd;
    private LinearProgressIndicator progressBar;
    private int progress = 0;
    private boolean adLoaded = false;
    private Thread progressThread;
    private Handler handler = new Handler(Looper.getMainLooper());
    IntroPrefs introPrefs;

    private void resetProgress() {
        progress = 0;
        runProgress();
    }

    private void runProgress() {
        if (adLoaded) {
            progressBar.setProgress(100);
            // Setting progress to 100 also stops a running worker: its next pass finds adLoaded
            // true, skips opening, steps to 102 and leaves the loop.
            progress = 100;
            appOpenAd.show(this);
        }
        // One worker at a time: a load that fails while it runs leaves it to go on.
        else if (progressThread == null || !progressThread.isAlive()) {
            progressThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Steps of 2 every 200 ms take the bar from 0 to 100 in 50 passes, about 10
                    // seconds; the pass that sees exactly 100 opens the next screen, and the step
                    // to 102 ends the loop, so the screen opens once.
                    while (progress <= 100) {
                        if (progress == 100) {  // At 100% with no ad loaded, move on
                            if (!adLoaded) {
                                openNextScreen();
                            }

                        }
                        progress += 2;

                        // Views are touched only on the main thread, and the posted runnable reads
                        // progress when it runs, not when it was posted.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(progress);
                            }
                        });
                        try {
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
    public void openNextScreen() {
        // On first launch the intro opens and the flag is saved, so every later launch goes to
        // MainSplash.
        if (!introPrefs.isIntroShown()) {
            Intent intent = new Intent(SplashActivity_loading.this, Main.class);
            startActivity(intent);
            introPrefs.setIntroShown(true);
            finish();
        } else {
            startActivity(new Intent(SplashActivity_loading.this, MainSplash.class));
            finish();
        }
    }

    public void loadAppOpenAd() {
        AppOpenAd.AppOpenAdLoadCallback adLoadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load leaves the bar running; the worker then opens the next screen when
                // it reaches 100.
                adLoaded = false;
                runProgress();

            }

            @Override
            public void onAdLoaded(AppOpenAd ad) {
                // The bar may have reached 100 and opened the next screen already.
                if (isFinishing()) return;
                appOpenAd = ad;

                adLoaded = true;
                runProgress();

                appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        openNextScreen();
                        Log.d("dissmised", "onAdDismissedFullScreenContent: ");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        openNextScreen();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                    }
                });
            }
        };
        AdRequest adRequest = new AdRequest.Builder().build();
        AppOpenAd.load(this, getString(R.string.appOpenAdId), adRequest, 1, adLoadCallback);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        progressBar = findViewById(R.id.progressBar);
        introPrefs = new IntroPrefs(this);

        // The worker starts before the load, so the 10-second limit applies even if the load never
        // calls back.
        resetProgress();
        loadAppOpenAd();

    }
}
