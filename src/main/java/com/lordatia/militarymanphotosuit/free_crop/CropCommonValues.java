/*
 * Holds one static bitmap that code can share without passing it through an Intent.
 */
package com.lordatia.militarymanphotosuit.free_crop;

import android.graphics.Bitmap;

public class CropCommonValues {
    public static Bitmap commonBitmap;
}
