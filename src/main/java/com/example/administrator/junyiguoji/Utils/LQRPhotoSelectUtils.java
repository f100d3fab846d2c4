/*
 * Starts the camera or the system image picker from the given activity and, once the activity
 * forwards its result, passes the image's file and content URI to the listener. takePhoto records
 * the output file and the URI it inserted into the media store in fields, so
 * attachToActivityForResult must be called on the same instance. selectPhoto keeps no state
 * because the picker's answer carries the URI.
 */
package com.example.administrator.junyiguoji.Utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照或从图库选取图片，结果交给 PhotoSelectListener
 */
public class LQRPhotoSelectUtils {
    /**
     * attachToActivityForResult uses these request codes to tell a camera result from a picker
     * result; any other code is ignored.
     */
    private static final int REQ_TAKE_PHOTO = 10001;
    private static final int REQ_SELECT_PHOTO = 10002;

    private final Activity mActivity;
    private final PhotoSelectListener mListener;
    private File mOutputFile;
    private Uri mOutputUri;

    public interface PhotoSelectListener {
        void onFinish(File outputFile, Uri outputUri);
    }

    //crop：是否裁剪，本应用传 false，不做裁剪
    public LQRPhotoSelectUtils(Activity activity, PhotoSelectListener listener, boolean crop) {
        mActivity = activity;
        mListener = listener;
    }

    public void takePhoto() {
        // The shot goes into the app's external cache directory. Its path is registered with the
        // media store, and the camera writes through the content URI that the insert returns.
        mOutputFile = new File(mActivity.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Images.Media.DATA, mOutputFile.getAbsolutePath());
        mOutputUri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, mOutputUri);
        mActivity.startActivityForResult(intent, REQ_TAKE_PHOTO);
    }

    public void selectPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        mActivity.startActivityForResult(intent, REQ_SELECT_PHOTO);
    }

    public void attachToActivityForResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result never reaches the listener, so the caller gets no callback
        // at all in that case.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQ_TAKE_PHOTO) {
            mListener.onFinish(mOutputFile, mOutputUri);
        } else if (requestCode == REQ_SELECT_PHOTO) {
            Uri uri = data.getData();
            mListener.onFinish(fileOf(uri), uri);
        }
    }

    //图库返回的 content:// 地址对应的文件
    private File fileOf(Uri uri) {
        // Asks the resolver for the picked image's DATA column; try-with-resources closes the
        // cursor on every path.
        try (Cursor cursor = mActivity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return new File(cursor.getString(0));
            }
        }
        // With no cursor or no row, the URI's path component is taken as the file path.
        return new File(uri.getPath());
    }
}
