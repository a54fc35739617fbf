/*
 * Call-to-action version of the countdown button. It binds the text button child, uses a 500 ms
 * fade, and applies settings for visibility, countdown and label.
 */
package tv.melsadex.sdk.adContent.views.componentView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import tv.melsadex.adserver.adData.setting.components.CallToActionButton;
import tv.melsadex.utils.MelsadexRes;

public class CallToActionButtonView extends AttachedCountdownView {

    public CallToActionButtonView(Context context) {
        super(context);
    }

    public CallToActionButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CallToActionButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs after super.onFinishInflate, which resets mIsShowing, and must come before any
        // countdown call that touches mButton.
        mButton = findViewById(MelsadexRes.getResId(getContext(), "id", "melsadex_textbutton"));
        mAnimationDuration = 500;
    }

    public void setText(String pText) {
        // The label is set only when the bound child is a TextView; otherwise the call does
        // nothing.
        if (mButton != null && mButton instanceof TextView) {
            ((TextView)mButton).setText(pText);
        }
    }

    public void configure(CallToActionButton pCallToActionButton) {
        if (pCallToActionButton != null) {
            setVisibility(pCallToActionButton.isDisplay() ? View.VISIBLE : View.GONE);
            // The countdown is multiplied by 1000, so 5 becomes 5000, which is the value that
            // updateCountdown compares elapsed time against.
            initCountdown(pCallToActionButton.getCountdown() * 1000);
            setText(pCallToActionButton.getText());
        }
    }

}
