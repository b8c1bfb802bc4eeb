/*
 * Settings screen for the alarm's sound and the unlock method. The silent checkbox stores "0" as
 * the ringtone setting, and unchecking it opens the system alarm-tone picker, whose result
 * onActivityResult saves. The PIN and fingerprint switches turn each other off and write the lock
 * type "PIN", "Finger" or "khali" to AppPreferences, with the PIN switch opening DCC to set a PIN.
 * The bell icon previews a bundled asset, and each preview starts a watcher thread running run();
 * both methods synchronize on this activity. onResume re-reads the stored unlock method so the
 * switches match it on return from other screens.
 */
package com.brirora.alarmdonttouchmyphone.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.brirora.alarmdonttouchmyphone.DCC;
import com.brirora.alarmdonttouchmyphone.ResetsActivity;
import com.brirora.alarmdonttouchmyphone.adhelper.Pasa_N_Ac;

import com.brirora.alarmdonttouchmyphone.R;
import common.PinState;

import permissions.PermissionRequester;

import prefs.AppPreferences;

public class SecurityFragment extends AppCompatActivity implements Runnable{
    private SwitchCompat pinSwitch;
    /**
     * Static, so the last picked URI outlives this screen; it is only assigned in
     * onActivityResult.
     */
    static Uri pickedRingtoneUri;
    ImageView bellIcon ;LinearLayout ringtoneLayout;
    ConstraintLayout rootLayout;
    CheckBox silentCheckBox;
    AppPreferences settingsStore;
    ImageView backButton;
    MediaPlayer mediaPlayer;
    boolean bellWasPlaying = false;

    TextView resetButton;
    private SwitchCompat fingerSwitch;


    private void releaseMediaPlayer() {
        // A null player means nothing to release, so a second call, as from onDestroy after a tap
        // stopped the preview, does nothing.
        if (mediaPlayer == null) return;
        mediaPlayer.stop();
        mediaPlayer.release();
        // Nulling it tells toggleBellPreview to build a new player and makes the watcher thread's
        // loop end.
        mediaPlayer = null;
    }

