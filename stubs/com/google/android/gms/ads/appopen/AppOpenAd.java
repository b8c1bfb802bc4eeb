// Stand-in for the Google Mobile Ads SDK's AppOpenAd: load() answers with an ad on the main looper;
// show() reports shown, impression, dismissed there, to the callback set by then.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd {
  private FullScreenContentCallback callback;

  private AppOpenAd() {}

  public static void load(Context context, String adUnitId, AdRequest request, int orientation,
      AppOpenAdLoadCallback loadCallback) {
    // This stub always loads and ignores the unit ID, request and orientation; onAdFailedToLoad is
    // never called, unlike the SDK, where loading can fail.
    new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new AppOpenAd()));
  }

  public void setFullScreenContentCallback(FullScreenContentCallback callback) {
    this.callback = callback;
  }

  public void show(Activity activity) {
    new Handler(Looper.getMainLooper()).post(() -> {
      FullScreenContentCallback c = callback;
      if (c == null) return;
      c.onAdShowedFullScreenContent();
      c.onAdImpression();
      c.onAdDismissedFullScreenContent();
    });
  }

  public abstract static class AppOpenAdLoadCallback {
    public void onAdLoaded(AppOpenAd ad) {}

    public void onAdFailedToLoad(LoadAdError error) {}
  }
}
