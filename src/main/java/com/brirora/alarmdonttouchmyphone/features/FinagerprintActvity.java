/*
 * Screen that lets the user pass a biometric or device-credential prompt. onCreate first asks
 * BiometricManager whether strong biometrics or the device credential can be used. It logs the
 * answer or, when nothing is enrolled on Android 11 and later, opens the system enrollment screen.
 * It then builds one BiometricPrompt on the main executor and one PromptInfo, and the login button
 * shows that prompt each time it is tapped. The callbacks only show toasts; no other state changes
 * on success or failure.
 */
package com.brirora.alarmdonttouchmyphone.features;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import java.util.concurrent.Executor;

import com.brirora.alarmdonttouchmyphone.R;

public class FinagerprintActvity extends AppCompatActivity {
    private Executor executor;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    private SharedPreferences preferences;

    private Context context;
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fingerprint);
   this.context=this;
    this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    BiometricManager biometricManager = BiometricManager.from(this);
    int canAuthenticate = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL);

    // Any result code not listed here, such as a required security update, matches no case and
    // changes nothing.
    switch (canAuthenticate) {
        case BiometricManager.BIOMETRIC_SUCCESS:
            Log.d("MY_APP_TAG", "App can authenticate using biometrics.");
            break;

        case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
            Log.e("MY_APP_TAG", "No biometric features available on this device.");
            break;

        case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
            Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
            break;

        case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
            // Prompts the user to create credentials that your app accepts. That screen exists
            // from Android 11; below it nothing could open it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final Intent enrollIntent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
            enrollIntent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                    BiometricManager.Authenticators.BIOMETRIC_STRONG |
                            BiometricManager.Authenticators.DEVICE_CREDENTIAL);
            startActivityForResult(enrollIntent, 101010);
            }
            break;
    }
    // The main-thread executor makes the callbacks run on the UI thread, where the toasts below
    // can be shown.
    executor = ContextCompat.getMainExecutor(this);
    biometricPrompt = new BiometricPrompt(FinagerprintActvity.this, executor,
            new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                    Toast.makeText(getApplicationContext(),
                                    "Authentication error: " + errString, Toast.LENGTH_SHORT)
                            .show();
                }

                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    Toast.makeText(getApplicationContext(),
                            "Authentication succeeded!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    Toast.makeText(getApplicationContext(), "Authentication failed",
                                    Toast.LENGTH_SHORT)
                            .show();
                }


            });
    // The library rejects a negative button when the device credential is allowed, which is why
    // none is set.
    promptInfo = new BiometricPrompt.PromptInfo.Builder()
            .setTitle("Biometric login for my app")
            .setSubtitle("Log in using your biometric credential")
            // Lets the device credential in, as the check above does. Weak rather than strong
            // biometrics, as the library refuses strong with the credential on API 28 and 29.
            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK | BiometricManager.Authenticators.DEVICE_CREDENTIAL)
            .build();
    Button biometricLoginButton = findViewById(R.id.biometricLoginButton);
    biometricLoginButton.setOnClickListener(view -> authenticate(view));

}
    /**
     * The view argument is not used; the same prompt and PromptInfo serve every tap.
     */
    private void authenticate(View view) {
        biometricPrompt.authenticate(promptInfo);
    }


}
