// Stand-in for the Meta Audience Network SDK's AudienceNetworkAds: initialize() records that it ran.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
  private static boolean initialized;

  private AudienceNetworkAds() {}

  public static void initialize(Context context) {
    initialized = true;
  }

  public static boolean isInitialized(Context context) {
    return initialized;
  }
}
