// Stand-in for the ad SDK's ad worker: the calls that the game makes.
package com.miui.zeus.mimo.sdk.ad;

public interface IAdWorker {
    void load(String adId);

    void show();

    void recycle();
}
