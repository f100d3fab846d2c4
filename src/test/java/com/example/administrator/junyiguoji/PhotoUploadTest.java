/*
 * Plays the page's file input against the activity's web chrome client. A dialog offers gallery
 * and camera. Depending on the permissions granted, the activity asks for storage or camera,
 * starts the picker or the camera, or offers the settings screen. Each finished chooser round
 * appends one answer, a Uri array or null, to answers, so tests read answers by position in call
 * order.
 */
package com.example.administrator.junyiguoji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoUploadTest extends AppTestBase {
    /**
     * Whatever the page's ValueCallback receives, null included, in order of arrival.
     */
    private final List<Uri[]> answers = new ArrayList<>();

    /** The page's file input: returns the 图库/相机 dialog, if one came up. */
    private AlertDialog choose() {
        // answers::add stands in for the page's callback, and the chooser params are null.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answers::add, null);
        // The cast lets a null through, and the no-SD-card test expects null.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void pick(int item) {
        // Item 0 is the gallery and item 1 the camera.
        shadowOf(choose()).clickOnItem(item);
    }

    private String[] lastRequested() {
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    }

    private void answerPermissions(int requestCode, int result) {
        // Answers every permission of the latest request with the same result, under the given
        // request code.
        String[] asked = lastRequested();
        int[] results = new int[asked.length];
        Arrays.fill(results, result);
        activity.onRequestPermissionsResult(requestCode, asked, results);
    }

    @Test
    public void galleryPickReachesThePage() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With both storage permissions granted, the gallery item opens the system picker at once.
        pick(0);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, answers.get(0));

        pick(0);
        // A cancelled pick still answers the page, with null, as the second entry.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(answers.get(1));
    }

    @Test
    public void noSdCardShowsAToastAndNoDialog() {
        // Setting the state to unmounted here overrides the mounted state from the base class, for
        // this test only.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertNull(choose());
        assertEquals("未检测到SD卡", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogOffersGalleryAndCameraAndCancelAnswersNull() {
        AlertDialog dialog = choose();
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals("图库", shadow.getItems()[0].toString());
        assertEquals("相机", shadow.getItems()[1].toString());
        // The cancel callback is delivered through the main looper, so the looper is idled before
        // answers are counted.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    @Test
    public void eitherItemWithoutStorageAsksForStorageAndCamera() {
        for (int item = 0; item < 2; item++) {
            pick(item);
            // Without storage, both items ask for write storage and camera together, under request
            // code 100.
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, lastRequested());
            // The denial answers the pending callback with null, so the answer's index matches
            // item: 0, then 1.
            answerPermissions(100, PackageManager.PERMISSION_DENIED);
            assertNull(answers.get(item));
        }
    }

    @Test
    public void galleryWithReadDeniedOffersTheSettingsScreen() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pick(0);
        // With write granted and read missing, the gallery asks only for read, under request code
        // 10002.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, lastRequested());
        answerPermissions(10002, PackageManager.PERMISSION_DENIED);
        assertNull(answers.get(0));

        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("权限申请", shadowOf(tip).getTitle().toString());
        // Dropping the intents started earlier, such as the permission prompt, makes the next
        // started activity the settings screen.
        shadowOf(activity).clearNextStartedActivities();
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button click takes effect only once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void cameraAsksForCameraThenShotReachesThePage() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage granted, the camera item asks only for the camera.
        pick(1);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, lastRequested());
        // This denial puts null in answers[0], so the shot below lands at index 1 and the
        // cancelled retake at index 2.
        answerPermissions(100, PackageManager.PERMISSION_DENIED);

        grant(Manifest.permission.CAMERA);
        pick(1);
        IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera is started with request code 1 and gets its output URI in EXTRA_OUTPUT.
        assertEquals(1, shot.requestCode);
        assertTrue(shot.intent.hasExtra(MediaStore.EXTRA_OUTPUT));
        // No data intent comes back; the answer comes from the output location chosen before the
        // camera started.
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertTrue(answers.get(1)[0].getPath().contains("/BigMoney/Images/"));

        pick(1);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(answers.get(2));
    }
}
