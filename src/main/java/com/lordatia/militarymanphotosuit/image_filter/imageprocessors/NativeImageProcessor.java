/*
 * Declares four native pixel operations that Filter chains, each taking a width*height ARGB array
 * and returning the processed array. They resolve to JNI functions, so the library providing them
 * must be loaded before first use.
 */
package com.lordatia.militarymanphotosuit.image_filter.imageprocessors;

public class NativeImageProcessor {
    public static native int[] doBrightness(int[] pixels, int value, int width, int height);

    public static native int[] doContrast(int[] pixels, float value, int width, int height);

    public static native int[] doSaturation(int[] pixels, float level, int width, int height);

    public static native int[] doColorOverlay(int[] pixels, int color, float amount, int width, int height);
}
