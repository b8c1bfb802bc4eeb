// Stand-in for the Google Mobile Ads SDK's MediaContent (obfuscated m3.n_2): its delegate a(),
// and whether it has video content (c) or a main image (b).
package m3;

import com.google.android.gms.internal.ads.n00;

public interface n_2 {
  n00 a();

  boolean b();

  boolean c();
}
