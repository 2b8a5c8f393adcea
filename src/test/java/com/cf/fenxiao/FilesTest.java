/*
 * Checks the activity's file handling through Robolectric shadows. Images saved from a long press
 * or a saveImage message must reach the gallery as JPEG, and downloadApk and openbrowser must hand
 * a cached APK to the installer through the file provider. Other openbrowser links must open a
 * view intent, and PayActivity must load its url extra. Background downloads are waited for with
 * await.
 */
package com.cf.fenxiao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView.HitTestResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

// saving images, downloading and installing APKs, opening links in a browser, the pay page
public class FilesTest extends AppTestBase {
    private final ByteArrayOutputStream gallery = new ByteArrayOutputStream();

    // the picture that the activity's resolver inserts first (id 1) is written to this.gallery
    private ShadowContentResolver gallery(MainActivity activity) {
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery);
        return resolver;
    }

    private void awaitJpeg(ShadowContentResolver resolver) throws Exception {
        await(() -> gallery.size() > 0);
        // The pictures are PNG, yet the first insert is expected to be typed image/jpeg.
        assertEquals("image/jpeg", resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
    }

    private boolean longPress(MainActivity activity, int type, String extra) {
        ShadowWebView web = web(activity);
        web.setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        // Feeds a made-up hit test result to the long-click listener and returns its answer, where
        // true means the press was taken.
        return web.getOnLongClickListener().onLongClick(view(activity));
    }

    @Test
    public void longPressOnAnImageSavesItToTheGallery() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = launch(null);
        ShadowContentResolver resolver = gallery(activity);
        // A link is not an image, so the press is left to the WebView.
        assertFalse(longPress(activity, HitTestResult.SRC_ANCHOR_TYPE, "http://localhost/a"));
        // A data URI carries the PNG itself, so no server is needed.
        assertTrue(longPress(activity, HitTestResult.IMAGE_TYPE, "data:image/png;base64," + Base64.encodeToString(png(), Base64.NO_WRAP)));
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The menu offers a single action, and clicking it saves the picture.
        assertEquals(1, menu.getItems().length);
        menu.clickOnItem(0);
        awaitJpeg(resolver);
        int toasts = ShadowToast.shownToastCount();
        // For a blob address the test expects no picture, only one more toast than before.
        assertTrue(longPress(activity, HitTestResult.IMAGE_TYPE, "blob:http://localhost:8080/9a1c"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        await(() -> ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void withoutThePermissionTheSaveGoesThroughPermissionActivity() throws Exception {
        MainActivity activity = launch(null);
        ShadowContentResolver resolver = gallery(activity);
        // The permission is not granted here, so the message first brings up a dialog whose
        // positive button leads to PermissionActivity.
        bridge(activity).postMessage("{\"handlename\":\"saveImage\",\"url\":\"" + serve("/x.png", png()) + "\"}");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The started intent is replayed by hand because Robolectric records started activities
        // without launching them.
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, nextStarted()).setup().get();
        int code = shadowOf(permission).getLastRequestedPermission().requestCode;
        // A denial still finishes PermissionActivity, and the save then goes ahead and writes the
        // JPEG.
        permission.onRequestPermissionsResult(code, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(permission.isFinishing());
        awaitJpeg(resolver);
    }

    private void assertInstalls(MainActivity activity, String handlename, byte[] apk) throws Exception {
        bridge(activity).postMessage("{\"handlename\":\"" + handlename + "\",\"url\":\"" + serve("/" + handlename + "/a.apk", apk) + "\"}");
        // A one-slot array lets the lambda store the intent it saw.
        Intent[] installer = new Intent[1];
        await(() -> (installer[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        Uri uri = installer[0].getData();
        // The APK lands in the cache directory as a.apk and is exposed through the file provider's
        // content URI. Reading it back must give the served bytes.
        assertEquals("content://com.changfeiduanju.fx.fileprovider/cache/a.apk", uri.toString());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(apk, in.readAllBytes());
        }
    }

    @Test
    public void downloadApkAndOpenbrowserInstallAnApkAndOpenbrowserOpensOtherLinks() throws Exception {
        MainActivity activity = launch(null);
        assertInstalls(activity, "downloadApk", new byte[]{80, 75, 3, 4, 1, 2, 3});
        // openbrowser with an address ending in a.apk is handled like downloadApk.
        assertInstalls(activity, "openbrowser", new byte[]{80, 75, 3, 4, 9});
        // Any other openbrowser address becomes a plain view intent.
        bridge(activity).postMessage("{\"handlename\":\"openbrowser\",\"url\":\"https://h5.example/news\"}");
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://h5.example/news", view.getDataString());
    }

    @Test
    public void payPageShowsItsUrl() {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class,
                new Intent(app, PayActivity.class).putExtra("url", "https://pay.example/o/1")).setup().get();
        // The X5 view is the first child of the content frame. getView unwraps it to the platform
        // WebView whose shadow recorded the load.
        View x5 = ((android.view.ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://pay.example/o/1", shadowOf((android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) x5).getView()).getLastLoadedUrl());
    }
}
