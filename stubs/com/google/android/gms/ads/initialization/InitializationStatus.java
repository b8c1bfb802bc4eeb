// Stand-in for the Google Mobile Ads SDK's InitializationStatus: the (empty) result of MobileAds.initialize.
package com.google.android.gms.ads.initialization;

/**
 * Empty, unlike the SDK's, which reports each adapter's status through getAdapterStatusMap.
 */
public final class InitializationStatus {}
