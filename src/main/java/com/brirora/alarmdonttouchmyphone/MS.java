/*
 * Foreground service that watches the accelerometer and starts or stops an alarm tone on each
 * detected shake. onCreate posts the ongoing notification and loads AppPreferences; onStartCommand
 * builds the bundled tone, registers the static motionListener and publishes this instance's
 * shakeListener through activeListener. motionListener compares each reading with the previous one
 * and reaches onShake through getShakeListener. The sensor, listener and ringtone fields are
 * static, so they are shared across service instances. stopMonitoring and onDestroy stop both
 * tones, remove the notification and unregister the sensor listener.
 */
package com.brirora.alarmdonttouchmyphone;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.util.List;
import java.util.Timer;

import core.ShakeListener;
import prefs.AppPreferences;

public class MS extends Service {
    Timer timer;
    Uri ringtoneUri;
    /**
     * Tone chosen in AppPreferences. Being static, a tone started under one service instance can
     * be stopped through another.
     */
    static Ringtone pickedRingtone;
    AppPreferences settingsStore;
    /**
     * The app's own alarm_sound resource, rebuilt on every onStartCommand.
     */
    static Ringtone bundledRingtone;
    static int eventCount = 0;
    private final IBinder binder = new LocalBinder();
    /**
     * Result of registerListener in onStartCommand; cleared by stopMonitoring and read through
     * isSensorRegistered.
     */
    private static boolean sensorRegistered;
    /**
     * Minimum change of x+y+z, in m/s², between consecutive readings for a shake. A change of
     * exactly 3.0 does not count, since the test is strictly greater.
     */
    private static float threshold = 3.0F;
    /**
     * Milliseconds between alarms. SensorEvent timestamps are nanoseconds, so the check scales it.
     */
    private static int intervalMs = 200;
    private static Sensor accelerometer;
    private static SensorManager sensorManager;
    private static ShakeListener activeListener;
    // Reports a shake when the summed acceleration changes by more than the threshold between readings.
    private static SensorEventListener motionListener = new SensorEventListener() {
        private long timestamp = 0L;
        private long elapsed = 0L;
        // Zero until the first reading, which only seeds the last values and times and reports
        // nothing.
        private long lastMotionTime = 0L;
        // Time of the last reading above the threshold, whether or not it fired onShake.
        private long lastShakeTime = 0L;
        private float currentX = 0.0F;
        private float currentY = 0.0F;
        private float currentZ = 0.0F;
        private float lastX = 0.0F;
        private float lastY = 0.0F;
        private float lastZ = 0.0F;
        private float motionDelta = 0.0F;

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent sensorEvent) {
            this.timestamp = sensorEvent.timestamp;
            this.currentX = sensorEvent.values[0];
            this.currentY = sensorEvent.values[1];
            this.currentZ = sensorEvent.values[2];
            if (this.lastMotionTime == 0) {
                this.lastMotionTime = this.timestamp;
                this.lastShakeTime = this.timestamp;
                this.lastX = this.currentX;
                this.lastY = this.currentY;
                this.lastZ = this.currentZ;
                Log.d("koye nahe", "No Motion detected");
            } else {
                this.elapsed = this.timestamp - this.lastMotionTime;
                // A timestamp equal to or before the previous one is skipped without updating the
                // stored values.
                if (this.elapsed > 0) {
                    // Signed axes are summed before the difference, so changes in opposite
                    // directions cancel. Example: previous (0, 0, 9.8) sums to 9.8, current (2, 1,
                    // 10) sums to 13.0, giving 3.2, which is above 3.0; (+2, -2, 0) from rest
                    // gives 0.
                    this.motionDelta = Math.abs(this.currentX + this.currentY + this.currentZ - this.lastX - this.lastY - this.lastZ);
                    if (Float.compare(this.motionDelta,
                            MS.getThreshold()) > 0) {
                        // With intervalMs 200 the gap must reach 200,000,000 ns. Since
                        // lastShakeTime moves on every over-threshold reading, such readings
                        // spaced under 200 ms apart fire only the first of the run.
                        if (this.timestamp - this.lastShakeTime >= MS.getInterval() * 1000000L) {
                            MS.getShakeListener().onShake(this.motionDelta);
                        } else {
                            Log.d("koye nahe", "No Motion detected");
                        }
                        this.lastShakeTime = this.timestamp;
                    }
                    this.lastX = this.currentX;
                    this.lastY = this.currentY;
                    this.lastZ = this.currentZ;
                    this.lastMotionTime = this.timestamp;
                } else {
                    Log.d("koye nahe", "No Motion detected");
                }
                // Runs for every reading after the first, including skipped ones; this service's
                // listener ignores it.
                MS.getShakeListener().onMotion(this.currentX,
                        this.currentY, this.currentZ);
            }
        }
    };
    /**
     * onStartCommand stores this as activeListener, so motionListener uses this instance's
     * settingsStore and context.
     */
    ShakeListener shakeListener = new ShakeListener() {
        // Each shake toggles the chosen ringtone: a playing one stops, a silent one starts. A
        // stored URI of "0", or one that no longer opens, selects the bundled alarm sound held in
        // bundledRingtone.
        public void onShake(float force) {
            // A playing tone is kept, so this shake can stop it.
            if (pickedRingtone == null || !pickedRingtone.isPlaying()) pickedRingtone =
                    RingtoneManager.getRingtone(
                            getApplicationContext(),
                            Uri.parse(
                                    settingsStore
                                            .getRingtoneUri()
                            )
                    );
            MainActivity.blinkOn = true;
            AudioManager audioManager =
                    (AudioManager) getSystemService(AUDIO_SERVICE);
            // The ring stream is set to its maximum on every shake, including one that stops the
            // tone.
            audioManager.setStreamVolume(AudioManager.STREAM_RING,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_RING),
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            if (settingsStore.getRingtoneUri().equals("0") || pickedRingtone == null) {
                if (bundledRingtone.isPlaying()) {
                    bundledRingtone.stop();
                } else if (!bundledRingtone.isPlaying()) {
                    bundledRingtone.play();
                }
                Log.i("onMessageEvent", "0");
            } else {
                if (pickedRingtone.isPlaying()) {
                    pickedRingtone.stop();
                } else if (!pickedRingtone.isPlaying()) {
                    pickedRingtone.play();
                }
                Log.i("onMessageEvent", "else");
            }
            Toast.makeText(getApplicationContext(),
                    "onshake", Toast.LENGTH_SHORT).show();
        }

        public void onMotion(float x, float y, float z) {
        }
    };

    static int getInterval() {
        return intervalMs;
    }

    /**
     * Holds whatever onStartCommand last stored; null until a start finds an accelerometer.
     */
    static ShakeListener getShakeListener() {
        return activeListener;
    }

    static float getThreshold() {
        return threshold;
    }

    public static boolean isSensorRegistered() {
        return sensorRegistered;
    }

    /**
     * stopSelf only asks the system to destroy the service, so the lines after it still run in
     * this call.
     */
    public void stopMonitoring() {
        if (pickedRingtone != null && pickedRingtone.isPlaying()) {
            pickedRingtone.stop();
        }
        if (bundledRingtone != null && bundledRingtone.isPlaying()) {
            bundledRingtone.stop();
        }
        stopForeground(true);
        stopSelf();

        sensorRegistered = false;
        try {
            // The null checks cover a call made before any onStartCommand set sensorManager.
            if (!(sensorManager == null || motionListener == null)) {
                sensorManager.unregisterListener(motionListener);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns null, so binding yields no interface; the service is only started.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        // The channel is created only on API 26+. Below that, the notification has none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class)
                    .createNotificationChannel
                            (new NotificationChannel(
                                    "foreground_service_channel",
                                    "Foreground Service",
                                    NotificationManager.IMPORTANCE_DEFAULT
                            ));
        }
        // Tapping the notification opens MainActivity with the "donttouch" extra, the same one the
        // home screen's button sends.
        Intent intent =
                new Intent(this, MainActivity.class);
        intent.putExtra("activity", "donttouch");
        // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of an existing matching
        // PendingIntent instead of adding another.
        PendingIntent pendingIntent =
                PendingIntent
                        .getActivity(this,
                                0,
                                intent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        Notification.Builder builder =
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(
                        this,
                        "foreground_service_channel") : new Notification.Builder(this))
                        .setContentTitle
                                (getResources().getString(
                                        R.string.notification_title))
                        .setContentText
                                ("Switch off the Alarm").setSmallIcon(R.drawable.notification_icon)
                        .setContentIntent(
                                pendingIntent)
                        .setOngoing(true);
        // settingsStore is set here; the system runs onCreate before onStartCommand, so it exists
        // before the sensor is registered.
        startForeground(1, builder.build());
        settingsStore = new AppPreferences(getApplicationContext());
    }

    public void onDestroy() {
        // The tone stops repeat those in stopMonitoring; a RuntimeException is swallowed so
        // super.onDestroy still runs.
        try {
            if (pickedRingtone != null && pickedRingtone.isPlaying()) {
                pickedRingtone.stop();
            }
            if (bundledRingtone != null && bundledRingtone.isPlaying()) {
                bundledRingtone.stop();
            }
            stopMonitoring();
            if (timer != null) timer.cancel();
        }catch (RuntimeException runtimeException) {}
        super.onDestroy();
    }

    /**
     * Each start rebuilds the bundled alarm ringtone and registers the static listener again. It
     * asks to be restarted after the system kills it, as ShakeService does.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (this.timer == null) this.timer = new Timer();
        this.ringtoneUri =
                Uri.parse("android.resource://" +
                        getPackageName() + "/" + R.raw.alarm_sound);
        // Replaces the static bundled tone on each start; a tone already playing under the old
        // object is no longer reachable from this field.
        bundledRingtone =
                RingtoneManager.getRingtone(
                        getApplicationContext(),
                        this.ringtoneUri);
        sensorManager =
                (SensorManager) getSystemService(SENSOR_SERVICE);
        List<Sensor> sensorList =
                sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        // Only the first accelerometer is used; with none, nothing is registered and no shake is
        // ever reported.
        if (sensorList.size() > 0) {
            accelerometer = sensorList.get(0);
            sensorRegistered =
                    sensorManager.registerListener(
                            motionListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            activeListener = this.shakeListener;
        }
        return START_STICKY;
    }

    public class LocalBinder extends Binder {
    }
}
