/*
 * Binds the countdown text child and the image child of the detached countdown view, and hides the
 * image until it is made clickable.
 */
package tv.melsadex.sdk.adContent.views.componentView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import tv.melsadex.utils.MelsadexRes;

public class CountdownImageButtonView extends DetachedCountdownView {

    public CountdownImageButtonView(Context context) {
        super(context);
    }

    public CountdownImageButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownImageButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // super runs first so the base flags are reset before the children are looked up.
        // Subclasses rely on mButtonView being bound after this call.
        super.onFinishInflate();

        mCountDownView = (TextView)findViewById(MelsadexRes.getResId(getContext(), "id", "melsadex_countdown"));

        mButtonView = findViewById(MelsadexRes.getResId(getContext(), "id", "melsadex_ic_image"));

        if(mButtonView != null) {
            // Either child may be missing from the layout, but only the image is null-checked
            // here.
            mButtonView.setVisibility(View.INVISIBLE);
        }

        mAnimationDuration = 500;
    }
}
