/*
 * Puts a reward behind a rewarded video ad. startRewardedVideo grants the reward at once if a
 * video was watched within the hour; otherwise it asks through a popup and shows the preloaded ad,
 * granting through adWasDisplayed when the ad reports the reward was earned. All state is static
 * and shared by every caller: the loaded ad, the first and last confirmation times and a retry
 * counter. If no ad loads, repeated confirmations eventually grant the reward anyway.
 */
package com.syrafen.apps.sdk.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.aiapp.ui.account.purchasing.BuyOptionsFragment;
import com.syrafen.apps.sdk.constants.Constants;
import com.syrafen.apps.sdk.ui.base.BaseActivity;

public class RewardedVideoWrapper {

    /**
     * Set when the user confirms in the popup; the eight-second give-up window in onClickedYes
     * counts from here.
     */
    static double timeOfFirstTry = 0;

    public interface RewardedVideoCallbacks{
        void adWasDisplayed();
        boolean adNotLoaded();
        boolean onAdDenied();
    }
    /**
     * Counts confirmations since the popup was last opened; startRewardedVideo resets it before
     * each popup.
     */
    static int counter = 0;
    /**
     * Time of the last confirmation; a new start within 10 seconds of it skips the popup.
     */
    static double time_click_yes = 0;
    private static RewardedAd mRewardedVideoAd;

    public static void startRewardedVideo(Activity act, RewardedVideoCallbacks rewardedVideoCallbacks){

        // Without callbacks nothing can be granted, so only a toast is shown.
        if(rewardedVideoCallbacks == null) {
           try{
               Toast.makeText(act, "RewardedVideoCallbacks are null", Toast.LENGTH_LONG).show();
           }catch (Exception ignored){

           }
           return;
        }

        // a video watched within the last hour still counts
        if(System.currentTimeMillis() - getLastTimeVideoViewed(act) < 1000 * 60 * 60 ){
            rewardedVideoCallbacks.adWasDisplayed();
            return;
        }

        // Starts loading early, so the ad may be ready by the time the user confirms.
        if(mRewardedVideoAd == null) {
            preloadAd(act);
        }

        // Example: the user confirmed 4 seconds ago and the ad was not ready; calling again
        // retries directly instead of reopening the popup.
        if(System.currentTimeMillis() - time_click_yes < 1000*10 ){
            onClickedYes(act,rewardedVideoCallbacks);
        }else{
            counter = 0;
            showQueryPopup(act,rewardedVideoCallbacks);
        }
    }
    private static void showQueryPopup(Activity act,RewardedVideoCallbacks rewardedVideoCallbacks){
        try {
            View popupContent;
            popupContent = LayoutInflater.from(act).inflate(R.layout.z_sy_video_popup_b, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setView(popupContent);
            final Dialog customDialog = builder.create();
            customDialog.setCancelable(true);
            customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            popupContent.findViewById(R.id.btn_later).setOnClickListener(v -> {
                customDialog.dismiss();
            });
            popupContent.findViewById(R.id.btn_submit).setOnClickListener(v -> {
                timeOfFirstTry = System.currentTimeMillis();
                onClickedYes(act,rewardedVideoCallbacks);
                customDialog.dismiss();
            });
            popupContent.findViewById(R.id.btn_vip).setOnClickListener(v -> {
                ((BaseActivity) act).addFragmentWithTag(new BuyOptionsFragment(true,false), "vip_buy_options");
                customDialog.dismiss();
            });
            customDialog.show();
        }
        catch (Exception ignored) {
        }
    }

    private static void onClickedYes(Activity act, RewardedVideoCallbacks rewardedVideoCallbacks) {
        counter++;
        time_click_yes = System.currentTimeMillis();
        // Example: confirming at 0 s with no ad shows the toast; a retry at 9 s passes the
        // 8-second limit and grants the reward, as does a seventh call in a row.
        if(mRewardedVideoAd == null){
            // give up waiting for the ad after 8 seconds or too many tries and grant the reward
            if(System.currentTimeMillis() - timeOfFirstTry > (1000*8) || counter > 6){
                setVideoViewed(act);
                rewardedVideoCallbacks.adWasDisplayed();
            }else{
                // A callback returning true handles the not-ready case itself, and the toast is
                // skipped.
                if(!rewardedVideoCallbacks.adNotLoaded())
                    showToastVideoNotReady(act);
            }
        }else{
            displayVideoAd(act,rewardedVideoCallbacks);
        }
    }

    private static void showToastVideoNotReady(Context context){
        Toast.makeText(context,"Video not loaded yet. Please try again in a few seconds.",Toast.LENGTH_LONG).show();
    }

    /**
     * On success the ad is kept for the next display. A failure is only logged, leaving the field
     * null, so the next start tries again.
     */
    public static void preloadAd(Context context){
        Log.e("adsv","Preloading");
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(context, Constants.getRewardedVideo(),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e("adsv","Loading Failed");
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        Log.e("adsv","Loading OK");
                        mRewardedVideoAd = rewardedAd;
                    }
                });
    }
    private static void displayVideoAd(Activity act,RewardedVideoCallbacks rewardedVideoCallbacks){

        // Both failure and dismissal clear the ad, because a loaded rewarded ad is shown once; the
        // next start loads a fresh one.
        mRewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {

            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {

                mRewardedVideoAd = null;
                if(!rewardedVideoCallbacks.adNotLoaded())
                    showToastVideoNotReady(act);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                mRewardedVideoAd = null;

            }
        });
        mRewardedVideoAd.show(act, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                // Only an earned reward records the view time and grants it; closing the ad early
                // grants nothing.
                setVideoViewed(act);
                rewardedVideoCallbacks.adWasDisplayed();

            }
        });

    }
    private static void setVideoViewed(Context context){
        context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).
                edit().putLong("key_video_viewed",System.currentTimeMillis()).apply();
    }
    /**
     * Returns 0 when no video was recorded, so the one-hour check fails.
     */
    public static double getLastTimeVideoViewed(Context context){
       return context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).
                getLong("key_video_viewed",0);

    }

}
