/*
 * PIN screen that either sets up a four-digit PIN with a birth place or checks the stored PIN
 * before switching one alarm off. onCreate picks the mode from whether the stored PIN is zero,
 * writes it to the PinState singleton and shows or hides the setup views; onClick reads that mode
 * back. On a match it stops the service named by activityType, marks that alarm and the shared
 * alarm flag disabled in AppPreferences, sends a local broadcast and finishes. Setup saves the PIN
 * and birth place, sends the same broadcast and finishes.
 */
package com.brirora.alarmdonttouchmyphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brirora.alarmdonttouchmyphone.adhelper.Pasa_N_Ac;
import com.brirora.alarmdonttouchmyphone.newcode.services.ShakeService;
import com.brirora.alarmdonttouchmyphone.services.ChargingService;

import battery.FullBatteryService;
import common.PinState;
import prefs.AppPreferences;

public class DCC extends Activity implements
        View.OnClickListener {
    /**
     * Visible only in setup mode; its listener finishes the screen without saving anything.
     */
    ImageView backButton;
    /**
     * Alarm this screen turns off: "charging", "donttouch" or "fullbatterybtn". Any other value
     * stops no service but still clears the shared alarm flag.
     */
    String activityType;
    RelativeLayout layout;
    Button confirmButton;
    EditText pinInput;
    TextView pinLabel;
    TextView birthPlaceLabel;
    int savedPin;
    EditText birthPlaceInput;
    int enteredPin;
    String birthPlace;
    MainActivity mainActivity;
    FrameLayout frame;
    /**
     * Holds the PIN, the birth place and the enabled flags; a stored PIN of 0 is read as "no PIN
     * set".
     */
    AppPreferences pinStore;

    private void stopFullBatteryService() {
        stopService(new Intent(this, FullBatteryService.class));
    }

    private void stopChargingService() {
        stopService(new Intent(this, ChargingService.class));
    }

    /**
     * Called on each early return of onClick so the user can submit again.
     */
    public void enableConfirmButton() {
        confirmButton.setEnabled(true);
    }

    /**
     * Empty override, so the back key does nothing here; the screen closes only through onClick's
     * finish calls or the setup-mode back button.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Checks length only: "12a4" passes here, then fails in parseInt, and onClick's catch ends
     * that click with no message.
     */
    public boolean validatePin() {
        if (pinInput.getText().toString().length() != 4) {
            pinInput.setError("Should be 4 digits");
            return false;
        }
        pinInput.setError(null);
        return true;
    }

    /**
     * Any non-empty text passes, including text made only of spaces.
     */
    public boolean validateBirthPlace() {
        if (birthPlaceInput.getText().toString().isEmpty()) {
            birthPlaceInput.setError("Should Enter Birth Place");
            return false;
        }
        birthPlaceInput.setError(null);
        return true;
    }

    /**
     * Only the submit button reaches this listener. Order in setup mode: length check, parse, zero
     * check, birth place check, then save.
     */
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        if (view.getId() == R.id.submit_button) {
            try {
                if (!validatePin()) {
                    enableConfirmButton();
                    return;
                }
                if (!pinInput.getText().equals("")) {
                    // Leading zeros are lost: "0123" is stored and compared as 123, and "0000"
                    // parses to 0, the value that means no PIN, so setup refuses it.
                    enteredPin = Integer
                            .parseInt(String
                                    .valueOf(pinInput
                                            .getText()));
                    birthPlace = String
                            .valueOf(birthPlaceInput
                                    .getText());
                    Log.e("Kestra",
                            "onClick");
                    // Mode 1 checks the stored PIN, mode 0 stores a new PIN and birth place.
                    if (PinState.getInstance().mode == 1) {
                        if (pinStore.getPin() ==
                                enteredPin) {
                            // Each known type stops its own service and clears its own enabled
                            // flag; an unknown type goes straight to the shared steps below.
                            if (activityType.equals(
                                    "charging")) {
                                stopChargingService();
                                pinStore.setEnabled(
                                        activityType,
                                        false);
                            } else if (activityType.equals(
                                    "donttouch")) {
                                stopService(
                                        new Intent(
                                                this,
                                                ShakeService.class));
                                pinStore.setEnabled(
                                        activityType,
                                        false);
                            } else if (activityType.equals(
                                    "fullbatterybtn")) {
                                stopFullBatteryService();
                                pinStore.setEnabled(
                                        activityType,
                                        false);
                            }
                            // Cleared for every type, in addition to the per-alarm flag above.
                            pinStore.setAlarmEnabled(false);
                            Intent intent =
                                    new Intent(
                                            "quch be");
                            // LocalBroadcastManager delivers this only to receivers inside this
                            // app registered for the same action string.
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                            finish();
                        } else if (pinStore.getPin() == enteredPin) {
                            return;
                        } else {
                            // A wrong PIN keeps the screen open for another try.
                            Toast.makeText(this,
                                    "please enter " +
                                            "correct pin",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if (PinState.getInstance().mode == 0) {
                        if (enteredPin == 0) {
                            pinInput.setError("0000 can't be a PIN");
                            enableConfirmButton();
                            return;
                        }
                        // The PIN is saved only together with a valid birth place.
                        if (!validateBirthPlace()) {
                            enableConfirmButton();
                            return;
                        }
                        // Once saved, getPin is non-zero, so the next onCreate opens in check mode
                        // instead of setup.
                        pinStore.setPin(enteredPin);
                        pinStore.setBirthPlace(birthPlace);
                        Intent intent =
                                new Intent("quch be");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                        finish();
                    } else {
                        // Any mode other than 0 or 1 ignores the click.
                        return;
                    }
                } else {
                    Toast.makeText(
                            getApplicationContext(),
                            "Enter Valid Pin",
                            Toast.LENGTH_SHORT).show();
                }
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * Views are bound first, then the alarm type is read, then the mode is chosen. The mode goes
     * into the PinState singleton rather than a field, and onClick reads it from there.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_pin);
        this.layout = findViewById(R.id.pin_layout);
        this.confirmButton = findViewById(R.id.submit_button);
        this.pinLabel = findViewById(R.id.pin_label);
        this.pinInput = findViewById(R.id.pin_input);
        this.birthPlaceInput =  findViewById(R.id.birth_place_input);
        this.birthPlaceLabel = findViewById(R.id.birth_place_label);
        this.frame = findViewById(R.id.frame);
        this.backButton = findViewById(R.id.back_button);
        this.pinStore = new AppPreferences(this);
        this.savedPin = getApplication()
                .getSharedPreferences("pincode",
                        MODE_PRIVATE).getInt(
                        "value",
                        0
                );
        // A fresh start reads the type from the "activity" intent extra. A recreated activity
        // reads it from the saved state that onSaveInstanceState writes.
        if (bundle == null) {
            Bundle extras = getIntent()
                    .getExtras();
            if (extras != null) {
                this.activityType = extras
                        .getString("activity");
            }
        } else {
            this.activityType =
                    (String) bundle.getSerializable(
                            "STRING_I_NEED");
        }
        this.mainActivity = new MainActivity();
        // Setup mode (no PIN) shows the PIN label, birth place label and field, and the back
        // button; check mode hides all four so only the PIN field and submit remain.
        if (pinStore.getPin() == 0) {
            pinLabel.setVisibility(View.VISIBLE);
            birthPlaceLabel.setVisibility(
                    View.VISIBLE);
            birthPlaceInput.setVisibility(
                    View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            PinState.getInstance().mode = 0;
        } else {
            pinLabel.setVisibility(View.GONE);
            birthPlaceLabel.setVisibility(View.GONE);
            birthPlaceInput.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            PinState.getInstance().mode = 1;
        }
        // The submit button uses this activity's onClick; the back button gets its own listener,
        // which only finishes.
        confirmButton.setOnClickListener(this);
        backButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        finish();
                    }
                }
        );
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("STRING_I_NEED", activityType);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pin_menu, menu);
        return true;
    }

    /**
     * Reset opens ResetsActivity, where the PIN is shown after the birth place is typed; the ad
     * item calls showInterstitialThen with no intent. Both then return the superclass result.
     */
    public boolean onOptionsItemSelected(
            MenuItem menuItem) {
        if (R.id.menu_reset == menuItem.getItemId()) {
            startActivity
                    (new Intent
                            (this,
                                        ResetsActivity.class));
        }
        if (R.id.menu_ad == menuItem.getItemId()) {
            Pasa_N_Ac.showInterstitialThen(this, null);
        }
        return super
                .onOptionsItemSelected(menuItem);
    }

    public void onResume() {
        super.onResume();
    }
}
