/*
 * Handles battery-status broadcasts by turning the level and scale extras into a percentage and,
 * only when it is exactly 100, playing a full-charge alarm. The alarm first raises the ring stream
 * to its maximum. It then picks the tone saved in AppPreferences or a bundled sound, and plays it
 * only while the static alarmArmed flag is set. currentRingtone carries the chosen tone between
 * calls on the same receiver object, so a tone already sounding is neither replaced nor restarted.
 */
package com.brirora.alarmdonttouchmyphone.broadCastRecivers;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.widget.Toast;

import com.brirora.alarmdonttouchmyphone.MainActivity;

import com.brirora.alarmdonttouchmyphone.R;

import prefs.AppPreferences;

public class BatteryLevelReceiver extends BroadcastReceiver {

    /**
     * Static, so every receiver instance and any other class see one value; playback below needs
     * it true, and onReceive sets it before each check.
     */
    public static boolean alarmArmed = false;
    AppPreferences ringtonePrefs;
    Ringtone fullChargeRingtone;
    Ringtone currentRingtone;

    private void playFullChargeAlarm(Context context) {
        ringtonePrefs=new AppPreferences(context);
        // Parsed even when the setting is "0"; the choice below then sets this tone aside for the
        // bundled one.
        Uri ringtoneUri = Uri.parse(ringtonePrefs.getRingtoneUri());
        Ringtone ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
        MainActivity.blinkOn = true;

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Points at the bundled raw resource through an android.resource URI built from the
        // package name and the resource id.
        fullChargeRingtone = RingtoneManager.getRingtone(context, Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE+"://"+context.getPackageName()+"/"+R.raw.full_charge_alarm));
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        audioManager.setStreamVolume(AudioManager.STREAM_RING, maxVolume, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
      // "0" in the ringtone setting, or a picked URI that no longer opens, selects the bundled
      // full-charge sound. A tone that is still sounding is kept.
      if (currentRingtone == null || !currentRingtone.isPlaying()) {
      if(ringtonePrefs.getRingtoneUri().equals("0") || ringtone == null){
          currentRingtone=fullChargeRingtone;

      }else{
          currentRingtone=ringtone;
      }
      }
        if (alarmArmed&&!currentRingtone.isPlaying()) {
            currentRingtone.play();
            alarmArmed=true;
        }
        // Shown on every call, whether or not a tone started.
        Toast.makeText(context, "Battery fully charged!", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onReceive(Context context, Intent intent ) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Float division keeps fractions: level 80 over scale 100 gives 80.0, where integer
        // division would give 0.
        float batteryPct = level / (float) scale * 100;

                alarmArmed=true;
        // FULL CHARGE CHECK
        if (batteryPct == 100) {
            playFullChargeAlarm(context);
        }
    }
}
