/*
 * Starts whichever activity the manifest names as launcher, resolved at run time from the package
 * manager's launch intent. It then prints the URL its web view last loaded and the class behind
 * the "android" bridge. It asserts nothing; a missing launcher, container or bridge shows up as an
 * exception.
 */
package com.example.administrator.junyiguoji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start under Robolectric, its host here: `mvn test -Dtest=Launch`. Not one of the tests. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Class.forName with asSubclass lets buildActivity take a class known only by name;
        // asSubclass throws if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(R.id.webView1)).getChildAt(0);
        System.out.println("started " + launcher.getSimpleName() + ", loaded " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("bridge \"android\": " + shadowOf(webView).getJavascriptInterface("android").getClass().getName());
    }
}
