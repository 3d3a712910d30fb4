/*
 * Lists the jpg and png files in the app's folder on external storage as a two-column grid, newest
 * first. Tapping a photo opens it in PViewActivity, and a button deletes all of them. Each onStart
 * runs the MyPhoto task, which scans the folder off the main thread. Its onPostExecute installs
 * the new list and a fresh adapter and switches between the grid and the no-photo text. The
 * adapter and the delete-all handler both read the shared arrayListMyPhoto field. An interstitial
 * ad is loaded at creation, shown after a photo opens, and reloaded whenever it closes.
 */
package com.lordatia.militarymanphotosuit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MyPhotoActivity extends AppCompatActivity {

    Context mCtx;
    RecyclerView rcMyPhoto;
    MyPhotoAdpt myPhotoAdpt;
    /**
     * Null until the first scan finishes. After that it is replaced by each scan's own list, and
     * the adapter and delete-all read whichever list was installed last.
     */
    private ArrayList<String> arrayListMyPhoto;
    ImageView imgRemoveAll;
    TextView txtNoPhoto;

    private AdView umAdView;
    InterstitialAd umInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photo);
        MobileAds.initialize(this, getString(R.string.ad_id_app));

        umInterstitialAd = new InterstitialAd(this);
        umInterstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        umInterstitialAd.loadAd(adRequest);
        // Reloading on close means a fresh ad can be ready for the next photo tap.
        umInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                umInterstitialAd.loadAd(adRequest);
            }
        });

        MobileAds.initialize(this, getString(R.string.ad_id_app));
        umAdView = findViewById(R.id.adView);
        AdRequest umAdRequest = new AdRequest.Builder().build();
        umAdView.loadAd(umAdRequest);

        findView();
    }

    private void findView() {
        mCtx = this;
        rcMyPhoto = findViewById(R.id.rcMyPhoto);
        imgRemoveAll = findViewById(R.id.imgRemoveAll);
        txtNoPhoto = findViewById(R.id.txtNoPhoto);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because the scan runs on every onStart, coming back from PViewActivity after a delete
        // shows the updated folder.
        new MyPhoto().execute();
    }

    public void onClickBack(View view) {
        // One click handler serves both the back button and the remove-all icon, told apart by
        // which view was clicked.
        if (view == imgRemoveAll) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure want to delete all photo?");
            // The confirming action sits on the negative button slot and the cancel on the
            // positive one, so the wording, not the slot, decides what each does.
            builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    for (String s : arrayListMyPhoto) {
                        File photoFile = new File(s);
                        if (photoFile.exists()) {
                            // After the file is removed, its MediaStore row is deleted too, so
                            // media listings no longer show it.
                            photoFile.delete();
                            ContentResolver resolver = getApplicationContext().getContentResolver();
                            String canonicalPath;
                            try {
                                canonicalPath = photoFile.getCanonicalPath();
                            } catch (IOException e) {
                                canonicalPath = photoFile.getAbsolutePath();
                            }
                            Uri uri = MediaStore.Files.getContentUri("external");
                            // The row is matched first by canonical path. If no row was removed
                            // and the absolute path differs, for example when the path goes
                            // through a symbolic link, the absolute path is tried as well.
                            int result = resolver.delete(uri,
                                    MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
                            if (result == 0) {
                                String absolutePath = photoFile.getAbsolutePath();
                                if (!absolutePath.equals(canonicalPath)) {
                                    resolver.delete(uri,
                                            MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
                                }
                            }
                        }
                    }
                    // The list is cleared in place, and it is the same list the adapter reads, so
                    // the notify shows an empty grid at once.
                    arrayListMyPhoto.clear();
                    myPhotoAdpt.notifyDataSetChanged();
                    rcMyPhoto.setVisibility(View.GONE);
                    imgRemoveAll.setVisibility(View.GONE);
                    txtNoPhoto.setVisibility(View.VISIBLE);
                    Toast.makeText(MyPhotoActivity.this, "Deleted", Toast.LENGTH_SHORT).show();
                }
            });
            builder.setPositiveButton("No", null);
            builder.show();
        } else {
            onBackPressed();
        }
    }

    /**
     * Fills a private list on the background thread and only touches the views and shared fields
     * in onPostExecute, on the main thread.
     */
    class MyPhoto extends AsyncTask<Void, Void, Boolean> {

        ProgressDialog pd = null;
        ArrayList<String> photos = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            if (!((Activity) mCtx).isFinishing()) {
                pd = new ProgressDialog(mCtx);
                pd.setMessage("Please wait");
                pd.setCancelable(false);
                pd.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The folder is named after the app_name string and sits under the root of external
            // storage.
            String imageFolderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name);
            // Each run fills its own list, which onPostExecute hands to a new adapter; the grid
            // keeps reading the old list until then.
            File file = new File(imageFolderPath);
            // list() gives null when the path is missing or can't be listed.
            String[] list = file.list();
            if (list != null) {
                for (String value : list) {
                    File f = new File(file.getPath() + "/" + value);
                    // The match is by suffix and case-sensitive, so "a.JPG" is skipped while a
                    // name such as "photojpg" is listed.
                    if (f.getName().endsWith("jpg") || f.getName().endsWith("png"))
                        photos.add(f.getPath());
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // pd may be null because onPreExecute skips the dialog for a finishing activity.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            arrayListMyPhoto = photos;

            // Newest photos first
            Collections.sort(arrayListMyPhoto, new Comparator<String>() {
                @Override
                public int compare(String file1Path, String file2Path) {
                    File file1 = new File(file1Path);
                    File file2 = new File(file2Path);
                    // Sorts by modification time, newest first. A file modified at 2000 ms against
                    // one at 1000 ms returns -1, so the 2000 ms file comes first. Equal times
                    // return 0, and Collections.sort keeps their scan order.
                    if (file1.lastModified() > file2.lastModified()) {
                        return -1;
                    } else if (file1.lastModified() < file2.lastModified()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            rcMyPhoto.setLayoutManager(new GridLayoutManager(mCtx, 2));
            myPhotoAdpt = new MyPhotoAdpt();
            rcMyPhoto.setAdapter(myPhotoAdpt);

            // With no photos, the grid and the remove-all icon are hidden and only the no-photo
            // text is shown.
            if (arrayListMyPhoto.size() > 0) {
                rcMyPhoto.setVisibility(View.VISIBLE);
                imgRemoveAll.setVisibility(View.VISIBLE);
                txtNoPhoto.setVisibility(View.GONE);
            } else {
                rcMyPhoto.setVisibility(View.GONE);
                imgRemoveAll.setVisibility(View.GONE);
                txtNoPhoto.setVisibility(View.VISIBLE);
            }
        }
    }

    private class MyPhotoAdpt extends RecyclerView.Adapter<MyPhotoAdpt.Holder> {

        int width;

        MyPhotoAdpt() {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The screen width minus 6 pixels, so a 1080-pixel-wide screen gives 1074.
            width = displayMetrics.widthPixels - 6;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new Holder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_photo, null));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, final int position) {

            Glide.with(mCtx)
                    .load(Uri.parse("file://" + arrayListMyPhoto.get(position)))
                    .into(holder.imgMyPhoto);

            holder.llMainItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mCtx, PViewActivity.class);
                    // position is captured when the row is bound, so the path sent is the one at
                    // that index of the current list.
                    intent.putExtra("imagePath", arrayListMyPhoto.get(position));
                    // false tells PViewActivity the photo came from this grid, so its back
                    // handling takes the rating branch rather than relaunching this screen.
                    intent.putExtra("isFromEditor", false);
                    startActivity(intent);
                    // The ad is shown just after the viewer starts. If no ad has loaded yet, the
                    // tap only logs.
                    if (umInterstitialAd.isLoaded()) {
                        umInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial ads wasn't loaded.");
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayListMyPhoto.size();
        }

        class Holder extends RecyclerView.ViewHolder {

            LinearLayout llMainItem;
            ImageView imgMyPhoto;

            Holder(@NonNull View itemView) {
                super(itemView);
                llMainItem = itemView.findViewById(R.id.llMainItem);
                imgMyPhoto = itemView.findViewById(R.id.imgMyPhoto);
            }
        }
    }
}
