/*
 * Drives each alarm end to end under Robolectric: battery states arrive as sticky broadcasts,
 * accelerometer readings go through a shadow sensor, and each media player's shadow is kept as it
 * is created so a test can count the tones sounding. Every local "quch be" broadcast adds one to
 * alarms[0]. setUp clears static blink, alarm and motion-time state so each test starts quiet.
 */
package com.brirora.alarmdonttouchmyphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.hardware.*;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import battery.FullBatteryService;
import com.brirora.alarmdonttouchmyphone.broadCastRecivers.*;
import com.brirora.alarmdonttouchmyphone.newcode.services.ShakeService;
import com.brirora.alarmdonttouchmyphone.services.ChargingService;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import prefs.AppPreferences;

/** Charger unplug, full battery, don't touch and MS: each alarm from its screen or service. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
    /**
     * A picked ringtone given as a content URI rather than a raw resource.
     */
    static final Uri PICKED = Uri.parse("content://media/internal/audio/media/7");
    final Application app = RuntimeEnvironment.getApplication();
    final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * A one-element array so the anonymous receiver can change it.
     */
    final int[] alarms = {0};
    Sensor accel;

    @Before
    public void setUp() {
        for (String f : new String[] {"isBlinking", "blinkOn"})
            ReflectionHelpers.setStaticField(MainActivity.class, f, false);
        ReflectionHelpers.setStaticField(ShakeService.class, "alarmPlaying", false);
        // MS keeps its motion listener in a static field, so its last motion time is reset here.
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(MS.class, "motionListener"), "lastMotionTime", 0L);
        // Every source reports a 60000 ms length and no preparation delay, so players prepare and
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
        // Ringtone stays silent at ring volume 0, Robolectric's default.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Robolectric's sensor manager has no sensors by default; the services get this
        // accelerometer.
        accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(accel);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { alarms[0]++; }
        }, new IntentFilter("quch be"));
    }

    /**
     * The URI form of a raw resource, to match bundled tones by id.
     */
    Uri raw(int id) { return Uri.parse("android.resource://" + app.getPackageName() + "/" + id); }

    /** How many players are sounding this URI (null: any) now. */
    long playing(Uri u) {
        // Matching goes through the DataSource Robolectric builds for the URI, so a tone counts
        // only if it was set from that same URI.
        return players.stream().filter(s -> s.getState() == ShadowMediaPlayer.State.STARTED
                && (u == null || s.getDataSource().equals(org.robolectric.shadows.util.DataSource.toDataSource(app, u)))).count();
    }

    static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /**
     * Status uses BatteryManager codes: 2 charging, 3 discharging, 5 full; level is out of 100.
     */
    void battery(int status, int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("status", status).putExtra("level", level).putExtra("scale", 100));
        idle(0);
    }

    MainActivity open(String mode) {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("activity", mode)).setup().get();
    }

    <T extends Service> T started(Class<T> c) {
        // Asserts the next started service is class c, then builds it from that intent and runs
        // create and one start command.
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildService(c, i).create().startCommand(0, 1).get();
    }

    String stopped() { return shadowOf(app).getNextStoppedService().getComponent().getClassName(); }

    void move(float x, float y, float z, long t) {
        shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[] {x, y, z}).setTimestamp(t).build());
        idle(0);
    }

    /**
     * Resource id the alarm image's current drawable was made from.
     */
    int image() { return shadowOf(MainActivity.alarmImage.getDrawable()).getCreatedFromResId(); }

    @Test
    public void chargingAlarmRingsOnUnplugAndBlinksUntilToggledOff() {
        // Charging at 50%, so the mode can be armed.
        battery(2, 50);
        MainActivity a = open("charging");
        View toggle = a.findViewById(R.id.toggle_button);
        toggle.performClick();
        ChargingService s = started(ChargingService.class);
        shadowOf(app).getNextStoppedService(); // toggling on first stops any earlier run
        assertNotNull(shadowOf(s).getLastForegroundNotification());
        // without the location permission the location type would make Android 14+ refuse it
        assertEquals(android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK, s.getForegroundServiceType());
        // Unplugging rings the unplug tone once, raises one alarm and starts the blinking.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle(0);
        assertEquals(1, playing(raw(R.raw.unplug_alarm)));
        assertEquals(1, alarms[0]);
        assertTrue(MainActivity.isBlinking);
        // At 600 ms the flash frame shows, and 300 ms later the plain red one.
        idle(600);
        assertEquals(R.drawable.alarm_flash_red, image());
        idle(300);
        assertEquals(R.drawable.alarm_red, image());

        // Toggling off stops the service, ends the blinking and clears the saved flag.
        toggle.performClick();
        assertEquals(ChargingService.class.getName(), stopped());
        assertFalse(MainActivity.isBlinking);
        assertFalse(new AppPreferences(app).isEnabled("charging"));
    }

    @Test
    public void fullBatteryAlarmRingsAndToastsAtHundredPercent() {
        battery(2, 80);
        open("fullbatterybtn").findViewById(R.id.toggle_button).performClick();
        started(FullBatteryService.class);
        // Full at 100% rings the full-charge tone and shows the toast.
        battery(5, 100);
        assertEquals(1, playing(raw(R.raw.full_charge_alarm)));
        assertEquals("Battery fully charged!", ShadowToast.getTextOfLatestToast());
        battery(5, 100); // still full: the sounding tone is not doubled
        assertEquals(1, playing(raw(R.raw.full_charge_alarm)));
        Uri gone = Uri.parse("content://media/internal/audio/media/99"); // a deleted pick
        // Playing the deleted pick throws, so the receiver falls back to the bundled tone and a
        // second copy of it sounds.
        ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource(app, gone), new java.io.IOException());
        new AppPreferences(app).setRingtoneUri(gone.toString());
        new BatteryLevelReceiver().onReceive(app, new Intent().putExtra("level", 100).putExtra("scale", 100));
        assertEquals(2, playing(raw(R.raw.full_charge_alarm)));
    }

    @Test
    public void dontTouchCountsDownThenAJoltRingsAndBlinks() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the countdown's 5 s of sleeps run here
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("activity", "donttouch")).setup().recreate().get(); // a rotation keeps the mode
        a.findViewById(R.id.toggle_button).performClick();
        idle(0);
        TextView count = a.findViewById(R.id.countdown_text);
        // By now the countdown has reached 0 and hidden itself.
        assertEquals("0", count.getText().toString());
        assertEquals(View.GONE, count.getVisibility());
        // The running notification has id 0 and a channel that was created.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Application running", n.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()));
        ShakeService s = started(ShakeService.class);
        assertNotNull(shadowOf(s).getLastForegroundNotification());
        // This reading rings the tone, raises one alarm and starts the blinking.
        move(0, 0, 15, 1);
        assertEquals(1, playing(raw(R.raw.alarm_sound)));
        assertEquals(1, alarms[0]);
        assertTrue(MainActivity.isBlinking);
        // While ringing, the activity consumes both volume keys.
        for (int k : new int[] {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN})
            assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, k)));
    }

    @Test
    public void msSeedsThenTogglesTheToneOnSumChangesOverThreeOutsideTheInterval() {
        // MS is started on its own, with no screen.
        MS s = Robolectric.buildService(MS.class).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(s).getLastForegroundNotification());
        Uri tone = raw(R.raw.alarm_sound);
        long s1 = 1_000_000_000L; // timestamps are nanoseconds
        move(0, 0, 9.8f, s1); // first reading: seed only
        move(2, 0, 9.8f, 2 * s1); // sum +2
        // A rise of 2 is not over 3, so nothing plays.
        assertEquals(0, playing(tone));
        move(5.5f, 0, 9.8f, 3 * s1); // +3.5
        // A rise of 3.5, a second after the last reading, starts the tone.
        assertEquals(1, playing(tone));
        move(0, 0, 9.8f, 3 * s1 + 100_000_000L); // -5.5 but inside the 200 ms interval
        assertEquals(1, playing(tone));
        move(5.5f, 0, 9.8f, 3 * s1 + 400_000_000L);
        // From the 9.8 reading just before, the sum rises 5.5, 400 ms after the toggle, so the
        // tone stops: each counted change flips it.
        assertEquals(0, playing(tone));
    }

    @Test
    public void notChargingModesOnlyToastPlugTheCharger() {
        // Status 3 is discharging.
        battery(3, 50);
        // A PIN lock is set, so a toggle that reached the lock step would open the PIN screen.
        new AppPreferences(app).setLockType("PIN");
        for (String m : new String[] {"charging", "fullbatterybtn"}) {
            MainActivity a = open(m);
            ToggleButton toggle = a.findViewById(R.id.toggle_button);
            shadowOf(a).clearNextStartedActivities();
            toggle.performClick();
            assertEquals("Plug the charger", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app).getNextStartedService());
            // nothing is armed: the toggle is off again, with no PIN asked and no flag saved
            assertFalse(toggle.isChecked() || new AppPreferences(app).isEnabled(m));
            assertNull(shadowOf(a).getNextStartedActivity());
        }
        // One toast per mode.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void toggleOffWithoutLockStopsTheModesServiceAndClearsItsFlag() {
        Object[][] modes = {{"donttouch", ShakeService.class}, {"fullbatterybtn", FullBatteryService.class}};
        for (Object[] m : modes) {
            // Marked on first, so the click toggles the mode off; no lock is set, so nothing is
            // asked.
            new AppPreferences(app).setEnabled((String) m[0], true);
            open((String) m[0]).findViewById(R.id.toggle_button).performClick();
            assertEquals(((Class<?>) m[1]).getName(), stopped());
            assertFalse(new AppPreferences(app).isEnabled((String) m[0]));
        }
    }

    @Test
    public void fullBatteryServiceRingsOnlyAtHundredAndOnlyWhileRunning() {
        org.robolectric.android.controller.ServiceController<FullBatteryService> c =
                Robolectric.buildService(FullBatteryService.class).create();
        // 99% while the service runs rings nothing.
        battery(2, 99);
        // Destroying unregisters the receiver, so the full-battery broadcast that follows finds no
        // listener.
        c.destroy();
        battery(5, 100);
        assertEquals(0, playing(null));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void shakeServiceRingsOnAJoltOnlyRepeatsEveryTwoSecondsAndStopsWithTheService() {
        org.robolectric.android.controller.ServiceController<ShakeService> c =
                Robolectric.buildService(ShakeService.class).create();
        Uri tone = raw(R.raw.alarm_sound);
        move(0, 0, 12, 1); // 2.2 over rest
        assertEquals(0, alarms[0]);
        move(0, 0, 17, 2); // +5
        // A change of 5 rings once.
        assertEquals(1, playing(tone));
        idle(2000);
        // Two seconds on, still ringing, the alarm is raised again.
        assertEquals(2, alarms[0]);
        c.destroy();
        // Destroying stops the tone and clears alarmPlaying.
        assertEquals(0, playing(tone));
        assertFalse(ShakeService.alarmPlaying);
        idle(4000);
        // The repeat has stopped too: no alarm in the next 4 seconds.
        assertEquals(2, alarms[0]);
    }

    @Test
    public void everyAlarmPlaysThePickedRingtone() {
        new AppPreferences(app).setRingtoneUri(PICKED.toString());
        // The unplug receiver, the full-battery receiver, ShakeService and MS each add one player
        // on PICKED.
        new ChargingReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertEquals(1, playing(PICKED));
        new BatteryLevelReceiver().onReceive(app, new Intent().putExtra("level", 100).putExtra("scale", 100));
        assertEquals(2, playing(PICKED));
        Robolectric.buildService(ShakeService.class).create();
        move(0, 0, 15, 1);
        assertEquals(3, playing(PICKED));
        Robolectric.buildService(MS.class).create().startCommand(0, 1);
        // MS seeds at sum 0, then a change of 5 a second later rings.
        move(0, 0, 0, 1_000_000_000L);
        move(5, 0, 0, 2_000_000_000L);
        assertEquals(4, playing(PICKED));
        // All four players use PICKED; no bundled tone sounds.
        assertEquals(4, playing(null));
        move(0, 0, 0, 3_000_000_000L); // MS's next shake stops its tone
        assertEquals(3, playing(PICKED));
    }
}
