/*
 * Runs the ad flow under Robolectric against the static state in Pasa_N_Ac: the click counter, the
 * premium flag, the shared AdManager, the billing client and the app-open manager. Tests drive
 * real activities and the main looper's clock, and read the loading dialog, started intents and ad
 * container children to see what was shown.
 */
package com.brirora.alarmdonttouchmyphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import admanager.AdManager;
import admanager.LoadingDialog;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import billing.BillingManager;
import billingmodels.PurchaseRecord;
import com.brirora.alarmdonttouchmyphone.adhelper.AppOpenManager;
import com.brirora.alarmdonttouchmyphone.adhelper.Pasa_N_Ac;
import com.brirora.alarmdonttouchmyphone.intro.Main;
import java.time.Duration;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Interstitial, banner and native ads, app-open ads and the purchase, with the ad rules of the home and Splash screens. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
  @Before
  public void reset() {
    // These statics outlive a test, so each test starts from zero clicks and no premium.
    clicks(0);
    ReflectionHelpers.setStaticField(Pasa_N_Ac.class, "isPremium", false);
  }

  static void clicks(int n) {
    ReflectionHelpers.setStaticField(Pasa_N_Ac.class, "adShowCount", n);
  }

  /**
   * Moves the paused main looper's clock on by ms, running every task due by then.
   */
  static void idle(int ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  static Intent next(Activity a) {
    return shadowOf(a).getNextStartedActivity();
  }

  /**
   * True only while the latest dialog is a LoadingDialog still on screen.
   */
  static boolean loading() {
    Dialog d = ShadowDialog.getLatestDialog();
    return d instanceof LoadingDialog && d.isShowing();
  }

  static MainSplash home() {
    MainSplash home = Robolectric.setupActivity(MainSplash.class);
    shadowOf(home).clearNextStartedActivities(); // location permission requests
    return home;
  }

  static int exitDialogAds(MainSplash home) {
    home.onBackPressed();
    // Back opens the exit dialog; this counts the views in its native ad slot.
    return ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.native_ad_container)).getChildCount();
  }

  static MainActivity main() {
    // Charging mode, whose screen has a banner slot.
    return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("activity", "charging")).setup().get();
  }

  static int bannerAds(MainActivity main) {
    return ((ViewGroup) main.findViewById(R.id.ad_container)).getChildCount();
  }

  static void startAndStopProcess() {
    // A whole activity run, then a second of idle time so lifecycle work posted with a delay is
    // delivered too.
    Robolectric.buildActivity(Splash.class).setup().pause().stop().destroy();
    idle(1000);
  }

  @Test
  public void everyFourthModeClickShowsLoadingThenScreenAndAd() {
    MainSplash home = home();
    Object ad = Pasa_N_Ac.adManager.getInterstitialAd();
    assertNotNull(ad);
    // Clicks one to three open the screen at once; the fourth shows the loading dialog instead.
    for (int i = 0; i < 4; i++) {
      assertFalse(loading());
      home.findViewById(R.id.dont_touch_button).performClick();
      if (i < 3) assertEquals("donttouch", next(home).getStringExtra("activity"));
    }
    assertTrue(loading());
    assertNull(next(home));
    // After a second the dialog has closed and MainActivity is started.
    idle(1000);
    assertEquals(MainActivity.class.getName(), next(home).getComponent().getClassName());
    assertFalse(loading());
    assertNotSame(ad, Pasa_N_Ac.adManager.getInterstitialAd()); // shown, dismissed, reloaded
    home.findViewById(R.id.dont_touch_button).performClick(); // count starts again
    assertNotNull(next(home));
  }

  @Test
  public void noAdLoadedAsksForOneAndOpensAtOnce() {
    MainSplash home = home();
    Pasa_N_Ac.adManager = new AdManager(home);
    // The next click is the fourth, the one that would show an ad.
    clicks(3);
    home.findViewById(R.id.charging_button).performClick();
    assertEquals("charging", next(home).getStringExtra("activity"));
    assertFalse(loading());
    // Running the looper completes the load that the click requested.
    idle(0);
    assertNotNull(Pasa_N_Ac.adManager.getInterstitialAd());
  }

  @Test
  public void adSlotsFilledAndNullIntentFinishesOnlyMainActivity() {
    MainSplash home = home();
    // The exit dialog shows one native ad.
    assertEquals(1, exitDialogAds(home));
    clicks(3);
    ShadowDialog.getLatestDialog().findViewById(R.id.dialog_option_second).performClick(); // Continue
    assertTrue(loading());
    idle(1000);
    assertFalse(loading());
    // After the ad, the home screen neither finishes nor starts another screen.
    assertFalse(home.isFinishing());
    assertNull(next(home));
    MainActivity main = main();
    assertEquals(1, bannerAds(main));
    clicks(3);
    // On MainActivity a null target finishes that activity once the ad is done.
    Pasa_N_Ac.showInterstitialThen(main, null);
    idle(1000);
    assertTrue(main.isFinishing());
    home.findViewById(R.id.charging_button).performClick(); // the count starts again
    assertFalse(loading());
  }

  @Test
  public void purchaseOnlyByReportStoresPremiumThenAdsSkipped() {
    Splash splash = Robolectric.setupActivity(Splash.class);
    splash.findViewById(R.id.moreAppsButton).performClick();
    idle(0);
    // The premium flag is "value" in this file.
    SharedPreferences prefs = splash.getSharedPreferences("HayYaNahe", 0);
    assertFalse(prefs.getBoolean("value", false));
    BillingManager billing = ReflectionHelpers.getStaticField(Pasa_N_Ac.class, "billingClient");
    // Only a reported purchase of otherAppPackage writes the flag.
    billing.getBillingListener().onProductsPurchased(
        Collections.singletonList(new PurchaseRecord(Pasa_N_Ac.otherAppPackage, "t")));
    assertTrue(prefs.getBoolean("value", false));
    Pasa_N_Ac.loadPremiumState(); // next start
    // Cleared so initAppOpenManager decides afresh; with premium on it leaves the field null.
    ReflectionHelpers.setStaticField(Pasa_N_Ac.class, "appOpenManager", null);
    Pasa_N_Ac.initAppOpenManager();
    assertNull(ReflectionHelpers.getStaticField(Pasa_N_Ac.class, "appOpenManager"));
    // With premium there is no banner and no exit-dialog ad, and a fourth click opens the screen
    // without loading.
    assertEquals(0, bannerAds(main()));
    MainSplash home = home();
    assertEquals(0, exitDialogAds(home));
    clicks(3);
    home.findViewById(R.id.full_battery_button).performClick();
    assertFalse(loading());
    assertEquals("fullbatterybtn", next(home).getStringExtra("activity"));
  }

  @Test
  public void appOpenAdLoadedOnProcessStartShownOnNextAndReplaced() {
    AppOpenManager manager = ReflectionHelpers.getStaticField(Pasa_N_Ac.class, "appOpenManager");
    ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null); // a new process
    // Runs the androidx.startup initializers again, as on a fresh process start.
    Robolectric.setupContentProvider(InitializationProvider.class, "com.brirora.alarmdonttouchmyphone.androidx-startup");
    assertFalse(manager.isAdAvailable());
    startAndStopProcess(); // none loaded at ON_START: one is loaded
    Object first = ReflectionHelpers.getField(manager, "appOpenAd");
    assertNotNull(first);
    startAndStopProcess(); // shown, dismissed, the next one loaded
    Object second = ReflectionHelpers.getField(manager, "appOpenAd");
    assertNotNull(second);
    // The shown ad is not reused; a new one takes its place.
    assertNotSame(first, second);
  }

}
