/*
 * Static crop state written by CropView: the closed outlines with their paints, and the integer
 * box around every touch point since the first outline began, plus two bitmap slots.
 */
package com.lordatia.militarymanphotosuit.free_crop;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class CropUtilities {
    public static int minX, minY, maxX, maxY;
    public static List<Pair<Path, Paint>> cropPaths = new ArrayList<>();
    public static Bitmap cropBitmap, tmpBitmap;
}
