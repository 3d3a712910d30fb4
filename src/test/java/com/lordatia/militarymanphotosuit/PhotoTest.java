/*
 * Robolectric tests of taking a photo into the free-hand crop screen and of that screen's crop,
 * rejection, and rotate-and-reset actions. Before each test, AsyncTask work runs inline so results
 * are ready once the looper idles. A small provider registered under the media authority answers
 * the scan call. Pictures come from pic, whose fixed colour layout lets single pixel reads show
 * scaling, cropping and turning. The static fields FreeHandCropActivity.bitmapCrop and
 * DecorationActivity.bitmapFront carry the bitmap from screen to screen.
 */
package com.lordatia.militarymanphotosuit;

import static android.app.Activity.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.Cursor;
import android.os.Bundle;
import android.graphics.*;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.*;
import com.lordatia.militarymanphotosuit.free_crop.*;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    @Before
    public void sync() {
        // Runnable::run executes each task on the calling thread instead of a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    // 300x200: left half red, right half blue, a green 50x50 top-left corner
    static Bitmap pic(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // The green square stays 50×50 whatever the picture size, and the red and blue halves
        // split at w / 2.
        c.drawColor(Color.BLUE);
        Paint p = new Paint();
        p.setColor(Color.RED);
        c.drawRect(0, 0, w / 2, h, p);
        p.setColor(Color.GREEN);
        c.drawRect(0, 0, 50, 50, p);
        return b;
    }

    // the device's MediaStore: scan_file (run on file Uris for apps targeting 28) keeps the Uri
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Echoes the path argument back as a file Uri under EXTRA_STREAM.
         */
        public Bundle call(String m, String a, Bundle b) {
            Bundle r = new Bundle();
            r.putParcelable(Intent.EXTRA_STREAM, Uri.parse("file://" + a));
            return r;
        }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        static String del;
        /**
         * Records the first selection argument so a test can read which file was removed.
         */
        public int delete(Uri u, String s, String[] a) { del = a[0]; return 1; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void takePhoto() throws Exception {
        // Registers under the media authority so the app's MediaStore calls reach this provider.
        Robolectric.setupContentProvider(Media.class, "media");
        CameraEditorActivity a = Robolectric.buildActivity(CameraEditorActivity.class).setup().get();
        ShadowActivity s = shadowOf(a);
        a.findViewById(R.id.btnCamera).performClick();
        // A cancelled capture starts nothing further.
        s.receiveResult(s.getNextStartedActivity(), RESULT_CANCELED, null);
        shadowOf(getMainLooper()).idle();
        assertNull(s.getNextStartedActivity());
        a.findViewById(R.id.btnCamera).performClick();
        Intent cap = s.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cap.getAction());
        Uri u = cap.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("file", u.getScheme());
        // Writes the picture the camera app would save to the file the capture intent named.
        try (FileOutputStream o = new FileOutputStream(u.getPath())) {
            pic(1000, 500).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        s.receiveResult(cap, RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
        Intent crop = s.getNextStartedActivity();
        assertEquals(FreeHandCropActivity.class.getName(), crop.getComponent().getClassName());
        // A 1000×500 picture comes out with its width equal to the screen height and its height
        // half that, so the 2:1 ratio holds.
        int h = a.getResources().getDisplayMetrics().heightPixels;
        Bitmap b = FreeHandCropActivity.bitmapCrop;
        assertEquals(h, b.getWidth());
        assertEquals(h / 2, b.getHeight());
        // Green at the top-left and blue at the right show the picture was not turned.
        assertEquals(Color.GREEN, b.getPixel(5, 5));
        assertEquals(Color.BLUE, b.getPixel(h - 5, h / 4));
        s.receiveResult(crop, RESULT_OK, null);
        assertEquals(DecorationActivity.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
        // The cropped bitmap becomes the editor's front picture as the same object.
        assertSame(b, DecorationActivity.bitmapFront);
    }

    static FreeHandCropActivity crop() {
        // Set before the activity is built. The 200 ms idle then runs delayed work posted during
        // setup.
        FreeHandCropActivity.bitmapCrop = pic(300, 200);
        FreeHandCropActivity a = Robolectric.buildActivity(FreeHandCropActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        return a;
    }

    static View cv(FreeHandCropActivity a) {
        // The crop view is the last child added to flMain.
        ViewGroup m = a.findViewById(R.id.flMain);
        return m.getChildAt(m.getChildCount() - 1);
    }

    // draws DOWN at the first point, MOVE to the middle ones, UP at the last
    static void draw(View v, int... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            // 0, 1 and 2 are MotionEvent's DOWN, UP and MOVE. A two-point call sends DOWN then UP
            // with no MOVE.
            int act = i == 0 ? 0 : i == xy.length - 2 ? 1 : 2;
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, act, xy[i], xy[i + 1], 0));
        }
        shadowOf(getMainLooper()).idle();
    }

    static void done(FreeHandCropActivity a) {
        a.findViewById(R.id.bitimageview).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void freeHandCrop() {
        FreeHandCropActivity a = crop();
        View done = a.findViewById(R.id.bitimageview);
        assertTrue(cv(a) instanceof CropView);
        // Done stays disabled until an outline has been drawn.
        assertFalse(done.isEnabled());
        // The triangle's bounding box, 20..280 by 20..180, is 260×160, and the result is cut to
        // it. Result (5,5) is source (25,25), which is green. (5,100) is (25,120), which is red.
        // (150,20) is (170,40), which is blue. (255,155) is (275,175), which lies outside the
        // triangle and is left transparent.
        draw(cv(a), 20, 20, 280, 20, 20, 180);
        assertTrue(done.isEnabled());
        done(a);
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        Bitmap b = FreeHandCropActivity.bitmapCrop;
        assertEquals(260, b.getWidth());
        assertEquals(160, b.getHeight());
        assertEquals(Color.GREEN, b.getPixel(5, 5));
        assertEquals(Color.RED, b.getPixel(5, 100));
        assertEquals(Color.BLUE, b.getPixel(150, 20));
        assertEquals(0, b.getPixel(255, 155));
    }

    @Test
    public void narrowOutlineAndReset() {
        FreeHandCropActivity a = crop();
        View old = cv(a);
        // An outline only 3 px wide is rejected with a toast. The crop view is then replaced by a
        // new one and the stored path is cleared.
        draw(old, 100, 20, 103, 100, 100, 180);
        done(a);
        assertEquals("Please crop image first", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertNotSame(old, cv(a));
        assertNull(old.getParent());
        assertTrue(CropUtilities.cropPaths.isEmpty());
        draw(cv(a), 20, 100, 280, 100, 150, 100); // wide but flat
        done(a);
        assertFalse(a.isFinishing());
        draw(cv(a), 20, 20, 200, 100, 40, 150);
        ((ViewGroup) a.findViewById(R.id.bitimageview).getParent()).getChildAt(1).performClick();
        assertTrue(CropUtilities.cropPaths.isEmpty());
        // The bounds are reset too; their sum is 0.
        assertEquals(0, CropUtilities.maxX + CropUtilities.maxY + CropUtilities.minX + CropUtilities.minY);
        Bitmap b = FreeHandCropActivity.bitmapCrop;
        assertEquals(200, b.getWidth());
        assertEquals(300, b.getHeight());
        // Green moves from top-left to bottom-left and the blue top-right moves to top-left, so
        // the turn is counter-clockwise.
        assertEquals(Color.GREEN, b.getPixel(5, 295));
        assertEquals(Color.BLUE, b.getPixel(5, 5));
        draw(cv(a), 20, 20, 180, 20, 20, 280); // the turned picture is taller than before
        done(a);
        assertTrue(a.isFinishing());
        // The bounding box 20..180 by 20..280 gives 160×260.
        assertEquals(160, FreeHandCropActivity.bitmapCrop.getWidth());
        assertEquals(260, FreeHandCropActivity.bitmapCrop.getHeight());
    }
}
