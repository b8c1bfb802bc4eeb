// Stand-in for the Google Mobile Ads SDK's internal logger (obfuscated y3.n_2): e() logs an error.
package y3;

import android.util.Log;

public final class n_2 {
  private n_2() {}

  public static void e(String msg, Throwable t) {
    Log.e("Ads", msg, t);
  }
}
