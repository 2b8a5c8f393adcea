/*
 * Runs an H5 web app inside a full-screen X5 WebView that loads AppConfig.url, with query
 * parameters taken from channel, brand, app version and device. Page script reaches native code
 * through CfJavaScriptInterface, registered as "CfJSInterface". Its postMessage parses a JSON
 * command and dispatches on "handlename" to WeChat sharing, analytics calls, opening a Douyin mini
 * app, APK download and image saving. The volatile appPage flag is recomputed in onPageStarted,
 * and each bridge method checks it, so pages on other hosts get nothing back and their commands
 * are dropped. Image saving is chained through the shared picUrl field: saveImageTips, then a
 * worker thread in saveImage(), then saveImage(String), then saveImageToGallery on the UI thread.
 */
package com.cf.fenxiao;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.ups.JPushUPSManager;
import cn.jpush.android.ups.TokenResult;
import cn.jpush.android.ups.UPSRegisterCallBack;

import com.bytedance.sdk.open.aweme.base.MicroAppInfo;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.bytedance.sdk.open.douyin.model.OpenRecord;
import com.cf.analysis.AnalysisImpl;
import com.cf.analysis.utils.UMAnalysis;
import com.cf.bean.Info;
import com.cf.bean.Message;
import com.cf.bean.OpenInfos;
import com.cf.config.AppConfig;
import com.cf.utils.DeviceInfo;
import com.cf.utils.H5Utils;
import com.cf.utils.WXUtils;
import com.changfeiduanju.fx.R;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    /**
     * Assigned in onCreate before initWebview runs; the WebView clients and bridge registered
     * there read this field, so it must not be replaced afterwards.
     */
    WebView mWebView;


    private boolean isGoWeixin;
    // whether the page shown is on AppConfig.url's host, as the launch's is: only that page is served the bridge
    private volatile boolean appPage = true;
    /**
     * Opened in onCreate as the "webinfo" preferences file and used as the key/value store behind
     * the bridge's saveInfo and getInfo; both calls also check it for null.
     */
    SharedPreferences spf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before loadUrl below, because bridge calls from the first page read
        // spf.
        spf = getSharedPreferences("webinfo", MODE_PRIVATE);
        getSharedPreferences("sinfo", MODE_PRIVATE);
        JPushInterface.setDebugMode(true);
        // Registers with the push service; the callback only logs the token and registration ID,
        // and getPushToken on the bridge reads the registration ID again on each call.
        JPushUPSManager.registerToken(this, "", null, null, new UPSRegisterCallBack() {
            @Override
            public void onResult(TokenResult tokenResult) {
                Log.v("kk", "token is " + tokenResult.getToken());
                Log.v("kk", "" + JPushInterface.getRegistrationID(MainActivity.this));
            }
        });
        Log.v("kk", "brand is " + Build.BRAND);

        // requestWindowFeature has to run before setContentView, otherwise Android throws when the
        // feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.h5_activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // On API 28 and later the content is laid out behind the status bar and into the display
        // cutout. onWindowFocusChanged repeats these settings because the system can clear these
        // visibility flags, for example when the user reveals the bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        mWebView = findViewById(R.id.webview);

        // initWebview installs the clients and the JavaScript bridge, so it must precede loadUrl
        // or the first page would load without them.
        initWebview();
        UMAnalysis.init(this);
        Log.v("kk", "onCreate");
        // appPage starts true, and onPageStarted recomputes it once this load begins, so the
        // launch page gets the bridge.
        String url = getUrl();
        mWebView.loadUrl(url);
        Log.v("show", "onCreate=" + url);
        //read push info

        readInfos(getIntent());
        AnalysisImpl.onCreate(this);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    /**
     * Ends the analytics session opened by UMAnalysis.init in onCreate.
     */
    protected void onDestroy() {
        super.onDestroy();
        Log.v("kk", "onDestory");
        UMAnalysis.exit(this);

    }

    /**
     * Logs every non-empty key of the intent extras. getString returns null for non-string values,
     * so those appear as "null" in the log.
     */
    private void readInfos(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Set<String> keySet = bundle.keySet();
            for (String key : keySet) {
                if (!TextUtils.isEmpty(key)) {
                    String value = bundle.getString(key);
                    Log.v("kk", "pushinfo:key:" + key + "value:" + value);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.v("kk", "onNewIntent");
        readInfos(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isGoWeixin && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            Log.v("kk", "goback");
            isGoWeixin = false;
        }
        AnalysisImpl.onResume(this);
    }

    /**
     * Builds the launch URL from AppConfig.url plus "?". For example, agent "a1", brandId "4" and
     * version code 12 give "?channel_id=a1&brand_id=4&version_code=12", followed by the remaining
     * pairs and logoName=yb because brandId is "4". Every pair after the first is prefixed with
     * "&", so an empty agent yields "?&brand_id=...".
     */
    private String getUrl() {
        StringBuilder builder = new StringBuilder(AppConfig.url).append("?");
        String agent = H5Utils.getAgent(this);
        String brandId = H5Utils.getBrandId(this);
        if (!TextUtils.isEmpty(agent)) {
            builder.append("channel_id=").append(agent);
        }
        if (!TextUtils.isEmpty(brandId)) {
            builder.append("&").append("brand_id=").append(brandId);
        }
        String versionCode = getAppVersionCode(this);
        if (!TextUtils.isEmpty(versionCode)) {
            builder.append("&").append("version_code=").append(versionCode);
        }
        builder.append("&").append("");
        // logoName=yb is added only when the brand ID is exactly "4".
        if ("4".equals(brandId)) {
            builder.append("&").append("logoName=" + "yb");
        }
        builder.append("&").append("channel=").append("");
        // Build.BRAND and Build.MODEL are appended as they are, without URL encoding.
        builder.append("&").append("device_brand=").append(Build.BRAND);
        builder.append("&").append("device_model=").append(Build.MODEL);
        return builder.toString();
    }

    /**
     * Returns the versionCode as a decimal string, or "0" when the package lookup throws. "0" is
     * not empty, so getUrl still appends version_code=0 in that case.
     */
    public static String getAppVersionCode(Context ctx) {
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionCode + "";
    }

    /**
     * Written by the long-press dialog and by saveImageTips on the UI thread, then read by the
     * worker thread started in saveImage().
     */
    private String picUrl;

    /**
     * Moves the network fetch in saveImage(String) off the UI thread; picUrl is read when the
     * thread runs, not when it is created.
     */
    private void saveImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("kk", picUrl);
                saveImage(picUrl);
            }
        }).start();
    }

    /**
     * Configures the WebView once, before the first load: settings, long-press image saving, the
     * download hand-off, URL routing, the SSL policy and the JavaScript bridge.
     */
    private void initWebview() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page contents is enabled only when the APK is built debuggable.
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are accepted for this WebView, so embedded pages from other
            // domains can keep their sessions.
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
            mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        WebSettings settings = mWebView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setBlockNetworkImage(false);
        // The app cache lives in the app-private "appcache" directory, with the size limit lifted
        // to Long.MAX_VALUE.
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setAppCachePath(getDir("appcache", MODE_PRIVATE).getPath());
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Only long presses on images or image links are handled. Returning true consumes the
        // press and shows the save menu; returning false passes any other press on to the WebView.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View v) {
                final WebView.HitTestResult hitTestResult = mWebView.getHitTestResult();

                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    String[] menu = new String[]{"保存图片到本地"};
                    builder.setItems(menu, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // getExtra returns the image's source, which may be an http(s) URL or
                            // a data: URI; saveImage(String) handles both. The menu has one item,
                            // so which is 0 when it is tapped.
                            picUrl = hitTestResult.getExtra();
                            if (which == 0) {
                                saveImageTips(picUrl);

                            }
                        }
                    }).show();

                    return true;
                }

                return false;
            }
        });
        // Downloads are not done inside the WebView; the URL is handed to whichever app handles
        // ACTION_VIEW for it.
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        // Any certificate error cancels the load, so the page is not shown.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError error) {
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v("show", "game_url=" + url);
                if (url.startsWith("http")) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else if (url.startsWith(new String(new char[]{}))) {
                    Intent intent = null;
                    try {
                        // Adding CATEGORY_BROWSABLE and clearing the component and selector limits
                        // the parsed intent to activities that accept browsable links, instead of
                        // a component named in the URL.
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (Exception e) {
                        toast("");
                        e.printStackTrace();
                        // After a failed hand-off the WebView steps back, so the user is not left
                        // on the page that issued the link.
                        if (mWebView.canGoBack())
                            mWebView.goBack();
                    }
                    return true;
                } else if (url.startsWith("weixin://")) {
                    // Set before starting WeChat so that onResume can pop this page when the user
                    // returns.
                    isGoWeixin = true;
                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        startActivity(intent);
                    } catch (Exception e) {
                        toast("");
                        e.printStackTrace();
                        if (mWebView.canGoBack())
                            mWebView.goBack();
                    }
                    return true;
                } else if (url.startsWith(new String(new char[]{}))) {
                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        // startActivityIfNeeded with request code -1 launches the target without
                        // expecting a result.
                        startActivityIfNeeded(intent, -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Fallback for any other scheme: ACTION_VIEW on the raw URL, with a toast when no
                // app can handle it.
                Intent intent = new Intent();
                try {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, "打开失败，请先安装该应用", Toast.LENGTH_SHORT).show();
                }

                return true;
            }

            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs on the UI thread at each page start; the bridge reads the flag from the
                // WebView's JavaScript thread, which is why the field is volatile. A page on any
                // other host sets it false until a page on AppConfig.url's host starts again.
                appPage = TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(AppConfig.url).getHost());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // If the WebView is hidden when a page finishes, it is shown after 500 ms. The
                // check is repeated inside the runnable because the visibility may change during
                // the delay.
                if (mWebView.getVisibility() == View.GONE) {
                    mWebView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mWebView.getVisibility() == View.GONE) {
                                mWebView.setVisibility(View.VISIBLE);
                                Log.v("kk", "");
                            }
                        }
                    }, 500);
                }
            }
        });
        CfJavaScriptInterface cfJS = new CfJavaScriptInterface();
        // Exposed to page script as window.CfJSInterface; its methods are called off the UI
        // thread.
        mWebView.addJavascriptInterface(cfJS, "CfJSInterface");

    }

    private void toast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Saves the file into the cache directory under the last path segment of the URL, then starts
     * installAPK on the UI thread. For example, ".../files/app-v2.apk" becomes "app-v2.apk"; a
     * query string would stay in the name.
     */
    private void download(final String url) {
        Log.v("kk", "download " + url);
        Toast.makeText(this, "在后台下载，下载完成后可安装", Toast.LENGTH_SHORT).show();
        new Thread() {
            @Override
            public void run() {
                File dir = new File(getCacheDir(), "");
                dir.mkdirs();
                final String fileName = url.substring(url.lastIndexOf("/") + 1);
                final File file = new File(dir, fileName);
                final String downloadPath = dir.getAbsolutePath();
                final String downloadApkPath = file.getAbsolutePath();
                Log.v("kk", "file path is " + downloadApkPath);
                Log.v("kk", "url is " + url);
                final Request request = new Request.Builder().url(url).build();
                // OkHttp's enqueue runs the call on its own threads, so onResponse below does not
                // run on the thread created here.
                new OkHttpClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The response is copied in 10 KB chunks and overwrites any earlier file
                        // of the same name. A non-2xx response throws before the file is opened,
                        // and that exception is logged in the catch below.
                        byte[] buf = new byte[1024 * 10];
                        InputStream is = null;
                        FileOutputStream fos = null;
                        try {
                            is = response.body().byteStream();
                            if (!response.isSuccessful()) {
                                throw new IOException(response.toString());
                            }
                            fos = new FileOutputStream(file, false);
                            int len = 0;
                            while ((len = is.read(buf)) != -1) {
                                Log.v("kk", "len=" + len);
                                fos.write(buf, 0, len);
                            }
                            final File file2 = new File(downloadApkPath);
                            String downloadFilePath = downloadPath + File.separator + fileName;
                            file2.renameTo(new File(downloadFilePath));
                            fos.flush();
                            // Installation is posted to the UI thread because it starts an
                            // activity.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    installAPK(MainActivity.this, file2.getAbsolutePath());
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (is != null) {
                                    is.close();
                                }
                                if (fos != null) {
                                    fos.close();
                                }

                            } catch (IOException e) {

                            }

                        }
                    }
                });
            }
        }.start();
    }

    public void installAPK(Context context, String apkPath) {
        try {
            setPermission( apkPath );
            Intent intent = new Intent( Intent.ACTION_VIEW );
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.N){
                File file = new File( apkPath );
                Uri apkUri = SjFileProvider.getUriForFile( context, context.getPackageName()+".fileprovider", file );
                intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
                intent.setDataAndType(apkUri,"application/vnd.android.package-archive");

            } else {
                intent.setDataAndType(Uri.fromFile(new File( apkPath )), "application/vnd.android.package-archive");
            }

            context.startActivity( intent );
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs chmod as a separate process; the call does not wait for it, and its exit code and
     * output are not read.
     */
    private void setPermission(String absolutePath) {
        String command = "chmod 777 " + absolutePath;
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a MediaStore image row with no metadata and writes bmp into it as JPEG at quality
     * 90. It returns the URI that insert gave back.
     */
    private Uri saveImage29(Bitmap bmp) {
        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        try {
            OutputStream outputStream = getContentResolver().openOutputStream(uri, "");
            if (bmp.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)) {  //保存图片到系统相册
                Log.e("", "success");
            } else {
                Log.e("", "fail");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return uri;
    }

    public void shareTextToWeChatFriend(Context context, Message info) {
        try {
            Intent shareIntent = new Intent();
            ComponentName cop = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            shareIntent.setComponent(cop);
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String text = info.title + "\n" + info.shareUrl;
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            shareIntent.putExtra("Kdescription", text);
            Log.v("", text);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, info.thumbnail);
            context.startActivity(Intent.createChooser(shareIntent, ""));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 10101, posts a JSON object with handlename "share" and callback
        // "success" back into the page through a javascript: URL.
        if (requestCode == 10101) {
            try {
                JSONObject info = new JSONObject();
                info.put("handlename", "share");
                info.put("callback", "success");
                String javascript = "javascript:window.postMessage('" + info.toString() + "";
                Log.v("kk", javascript);
                mWebView.loadUrl(javascript);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens PayActivity and passes the given string as its "url" extra.
     */
    private void goPay(String data) {
        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtra("url", data);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            // onBackPressed already runs on the UI thread, so this runnable executes right away.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(MainActivity.this)
                            .setMessage("")
                            .setPositiveButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    AnalysisImpl.onExitApp();
                                    finish();
                                    System.exit(0);
                                }
                            })
                            .setNegativeButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }
            });
        }
    }

    /**
     * Opens Douyin's record page for a fixed mini app, using the hard-coded path and task ID below
     * instead of values from the page.
     */
    private void share() {
        OpenRecord.Request request = new OpenRecord.Request();
        MicroAppInfo record = new MicroAppInfo();
        record.setAppId("");
        record.setDescription("");
        record.setAppTitle("");
        record.setAppUrl("pages/video/read?book_id=186&chapter_id=26167&spread_id=362520&is_continue=1&custom_params=04447591c455990c39dd85231daa93eb");

        request.mMicroAppInfo = record;
        Bundle bundle = new Bundle();
        long task_id = 7279982529279770624L;
        bundle.putLong("micro_app_task_id", task_id);
        bundle.putString("agent_client_key", "");
        request.extras = bundle;
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(this);
        douYinOpenApi.openRecordPage(request);
    }

    /**
     * Builds the record-page request from page-supplied values. The task extras are attached only
     * when micro_app_task_id is non-zero, and shareId becomes the request state only when it is
     * non-empty. Nothing opens unless the installed Douyin supports the record page.
     */
    private void openDouyin(OpenInfos obj) {
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(this);
        OpenRecord.Request request = new OpenRecord.Request();
        Log.v("douyin", obj.toString());
        if (obj.micro_app_task_id != 0) {
            Bundle bundle = new Bundle();
            bundle.putLong("micro_app_task_id", obj.micro_app_task_id);
            bundle.putString("agent_client_key", obj.agent_client_key);
            request.extras = bundle;
        }
        MicroAppInfo record = new MicroAppInfo();
        record.setAppTitle(obj.xcxTitle);
        record.setDescription(obj.xcxDesc);
        record.setAppId(obj.appId);
        try {
            // appUrl arrives URL-encoded; for example "pages%2Fvideo%3Fid%3D1" becomes
            // "pages/video?id=1".
            record.setAppUrl(URLDecoder.decode(obj.appUrl, "utf-8"));
            Log.v("", "decode = " + URLDecoder.decode(obj.appUrl, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        request.mMicroAppInfo = record;

        if (!TextUtils.isEmpty(obj.shareId)) {
            Log.v("", "传入 shareId = " + obj.shareId);
            request.mState = obj.shareId;
        }
        if (douYinOpenApi != null && douYinOpenApi.isSupportOpenRecordPage()) {
            douYinOpenApi.openRecordPage(request);
        }
    }

    /**
     * Runs on the worker thread from saveImage(). An http(s) URL is fetched and decoded; anything
     * else is treated as a data: URI. If the fetch fails, or the data does not decode, the user
     * gets a toast on the UI thread.
     */
    public void saveImage(final String url) {

        if (url.startsWith("http")) {
            Bitmap bmp = null;
            try {
                URL pictureUrl = new URL(url);
                //打开URL网络连接
                URLConnection urlConn = pictureUrl.openConnection();
                int fileSize = urlConn.getContentLength();
                //连接URL
                urlConn.connect();
                // The read buffer matches the reported content length, or 8192 bytes when the
                // server gives no length (-1).
                InputStream in = urlConn.getInputStream();
                //缓冲指定大小的流中
                BufferedInputStream bis = new BufferedInputStream(in, fileSize > 0 ? fileSize : 8192);
                bmp = BitmapFactory.decodeStream(bis);
                bis.close();
                in.close();
                // decodeStream returns null for bytes it cannot decode; that case saves nothing
                // and shows no toast.
                if (bmp != null) {
                    saveImageToGallery(MainActivity.this, bmp);
                }
            } catch (final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "", Toast.LENGTH_SHORT).show();
                    }
                });
                e.printStackTrace();
            }
        } else {
            Bitmap bitmap = webData2bitmap(url);
            if (bitmap != null) {
                saveImageToGallery(MainActivity.this, bitmap);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }
    }

    /**
     * Takes everything after the first comma as Base64; for example "data:image/png;base64,AAAA"
     * yields "AAAA". Input with no comma, or bad Base64, lands in the catch and returns null.
     */
    public Bitmap webData2bitmap(String data) {
        try {
            String[] ds = data.split(",");
            byte[] decode = Base64.decode(ds[1], Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decode, 0, decode.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Posts the MediaStore insert and the JPEG write (quality 95) to the UI thread. A null insert
     * result skips writing without any message, and an exception shows a failure toast.
     */
    public void saveImageToGallery(final Context context, final Bitmap bmp) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 首先保存图片
                ContentValues values = new ContentValues();
                // The display name is the current time formatted with the pattern shown, plus
                // ".jpg".
                String imageFileName = new SimpleDateFormat("", Locale.getDefault()).format(new Date()) + ".jpg";
                values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFileName);
                values.put(MediaStore.Images.Media.DESCRIPTION, imageFileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                ContentResolver resolver = context.getContentResolver();
                try {
                    Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    if (uri != null) {
                        OutputStream outputStream = resolver.openOutputStream(uri);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
                        outputStream.close();
                        Toast.makeText(MainActivity.this, "", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, "", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * When WRITE_EXTERNAL_STORAGE is not granted, shows an explanation dialog, and its button asks
     * for the permission through PermissionActivity. The save runs from that callback, and also if
     * the request throws. The dialog has no negative button, so dismissing it saves nothing. When
     * the permission is already held, the save starts at once.
     */
    public void saveImageTips(String url) {

        int permission = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, android.os.Process.myPid(), android.os.Process.myUid());
        if (permission != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle("申请权限说明")
                    .setMessage("")
                    .setPositiveButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                PermissionActivity.requestPermission(MainActivity.this, new PermissionActivity.RequestListener() {
                                    @Override
                                    public void onRequestCallback() {
                                        picUrl = url;
                                        saveImage();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                picUrl = url;
                                saveImage();
                            }

                        }
                    }).create().show();
        } else {
            picUrl = url;
            saveImage();
        }
    }

    /**
     * Runs on the WebView's JavaScript thread, not the UI thread, so handlers that touch views or
     * dialogs post through runOnUiThread. Each public method first checks appPage.
     */
    public class CfJavaScriptInterface {
        Gson gson = new Gson();

        @JavascriptInterface
        public String getInfos() {
            if (!appPage) {
                return "";
            }
            Info info = new Info();
            try {
                DeviceInfo deviceInfo = new DeviceInfo(MainActivity.this);
                String imei = deviceInfo.getImei();
                // A missing IMEI is stored as an empty string rather than null, so the field still
                // appears in the JSON.
                info.pudid = TextUtils.isEmpty(imei) ? "" : imei;
                info.chnid = H5Utils.getId(MainActivity.this);
                info.model = deviceInfo.getModel();
                info.ua = mWebView.getSettings().getUserAgentString();
                info.oaid = deviceInfo.getUuid();
                info.ver = H5Utils.getAgent(MainActivity.this);
                info.pfrom = "2";
                info.logoName = "";
                info.urlScheme = "";
                info.appVersion = H5Utils.getVersionName(MainActivity.this);
                info.appBundleVersion = "" + H5Utils.getVersionCode(MainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String s = gson.toJson(info);
            Log.e("", "------------" + s);
            return s;
        }

        @JavascriptInterface
        public void saveInfo(String key, String data) {
            Log.v("kk", "saveInfo: key=" + key + " value=" + data);
            if (appPage && spf != null) {
                spf.edit().putString(key, data).apply();
                Log.v("kk", "saveInfo succeed: key=" + key + " value=" + data);
            }
        }

        @JavascriptInterface
        public String getInfo(String key) {
            Log.v("kk", "getInfo: key=" + key);
            if (appPage && spf != null) {
                String info = spf.getString(key, "");
                Log.v("kk", "getInfo succeed: key=" + key + " info=" + info);
                return info;
            }
            return "";
        }

        @JavascriptInterface
        public String getPushToken() {
            if (!appPage) {
                return "";
            }
            String registrationID = JPushInterface.getRegistrationID(MainActivity.this);
            Log.v("kk", "" + registrationID);
            return registrationID;
        }

        @JavascriptInterface
        public void postMessage(String str) {
            Log.v("kk", "postMessage:" + str);
            if (!appPage) {
                return;
            }
            final JSONObject obj;
            try {
                obj = new JSONObject(str);
                String handlename = obj.optString("handlename");
                // "share" and "share_pyq" read the same fields and differ only in the boolean
                // passed to WXUtils.share: false here, true there.
                if ("share".equals(handlename)) {
                    try {
                        //通知微信调起图片
                        String title = obj.optString("title");
                        String desc = obj.optString("desc");
                        String picurl = obj.optString("picurl");
                        String url = obj.optString("url");
                        IWXAPI iwxapi = WXAPIFactory.createWXAPI(MainActivity.this, "", false);
                        WXUtils.share(iwxapi, MainActivity.this, false, title, desc, picurl, url);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, "", Toast.LENGTH_SHORT).show();
                    }
                } else if ("register".equals(handlename)) {
                    // Analytics calls are posted to the UI thread; obj is final so the runnable
                    // can read it later.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AnalysisImpl.register(obj.optString("uid"));
                        }
                    });
                } else if ("payment".equals(handlename)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AnalysisImpl.purchase(obj.optString("billno"), obj.optString("amount"));
                        }
                    });

                } else if ("opendy".equals(handlename)) {
                    // plan_id is parsed as a long; for example "123" gives 123. A missing or
                    // non-numeric value throws before agent_client_key is read, so task_id stays 0
                    // and openDouyin attaches no task extras.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long task_id = 0;
                            String client_id = "";
                            try {
                                task_id = Long.parseLong(obj.optString("plan_id"));
                                client_id = obj.optString("agent_client_key");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            OpenInfos openInfos = new OpenInfos(obj.optString("xcxTitle"), obj.optString(""), obj.optString("appId"), obj.optString("appUrl"), obj.optString("share_id"), task_id, client_id);
                            openDouyin(openInfos);
                        }
                    });

                } else if ("usrinfo".equals(handlename)) {
                    // Stores the page's uid in its own preferences file, separate from the
                    // "webinfo" store behind saveInfo.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String uid = obj.optString("uid");
                            SharedPreferences prefs = getSharedPreferences("", MODE_PRIVATE);
                            prefs.edit().putString("uid", uid).apply();
                        }
                    });
                } else if ("share_pyq".equals(handlename)) {
                    try {
                        String title = obj.optString("title");
                        String desc = obj.optString("desc");
                        String picurl = obj.optString("picurl");
                        String url = obj.optString("url");
                        IWXAPI iwxapi = WXAPIFactory.createWXAPI(MainActivity.this, "", false);
                        WXUtils.share(iwxapi, MainActivity.this, true, title, desc, picurl, url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if ("openbrowser".equals(handlename)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setAction(Intent.ACTION_VIEW);
                    String url = obj.optString("url");
                    if (url.endsWith(".apk")) {
                        download(url);
                    } else {
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                } else if ("downloadApk".equals(handlename)) {
                    String url = obj.optString("url");
                    download(url);

                } else if ("exit".equals(handlename)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(MainActivity.this)
                                    .setMessage("")
                                    .setPositiveButton("", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            AnalysisImpl.onExitApp();
                                            finish();
                                            System.exit(0);
                                        }
                                    })
                                    .setNegativeButton("", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create().show();
                        }

                    });
                } else if ("saveImage".equals(handlename)) {
                    Log.v("blend", "saveImage");
                    saveImageTips(obj.optString("url"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class DsJavaScriptInterface {

    }


}
