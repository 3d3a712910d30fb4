/*
 * Pairs a preview bitmap with the filter it shows; ThumbManager replaces image with the filtered
 * thumbnail.
 */
package com.lordatia.militarymanphotosuit.image_filter.utils;

import android.graphics.Bitmap;

import com.lordatia.militarymanphotosuit.image_filter.imageprocessors.Filter;

public class ThumbItem {
    public Bitmap image;
    public Filter filter;
}
