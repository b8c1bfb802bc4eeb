/*
 * Runs as a foreground service that watches the accelerometer and, on a sudden change in overall
 * acceleration, starts an alarm sound that is re-checked every 2 seconds until the service is
 * destroyed. onCreate registers the sensor listener, builds the repeating task, creates the
 * notification channel and enters the foreground. onSensorChanged posts the repeating task once,
 * and playAlarm picks the sound from shared preferences, plays it if silent and sends a local
 * broadcast on each run. The static alarmPlaying flag keeps a second shake from starting another
 * loop, and onDestroy clears it and undoes the rest.
 */
package com.brirora.alarmdonttouchmyphone.newcode.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.brirora.alarmdonttouchmyphone.MainActivity;

import com.brirora.alarmdonttouchmyphone.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public  class ShakeService extends Service implements SensorEventListener {
    /**
     * Public and static, so other classes can read it; in this class it turns true on the first
     * detected shake and false only in onDestroy.
     */
    public static boolean alarmPlaying = false;
    private SensorManager sensorManager;
    private float shakeThreshold;
    private float currentAcceleration;
    private float lastAcceleration;
    private Handler handler;
    private Ringtone ringtone;
    private Runnable repeatRunnable;

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize Sensor Manager and accelerometer sensor
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Register sensor listener
        sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
        shakeThreshold = 8.0f;
        // Both start at standard gravity, so a first reading from a phone at rest, about 9.8,
        // gives a delta near 0 instead of a false shake.
        currentAcceleration = SensorManager.GRAVITY_EARTH;
        lastAcceleration = SensorManager.GRAVITY_EARTH;

        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread for a service, so the alarm task runs there.
        handler = new Handler();


        repeatRunnable = new Runnable() {
            @Override
            public void run() {
                playAlarm();

                // Reposting itself keeps the loop going until onDestroy removes the callback; each
                // run only restarts the sound if it has stopped.
                handler.postDelayed(this, 2000);
            }
        };

        // Create the notification channel
        createChannel();

        // Prepare the pending intent for the notification
        Intent notifyIntent = new Intent(this, MainActivity.class);
        notifyIntent.putExtra("activity", "donttouch");

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras; FLAG_IMMUTABLE is required for apps targeting Android 12 or later.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Create the notification
        Notification notification = new NotificationCompat.Builder(this, "ShakeServiceChannel")
                .setContentTitle(getResources().getString(R.string.shakeNotificationTitle))
                .setContentText("Switch off the Alarm")
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10+
            // The location type is only used when the location permission is granted
            if (this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Start the foreground service with the location type
                startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            } else {
                // LOCATION permission is missing: start without a service type
                Log.e("ShakeService", "Missing location permissions. Starting service without LOCATION type.");
                startForeground(1, notification);
            }
        } else {
            // Simple start for older Android versions
            startForeground(1, notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Return START_STICKY to ensure the service is restarted if killed by the system
        return START_STICKY;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            lastAcceleration = currentAcceleration;
            // Magnitude of the acceleration vector, about 9.8 at rest whatever the phone's
            // orientation.
            currentAcceleration = (float) Math.sqrt((x * x) + (y * y) + (z * z));

            // Example: 9.8 at rest, then a jerk reading 14.5, gives a delta of 4.7, which is above
            // 4; a drop to 5.0 gives -4.8, which also counts because the absolute value is
            // compared.
            float delta = currentAcceleration - lastAcceleration;

            // If the change in acceleration exceeds 4 and the alarm is not already playing
            if (Math.abs(delta) > 4 && !alarmPlaying) {
                // Shake detected: start the repeating alarm

                alarmPlaying = true;

                // alarmPlaying is set before posting, so later events during the same shake do not
                // post the task again.
                handler.post(repeatRunnable);

            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void playAlarm() {

        SharedPreferences sharedPreferences = getSharedPreferences("donttouchmyphone", MODE_PRIVATE);
        // "0" is the default when no ringtone is saved and selects the bundled raw alarm sound;
        // any other value is parsed as a URI.
        String ringtoneUriString = sharedPreferences.getString("ringtone", "0");

        Uri alarmUri;

        if ("0".equals(ringtoneUriString)) {
            alarmUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.alarm_sound);
        } else {
            alarmUri = Uri.parse(ringtoneUriString);
        }

        // The Ringtone is built once from the first URI, so a ringtone saved later is not used
        // until the service is created again.
        if (ringtone == null) {
            ringtone = RingtoneManager.getRingtone(getApplicationContext(), alarmUri);
        }

        // Checked every 2 s, so a short sound is replayed with a gap of up to 2 s after it ends.
        if (ringtone != null && !ringtone.isPlaying()) {
            ringtone.play();
            Log.d("ShakeService", "Alarm is playing continuously." + alarmUri + "  " + ringtoneUriString);
        }

        // Sent on every run of the repeating task, so in-process receivers registered with
        // LocalBroadcastManager for this action hear it about every 2 s while the alarm is on.
        Intent intent = new Intent("quch be");

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void createChannel() {
        // Channels exist only from Android 8; below that, the channel id given to the builder is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel.
            String id = "ShakeServiceChannel";
            CharSequence name = "Shake Detection Service Channel";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel mChannel = new NotificationChannel(id, name, importance);

            // Register the channel with the system.
            NotificationManager mNotificationManager = getSystemService(NotificationManager.class);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    @Override
    public void onDestroy() {

        // Unregister sensor listener
        sensorManager.unregisterListener(this);

        // Remove any pending runnables from the handler
        handler.removeCallbacks(repeatRunnable);

        // Cleared so a later start of the service can detect a shake again.
        alarmPlaying = false;

        // Stop foreground service
        stopForeground(true);

        // Stop alarm if it's playing
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
            alarmPlaying = false;
        }
        super.onDestroy();
    }

}
