/*
 * Shows interstitial ads through SASInterstitialView and reports back through a single
 * SmartAdListener callback once the ad is closed, skipped or fails. displayAd decides whether to
 * load, based on BaseHomeActivity.mInsertion and an optional minimum delay stored in the
 * "app_prefs" preferences. loadInterstitial creates the view, records a successful load time in
 * those preferences, and wires failure and state events to closeListener. resume fires any pending
 * callback once a view exists. Every path that fires the callback also clears it, so one displayAd
 * call yields at most one onAdClosed.
 */
package com.zenlano.lib.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zenlano.lib.App;
import com.zenlano.lib.Constant;
import com.zenlano.lib.activities.BaseHomeActivity;
import com.zenlano.lib.tools.Connectivity;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

public class SmartAdManager {

    public static final String TAG = SmartAdManager.class.getSimpleName();

    private static SmartAdManager mInstance = null;

    /**
     * Only one interstitial is kept; loadInterstitial destroys the previous one before creating
     * the next.
     */
    private SASInterstitialView mInterstitialView;

    /**
     * Pending callback for the current displayAd call; a new call overwrites it.
     */
    private SmartAdListener mListener;

    public interface SmartAdListener{
        void onAdClosed();
    }

    public static SmartAdManager getInstance(){
        if(mInstance == null){
            mInstance = new SmartAdManager();
        }
        return mInstance;
    }

    public void destroy(){
        if(mInterstitialView != null){
            try{
                mInterstitialView.onDestroy();
            }catch (Exception e){
                Log.e(TAG,"Destroy interstitial : "+e.getMessage());
            }
        }
    }

    /**
     * Fires and clears the pending callback only when an interstitial has been created; with no
     * view, the callback stays pending.
     */
    public void resume(){
        if(mInterstitialView != null){
            if(mListener != null) {
                mListener.onAdClosed();
                mListener = null;
            }
        }
    }

    /**
     * Loads without the delay check.
     */
    public void displayAd(Context context, SmartAdListener listener){
        displayAd(context, listener, false);
    }


    public void displayAd(Context context, SmartAdListener listener, boolean checkTimer){
        if(BaseHomeActivity.mInsertion != null) {
            mListener = listener;

            // Without checkTimer the load is forced, and a successful load then also stores
            // overlay_step as 1.
            if(!checkTimer){
                loadInterstitial(context, true,  BaseHomeActivity.mInsertion.mDisplay.smartad_interstitiel.interstitiel_timeout);
            }
            else{
                SharedPreferences prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

                // Time of the last successful load in ms, or 0 when none is recorded, so the first
                // check passes.
                long lastLoad = prefs.getLong("overlay_timer", 0);
                long adTimer = -1;
                if(BaseHomeActivity.mInsertion != null)
                    adTimer = Integer.valueOf(Constant.IS_TABLET?BaseHomeActivity.mInsertion.mTabletTimer:BaseHomeActivity.mInsertion.mSmartphoneTimer) * 1000;

                Log.d(TAG, "loadInterstitial now: " + System.currentTimeMillis() + " lastLoad : " + lastLoad + " adTimer: " + adTimer + " diff: " + (System.currentTimeMillis() - lastLoad));
                // Example: a delay of 120 gives 120000 ms. If the last load was 90000 ms ago, no
                // ad is loaded and the callback fires at once. If it was 130000 ms ago, a load
                // starts.
                if (adTimer != -1 && (System.currentTimeMillis() - lastLoad) > adTimer) {
                    loadInterstitial(context, false,  BaseHomeActivity.mInsertion.mDisplay.smartad_interstitiel.interstitiel_timeout);
                }
                else{
                    closeListener();
                }
            }
        }
        else{
            // Without insertion config there is nothing to show, so the caller is released
            // straight away.
            mListener = listener;
            closeListener();
        }
    }


    /**
     * Clearing the listener after the call stops a later event from repeating the callback.
     */
    private void closeListener(){
        if(mListener != null) {
            mListener.onAdClosed();
            mListener = null;
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when the resource
     * id is not found.
     */
    public int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void loadInterstitial(final Context context, final boolean forceLoad, int timeout){
        Log.w(TAG, "loadInterstitial connectionFast: " + Connectivity.isConnectedFast(context));

        if(mInterstitialView != null)
            destroy();

        // On a connection not judged fast, no request is made and the caller continues
        // immediately.
        if(!Connectivity.isConnectedFast(context)) {

            closeListener();
        }
        else {
            mInterstitialView = new SASInterstitialView(context);

            SASAdView.AdResponseHandler responseHandler = new SASAdView.AdResponseHandler(){

                @Override
                public void adLoadingCompleted(SASAdElement sasAdElement) {
                    Log.w(TAG,"loadInterstitial adLoadingCompleted");
                    // Only a successful load updates overlay_timer, so a failed or skipped load
                    // does not restart the delay that displayAd checks.
                    SharedPreferences prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
                    prefs.edit().putLong("overlay_timer", System.currentTimeMillis()).apply();
                    if(forceLoad)
                        prefs.edit().putInt("overlay_step", 1).apply();

                }

                /**
                 * This method is invoked when the loading of an ad has failed.
                 *
                 * @param e The {@link Exception} that was thrown during the {@link com.smartadserver.android.library.ui.SASAdView#loadAd} call and caused the loading to fail.
                 */
                @Override
                public void adLoadingFailed(Exception e) {
                    Log.w(TAG,"loadInterstitial adLoadingFailed", e);
                    closeListener();
                }


            };
            mInterstitialView.addStateChangeListener(new SASAdView.OnStateChangeListener() {
                @Override
                public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {
                    // For this event type, the callback fires only if the ad was not opened;
                    // otherwise it is left pending.
                    if (stateChangeEvent.getType() == 2) {
                        if (!mInterstitialView.isAdWasOpened()) {
                            closeListener();
                        }
                    }
                }
            });

            // Tablets and phones use separate site and page ids read from App configuration but
            // share one format id; the timeout is given in seconds and passed on in milliseconds.
            if (Constant.IS_TABLET) {
                mInterstitialView.loadAd(App.getInstance().getIntValue("smartad_site_id_tablet"), App.getInstance().getValue("smartad_page_id_interstitiel_tablet"), App.getInstance().getIntValue("smartad_format_interstitiel"), true, "" , responseHandler, timeout*1000);
            } else {
                mInterstitialView.loadAd(App.getInstance().getIntValue("smartad_site_id"), App.getInstance().getValue("smartad_page_id_interstitiel"), App.getInstance().getIntValue("smartad_format_interstitiel"), true, "" , responseHandler, timeout*1000);
            }
        }
    }

}
