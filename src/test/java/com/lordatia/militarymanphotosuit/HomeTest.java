/*
 * Robolectric tests of the splash screen, the daily reminder, the home drawer and back handling,
 * the privacy page, asset extraction, the permission flow and two bitmap helpers. Delays the app
 * posts (the 3 s splash, the back-press window) run by advancing the paused main looper's clock
 * with idle and idleFor. Tests whose work runs off the main thread also sleep in real time. Alarm,
 * notification, toast and started-activity checks go through Robolectric shadows, and the reminder
 * depends on the date that Pref stores.
 */
package com.lordatia.militarymanphotosuit;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.*;
import android.webkit.WebView;
import android.widget.Button;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.navigation.NavigationView;
import com.lordatia.militarymanphotosuit.common.*;
import java.io.*;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The store page the rate item opens and the share item sends as text.
     */
    static final String STORE = "http://play.google.com/store/apps/details?id=com.lordatia.militarymanphotosuit";

    /**
     * Advances the main looper's virtual clock by ms and runs everything that falls due in that
     * window.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * 50 steps of 16 ms, about 0.8 s of virtual time, long enough for the open or close animation
     * to finish before the drawer state is checked.
     */
    static void settle(DrawerLayout d) {
        for (int i = 0; i < 50; i++) {
            idle(16);
            d.computeScroll(); // stands in for the frames a device would draw
        }
    }

    static String day(String f, Date d) {
        // Uses the default locale and time zone, so expected strings are in local time.
        return new SimpleDateFormat(f).format(d);
    }

    static String cls(Intent i) {
        return i.getComponent().getClassName();
    }

    static String size(Bitmap b) {
        return b.getWidth() + "x" + b.getHeight();
    }

    static ShadowAlarmManager alarms(Activity a) {
        return shadowOf((AlarmManager) a.getSystemService(Activity.ALARM_SERVICE));
    }

    @Test
    public void splashStoresDateSetsDailyAlarmAndOpensHomeAfter3s() {
        // Taken before setup, so the 3 s wait is measured from when the splash began.
        long t0 = SystemClock.uptimeMillis();
        FirstActivity a = Robolectric.buildActivity(FirstActivity.class).setup().get();
        String today = day("dd-MM-yyyy", new Date());
        // On start the splash stores today's date in dd-MM-yyyy form.
        assertEquals(today, Pref.getNotification());
        ShadowAlarmManager.ScheduledAlarm al = alarms(a).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, al.type);
        assertEquals(AlarmManager.INTERVAL_DAY, al.interval);
        // Repeats daily at 11:00:00 local time.
        assertEquals("11:00:00", day("HH:mm:ss", new Date(al.triggerAtTime)));
        long ahead = al.triggerAtTime - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY); // the next 11:00
        // The alarm's PendingIntent targets PopupNotification.
        assertEquals(PopupNotification.class.getName(), cls(shadowOf(al.operation).getSavedIntent()));
        // Advances to exactly 1 ms short of t0 + 3000. For example, if t0 = 1000 and setup left
        // the clock at 1050, this idles 2949 ms to 3999. Nothing has started yet; the next 1 ms
        // crosses the threshold.
        idle(t0 + 2999 - SystemClock.uptimeMillis());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        idle(1);
        assertEquals(BaseActivity.class.getName(), cls(shadowOf(a).getNextStartedActivity()));
        assertTrue(a.isFinishing());
    }

    @Test
    public void alarmPostsReminderOnlyOnDaysTheAppWasNotOpened() {
        FirstActivity a = Robolectric.buildActivity(FirstActivity.class).setup().get();
        ShadowAlarmManager am = alarms(a);
        ShadowNotificationManager nm = shadowOf((NotificationManager) a.getSystemService(Activity.NOTIFICATION_SERVICE));
        // The stored date is today, so firing posts nothing.
        am.fireAlarm(am.peekNextScheduledAlarm());
        idle(0);
        assertTrue(nm.getAllNotifications().isEmpty());
        // A past date makes the next firing post the reminder.
        Pref.setNotification("01-01-2000");
        am.fireAlarm(am.peekNextScheduledAlarm());
        idle(0);
        Notification n = nm.getAllNotifications().get(0);
        assertEquals("Photo Suit", n.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the reminder opens FirstActivity.
        assertTrue(shadowOf(n.contentIntent).isActivity());
        assertEquals(FirstActivity.class.getName(), cls(shadowOf(n.contentIntent).getSavedIntent()));
    }

    @Test
    public void drawerItemsStartIntentsAndCloseDrawerBackClosesDrawerThenExitsOnSecondPress() {
        BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
        DrawerLayout d = a.findViewById(R.id.drawerLayout);
        Menu m = ((NavigationView) a.findViewById(R.id.navViewBase)).getMenu();
        List<Intent> got = new ArrayList<>();
        // Id 0 marks a round that presses back instead of choosing an item. Each round opens the
        // drawer with imgDrawer, acts, waits, checks the drawer has closed and records whatever
        // was started.
        for (int id : new int[]{R.id.navRateUs, R.id.navShareApp, R.id.navMoreApp, R.id.navPrivacyPolicy, 0}) {
            a.findViewById(R.id.imgDrawer).performClick();
            settle(d);
            assertTrue(d.isDrawerOpen(Gravity.START));
            if (id == 0) a.onBackPressed();
            else m.performIdentifierAction(id, 0);
            settle(d);
            assertFalse(d.isDrawerVisible(Gravity.START));
            got.add(shadowOf(a).getNextStartedActivity());
        }
        assertEquals(Intent.ACTION_VIEW, got.get(0).getAction());
        assertEquals(STORE, got.get(0).getDataString());
        assertEquals(Intent.ACTION_SEND, got.get(1).getAction());
        assertEquals("text/plain", got.get(1).getType());
        assertEquals(STORE, got.get(1).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Intent.ACTION_VIEW, got.get(2).getAction());
        assertEquals("http://play.google.com/store/apps/developer?id=Photo Suit Developer", got.get(2).getDataString());
        assertEquals(PrivacyActivity.class.getName(), cls(got.get(3)));
        // Back with the drawer open only closes it; nothing is started and the activity stays.
        assertNull(got.get(4));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        // The first back press with the drawer closed only warns with a toast.
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // After 2001 ms the next press again counts as a first press and does not finish. Only the
        // press right after it finishes the activity.
        idle(2001);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void privacyShowsAssetPageAndBackCloses() throws Exception {
        PrivacyActivity a = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        WebView w = a.findViewById(R.id.webViewPrivacy);
        // The page comes from the app's assets, which the next line checks are non-empty.
        assertEquals("file:///android_asset/vagappsprivacy.html", shadowOf(w).getLastLoadedUrl());
        assertTrue(a.getAssets().open("vagappsprivacy.html").available() > 0);
        ((ViewGroup) w.getParent()).getChildAt(0).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void startExtractsAssetsOnceThenOpensEditor() throws Exception {
        // With both permissions already granted, Start goes straight to extraction with no
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
        a.findViewById(R.id.llStart).performClick();
        Intent i;
        // Extraction runs off the main thread. The loop polls up to 1000 times, each 10 ms of
        // looper time plus 10 ms of real sleep, until the editor is started.
        for (int t = 0; (i = shadowOf(a).getNextStartedActivity()) == null && t < 1000; t++) {
            idle(10);
            Thread.sleep(10);
        }
        assertEquals(CameraEditorActivity.class.getName(), cls(i));
        File dir = new File(a.getFilesDir(), "asset");
        // Each of the three extracted folders holds at least one entry.
        for (String s : new String[]{"bg_overlay", "label", "font"}) assertTrue(new File(dir, s).list().length > 0);
        // Moving the folder away shows that a second Start neither waits for nor redoes
        // extraction. The editor opens at once, and after further waiting the folder is still
        // absent.
        assertTrue(dir.renameTo(new File(a.getFilesDir(), "old")));
        a.findViewById(R.id.llStart).performClick();
        assertEquals(CameraEditorActivity.class.getName(), cls(shadowOf(a).getNextStartedActivity()));
        Thread.sleep(200);
        idle(100);
        assertFalse(dir.exists());
    }

    // Answers the pending system permission request as the platform would; returns the asked names.
    static String[] answer(ShadowActivity s, int... results) {
        // Robolectric delivers a permission request as an intent started for result. Reading the
        // names from it and replying with results in the same order mimics the system dialog.
        Intent r = s.getNextStartedActivityForResult().intent;
        String[] names = r.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES);
        s.receiveResult(r, Activity.RESULT_OK, new Intent().putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return names;
    }

    @Test
    public void deniedPermissionRetriesOrOpensSettingsGrantedResultOpensCreations() {
        ActivityController<BaseActivity> c = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity a = c.get();
        ShadowActivity s = shadowOf(a);
        String[] p = {CAMERA, WRITE_EXTERNAL_STORAGE};
        a.findViewById(R.id.llStart).performClick();
        // With a rationale to show for storage, a denial offers a RE-TRY dialog whose button asks
        // for both permissions again.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        assertArrayEquals(p, answer(s, PERMISSION_GRANTED, PERMISSION_DENIED));
        Button b = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE);
        assertEquals("RE-TRY", b.getText().toString());
        b.performClick();
        idle(0);
        // Without a rationale the denial is treated as final. The dialog's positive button opens
        // this app's details page in system settings.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        assertArrayEquals(p, answer(s, PERMISSION_DENIED, PERMISSION_DENIED));
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        idle(0);
        Intent i = s.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        assertEquals("package:" + a.getPackageName(), i.getDataString());
        // My Creation asks for storage only.
        a.findViewById(R.id.llMyCreation).performClick();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, answer(s, PERMISSION_GRANTED));
        assertEquals(MyPhotoActivity.class.getName(), cls(s.getNextStartedActivity()));
        // turned while the permission dialog is open: the new screen gets the answer
        a.findViewById(R.id.llMyCreation).performClick();
        // Recreating the activity gives a new instance. It still opens MyPhotoActivity when the
        // result arrives with request code 1.
        a = c.recreate().get();
        a.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PERMISSION_GRANTED});
        assertEquals(MyPhotoActivity.class.getName(), cls(shadowOf(a).getNextStartedActivity()));
    }

    @Test
    public void resizeKeepsRatioAndDecodeSamplesByPowersOfTwo() throws Exception {
        // The longer side becomes 100 and the ratio holds: 400×200 → 100×50 and 200×400 → 50×100.
        assertEquals("100x50", size(Utilities.getResizedBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), 100)));
        assertEquals("50x100", size(Utilities.getResizedBitmap(Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888), 100)));
        Bitmap small = Bitmap.createBitmap(80, 100, Bitmap.Config.ARGB_8888);
        // A bitmap already within the limit comes back as the same object.
        assertSame(small, Utilities.getResizedBitmap(small, 100));
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        File f = File.createTempFile("img", ".png");
        Files.write(f.toPath(), o.toByteArray());
        // The expected sizes fit the largest power-of-two sample that keeps both sides at or above
        // the request. For 100×75, 400/4 = 100 and 300/4 = 75 give sample 4, while 8 would be too
        // small.
        assertEquals("100x75", size(Utilities.decodeFile(f, 100, 75)));
        // For 10×100, sample 4 would give a height of 75 < 100, so sample 2 gives 200×150.
        assertEquals("200x150", size(Utilities.decodeFile(f, 10, 100)));
        f.delete();
    }
}
