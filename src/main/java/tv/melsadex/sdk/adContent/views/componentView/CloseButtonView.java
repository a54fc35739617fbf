/*
 * Close button built on the image countdown view. It sets the skip icon, hides the icon during
 * configuration, and wraps click listeners so that a click counts only once the button is
 * clickable. After forwarding a click it resets itself. The button then turns non-clickable, and
 * later clicks are dropped until configureClickableButton runs again.
 */
package tv.melsadex.sdk.adContent.views.componentView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import tv.melsadex.adserver.adData.setting.components.CloseButton;
import tv.melsadex.utils.MelsadexRes;

public class CloseButtonView extends CountdownImageButtonView {

    public CloseButtonView(Context context) {
        super(context);
    }

    public CloseButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloseButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The cast assumes that the bound image child is an ImageView.
        if(mButtonView != null) {
            ((ImageView) mButtonView).setImageResource(MelsadexRes.getResId(getContext(), "drawable", "ic_melsadex_sdk_skip_ad"));
        }
        mAnimationDuration = 500;
    }

    @Override
    public void setOnClickListener(View.OnClickListener pListener) {
        super.setOnClickListener(pListener == null ? null : new OnClickComponentListener(pListener));
    }

    private class OnClickComponentListener implements View.OnClickListener {
        private View.OnClickListener wrappedListener;

        public OnClickComponentListener(View.OnClickListener wrappedListener) {
            this.wrappedListener = wrappedListener;
        }

        @Override
        public void onClick(View view) {
            if (mClickable) {
                wrappedListener.onClick(view);
                // Resetting clears mClickable and hides both the icon and the countdown, so a
                // second click is ignored.
                CloseButtonView.this.resetView();
            }
        }
    }

    public void configure(CloseButton pCloseButton) {
        if (pCloseButton != null) {
            if (mButtonView != null) {
                // The icon starts hidden and is revealed later through configureClickableButton or
                // showButton.
                mButtonView.setVisibility(View.INVISIBLE);
            }
            setVisibility(pCloseButton.isDisplay() ? View.VISIBLE : View.GONE);
        }
    }
}
