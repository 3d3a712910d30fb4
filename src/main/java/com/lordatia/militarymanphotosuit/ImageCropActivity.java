/*
 * Lets the user crop a picture from the file path in the "image" extra, with the frame locked to
 * an 8:10 ratio. findView sets up the crop view and reads the screen height, then setData decodes
 * and resizes the file on a background thread and shows it when done. Rotate turns the picture,
 * and Done stores the crop in the static bitmapCrop field before finishing with a result code that
 * tells whether a crop was made.
 */
package com.lordatia.militarymanphotosuit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.isseiaoki.simplecropview.CropImageView;
import com.lordatia.militarymanphotosuit.common.Utilities;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ImageCropActivity extends AppCompatActivity {

    Context mCtx;
    /**
     * Screen height in pixels, read before the background task starts because doInBackground
     * passes it to Utilities.getResizedBitmap.
     */
    int height;
    CropImageView cropView;

    /**
     * Static, so the crop outlives this activity. Each Done overwrites it, and it holds null when
     * nothing was cropped.
     */
    public static Bitmap bitmapCrop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        findView();
    }

    private void findView() {
        mCtx = this;
        cropView = findViewById(R.id.cropView);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        cropView.setGuideShowMode(CropImageView.ShowMode.NOT_SHOW);
        // The crop frame keeps width to height at 8:10, so a frame 400 pixels wide is 500 tall.
        cropView.setCustomRatio(8, 10);
        setData();
    }

    /**
     * The anonymous task holds the activity through mCtx, cropView and getIntent, which is the
     * leak this annotation silences.
     */
    @SuppressLint("StaticFieldLeak")
    private void setData() {
        new AsyncTask<Void, Void, Bitmap>() {

            ProgressDialog pd = null;

            @Override
            protected void onPreExecute() {
                // No dialog is made if the activity is already finishing, and pd then stays null.
                if (!((Activity) mCtx).isFinishing()) {
                    pd = new ProgressDialog(mCtx);
                    pd.setMessage("Please wait");
                    pd.setCancelable(false);
                    pd.show();
                }
            }

            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap bitmapResize = null;
                try {
                    // BitmapFactory.decodeFile gives null for a missing or unreadable path. Any
                    // exception from decoding or resizing is caught here, so the task returns
                    // null.
                    bitmapResize = Utilities.getResizedBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("image")), height);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmapResize;
            }

            @Override
            protected void onPostExecute(Bitmap bitmapResize) {
                super.onPostExecute(bitmapResize);
                pd.dismiss();
                // On a null result the crop view is left without an image, so Done then crops
                // nothing.
                if (bitmapResize != null) {
                    cropView.setImageBitmap(bitmapResize);
                }
            }
        }.execute();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    public void onClickRotate(View view) {
        // Each tap turns the picture a further 90 degrees. After four taps it is back where it
        // started.
        cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
    }

    public void onClickDone(View view) {
        bitmapCrop = cropView.getCroppedBitmap();
        // With no picture there is nothing cropped, and the caller keeps its background.
        setResult(bitmapCrop != null ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
