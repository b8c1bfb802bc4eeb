/*
 * Recovery screen that shows the stored PIN when the typed birth place matches the one saved
 * during PIN setup in DCC. The expected value is read once in onCreate, so it reflects the store
 * at the moment the screen opened.
 */
package com.brirora.alarmdonttouchmyphone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import prefs.AppPreferences;

public class ResetsActivity extends Activity {


    Button resetButton;
    AppPreferences pinStore;
    EditText birthPlaceInput;
    TextView pinDisplay;
    ImageView backButton;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_reset);
        birthPlaceInput = findViewById(R.id.reset_birth_place_input);
        this.resetButton = findViewById(R.id.reset_button);
        pinDisplay = findViewById(R.id.pin_display);
        this.backButton = findViewById(R.id.back_button);
        this.pinStore = new AppPreferences(
                this);
        FrameLayout frame = findViewById(R.id.frame);
        // Captured as a final local so the click listener can compare against it without reading
        // the store again.
        final String expected = this.pinStore.getBirthPlace();
        this.resetButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Exact, case-sensitive comparison: with "Paris" saved, "paris" or "Paris
                        // " fails.
                        if (expected.equals(birthPlaceInput.getText().toString())) {
                            // getPin is an int, so a PIN entered as "0123" is shown as 123.
                            pinDisplay.setText(String.valueOf(pinStore.getPin()));
                        } else {
                            Toast.makeText(ResetsActivity.this, "If you forget the place kindly Clear the Cache Memory", Toast.LENGTH_LONG).show();
                        }
                    }
                });

        backButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // finish returns to the screen that opened this one, normally the PIN
                        // screen's menu.
                        finish();
                    }
                }
        );

    }

    public void onResume() {
        super.onResume();
    }

}
