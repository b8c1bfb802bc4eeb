// Stand-in for the Google Mobile Ads SDK's InterstitialAd: show() reports shown, impression,
// dismissed on the main looper, to the callback set by then.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Constructed directly here, unlike the SDK's abstract class, which is obtained through
 * InterstitialAd.load.
 */
public class InterstitialAd {
  private FullScreenContentCallback callback;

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
}
