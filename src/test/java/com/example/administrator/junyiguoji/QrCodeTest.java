/*
 * Covers the bridge's scan and image-save calls. Scans need the camera permission and start the
 * scanner for a result, and a scan result is written into the page by two javascript: loads.
 * Saving a QR image downloads it, stores it as a PNG and notifies the media scanner. A recording
 * WebView shadow keeps every loaded URL, so the injected script text can be compared exactly.
 */
package com.example.administrator.junyiguoji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.webkit.WebView;

import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * Replaces the default WebView shadow for every test in this class, so the activity's web view
 * records its loads.
 */
@Config(shadows = QrCodeTest.RecordingWebView.class)
public class QrCodeTest extends AppTestBase {
    /** A web view that keeps every URL it is asked to load. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Every URL in order; the test clears the list before the scan result, so earlier loads
         * don't count.
         */
        final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            // Calling super keeps the standard shadow's last-loaded URL up to date.
            super.loadUrl(url);
        }
    }

    private IntentForResult nextScan() {
        IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner is started with request code 120.
        assertEquals(120, scan.requestCode);
        return scan;
    }

    @Test
    public void scanResultReachesThePageEscaped() {
        bridge.appScan();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Without the camera, appScan only requests the permission. The prompt starts for result
        // with code 100, and no scanner follows.
        assertEquals(100, shadowOf(activity).getNextStartedActivityForResult().requestCode); // the system's permission prompt
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        grant(Manifest.permission.CAMERA);
        bridge.appScan();
        IntentForResult scan = nextScan();
        ZxingConfig config = (ZxingConfig) scan.intent.getSerializableExtra("zxingConfig");
        // The scanner config has bottom layout, beep, shake, album and flash light all switched
        // on.
        assertTrue(config.showbottomLayout && config.playBeep && config.shake && config.showAlbum && config.showFlashLight);
        // A plain appScan passes an empty url extra; transferScan passes its argument.
        assertEquals("", scan.intent.getStringExtra("url"));

        List<String> loaded = ((RecordingWebView) Shadow.extract(webView)).loaded;
        loaded.clear();
        // The scanned content holds a backslash, a single quote, a newline and a carriage return.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("codedContent", "a\\b'c\nd\re"));
        // Each special character is backslash-escaped so the text survives inside the
        // single-quoted JS string. The backslash is doubled, the quote gains a backslash, and the
        // newline and carriage return become backslash-n and backslash-r. keyStoreScanResult is
        // loaded before appScanResult.
        assertEquals(List.of("javascript:keyStoreScanResult('a\\\\b\\'c\\nd\\re')", "javascript:appScanResult('a\\\\b\\'c\\nd\\re')"), loaded);

        bridge.transferScan("https://www.storefront.example/transfer");
        scan = nextScan();
        assertEquals("https://www.storefront.example/transfer", scan.intent.getStringExtra("url"));
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        // A cancelled scan loads nothing, so only the two earlier loads remain.
        assertEquals(2, loaded.size());
    }

    @Test
    public void urlScansWithoutCameraAskForItInAToast() {
        bridge.appScan("u");
        // Without the camera, both url-taking scans answer with this toast.
        assertEquals("请在App打开时允许相机权限", ShadowToast.getTextOfLatestToast());
        // Resetting makes the next assertion see addressScan's own toast, not the one just
        // checked.
        ShadowToast.reset();
        bridge.addressScan("u");
        assertEquals("请在App打开时允许相机权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveQrcodeImgWritesThePngToDownloadsAndTheGallery() throws Exception {
        bridge.saveQrcodeImg("http://www.storefront.example/qr.png");
        // Without write storage, the first call only requests it.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Running AsyncTasks inline makes the download and the save finish before the next
        // assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Bitmap qr = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        qr.eraseColor(Color.BLACK);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        qr.compress(Bitmap.CompressFormat.PNG, 100, png);
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
            // The second queued response, a 404, serves the failing save below.
            server.enqueue(new MockResponse().setResponseCode(404));
            bridge.saveQrcodeImg(server.url("/qr/shop.png").toString());
            assertEquals("图片保存到相册成功", ShadowToast.getTextOfLatestToast());
            File[] saved = new File(Environment.getExternalStorageDirectory(), "Download").listFiles();
            assertEquals(1, saved.length);
            // The saved file's name is digits followed by .png.
            assertTrue(saved[0].getName().matches("\\d+\\.png"));
            byte[] head = Files.readAllBytes(saved[0].toPath());
            // A PNG file starts with one signature byte followed by the letters PNG, so bytes 1 to
            // 3 prove the file was written as a PNG.
            assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
            Intent scanned = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scanned.getAction());
            // The media scanner broadcast names the saved file's absolute path.
            assertEquals(saved[0].getAbsolutePath(), scanned.getData().getPath());

            ShadowToast.reset();
            bridge.saveQrcodeImg(server.url("/qr/gone.png").toString());
            // The 404 is the second request the server saw.
            assertEquals(2, server.getRequestCount());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("保存失败！"));
        }
    }
}
