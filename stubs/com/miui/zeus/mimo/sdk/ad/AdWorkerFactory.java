// Stand-in for the ad SDK's factory. No ad service is reached: load() answers
// onAdLoaded on the main thread, show() puts a plain "Ad" placeholder into the
// container and recycle() takes it out again.
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

public class AdWorkerFactory {
    public static IAdWorker getAdWorker(final Context context, final ViewGroup container,
                                        final MimoAdListener listener, AdType type) {
        return new IAdWorker() {
            private TextView placeholder;

            @Override
            public void load(String adId) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdLoaded(1);
                    }
                });
            }

            @Override
            public void show() {
                placeholder = new TextView(context);
                placeholder.setText("Ad");
                placeholder.setTextColor(Color.BLACK);
                placeholder.setBackgroundColor(Color.YELLOW);
                placeholder.setGravity(Gravity.CENTER);
                container.addView(placeholder, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onAdPresent();
            }

            @Override
            public void recycle() {
                if (placeholder != null) {
                    container.removeView(placeholder);
                    placeholder = null;
                }
            }
        };
    }
}
