// Stand-in for the Android support library's ActivityCompat (not served by any registry here):
// hands on to the framework's own call.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
    /**
     * Needs API 23 here; the support library also serves older devices.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
