/*
 * Robolectric tests for the saved-photo list, opening it from the home screen, and the
 * single-photo viewer. Helpers write real PNG files into the external storage "Photo Suit" folder,
 * start activities, click views and answer dialogs. Each helper then idles the main looper, so
 * posted work and dialogs are in place before the next assertion. AsyncTask work runs inline
 * unless a test swaps the executor.
 */
package com.lordatia.militarymanphotosuit;

import static android.content.DialogInterface.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.*;
import androidx.recyclerview.widget.RecyclerView;
import java.io.*;
import java.util.ArrayList;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class CreationsTest {
    /**
     * Runs AsyncTask work on the calling thread, so a loaded list is shown by the time start
     * returns. It also registers PhotoTest.Media for the "media" authority, whose del field the
     * viewer test reads after a delete.
     */
    @Before
    public void sync() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(PhotoTest.Media.class, "media");
    }

    /**
     * Writes a 40 by 30 PNG whatever the extension, so c.txt differs from the images only by its
     * name. It then sets the modified time that the list order is checked against.
     */
    static File img(String name, long time) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory(), "Photo Suit/" + name);
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        f.setLastModified(time);
        return f;
    }

    /**
     * setup takes the activity through create, start and resume; idling then runs what it posted.
     */
    static <T extends Activity> T start(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        shadowOf(getMainLooper()).idle();
        return a;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Takes a dialog of either kind, platform or androidx, since getButton is not shared between
     * the two.
     */
    static void answer(Dialog d, int button) {
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(button)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(button)).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void myCreations() throws Exception {
        // Times 1,000,000 and 3,000,000 ms make b.jpg the newer image, so as the first row it must
        // be the newest. c.txt is newer still but must not be listed, which leaves 2 items.
        File old = img("a.png", 1_000_000), newest = img("b.jpg", 3_000_000), txt = img("c.txt", 5_000_000);
        MyPhotoActivity a = start(MyPhotoActivity.class, null);
        RecyclerView rc = a.findViewById(R.id.rcMyPhoto);
        assertEquals(2, rc.getAdapter().getItemCount());
        rc.getChildAt(0).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(newest.getPath(), i.getStringExtra("imagePath"));
        assertFalse(i.getBooleanExtra("isFromEditor", true));
        // The positive answer leaves both images. Only the negative one deletes them; it leaves
        // c.txt alone and shows the empty-list text.
        click(a, R.id.imgRemoveAll);
        answer(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
        assertTrue(old.exists() && newest.exists());
        click(a, R.id.imgRemoveAll);
        answer(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_NEGATIVE);
        assertFalse(old.exists() || newest.exists());
        assertTrue(txt.exists());
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtNoPhoto).getVisibility());
        // A fresh start on the emptied folder must show the same empty state, with the list
        // hidden.
        a = start(MyPhotoActivity.class, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtNoPhoto).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rcMyPhoto).getVisibility());
    }

    @Test
    public void reloadKeepsShownListUntilDoneAndUnlistableFolderIsEmpty() throws Exception {
        File f = img("a.png", 1_000_000);
        img("b.png", 2_000_000);
        ActivityController<MyPhotoActivity> c = Robolectric.buildActivity(MyPhotoActivity.class).setup();
        RecyclerView rc = c.get().findViewById(R.id.rcMyPhoto);
        // Collecting tasks instead of running them lets the test step between the background load
        // and the delivery of its result on the main thread.
        ArrayList<Runnable> q = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(q::add);
        f.delete();
        // Restarting after a.png is deleted is expected to queue a reload as the first task.
        c.stop().restart();
        q.get(0).run(); // the background load, before its result reaches the screen
        assertEquals(2, rc.getAdapter().getItemCount());
        // Only idling the looper delivers the new list of 1.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, rc.getAdapter().getItemCount());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File dir = f.getParentFile();
        for (File x : dir.listFiles()) x.delete();
        dir.delete();
        // The folder path now names a plain file, which cannot be listed; the screen must still
        // come up and show its empty state.
        dir.createNewFile(); // a file where the folder should be
        assertEquals(View.VISIBLE, start(MyPhotoActivity.class, null).findViewById(R.id.txtNoPhoto).getVisibility());
    }

    @Test
    public void openFromHome() {
        // With storage permission granted, tapping My Creation on the home screen must open the
        // list screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BaseActivity a = start(BaseActivity.class, null);
        click(a, R.id.llMyCreation);
        assertEquals(MyPhotoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    static PViewActivity view(File f, boolean fromEditor) {
        Intent i = new Intent().putExtra("imagePath", f.getPath()).putExtra("isFromEditor", fromEditor);
        return start(PViewActivity.class, i);
    }

    /**
     * Clicks the nth child of the first child of the image's parent, the button row. As the tests
     * use it, 0 is back, 1 is share and 2 is delete.
     */
    static void bar(Activity a, int n) {
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.imgPView).getParent()).getChildAt(0)).getChildAt(n).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void viewer() throws Exception {
        File f = img("v.png", 1_000_000);
        PViewActivity a = view(f, false);
        // The shown bitmap is the 40 by 30 file decoded at full size.
        Bitmap b = ((BitmapDrawable) ((android.widget.ImageView) a.findViewById(R.id.imgPView)).getDrawable()).getBitmap();
        assertEquals(40, b.getWidth());
        assertEquals(30, b.getHeight());
        // Share must wrap an ACTION_SEND of the file's Uri in a chooser. Its text must carry the
        // store link for this package.
        bar(a, 1);
        Intent c = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, s.getAction());
        assertEquals(Uri.fromFile(f), s.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(s.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id=" + a.getPackageName()));
        // Delete asks first. Positive keeps the file and the screen; negative deletes the file,
        // records its canonical path in the provider's del, and closes.
        bar(a, 2);
        answer(ShadowDialog.getLatestDialog(), BUTTON_POSITIVE);
        assertTrue(f.exists());
        assertFalse(a.isFinishing());
        bar(a, 2);
        answer(ShadowDialog.getLatestDialog(), BUTTON_NEGATIVE);
        assertFalse(f.exists());
        assertEquals(f.getCanonicalPath(), PhotoTest.Media.del);
        assertTrue(a.isFinishing());
        // Reopened on the deleted path, the viewer shows no image.
        assertNull(((android.widget.ImageView) view(f, false).findViewById(R.id.imgPView)).getDrawable());
    }

    @Test
    public void viewerBack() throws Exception {
        File f = img("v.png", 1_000_000);
        // Opened from the editor, back goes straight to the list and closes.
        PViewActivity a = view(f, true);
        bar(a, 0);
        assertEquals(MyPhotoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Opened from the list, back first asks in a dialog. Positive opens this app's store page
        // and stays; negative closes.
        a = view(f, false);
        bar(a, 0);
        answer(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertTrue(i.getDataString().endsWith("details?id=" + a.getPackageName()));
        assertFalse(a.isFinishing());
        bar(a, 0);
        answer(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
    }
}
