/*
 * Runs the home screen. It shows a banner ad, sets the default font and the asset folder, and
 * handles the menu buttons and the side drawer. The start button needs camera and storage
 * permissions. The first time, it unzips a password-protected asset archive, and after that it
 * opens CameraEditorActivity. The my-creation button needs only storage and opens MyPhotoActivity.
 * viewClick remembers which button was pressed, so that onRequestPermissionsResult can resume the
 * same action once permission is granted. The back key closes the drawer first, and otherwise
 * needs two presses within two seconds to leave.
 */
package com.lordatia.militarymanphotosuit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.lordatia.militarymanphotosuit.common.ExtractData;
import com.lordatia.militarymanphotosuit.common.Pref;
import com.lordatia.militarymanphotosuit.common.Utilities;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    Context mCtx;
    /**
     * Last button clicked. The permission callback branches on its id, and onSaveInstanceState
     * keeps that id across recreation.
     */
    View viewClick;
    /**
     * Overwritten by each entry of the latest permission result. It ends as the grant state of the
     * last entry, or false when that entry was denied.
     */
    boolean permissionGranted;
    /**
     * Request code for every permission check here. Results with any other code are ignored.
     */
    int reqCodePermission = 1;
    /**
     * True for 2000 ms after a first back press. A second press in that window leaves the
     * activity.
     */
    boolean doubleBack = false;
    private AdView umAdView;
    NavigationView navigationView;
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        // The SDK is initialised with the app id resource before the banner below requests its
        // first ad.
        MobileAds.initialize(this, getString(R.string.ad_id_app));
        umAdView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        umAdView.loadAd(adRequest);

        // Sets mCtx, which onClickBtn and the permission callback use, so it must run before any
        // click can arrive.
        findView();
        // After a recreation, the button that asked for permission comes back from the saved state.
        if (savedInstanceState != null)
            viewClick = findViewById(savedInstanceState.getInt("viewClick", View.NO_ID));
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is stored when no button has been clicked, so the restore in onCreate falls back
        // to View.NO_ID.
        if (viewClick != null)
            outState.putInt("viewClick", viewClick.getId());
    }

    private void findView() {
        mCtx = this;
        // The instance is discarded. It is built only for its side effects, and later code calls
        // Pref's static methods.
        new Pref(mCtx);
        // The default font path set here applies to views inflated through the context that
        // attachBaseContext wraps.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.app_font))
                .setFontAttrId(R.attr.fontPath)
                .build());

        // Shared static folder named asset inside the app's internal files directory. It is set
        // here, before any button can start extraction or the editor.
        Utilities.DIR_PATH = new File(getFilesDir(), "asset");
        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navViewBase);

        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Click handler for the start, my-creation and drawer buttons. The handler stores the button
     * first, so the permission callback knows what to resume when checkPermission returns false.
     */
    public void onClickBtn(View v) {
        viewClick = v;
        if (v.getId() == R.id.llStart) {
            if (Utilities.checkPermission(mCtx, new String[]{
                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, reqCodePermission)) {
                // Extraction happens once. The extract flag is set only from the finish callback,
                // so the editor opens after the unzip ends rather than as soon as execute returns.
                if (Pref.isExtract()) {
                    startActivity(new Intent(mCtx, CameraEditorActivity.class));
                } else {
                    new ExtractData(mCtx, "asset.zip", mCtx.getString(R.string.pass_zip), new ExtractData.OnUnzipAssets() {
                        @Override
                        public void finish() {
                            Pref.setExtract();
                            startActivity(new Intent(mCtx, CameraEditorActivity.class));
                        }
                    }).execute();
                }
            }
        } else if (v.getId() == R.id.llMyCreation) {
            if (Utilities.checkPermission(mCtx, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, reqCodePermission)) {
                startActivity(new Intent(mCtx, MyPhotoActivity.class));
            }
        } else if (v.getId() == R.id.imgDrawer) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty results array, which Android delivers when a request is interrupted, leaves
        // show false and resumes the action below.
        if (requestCode == reqCodePermission) {
            boolean show = false;
            String deniedPermission = "";
            // show becomes true if any entry was denied. deniedPermission keeps the last denied
            // permission, which decides between the settings screen and the retry dialog.
            for (int i = 0; i < grantResults.length; i++) {
                // For example, {GRANTED, DENIED} ends false, while {DENIED, GRANTED} ends true
                // because the later entry overwrites it; show is true in both cases.
                permissionGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    show = true;
                    deniedPermission = permissions[i];
                    permissionGranted = false;
                }
            }
            if (show) {
                // The rationale check returns false once the user has chosen not to be asked
                // again, so only the settings screen can grant the permission then.
                if (!shouldShowRequestPermissionRationale(deniedPermission)) {
                    Utilities.openPermissionSettingDialog(mCtx);
                } else {
                    new AlertDialog.Builder(mCtx)
                            .setTitle("Permission Denied")
                            .setInverseBackgroundForced(true)
                            .setMessage("Without those permission the app is unable to open camera")
                            .setPositiveButton("RE-TRY", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    // The retry asks for both camera and storage, even when the
                                    // my-creation button started the request.
                                    Utilities.checkPermission(mCtx, new String[]{
                                            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, reqCodePermission);
                                }
                            }).show();
                }
            } else {
                // Every entry was granted, so this repeats onClickBtn's action for the saved
                // button without checking permissions again.
                if (viewClick.getId() == R.id.llStart) {
                    if (Pref.isExtract()) {
                        startActivity(new Intent(mCtx, CameraEditorActivity.class));
                    } else {
                        new ExtractData(mCtx, "asset.zip", mCtx.getString(R.string.pass_zip), new ExtractData.OnUnzipAssets() {
                            @Override
                            public void finish() {
                                Pref.setExtract();
                                startActivity(new Intent(mCtx, CameraEditorActivity.class));
                            }
                        }).execute();
                    }
                } else if (viewClick.getId() == R.id.llMyCreation) {
                    startActivity(new Intent(mCtx, MyPhotoActivity.class));
                }
            }
        }
    }

    /**
     * Suppressed because the toast below is given 2000 as its duration instead of a Toast.LENGTH_
     * constant.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            if (doubleBack) {
                super.onBackPressed();
            } else {
                doubleBack = true;
                Toast.makeText(this, "Please click BACK again to exit", 2000).show();
                // Clears the flag after 2000 ms, so a later single press only shows the toast
                // again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBack = false;
                    }
                }, 2000);
            }
        }
    }

    /**
     * Rate and more-apps open store pages built from the package name or the developer name
     * string. Share sends the listing link as plain text, and privacy opens PrivacyActivity.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.navRateUs) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        } else if (item.getItemId() == R.id.navShareApp) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
            intent.setType("text/plain");
            startActivity(intent);
        } else if (item.getItemId() == R.id.navMoreApp) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=" + getString(R.string.developer_name))));
        } else if (item.getItemId() == R.id.navPrivacyPolicy) {
            startActivity(new Intent(mCtx, PrivacyActivity.class));
        }
        drawerLayout.closeDrawer(Gravity.START);
        // Returning false keeps NavigationView from marking the tapped item as selected. The
        // drawer is already closed for every item.
        return false;
    }
}
