// Plain stand-in for the zxing library's camera scanner (a device, not had here): it scans nothing
// and closes, so the caller gets a cancelled scan. A scanner's answer is an Intent with "codedContent".
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
