/*
 * Base for activities that play video and may show an interstitial ad between articles. A close
 * view is hidden by setClose and shown only while the video listener reports fullscreen, so
 * setClose must run after the layout is set and before that listener fires. overlayStep keeps a
 * per-device counter in shared preferences and compares it with the ad step configured for tablets
 * or smartphones.
 */
package com.zenlano.lib.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.zenlano.lib.Constant;
import com.zenlano.lib.R;
import com.zenlano.lib.fragments.BaseArticleFragment;
import com.zenlano.lib.managers.SmartAdManager;
import com.zenlano.lib.objects.Insertion;

public class FullVideoActivity extends BaseActivity {

    protected View mCloseVideoView;
    protected BaseArticleFragment.VideoListener mVideoListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mVideoListener = new BaseArticleFragment.VideoListener() {
            @Override
            public void onToggleFullscreen(boolean toggle) {
                // true shows the close view and false removes it from layout; it is null here if
                // setClose has not run.
                mCloseVideoView.setVisibility(toggle ? View.VISIBLE : View.GONE);
            }
        };
    }

    public void setClose() {
        mCloseVideoView = findViewById(R.id.video_layout_close);
        mCloseVideoView.setVisibility(View.GONE);
    }

    protected void overlayStep(Activity activity) {
        SharedPreferences appPref = activity.getSharedPreferences("app_prefs", MODE_PRIVATE);
        // The counter starts at 1 when nothing is stored yet.
        int lastArticleOverlay = appPref.getInt("overlay_step", 1);
        Integer adStep = -1, displayStep = lastArticleOverlay;
        if (BaseHomeActivity.mInsertion != null) {
            adStep = Constant.IS_TABLET ?
                    Integer.valueOf(BaseHomeActivity.mInsertion.mTabletStep) :
                    Integer.valueOf(BaseHomeActivity.mInsertion.mSmartphoneStep);
        }
        Log.d(TAG, "loadInterstitial onFragmentShown lastArticleOverlay : " + lastArticleOverlay + " adStep: " + adStep);

        Insertion.Display display = null;
        // Example: with stored step 2 and ad step 3, the else branch stores 3; on the next call 3
        // >= 3, so the ad is shown if displayable and 3 is written back unchanged. With no
        // insertion, adStep stays -1 and the counter keeps rising.
        if (adStep != -1 && lastArticleOverlay >= adStep) {
            if (BaseHomeActivity.mInsertion != null)
                display = BaseHomeActivity.mInsertion.mDisplay;

            if (display != null && display.isDisplayable(display.smartad_interstitiel, activity)) {
                SmartAdManager.getInstance().displayAd(activity, null);
            }
        } else {
            ++displayStep;
        }
        // apply writes the value asynchronously, so the call returns before the preference reaches
        // disk.
        appPref.edit().putInt("overlay_step",displayStep).apply();
    }
}
