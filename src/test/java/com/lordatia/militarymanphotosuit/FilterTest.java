/*
 * Robolectric tests of the editor's filter panel and of the native pixel operations. The first
 * test places a known bitmap in DecorationActivity's static bitmapFront before the activity is
 * built. It then opens the filter list, clicks cells, and waits for each filter result to replace
 * the bitmap that imgFront shows, checking pixels and which cell carries the black border. The
 * second test calls NativeImageProcessor's static methods directly on packed ARGB int arrays.
 */
package com.lordatia.militarymanphotosuit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordatia.militarymanphotosuit.image_filter.EffectPack;
import com.lordatia.militarymanphotosuit.image_filter.imageprocessors.NativeImageProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {
    /**
     * Opaque fill for the source bitmap, so any change a filter makes shows up in a single pixel
     * read.
     */
    static final int C = 0xFF408060;

    /**
     * Casts without checking, so it throws if the view's drawable is not a BitmapDrawable.
     */
    static Bitmap shown(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    // waits for the filter task: its result replaces the bitmap imgFront shows
    static Bitmap applied(ImageView v, Bitmap old) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 s. The test counts as applied only when a different
        // Bitmap object is shown, even if its pixels are equal.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (shown(v) != old)
                return shown(v);
            Thread.sleep(10);
        }
        // Reached only when the shown bitmap stayed the same object for every round.
        throw new AssertionError("filter not applied");
    }

    /**
     * Returns null for a position that has not been laid out, so callers would then fail with a
     * NullPointerException.
     */
    static RecyclerView.ViewHolder cell(RecyclerView rv, int i) {
        return rv.findViewHolderForAdapterPosition(i);
    }

    /**
     * Reads llBorder's background colour. The selected cell's is black, and 0 (transparent) means
     * unselected.
     */
    static int border(RecyclerView rv, int i) {
        return ((ColorDrawable) cell(rv, i).itemView.findViewById(R.id.llBorder).getBackground()).getColor();
    }

    @Test
    public void filterPanelAppliesChosenFilterToACopy() throws Exception {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The white corner pixel makes the picture non-uniform, so a solid thumbnail cannot pass
        // the scaled comparison.
        b.eraseColor(C);
        b.setPixel(0, 0, Color.WHITE);
        // Set before the activity is built, so the screen starts with this picture.
        DecorationActivity.bitmapFront = b;
        DecorationActivity a = Robolectric.buildActivity(DecorationActivity.class).setup().get();
        a.findViewById(R.id.imgFilter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = a.rvFilter;
        assertEquals(EffectPack.getFilterPack(a).size(), rv.getAdapter().getItemCount());
        Bitmap t = shown(cell(rv, 0).itemView.findViewById(R.id.imgFrame));
        // Cell 0's thumbnail equals the source scaled to the thumbnail size, so entry 0 leaves
        // pixels unchanged.
        assertTrue(Bitmap.createScaledBitmap(b, t.getWidth(), t.getHeight(), true).sameAs(t));
        assertEquals(Color.BLACK, border(rv, 0));

        cell(rv, 2).itemView.performClick(); // grey, then contrast 1.3
        Bitmap f = applied(a.imgFront, b);
        // All three channels are equal, so the copy is grey. The source pixel checked next is
        // still C, which shows the filter worked on a copy.
        assertEquals(0xFF626262, f.getPixel(5, 5));
        assertEquals(C, b.getPixel(5, 5));
        assertEquals(Color.BLACK, border(rv, 2));
        // Choosing cell 2 cleared cell 0's border.
        assertEquals(0, border(rv, 0));

        cell(rv, 0).itemView.performClick();
        // Waits for a new object after f, then compares pixels, so returning to entry 0 restores
        // the original image.
        assertTrue(b.sameAs(applied(a.imgFront, f)));
        assertEquals(Color.BLACK, border(rv, 0));
    }

    @Test
    public void nativeOpsChangeColourKeepAlphaAndClamp() {
        DecorationActivity.bitmapFront = null; // loads the native library
        // Adding 20 (0x14) to each channel gives 0x10→0x24, 0x20→0x34 and 0x30→0x44. For the
        // second pixel, 0xF0 + 0x14 clamps to 0xFF, and alpha 0x80 is untouched.
        assertArrayEquals(new int[]{0xFF243444, 0x80FFFFFF},
                NativeImageProcessor.doBrightness(new int[]{0xFF102030, 0x80F0F0F0}, 20, 2, 1));
        // 5 − 10 clamps to 0 rather than wrapping.
        assertArrayEquals(new int[]{0xFF000000},
                NativeImageProcessor.doBrightness(new int[]{0xFF050505}, -10, 1, 1));
        // The expected values fit (c − 128) × 1.5 + 128 clamped to 0..255. For example, 0x30 gives
        // (48 − 128) × 1.5 + 128 = 8, 0x20 gives −16 → 0, and 0xD0 gives 248 = 0xF8.
        assertArrayEquals(new int[]{0xFF000008, 0x40FFFFF8},
                NativeImageProcessor.doContrast(new int[]{0xFF102030, 0x40F0E0D0}, 1.5f, 2, 1));
        // Saturation 0 gives grey 0x7C = 124, which matches 0.299×200 + 0.587×100 + 0.114×50 ≈
        // 124.2. Alpha 0xAA is kept.
        assertArrayEquals(new int[]{0xAA7C7C7C},
                NativeImageProcessor.doSaturation(new int[]{0xAAC86432}, 0f, 1, 1));
        // A half mix with red, rounded: red is (32 + 255)/2 = 143.5 → 0x90, green is 64/2 = 0x20,
        // and blue is 128/2 = 0x40.
        assertArrayEquals(new int[]{0xFF902040},
                NativeImageProcessor.doColorOverlay(new int[]{0xFF204080}, 0xFF0000, 0.5f, 1, 1));
    }
}
