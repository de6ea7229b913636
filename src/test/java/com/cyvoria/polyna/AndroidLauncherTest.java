/*
 * Each test builds AndroidLauncher fresh, calls one platform service the way the game does, and
 * checks the Android-side effect through Robolectric shadows. The effects checked are started
 * chooser and view intents, permission requests and their routed answers, content-resolver inserts
 * and media-scanner paths, toasts, ad-SDK log lines on standard error and the connectivity answer.
 * A shared callback appends each permission answer to a list, so the order of routed answers can
 * be asserted as a whole.
 */
package com.cyvoria.polyna;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.cyvoria.polyna.other.Callbackable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** AndroidLauncher under Robolectric, each platform service reached through the running game. */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
    /**
     * The external images collection, which album inserts and the share query are expected to
     * target.
     */
    private static final Uri IMAGES = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
    private AndroidLauncher launcher;
    /**
     * Filled by the callback in call order; JUnit makes a new test instance per method, so each
     * test starts with an empty list.
     */
    private final List<String> answers = new ArrayList<>();
    private final Callbackable callback = new Callbackable() {
        @Override
        public void callbackOnExternalStoragePermissionDenied() {
            answers.add("denied");
        }

        @Override
        public void callbackOnExternalStoragePermissionGranted() {
            answers.add("granted");
        }
    };

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so the launcher has built
        // the game and set Gdx.app before any test body runs.
        launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
    }

    /**
     * A real 4x3 PNG encoded by Android's Bitmap, so the launcher receives valid image bytes as
     * the game would send them.
     */
    private static ByteArrayOutputStream png() {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 3, android.graphics.Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out;
    }

    private Intent chosen() {
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        return send;
    }

    @Test
    public void startBuildsTheGameAndItsServices() {
        // The launcher must keep the screen on; the flag is one bit of the window attribute flags.
        assertTrue((launcher.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertSame(launcher, Gdx.app);
        assertTrue(Gdx.app.getApplicationListener() instanceof GameMain);
        assertTrue(GameMain.getFileHandlable() instanceof FileHandler);
        assertTrue(GameMain.getShareable() instanceof Share);
        // The value is the display density per centimetre, an inch being 2.54 cm: a 160 dpi screen
        // gives 160 / 2.54 ≈ 62.99.
        assertEquals(launcher.getResources().getDisplayMetrics().densityDpi / 2.54f, GameMain.getdpc(), 0.001f);
    }

    @Test
    public void storagePermissionIsAskedAndTheAnswerRouted() {
        GameMain.getFileHandlable().takeExternalStoragePermissions(callback);
        // Nothing is granted yet, so the launcher must ask for both permissions, and the callback
        // stays silent until a result arrives.
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(FileHandler.MY_PERMISSIONS_REQUEST_READ_WRITE_EXTERNAL_STORAGE, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertTrue(answers.isEmpty());

        // Trace of the four results: both granted gives "granted"; one denial gives "denied"; the
        // empty arrays of a cancelled request give "denied"; code 7 adds nothing, so three answers
        // remain.
        launcher.onRequestPermissionsResult(1001, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        launcher.onRequestPermissionsResult(1001, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // a cancelled request answers with empty arrays; another request code is not the game's
        launcher.onRequestPermissionsResult(1001, new String[0], new int[0]);
        launcher.onRequestPermissionsResult(7, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("granted", "denied", "denied"), answers);
    }

    @Test
    public void grantedStoragePermissionAnswersAtOnce() {
        // With both permissions already held, no request is made and the callback answers
        // synchronously.
        shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GameMain.getFileHandlable().takeExternalStoragePermissions(callback);
        assertNull(shadowOf(launcher).getLastRequestedPermission());
        assertEquals(List.of("granted"), answers);
    }

    @Test
    public void saveToAlbumInsertsAPngAndScansIt() throws Exception {
        GameMain.getFileHandlable().saveToAlbum(png(), "polyna-1");
        // The first insert statement is the album write; its values carry the file name as title
        // and display name, with PNG type.
        ShadowContentResolver.InsertStatement insert = shadowOf(launcher.getContentResolver()).getInsertStatements().get(0);
        assertEquals(IMAGES, insert.getUri());
        assertEquals("polyna-1", insert.getContentValues().getAsString(MediaStore.Images.Media.TITLE));
        assertEquals("polyna-1", insert.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("image/png", insert.getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
        // The scanned path lies under the images collection's path, so the scan targets the newly
        // inserted row.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().iterator().next().startsWith(IMAGES.getPath() + "/"));

        // getAlbumStorageDir must create the album as a directory inside a Pictures folder, and
        // updateMedia must pass the given paths to the media scanner.
        File album = GameMain.getFileHandlable().getAlbumStorageDir("polyna");
        assertTrue(album.isDirectory());
        assertEquals("Pictures", album.getParentFile().getName());
        GameMain.getFileHandlable().updateMedia(new String[]{album.getPath()});
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(album.getPath()));
    }

    @Test
    public void showMessageShowsACentredLongToast() {
        GameMain.getFileHandlable().showMessage("Saved to Photos");
        // The toast is posted to the main looper, so it exists only after the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved to Photos", ShadowToast.getTextOfLatestToast());
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        assertEquals(Gravity.CENTER, toast.getGravity());
    }

    @Test
    public void shareReplacesTheEarlierImageAndOffersTheNewOne() throws Exception {
        GameMain.getShareable().share(png(), "polyna_sharing.png");
        Uri first = chosen().getParcelableExtra(Intent.EXTRA_STREAM);
        GameMain.getShareable().share(png(), "polyna_sharing.png");
        Uri second = chosen().getParcelableExtra(Intent.EXTRA_STREAM);
        // Sharing the same name twice leaves one row: the earlier image's row is gone, and the
        // remaining row's id is the one in the second Uri.
        assertNotEquals(first, second);
        try (Cursor rows = launcher.getContentResolver().query(IMAGES, new String[]{BaseColumns._ID},
                MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{"polyna_sharing.png"}, null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals(ContentUris.parseId(second), rows.getLong(0));
        }

        // shareAPI19 wraps the given path in a file Uri instead of a content Uri.
        GameMain.getShareable().shareAPI19("/sdcard/com.cyvoria.polyna/polyna_sharing.png");
        assertEquals(Uri.fromFile(new File("/sdcard/com.cyvoria.polyna/polyna_sharing.png")), chosen().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void socialPagesOpenTheAppOrFallBackToTheWeb() {
        // Robolectric starts any intent by default, so these first calls show the app-targeted
        // intents; the page intent uses the numeric id, not the page name.
        GameMain.getShareable().openInstagram("polyna");
        Intent app = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.instagram.android", app.getPackage());
        assertEquals(Uri.parse("http://instagram.com/_u/polyna"), app.getData());
        GameMain.getShareable().openFacebookPage("polynapage", "123");
        app = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.facebook.katana", app.getPackage());
        assertEquals(Uri.parse("fb://page/123"), app.getData());

        // without the apps only the web pages can be started
        shadowOf(launcher.getApplication()).checkActivities(true);
        for (String web : new String[]{"http://instagram.com/polyna", "https://www.facebook.com/polynapage"}) {
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new android.content.pm.ActivityInfo();
            browser.activityInfo.packageName = "browser";
            browser.activityInfo.name = "Browser";
            shadowOf(launcher.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        }
        GameMain.getShareable().openInstagram("polyna");
        assertEquals(Uri.parse("http://instagram.com/polyna"), shadowOf(launcher).getNextStartedActivity().getData());
        GameMain.getShareable().openFacebookPage("polynapage", "123");
        assertEquals(Uri.parse("https://www.facebook.com/polynapage"), shadowOf(launcher).getNextStartedActivity().getData());
    }

    @Test
    public void facebookPageUrlNeedsTheEnabledApp() {
        // getFacebookPageURL gives the app Uri only when the app is both installed and enabled;
        // installed but disabled still gives the web address.
        Share share = (Share) GameMain.getShareable();
        assertEquals("https://www.facebook.com/polynapage", share.getFacebookPageURL("polynapage", "123"));
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        facebook.applicationInfo.enabled = false;
        shadowOf(launcher.getPackageManager()).installPackage(facebook);
        assertEquals("https://www.facebook.com/polynapage", share.getFacebookPageURL("polynapage", "123"));
        facebook.applicationInfo.enabled = true;
        shadowOf(launcher.getPackageManager()).installPackage(facebook);
        assertEquals("fb://page/123", share.getFacebookPageURL("polynapage", "123"));
    }

    @Test
    public void adsAreSetUpOnTheUiThreadThenShownAfterALoad() {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The launcher's ad callbacks report on standard error, so err is redirected into a buffer
        // and restored in finally even when an assertion fails.
        System.setErr(new PrintStream(log, true));
        List<Boolean> ranOnUiThread = new ArrayList<>();
        try {
            // The follow-up records whether it ran on the main thread; idling the main looper lets
            // the posted initialisation and its completion run.
            GameMain.getAdShowable().initAds(() -> ranOnUiThread.add(Looper.myLooper() == Looper.getMainLooper()));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of(true), ranOnUiThread);
            assertTrue(log.toString().contains("Unity Ads initialization completed"));

            GameMain.getAdShowable().showVideoAd();
        } finally {
            System.setErr(err);
        }
        String shown = log.toString();
        assertTrue(shown.contains("onUnityAdsShowStart: rewardedVideo"));
        // The completion line for the rewarded video must appear after its start line.
        assertTrue(shown.indexOf("onUnityAdsShowComplete: rewardedVideo") > shown.indexOf("onUnityAdsShowStart"));
    }

    @Test
    public void networkCountsOnlyWhenANetworkIsActive() {
        assertTrue(GameMain.isNetworkConnected());
        ConnectivityManager cm = (ConnectivityManager) launcher.getSystemService(ConnectivityManager.class);
        // The default shadow reports an active network; with no active network info the answer
        // flips to false.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(GameMain.isNetworkConnected());
    }
}
