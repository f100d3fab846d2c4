/*
 * Gives every test subclass a freshly built MainActivity, its web view and the JavaScript bridge
 * registered under "android", plus a helper that grants runtime permissions.
 */
package com.example.administrator.junyiguoji;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Launches MainActivity and hands the tests its web view and the page's bridge. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    MainActivity activity;
    WebView webView;
    MainActivity.JSInterface bridge;

    @Before
    public void launch() {
        // Storage is reported as mounted before the activity is built, so storage checks pass
        // unless a test changes the state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The web view is the first child of the webView1 container, not the container itself.
        webView = (WebView) ((ViewGroup) activity.findViewById(R.id.webView1)).getChildAt(0);
        bridge = (MainActivity.JSInterface) shadowOf(webView).getJavascriptInterface("android");
    }

    void grant(String... permissions) {
        // Granting on the application shadow makes later permission checks come back granted.
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }
}
