// Stand-in for the Google Mobile Ads SDK's internal scale-type holder that b_2 attaches:
// field a receives the image scale type b_2 passes on.
package com.google.android.gms.ads.nativead;

import android.widget.ImageView;

public final class f_2 {
  final Target a;

  public f_2(Target target) {
    this.a = target;
  }

  public interface Target {
    void c(ImageView.ScaleType scaleType);
  }
}
