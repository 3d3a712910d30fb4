/*
 * Shows one saved photo, named by the "imagePath" extra, under a banner ad, and lets the user
 * share or delete it. Deleting removes the file and its MediaStore row, shows a toast, and leaves
 * through the superclass back handling. The overridden back handling depends on the "isFromEditor"
 * extra: it either reopens MyPhotoActivity and finishes, or calls Utilities.rateNow.
 */
package com.lordatia.militarymanphotosuit;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.lordatia.militarymanphotosuit.common.Utilities;

import java.io.File;
import java.io.IOException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PViewActivity extends AppCompatActivity {

    Context mCtx;
    ImageView imgPView;
    private String imgPath;

    private AdView umAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pview);
        MobileAds.initialize(this, getString(R.string.ad_id_app));
        umAdView = findViewById(R.id.adView);
        AdRequest umAdRequest = new AdRequest.Builder().build();
        umAdView.loadAd(umAdRequest);

        findView();
    }

    private void findView() {
        mCtx = this;
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        imgPView = findViewById(R.id.imgPView);

        imgPath = getIntent().getStringExtra("imagePath");
        // Decodes the whole file at full size and keeps a mutable ARGB_8888 copy. A missing or
        // undecodable file decodes to null and leaves the view empty.
        Bitmap originalBitmap = BitmapFactory.decodeFile(imgPath);
        if (originalBitmap != null)
            imgPView.setImageBitmap(originalBitmap.copy(Bitmap.Config.ARGB_8888, true));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void onClickShare(View view) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT,
                "I make photo using this app\n[http://play.google.com/store/apps/details?id=" + getPackageName() + "]");
        i.setType("image/*");
        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgPath)));
        startActivity(Intent.createChooser(i, "Share via"));
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    public void onClickDelete(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
        builder.setMessage("Are you sure to delete?");
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The same cleanup as in MyPhotoActivity: the file is deleted, then its MediaStore
                // row is removed by canonical path, falling back to the absolute path.
                File file = new File(imgPath);
                if (file.exists()) {
                    file.delete();
                    ContentResolver resolver = getApplicationContext().getContentResolver();
                    String canonicalPath;
                    try {
                        canonicalPath = file.getCanonicalPath();
                    } catch (IOException e) {
                        canonicalPath = file.getAbsolutePath();
                    }
                    Uri uri = MediaStore.Files.getContentUri("external");
                    int result = resolver.delete(uri,
                            MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
                    if (result == 0) {
                        String absolutePath = file.getAbsolutePath();
                        if (!absolutePath.equals(canonicalPath)) {
                            resolver.delete(uri,
                                    MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
                        }
                    }
                }
                // A file that is still there after the delete was not deleted.
                Toast.makeText(getApplicationContext(), file.exists() ? "Not deleted" : "Deleted", Toast.LENGTH_SHORT).show();
                // This calls the superclass back handling directly, skipping the override below,
                // so after a delete the activity just closes with no relaunch and no rating
                // prompt.
                PViewActivity.super.onBackPressed();
            }
        });
        builder.setPositiveButton("No", null);
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // Opened with isFromEditor true, back starts a new MyPhotoActivity and finishes this one.
        // Otherwise it only calls Utilities.rateNow and does not finish here.
        if (getIntent().getBooleanExtra("isFromEditor", false)) {
            startActivity(new Intent(mCtx, MyPhotoActivity.class));
            finish();
        } else {
            Utilities.rateNow(mCtx);
        }
    }
}
