package com.brirora.alarmdonttouchmyphone.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.brirora.alarmdonttouchmyphone.broadCastRecivers.ChargingReceiver;

import com.brirora.alarmdonttouchmyphone.R;

/**
 * The receiver is registered at runtime because manifest receivers do not get
 * ACTION_POWER_DISCONNECTED on Android 8+. It lives only as long as this service.
 */
public class ChargingService extends Service {

    private ChargingReceiver chargingReceiver;
    private IntentFilter chargingFilter;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize the BroadcastReceiver and IntentFilter
        chargingReceiver = new ChargingReceiver();
        // Only unplugging is delivered. Plugging in is not.
        chargingFilter = new IntentFilter(Intent.ACTION_POWER_DISCONNECTED);

        // Register the receiver
        registerReceiver(chargingReceiver, chargingFilter);

        // Create the notification channel
        createChannel();
        // The channel must exist before the notification is posted on Android 8+.
        Notification notification = buildNotification();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Each type passed must be declared for this service in the manifest, or
            // startForeground throws. Id 123 differs from ShakeService's id 1, so the two
            // notifications do not replace each other. As in ShakeService, the location type is
            // passed only with the location permission, which Android 14+ requires for it.
            int type = ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK;
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                type |= ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION;
            }
            startForeground(123, notification, type);
        } else {
            // Start the service in the foreground
            startForeground(123, notification);
        }
    }

    private void createChannel() {
        // Create notification channel (required for Android Oreo and above)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Charging Notification Channel";
            String description = "Channel for displaying charging status notification";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // This id must match "charging_channel" in buildNotification.
            NotificationChannel channel = new NotificationChannel("charging_channel", name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private Notification buildNotification() {
        // Create the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "charging_channel")
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle("Charging Status")
                .setContentText("Device is charging")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        return builder.build();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister the receiver when the service is destroyed
        unregisterReceiver(chargingReceiver);
        chargingReceiver.stopAlarm();
    }
}
