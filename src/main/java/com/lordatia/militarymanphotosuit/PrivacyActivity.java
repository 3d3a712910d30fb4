/*
 * Shows a privacy page bundled in the app's assets inside a WebView with JavaScript enabled, with
 * a back button that closes the screen.
 */
package com.lordatia.militarymanphotosuit;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PrivacyActivity extends AppCompatActivity {

    WebView webViewPrivacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        webViewPrivacy = findViewById(R.id.webViewPrivacy);
        webViewPrivacy.getSettings().setJavaScriptEnabled(true);
        webViewPrivacy.loadUrl("file:///android_asset/vagappsprivacy.html");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to this screen's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

}
