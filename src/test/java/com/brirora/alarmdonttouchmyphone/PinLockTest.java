/*
 * Exercises the PIN lock end to end: setting a PIN and birth place in DCC, then arming a mode in
 * MainActivity and disarming it by typing the PIN. It also covers recovering a forgotten PIN in
 * ResetsActivity and the sound options on the security screen. Helpers fill DCC's two fields and
 * press submit, read a field's error text and open MainActivity with a mode already enabled. All
 * state goes through AppPreferences, which a test seeds before opening a screen and reads
 * afterwards.
 */
package com.brirora.alarmdonttouchmyphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import admanager.LoadingDialog;
import battery.FullBatteryService;

import com.brirora.alarmdonttouchmyphone.adhelper.Pasa_N_Ac;
import com.brirora.alarmdonttouchmyphone.fragments.SecurityFragment;
import com.brirora.alarmdonttouchmyphone.services.ChargingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import prefs.AppPreferences;

/** PIN lock (DCC), PIN reset and the security settings screen. */
@RunWith(RobolectricTestRunner.class)
public class PinLockTest {
    Application app = RuntimeEnvironment.getApplication();
    AppPreferences prefs = new AppPreferences(app);

    static <T extends Activity> T start(Class<T> c, Intent i) {
        // setup() runs create, start and resume, so the views are ready to click.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    MainActivity armed(String mode) {
        // Enabled before the screen starts, so MainActivity opens with the mode on and a toggle
        // click tries to turn it off.
        prefs.setEnabled(mode, true);
        return start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("activity", mode));
    }

    static void submit(DCC dcc, String pin, String place) {
        ((EditText) dcc.findViewById(R.id.pin_input)).setText(pin);
        ((EditText) dcc.findViewById(R.id.birth_place_input)).setText(place);
        dcc.findViewById(R.id.submit_button).performClick();
    }

    static String error(Activity a, int id) {
        // getError() is null when no error is set, and String.valueOf then gives "null", which
        // never equals a message.
        return String.valueOf(((EditText) a.findViewById(id)).getError());
    }

    String stopped() {
        // Throws a NullPointerException when nothing was stopped.
        return shadowOf(app).getNextStoppedService().getComponent().getClassName();
    }

    @Test
    public void pinSetUpThenRightPinDisarmsMode() {
        SecurityFragment sec = Robolectric.setupActivity(SecurityFragment.class);
        // Turning the PIN switch on records PIN as the unlock method and starts DCC to set the
        // PIN.
        sec.findViewById(R.id.pinSwitch).performClick();
        assertEquals("PIN", prefs.getUnlockMethod());
        DCC setup = start(DCC.class, shadowOf(sec).getNextStartedActivity());
        submit(setup, "1234", "Lahore");
        assertTrue(setup.isFinishing());
        assertEquals("Lahore", prefs.getBirthPlace());
        MainActivity main = armed("charging");
        // With a PIN lock, the toggle opens DCC for verification instead of stopping the mode.
        main.findViewById(R.id.toggle_button).performClick();
        // recreated (a rotation) before the PIN is typed
        DCC verify = Robolectric.buildActivity(DCC.class, shadowOf(main).getNextStartedActivity()).setup().recreate().get();
        // Verification needs only the PIN; the empty birth place that setup refuses is accepted
        // here.
        submit(verify, "1234", "");
        assertTrue(verify.isFinishing());
        assertEquals(ChargingService.class.getName(), stopped());
        // A correct PIN stops the mode's service and clears its enabled flag.
        assertFalse(prefs.isEnabled("charging"));
    }

    @Test
    public void shortPinEmptyPlaceAndWrongPinAreRefused() {
        DCC setup = Robolectric.setupActivity(DCC.class);
        // A three-digit PIN gets a field error and nothing is stored, so the PIN stays 0.
        submit(setup, "123", "Lahore");
        assertEquals("Should be 4 digits", error(setup, R.id.pin_input));
        assertEquals(0, prefs.getPin());
        submit(setup, "0000", "Lahore"); // 0 means no PIN
        assertEquals("0000 can't be a PIN", error(setup, R.id.pin_input));
        assertEquals(0, prefs.getPin());
        assertFalse(setup.isFinishing());
        // A valid PIN with an empty place is still refused, and the setup screen stays open.
        submit(setup, "1234", "");
        assertEquals("Should Enter Birth Place", error(setup, R.id.birth_place_input));
        assertFalse(setup.isFinishing());
        // Seeds the lock directly so the verify path is reached without going through setup.
        prefs.setPin(1234);
        prefs.setLockType("PIN");
        MainActivity main = armed("donttouch");
        main.findViewById(R.id.toggle_button).performClick();
        DCC verify = start(DCC.class, shadowOf(main).getNextStartedActivity());
        submit(verify, "4321", "");
        // A wrong PIN only shows a toast: DCC stays open, no service is stopped and the mode stays
        // enabled.
        assertEquals("please enter correct pin", ShadowToast.getTextOfLatestToast());
        assertFalse(verify.isFinishing());
        assertNull(shadowOf(app).getNextStoppedService());
        assertTrue(prefs.isEnabled("donttouch"));
    }

    @Test
    public void pinSwitchOffLetsToggleStopModeDirectly() {
        prefs.setLockType("PIN");
        prefs.setPin(1234);
        SecurityFragment sec = Robolectric.setupActivity(SecurityFragment.class);
        // With a PIN set, clicking the switch turns the lock off, sets the method to "khali" and
        // clears the PIN to 0.
        sec.findViewById(R.id.pinSwitch).performClick();
        assertEquals("khali", prefs.getUnlockMethod());
        assertEquals(0, prefs.getPin());
        MainActivity main = armed("fullbatterybtn");
        // Without a lock, the toggle stops the mode's service at once, with no DCC in between.
        main.findViewById(R.id.toggle_button).performClick();
        assertEquals(FullBatteryService.class.getName(), stopped());
        assertFalse(prefs.isEnabled("fullbatterybtn"));
    }

    @Test
    public void dccMenuResetShowsPinForExactPlaceAndAdGoesThroughInterstitial() {
        prefs.setPin(1234);
        prefs.setBirthPlace("Lahore");
        DCC dcc = Robolectric.setupActivity(DCC.class);
        shadowOf(dcc).clickMenuItem(R.id.menu_reset);
        ResetsActivity reset = start(ResetsActivity.class, shadowOf(dcc).getNextStartedActivity());
        TextView place = reset.findViewById(R.id.reset_birth_place_input), shown = reset.findViewById(R.id.pin_display);
        // The place must match exactly: "lahore" against a stored "Lahore" gets a toast and leaves
        // the PIN field empty.
        place.setText("lahore");
        reset.findViewById(R.id.reset_button).performClick();
        assertEquals("If you forget the place kindly Clear the Cache Memory", ShadowToast.getTextOfLatestToast());
        assertEquals("", shown.getText().toString());
        place.setText("Lahore");
        reset.findViewById(R.id.reset_button).performClick();
        // Only the exact stored place reveals the stored PIN.
        assertEquals("1234", shown.getText().toString());
        // The static ad counter is seeded so that the ad menu item takes the path that shows
        // LoadingDialog.
        ReflectionHelpers.setStaticField(Pasa_N_Ac.class, "adShowCount", 3);
        shadowOf(dcc).clickMenuItem(R.id.menu_ad);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
    }

    @Test
    public void soundBoxAndPickerStoreUriOrBundledSound() {
        // A stored picked URI makes the silent box start unchecked.
        prefs.setRingtoneUri("content://tone/1");
        SecurityFragment sec = Robolectric.setupActivity(SecurityFragment.class);
        CheckBox box = sec.findViewById(R.id.silentCheckBox);
        assertFalse(box.isChecked());
        // Checking the box stores "0", the value kept for the bundled sound.
        box.performClick();
        assertEquals("0", prefs.getRingtoneUri());
        // Unchecking it opens the system ringtone picker.
        box.performClick();
        Intent picker = shadowOf(sec).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://tone/7");
        // receiveResult hands the picker's answer to the screen; an OK result with a URI stores it
        // as a string.
        shadowOf(sec).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), prefs.getRingtoneUri());
        // A cancelled pick leaves the stored URI unchanged.
        shadowOf(sec).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(tone.toString(), prefs.getRingtoneUri());
        // An OK result without a URI falls back to "0", the bundled sound.
        shadowOf(sec).receiveResult(picker, Activity.RESULT_OK, new Intent());
        assertEquals("0", prefs.getRingtoneUri());
    }

    @Test
    public void bellPreviewTogglesAndLinksWork() {
        // Every media source reports a 1000 ms length, so the preview can finish when the clock
        // moves 2 s forward below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SecurityFragment sec = Robolectric.setupActivity(SecurityFragment.class);
        // With no stored URI the box starts checked; the first bell click starts a preview.
        assertTrue(((CheckBox) sec.findViewById(R.id.silentCheckBox)).isChecked());
        sec.findViewById(R.id.bellIcon).performClick();
        MediaPlayer player = ReflectionHelpers.getField(sec, "mediaPlayer");
        assertTrue(player.isPlaying());
        // A second click stops and releases the player, leaving it in END.
        sec.findViewById(R.id.bellIcon).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // A third click makes a new player, which is read again below.
        sec.findViewById(R.id.bellIcon).performClick();
        player = ReflectionHelpers.getField(sec, "mediaPlayer");
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // a device's rules
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // the preview ends
        sec.findViewById(R.id.bellIcon).performClick(); // and plays again
        // The same instance is playing again, so after completion the screen restarts that player
        // instead of making another.
        assertTrue(player.isPlaying());
        sec.findViewById(R.id.resetButton).performClick();
        // The reset button opens ResetsActivity and the back button finishes the screen.
        assertEquals(ResetsActivity.class.getName(), shadowOf(sec).getNextStartedActivity().getComponent().getClassName());
        sec.findViewById(R.id.backButton).performClick();
        assertTrue(sec.isFinishing());
    }
}
