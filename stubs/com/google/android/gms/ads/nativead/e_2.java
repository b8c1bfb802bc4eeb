// Stand-in for the Google Mobile Ads SDK's internal media-content holder that b_2 attaches:
// field a receives the content b_2 passes on.
package com.google.android.gms.ads.nativead;

import m3.n_2;

public final class e_2 {
  final Target a;

  public e_2(Target target) {
    this.a = target;
  }

  public interface Target {
    void b(n_2 content);
  }
}
