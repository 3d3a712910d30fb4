/*
 * Collects thumb items in a static list, then shrinks each image to fit within 128 pixels, runs
 * its filter and returns a copy of the list. Items stay until clearThumbs, so a second
 * processThumbs call works on already processed images.
 */
package com.lordatia.militarymanphotosuit.image_filter.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

public class ThumbManager {
    private static final int THUMB_SIZE = 128;
    private static final ArrayList<ThumbItem> thumbs = new ArrayList<>();

    public static void clearThumbs() {
        thumbs.clear();
    }

    public static void addThumb(ThumbItem thumbItem) {
        thumbs.add(thumbItem);
    }

    public static ArrayList<ThumbItem> processThumbs(Context context) {
        for (ThumbItem thumb : thumbs) {
            // Fits the larger side: a 400x300 image gets scale 0.32, giving 128x96.
            float scale = Math.min((float) THUMB_SIZE / thumb.image.getWidth(), (float) THUMB_SIZE / thumb.image.getHeight());
            int width = Math.max(1, Math.round(thumb.image.getWidth() * scale));
            int height = Math.max(1, Math.round(thumb.image.getHeight() * scale));
            Bitmap small = Bitmap.createScaledBitmap(thumb.image, width, height, true);
            thumb.image = thumb.filter.processFilter(small);
        }
        return new ArrayList<>(thumbs);
    }
}
