/*
 * Sounds a theft alarm when the charger is unplugged. On a power-disconnected broadcast it reads
 * the "ringtone" setting from the "donttouchmyphone" preferences and plays that tone, or a bundled
 * unplug sound for "0". It then sends a local broadcast and shows a toast. The tone is created
 * once per receiver object and reused; stopAlarm silences and clears it, so the next trigger reads
 * the setting again.
 */
package com.brirora.alarmdonttouchmyphone.broadCastRecivers;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brirora.alarmdonttouchmyphone.R;

public class ChargingReceiver extends BroadcastReceiver {
    private boolean alarmTriggered = false;
    Ringtone defaultRingtone;
    Ringtone alarmRingtone;
Context appContext;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
this.appContext=context;
        alarmTriggered = true;
        // Trigger the alarm when the charger is disconnected
        if (action != null && action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
            triggerAlarm();
        }
    }

    private void triggerAlarm() {
        SharedPreferences sharedPreferencesRingtone = appContext.getSharedPreferences("donttouchmyphone", Context.MODE_PRIVATE);
        String ringtonePreference = sharedPreferencesRingtone.getString("ringtone", "0");
        Uri alarmUri;
        if ("0".equals(ringtonePreference)){
            alarmUri=Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE+"://"+appContext.getPackageName()+"/"+ R.raw.unplug_alarm);
        }else{
            alarmUri=Uri.parse(ringtonePreference);
        }

        // Only built when absent, so a changed setting takes effect only after stopAlarm has
        // cleared a playing tone.
        if (alarmRingtone == null) {
            alarmRingtone = RingtoneManager.getRingtone(appContext.getApplicationContext(), alarmUri);
        }

        if (alarmRingtone != null && !alarmRingtone.isPlaying()) {
            alarmRingtone.play();
            Log.d("ShakeService", "Alarm is playing continuously."+alarmUri+"  "+ringtonePreference);
        }


        // A local broadcast with the action string "quch be", so only receivers registered for
        // that action with this app's LocalBroadcastManager get it.
        Intent alarmIntent = new Intent("quch be");
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(alarmIntent);
        Toast.makeText(appContext, "Charger unplugged! Theft alarm triggered.", Toast.LENGTH_SHORT).show();
    }

    // Resets the alarm state and stops any playing ringtone
    public void stopAlarm() {
        alarmTriggered = false;
        // The tone is cleared only when it is still playing; a tone that has finished stays cached
        // for the next trigger.
        if (alarmRingtone != null && alarmRingtone.isPlaying()) {
            alarmRingtone.stop();
            alarmRingtone = null;
        }
        if (defaultRingtone != null && defaultRingtone.isPlaying()) {
            defaultRingtone.stop();
            defaultRingtone = null;
        }
    }
}
