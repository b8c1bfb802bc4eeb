/*
 * Drives the fingerprint lock through the security screen and the alarm screen on a simulated
 * fingerprint device. Each test starts from the baseline set in device(): hardware present,
 * keyguard secure, a keystore provider that runs on the JVM and static alarm flags cleared.
 * security() then grants or withholds the permission, sets the enrolled finger count and opens
 * SecurityFragment as an activity. Results are read back from AppPreferences and from the shadow
 * queues of started and stopped services and activities, which each read pops in order.
 */
package com.brirora.alarmdonttouchmyphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ToggleButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brirora.alarmdonttouchmyphone.features.FinagerprintActvity;
import com.brirora.alarmdonttouchmyphone.fragments.SecurityFragment;
import com.brirora.alarmdonttouchmyphone.newcode.services.ShakeService;
import com.brirora.alarmdonttouchmyphone.services.ChargingService;

import java.security.KeyStore;
import java.security.Security;

import keystore.AndroidKeyStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import prefs.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class FingerprintLockTest {
    static final String FP = "android.permission.USE_FINGERPRINT";
    Application app = RuntimeEnvironment.getApplication();
    AppPreferences prefs = new AppPreferences(app);
    /**
     * The shadow holds the enrolment and hardware state and lets a test fire success or failure
     * into the authentication callback the app registered.
     */
    ShadowFingerprintManager fp = Shadow.extract(app.getSystemService(FingerprintManager.class));

    @Before
    public void device() {
        // Security.addProvider does nothing when a provider of that name is already installed, so
        // the old one goes first; the replacement lets KeyStore.getInstance("AndroidKeyStore")
        // work on the JVM.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreProvider());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        fp.setIsHardwareDetected(true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        // Both flags are static, so a value left set by an earlier test would carry into the next
        // one.
        MainActivity.isBlinking = false;
        ShakeService.alarmPlaying = false;
    }

    SecurityFragment security(boolean granted, int fingers) {
        // The permission is granted before the screen is created, since without it the screen
        // requests it at start with code 456.
        if (granted) shadowOf(app).grantPermissions(FP);
        fp.setDefaultFingerprints(fingers);
        return Robolectric.setupActivity(SecurityFragment.class);
    }

    String stopped() {
        // Throws a NullPointerException when no service was stopped; callers use it only where a
        // stop is expected.
        return shadowOf(app).getNextStoppedService().getComponent().getClassName();
    }

    @Test
    public void fingerUnlocksDontTouchAfterCountdown() throws Exception {
        // Turning the finger switch on first makes fingerprint the unlock method the alarm screen
        // will ask for.
        security(true, 1).findViewById(R.id.fingerSwitch).performClick();
        // The countdown runs on the main thread here (still 5 s of sleeps).
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("activity", "donttouch")).setup().get();
        ToggleButton toggle = main.findViewById(R.id.toggle_button);
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the countdown has finished, ShakeService is running and the toggle stays
        // disabled while armed.
        assertEquals(ShakeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(toggle.isEnabled());
        KeyStore keys = KeyStore.getInstance("AndroidKeyStore");
        keys.load(null);
        // Arming creates both keys in the provider installed by device().
        assertTrue(keys.containsAlias("default_key") && keys.containsAlias("key_not_invalidated"));
        // sendBroadcastSync runs the local receivers before returning, so their effect is in place
        // before the fingerprint callbacks fire.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("quch be"));
        fp.authenticationFails();
        // A failed scan leaves the mode armed: the toggle stays checked and disabled and the
        // blinking goes on.
        assertTrue(toggle.isChecked() && !toggle.isEnabled() && MainActivity.isBlinking);
        // Drains the services stopped so far, so the stopped() checks below see only the stops
        // caused by the successful scan.
        while (shadowOf(app).getNextStoppedService() != null) { }
        fp.authenticationSucceeds();
        assertTrue(toggle.isEnabled());
        assertFalse(toggle.isChecked() || MainActivity.isBlinking);
        // A successful scan stops ChargingService and then ShakeService, in that order.
        assertEquals(ChargingService.class.getName(), stopped());
        assertEquals(ShakeService.class.getName(), stopped());
    }

    @Test
    public void fingerSwitchReplacesPinAndOffClearsLock() {
        // Seeds a PIN lock so the PIN switch starts checked.
        prefs.setLockType("PIN");
        prefs.setPin(1234);
        SecurityFragment sec = security(true, 1);
        SwitchCompat pin = sec.findViewById(R.id.pinSwitch), finger = sec.findViewById(R.id.fingerSwitch);
        assertTrue(pin.isChecked());
        finger.performClick();
        // Enabling fingerprint turns the PIN switch off and clears the stored PIN to 0.
        assertFalse(pin.isChecked());
        assertEquals(0, prefs.getPin());
        assertEquals("Finger", prefs.getUnlockMethod());
        assertEquals("Finger", prefs.getFingerprintLock());
        // A second click turns fingerprint off and the unlock method falls back to "khali".
        finger.performClick();
        assertEquals("khali", prefs.getUnlockMethod());
        finger.performClick();
        pin.performClick(); // PIN over the finger lock, then back from DCC
        // Calling onResume by hand plays the return from DCC; after it, the finger switch shows
        // unchecked and PIN stays the unlock method.
        sec.onResume();
        assertFalse(finger.isChecked());
        assertEquals("PIN", prefs.getUnlockMethod());
    }

    @Test
    public void noEnrolledFingerSendsToSettings() {
        SecurityFragment sec = security(true, 0);
        sec.findViewById(R.id.fingerSwitch).performClick();
        // With no finger enrolled, the click shows a toast and opens system settings.
        assertEquals(sec.getString(R.string.fingerprintNotEnrolled), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(sec).getNextStartedActivity().getAction());
        // The unlock method is still recorded as "Finger" while the fingerprint lock stays
        // "khali", so the two prefs differ in this case.
        assertEquals("Finger", prefs.getUnlockMethod());
        assertEquals("khali", prefs.getFingerprintLock());
    }

    @Test
    public void permissionRequestRationaleGrantAndDenial() {
        SecurityFragment sec = security(false, 1);
        assertEquals(456, shadowOf(sec).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(FP);
        // Grant results use 0 for PERMISSION_GRANTED and -1 for PERMISSION_DENIED.
        sec.onRequestPermissionsResult(456, new String[]{FP}, new int[]{0});
        sec.findViewById(R.id.fingerSwitch).performClick();
        assertEquals("Finger", prefs.getUnlockMethod());
        sec.onRequestPermissionsResult(456, new String[]{FP}, new int[]{-1});
        // A denial result hides the whole fingerprint section.
        assertEquals(View.GONE, sec.findViewById(R.id.fingerprintSection).getVisibility());

        shadowOf(app).denyPermissions(FP);
        // With a rationale due, the screen shows a dialog before asking, so nothing is requested
        // at start.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(FP, true);
        sec = security(false, 1);
        assertNull(shadowOf(sec).getLastRequestedPermission());
        // Button -1 is DialogInterface.BUTTON_POSITIVE; accepting makes the request with the same
        // code 456.
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(456, shadowOf(sec).getLastRequestedPermission().requestCode);
    }

    @Test
    public void noHardwareHidesFingerprintSection() {
        // Overrides the baseline from device() before the screen starts.
        fp.setIsHardwareDetected(false);
        assertEquals(View.GONE, security(true, 1).findViewById(R.id.fingerprintSection).getVisibility());
    }

    @Test
    public void biometricScreenReportsStatusAndOpensPrompt() {
        FinagerprintActvity screen = Robolectric.setupActivity(FinagerprintActvity.class);
        // The screen logs BiometricManager's answer under this tag as soon as it starts.
        assertEquals("App can authenticate using biometrics.", ShadowLog.getLogsForTag("MY_APP_TAG").get(0).msg);
        screen.findViewById(R.id.biometricLoginButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // BiometricPrompt shows its fragment under this tag, so its presence proves the prompt was
        // opened.
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment"));
        // the device credential that the check accepts is accepted by the prompt too
        BiometricPrompt.PromptInfo prompt = ReflectionHelpers.getField(screen, "promptInfo");
        // Masking with DEVICE_CREDENTIAL checks that bit alone, whatever other authenticators are
        // also allowed.
        assertEquals(BiometricManager.Authenticators.DEVICE_CREDENTIAL, prompt.getAllowedAuthenticators() & BiometricManager.Authenticators.DEVICE_CREDENTIAL);
    }
}
