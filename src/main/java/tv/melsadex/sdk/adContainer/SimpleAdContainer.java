/*
 * Binds ad content to a MelsadexView supplied by the publisher, whose expanded or collapsed state
 * is set by the app through expandAd and collapseAd rather than by animations. Slot state moves
 * through slotVisible (set by startListening, cleared on reset), slotReady and slotAvailable.
 * onSlotAvailable reports availability 0 and then 1 once per ready cycle, and onSlotReached fires
 * at most once per cycle, when a forced visibility check passes. A countdown bound to the close
 * button's count view shows the skip button when it finishes, and visibility is recomputed by
 * checkVisibility and passed to setVisible.
 */
package tv.melsadex.sdk.adContainer;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import tv.melsadex.adserver.adData.setting.ContentValues;
import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.sdk.Constants;
import tv.melsadex.sdk.adContainer.activity.FullscreenActivity;
import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.adContent.util.CountdownListener;
import tv.melsadex.sdk.adContent.views.componentView.CloseButtonView;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;
import tv.melsadex.sdk.publisher.MelsadexView;
import tv.melsadex.sdk.util.VisibilityChecker;
import tv.melsadex.utils.MelsadexRes;

public class SimpleAdContainer extends FullAdContainer implements CountdownListener {

    protected MelsadexView melsadexView;
    protected boolean expanded;
    /**
     * Set by setMelsadexView and onSlotAvailable and cleared by setSlotUnavailable; gates the
     * normal visibility check and slot-reached reporting in startListening.
     */
    private boolean slotAvailable;
    /**
     * True between startListening and resetAdContainer; onSlotAvailable and checkSlotReached
     * require it.
     */
    private boolean slotVisible;

    private static final String TAG = "SimpleAdContainer";

    public SimpleAdContainer(@NonNull Context context,
            @NonNull AdContainerCallbacks callbacks,
            @NonNull MelsadexConfiguration configuration) {
        super(context, callbacks, configuration);
        initWindow();
    }

    public void initWindow() {
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        this.display = this.windowManager.getDefaultDisplay();
        this.slotAvailable = false;
        this.slotVisible = false;
    }

    @Override
    public void startListening() {
        // Each call starts a new slot cycle; with no view, slotReady stays false so that a later
        // onSlotAvailable can report availability.
        this.slotVisible = true;
        this.slotReady = false;
        this.slotReached = false;

        if (melsadexView != null) {
            callbacks.onSlotAvailability(0);
            callbacks.onSlotAvailability(1);
            this.slotReady = true;

            if(this.slotAvailable && checkVisibility(0, true)) {
                this.slotReached = true;
                callbacks.onSlotReached();
            }
        }
    }

    public void setMelsadexView(MelsadexView melsadexView) {
        // Runs on every call, even with a null or unchanged view, so that availability is marked
        // before the view is compared.
        onSlotAvailable();

        if (this.melsadexView == null || this.melsadexView != melsadexView) {
            ConsoleLog.d(TAG, "setView");
            this.melsadexView = melsadexView;

            if(this.melsadexView != null && !this.melsadexView.isViewHierarchySetted()) {
                this.melsadexView.setViewHierarchy();
            }
        }
    }

    public void checkSlotReached() {
        // The slotReached latch reports the slot only once per cycle; after that, visibility is
        // refreshed for as long as closing is not allowed.
        if(melsadexView != null && !slotReached && slotVisible && checkVisibility(0, true)) {
            slotReached = true;
            callbacks.onSlotReached();
        }

        if (getAdContent() != null && !getAdContent().isCloseAllowed()) {
            setVisible(isAdVisible(), false);
        }
    }

    @Override
    public void closeAd() {
        // Closing only clears the flag and notifies the content; removing the view is left to the
        // app.
        ConsoleLog.i(TAG, "Closing Ad is managed in the application for this settings");
        expanded = false;

        if (getAdContent() != null) {
            getAdContent().onContainerClosed();
        }
    }

    @Override
    public void showAdContainer() {
        ConsoleLog.d(TAG, "showAdContainer");

        if(this.melsadexView != null) {
            this.melsadexView.setControlVisibility(View.VISIBLE);
        }

        if(getAdContent() != null) {
            getAdContent().notifyWillExpand();
        }
    }

    @Override
    public void setAdContent(@NonNull AdContent adContent) {
        ConsoleLog.d(TAG, "setAdContent");
        super.setAdContent(adContent);

        // Content is bound to a view only when one is already set.
        if(this.melsadexView != null) {
            setAdContentView();
        }
    }

    @Override
    public String getContainerName() {
        return "Simple";
    }

