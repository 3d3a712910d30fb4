/*
 * Describes an image effect as an ordered list of pixel steps and applies them in one pass over an
 * ARGB int array. Each add method wraps one native call in a SubFilter and returns this, so steps
 * can be chained. processFilter reads the bitmap's pixels once, feeds the array through every step
 * in insertion order, and writes the final array back.
 */
package com.lordatia.militarymanphotosuit.image_filter.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Filter {
    public interface SubFilter {
        int[] process(int[] pixels, int width, int height);
    }

    private final List<SubFilter> subFilters = new ArrayList<>();

    /**
     * Returns this so calls chain, as in new Filter().addBrightness(30).addContrast(1.2f).
     */
    public Filter addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
        return this;
    }

    public Filter addBrightness(final int value) {
        return addSubFilter(new SubFilter() {
            @Override
            public int[] process(int[] pixels, int width, int height) {
                return NativeImageProcessor.doBrightness(pixels, value, width, height);
            }
        });
    }

    public Filter addContrast(final float value) {
        return addSubFilter(new SubFilter() {
            @Override
            public int[] process(int[] pixels, int width, int height) {
                return NativeImageProcessor.doContrast(pixels, value, width, height);
            }
        });
    }

    public Filter addSaturation(final float level) {
        return addSubFilter(new SubFilter() {
            @Override
            public int[] process(int[] pixels, int width, int height) {
                return NativeImageProcessor.doSaturation(pixels, level, width, height);
            }
        });
    }

    public Filter addColorOverlay(final int color, final float amount) {
        return addSubFilter(new SubFilter() {
            @Override
            public int[] process(int[] pixels, int width, int height) {
                return NativeImageProcessor.doColorOverlay(pixels, color, amount, width, height);
            }
        });
    }

    public Bitmap processFilter(Bitmap bitmap) {
        // With no steps, the same bitmap comes back with no copy or pixel read.
        if (subFilters.isEmpty()) {
            return bitmap;
        }
        // setPixels needs a mutable bitmap, so immutable input is copied to ARGB_8888 and the copy
        // is what gets returned.
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel, row by row with stride width; a 128x96 thumbnail needs 12288 entries.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (SubFilter subFilter : subFilters) {
            // Each step gets the array the previous one returned, so the order of add calls
            // changes the result.
            pixels = subFilter.process(pixels, width, height);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
