/*
 * Starts the game in an LWJGL3 window and gives GameMain two anonymous service objects built in
 * main: one for ads and the network, one for messages, albums and storage permissions. The ad
 * object runs the init follow-up at once, prints video-ad requests to standard error and reports
 * the network from the machine's interfaces. The file object prints messages and throws
 * UnsupportedOperationException from its album and permission methods. The Lwjgl3Application
 * constructor runs the game loop, so main returns only after the window closes.
 */
package com.cyvoria.polyna.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.cyvoria.polyna.GameMain;
import com.cyvoria.polyna.other.AdShowable;
import com.cyvoria.polyna.other.Callbackable;
import com.cyvoria.polyna.other.FileHandlable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Desktop start. Desktop has no ad SDK, toast or shared albums: ads and messages are logged, and
 * ShareScreen writes its file itself without Shareable or the storage methods.
 */
public class DesktopLauncher {

    public static void main(String[] arg) {
        AdShowable adShowable = new AdShowable() {
            @Override
            public void initAds(Runnable nextRunnable) {
                // With nothing to set up, the follow-up runs synchronously on the caller's thread
                // before initAds returns.
                nextRunnable.run();
            }
            @Override
            public void showVideoAd() {
                System.err.println("no video ad in Desktop");
            }
            @Override
            public boolean isNetworkConnected() {
                try {
                    // Online means some interface is up and is not loopback; a machine whose only
                    // active interface is loopback reports false.
                    for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                        if (networkInterface.isUp() && !networkInterface.isLoopback()) return true;
                    }
                } catch (SocketException e) {
                    // A failed interface query is logged and then falls through to the final
                    // false, so an error reads as offline.
                    System.err.println("network check failed: " + e.getMessage());
                }
                return false;
            }
        };
        // Only showMessage does anything here; the other six methods throw, so desktop code must
        // reach none of them.
        FileHandlable fileHandlable = new FileHandlable() {
            @Override
            public void showMessage(String message) {
                System.err.println("message: " + message);
            }
            @Override
            public void saveToAlbum(ByteArrayOutputStream image, String fileName) {
                throw new UnsupportedOperationException("no album in Desktop");
            }
            @Override
            public File getAlbumStorageDir(String albumName) {
                throw new UnsupportedOperationException("no album in Desktop");
            }
            @Override
            public void updateMedia(String[] paths) {
                throw new UnsupportedOperationException("no album in Desktop");
            }
            @Override
            public void takeExternalStoragePermissions(Callbackable callback) {
                throw new UnsupportedOperationException("no storage permissions in Desktop");
            }
            @Override
            public void onPermissionGranted() {
                throw new UnsupportedOperationException("no storage permissions in Desktop");
            }
            @Override
            public void onPermissionDenied() {
                throw new UnsupportedOperationException("no storage permissions in Desktop");
            }
        };
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Polyna");
        // The second and fourth GameMain arguments are null, so the desktop game gets only the
        // file and ad services built above.
        new Lwjgl3Application(new GameMain(fileHandlable, null, adShowable, null), config);
    }
}
