/*
 * Full-screen activity that loads the privacy policy into a WebView; its back icon calls
 * onBackPressed, so it behaves like the back key.
 */
package com.brirora.alarmdonttouchmyphone;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;


public class Privacy_policy extends AppCompatActivity {

    WebView webView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_privacy_policy);
        // FLAG_FULLSCREEN hides the status bar while this page is in front.
        getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        webView = findViewById(R.id.web_view);
        webView.loadUrl(
                "https://policy.example/privacy-policy/"
        );
        // The view id privacy_back must exist in activity_privacy_policy, or findViewById returns
        // null here.
        findViewById(R.id.privacy_back).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        Privacy_policy.this.onBackPressed();
                    }
                }
        );
    }
}
