/*
 * Runs on a background thread behind a non-cancelable progress dialog. The named asset is streamed
 * into a cache file, unpacked with zip4j using the given password into Utilities.DIR_PATH, and the
 * cache copy is then deleted. Any exception during copy or extraction is only printed, so finish()
 * runs after the dialog closes in either case.
 */
package com.lordatia.militarymanphotosuit.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import net.lingala.zip4j.ZipFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a zip out of the app's assets and extracts it into Utilities.DIR_PATH, then calls
 * OnUnzipAssets.finish() on the main thread.
 */
public class ExtractData extends AsyncTask<Void, Void, Void> {
    Context mCtx;
    String assetName, password;
    OnUnzipAssets onUnzipAssets;
    ProgressDialog progressDialog;

    public ExtractData(Context mCtx, String assetName, String password, OnUnzipAssets onUnzipAssets) {
        this.mCtx = mCtx;
        this.assetName = assetName;
        this.password = password;
        this.onUnzipAssets = onUnzipAssets;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(mCtx);
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The asset is copied to a real file first because the zip is opened from a File, not from
        // a stream.
        File file = new File(mCtx.getCacheDir(), assetName);
        try {
            InputStream in = mCtx.getAssets().open(assetName);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
            // Extraction starts only after both streams are closed, so the whole zip is on disk.
            new ZipFile(file, password.toCharArray()).extractAll(Utilities.DIR_PATH.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after both success and failure, so the temporary copy is removed either way.
        file.delete();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        progressDialog.dismiss();
        onUnzipAssets.finish();
    }

    public interface OnUnzipAssets {
        void finish();
    }
}
