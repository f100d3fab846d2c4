/*
 * Hosts the store's web front end in an AgentWeb view and connects it to native features: file
 * picking and camera capture for page uploads, QR scanning, dialing, clipboard reads, saving
 * images to the gallery, and WeChat app payment. Page script calls native code through
 * JSInterface, registered under the name "android". Most bridge methods start an activity, a
 * permission request or a background task. Their results come back through
 * onRequestPermissionsResult or onActivityResult, which can push scan text into the page as
 * javascript calls. Pending page upload requests wait in the ValueCallback fields until the cancel
 * listener, the permission result, the photo helper or onActivityResult completes them and sets
 * them to null. A two-kind, three-step guide overlay is driven by the type and page fields and is
 * shown at most once per kind, tracked by shared-preference flags.
 */
package com.example.administrator.junyiguoji;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.administrator.junyiguoji.Utils.FileUtils;
import com.example.administrator.junyiguoji.Utils.LQRPhotoSelectUtils;
import com.example.administrator.junyiguoji.Utils.PayBean;
import com.example.administrator.junyiguoji.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import okhttp3.Call;
import okhttp3.Response;

public class MainActivity extends Activity {
    private AgentWeb mWebView;
    private ViewGroup mViewParent;
    /**
     * Image decoded by SaveImage on its background thread. It is reset to null before each
     * download and then written both to a file and to the gallery.
     */
    private Bitmap bm;
    private RelativeLayout iv_imgh;
    private IWXAPI api;
    /**
     * Screen size in pixels, read once in onCreate. Only height is used afterwards, to scale the
     * guide spacer viewheigh for each guide step.
     */
    private int width,height;
    private LQRPhotoSelectUtils mLqrPhotoSelectUtils;
    /**
     * File Uri of the latest camera output, set by openCamera. On Android 7.0 and above the camera
     * writes through a MediaStore content Uri, but onActivityResult still hands this file Uri to
     * the page.
     */
    private Uri cameraUri;
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_CODE_SCAN = 120;
    private ImageView iv_1;
    /**
     * URL of the image to save. saveQrcodeImg sets it on the bridge thread and SaveImage reads it
     * later, so each new call replaces the target of any save not yet started.
     */
    private String imgurl = "";
    private RelativeLayout ll_guide;
    private String imagePaths = "";
    /**
     * Step of the guide overlay: 0 shows the first image, each tap on ll_guide_below adds one, and
     * any value of 3 or more hides the overlay. Every place that opens or skips the guide resets
     * it to 0.
     */
    private int page = 0;
    //引导类型：0为AI引导，1为注册引导
    int type = 0;
    private LinearLayout viewheigh;
    /**
     * Layout params object of viewheigh, kept and changed in place. Each height change has to be
     * followed by setLayoutParams, otherwise the view is not re-laid out.
     */
    private LinearLayout.LayoutParams linearParams;
    private LinearLayout ll_guide_below;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x5);
        // Display.getWidth/getHeight give the usable display size in pixels. The guide spacer
        // heights below are integer fractions of this height.
        width = this.getWindowManager().getDefaultDisplay().getWidth();
        height = this.getWindowManager().getDefaultDisplay().getHeight();
        mViewParent = findViewById(R.id.webView1);
        iv_imgh = findViewById(R.id.iv_imgh);
        iv_1 = findViewById(R.id.iv_1);
        // When the photo helper finishes, its output Uri goes to whichever chooser callback is
        // pending: wrapped in an array for the Lollipop-style callback, bare for the older one.
        // Both fields are then nulled so one pick can't be delivered twice.
        mLqrPhotoSelectUtils = new LQRPhotoSelectUtils(MainActivity.this, new LQRPhotoSelectUtils.PhotoSelectListener() {
            @Override
            public void onFinish(File outputFile, Uri outputUri) {
                Log.i("asdasdasds",outputUri.toString());
                if (null != mUploadMessage5) {
                    mUploadMessage5.onReceiveValue(new Uri[]{outputUri});
                }
                mUploadMessage5 = null;
                if (null != mUploadMessage) {
                    mUploadMessage.onReceiveValue(outputUri);
                }
                mUploadMessage = null;
            }
        },false);

        //注册微信支付
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // createWXAPI and registerApp use the same app id. The resulting api object is kept in a
        // field and later used by onlinePay to send the payment request.
        api.registerApp("YOUR_WECHAT_APP_ID");
        ll_guide = findViewById(R.id.ll_guide);
        ll_guide.setVisibility(View.GONE);
        viewheigh = findViewById(R.id.viewheigh);
        // The skip control closes the guide at any step and resets page. It sets the shown flag
        // for the current type, so the JS bridge will not open that guide again.
        findViewById(R.id.iv_hint_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_guide.setVisibility(View.GONE);
                page = 0;
                if (type == 0){
                    SharedPreferencesUtils.setParam(MainActivity.this, "ai", true);
                }
                if (type == 1){
                    SharedPreferencesUtils.setParam(MainActivity.this, "gudie", true);
                }
            }
        });

        // Starting spacer height for the registration guide is 9/50 of the screen height, for
        // example 2000 px gives 360 px. guidePage applies the same value each time it opens the
        // guide.
        linearParams = (LinearLayout.LayoutParams) viewheigh.getLayoutParams(); //取控件viewheigh当前的布局参数
        linearParams.height = height*9/50;
        viewheigh.setLayoutParams(linearParams);
        ll_guide_below = findViewById(R.id.ll_guide_below);

        ll_guide_below.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the lower area advances the guide. For a 2000 px screen, type 1 sets the
                // spacer to 180 px on step 1 and 1080 px on step 2, and type 0 sets it to 440 px
                // on both steps. The third tap hides the overlay in either case.
                page+=1;
                if (type == 1){
                    if (page == 1){
                        linearParams.height = height*9/100;
                        viewheigh.setLayoutParams(linearParams);
                        iv_1.setBackgroundResource(R.mipmap.zc21);
                    }else if (page == 2){
                        linearParams.height = height*54/100;
                        viewheigh.setLayoutParams(linearParams);
                        iv_1.setBackgroundResource(R.mipmap.zc31);
                    }else{
                        ll_guide.setVisibility(View.GONE);
                    }
                }else{
                    if (page == 1){
                        iv_1.setBackgroundResource(R.mipmap.aizyy21);
                        linearParams.height = height*22/100;
                        viewheigh.setLayoutParams(linearParams);
                    }else if (page == 2){
                        linearParams.height = height*22/100;
                        viewheigh.setLayoutParams(linearParams);
                        iv_1.setBackgroundResource(R.mipmap.aizyy31);
                    }else{
                        ll_guide.setVisibility(View.GONE);
                    }
                }

            }
        });

        // init must run after the views above are found, because it attaches the web view to
        // mViewParent.
        init();
    }

    private void init() {
        // Builds the web view inside webView1 with a transparent progress bar, an error page and
        // strict security checks. Links to other apps are blocked and unknown schemes are
        // intercepted. The two clients and JSInterface (exposed to script as "android") are
        // attached here, and the start page is loaded before returning.
        mWebView = AgentWeb.with(this)
                .setAgentWebParent(mViewParent, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(getResources().getColor(R.color.transparent),-1)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)//不允许打开其他应用
                .interceptUnkownUrl() //拦截找不到相关页面的Scheme
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(webviewclient)
                .addJavascriptInterface("android", new JSInterface())
                .createAgentWeb()
                .ready()
                .go("https://www.storefront.example");

        // These settings are read from the AgentWeb instance just created, so they only take
        // effect after createAgentWeb. JavaScript and DOM storage are required for the bridge and
        // the page to work. The cache, database and geolocation stores go into private app
        // directories.
        WebSettings webSettings = mWebView.getAgentWebSettings().getWebSettings();
        //允许访问文件
        webSettings.setAllowFileAccess(true);
        //适应视窗大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //使用宽视口
        webSettings.setUseWideViewPort(true);
        //是否支持多窗口
        webSettings.setSupportMultipleWindows(false);
        //web缓存开启
        webSettings.setAppCacheEnabled(true);
        //启用DOM storage API.
        webSettings.setDomStorageEnabled(true);
        //放不放大
        webSettings.setBuiltInZoomControls(false);
        // set support zoom
        webSettings.setSupportZoom(false);
        // set display zoom control invisible
        webSettings.setDisplayZoomControls(false);
        //是否运行js
        webSettings.setJavaScriptEnabled(true);
        //定位
        webSettings.setGeolocationEnabled(true);
        //缓存大小
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        //应用缓存
        webSettings.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
        //数据库缓存
        webSettings.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
        //定位缓存
        webSettings.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        mWebView.getWebCreator().getWebView().setVerticalScrollbarOverlay(false);
        mWebView.getWebCreator().getWebView().setHorizontalScrollBarEnabled(false);//隐藏水平滚动条


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb gets the key event first. The activity's default handling runs only when
        // AgentWeb does not consume it.
        if (mWebView != null && mWebView.handleKeyEvent(keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Pending file-chooser callbacks from the page. mUploadMessage5 is the Uri[] form filled by
     * onShowFileChooser. Every completion path sends a value or null and then clears the field, so
     * no callback is answered twice.
     */
    ValueCallback<Uri> mUploadMessage;
    ValueCallback<Uri> mUploadMessagesAboveL;
    ValueCallback<Uri[]> mUploadMessage5;

    /**
     * Opens a gallery/camera choice dialog for a pending page upload. Cancelling the dialog routes
     * through ReOnCancelListener, which answers every pending callback with null.
     */
    private void selectImage() {
        // When FileUtils.checkSDcard fails, the cancel logic runs directly with a null dialog. The
        // page then gets an empty result instead of a chooser that never returns.
        if (!FileUtils.checkSDcard(this)) {
            new ReOnCancelListener().onCancel(null);
            return;
        }
        String[] selectPicTypeStr = {"图库","相机"};
        new AlertDialog.Builder(this).setOnCancelListener(new ReOnCancelListener()).setItems(selectPicTypeStr,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Without storage permission both storage and camera permission are
                        // requested and the current pick is abandoned. onRequestPermissionsResult
                        // then answers the remaining callback with null, so the user has to start
                        // the upload again.
                        if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (mUploadMessage != null) {
                                mUploadMessage.onReceiveValue(null);
                            }
                            mUploadMessage = null;
                            //申请WRITE_EXTERNAL_STORAGE权限
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA},
                                    100);
                            return;
                        }else {
                            // Item 0 is the gallery and item 1 the camera, matching the order of
                            // selectPicTypeStr.
                            switch (which) {
                                case 0:
                                    chosePicture();
                                    break;
                                case 1:
                                    // The camera branch also needs CAMERA permission. When it is
                                    // missing, the pick is abandoned in the same way as above.
                                    if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                        if (mUploadMessage != null) {
                                            mUploadMessage.onReceiveValue(null);
                                        }
                                        mUploadMessage = null;
                                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA},
                                                100);
                                        return;
                                    }
                                    openCamera();
                                    break;
                            }
                        }
                    }

                }).show();
    }
    private void openCamera() {
        //跳转到照相的意图
        Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Photo path under external storage, named by the current time in milliseconds, so each
        // capture gets a new file.
        imagePaths = Environment.getExternalStorageDirectory().getPath() + "/BigMoney/Images/"
                + System.currentTimeMillis() + ".jpg";
        //存储图片的文件
        File outImage = new File(imagePaths);
        // A file already at that path is deleted. Otherwise the parent directories are created,
        // since the camera app cannot write into a folder that does not exist.
        if (outImage.exists()) {
            outImage.delete();
        } else {
            outImage.getParentFile().mkdirs();
        }
        cameraUri = Uri.fromFile(outImage);//获取文件的Uri
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            //小于7.0
            intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);//更改系统默认存储路径
            intentPhoto.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);//视频质量
        } else {
            //7.0及以上 适配
            ContentValues contentValues = new ContentValues(1);
            // Storing the absolute path in DATA makes the MediaStore entry refer to outImage, so
            // the photo still ends up at imagePaths.
            contentValues.put(MediaStore.Images.Media.DATA, outImage.getAbsolutePath());
            Uri uri = getApplication().getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        // The result returns to onActivityResult under REQUEST_CAMERA, where cameraUri is
        // delivered to the page.
        startActivityForResult(intentPhoto, REQUEST_CAMERA);
    }
    /**
     * Answers all three callback fields with null and clears them. This is used when the chooser
     * dialog is cancelled and when no SD card is available.
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
            if (mUploadMessagesAboveL != null) {
                mUploadMessagesAboveL.onReceiveValue(null);
                mUploadMessagesAboveL = null;
            }
            if (mUploadMessage5 != null) {
                mUploadMessage5.onReceiveValue(null);
                mUploadMessage5 = null;
            }
        }
    }
    /**
     * PermissionGen checks storage permissions under code 10002. Once granted it calls
     * selectPhoto, and on denial showTip2.
     */
    private void chosePicture() {
        PermissionGen.needPermission(MainActivity.this, 10002, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }


    /**
     * PermissionGen calls this when request code 10001 is granted. The photo helper's result then
     * reaches the listener set in onCreate.
     */
    @PermissionSuccess(requestCode = 10001)
    private void takePhoto() {
        //拍照
        mLqrPhotoSelectUtils.takePhoto();
    }

    /**
     * Runs on a granted 10002 request and opens the photo helper's gallery picker.
     */
    @PermissionSuccess(requestCode = 10002)
    private void selectPhoto() {
        //选取图片
        mLqrPhotoSelectUtils.selectPhoto();
    }

    /**
     * Denial handlers for codes 10001 and 10002. Both show the dialog that points the user to the
     * app's settings page.
     */
    @PermissionFail(requestCode = 10001)
    private void showTip1() {
        showDialog();
    }

    @PermissionFail(requestCode = 10002)
    private void showTip2() {
        showDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionGen dispatches the result to the annotated methods first. Afterwards every
        // permission result, whatever its code, answers any pending chooser callbacks with null
        // and clears them.
        PermissionGen.onRequestPermissionsResult(MainActivity.this, requestCode, permissions, grantResults);
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
        }
        mUploadMessage = null;
        if (mUploadMessage5 != null) {
            mUploadMessage5.onReceiveValue(null);
        }
        mUploadMessage5 = null;
    }

    /**
     * Explains that camera and storage permissions are required. "去设置" opens this app's details
     * page in system settings, and "取消" only closes the dialog.
     */
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("权限申请");
        builder.setMessage("在设置-应用-虎嗅-权限 中开启相机、存储权限，才能正常使用拍照或图片选择功能");
        builder.setPositiveButton("去设置",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // 跳转到应用详情页（权限）
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package: URI selects this app's own details page in the system
                        // settings.
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }

    /**
     * Chrome client shared with AgentWeb. It hides the splash image iv_imgh once loading reaches
     * 100 and takes over file input from the page.
     */
    WebChromeClient mWebChromeClient = new WebChromeClient(){
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress == 100){
                iv_imgh.setVisibility(View.GONE);
            }
        }
        @Override
        public boolean onShowFileChooser(WebView webView,ValueCallback<Uri[]> filePathCallback,  FileChooserParams fileChooserParams){
            // Keeps the page's callback and opens the selection dialog. Returning true tells
            // WebView that the app will answer the callback itself, which the completion paths
            // above always do.
            mUploadMessage5 = filePathCallback;
            selectImage();
            return true;
        }

        private View myNormalView;
        private View myVideoView;


        @Override
        public void onHideCustomView() {

            if (myVideoView != null) {
                ViewGroup viewGroup = (ViewGroup) myVideoView.getParent();
                viewGroup.removeView(myVideoView);
                viewGroup.addView(myNormalView);
            }

        }
    };
    WebViewClient webviewclient=new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // A WeChat pay deep link is handed to the system. If no activity can handle it,
            // startActivity throws, and the catch goes back one page and suggests installing
            // WeChat or paying by the other method.
            if (url.startsWith("weixin://wap/pay?")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    view.goBack();
                    Toast.makeText(MainActivity.this,"系统检测未安装微信，请先安装微信或者用支付宝支付",Toast.LENGTH_SHORT).show();
                    return true;
                }
            } else if ("https".equals(uri.getScheme()) && "www.storefront.example".equals(uri.getHost())) {
                // HTTPS URLs on the storefront host load in place. A match needs both the scheme
                // and the exact host, so a subdomain or plain http falls through to the next
                // branch.
                view.loadUrl(url);
                return true;
            } else if (url.startsWith("http") || url.startsWith("https")) {
                // Any other http or https URL opens in an external viewer. The "http" prefix
                // already covers "https".
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return true;
            } else {
                // All other schemes are swallowed: nothing is loaded and nothing is launched.
                return true;
            }
        }


    };
    final Handler mHandler = new Handler();
    Runnable r = new Runnable() {
        public void run() {
            iv_imgh.setVisibility(View.GONE);
        }
    };
    public class JSInterface {
        @JavascriptInterface
        public void judge(){
        }
        /**
         * urlJump opens the given URL in WebviewActivity, passed as the "url" extra.
         */
        @JavascriptInterface
        public void urlJump(final String url){
            Log.i("sadasdasdasd",url+"00");
            startActivity(new Intent(MainActivity.this, WebviewActivity.class).putExtra("url",url));
        }

        /**
         * aiGuidePage opens the AI guide only if the "ai" flag is not yet set. The flag is set in
         * the same step, so the guide appears at most once even if the user never taps through it.
         */
        @JavascriptInterface
        public void aiGuidePage(){
            Log.i("sadasdasdasd","100");
            if (!(boolean) SharedPreferencesUtils.getParam(MainActivity.this,"ai",false)){
                // View changes must run on the UI thread, while bridge methods are called on a
                // WebView worker thread, so the work is posted with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        type = 0;
                        // Spacer at 11/50 of the screen height for the first AI step, for example
                        // 440 px on a 2000 px screen.
                        linearParams.height = height*11/50;
                        viewheigh.setLayoutParams(linearParams);
                        ll_guide.setVisibility(View.VISIBLE);
                        iv_1.setBackgroundResource(R.mipmap.aizyy11);
                        page = 0;
                        if (type == 0){
                            SharedPreferencesUtils.setParam(MainActivity.this, "ai", true);
                        }
                        if (type == 1){
                            SharedPreferencesUtils.setParam(MainActivity.this, "gudie", true);
                        }
                    }
                });
            }

        }
        /**
         * Registration guide, handled the same way as aiGuidePage but with type 1, the "gudie"
         * flag and the zc11 image.
         */
        @JavascriptInterface
        public void guidePage(){
            if (!(boolean) SharedPreferencesUtils.getParam(MainActivity.this,"gudie",false)){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        type = 1;
                        linearParams.height = height*9/50;
                        viewheigh.setLayoutParams(linearParams);
                        iv_1.setBackgroundResource(R.mipmap.zc11);
                        ll_guide.setVisibility(View.VISIBLE);
                        page = 0;
                        if (type == 0){
                            SharedPreferencesUtils.setParam(MainActivity.this, "ai", true);
                        }
                        if (type == 1){
                            SharedPreferencesUtils.setParam(MainActivity.this, "gudie", true);
                        }
                    }
                });
            }
        }
        @JavascriptInterface
        public void teaGardenGuide(){}

        /**
         * Opens the QR scanner with a bottom bar, beep, vibration, album and flashlight enabled.
         * Without camera permission it only requests the permission, so the page has to call again
         * after it is granted.
         */
        @JavascriptInterface
        public void appScan(){
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA},
                        100);
            }else {
                Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
                ZxingConfig config = new ZxingConfig();
                config.setShowbottomLayout(true);//底部布局（包括闪光灯和相册）
                config.setPlayBeep(true);
                config.setShake(true);
                config.setShowAlbum(true);
                config.setShowFlashLight(true);//闪光灯
                intent.putExtra("zxingConfig", config);
                intent.putExtra("url", "");
                startActivityForResult(intent, REQUEST_CODE_SCAN);
            }

        }
        /**
         * Opens the dialer with the number filled in. If CALL_PHONE has not been granted, it only
         * requests the permission and dials nothing on this call.
         */
        @JavascriptInterface
        public void dialPhone(String phone){
            Log.i("dasdasdasd",phone);
            if (ActivityCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CALL_PHONE},
                        100);
            }else{
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
                startActivity(intent);

            }
        }
        /**
         * Stores the image URL for SaveImage. With storage permission it starts the download at
         * once; otherwise it only requests the permission, and a later call is needed.
         */
        @JavascriptInterface
        public void saveQrcodeImg(String url){
            imgurl = url;
            if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //申请WRITE_EXTERNAL_STORAGE权限
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        100);
            }else {
                new SaveImage().execute();
            }
        }
        @JavascriptInterface
        public void clearCache(){
            Log.i("asdasdasdasd","11111");
        }
        //微信支付
        @JavascriptInterface
        public void onlinePay(Object c,Object md,Object orderId,Object ids,Object cart,Object money,Object bzf,String sessionId){
            // Starts a WeChat app payment. Each value is turned into a string with +"", so a null
            // argument is sent as "null". The session id is sent both as a header and as the
            // PHPSESSID cookie.
            Log.e("man5", "https://admin.storefront.example/index/Red/xsPay");

            OkHttpUtils.get("https://admin.storefront.example/index/Red/xsPay")
                    .params("c", c+"")										//c参数
                    .params("md", md+"")								    	//md参数
                    .params("order_id", orderId+"")					    	//order_id参数
                    .params("ids", ids + "")									//ids参数
                    .params("cart",cart + "")									//cart参数
                    .params("money", money+"")									//money参数
                    .params("bzf", bzf +"")									//bzf参数
                    .headers("sessionId", sessionId+"")//添加sessionId请求头
                    .headers("Cookie", "PHPSESSID=" + sessionId)//添加cookie
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                Log.i("USER_NEWS_TYPEs",s+"");

                                // The reply is parsed as PayBean. A malformed body or a missing
                                // data object throws, and the catch shows the "支付失败" toast.
                                PayBean payBean = new Gson().fromJson(s,new TypeToken<PayBean>() {}.getType());


                                // The server message is always shown first. On a non-200 status
                                // the else branch shows it a second time.
                                Toast.makeText(MainActivity.this,payBean.getMessage()+"",Toast.LENGTH_SHORT).show();

                                // Status 200 means the data block holds the signed order fields.
                                // They are copied one by one into a PayReq and passed to the
                                // WeChat API registered in onCreate.
                                if (payBean.getStatus() == 200){
                                    PayReq req = new PayReq();
                                    Log.e("man6","----------------------------------------------------------------------------------------------------");
                                    req.appId = payBean.getData().getAppid();
                                    System.out.println(payBean.getData().getAppid());
                                    req.partnerId = payBean.getData().getPartnerid();
                                    System.out.println(payBean.getData().getPartnerid());
                                    req.prepayId = payBean.getData().getPrepayid();
                                    System.out.println(payBean.getData().getPrepayid());
                                    req.nonceStr = payBean.getData().getNoncestr();
                                    req.timeStamp = payBean.getData().getTimestamp();
                                    req.packageValue = payBean.getData().getPackageX();
                                    req.sign = payBean.getData().getSign();
                                    req.extData = "app data"; // optional
                                    api.sendReq(req);
                                }else{
                                    Toast.makeText(MainActivity.this,payBean.getMessage(),Toast.LENGTH_SHORT).show();

                                }


                            } catch (Exception e) {
                                // Any exception while parsing or building the request ends here,
                                // with a generic failure toast.
                                Toast.makeText(MainActivity.this,"支付失败",Toast.LENGTH_SHORT).show();
                            }

                        }
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // Network or HTTP errors are only logged; the user sees no message.
                            super.onError(call, response, e);
                            Log.i("USER_NEWS_TYPEs",e.getMessage()+"");

                        }
                    });
        }
        /**
         * Opens the dialer with the given number without any permission check.
         */
        @JavascriptInterface
        public void dial(String phone){
            System.out.println("8888888888888888888888888888888856"+phone);
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:"+phone));
            startActivity(intent);
        }

        /**
         * Ignores the share fields and only saves the cookie under the "cookie" preference. A null
         * cookie is stored as an empty string.
         */
        @JavascriptInterface
        public void weChatShareFriends(String title,String desc,String link,String cookie){
            Log.i("Sadfasdfsad","cookie received");
            SharedPreferencesUtils.setParam(MainActivity.this,"cookie",cookie==null?"":cookie);
        }
        /**
         * Only requests storage permission when it is missing; no share is carried out here.
         */
        @JavascriptInterface
        public void weChatShareCircle(String title,String link){
            Log.i("Sadfasdfsad",title+"=="+link);
            if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //申请WRITE_EXTERNAL_STORAGE权限
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        100);
            }
        }
        /**
         * This one-argument overload only warns when camera permission is missing and does not
         * open the scanner.
         */
        @JavascriptInterface
        public void appScan(String url){
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(),"请在App打开时允许相机权限",Toast.LENGTH_LONG).show();
            }
        }
        @JavascriptInterface
        public void addressScan(String url){
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(),"请在App打开时允许相机权限",Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Opens the scanner without a camera permission check and passes the page's URL as the
         * "url" extra. The scan text comes back through onActivityResult.
         */
        @JavascriptInterface
        public void transferScan(String url)    {
            Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
            ZxingConfig config = new ZxingConfig();
            config.setShowbottomLayout(true);//底部布局（包括闪光灯和相册）
            config.setPlayBeep(true);
            config.setShake(true);
            config.setShowAlbum(true);
            config.setShowFlashLight(true);//闪光灯
            intent.putExtra("zxingConfig", config);
            intent.putExtra("url",url);
            startActivityForResult(intent, REQUEST_CODE_SCAN);
        }

        /**
         * Hands the URL to any app that can view it. startActivity throws if no activity handles
         * the URL.
         */
        @JavascriptInterface
        public void pdfDownload(String url){
            System.out.println(url);
            Intent intent=new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }

        /**
         * Returns the text of the first clipboard item. An empty clipboard, an empty clip or a
         * non-text item all give "".
         */
        @JavascriptInterface
        public String paste(){
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = cmb.getPrimaryClip();
            CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).getText();
            String content = text == null ? "" : text.toString();
            System.out.println(content);
            return content;
        }
        @JavascriptInterface
        public void isNewVerson2(){
            System.out.println(5566);
        }
        @JavascriptInterface
        public void isNewVerson3(){
            System.out.println(5588);
        }
        @JavascriptInterface
        public void isNewVerson4(){
            System.out.println(5588);
        }
        @JavascriptInterface
        public void isNewVerson5(){
            System.out.println(5588);
        }
        /**
         * Tells the page whether the device runs Android 6.0 (API 23) or later, where permissions
         * are granted at runtime. For example, API 22 returns false.
         */
        @JavascriptInterface
        public boolean appVersion(){
            System.out.println(181);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                System.out.println(182);
                return true;
            }else{
                System.out.println(183);
                return false;
            }
        }

    }
    /**
     * Downloads imgurl on a background thread, decodes it as a bitmap, saves it as PNG under
     * Download, inserts it into the gallery and reports the outcome with a toast on the UI thread.
     */
    private class SaveImage extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            String result = "";
            try {
                String sdCard = Environment.getExternalStorageDirectory().toString();
                File directory = new File(sdCard + "/Download");
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                // The extension is taken from the last dot only if that dot comes after the last
                // slash. For example ".../p/code.jpg" gives ".jpg", while ".../p/code" gives
                // ".png". The content is always PNG-compressed, whatever extension the name gets.
                int end = imgurl.lastIndexOf(".");
                String subImgUrl = end > imgurl.lastIndexOf("/") ? imgurl.substring(end) : ".png";
                File file = new File(sdCard + "/Download/"+new Date().getTime()+subImgUrl);

                URL url = new URL(imgurl);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(20000);
                // bm is cleared so that a bitmap from an earlier save cannot be written again.
                bm = null;
                // The body is read fully into memory, 1024 bytes at a time, before decoding. A
                // sample size of 1 keeps the full resolution.
                if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    try (InputStream inputStream = conn.getInputStream()) {
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while( (len = inputStream.read(buffer)) != -1){
                            baos.write(buffer, 0, len);
                        }
                    }
                    baos.close();
                    byte[] byteArray = baos.toByteArray();
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize=1;
                    opts.inJustDecodeBounds=false;
                    bm = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, opts);
                }
                // try-with-resources closes the stream even if compress or flush throws. Quality
                // 100 makes no difference for the lossless PNG format.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                }
                // The bitmap is also inserted through MediaStore under the title "er.png", besides
                // the file written above.
                MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(),bm,"er.png","");
                //发送保存图片后的广播
                Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // The media scan broadcast asks the system to index the new file, so it shows up
                // in gallery apps.
                intentBc.setData(Uri.fromFile(file.getAbsoluteFile()));
                sendBroadcast(intentBc);
                result = "图片保存到相册成功";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this,"图片保存到相册成功",Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                // Any failure in the steps above becomes "保存失败！" plus the exception message. It is
                // copied into a final local so the Runnable can capture it.
                result = "保存失败！" + e.getLocalizedMessage();
                final String failure = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this,failure,Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // The result string is returned but not used afterwards, since the class does not
            // override onPostExecute.
            return result;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The photo helper sees every result first. Any callback still pending afterwards is
        // either answered in the camera branch or gets null in the last branch.
        mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                Log.i("sadfasdf", "000");
                String content = data.getStringExtra("codedContent");
                //转义后再拼入JS字符串
                String escaped = content == null ? null : content.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
                // The scanned text is escaped before being placed inside a single-quoted JS
                // string. Backslashes are doubled first, so the escapes added afterwards are not
                // doubled again; for example it's becomes it\'s. The result is sent to both
                // keyStoreScanResult and appScanResult, so a page can define either one. A null
                // content is inserted as the text 'null'.
                mWebView.getUrlLoader().loadUrl("javascript:keyStoreScanResult('" + escaped + "')");
                mWebView.getUrlLoader().loadUrl("javascript:appScanResult('" + escaped + "')");
            }
        }else if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_CAMERA){
            // A successful camera capture gives the page cameraUri in the form each callback
            // expects.
            Log.i("sadfasdf", "111");
            if (null != mUploadMessage) {
                mUploadMessage.onReceiveValue(cameraUri);
            }
            mUploadMessage = null;
            if (null != mUploadMessage5) {
                mUploadMessage5.onReceiveValue(new Uri[]{cameraUri});
            }
            mUploadMessage5 = null;
        } else {
            // A cancelled or failed result, or any other request code, answers both pending
            // callbacks with null so the page's file input does not stay waiting.
            if (null != mUploadMessage) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = null;
            if (null != mUploadMessage5) {
                mUploadMessage5.onReceiveValue(null);
            }
            mUploadMessage5 = null;
        }
        // The base method runs last, after the page callbacks have been answered.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