    @Override
    public void setAdContentView() {
        ConsoleLog.d(TAG, "setAdContentView");
        if(getAdContent() != null) {
            melsadexView.configure(getAdContent().getContentData());
        }

        // The close button is looked up by resource name, and the countdown is bound only if the
        // layout has one.
        CloseButtonView closeButtonView = (CloseButtonView) this.melsadexView.findViewById(MelsadexRes.getResId(context, "id", "melsadex_close_button"));
        melsadexView.setRatio(getAdContent().getContentData().getMediaFile());
        getAdContent().setView(melsadexView);

        if(closeButtonView != null && getAdContent() != null) {
            ConsoleLog.i(TAG, "registerSkipTextView");
            closeButtonView.getCountDownView().setVisibility(View.VISIBLE);
            getAdContent().bindCountdown(closeButtonView.getCountDownView(), this);
        }

        setVisible(isAdVisible(), false);
    }

    @Override
    public void onCountdownFinished() {
        if(melsadexView != null) {
            melsadexView.displaySkipButton(true);
        }
    }

    @Override
    public void onAdClosed() {
        // no-op
    }

    @Override
    public void onAdPaused() {
        // no-op
    }

    @Override
    public void onAdResumed() {
        // no-op
    }

    @Override
    public void restoreView(ViewGroup adPlaceHolderView) {

    }

    @Override
    public void onPlayerChange(boolean surfaceAvailable) {

    }

    @Override
    public boolean isAdVisible() {
        return checkVisibility(0, false);
    }

    public boolean checkVisibility(int tolerance, boolean forceCheck) {

        boolean result;

        // The forced path needs a view; without one the normal path runs instead, which returns
        // false when there is no content, when closing is allowed, or when the slot is
        // unavailable.
        if (forceCheck && melsadexView != null) {

            // The height is computed once and kept: if DEFAULT_RATIO is 16/9, a width of 1080
            // gives 607 after the int cast.
            if (adHeight == 0) {
                // 16:9 ratio
                adHeight = (int) (melsadexView.getWidth() / Constants.DEFAULT_RATIO);
            }

            result = VisibilityChecker.isVisibleCollapsedFull(display, melsadexView, ContentValues.DEFAULT_THRESHOLD, tolerance, adHeight, adHeight);
        } else {
            if (getAdContent() == null || getAdContent().isCloseAllowed() || !slotAvailable) {
                result = false;
            } else if (!expanded) {
                result =  VisibilityChecker.isVisibleCollapsedWithOffset(display, melsadexView, getAdContent().getContentData().getContentValues().getThreshold(), tolerance);
            } else {
                result =  VisibilityChecker.isVisibleBasicWithOffset(melsadexView, getAdContent().getContentData().getContentValues().getThreshold(), tolerance);
            }
        }

        return result;
    }

    @Override
    public void openFullscreen() {
        if(getAdContent() != null) {
            // The ad is reported hidden before the fullscreen activity is started.
            getAdContent().onAdHidden();
        }

        Intent intent = new Intent(context, FullscreenActivity.class);
        intent.putExtra(FullscreenActivity.extraFullscreenType, 3);
        intent.putExtra("adcontent_id", adContentId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void setSlotUnavailable() {
        this.slotAvailable = false;
    }

    public void onSlotAvailable() {
        // Availability is reported only once per ready cycle, and only after startListening has
        // set slotVisible.
        if(!slotReady && slotVisible) {
            this.slotReady = true;

            callbacks.onSlotAvailability(0);
            callbacks.onSlotAvailability(1);
        }

        slotAvailable = true;
    }

    /**
     * Requires a view to be set; the flag makes normal visibility checks use the expanded test.
     */
    public void expandAd() {
        this.expanded = true;

        melsadexView.setExpanded();
        melsadexView.setControlVisibility(View.VISIBLE);

        if (getAdContent() != null) {
            getAdContent().notifyDidExpand();
        }
    }

    public void collapseAd() {
        // The reset releases the content before the view is collapsed.
        resetAdContainer();

        if (null != melsadexView) {
            melsadexView.setCollapsed();
        }
    }

    @Override
    public void resetAdContainer() {
        if(adContentId != null) {
            ConsoleLog.d(TAG, "#" + Integer.toString(adContentId) + " resetAdContainer");
        }

        expanded = false;
        if (melsadexView != null) {
            melsadexView.resetViews(false);
        }

        if (getAdContent() != null) {
            getAdContent().stopCountdown();
            releaseAdContent();
        }

        // Clearing the slot flags makes the next startListening and onSlotAvailable begin a new
        // cycle.
        slotReached = false;
        slotVisible = false;
        slotReady = false;
    }

    @Override
    public void cleanContainer() {
        super.cleanContainer();

        if (adContentId != null) {
            ConsoleLog.d(TAG, "#" + Integer.toString(adContentId) + " cleanAdContainer");
        } else {
            ConsoleLog.d(TAG, "# null adContentId");
        }

        expanded = false;

        // Unlike resetAdContainer, this stops the content with onStop and leaves the slot flags
        // unchanged.
        if (getAdContent() != null) {
            getAdContent().onStop();
            releaseAdContent();
        }
    }
}
