/*
 * Gathers static helpers shared by the screens: runtime permission checks and a dialog leading to
 * the app's settings page, bitmap decoding, scaling and view capture, turning a file or content
 * Uri into a path, and a rating prompt. DIR_PATH is the one piece of shared state and has to be
 * set before ExtractData extracts into it. decodeFile and getResizedBitmap are chained by
 * CameraEditorActivity: the first picks a cheap sample size, and the second trims the result to an
 * exact maximum side.
 */
package com.lordatia.militarymanphotosuit.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;

public class Utilities {
    /**
     * The folder the assets are extracted to; BaseActivity sets it to files/asset.
     */
    public static File DIR_PATH;

    /**
     * True when every permission is granted; otherwise asks for the missing ones under reqCode.
     */
    public static boolean checkPermission(Context mCtx, String[] permissions, int reqCode) {
        // Only permissions not yet granted are collected, so the system dialog asks just for
        // those.
        ArrayList<String> listMissing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mCtx, permission) != PackageManager.PERMISSION_GRANTED) {
                listMissing.add(permission);
            }
        }
        if (listMissing.isEmpty()) {
            return true;
        }
        // mCtx must be an Activity here. The answer arrives in that activity's
        // onRequestPermissionsResult under reqCode, and false tells the caller to wait for it.
        ActivityCompat.requestPermissions((Activity) mCtx, listMissing.toArray(new String[0]), reqCode);
        return false;
    }

    public static void openPermissionSettingDialog(final Context mCtx) {
        new AlertDialog.Builder(mCtx)
                .setTitle("Permission Denied")
                .setMessage("Allow the permissions in the app's settings to go on.")
                .setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The package Uri built from this app's name opens its own details page,
                        // where permissions can be switched on.
                        mCtx.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", mCtx.getPackageName(), null)));
                    }
                }).show();
    }

    public static float getDp(Context mCtx) {
        // Density is the pixels-per-dp factor: at 3.0, a 10 dp size is 30 px.
        return mCtx.getResources().getDisplayMetrics().density;
    }

    /**
     * Decodes the file with the largest power-of-two sample size that keeps it at least width by
     * height.
     */
    public static Bitmap decodeFile(File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sampleSize = 1;
        // The sample size doubles while the halved image would still cover both bounds. For
        // 4000x3000 with bounds 800x800, it stops at 2 because 3000/4 = 750 is below 800, giving a
        // 2000x1500 bitmap.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    public static Bitmap convertViewToBitmap(View view) {
        // The view must already be laid out, because its current width and height size the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static String getUriToPath(Context mCtx, Uri uri) {
        // A file Uri already carries the path, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Other Uris are asked for the MediaStore DATA column. The result stays null when the
        // cursor is null or has no rows.
        Cursor cursor = mCtx.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Scales the bitmap so its longer side is at most maxSize, keeping its ratio.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int maxSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A bitmap already within bounds is returned as the same object.
        if (width <= maxSize && height <= maxSize) {
            return bitmap;
        }
        // Integer math keeps the ratio: 3000x4000 with maxSize 1000 takes the else branch, giving
        // width 3000*1000/4000 = 750 and height 1000.
        if (width > height) {
            height = height * maxSize / width;
            width = maxSize;
        } else {
            width = width * maxSize / height;
            height = maxSize;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Asks for a rating: "Rate Now" opens the store page, "Exit" closes the calling activity.
     */
    public static void rateNow(final Context mCtx) {
        new AlertDialog.Builder(mCtx)
                .setMessage("If you enjoy this app, please rate it.")
                .setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The store page address is built from this app's own package name.
                        mCtx.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + mCtx.getPackageName())));
                    }
                })
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) mCtx).finish();
                    }
                }).show();
    }
}
