/*
 * Android entry activity. It builds the platform services, which are the file handler, sharing and
 * an ad bridge, together with the screen density in pixels per centimetre. It passes them all into
 * GameMain and starts libGDX with that game. It also routes the storage permission result back to
 * the file handler that asked for it.
 */
package com.cyvoria.polyna;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.cyvoria.polyna.other.AdShowable;
import com.cyvoria.polyna.other.FileHandlable;

public class AndroidLauncher extends AndroidApplication {

    private Ads ads;
    private FileHandlable fileHandler;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Keep Screen on
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Get dpc pixels per cm
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts dots per inch to dots per centimetre, for example 480 dpi / 2.54 ≈ 189 px/cm.
        Float dpc = metrics.densityDpi / 2.54f;

        //init fileHandler
        fileHandler = new FileHandler(this);

        Share share = new Share(this);

        //create Ads
        ads = new Ads();
        // The bridge lets game code, which runs on the libGDX render thread, reach Android-only
        // services.
        AdShowable adShowable = new AdShowable() {
            @Override
            public void initAds(Runnable nextRunnable) {
                // Ads.onCreate runs on the UI thread, and nextRunnable runs right after it on that
                // same thread, not on the render thread; GameMain reposts its work to the render
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ads.onCreate(AndroidLauncher.this, AndroidLauncher.this);
                        nextRunnable.run();
                    }
                });
            }
            @Override
            public void showVideoAd() {
                AndroidLauncher.this.showVideoAd();
            }
            @Override
            public boolean isNetworkConnected() {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // Counts the device as connected whenever there is any active network.
                return cm.getActiveNetworkInfo() != null;
            }
        };

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // Two multisample anti-aliasing samples, and immersive mode hides the system bars.
        config.numSamples = 2;
        config.useImmersiveMode = true;
        GameMain gameMain = new GameMain(fileHandler, share, adShowable, dpc);
        initialize(gameMain, config);
    }

    private void showVideoAd() {
        ads.DisplayRewardedAd();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Matches the code that FileHandler uses when it asks for permissions. A cancelled
            // request gives empty arrays and is treated as denied, and only the first permission's
            // result is checked.
            case FileHandler.MY_PERMISSIONS_REQUEST_READ_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fileHandler.onPermissionGranted();
                } else {
                    fileHandler.onPermissionDenied();
                }
                return;
            }
        }
    }
}
