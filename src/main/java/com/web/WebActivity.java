/*
 * Hosts WebFragmentJs full-screen with the page address taken from the launching Intent's data,
 * and passes a storage-permission grant on to it as an app-local broadcast.
 */
package com.web;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import org.xutils.x;

//承载WebFragmentJs,网页地址由启动Intent的data给出
public class WebActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // xUtils is initialised with the application before the fragment is created.
        x.Ext.init(getApplication());
        // On recreation the fragment manager restores the earlier fragment, so adding again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, WebFragmentJs.newInstance(getIntent().getDataString()))
                    .commit();
        }
    }

    //存储权限获准后发"Permission"广播,WebFragmentJs收到后开始下载
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; an empty array, as from a cancelled request, sends
        // nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            sendBroadcast(new Intent("Permission").setPackage(getPackageName()));
        }
    }
}
