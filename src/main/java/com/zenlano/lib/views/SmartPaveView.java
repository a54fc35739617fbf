/*
 * Hosts a Smart AdServer ad view, centred horizontally, and resizes or hides it when an ad load
 * finishes. refreshAd starts a load with this view as the response handler, so adLoadingCompleted
 * or adLoadingFailed is called back, and both move to the UI thread before touching layout params.
 * destroy hands cleanup to the ad view when the host goes away.
 */
package com.zenlano.lib.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenlano.lib.App;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

public class SmartPaveView extends RelativeLayout implements SASAdView.AdResponseHandler {

    public static final String TAG = SmartPaveView.class.getSimpleName();

    private SASAdView mAdView;

    public SmartPaveView(Context context) {
        super(context);
        init();
    }

    public SmartPaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SmartPaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void destroy() {
        mAdView.onDestroy();
    }

    private void init() {
        // Empty overrides of the loader hooks mean no loading indicator is shown while an ad
        // loads.
        mAdView = new SASAdView(getContext()) {

            @Override
            public void installLoaderView(View loaderView) {

            }

            @Override
            public void removeLoaderView(View loaderView) {

            }
        };

        // The ad view starts as wrap_content; adLoadingCompleted later writes an explicit width
        // and height into these same params.
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        addView(mAdView, lp);
    }

    @Override
    public void adLoadingCompleted(SASAdElement adElement) {
        Log.i(TAG, "PAVE loading completed");
        // The callback is not assumed to run on the UI thread, so all layout work is posted
        // through the ad view.
        mAdView.executeOnUIThread(new Runnable() {
            public void run() {
                int creativeWidth;
                int creativeHeight;
                // Width and height are taken for the orientation the device is in when the ad
                // arrives.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    creativeWidth = adElement.getPortraitWidth();
                    creativeHeight = adElement.getPortraitHeight();
                } else {
                    creativeWidth = adElement.getLandscapeWidth();
                    creativeHeight = adElement.getLandscapeHeight();
                }
                Log.i(TAG, "PAVE creativeWidth: " + creativeWidth + " creativeHeight: " + creativeHeight);
                // A creative below 50 in either dimension is hidden instead of shown.
                if (creativeWidth >= 50 && creativeHeight >= 50) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAdView.getLayoutParams();
                    // Image creatives fill the full width keeping their aspect ratio
                    if (adElement.getHtmlContents() != null && (adElement.getHtmlContents().contains(".jpg") || adElement.getHtmlContents().contains(".gif"))) {
                        // Image creatives stretch to the host width: a 320 by 50 creative has
                        // ratio 0.15625, so a 1080 wide host gives 1080 by round(168.75) = 169; if
                        // the host is not laid out yet and getWidth() is 0, the creative's own 320
                        // by 50 is used.
                        double ratio = creativeHeight / (double) creativeWidth;
                        Log.i(TAG, "PAVE ratio: " + ratio + " getWidth: " + getWidth() + " getHeight: " + getHeight());
                        lp.width = getWidth() > 0 ? getWidth() : creativeWidth;
                        lp.height = (int) Math.round(lp.width * ratio);
                    } else {
                        // Other creatives scale by a whole factor: host 1080 and creative 320 give
                        // 1080/320 = 3, so 960 by 150; a host narrower than the creative gives 0,
                        // raised to 1, keeping the native size.
                        int ratio = Math.max(1, getWidth() / creativeWidth);
                        Log.i(TAG, "PAVE ratio: " + ratio);
                        lp.width = ratio * creativeWidth;
                        lp.height = ratio * creativeHeight;
                    }
                    mAdView.setVisibility(View.VISIBLE);
                    // The params were changed in place, so setting them again is what makes the
                    // view lay out at the new size.
                    mAdView.setLayoutParams(lp);
                } else {
                    hideBanner();
                }
            }
        });
    }

    @Override
    public void adLoadingFailed(Exception e) {
        Log.i(TAG, "PAVE adLoadingFailed: " + e.getMessage());
        hideBanner();
    }

    /**
     * Resets the size to wrap_content and sets GONE so the empty ad takes no space.
     */
    private void hideBanner() {
        mAdView.executeOnUIThread(new Runnable() {
            public void run() {
                mAdView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                mAdView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mAdView.setVisibility(View.GONE);
            }
        });
    }

    public void refreshAd(String pageId, int formatId) {
        // The site id is read from the App instance on each call, and this view is passed as the
        // handler that receives the result.
        mAdView.loadAd(App.getInstance().getIntValue("smartad_site_id"), pageId, formatId, true, null, this);
    }
}
