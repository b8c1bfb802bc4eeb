/*
 * Walks the app's screens and checks which screen or system action each button leads to. These
 * cover the intro slides, home, the permission and network dialogs, theme and ringtone choices,
 * the privacy page, the start splash and both loading screens. next() pops the next started
 * activity and names it by class or, for system intents, by action. click() presses a view in the
 * newest dialog and runs the looper. resolve() registers an activity of another package as a
 * handler for an intent. Each test starts with the ad counter at zero and location granted, so
 * MainSplash asks for nothing unless a test denies it.
 */
package com.brirora.alarmdonttouchmyphone;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brirora.alarmdonttouchmyphone.adhelper.Pasa_N_Ac;
import com.brirora.alarmdonttouchmyphone.intro.Main;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import admanager.LoadingDialog;
import prefs.AppPreferences;
import prefs.IntroPrefs;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void resetAdCountAndGrantLocation() {
        // adShowCount is static, so a count left by another test would otherwise change which ad
        // path a screen takes.
        ReflectionHelpers.setStaticField(Pasa_N_Ac.class, "adShowCount", 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Popping the queue means each start is seen once; the result is null when nothing was
        // started and the action for intents without a component.
        return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
    }

    static Dialog click(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Throws a NullPointerException if the newest dialog has no view with this id.
        d.findViewById(id).performClick();
        idle();
        return d;
    }

    static MainActivity main(String mode) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("activity", mode);
        return Robolectric.buildActivity(MainActivity.class, i).setup().get();
    }

    static int resId(ImageView v) {
        // Drawables are compared by the resource they were created from.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    static void resolve(Activity a, Intent i) {
        ResolveInfo r = new ResolveInfo();
        r.activityInfo = new ActivityInfo();
        r.activityInfo.packageName = "other.app";
        r.activityInfo.name = "other.app.A";
        // Without a registered handler, the package manager resolves nothing for the intent.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(i, r);
    }

    @Test
    public void introSkipAndNextThroughThreeSlidesOpenHome() {
        Main intro = Robolectric.setupActivity(Main.class);
        // Skip goes straight to home from the first slide.
        intro.textSkipIntro.performClick();
        assertEquals(MainSplash.class.getName(), next(intro));
        // Slides are numbered 0 to 2; each next click moves one slide, and only the indicator at
        // the current index is active, e.g. on page 1 the three read inactive, active, inactive.
        for (int page = 1; page <= 2; page++) {
            intro.buttonNext.performClick();
            idle();
            assertEquals(page, intro.introSliderViewPager.getCurrentItem());
            for (int i = 0; i < 3; i++) {
                assertEquals(i == page ? R.drawable.indicator_active : R.drawable.indicator_inactive,
                        resId((ImageView) intro.indicatorContainer.getChildAt(i)));
            }
            // The button reads "LET'S GO" only on the last slide, and moving between slides starts
            // nothing.
            assertEquals(page == 2 ? "LET'S GO" : "NEXT", intro.buttonNext.getText().toString());
            assertNull(next(intro));
        }
        // On the last slide, next opens home.
        intro.buttonNext.performClick();
        assertEquals(MainSplash.class.getName(), next(intro));
    }

    @Test
    public void homeModeButtonsOpenMainActivityInTheirMode() {
        MainSplash home = Robolectric.setupActivity(MainSplash.class);
        assertEquals("Montserrat-Regular.ttf",
                shadowOf(home.binding.chargingButton.getTypeface()).getFontDescription().getFamilyName());
        Button[] buttons = {home.binding.chargingButton, home.binding.fullBatteryButton, home.binding.dontTouchButton};
        String[] modes = {"charging", "fullbatterybtn", "donttouch"};
        // Each button opens MainActivity with its mode in the "activity" extra, and only donttouch
        // shows the status text.
        for (int i = 0; i < 3; i++) {
            buttons[i].performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(modes[i], intent.getStringExtra("activity"));
            MainActivity screen = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, screen.statusText.getVisibility());
        }
    }

    @Test
    public void homeShareRateAndPrivacyOpenTheirTargets() {
        MainSplash home = Robolectric.setupActivity(MainSplash.class);
        String page = "https://play.google.com/store/apps/details?id=" + home.getPackageName();
        home.binding.shareButton.performClick();
        // No app handles ACTION_SEND yet, so share starts nothing.
        assertNull(next(home));
        resolve(home, new Intent(Intent.ACTION_SEND).setType("text/plain"));
        home.binding.shareButton.performClick();
        // Once a handler exists, share wraps its intent in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, next(home));

        // checkActivities(true) makes startActivity throw ActivityNotFoundException for intents
        // with no handler, so the rate button's fallback shows.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        resolve(home, new Intent(Intent.ACTION_VIEW, Uri.parse(page)));
        home.binding.rateButton.performClick();
        // Only the web page resolves, so rate opens it.
        assertEquals(page, shadowOf(home).getNextStartedActivity().getDataString());
        resolve(home, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + home.getPackageName())));
        home.binding.rateButton.performClick();
        // Once the market scheme resolves, rate uses it instead.
        assertEquals("market", shadowOf(home).getNextStartedActivity().getScheme());

        home.binding.privacyButton.performClick();
        assertEquals(Privacy_policy.class.getName(), next(home));
    }

    @Test
    public void homeBackAsksToExitContinueStaysExitFinishes() {
        MainSplash home = Robolectric.setupActivity(MainSplash.class);
        home.onBackPressed();
        // The second option dismisses the exit dialog and keeps the screen open; the first option
        // finishes it.
        assertFalse(click(R.id.dialog_option_second).isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        click(R.id.dialog_option_first);
        assertTrue(home.isFinishing());
    }

    @Test
    public void resumeWithoutWifiOffersWifiOrRoamingSettings() {
        ActivityController<MainSplash> c = Robolectric.buildActivity(MainSplash.class).setup();
        // The default network is not Wi-Fi, so setup shows the network dialog; its first option
        // opens Wi-Fi settings and dismisses it.
        assertFalse(click(R.id.dialog_option_first).isShowing());
        assertEquals("android.settings.WIFI_SETTINGS", next(c.get()));
        // Each pause and resume checks again and shows a new dialog, whose second option opens
        // roaming settings.
        c.pause().resume();
        click(R.id.dialog_option_second);
        assertEquals("android.settings.DATA_ROAMING_SETTINGS", next(c.get()));
        // Type 1 is ConnectivityManager.TYPE_WIFI; with connected Wi-Fi reported, resume shows no
        // new dialog, so the newest one is the dismissed one.
        shadowOf(c.get().getSystemService(ConnectivityManager.class)).setNetworkInfo(1, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED));
        c.pause().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    static void denyLocation(MainSplash home, boolean rationale) {
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, rationale);
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{ACCESS_FINE_LOCATION})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{-1});
        // Feeds a denial through the activity-result path that permission answers take, with
        // request code 1 and -1 as PERMISSION_DENIED; the rationale flag set first decides the
        // screen's next step.
        shadowOf(home).internalCallDispatchActivityResult("@android:requestPermissions:", 1, -1, answer);
    }

    @Test
    public void locationDenialAsksAgainWithRationaleElseOffersSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ACCESS_FINE_LOCATION);
        // the user denied once before: a rationale is due
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        MainSplash home = Robolectric.setupActivity(MainSplash.class);
        // With location denied, setup requests it with code 1, and the request also appears as a
        // started system intent.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertEquals(ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next(home));
        denyLocation(home, true);
        // A denial while a rationale is due asks again.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next(home));
        denyLocation(home, false);
        // A denial with no rationale asks no more and shows a dialog instead; its positive button
        // opens this app's details page in settings.
        assertNull(next(home));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + home.getPackageName(), settings.getDataString());
    }

    @Test
    public void themePickAppliesAndSavesAndResumeReappliesIt() {
        MainActivity m = main("charging");
        m.themeButton.performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView list = sheet.findViewById(R.id.theme_list);
        // The theme sheet lists four themes; clicking position 2 closes it.
        assertEquals(4, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertFalse(sheet.isShowing());
        int purple = Color.parseColor("#B113FF");
        // Theme 2 colours the text #B113FF, swaps the static alarm image to its purple drawable
        // and saves index 2.
        assertEquals(purple, m.titleText.getCurrentTextColor());
        assertEquals(R.drawable.alarm_purple, resId(MainActivity.alarmImage));
        assertEquals(2, new AppPreferences(m).getThemeIndex());
        // A new MainActivity reads the saved index on start, so another mode comes up in the same
        // colour.
        assertEquals(purple, main("donttouch").statusText.getCurrentTextColor());
    }

    @Test
    public void ringtonePickIsSavedAndBackOpensHome() {
        MainActivity m = main("charging");
        m.ringtoneButton.performClick();
        // The picker is started for a result, so the answer must come back through receiveResult
        // with that same intent.
        Intent picker = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(m).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        // An OK result with no URI does not overwrite the one already picked.
        shadowOf(m).receiveResult(picker, Activity.RESULT_OK, new Intent());
        assertEquals(tone.toString(), new AppPreferences(m).getRingtoneUri());
        m.onBackPressed();
        // Back opens home and finishes this screen.
        assertEquals(MainSplash.class.getName(), next(m));
        assertTrue(m.isFinishing());
    }

    @Test
    public void privacyLoadsPolicyAndBackIconCloses() {
        Privacy_policy p = Robolectric.setupActivity(Privacy_policy.class);
        assertEquals("https://policy.example/privacy-policy/", shadowOf(p.webView).getLastLoadedUrl());
        p.findViewById(R.id.privacy_back).performClick();
        assertTrue(p.isFinishing());
    }

    @Test
    public void splashStartOpensDontTouchAndBackAsksToExit() {
        Splash s = Robolectric.setupActivity(Splash.class);
        // Start opens MainActivity in donttouch mode.
        s.startButton.performClick();
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("donttouch", i.getStringExtra("activity"));
        // Back shows the same exit dialog as home: the second option stays and the first finishes.
        s.onBackPressed();
        assertFalse(click(R.id.dialog_option_second).isShowing());
        s.onBackPressed();
        click(R.id.dialog_option_first);
        assertTrue(s.isFinishing());
    }

    @Test
    public void loadingScreenFillsBarAndOpensIntro() {
        // This is the SplashActivity_loading from the loading package, not the one in this
        // package.
        Activity l = Robolectric.setupActivity(com.brirora.alarmdonttouchmyphone.loading.SplashActivity_loading.class);
        idle();
        assertEquals(100, ((LinearProgressIndicator) l.findViewById(R.id.progressBar)).getProgress());
        assertEquals(Main.class.getName(), next(l));
        assertTrue(l.isFinishing());
    }

    /** Both loading screens leave when their ad fails to show, and a late ad opens nothing twice. */
    @Test
    public void loadingScreensLeaveOnAFailedShowAndIgnoreALateAd() {
        // With the intro marked shown, the loading screen in this package opens home while the
        // loading-package screen still opens the intro.
        new IntroPrefs(RuntimeEnvironment.getApplication()).setIntroShown(true);
        Object[][] screens = {{com.brirora.alarmdonttouchmyphone.loading.SplashActivity_loading.class, Main.class},
                {SplashActivity_loading.class, MainSplash.class}};
        for (Object[] s : screens) {
            Activity l = Robolectric.setupActivity((Class<? extends Activity>) s[0]);
            idle();
            assertEquals(((Class<?>) s[1]).getName(), next(l));
            ReflectionHelpers.callInstanceMethod(l, "loadAppOpenAd"); // answers after the screen left
            idle();
            // A load that answers after the screen has left starts nothing.
            assertNull(next(l));
            // The ad is held in a static field; its stored callback is fired with a show failure.
            Object ad = ReflectionHelpers.getStaticField((Class<?>) s[0], "appOpenAd");
            ((FullScreenContentCallback) ReflectionHelpers.getField(ad, "callback")).onAdFailedToShowFullScreenContent(null);
            // A failed show opens the same target again, so the screen leaves even when its ad
            // cannot show.
            assertEquals(((Class<?>) s[1]).getName(), next(l));
        }
    }
}
