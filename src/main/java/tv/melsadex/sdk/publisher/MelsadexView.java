/*
 * A layout widget built on an animated ad content view that switches between a collapsed one-pixel
 * height and stored optimal heights. setCollapsed hides it and lets the screen sleep, while
 * setExpanded keeps the screen on and reapplies optimalHeight and mediaContainerOptimalHeight set
 * through the setters. A restorable flag travels through the saved-state bundle and decides
 * whether the saved current height survives. The touch listener hooks do nothing here.
 */
package tv.melsadex.sdk.publisher;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.sdk.adContainer.layout.touch.TouchEventListener;
import tv.melsadex.sdk.adContent.views.AnimatedAdContentView;

/**
 * Class child of {@link AnimatedAdContentView}, defining the widget that can be added in any layout via the xml or programatically<br/>
 */
public class MelsadexView extends AnimatedAdContentView {

    /**
     * Height applied when collapsed; VisibilityChecker treats a media height at or below this
     * value as not visible.
     */
    public final static int COLLAPSED_HEIGHT = 1;
    public final static String LOG_TAG = "MelsadexView";

    /**
     * Saved under "restorableView"; when false, the saved bundle loses its "currentHeight" entry.
     */
    private boolean restorable;
    /**
     * Stays null until init runs, since only initDisplay assigns it.
     */
    protected Display display;

    public MelsadexView(Context context) {
        super(context);
    }

    public MelsadexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MelsadexView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initDisplay() {
        // Takes the default display of the window service from the view's context.
        display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    @Override
    public void init() {
        initDisplay();
    }

    @Override
    public FrameLayout getMediaContainer() {
        return super.getMediaContainer();
    }

    @Override
    public Float getRatio() {
        return super.getRatio();
    }

    @Override
    public void updateSize(@Nullable View video) {
        ConsoleLog.d(LOG_TAG, "updateSize");
        super.updateSize(video);
    }

    @Override
    public void setHeight(int height, int videoHeight) {
        super.setHeight(height, videoHeight);
    }

    public int getContainerOptimalHeight() {
        return optimalHeight;
    }

    public void setContainerOptimalHeight(int containerOptimalHeight) {
        this.optimalHeight = containerOptimalHeight;
    }

    @Override
    public int getMediaContainerOptimalHeight() {
        return mediaContainerOptimalHeight;
    }

    public void setVideoContainerOptimalHeight(int videoContainerOptimalHeight) {
        this.mediaContainerOptimalHeight = videoContainerOptimalHeight;
    }

    public void setViewRestore(boolean b){
        restorable=b;
    }

    @Override
    public void setCollapsed() {
        setVisibility(View.INVISIBLE);
        setKeepScreenOn(false);
        // Only the outer height drops to 1; the media container keeps its optimal height as the
        // second argument.
        super.setHeight(COLLAPSED_HEIGHT, mediaContainerOptimalHeight);
    }

    @Override
    public void setExpanded() {
        setKeepScreenOn(true);
        // Uses the heights last given to setContainerOptimalHeight and
        // setVideoContainerOptimalHeight.
        super.setHeight(optimalHeight, mediaContainerOptimalHeight);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Base state is restored first; if state is not a Bundle, restorable keeps its current
        // value.
        super.onRestoreInstanceState(state);
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            restorable = bundle.getBoolean("restorableView");
        }
    }

    @Override
    public void setTouchListener(ViewGroup fullscreenContainer, TouchEventListener touchEventListener) {

    }

    @Override
    public void removeTouchListener() {

    }

    @Override
    protected Bundle getSaveInstanteStateBundle() {
        Bundle bundle = super.getSaveInstanteStateBundle();
        // The flag is written before the height check, so a restore always finds it.
        bundle.putBoolean("restorableView", restorable);
        if (!restorable) {
            // Dropping the base class's saved height keeps a non-restorable view from coming back
            // at its old size.
            bundle.remove("currentHeight");
        }
        return bundle;
    }
}