    private void showFingerprintDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(msg).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Request code 456 is the one onRequestPermissionsResult handles.
                PermissionRequester.INSTANCE.request(SecurityFragment.this, 456, "android.permission.USE_FINGERPRINT");

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Hides fingerprintSection below API 23 or when fingerprintManager.isHardwareDetected() returns false.
     */
    public void checkFingerprintSupport() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(SecurityFragment.this);
            if (fingerprintManager.isHardwareDetected()) {
                // Both request paths return before the listener is attached. After a grant,
                // onRequestPermissionsResult calls this method again to attach it.
                if (ContextCompat.checkSelfPermission(SecurityFragment.this, "android.permission.USE_FINGERPRINT") != PackageManager.PERMISSION_GRANTED) {
                    // True after the user has declined once without choosing not to be asked
                    // again; a dialog then explains before the request.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(SecurityFragment.this, "android.permission.USE_FINGERPRINT")) {
                        showFingerprintDialog("", getString(R.string.fingerprintPermissionMessage));
                        return;
                    } else {
                        PermissionRequester.INSTANCE.request(SecurityFragment.this, 456, "android.permission.USE_FINGERPRINT");
                        return;
                    }
                }
                if (fingerprintManager.isHardwareDetected()) {
                    // The listener is attached only here, after the permission is granted, so
                    // fingerSwitch changes made earlier in onCreate write nothing.
                    fingerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                // Turned off first because, if it was on, its listener writes
                                // "khali" and pin 0, and the "Finger" write below must come after
                                // to win.
                                pinSwitch.setChecked(false);
                                settingsStore.setPin(0);
                                settingsStore.setLockType("Finger");
                                // If hasEnrolledFingerprints() is false, the user is sent to system settings. Lock type
                                // stays "Finger", but saveFingerprintLock is not called.
                                if (!fingerprintManager.hasEnrolledFingerprints()) {
                                    Toast.makeText(SecurityFragment.this, getString(R.string.fingerprintNotEnrolled), Toast.LENGTH_LONG).show();
                                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                                } else {
                                    settingsStore.saveFingerprintLock("Finger", "Finger");
                                }
                            } else {
                                // Off clears the lock type but, unlike the PIN switch, leaves the
                                // stored pin alone.
                                settingsStore.setLockType("khali");
                            }
                        }
                    });
                } else {
                    findViewById(R.id.fingerprintSection).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.fingerprintSection).setVisibility(View.GONE);
            }

        } else {
            findViewById(R.id.fingerprintSection).setVisibility(View.GONE);
        }
    }

    /**
     * Pick a ringtone function
     */
    public void pickRingtone() {
        Intent pickRingtone = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        // TYPE_ALARM lists alarm tones, and a null existing URI leaves nothing preselected;
        // request code 5 is matched in onActivityResult.
        pickRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
        pickRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
        pickRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
        startActivityForResult(pickRingtone, 5);

    }

    /**
     * A tap while the bell plays releases the player and sets bellWasPlaying, so the same call
     * doesn't restart it. The flag is cleared at the end either way. Synchronized with run(), so
     * the watcher never reads the player between these calls.
     */
    public synchronized void toggleBellPreview() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    releaseMediaPlayer();
                    bellWasPlaying = true;
                    bellIcon.setImageDrawable(ContextCompat.getDrawable(SecurityFragment.this, R.drawable.bell_stopped));
                }
            }
            // Example: the first tap after onCreate finds the idle player not playing, so this
            // block loads and starts it. A second tap during playback releases it and skips here.
            // A third finds mediaPlayer null and builds a new one.
            if (bellWasPlaying == false) {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                // A player whose preview has finished must be reset before it takes the file again.
                mediaPlayer.reset();
                bellIcon.setImageDrawable(ContextCompat.getDrawable(SecurityFragment.this, R.drawable.bell_playing));
                // openFd gives a descriptor into the app package, so the offset and length select
                // just this asset; try-with-resources closes the descriptor once the player has
                // been given the data.
                try (AssetFileDescriptor descriptor = getAssets().openFd("bell.mp3")) {
                    mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                }
                // prepare() is synchronous, so start() below runs on a ready player; any failure
                // above reaches the catch and only prints the stack trace.
                mediaPlayer.prepare();
                mediaPlayer.setVolume(0.5f, 0.5f);
                mediaPlayer.setLooping(false);
                mediaPlayer.start();
                // The new thread runs run(), which must wait for this synchronized method to
                // return before it can read the player.
                new Thread(SecurityFragment.this).start();

            }
            bellWasPlaying = false;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a result other than RESULT_OK, so nothing is saved.
        if (resultCode == RESULT_OK && requestCode == 5) {
            // A null picked URI, as when the picker's silent entry is chosen, is stored as "0",
            // the same value the silent checkbox writes.
            pickedRingtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (pickedRingtoneUri != null) {
                Log.e("result", "onActivityResult: " + pickedRingtoneUri);
                settingsStore.setRingtoneUri(pickedRingtoneUri.toString()); // Save the selected URI as a string
            } else {
                settingsStore.setRingtoneUri("0"); // Set "0" if no ringtone is selected
                Log.e("result", "onActivityResult: null");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        bellIcon = findViewById(R.id.bellIcon);
        silentCheckBox = findViewById(R.id.silentCheckBox);
        LinearLayout linearLayout = findViewById(R.id.adContainer);
        Pasa_N_Ac.showNativeAd(linearLayout, null);
        // Created up front so the first bell tap goes straight to reset and load without building
        // one.
        mediaPlayer = new MediaPlayer();
        pinSwitch = findViewById(R.id.pinSwitch);
        backButton = findViewById(R.id.backButton);
        resetButton = findViewById(R.id.resetButton);
        fingerSwitch = findViewById(R.id.fingerSwitch);
        ringtoneLayout = findViewById(R.id.ringtoneLayout);
        rootLayout = findViewById(R.id.rootLayout);
        // Created before the listeners and checkFingerprintSupport below, which all read or write
        // it.
        settingsStore = new AppPreferences(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SecurityFragment.this, ResetsActivity.class);
                startActivity(intent);
            }
        });
        // The checkbox is set before its listener is attached, so this neither stores "0" nor
        // opens the picker.
        if (!settingsStore.getRingtoneUri().equals("0")) {
            silentCheckBox.setChecked(false);
        } else {
            silentCheckBox.setChecked(true);
        }
        silentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking stores "0" right away; unchecking stores nothing until the picker
                // returns a choice.
                if (isChecked) {
                    settingsStore.setRingtoneUri("0");
                } else {
                    pickRingtone();
                }
            }
        });
        // Restored before the switch listeners are attached, so these setChecked calls neither
        // open DCC nor write a lock type. When neither value matches, both switches keep their
        // layout state.
        if (settingsStore.getUnlockMethod().equals("PIN")) {
            pinSwitch.setChecked(true);
            fingerSwitch.setChecked(false);
        } else if (settingsStore.getFingerprintLock().equals("Finger")) {
            pinSwitch.setChecked(false);
            fingerSwitch.setChecked(true);

        }
        bellIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggleBellPreview();//this method for bell preview

            }
        });

        // this method for pin switch checker
        pinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Switch on show update pin for security. The finger switch goes off first, as
                    // its listener writes "khali", which "PIN" must then overwrite.
                    fingerSwitch.setChecked(false);
                    settingsStore.setLockType("PIN");
                    PinState.getInstance().mode = 0;
                    startActivity(new Intent(SecurityFragment.this, DCC.class));//pin activity
                } else {
                    // Also runs when the finger switch turns this one off; that listener then
                    // writes "Finger" over "khali".
                    settingsStore.setLockType("khali");
                    settingsStore.setPin(0);
                }
            }
        });
        // Run last, once fingerSwitch and settingsStore exist, since it may attach the finger
        // listener or hide the section.
        checkFingerprintSupport();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseMediaPlayer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 456) {
            // An empty result, as for an interrupted request, counts as denial and hides the
            // fingerprint section.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                findViewById(R.id.fingerprintSection).setVisibility(View.GONE);
            } else {
                // Running the check again, now with the grant, attaches the finger listener.
                checkFingerprintSupport();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // setChecked calls a listener only when the state changes. Example: stored "PIN" with the
        // switch already on does nothing. Any other value with the PIN switch on turns it off, and
        // its listener writes "khali" and pin 0.
        if (settingsStore.getUnlockMethod().equals("PIN")) {
            pinSwitch.setChecked(true);
        } else {
            if (settingsStore.getUnlockMethod().equals("Finger")) {
                pinSwitch.setChecked(false);
                fingerSwitch.setChecked(true);
                // Returns early so the shared line below doesn't turn the finger switch straight
                // back off.
                return;
            } else {
                pinSwitch.setChecked(false);
            }
        }
        fingerSwitch.setChecked(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public synchronized void run() {
        // Reads the player only while holding this screen's lock; wait() frees it between reads,
        // so a tap's player calls run whole. A released or nulled player ends the watch.
        try {
            // Duration is read once; position is refreshed every second in the loop.
            int position = mediaPlayer.getCurrentPosition();
            int total = mediaPlayer.getDuration();

            while (mediaPlayer != null && mediaPlayer.isPlaying() && position < total) {
                wait(1000);
                position = mediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
            return;
        }
    }

}
