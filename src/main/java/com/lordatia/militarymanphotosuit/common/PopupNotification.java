/*
 * Posts one reminder notification each time the receiver fires, using ID 1 so a later post
 * replaces an earlier one. Dates are compared as dd-MM-yyyy strings against the value Pref keeps,
 * so the check works per calendar day in the device's time zone. On Android O and later, the
 * channel is created before posting because the builder refers to it by the ID "daily".
 */
package com.lordatia.militarymanphotosuit.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.lordatia.militarymanphotosuit.FirstActivity;
import com.lordatia.militarymanphotosuit.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Daily alarm from FirstActivity. Posts a reminder that opens the app, unless the app was started
 * today (FirstActivity stores the date of each start).
 */
public class PopupNotification extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The Pref constructor loads the static SharedPreferences that getNotification reads
        // below, so it must come first.
        new Pref(context);
        String date = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
        if (date.equals(Pref.getNotification())) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists is allowed, so this repeats harmlessly on
            // every alarm.
            notificationManager.createNotificationChannel(new NotificationChannel("daily",
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // FLAG_UPDATE_CURRENT reuses the PendingIntent for request code 0 and refreshes its extras
        // instead of making a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, FirstActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        notificationManager.notify(1, new NotificationCompat.Builder(context, "daily")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("Make a new photo suit today!")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
