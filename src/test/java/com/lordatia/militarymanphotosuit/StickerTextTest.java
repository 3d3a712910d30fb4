/*
 * Robolectric tests of stickers and text labels on the decoration screen. Before each test the
 * bundled asset zip is extracted under the app's files folder and Utilities.DIR_PATH is pointed
 * there, so the sticker and font lists have entries. A 40×40 blue photo is placed in bitmapFront.
 * Stickers live in LabelView, while each text label is a TextViewLabel child added to flPage.
 * Results are read from geometry, from views' own state, and from pixels of the rendered page.
 */
package com.lordatia.militarymanphotosuit;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lordatia.militarymanphotosuit.common.Utilities;
import com.lordatia.militarymanphotosuit.label.LabelView;
import com.lordatia.militarymanphotosuit.label.Sticker;
import com.lordatia.militarymanphotosuit.label.textlabel.TextViewLabel;

import net.lingala.zip4j.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StickerTextTest {
    static final int RED = 0xFFC81E1E; // label_01.png, a red circle
    /**
     * The text a new label shows until it is edited.
     */
    static final String HINT = "Double Tap To Write Text";
    DecorationActivity a;
    FrameLayout page;
    LabelView lv;

    @Before
    public void start() throws Exception {
        Utilities.DIR_PATH = new File(RuntimeEnvironment.getApplication().getFilesDir(), "asset");
        // The zip path is relative, so tests must run from the module root.
        new ZipFile("src/main/assets/asset.zip").extractAll(Utilities.DIR_PATH.getPath());
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        DecorationActivity.bitmapFront = b;
        a = Robolectric.buildActivity(DecorationActivity.class).setup().get();
        idle();
        page = a.flPage;
        lv = a.labelView;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Down time and event time are both t, which lets the text tests space taps in time for
     * double-tap detection.
     */
    static boolean ev(View v, int act, float x, float y, long t) {
        return v.dispatchTouchEvent(MotionEvent.obtain(t, t, act, x, y, 0));
    }

    static void drag(View v, float x, float y, float dx, float dy) {
        // All three events share time 0, and the MOVE carries the whole offset in one step.
        ev(v, ACTION_DOWN, x, y, 0);
        ev(v, ACTION_MOVE, x + dx, y + dy, 0);
        ev(v, ACTION_UP, x + dx, y + dy, 0);
    }

    void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static View cell(RecyclerView rv, int i) {
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    int px(float x, float y) {
        // Renders the whole page on every call and truncates the coordinates.
        return Utilities.convertViewToBitmap(page).getPixel((int) x, (int) y);
    }

    Sticker addSticker() {
        // Opens the sticker panel and picks the first sticker, which becomes LabelView's current
        // sticker.
        click(R.id.imgLabel);
        cell(a.rvLabel, 0).performClick();
        idle();
        return lv.getCurrentSticker();
    }

    @Test
    public void stickerIsAddedWithHandlesUntilPhotoIsTouched() {
        Sticker s = addSticker();
        assertNotNull(s);
        // The sticker is placed at the page centre.
        assertEquals(RED, px(page.getWidth() / 2, page.getHeight() / 2));
        // Corner coordinates as x,y pairs: [0,1] top-left, [2,3] top-right and [6,7] bottom-right.
        float[] p = s.getMappedBoundPoints();
        int handle = px(p[0], p[1]);
        // While the sticker is selected, a handle is drawn over its top-left corner.
        assertNotEquals(Color.BLUE, handle);
        // an empty spot: LabelView lets it through, the photo takes it and the handles go
        assertFalse(ev(lv, ACTION_DOWN, 5, 5, 0));
        drag(page, 5, 5, 20, 10);
        // The photo moved by the drag's 20 px.
        assertEquals(20, a.imgFront.getTranslationX(), 0.01);
        assertSame(s, lv.getCurrentSticker());
        // The sticker stays current, but its handle is gone, so the corner shows the photo again.
        assertEquals(Color.BLUE, px(p[0], p[1]));
    }

    @Test
    public void stickerDragResizeRotateDelete() {
        Sticker s = addSticker();
        float[] p = s.getMappedBoundPoints();
        // Starting 50 px inside the corner hits the body, so the whole sticker moves by (20, 10).
        drag(lv, p[0] + 50, p[1] + 50, 20, 10);
        float[] q = s.getMappedBoundPoints();
        assertEquals(p[0] + 20, q[0], 0.5);
        assertEquals(p[1] + 10, q[1], 0.5);
        drag(lv, q[6], q[7], 25, 25); // resize icon, bottom-right
        q = s.getMappedBoundPoints();
        assertEquals(150, q[2] - q[0], 0.5);
        drag(lv, q[2], q[3], 0, 150); // rotate icon, top-right: a quarter turn
        p = s.getMappedBoundPoints();
        // After the quarter turn, the top-left corner sits where the top-right one was.
        assertEquals(q[2], p[0], 1);
        assertEquals(q[3], p[1], 1);
        drag(lv, p[0], p[1], 0, 0); // delete icon, top-left
        assertNull(lv.getCurrentSticker());
        // Deleting removes the red from the page centre.
        assertNotEquals(RED, px(page.getWidth() / 2, page.getHeight() / 2));
    }

    TextViewLabel addText() {
        click(R.id.imgTextLabel);
        // Each click adds a new label as the page's last child.
        return (TextViewLabel) page.getChildAt(page.getChildCount() - 1);
    }

    @Test
    public void textLabelEditFontAndColour() {
        TextViewLabel t = addText();
        assertEquals(HINT, t.textViewArt.getText().toString());
        assertEquals(View.VISIBLE, a.llTextLabel.getVisibility());
        // The new label is centred horizontally to within 1 px.
        assertEquals(page.getWidth() / 2, t.getLeft() + t.getWidth() / 2, 1);
        for (int i = 0; i < 4; i++) // two taps
            ev(t.textViewArt, i % 2 == 0 ? ACTION_DOWN : ACTION_UP, 50, 50, 1000 + i * 60);
        idle();
        assertEquals("", t.textViewArt.getText().toString());

        RecyclerView rf = a.rvTextLabelFont;
        // Only the selected font cell has a background.
        assertNotNull(cell(rf, 0).getBackground());
        assertNull(cell(rf, 2).getBackground());
        Paint pt = t.textViewArt.getPaint();
        // The default font is proportional, so "iii" and "WWW" differ in width until the monospace
        // entry is chosen.
        assertNotEquals(pt.measureText("iii"), pt.measureText("WWW"), 0.5);
        cell(rf, 2).performClick(); // DejaVuSansMono
        idle();
        assertEquals(pt.measureText("iii"), pt.measureText("WWW"), 0.5);
        assertNull(cell(rf, 0).getBackground());
        assertNotNull(cell(rf, 2).getBackground());

        // New text is 0xFF9900FF, and bar position 0 gives black.
        assertEquals(0xFF9900FF, t.textViewArt.getCurrentTextColor());
        a.colorSeekbarLabel.setColorBarPosition(0);
        assertEquals(Color.BLACK, t.textViewArt.getCurrentTextColor());
    }

    @Test
    public void textLabelsKeepOwnStyleCloseAndSave() {
        TextViewLabel t = addText();
        t.textViewArt.setText("Hi");
        idle();
        float size = t.textViewArt.getTextSize();
        t.textViewArt.setText("a much longer line that has to shrink");
        idle();
        // Longer text gets a smaller size so it fits.
        assertTrue(t.textViewArt.getTextSize() < size);
        cell(a.rvTextLabelFont, 2).performClick();
        a.colorSeekbarLabel.setColorBarPosition(0);

        click(R.id.imgTextLabel); // closes the panel
        TextViewLabel t2 = addText();
        assertNotSame(t, t2);
        // The new label starts with font 0 and the default colour.
        assertNotNull(cell(a.rvTextLabelFont, 0).getBackground());
        assertEquals(0xFF9900FF, t2.textViewArt.getCurrentTextColor());
        ev(t.textViewArt, ACTION_DOWN, 5, 5, 5000);
        idle();
        // Touching the first label selects it again, and the panel switches to its font and
        // colour.
        assertNull(cell(a.rvTextLabelFont, 0).getBackground());
        assertNotNull(cell(a.rvTextLabelFont, 2).getBackground());
        assertEquals(Color.BLACK, a.colorSeekbarLabel.getColor());
        assertEquals(Color.BLACK, t.textViewArt.getCurrentTextColor());

        // a turned label: a (30, 40) drag on the scale handle is 40 along its width, -30 along its height
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) t.getLayoutParams();
        // Read before the drag, for comparison afterwards.
        int w = lp.width, h = lp.height, top = lp.topMargin;
        t.setRotation(90);
        View zoom = t.findViewById(R.id.zoom);
        ev(zoom, ACTION_DOWN, 100, 100, 6000);
        ev(zoom, ACTION_MOVE, 130, 140, 6010);
        // The width grows by 2×40 and the height shrinks by 2×30. The top margin moves down 30,
        // half the height lost, so the vertical centre stays put.
        assertEquals(w + 80, lp.width, 2);
        assertEquals(h - 60, lp.height, 2);
        assertEquals(top + 30, lp.topMargin, 1);

        a.removeTxtLabel(); // the untouched one goes
        assertNull(t2.getParent());
        assertSame(page, t.getParent());
        // The label's own close child removes it from the page.
        t.findViewById(R.id.close).performClick();
        assertNull(t.getParent());
    }
}
