/*
 * Runs a three-step photo flow: a tap starts the camera app writing to a fixed cache file, the
 * result is decoded and shrunk off the main thread, and the bitmap is then handed on through
 * static fields. It goes first to FreeHandCropActivity and, once that returns OK, to
 * DecorationActivity. Request code 201 marks the camera result and 202 the crop result.
 * onActivityResult ignores both unless resultCode is RESULT_OK. The screen height read in findView
 * is the size bound for the decoded photo.
 */
package com.lordatia.militarymanphotosuit;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lordatia.militarymanphotosuit.common.Utilities;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Takes a photo with the camera app, hands it to FreeHandCropActivity and opens the editor with
 * the cut-out. mCtx is static so DecorationActivity can close this screen after a save.
 */
public class CameraEditorActivity extends AppCompatActivity {

    public static Context mCtx;
    File fileCamera;
    /**
     * Screen height in pixels, used both as the decode bounds and as the longest side allowed
     * after resizing.
     */
    int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_editor);
        findView();
    }

    private void findView() {
        mCtx = this;
        // As in PViewActivity, the empty policy lets a file:// Uri go to the camera app.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        // Each capture overwrites the same camera.jpg in the external cache directory, so the
        // decode step reads the latest photo.
        fileCamera = new File(getExternalCacheDir(), "camera.jpg");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its font settings to this
        // screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    public void onClickCamera(View view) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileCamera));
        startActivityForResult(intent, 201);
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 201) {
            new AsyncTask<Void, Void, Bitmap>() {
                ProgressDialog pd;

                @Override
                protected void onPreExecute() {
                    pd = new ProgressDialog(mCtx);
                    pd.setMessage("Please wait");
                    pd.setCancelable(false);
                    pd.show();
                }

                @Override
                protected Bitmap doInBackground(Void... voids) {
                    // Decoding uses height for both bounds, then the resize caps the longer side
                    // at height. For a 4000x3000 photo and height 1920, the sample size stays 1,
                    // since 3000/2 = 1500 is below 1920, and the result is scaled to 1920x1440.
                    return Utilities.getResizedBitmap(Utilities.decodeFile(fileCamera, height, height), height);
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    pd.dismiss();
                    // The crop screen reads its input from this static field, so it has to be set
                    // before that activity starts.
                    FreeHandCropActivity.bitmapCrop = bitmap;
                    startActivityForResult(new Intent(mCtx, FreeHandCropActivity.class), 202);
                }
            }.execute();
        } else if (requestCode == 202) {
            // Whatever FreeHandCropActivity left in bitmapCrop is passed on as
            // DecorationActivity's front image.
            DecorationActivity.bitmapFront = FreeHandCropActivity.bitmapCrop;
            startActivity(new Intent(mCtx, DecorationActivity.class));
        }
    }
}
