/*
 * A plain ad content view without animation, built for full-screen display.
 * setFullScreenViewHierarchy inflates the full-screen layout into this view, sizes the view to
 * fill a FrameLayout or AbsListView parent, and wires the control views. Touch listener calls are
 * accepted and ignored, and cleanView clears the fullScreen flag.
 */
package tv.melsadex.sdk.adContent.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.sdk.adContainer.layout.touch.TouchEventListener;
import tv.melsadex.utils.MelsadexRes;

public class SimpleAdContentView extends AdContentView {

    /**
     * Set by setupFullScreen and cleared by cleanView.
     */
    protected boolean fullScreen = false;

    public SimpleAdContentView(Context context) {
        super(context);
    }

    @Override
    public void setFullScreenViewHierarchy() {
        setupFullScreen(true);
    }

    @Override
    public void setTouchListener(ViewGroup entireLayout, TouchEventListener touchEventListener) {
        // No touch handling in this view.
    }

    @Override
    public void removeTouchListener() {
        // No touch handling in this view.
    }

    /**
     * isFS picks the root searched for control views: the whole view when true, only the media
     * container when false.
     */
    private void setupFullScreen(boolean isFS) {

        fullScreen = true;
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // if parent is FrameLayout set layout params to match_parent
        if (getParent() instanceof FrameLayout) {
            setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // if parent is ListView set layout params to match_parent
        else if (getParent() instanceof AbsListView) {
            setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        } else {
            // default LayoutParams, could not be set.
            ConsoleLog
                    .d("SimpleNativeVideoLayout",
                            "Setting default LayoutParams for Melsadex View, cloud be that the parent view is not supported");

        }
        setVisibility(View.VISIBLE);
        setKeepScreenOn(true);

        // Inflating with this as root adds the layout as children before the media container
        // lookup searches them.
        inflater.inflate(MelsadexRes.getResId(getContext(), "layout", "melsadex_ad_fullscreen_view"),
                this);

        mediaContainer = (FrameLayout) findViewById(
                MelsadexRes.getResId(getContext(), "id", "melsadex_VideoContainerFrameLayout"));

        if (isFS) {
            setControlViews(this);
        } else {
            setControlViews(mediaContainer);
        }

        requestLayout();

    }

    @Override
    public void cleanView() {
        super.cleanView();
        fullScreen = false;
    }
}
