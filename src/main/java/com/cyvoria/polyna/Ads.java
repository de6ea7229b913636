/*
 * Shows Unity Ads rewarded videos. onCreate builds the load and show listeners, commits the
 * privacy metadata and starts the SDK, with this object receiving the initialization result.
 * DisplayRewardedAd only starts a load, and the load listener then shows the ad as soon as it
 * arrives. Both listeners are assigned only in onCreate, so onCreate must run before
 * DisplayRewardedAd.
 */
package com.cyvoria.polyna;

import android.app.Activity;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.ads.metadata.MetaData;

public class Ads implements IUnityAdsInitializationListener {
    private final String unityGameID = "YOUR_UNITY_GAME_ID";
    private final String adUnitId = "rewardedVideo";
    private final boolean testMode = false;
    private IUnityAdsLoadListener loadListener;
    private IUnityAdsShowListener showListener;

    protected void onCreate(AndroidApplication androidApplication, Activity activity ) {
        loadListener = new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                // The ad is shown as soon as it loads, so each DisplayRewardedAd call ends in a
                // show attempt unless the load fails.
                UnityAds.show(activity, adUnitId, new UnityAdsShowOptions(), showListener);
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                // A failed load only logs, so the player gets no ad and no reward callback.
                System.err.println("Unity Ads failed to load ad for " + placementId + " with error: [" + error + "] " + message);
            }
        };

        showListener = new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                System.err.println("Unity Ads failed to show ad for " + placementId + " with error: [" + error + "] " + message);
            }

            @Override
            public void onUnityAdsShowStart(String placementId) {
                System.err.println("onUnityAdsShowStart: " + placementId);
            }

            @Override
            public void onUnityAdsShowClick(String placementId) {
                System.err.println("onUnityAdsShowClick: " + placementId);
            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                System.err.println("onUnityAdsShowComplete: " + placementId);
                // Only COMPLETED counts as earning the reward; any other completion state, such as
                // a skip, falls to the no-reward branch.
                if(state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)){
                    // Reward
                }else{
                    // No Reward
                }
            }
        };

        // The metadata is committed before initialize is called, so the privacy setting is already
        // stored when the SDK starts.
        MetaData gdprMetaData = new MetaData(androidApplication);
        //Set the privacy mode metadata
        gdprMetaData.set("privacy.mode", "none");
        gdprMetaData.commit();
        // Initialization runs against the application context, and its result arrives in
        // onInitializationComplete or onInitializationFailed below.
        UnityAds.initialize(androidApplication.getApplicationContext(), unityGameID, testMode, this);
    }

    @Override
    public void onInitializationComplete() {
        System.err.println("Unity Ads initialization completed");
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
        System.err.println("Unity Ads initialization failed with error: [" + error + "] " + message);
    }

    /**
     * Uses the same placement as the show call, so a load here always leads to showing this
     * placement.
     */
    public void DisplayRewardedAd() {
        UnityAds.load(adUnitId, loadListener);
    }

}
