/*
 * Builds the MelsadexAd for an in-read top placement from this view. It makes a fresh
 * configuration, copies the view's maxHeight only when positive, and hands the view itself to the
 * builder as the view group with the inReadTop container type.
 */
package tv.melsadex.sdk.publisher;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import tv.melsadex.sdk.adContent.views.BaseInReadTopAdView;

public class InReadTopAdView extends BaseInReadTopAdView {


    public InReadTopAdView(Context context) {
        super(context);
    }

    public InReadTopAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InReadTopAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected MelsadexAd createMelsadexAd(Activity activity, String pid, BaseInReadTopAdView inReadTopAdView) {

        MelsadexConfiguration melsadexConfiguration = new MelsadexConfiguration();

        // A zero or negative maxHeight leaves the configuration's boxed maxHeight null.
        if(maxHeight > 0) {
            melsadexConfiguration.maxHeight = maxHeight;
        }

        // The builder creates its own default configuration; configuration() replaces it with the
        // one prepared here.
        MelsadexAd melsadexAd = new MelsadexAd.MelsadexAdBuilder(activity, pid).
                viewGroup(inReadTopAdView).
                containerType(MelsadexContainerType.inReadTop).
                configuration(melsadexConfiguration).build();

        return melsadexAd;
    }
}
