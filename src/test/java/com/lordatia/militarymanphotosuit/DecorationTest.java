/*
 * Robolectric tests for the decoration editor: choosing a background, picking and cropping from
 * the gallery, moving layers by touch, saving and leaving. setUp starts the camera editor and
 * unpacks the asset archive into its files dir, pointing Utilities.DIR_PATH there. It sets a red
 * 40 by 40 bitmapFront, then starts DecorationActivity, so every test shares the activity a and
 * the camera screen cam. Touches are built by hand with ev and sent straight to views.
 */
package com.lordatia.militarymanphotosuit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lordatia.militarymanphotosuit.common.Utilities;
import com.lordatia.militarymanphotosuit.label.textlabel.TextViewLabel;

import net.lingala.zip4j.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DecorationTest {
    /**
     * Kept so that save can check the camera screen is finishing after a save.
     */
    Activity cam;
    DecorationActivity a;

    @Before
    public void setUp() throws Exception {
        Activity c = cam = Robolectric.buildActivity(CameraEditorActivity.class).setup().get();
        Utilities.DIR_PATH = new File(c.getFilesDir(), "asset");
        // The archive is opened with the password from the pass_zip string and unpacked under the
        // files dir, which DIR_PATH now names.
        new ZipFile("src/main/assets/asset.zip", c.getString(R.string.pass_zip).toCharArray())
                .extractAll(Utilities.DIR_PATH.getPath());
        // more files, so that an unsorted directory listing is practically never in sorted order
        Path bg = Utilities.DIR_PATH.toPath().resolve("bg_overlay");
        // Adds ten copies named bg_4 to bg_13 with no zero padding, so name order and number order
        // differ.
        for (int i = 4; i < 14; i++) Files.copy(bg.resolve("bg_01.png"), bg.resolve("bg_" + i + ".png"));
        // Set before DecorationActivity is built; save later expects this red at the centre of the
        // written image.
        Bitmap b = DecorationActivity.bitmapFront = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        a = Robolectric.buildActivity(DecorationActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Polls up to 500 times with a 10 ms sleep, about 5 seconds, idling the main looper each round
     * so results posted from other threads get delivered. It fails if done is still false at the
     * end.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Clicks the first view in the window whose text matches, for example Done or Rotate.
     */
    static void click(Activity x, String text) {
        ArrayList<View> l = new ArrayList<>();
        x.getWindow().getDecorView().findViewsWithText(l, text, View.FIND_VIEWS_WITH_TEXT);
        l.get(0).performClick();
    }

    /**
     * Returns the drawable resource id that the image view was set from, as recorded by
     * Robolectric.
     */
    static int res(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    static Bitmap bmp(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    /**
     * Sends a down at (10, 10), then one move by (dx, dy) with no up, so only the change between
     * the two events can move the view.
     */
    static void drag(View v, float dx, float dy) {
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 10, 10));
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy));
    }

    /**
     * Each x, y pair becomes a pointer with ids 0, 1 and so on. Times, meta, button state, device,
     * edge flags, source and flags are 0, and both precisions are 1.
     */
    static MotionEvent ev(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void backgrounds() {
        // Opening the panel must show it and switch the button to its pressed image.
        a.imgBackground.performClick();
        assertEquals(View.VISIBLE, a.llBg.getVisibility());
        assertEquals(R.drawable.img_bg_presed, res(a.imgBackground));
        shadowOf(getMainLooper()).idle();
        // These moves on the background must be undone by picking a different cell.
        a.imgBg.setTranslationX(9);
        a.imgBg.setScaleY(2);
        a.imgBg.setRotation(30);
        // Position 1 must be bg_02.png. With a case-insensitive sort, "bg_02" comes right after
        // "bg_01" and before "bg_10" or "bg_4", because names compare character by character.
        a.rvBg.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        // The chosen position is kept as the tag "1", and its cell gets a black border.
        assertEquals("1", a.rvBg.getTag());
        File f = new File(Utilities.DIR_PATH, "bg_overlay/bg_02.png");
        assertTrue(bmp(a.imgBg).sameAs(BitmapFactory.decodeFile(f.getPath())));
        assertEquals(Color.BLACK, ((ColorDrawable) a.rvBg.findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.llBorder).getBackground()).getColor());
        assertEquals(0, a.imgBg.getTranslationX() + a.imgBg.getRotation(), 0);
        assertEquals(1, a.imgBg.getScaleY(), 0);
        // The list must already equal its own case-insensitive sort.
        ArrayList<String> l = new ArrayList<>(a.arrayListBg);
        l.sort(String::compareToIgnoreCase);
        assertEquals(l, a.arrayListBg);
        // tapping the chosen cell again keeps the moves
        a.imgBg.setRotation(30);
        a.rvBg.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(30, a.imgBg.getRotation(), 0);
    }

    @Test
    public void gallery() throws Exception {
        // Request 101 picks an image. A cancelled result must start nothing more.
        a.findViewById(R.id.llBgGallery).performClick();
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(101, pick.requestCode);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        File f = new File(a.getCacheDir(), "p.png");
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // A picked 400 by 300 PNG goes to ImageCropActivity with request 102 and its path in the
        // "image" extra.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(102, crop.requestCode);
        assertEquals(f.getPath(), crop.intent.getStringExtra("image"));
        ImageCropActivity c = Robolectric.buildActivity(ImageCropActivity.class, crop.intent).setup().get();
        // Waits until the crop view has its image before pressing any buttons.
        waitFor(() -> c.cropView.getDrawable() != null);
        // After Rotate and Done, the test expects a 300 by 375 bitmapCrop, RESULT_OK, and the crop
        // screen finishing.
        click(c, "Rotate");
        click(c, "Done");
        Bitmap r = ImageCropActivity.bitmapCrop;
        assertEquals(300, r.getWidth());
        assertEquals(375, r.getHeight());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        assertTrue(c.isFinishing());
        a.imgBg.setRotation(30);
        // The crop result must show that same bitmap, set the tag to "-1" so no cell is chosen,
        // and reset the rotation to 0.
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertSame(r, bmp(a.imgBg));
        assertEquals("-1", a.rvBg.getTag());
        assertEquals(0, a.imgBg.getRotation(), 0);
    }

    @Test
    public void move() {
        // With tag "1", only the front image moves. A click flips the tag to "0", shows ic_lock
        // and gives the background an animation, after which only the background moves.
        assertEquals("1", a.imgLockFront.getTag());
        drag(a.imgFront, 20, 40);
        drag(a.imgBg, 20, 40);
        assertEquals(20, a.imgFront.getTranslationX(), 0);
        assertEquals(40, a.imgFront.getTranslationY(), 0);
        assertEquals(0, a.imgBg.getTranslationX(), 0);
        a.imgLockFront.performClick();
        assertEquals("0", a.imgLockFront.getTag());
        assertEquals(R.drawable.ic_lock, res(a.imgLockFront));
        assertNotNull(a.imgBg.getAnimation());
        drag(a.imgBg, 5, 7);
        drag(a.imgFront, 5, 7);
        assertEquals(5, a.imgBg.getTranslationX(), 0);
        assertEquals(7, a.imgBg.getTranslationY(), 0);
        assertEquals(20, a.imgFront.getTranslationX(), 0);
        // two fingers 10 px apart, then 20 px apart and turned by 90 degrees
        a.imgBg.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 0, 0));
        // Pointer 1 goes down with its index in the bits from 8 up (1 << 8). The move turns the
        // vector (10, 0) into (0, 20), so the distance goes from 10 to 20, doubling the scale, and
        // the angle goes from 0 to 90 degrees.
        a.imgBg.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 0, 0, 10, 0));
        a.imgBg.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 0, 0, 0, 20));
        assertEquals(2, a.imgBg.getScaleX(), 1e-4);
        assertEquals(90, a.imgBg.getRotation(), 1e-3);
    }

    @Test
    public void save() throws Exception {
        // Three taps bring the page to 5 children, and the text of the last one is then cleared.
        a.imgTextLabel.performClick();
        a.imgTextLabel.performClick();
        a.imgTextLabel.performClick();
        ((TextViewLabel) a.flPage.getChildAt(4)).textViewArt.setText(""); // written, then cleared
        assertEquals(5, a.flPage.getChildCount());
        // Done must finish the editor and open the viewer with isFromEditor true, on an IMG- file
        // with digits and .png in the Photo Suit folder.
        click(a, "Done");
        waitFor(a::isFinishing);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PViewActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("isFromEditor", false));
        File f = new File(i.getStringExtra("imagePath"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Photo Suit"), f.getParentFile());
        assertTrue(f.getName().matches("IMG-\\d+\\.png"));
        // The saved image must have the page's size and bitmapFront's red at its centre.
        // Afterwards cam is finishing and the page is back to 3 children.
        Bitmap b = BitmapFactory.decodeFile(f.getPath());
        assertEquals(a.flPage.getWidth(), b.getWidth());
        assertEquals(a.flPage.getHeight(), b.getHeight());
        assertEquals(Color.RED, b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
        assertTrue(cam.isFinishing());
        assertEquals(3, a.flPage.getChildCount());
    }

    @Test
    public void back() {
        // The first back only closes the background panel and shows no dialog. The second asks to
        // close without saving, and its negative button closes the screen.
        a.imgBackground.performClick();
        a.onBackPressed();
        assertEquals(View.GONE, a.llBg.getVisibility());
        assertEquals(R.drawable.img_bg_unpresed, res(a.imgBackground));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        a.onBackPressed();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to close without save?", shadowOf(d).getMessage());
        assertFalse(a.isFinishing());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
