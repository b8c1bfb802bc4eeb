/*
 * Besides routing to the three alarm modes, it asks for fine location at start, shows an exit
 * dialog with a native ad on back, and on each resume offers Wi-Fi or roaming settings when Wi-Fi
 * is not connected. Both dialogs reuse views inflated once in onCreate, so each show first
 * detaches its view from an earlier dialog. Permission handling loops through
 * onRequestPermissionsResult with request code 1: grant, repeated request, or a dialog pointing to
 * app settings.
 */
package com.brirora.alarmdonttouchmyphone;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brirora.alarmdonttouchmyphone.adhelper.Pasa_N_Ac;

import databinding.MainSplashBinding;

/**
 * Home screen. Three buttons pass MainActivity an "activity" extra of charging, fullbatterybtn or
 * donttouch through Pasa_N_Ac.showInterstitialThen. There are also share, rate, privacy and exit
 * actions.
 */
public class MainSplash extends AppCompatActivity {
    MainSplashBinding binding;
    /**
     * Inflated once and reused by every exit dialog; adContainer is inside it.
     */
    View exitDialogView;
    /**
     * Also reused; onResume tests whether it is attached to a window to tell if the dialog is
     * already showing.
     */
    View networkDialogView;
    LinearLayout adContainer;

    /**
     * The chooser opens only if some activity accepts a plain-text SEND; otherwise the tap does
     * nothing.
     */
    private void shareApp() {
        String packageName = getPackageName();
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        // The shared text ends with a store link built from this package name.
        intent.putExtra("android.intent.extra.TEXT", "Check out this awesome app: https://play.google.com/store/apps/details?id=" + packageName);
        if (!getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            startActivity(Intent.createChooser(intent, "Share via"));
        }
    }

    /**
     * Not cancelable. "Go to Settings" opens this app's details page and leaves the dialog up;
     * "Cancel" only dismisses.
     */
    private void showLocationPermissionDialog() {
        new AlertDialog.Builder(this).setMessage("This app requires location permission. Please enable it in the settings.").setCancelable(false).setPositiveButton("Go to Settings", (dialog, which) -> MainSplash.this.openAppSettings(dialog, which)).setNegativeButton("Cancel", (dialog, which) -> MainSplash.dismissDialog(dialog, which)).show();
    }

    private void onLocationGranted() {
    }

    /**
     * Back never finishes directly; it opens the exit dialog.
     */
    public void onBackPressed() {
        showExitDialog();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        binding = MainSplashBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        exitDialogView = getLayoutInflater().inflate(R.layout.dialog_exit, null);
        networkDialogView = getLayoutInflater().inflate(R.layout.dialog_no_internet, null);
        // The ad container is looked up inside exitDialogView, not the main layout.
        adContainer = exitDialogView.findViewById(R.id.native_ad_container);
        binding.chargingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(MainSplash.this, MainActivity.class);
                intent.putExtra("activity", "charging");
                Pasa_N_Ac.showInterstitialThen(MainSplash.this, intent);
            }
        });
        // Asked on every creation while not granted; the answer arrives in
        // onRequestPermissionsResult with request code 1.
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
        } else {
            onLocationGranted();
        }
        binding.fullBatteryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(MainSplash.this, MainActivity.class);
                intent.putExtra("activity", "fullbatterybtn");
                Pasa_N_Ac.showInterstitialThen(MainSplash.this, intent);
            }
        });
        binding.dontTouchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(MainSplash.this, MainActivity.class);
                intent.putExtra("activity", "donttouch");
                Pasa_N_Ac.showInterstitialThen(MainSplash.this, intent);
            }
        });
        binding.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp();
            }
        });
        binding.privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainSplash.this, Privacy_policy.class));
            }
        });
        binding.rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The market: scheme is tried first; with no app to handle it,
                // ActivityNotFoundException leads to the web address for the same package.
                Uri uri = Uri.parse("market://details?id=" + MainSplash.this.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Uri uri2 = Uri.parse("https://play.google.com/store/apps/details?id=" + MainSplash.this.getPackageName());
                    Intent openInBrowser = new Intent(Intent.ACTION_VIEW, uri2);
                    startActivity(openInBrowser);
                }
            }
        });
    }
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A view can have only one parent, so it is removed from the earlier dialog before
        // setView; adding it again while attached would throw IllegalStateException.
        if (networkDialogView.getParent() != null) {
            ((android.view.ViewGroup) this.networkDialogView.getParent()).removeView(networkDialogView);
        }

        builder.setView(this.networkDialogView);

        final AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        }
        final TextView wifiText = networkDialogView.findViewById(R.id.dialog_option_first);
        ImageView cancelBtn = networkDialogView.findViewById(R.id.dialog_close);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        wifiText.setOnClickListener((View v) -> {
            MainSplash.this.openWifiSettings(dialog, v);
        });

        TextView mobileDataText = networkDialogView.findViewById(R.id.dialog_option_second);
        mobileDataText.setOnClickListener(
                (View v) -> {
                    MainSplash.this.openRoamingSettings(dialog, v);
                }
        );
        // Touching outside does not close it; the close icon and the two options do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (exitDialogView.getParent() != null) {
            ((android.view.ViewGroup) this.exitDialogView.getParent()).removeView(exitDialogView);
        }
        // showNativeAd is called with adContainer each time the dialog is built.
        Pasa_N_Ac.showNativeAd(adContainer, null);
        builder.setView(this.exitDialogView);

        final AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        }
        // The first option exits the app, the second continues.
        TextView exitText = exitDialogView.findViewById(R.id.dialog_option_first);
        exitText.setOnClickListener(
                (View v) -> {
                    MainSplash.this.confirmExit(dialog, v);
                }
        );
        TextView continueText = exitDialogView.findViewById(R.id.dialog_option_second);
        continueText.setOnClickListener(
                (View v) -> {
                    MainSplash.this.continueToApp(dialog, v);
                }
        );
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * finishAffinity closes this activity and those below it in the task that share its affinity.
     */
    private void confirmExit(AlertDialog exitDialog, View view) {
        exitDialog.dismiss();
        exitDialog.cancel();
        finishAffinity();
    }

    private void continueToApp(AlertDialog exitDialog, View view) {
        exitDialog.dismiss();
        exitDialog.cancel();
        // Continues with showInterstitialThen and no intent, as the menu's ad item in DCC does.
        Pasa_N_Ac.showInterstitialThen(this, null);
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void openWifiSettings(AlertDialog networkDialog, View view) {
        // Settings opens before the dialog closes; on return, onResume checks Wi-Fi again and may
        // show the dialog anew.
        startActivity(new Intent("android.settings.WIFI_SETTINGS"));
        networkDialog.dismiss();
        networkDialog.cancel();
    }

    private void openRoamingSettings(AlertDialog networkDialog, View view) {
        startActivity(new Intent("android.settings.DATA_ROAMING_SETTINGS"));
        networkDialog.dismiss();
        networkDialog.cancel();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // An empty grantResults means the request was interrupted and is handled as not
            // granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onLocationGranted();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_FINE_LOCATION")) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
            } else {
                showLocationPermissionDialog();
            }
        }
    }

    protected void onResume() {
        super.onResume();
        // Without a Wi-Fi connection the settings dialog is offered.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A dialog still on screen from an earlier resume is left as it is.
        if ((activeNetworkInfo == null || !activeNetworkInfo.isConnected()) && !networkDialogView.isAttachedToWindow()) {
            showNoInternetDialog();
        }
    }
}
