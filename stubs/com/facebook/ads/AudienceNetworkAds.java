// Stand-in for the Meta Audience Network SDK's AudienceNetworkAds: there is no ad network here, so
// initialize() has nothing to set up.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
  private AudienceNetworkAds() {}

  public static void initialize(Context context) {}
}
