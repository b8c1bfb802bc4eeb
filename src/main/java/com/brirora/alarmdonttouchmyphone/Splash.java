/*
 * Runs the start screen: the start button passes through the interstitial helper and then opens
 * MainActivity, a second button starts a purchase flow, and back opens an exit dialog. The exit
 * dialog's layout is inflated once in onCreate and reused by every showExitDialog call, so it must
 * be detached from any earlier dialog before it is attached to a new one. Ads held by the helper
 * are released when this screen is destroyed.
 */
package com.brirora.alarmdonttouchmyphone;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brirora.alarmdonttouchmyphone.adhelper.Pasa_N_Ac;
import com.facebook.ads.AudienceNetworkAds;


public class Splash extends AppCompatActivity {

    Button startButton;
    Button moreAppsButton;
    View dialogView;
    LinearLayout adLayout;


    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // dialogView is shared across dialogs, and a view that still has a parent cannot be added
        // again, so it is detached from the previous dialog first.
        if (dialogView.getParent() != null) {
            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
        }
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();

        if (dialog.getWindow() != null) {
            // A transparent window background leaves only the inflated layout visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialogView.findViewById(R.id.dialog_option_first).setOnClickListener(view -> exitApp(dialog, view));
        dialogView.findViewById(R.id.dialog_option_second).setOnClickListener(view -> dismissDialog(dialog, view));
        // Taps outside are ignored, so the dialog closes only through its two buttons or the back
        // key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    private void exitApp(AlertDialog dialog, View view) {
        dialog.dismiss();
        dialog.cancel();
        // finishAffinity closes this activity and every activity below it in the same task.
        finishAffinity();
    }

    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
        dialog.cancel();
    }

    private void onStartClick(View view) {
        // A null intent means the helper starts no screen itself, so navigation here does not wait
        // for any ad.
        Pasa_N_Ac.showInterstitialThen(Splash.this, null);
        openMainActivity();
    }

    private void onMoreAppsClick(View view) {
        Pasa_N_Ac.launchPurchase(Splash.this);
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("activity", "donttouch");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        AudienceNetworkAds.initialize(getApplicationContext());
        // Inflated with no parent so showExitDialog can hand the same view to each new dialog.
        dialogView = getLayoutInflater().inflate(R.layout.dialog_exit, null);
        adLayout = dialogView.findViewById(R.id.native_ad_container);
        FrameLayout bannerLayout = findViewById(R.id.bannerLayout);
        startButton = findViewById(R.id.startButton);
        moreAppsButton = findViewById(R.id.moreAppsButton);

        startButton.setOnClickListener(this::onStartClick);
        moreAppsButton.setOnClickListener(this::onMoreAppsClick);

    }

    @Override
    protected void onDestroy() {
        Pasa_N_Ac.releaseAds();
        super.onDestroy();
    }
}
