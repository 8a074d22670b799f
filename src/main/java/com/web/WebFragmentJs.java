/*
 * Shows a web page in a WebView with a back button, and turns any download the page starts into an
 * in-app APK download followed by an install. The download listener stores the link and checks the
 * storage permission. If it is granted, the listener opens a progress dialog and starts an xUtils
 * HTTP download into the app's files directory; if not, it asks the activity for the permission. A
 * receiver registered for the "Permission" broadcast action re-enters the same path. On success
 * the file is handed to the package installer, and onDestroy unregisters the receiver, cancels the
 * download and dismisses the dialog.
 */
package com.web;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.hldfj.mi.R;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WebFragmentJs extends Fragment implements View.OnClickListener {
    private WebView webview;
    private String url;
    View back_layout;
    private Callback.Cancelable cancelable;
    PermissionReceiver permissionReceiver;      //权限广播接受者
    View f_progressbar;
    View root;

    /**
     * Cleared once the WebView routes any navigation through shouldOverrideUrlLoading.
     */
    private boolean isFirst = true;
    String[] adDivsid = {"tabDiv", "headbar", "uiHead"};
    /**
     * Holds the link from the last onDownloadStart; initProgressDialog downloads whatever this
     * holds, so the broadcast receiver reuses it.
     */
    String down_load_url = "";

    /**
     * The URL travels in the arguments Bundle that onCreateView reads, so it survives when the
     * system re-creates the fragment.
     */
    public static WebFragmentJs newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        WebFragmentJs fragment = new WebFragmentJs();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        LayoutInflater lif = LayoutInflater.from(getActivity());
        // The local root is the whole inflated layout and is what onCreateView returns; the root
        // field keeps only its child with id root.
        View root = lif.inflate(R.layout.fragment_web2, null);
        this.root = root.findViewById(R.id.root);

        back_layout = root.findViewById(R.id.back_layout);
        back_layout.setOnClickListener(this);
        f_progressbar = root.findViewById(R.id.f_progressbar);

        webview = root.findViewById(R.id.webview);
        // getArguments is non-null only for fragments made through newInstance; a missing url key
        // gives null.
        url = getArguments().getString("url");


        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(false);
        webview.loadUrl(url);

        //实现webview下载监听
        webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only the link is kept and the other parameters are ignored; a second download
                // replaces the first link.
                down_load_url = url;
                checkPermission();
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView webView, String url) {
                // Checked on every resource load, so the back button appears as soon as the
                // history allows going back and hides when it does not.
                if (webView.canGoBack()) {
                    back_layout.setVisibility(View.VISIBLE);
                } else {
                    back_layout.setVisibility(View.GONE);
                }
                super.onLoadResource(webView, url);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                isFirst = false;
                // Returns the default result, so the WebView itself goes on loading the link.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        //绑定广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Permission");
        // The field guard keeps the receiver from being registered twice when the view is created
        // again for the same fragment.
        if (permissionReceiver == null) {
            permissionReceiver = new PermissionReceiver();
            getActivity().registerReceiver(permissionReceiver, intentFilter);
        }


        setWebSettings();

        return root;
    }


    private void setWebSettings() {
        // Get the web view settings instance
        WebSettings settings = webview.getSettings();

        // Enable java script in web view
        settings.setJavaScriptEnabled(true);

        settings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。大视图模式
        settings.setLoadWithOverviewMode(true);// 和setUseWideViewPort(true)一起解决网页自适应问题
        settings.setSupportZoom(true);// 是否可以缩放，默认true
        settings.setBuiltInZoomControls(true);// 使用内置的缩放机制，默认false
        settings.setDisplayZoomControls(false);// 不显示屏幕上的缩放控件
        settings.setDomStorageEnabled(true);// 开启DOM storage API 功能
        settings.setSavePassword(true);

        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        // Uses cached content whenever it exists, even if expired, and goes to the network only
        // when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);


        settings.setLoadsImagesAutomatically(true);// 支持自动加载图片
        settings.setDefaultTextEncodingName("utf-8");// 设置编码格式
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        settings.setSaveFormData(true);

    }


    protected void installAPK(File file) {
        // Returns silently if the downloaded file is gone.
        if (!file.exists()) return;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        //版本在7.0以上是不能直接通过uri访问的
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // setFlags replaces every earlier flag, so on this branch only the read grant remains;
            // the installer reads the file through that grant.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority must match a FileProvider declared for this app, or getUriForFile
            // throws.
            Uri uri = FileProvider.getUriForFile(getActivity().getApplicationContext(), "com.hldfj.mi.fileprovider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            // Before Android 7.0 a plain file URI is accepted, and after setFlags this branch
            // keeps only NEW_TASK.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
        f_progressbar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Goes back one page; when there is no history the click does nothing.
        if (webview.canGoBack()) {
            webview.goBack();
        }
    }

    //----------下载更新------------
    private ProgressDialog progressDialog;

    private void down(String url) {
        RequestParams params = new RequestParams(url);
        //是否启用断点下载
        params.setAutoResume(true);
        //是否启动自动重命名
        params.setAutoRename(false);
        //启动保存路径,放在应用私有目录,其他应用无法替换
        params.setSaveFilePath(new File(getActivity().getFilesDir(), "mb3/bbbbbb.apk").getPath());
        //给当前这个请求设置一个自定义线程池
        params.setExecutor(new PriorityExecutor(2, true));
        //设置是否快速取消,用户点击了取消按钮就立刻取消下载,而不是再等一次数据到来
        params.setCancelFast(true);
        // The handle is kept so onDestroy can cancel the transfer.
        cancelable = x.http().get(params, new Callback.ProgressCallback<File>() {

            //取消的时候回调的方法
            @Override
            public void onCancelled(CancelledException cex) {
                Log.i("tag", "取消" + Thread.currentThread().getName());
            }


            //下载出现错误的时候回调的方法
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("tag", "onError: 失败" + Thread.currentThread().getName());
                progressDialog.dismiss();
            }

            //当下载结束了,无论是成功,失败,还是取消下载,都会执行该方法
            @Override
            public void onFinished() {
                Log.i("tag", "完成,每次取消下载也会执行该方法" + Thread.currentThread().getName());
                // Runs after onSuccess or onError, so on success the installer is launched while
                // the dialog is still showing, and the dialog is closed here.
                progressDialog.dismiss();
            }


            @Override
            public void onSuccess(File result) {
                Log.i("tag", "下载成功的时候执行" + Thread.currentThread().getName());
                installAPK(result);
            }


            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

                if (isDownloading) {

                    // Multiplies before dividing to keep whole percents: 3,000,000 of 12,000,000
                    // bytes gives 300,000,000 / 12,000,000 = 25. A total of 0 or less, meaning the
                    // size is unknown, gives 0.
                    long value = total > 0 ? current * 100 / total : 0;

                    progressDialog.setProgress((int) value);

                    Log.i("tag", "下载中,会不断的进行回调:" + Thread.currentThread().getName());
                }

            }

            @Override
            public void onStarted() {
                Log.i("tag", "开始下载的时候执行" + Thread.currentThread().getName());

                // The dialog built in initProgressDialog appears only here, once the transfer
                // actually starts.
                progressDialog.show();
            }


            //下载开始之前回调的方法
            @Override
            public void onWaiting() {
                Log.i("tag", "等待,在onStarted方法之前执行" + Thread.currentThread().getName());

            }

        });
    }

    private int mProgress;
    private String mSavePath;
    private boolean mIsCancel = false;
    //默认使用的名字
    private String mVersion_name = "smyc2.apk";


    /**
     * Builds a dialog, so it must run on the UI thread; it also starts the download, so each call
     * begins a new transfer of down_load_url.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("下载游戏");
        progressDialog.setMessage("玩命更新中...");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        down(down_load_url);
    }


    private void checkPermission() {

        int PERMISION_CODE = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Log.e("PERMISION_CODE", PERMISION_CODE + "***");
        if (PERMISION_CODE != PackageManager.PERMISSION_GRANTED) {

            // The request goes through the activity, so the answer reaches the activity's callback
            // and not this fragment; the download then waits for a "Permission" broadcast to reach
            // PermissionReceiver.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);


        } else {
            // checkPermission is reached from the WebView's download callback, so dialog creation
            // is moved onto the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initProgressDialog();
                }
            });

        }


    }


    /**
     * A non-static inner class, so it can call initProgressDialog on this fragment; every
     * broadcast with the "Permission" action starts a download of the stored link.
     */
    class PermissionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            initProgressDialog();

        }
    }

    @Override
    public void onDestroy() {

        // getActivity is still set here because onDestroy runs before the fragment detaches; the
        // receiver was registered on that same activity.
        if (permissionReceiver != null) {
            getActivity().unregisterReceiver(permissionReceiver);
        }
        //离开时取消下载,不再向已分离的Activity安装
        if (cancelable != null) {
            cancelable.cancel();
        }
        // The dialog exists only after a download has begun; dismissing it here keeps it from
        // outliving the activity's window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

}
