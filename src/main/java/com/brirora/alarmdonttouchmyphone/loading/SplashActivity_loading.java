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

import res.Ids;
import res.Layouts;
import res.Strings;

import m3.b_2;
import m3.g_2;
import m3.l_2;
import m3.m_2;

/**
 * The system splash API is bypassed on purpose; this activity draws its own progress bar while the
 * load request runs.
 */
@SuppressLint("CustomSplashScreen")
public class SplashActivity_loading extends AppCompatActivity {

    /**
     * Static, so it outlives this activity. It is set only in onAdLoaded and stays null when
     * loading fails.
     */
    public static o3.a_2 interstitialAd;
    private LinearProgressIndicator progressIndicator;
    private int progress = 0;
    private boolean adLoaded = false;
    /**
     * Bound to the main looper so the worker thread can hand progress-bar updates to the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.splash);

        progressIndicator = findViewById(Ids.progressIndicator);

        // The bar starts before the load request. Each load callback calls advanceProgress again,
        // so the branch taken depends on adLoaded at that moment.
        startProgressAnimation();
        loadInterstitialAd();
    }

    private void startProgressAnimation() {
        progressIndicator.setVisibility(View.VISIBLE);
        progress = 0;
        advanceProgress();


    }

    /**
     * If loaded, the bar jumps to 100 and interstitialAd.d(this) is called. Otherwise a worker
     * thread steps the bar by 2 every 200 ms, for example from 0 to 100 in 50 steps, about 10
     * seconds.
     */
    private void advanceProgress() {
        new Thread();
        if (adLoaded) {
            progressIndicator.setProgress(100);
            progress = 100;
            interstitialAd.d(this);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {


                    // The check runs before the increment, so the loop sees 100 once, steps to 102
                    // and exits.
                    while (progress <= 100) {

                        // While adLoaded is true the worker never opens Main, so leaving the
                        // splash depends on the listener set in onAdLoaded.
                        if (progress == 100 && !adLoaded) {
                            openMainActivity();
                        }

                        progress += 2;
                        // setProgress must run on the UI thread. The posted runnable reads
                        // progress when it runs, so it may show a later value than the one just
                        // set.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressIndicator.setProgress(progress);

                            }
                        });


                        try {

                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    public void openMainActivity() {

        Intent main = new Intent(this, Main.class);
        startActivity(main);
        // finish() takes the splash off the back stack, so Back from Main does not return here.
        finish();
    }
    public void loadInterstitialAd() {
        // a() clears adLoaded and reruns advanceProgress. b() passes the object to onAdLoaded.
        o3.a_2.a_3 callback = new o3.a_2.a_3() {

            @Override
            public void a(m_2 loadAdError) {
                adLoaded = false;
                advanceProgress();
            }

            @Override
            public void b(Object ad) {
                onAdLoaded((o3.a_2) ad);
            }

            public void onAdLoaded(o3.a_2 ad) {
                interstitialAd = ad;
                // Both fields are set before advanceProgress so that it takes the loaded branch.
                adLoaded = true;
                advanceProgress();

                interstitialAd.c(
                        new l_2() {
                            @Override
                            public void a() {
                                super.a();
                            }

                            @Override
                            public void b() {
                                super.b();
                                // This is the call that leaves the splash once the loaded branch
                                // has run.
                                openMainActivity();
                                Log.d("dissmised", "onAdDismissedFullScreenContent: ");
                            }

                            @Override
                            public void c(b_2 adError) {
                                super.c(adError);
                            }

                            @Override
                            public void d() {
                                super.d();
                            }

                            @Override
                            public void e() {
                                super.e();
                            }
                        }
                );
            }
        };
        g_2 adRequest = new g_2.a_2().g();

        o3.a_2.b(this, getString(Strings.adUnitId), adRequest, 1, callback);
    }

}
