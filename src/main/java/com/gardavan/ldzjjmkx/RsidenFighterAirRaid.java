/*
 * Hosts the Cocos2d-x game, whose native code comes from the library loaded in the static block,
 * and lays a full-screen FrameLayout over it for the mimo ad worker to draw into. onCreate adds
 * that container and then gates the ad on READ_PHONE_STATE. If the permission is already granted,
 * an interstitial is loaded at once. Otherwise it is requested, and onRequestPermissionsResult
 * either loads the ad or finishes the activity. The ad is shown as soon as it reports loaded, and
 * onDestroy recycles the worker. Static methods post numbered messages to the shared mHandler, so
 * callers without an Activity reference can signal the Java side.
 */
package com.gardavan.ldzjjmkx;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

import org.cocos2dx.lib.Cocos2dxActivity;

public class RsidenFighterAirRaid extends Cocos2dxActivity {
    static {
        // Runs when the class is initialized, before any instance exists, so the native methods of
        // Cocos2dxActivity can bind to libgame; if the library is missing, class initialization
        // fails.
        System.loadLibrary("game");
    }

    /**
     * Set in onCreate to the newest instance, so static helpers can reach the running activity.
     */
    static Activity activity;
    FrameLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        adContainer = new FrameLayout(this);
        // Added after super.onCreate, so the container is stacked above the game's view and the
        // interstitial can cover the whole screen.
        addContentView(adContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        checkPermission();
    }

    private void loadInterstitialAd() {
        // Posted with zero delay, so the worker is built from the container's message queue after
        // onCreate returns rather than inside it.
        adContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The worker is bound to this container with the interstitial ad type; the
                    // field it fills is read again in onAdLoaded and in onDestroy.
                    mInterstitialAd = AdWorkerFactory.getAdWorker(RsidenFighterAirRaid.this, adContainer, new MimoAdListener() {
                        @Override
                        public void onAdPresent() {
                        }

                        @Override
                        public void onAdClick() {
                            Log.i("", "");
                            Log.i("","");
                        }

                        @Override
                        public void onAdDismissed() {
                            Log.i("", "");
                            Log.i("","");
                        }

                        @Override
                        public void onAdFailed(String s) {
                            Log.i("", "");
                        }

                        @Override
                        public void onAdLoaded(int i) {
                            Log.i("", "");
                            try {
                                // The ad is shown as soon as loading completes, so no further
                                // trigger is needed; a failure here is only printed.
                                mInterstitialAd.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onStimulateSuccess() {
                            Log.i("", "");
                        }
                    }, AdType.AD_INTERSTITIAL);
                    // Starts an asynchronous request for the fixed placement id; the outcome
                    // arrives through the listener above.
                    mInterstitialAd.load("55390021a423775005c4b024aa00775a");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0);
    }
    /**
     * Created when the class is initialized, on the Looper of that thread; every static request
     * method below posts to it.
     */
    static Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
    }
};
    private void checkPermission() {
        // requestCode 1 ties this request to the check in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getApplication(), "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
            loadInterstitialAd();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_PHONE_STATE"}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1){
            // Only the first entry is read, because exactly one permission was requested; a denial
            // finishes the activity instead of loading the ad.
            if (permissions[0].equals("android.permission.READ_PHONE_STATE") && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                loadInterstitialAd();
            }else{
                finish();
            }
        }
    }

    public static void showBar() {
        // Counts down 3000 ms with 1000 ms ticks; CountDownTimer builds a Handler, so showBar must
        // be called on a thread that has a Looper.
        new CountDownTimer(3000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
            }
        }.start();

    }
    @Override
    protected void onDestroy() {
        Log.d("destroy", "destroy game");
        super.onDestroy();
        // The worker stays null if the permission was never granted or the posted runnable has not
        // run yet; errors from recycle are only printed.
        if(mInterstitialAd != null)
        {
            try {
                mInterstitialAd.recycle();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public static void moreGame(){

        // Each static method sends one pooled Message whose what code names the request: 0 more
        // games, 1 rate, 2 start, 3 pause, 4 exit, 5 show ad.
        Message msg = Message.obtain();
        msg.what = 0;
        mHandler.sendMessage(msg);
    }
    public static void rateGame(){
        Message msg = Message.obtain();
        msg.what = 1;
        mHandler.sendMessage(msg);
    }
    public static void  startGame(){
        Message msg = Message.obtain();
        msg.what = 2;
        mHandler.sendMessage(msg);
    }
    public static void pauseGame(){
        Message msg = Message.obtain();
        msg.what = 3;
        mHandler.sendMessage(msg);
    }
    public static void exitGame(){
        Message msg = Message.obtain();
        msg.what = 4;
        mHandler.sendMessage(msg);

    }
    public static void showAD(){
        Message msg = Message.obtain();
        msg.what = 5;
        mHandler.sendMessage(msg);
    }


    private void initAds(){
    }

    /**
     * Null until the posted runnable in loadInterstitialAd builds the worker.
     */
    IAdWorker mInterstitialAd = null;
}
