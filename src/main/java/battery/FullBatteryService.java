/*
 * Ties the receiver's life to the service: onCreate registers it for battery changes and then
 * moves the service to the foreground, and onDestroy unregisters that same instance.
 */
package battery;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.brirora.alarmdonttouchmyphone.R;
import com.brirora.alarmdonttouchmyphone.broadCastRecivers.BatteryLevelReceiver;

/**
 * Foreground service that keeps a BatteryLevelReceiver registered for battery changes while it
 * runs, so the full-charge alarm can ring.
 */
public class FullBatteryService extends Service {
    private BatteryLevelReceiver batteryLevelReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service runs only by being started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        batteryLevelReceiver = new BatteryLevelReceiver();
        // Battery changes are sticky, so the receiver also gets the last battery intent right
        // away.
        registerReceiver(batteryLevelReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Channels exist from API 26; older releases ignore the builder's channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("full_battery_channel", "Full Battery Channel", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = new NotificationCompat.Builder(this, "full_battery_channel")
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle("Full Battery Alarm")
                .setContentText("Waiting for a full charge")
                .build();
        // Must follow the channel's creation on API 26 and later; the id passed to startForeground
        // must not be 0.
        startForeground(124, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(batteryLevelReceiver);
    }
}
