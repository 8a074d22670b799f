/*
 * Keeps one process-wide AdunionIns that holds the Activity passed to the first GetInstance call.
 * Its ad methods do no work here beyond reporting a switch time of 0 and that ads are supported.
 */
package com.gardavan.ldzjjmkx;

import android.app.Activity;

public class AdunionIns{
    private static AdunionIns mInstanceAdunion = null;
    private Activity mAdAct = null;
    private boolean mIsBannerInited = false;
    private boolean mIsAdInit = false;
    private boolean mInitBanner = false;

    private AdunionIns(final Activity adact){
        if(!mIsAdInit){
            mIsAdInit = true;
            mAdAct = adact;
        }
    }
    public int getSwitchTime(){
        return 0;
    }


    public void ResumeAd(){
    }
    public void DestroyAd(){
    }
    public boolean haveSupportAd(){
        return true;
    }

    /**
     * Later calls return the first instance and ignore their adact argument.
     */
    public static AdunionIns GetInstance(Activity adact) {
        if(mInstanceAdunion == null){
            mInstanceAdunion = new AdunionIns(adact);
        }
        return mInstanceAdunion;
    }

    public void InitAds(){

    }

    public void ShowAds(String showFrequency){

    }

}
