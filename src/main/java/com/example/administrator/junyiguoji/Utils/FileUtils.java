/*
 * Reports whether external storage is mounted; when it is not, shows a short toast on the given
 * context and returns false.
 */
package com.example.administrator.junyiguoji.Utils;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

public class FileUtils {
    //检查SD卡是否挂载
    public static boolean checkSDcard(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        Toast.makeText(context, "未检测到SD卡", Toast.LENGTH_SHORT).show();
        return false;
    }
}
