// Stand-in for the Google Mobile Ads SDK (not served by any registry), written for this project: no ad service.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }
}
