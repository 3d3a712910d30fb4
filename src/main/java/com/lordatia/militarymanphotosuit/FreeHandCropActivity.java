/*
 * Lets the user cut a free-hand region out of the image held in the static bitmapCrop. The image
 * is shown in the flMain layout, sized to the bitmap, and after 100 ms a CropView overlay is added
 * on top for drawing. Done captures flMain as a bitmap and uses the paths in
 * CropUtilities.cropPaths as a mask. It then cuts out the box held in CropUtilities' min and max
 * statics. The result goes into several static bitmap fields and is returned with RESULT_OK. Reset
 * clears the drawing, turns the image a quarter turn counter-clockwise and refits the layout.
 */
package com.lordatia.militarymanphotosuit;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lordatia.militarymanphotosuit.free_crop.CropCommonValues;
import com.lordatia.militarymanphotosuit.free_crop.CropUtilities;
import com.lordatia.militarymanphotosuit.free_crop.CropView;

import java.lang.ref.WeakReference;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FreeHandCropActivity extends AppCompatActivity {
    CropView drawingView;
    /**
     * Static input and output. It must be non-null before this activity starts, since findView
     * reads its size at once, and after Done it holds the cropped image.
     */
    public static Bitmap bitmapCrop;
    Context mCtx;
    private float mScaleFactor = 0.8f;
    Drawable imgDrawable;
    ImageView imgCrop, imgDone, imgZoom;
    RelativeLayout main;
    /**
     * fitWidth, fitHeight, toWidth and toHeight come from initFreeHandCrop. mImageWidth and
     * mImageHeight set the capture size for getViewBitmap, and the screen size comes from the
     * display metrics.
     */
    int fitHeight = 0, toWidth, toHeight, fitWidth = 0, mImageWidth, mImageHeight, mScreenWidth, mScreenHeight;
    private Matrix mMatrix = new Matrix();
    RelativeLayout relativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_hand_crop);
        findView();
    }

    private void findView() {
        mCtx = this;
        main = findViewById(R.id.flMain);
        imgCrop = findViewById(R.id.imgCrop);
        imgZoom = findViewById(R.id.zoomdrawview);

        mImageHeight = bitmapCrop.getHeight();
        mImageWidth = bitmapCrop.getWidth();
        imgCrop.setImageBitmap(bitmapCrop);

        // flMain takes the bitmap's pixel size here. onClickReset instead caps the width at the
        // screen width.
        main.setLayoutParams(new LinearLayout.LayoutParams(mImageWidth, mImageHeight));
        mMatrix.postScale(mScaleFactor, mScaleFactor);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mScreenHeight = displayMetrics.heightPixels;
        mScreenWidth = displayMetrics.widthPixels;
        // These bounds are static and outlive earlier crop sessions, so they start from zero each
        // time.
        CropUtilities.maxX = 0;
        CropUtilities.minX = 0;
        CropUtilities.maxY = 0;
        CropUtilities.minY = 0;
        new FreeHandCropHandler(this);
        // The delay gives layout a chance to run, because imgCrop reports a width and height of 0
        // before it is laid out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startCropDrawing();
            }
        }, 100);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Returns a new bitmap with filtering on. A -90 turn changes a W by H image into an H by W
     * one.
     */
    private Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public void startCropDrawing() {
        // Done starts disabled, and initFreeHandCrop then hands this same button to the CropView.
        findViewById(R.id.bitimageview).setEnabled(false);

        initFreeHandCrop();
    }

    public void initFreeHandCrop() {
        fitHeight = imgCrop.getHeight();
        fitWidth = imgCrop.getWidth();

        // The captured copy of flMain is used here only for its width-to-height ratio.
        Bitmap bitmapMain = getViewBitmap(main);
        imgDrawable = new BitmapDrawable(bitmapMain);
        // Fits the drawable into imgCrop while keeping its aspect ratio: a tall image keeps the
        // height, any other keeps the width. For example, 1000x500 in a 720-wide view gives
        // fitHeight = 720*500/1000 = 360, using integer division.
        if (imgDrawable.getIntrinsicHeight() > imgDrawable.getIntrinsicWidth()) {
            // Tall example: 500x1000 in a view 1200 high gives fitWidth = 1200*500/1000 = 600. A
            // square image takes the else branch.
            fitWidth = (fitHeight * imgDrawable.getIntrinsicWidth()) / imgDrawable.getIntrinsicHeight();
            toWidth = (fitHeight * imgDrawable.getIntrinsicWidth()) / imgDrawable.getIntrinsicHeight();
            toHeight = fitHeight;

        } else {
            fitHeight = (fitWidth * imgDrawable.getIntrinsicHeight()) / imgDrawable.getIntrinsicWidth();
            toWidth = fitWidth;
            toHeight = (toWidth * imgDrawable.getIntrinsicHeight()) / imgDrawable.getIntrinsicWidth();

        }

        imgCrop.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        relativeLayout = findViewById(R.id.flMain);
        imgDone = findViewById(R.id.bitimageview);
        // relativeLayout and main both refer to the flMain view. Each call builds a new CropView
        // that has no strokes yet.
        drawingView = new CropView(getApplicationContext(), -1, -1);

        drawingView.setDoneButton(imgDone);
        drawingView.setZoom(imgZoom);
        drawingView.setMain(main);
        relativeLayout.removeView(drawingView);
        // The overlay is added after the other children, so it draws above the image.
        relativeLayout.addView(drawingView);
    }

    /**
     * Each press turns the image another -90 degrees, so four presses bring it back upright. The
     * drawing and the crop box are cleared first.
     */
    public void onClickReset(View view) {
        drawingView.reset();
        CropUtilities.maxX = 0;
        CropUtilities.minX = 0;
        CropUtilities.maxY = 0;
        CropUtilities.minY = 0;
        bitmapCrop = rotateBitmap(bitmapCrop, -90);
        imgCrop.setImageBitmap(bitmapCrop);
        if (bitmapCrop.getWidth() > mScreenWidth) {
            // Keeps the aspect ratio: on a 1080-wide screen a 2000x1500 bitmap gives 1080x810.
            int mNewHeight = (mScreenWidth * bitmapCrop.getHeight()) / bitmapCrop.getWidth();
            main.setLayoutParams(new LinearLayout.LayoutParams(mScreenWidth, mNewHeight));
        } else {
            main.setLayoutParams(new LinearLayout.LayoutParams(bitmapCrop.getWidth(), bitmapCrop.getHeight()));
        }
        // Done captures main at this size, so it follows main's new size.
        mImageWidth = main.getLayoutParams().width;
        mImageHeight = main.getLayoutParams().height;
    }

    public Bitmap getViewBitmap(View view) {
        // Draws the view at the bitmap's size, not the view's own size, so it matches main's
        // layout size set in findView or onClickReset.
        Bitmap returnedBitmap = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnedBitmap);

        // A new ARGB_8888 bitmap starts fully transparent, so any area the view leaves unpainted
        // stays transparent in the copy.
        view.draw(canvas);
        return returnedBitmap;
    }

    public void onClickBack(View v) {
        onBackPressed();
    }

    /**
     * Suppresses the lint warning that the anonymous AsyncTask holds this activity.
     */
    @SuppressLint("StaticFieldLeak")
    public void onClickDone(View v) {
        new AsyncTask<Void, Void, Void>() {
            Bitmap resultingImage, imgSrc;
            ProgressDialog progressDialog;
            Matrix matrix = new Matrix();

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(mCtx);
                progressDialog.setMessage("Please wait");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // CropView's static outline paint is made transparent, so the stroke outline does
                // not appear in the capture below.
                CropView.outlinePaint.setColor(Color.TRANSPARENT);
                drawingView.invalidate();
                // main is drawn here on the UI thread; doInBackground only masks that copy.
                imgSrc = getViewBitmap(main);
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                resultingImage = Bitmap.createBitmap(imgSrc.getWidth(), imgSrc.getHeight(), imgSrc.getConfig());
                Canvas canvas = new Canvas(resultingImage);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                // Paths are filled with a default Paint, opaque and in fill style, so each closed
                // outline's inside becomes the mask. With no paths, the result stays fully
                // transparent.
                for (Pair path : CropUtilities.cropPaths)
                    canvas.drawPath((Path) path.first, paint);
                // SRC_IN keeps the image's pixels only where the mask already has alpha.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(imgSrc, 0, 0, paint);
                matrix.postScale(1.0f, 1.0f);
                // Clamps the box to the bitmap, since createBitmap rejects a region outside it.
                // For example, maxX of 1100 on a 1080-wide image becomes 1080.
                if (CropUtilities.minX < 0)
                    CropUtilities.minX = 0;
                if (CropUtilities.minY < 0)
                    CropUtilities.minY = 0;
                if (CropUtilities.maxY > resultingImage.getHeight())
                    CropUtilities.maxY = resultingImage.getHeight();
                if (CropUtilities.maxX > resultingImage.getWidth())
                    CropUtilities.maxX = resultingImage.getWidth();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The crop counts only if the box is more than 5 px wide and tall. For example,
                // minX=100 and maxX=103 gives 3, which shows the toast and restarts drawing.
                if ((CropUtilities.maxX - CropUtilities.minX) > 5
                        && (CropUtilities.maxY - CropUtilities.minY) > 5) {
                    // Cuts the box (minX,minY)-(maxX,maxY) out of the masked image. The matrix holds only
                    // a 1.0 scale.
                    resultingImage = Bitmap.createBitmap(resultingImage,
                            CropUtilities.minX, CropUtilities.minY, (CropUtilities.maxX - CropUtilities.minX),
                            (CropUtilities.maxY - CropUtilities.minY), matrix, true);
                    // All four static fields end up pointing to the same cropped bitmap.
                    CropUtilities.cropBitmap = resultingImage;
                    CropUtilities.tmpBitmap = resultingImage;

                    relativeLayout.removeView(drawingView);

                    CropCommonValues.commonBitmap = CropUtilities.cropBitmap;
                    bitmapCrop = CropUtilities.cropBitmap;
                    // The intent carries no extras; the caller reads the result from the static
                    // fields.
                    Intent in = new Intent(mCtx, CameraEditorActivity.class);
                    setResult(RESULT_OK, in);
                    progressDialog.dismiss();
                    finish();
                } else {
                    Toast.makeText(mCtx, "Please crop image first", Toast.LENGTH_SHORT).show();
                    relativeLayout.removeView(drawingView);
                    // Builds a fresh overlay so the user can draw again. The dialog closes only
                    // after that.
                    initFreeHandCrop();
                    progressDialog.dismiss();
                }
            }
        }.execute();
    }

    /**
     * Bound to the looper of the thread that creates it, which is the main thread here.
     */
    private class FreeHandCropHandler extends Handler {
        WeakReference<FreeHandCropActivity> mActivity;

        FreeHandCropHandler(FreeHandCropActivity activity) {
            mActivity = new WeakReference<FreeHandCropActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A what value of 3 carries a Bitmap in obj. It is stored in
            // CropCommonValues.commonBitmap and this screen is relaunched.
            if (msg.what == 3) {
                CropCommonValues.commonBitmap = (Bitmap) msg.obj;
                startActivity(new Intent(getApplicationContext(), FreeHandCropActivity.class));
                FreeHandCropActivity.this.finish();
            }
        }
    }
}
