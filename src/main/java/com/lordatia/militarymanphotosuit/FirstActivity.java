/*
 * Splash screen that shows fullscreen for three seconds and then hands over to BaseActivity.
 * Meanwhile it loads an interstitial ad and schedules a daily 11:00 wake-up broadcast to
 * PopupNotification. When the delay ends, it starts BaseActivity, finishes itself, and shows the
 * interstitial only if the ad has loaded by then. Pressing back during the splash ends the whole
 * process.
 */
package com.lordatia.militarymanphotosuit;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.lordatia.militarymanphotosuit.common.PopupNotification;
import com.lordatia.militarymanphotosuit.common.Pref;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FirstActivity extends Activity {
    InterstitialAd umInterstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_first);
        MobileAds.initialize(this, getString(R.string.ad_id_app));
        umInterstitialAd = new InterstitialAd(this);
        umInterstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
        umInterstitialAd.loadAd(new AdRequest.Builder().build());
        // After each close a fresh ad is requested, so the same instance can show again later.
        umInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                umInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        new Pref(this);
        // Fires 3000 ms after onCreate. If the ad is not ready at that moment it is skipped and
        // only a log line is written.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(FirstActivity.this,BaseActivity.class));
                finish();

                if (umInterstitialAd.isLoaded()) {
                    umInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial ads wasn't loaded.");
                }
            }
        },3000);

        popup();

    }

    private void popup() {
        final Calendar calendar = Calendar.getInstance();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

        String date = simpleDateFormat.format(calendar.getTime());
        // Today's date is formatted and stored before the calendar is moved to 11:00, so the
        // stored value is the launch day.
        Pref.setNotification(date);
        // The first trigger is the next 11:00:00: today, or tomorrow once that time has passed.
        // It then repeats every INTERVAL_DAY.
        calendar.set(Calendar.HOUR_OF_DAY, 11);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // For example, a launch at 14:30 moves the first alarm to 11:00 tomorrow, while a launch
        // at 09:00 keeps 11:00 today.
        if (calendar.before(Calendar.getInstance()))
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        Intent myIntent = new Intent(this, PopupNotification.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields a matching PendingIntent on every launch,
        // so setRepeating replaces the earlier alarm rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    @Override
    public void onBackPressed() {
        // Ends the process at once, so the pending handoff to BaseActivity never runs.
        System.exit(1);
    }
}
