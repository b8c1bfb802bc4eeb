// Stand-in for the ad helper library's AdManager: keeps one interstitial (loaded on the main
// looper, cleared and reloaded once dismissed) and fills banner and native slots with a placeholder.
package admanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdManager {
  private InterstitialAd interstitialAd;
  private boolean loading;

  public AdManager(Context context) {}

  public void loadInterstitialAd() {
    if (interstitialAd != null || loading) return;
    loading = true;
    new Handler(Looper.getMainLooper()).post(() -> {
      loading = false;
      InterstitialAd ad = new InterstitialAd();
      ad.setFullScreenContentCallback(new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
          if (interstitialAd == ad) interstitialAd = null;
          loadInterstitialAd();
        }
      });
      interstitialAd = ad;
    });
  }

  public InterstitialAd getInterstitialAd() {
    return interstitialAd;
  }

  public void showBannerAd(FrameLayout container) {
    fill(container);
  }

  public void showNativeAd(LinearLayout container, View loadingView) {
    if (loadingView != null) loadingView.setVisibility(View.GONE);
    fill(container);
  }

  private void fill(ViewGroup container) {
    if (container == null) return;
    TextView placeholder = new TextView(container.getContext());
    placeholder.setText("Ad");
    container.removeAllViews();
    container.addView(placeholder);
  }
}
