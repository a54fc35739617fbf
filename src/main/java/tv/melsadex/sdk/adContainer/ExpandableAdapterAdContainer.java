/*
 * Inserts an ad row into a ListView or RecyclerView by wrapping or adopting the host's adapter,
 * then runs a close/opening/open/closing state machine as the adapter attaches and recycles the ad
 * row view. onViewAttached and onViewDetached track the current AdapterAdContentView. setAdContent
 * and setAdContentView configure that view and bind the content to it. showAdContainer and
 * closeAdContainer animate between states and finish in onOpened and onClosed. Layout, scroll,
 * player and screen events all lead to refreshVisibility, which recomputes the landscape ratio
 * collapse and reports visibility through setVisible. Detaching the host from its window with
 * content present releases the content and runs cleanAdContainer.
 */
package tv.melsadex.sdk.adContainer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ListView;

import tv.melsadex.adserver.adData.MediaFile;
import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.sdk.Constants;
import tv.melsadex.sdk.adContainer.activity.FullscreenActivity;
import tv.melsadex.sdk.adContainer.adapter.BaseRecyclerViewAdapter;
import tv.melsadex.sdk.adContainer.adapter.DecoratedRecyclerViewAdapter;
import tv.melsadex.sdk.adContainer.adapter.MelsadexAdapter;
import tv.melsadex.sdk.adContainer.adapter.MelsadexListViewAdapter;
import tv.melsadex.sdk.adContainer.adapter.MelsadexSpanSizeLookup;
import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.adContent.display.DisplayAdContent;
import tv.melsadex.sdk.adContent.util.CountdownListener;
import tv.melsadex.sdk.adContent.video.VideoAdContent;
import tv.melsadex.sdk.adContent.video.ui.views.VideoViewInterface;
import tv.melsadex.sdk.adContent.views.AdapterAdContentView;
import tv.melsadex.sdk.adContent.views.componentView.CloseButtonView;
import tv.melsadex.sdk.adContent.views.webview.MelsadexJavascriptInterface;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;
import tv.melsadex.sdk.publisher.MelsadexObservableWebView;
import tv.melsadex.sdk.publisher.MelsadexRecyclerViewAdapter;
import tv.melsadex.sdk.publisher.MelsadexWebViewClientListener;
import tv.melsadex.sdk.util.ApplicationVisibility;
import tv.melsadex.sdk.util.VisibilityChecker;
import tv.melsadex.utils.MelsadexError;
import tv.melsadex.utils.MelsadexRes;

/**
 * Ad container for hosting views that inherit from ListView or RecyclerView.
 *
 */
@TargetApi(12)
public class ExpandableAdapterAdContainer extends FullAdContainer
        implements View.OnAttachStateChangeListener, AdMovedListener, CountdownListener, VideoViewInterface.VideoViewCallback {
    /**
     * Reused two-element buffer filled by getLocationOnScreen in updateScrollPosition; index 1
     * holds the host's on-screen y, which is passed to the parallax scroll handler.
     */
    protected int[] locationOnScreen;
    /**
     * Holds one of AdContainer's STATE_CLOSE, STATE_OPENING, STATE_OPEN or STATE_CLOSING; the two
     * transient values block layout and visibility updates until the animation ends or the row
     * detaches.
     */
    public int state;
    @Nullable
    protected View mediaParentView;
    /**
     * Kept as one instance so addViewListener and removeViewListener add and remove the same
     * listener object.
     */
    protected ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    protected ViewGroup adHostView;
    /**
     * Either a MelsadexListViewAdapter wrapping the ListView's adapter, the publisher's own
     * MelsadexRecyclerViewAdapter, or a DecoratedRecyclerViewAdapter around a plain RecyclerView
     * adapter; it controls whether the ad row is inserted and whether it counts as visible.
     */
    protected MelsadexAdapter adapter;
    @Nullable
    protected AdapterAdContentView adContentView;
    /**
     * The saved sizes are captured in onViewDetached, and only when the view was not
     * force-collapsed, just before the row view reference is dropped.
     */
    protected int savedHeight;
    protected int savedWidth;
    protected int savedVideoContainerHeight;
    /**
     * Copied from the configuration and reused when restoreView installs the adapter on a new
     * host.
     */
    protected int adPosition;
    /**
     * True when the media fails the vertical ratio test and the device is in landscape; while it
     * is set, showAdContainer refuses to open, closing skips the animation, and layouts keep the
     * view collapsed.
     */
    protected boolean collapsedByRatio;
    @Nullable
    protected ApplicationVisibility screenVisibility;
    /**
     * Set in onViewAttached and cleared in onViewDetached; onSlotChanged and onViewDetached depend
     * on it.
     */
    public boolean isViewAttached;
    /**
     * Guards addViewListener so touch and global-layout listeners are registered at most once
     * until removeViewListener clears it.
     */
    private boolean viewListenerSet;
    /**
     * Starts at 0, so the first onLayoutChanged with a defined orientation recomputes
     * collapsedByRatio.
     */
    private int lastOrientation;

    @TargetApi(12)
    public ExpandableAdapterAdContainer(@NonNull Context context, @NonNull final AdContainerCallbacks callbacks, ViewGroup hostView, @NonNull MelsadexConfiguration configuration) {
        super(context, callbacks, configuration);

        /**
         * State of the AdContainer
         */
        state = AdContainer.STATE_CLOSE;
        isViewAttached = false;

        locationOnScreen = new int[2];

        // windowManager and display are inherited fields; display is later passed to the collapsed
        // visibility checks.
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();

        // Only ListView and RecyclerView hosts are accepted; any other view fails construction
        // with ClassCastException before any adapter is touched.
        if (hostView instanceof ListView || hostView instanceof RecyclerView) {
            this.adHostView = hostView;
        } else {
            throw new ClassCastException("The view given to Melsadex SDK is not an compatible view for this format");
        }

        this.adPosition = configuration.adPosition;
        // Replaces or adopts the host adapter and can throw if the host has no adapter, has an
        // incompatible ListView adapter, or uses a StaggeredGridLayoutManager.
        setupAdapter(adPosition);

        // Detaching the host from its window later calls onViewDetachedFromWindow, which releases
        // content and cleans the container.
        this.adHostView.addOnAttachStateChangeListener(this);
        // onSlotChanged reports slot availability 1 only once this flag is set.
        initialized = true;

        // Created here but registered on the ad view's tree only by addViewListener.
        this.globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onLayoutChanged();
            }
        };
    }

    @Override
    public String getContainerName() {
        return (adHostView instanceof RecyclerView) ? "RecyclerView" : "ListView";
    }

    /**
     * Installs this container's adapter on the current host: a ListView gets a wrapping adapter,
     * and a RecyclerView either keeps a publisher MelsadexRecyclerViewAdapter or gets a decorator.
     * Either way the adapter learns this container and the ad position.
     */
    private void setupAdapter(int position) {
        if (this.adHostView instanceof ListView) {
            BaseAdapter hostAdapter;
            try {
                // A ListView adapter that is not a BaseAdapter is logged and the
                // ClassCastException is rethrown to the caller.
                hostAdapter = (BaseAdapter) ((ListView) this.adHostView).getAdapter();
            } catch (ClassCastException exception) {
                ConsoleLog.e("ExpandableAdapterAdContainer", "The ListView adapter is not compatible with the Melsadex SDK. Please contact support@sdk-vendor.example");
                throw exception;
            }

            if (hostAdapter == null) {
                throw new NullPointerException("The ListView does not have an adapter");
            }
            // The wrapper becomes the ListView's adapter, so the list now asks it for every row,
            // including the ad row.
            this.adapter = new MelsadexListViewAdapter(context, hostAdapter, (ListView) this.adHostView);
            ((ListView) this.adHostView).setAdapter((MelsadexListViewAdapter) this.adapter);

        } else if (this.adHostView instanceof RecyclerView) {
            RecyclerView.Adapter hostAdapter = ((RecyclerView) this.adHostView).getAdapter();

            // A publisher adapter that already extends MelsadexRecyclerViewAdapter is used as it
            // is and not replaced.
            if (hostAdapter instanceof MelsadexRecyclerViewAdapter) {
                try {
                    this.adapter = (MelsadexRecyclerViewAdapter) hostAdapter;
                } catch (ClassCastException exception) {
                    ConsoleLog.e("ExpandableAdapterAdContainer", "You need to extends your RecyclerView.Adapter from MelsadexRecyclerViewAdapter or BaseRecyclerViewAdapter");
                    throw exception;
                }
            } else {
                if (hostAdapter == null) {
                    throw new NullPointerException("The RecyclerView does not have an adapter");
                }
                // A plain adapter is wrapped by a decorator that receives this container, and the
                // decorator is installed in its place.
                this.adapter = new DecoratedRecyclerViewAdapter(this, hostAdapter);
                ((RecyclerView) this.adHostView).setAdapter((RecyclerView.Adapter) this.adapter);
            }

            RecyclerView.LayoutManager layoutManager = ((RecyclerView) this.adHostView).getLayoutManager();
            // For grids, the existing span lookup is wrapped in MelsadexSpanSizeLookup together
            // with the ad position; StaggeredGridLayoutManager is rejected with
            // IllegalArgumentException.
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanSizeLookup(new MelsadexSpanSizeLookup((GridLayoutManager) layoutManager, ((GridLayoutManager) layoutManager).getSpanSizeLookup(), adPosition));

            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                throw new IllegalArgumentException("The StaggeredGridLayoutManager is not compatible with the Melsadex SDK. Please contact support@sdk-vendor.example");
            }
        }

        // Only BaseRecyclerViewAdapter reports moves; onAdMoved then keeps the grid span lookup
        // aligned with the new ad position.
        if (this.adapter instanceof BaseRecyclerViewAdapter) {
            ((BaseRecyclerViewAdapter) this.adapter).setAdMovedListener(this);
        }
        this.adapter.setAdContainer(this);
        this.adapter.setAdPosition(position);
    }

    /**
     * Set the Ad Content of the Container
     *
     * @param adContent the AdContent to set
     */
    @Override
    public void setAdContent(@NonNull AdContent adContent) {
        // With no row view attached, the content is only stored; onViewAttached later calls
        // setAdContentView to configure the view.
        super.setAdContent(adContent);

        if (adContentView != null) {
            // ListView rows are configured here even for closable content, which setAdContentView
            // itself does not configure.
            if (this.adHostView instanceof ListView && getAdContent() != null) {
                adContentView.configure(getAdContent().getContentData());
                adContentView.setMaxHeight(configuration.maxHeight);
                adContentView.setRatio(getAdContent().getContentData().getMediaFile());
            }
            setAdContentView();
            // Marks the ad row as inserted so the adapter shows it.
            adapter.setAdInserted(true);
            // Registers this container as layout listener only once, so repeated content changes
            // don't replace it.
            if (adContentView.getLayoutListener() == null) {
                adContentView.setLayoutListener(this, false);
            }
        }
    }

    /**
     * Set up the ad content view
     */
    @Override
    public void setAdContentView() {
        if (adContentView == null) {
            ConsoleLog.d("ExpandableAdapterAdContainer", "setView null layout mState:" + state);
            return;
        }

        ConsoleLog.d("ExpandableAdapterAdContainer", "setView");

        // Content that cannot be closed gets its view configured, sized and bound with setView;
        // closable content only gets a layout update.
        if (getAdContent() != null && !getAdContent().isCloseAllowed()) {
            if (adContentView != null) {

                // When end screens are allowed and the content is video, the sound button is shown
                // after configuring.
                boolean updateAdContentIcon = getAdContent().isEndScreenAllowed();
                adContentView.configure(getAdContent().getContentData());
                adContentView.setMaxHeight(configuration.maxHeight);
                adContentView.setRatio(getAdContent().getContentData().getMediaFile());
                if (updateAdContentIcon && getAdContent() instanceof VideoAdContent) {
                    ((VideoAdContent) getAdContent()).showSoundButton();
                }

            }
            updateContainerLayout();
            // The content is bound to the current row view only after its layout has been updated.
            getAdContent().setView(adContentView);
        } else {
            updateContainerLayout();
        }
        // After layout, recomputes ratio collapse and visibility for the new view.
        refreshVisibility();
        // Register the view
        if (state == AdContainer.STATE_OPEN) {
            // A view attached while already open is a new or recycled instance, so the countdown
            // and controls are bound to it again.
            registerControls();
        }
        // Created at most once between resets; screen off reports the ad as hidden, and user
        // present re-evaluates visibility.
        if (screenVisibility == null) {
            if (configuration.screenLockingReceiver) {
                screenVisibility = new ApplicationVisibility(context, new ApplicationVisibility.VisibilityListener() {
                    @Override
                    public void onUserPresent() {
                        refreshVisibility();
                    }

                    @Override
                    public void onScreenOff() {
                        if (getAdContent() != null) {
                            getAdContent().onAdHidden();
                        }
                    }
                });
            }
        }
    }

    /**
     * Open the Ad Container
     */
    @Override
    public void showAdContainer() {
        // Does nothing without content, when already open or opening, or while collapsed by ratio.
        if (getAdContent() != null) {
            if (state != AdContainer.STATE_OPEN && state != AdContainer.STATE_OPENING && !collapsedByRatio) {
                final AdContent adContent = getAdContent();
                ConsoleLog.d("ExpandableAdapterAdContainer", "showAdContainer");

                // The animated path needs an attached row that the adapter reports visible;
                // otherwise the state jumps straight to open and onOpened runs synchronously.
                if (adContentView != null && adapter.isAdVisible()) {
                    state = AdContainer.STATE_OPENING;
                    adapter.setAdInserted(true);
                    // Controls stay hidden during the expand animation and become visible again in
                    // onOpened.
                    adContentView.setControlVisibility(View.INVISIBLE);
                    addViewListener();
                    Animation.AnimationListener openingAnimationListener = new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            adContent.notifyWillExpand();
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The row may detach mid-animation, in which case onViewDetached has
                            // already moved OPENING to OPEN.
                            if (adContentView != null) {
                                onOpened();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    };
                    adContentView.expand(openingAnimationListener);

                } else {
                    state = AdContainer.STATE_OPEN;
                    adapter.setAdInserted(true);
                    adContent.notifyWillExpand();
                    onOpened();
                }
            }
        }
    }

    @Override
    public void closeAdContainer() {
        // Needs an attached row; without one, nothing changes and the state stays as it was.
        if (adContentView != null) {
            // The ad row is removed from the adapter before the collapse starts.
            adapter.setAdInserted(false);
            state = AdContainer.STATE_CLOSING;
            // A ratio-collapsed view is already collapsed, so closing sends the same notifications
            // synchronously and finishes at once.
            if (collapsedByRatio) {
                if (getAdContent() != null) {
                    getAdContent().notifyWillCollapse();
                }
                if (screenVisibility != null) {
                    screenVisibility.unregister();
                }
                onClosed();
            } else {
                adContentView.collapse(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        ConsoleLog.d("ExpandableAdapterAdContainer", "closeAdContainer start");
                        if (getAdContent() != null) {
                            getAdContent().notifyWillCollapse();
                        }
                        if (screenVisibility != null) {
                            screenVisibility.unregister();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ConsoleLog.d("ExpandableAdapterAdContainer", "closeAdContainer end");
                        onClosed();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }

    /**
     * When the opening animation is finished, this method is called
     */
    private void onOpened() {
        // Sets OPEN even if the row view is gone, so a later onViewAttached re-expands the view.
        state = AdContainer.STATE_OPEN;
        if (adContentView != null) {
            registerControls();
            ConsoleLog.d("ExpandableAdapterAdContainer", "onOpen");
            updateContainerLayout();
            refreshVisibility();
            adContentView.setControlVisibility(View.VISIBLE);

            if (getAdContent() != null) {
                getAdContent().notifyDidExpand();
            }
        }
    }

    /**
     * when the closing animation is finished, this method is called
     */
    private void onClosed() {
        // Skipped when a new opening started before this collapse ended, so a late onClosed
        // doesn't overwrite STATE_OPENING.
        if (state != STATE_OPENING) {
            state = AdContainer.STATE_CLOSE;
            if (adContentView != null) {
                adContentView.setCollapsed();
            }
            if (getAdContent() != null) {
                ConsoleLog.d("ExpandableAdapterAdContainer", "getAdContent.adContainerDidClose");
                getAdContent().onContainerClosed();
            }
        }
    }

    /**
     * Recomputes collapsedByRatio for content that is not DisplayAdContent: true only when the
     * media ratio test fails and the device is in landscape, false in portrait or when height is
     * 0. Display content, and any NullPointerException on missing content data or media file,
     * leave the previous value unchanged.
     */
    private void updateCollapsedState() {
        boolean isLandscape = false;
        if (getAdContent() != null && !(getAdContent() instanceof DisplayAdContent)) {
            try {
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    isLandscape = true;
                }
                MediaFile mediaFile = getAdContent().getContentData().getMediaFile();
                // The height check comes first, so zero-height media never reaches the division
                // and counts as not collapsed.
                if (mediaFile.height != 0 && mediaFile.width / mediaFile.height < Constants.DEFAULT_VERTICAL_MIN_RATIO) {
                    // media taller than wide: collapse while in landscape
                    collapsedByRatio = isLandscape;
                } else {
                    collapsedByRatio = false;
                }
            } catch (NullPointerException exception) {
                ConsoleLog.w("ExpandableAdapterAdContainer", "Unable to get ratio from adContent");
            }
        }
    }

    @Override
    public void resetAdContainer() {
        if (adContentId != null) {
            ConsoleLog.d("ExpandableAdapterAdContainer", "#" + Integer.toString(adContentId) + " resetAdContainer");
        }
        // Returns to an empty closed state but keeps the adapter and host attach listener, unlike
        // cleanAdContainer.
        removeViewListener();
        if (adContentView != null) {
            adContentView.resetViews(false);
            adContentView.setCollapsed();
        }

        if (getAdContent() != null) {
            // The countdown is stopped before the content is released, so it cannot call
            // onCountdownFinished afterwards.
            getAdContent().stopCountdown();
            releaseAdContent();
        }

        ConsoleLog.d("ExpandableAdapterAdContainer", "resetAdContainer to STATE_CLOSE");
        state = AdContainer.STATE_CLOSE;
        if (screenVisibility != null) {
            screenVisibility.unregister();
            screenVisibility = null;
        }
        // Cleared so the next attach or slot change can fire onSlotReached again.
        slotReached = false;

    }

    @Override
    @TargetApi(12)
    public void cleanAdContainer() {
        super.cleanAdContainer();

        if (adContentId != null) {
            ConsoleLog.d("ExpandableAdapterAdContainer", "#" + Integer.toString(adContentId) + " cleanAdContainer");
        } else {
            ConsoleLog.d("ExpandableAdapterAdContainer", "# null adContentId");
        }

        // Full teardown: drops listeners, cleans the view, removes the ad row, stops and releases
        // content, and finally unhooks the host attach listener.
        removeViewListener();
        if (screenVisibility != null) {
            screenVisibility.unregister();
        }

        if (adContentView != null) {
            adContentView.cleanView();
        }

        ConsoleLog.d("ExpandableAdapterAdContainer", "cleanAdContainer to STATE_CLOSE");
        state = AdContainer.STATE_CLOSE;
        // The ad row is removed first, then both notify calls make the host redraw without it.
        adapter.setAdInserted(false);
        adapter.notifyDataSetChangedDelegated();
        adapter.notifyDataSetInvalidatedDelegated();
        if (getAdContent() != null) {
            getAdContent().onStop();
            releaseAdContent();
        }
        // Removed last, so a later host detach no longer triggers cleanup on this container.
        if (adHostView != null) {
            adHostView.removeOnAttachStateChangeListener(this);
        }
    }

    protected void updateScrollPosition() {
        // Acts only for display content whose media type is "parallax", passing the host's
        // on-screen y so the ad view can scroll its content.
        if (getAdContent() != null
                && getAdContent() instanceof DisplayAdContent
                && adContentView != null
                && adHostView != null
                && getAdContent() != null
                && getAdContent().getContentData().getMediaFile() != null
                && getAdContent().getContentData().getMediaFile().type.equals("parallax")) {
            adHostView.getLocationOnScreen(locationOnScreen);
            adContentView.scrollVisibleOccured(locationOnScreen[1]);
        }
    }

    /**
     * The display view has been destroyed and the adContainer needs to be restored
     *
     * @param hostView The host view (WebView, ListView, RecyclerView ...)
     */
    @Override
    public void restoreView(ViewGroup hostView) {
        ConsoleLog.d("ExpandableAdapterAdContainer", "externalViewRestore");

        // Only a ListView is accepted here; any other view prints a stack trace and returns,
        // keeping the previous host and adapter.
        if (!(hostView instanceof ListView)) {
            new ClassCastException("View passed to onViewRecreated is not an instance of ListView, unable to restore Ad").printStackTrace();
            return;
        }
        this.adHostView = hostView;
        // The new host gets its adapter installed with the saved ad position, and the ad row is
        // reinserted if content exists.
        setupAdapter(adPosition);
        if (getAdContent() != null) {
            adapter.setAdInserted(true);
        }
        refreshVisibility();
    }

    /**
     * Called on global layout changes of the ad view
     */
    public void onLayoutChanged() {
        // Only content that cannot be closed reacts to layout changes.
        if (getAdContent() != null && !getAdContent().isCloseAllowed()) {
            boolean oldCollapsedByRatio = collapsedByRatio;

            // The ratio collapse is recomputed only when the orientation changed since the last
            // layout, not on every layout pass.
            if (lastOrientation != context.getResources().getConfiguration().orientation) {
                lastOrientation = context.getResources().getConfiguration().orientation;
                updateCollapsedState();
            }

            if (adContentView != null) {
                // Mirrors the flag onto the view, where updateContainerLayout reads it.
                adContentView.forcedCollapse = collapsedByRatio;

                // While collapsed by ratio, this returns early without a layout update or a
                // visibility refresh.
                if (collapsedByRatio) {
                    adContentView.setCollapsed();
                    return;
                }
            }

            // The layout is redone when open, or when the collapse flag just flipped, for example
            // after rotating back to portrait.
            if (state == STATE_OPEN || oldCollapsedByRatio != collapsedByRatio) {
                if (adContentView != null) {
                    updateContainerLayout();
                }
            }
            refreshVisibility();
        }
    }

    @Override
    public void onPlayerChange(boolean hasSurface) {
        ConsoleLog.d("ExpandableAdapterAdContainer", "onPlayerChange surfaceAvailable: " + hasSurface);
        // A change of player surface can change what is visible, so visibility is re-evaluated.
        refreshVisibility();
    }

    /**
     * Checks the ad visibility without offset
     */
    @Override
    public boolean isAdVisible() {
        return isAdVisibleAt(0, false);
    }

    /**
     * Returns false when content, content data, the view, the media parent or the media container
     * is missing, during transitions, when collapsed by ratio, or when the adapter hides the ad.
     * Otherwise, an expanded view (not CLOSE and media parent taller than 1) uses the basic check
     * with the content threshold, and anything else uses the collapsed check against the display,
     * both with the given offset.
     */
    public boolean isAdVisibleAt(int positionOffset, boolean isDebugMode) {
        if (getAdContent() == null
                || getAdContent().getContentData() == null
                || adContentView == null
                || mediaParentView == null
                || adContentView.getMediaContainer() == null) {
            return false;
        }

        if (state != STATE_OPENING
                && state != STATE_CLOSING
                && !collapsedByRatio
                && (adapter == null || adapter.isAdVisible())) {

            if (state != STATE_CLOSE && mediaParentView.getHeight() > 1) {
                return VisibilityChecker.isVisibleBasicWithOffset(adContentView, getAdContent().getContentData().getContentValues().getThreshold(), positionOffset);
            } else {
                return VisibilityChecker.isVisibleCollapsedWithOffset(display, adContentView, getAdContent().getContentData().getContentValues().getThreshold(), positionOffset);
            }
        } else {
            return false;
        }
    }


    /**
     * Same state gates as isAdVisibleAt, but with a fixed threshold of 1, no offset and no
     * media-parent requirement; refreshVisibility uses it to decide whether to update the parallax
     * position.
     */
    protected boolean isAdVisibleInState() {
        if (getAdContent() != null
                && adContentView != null
                && adContentView.getMediaContainer() != null
                && state != STATE_OPENING
                && state != STATE_CLOSING
                && !collapsedByRatio
                && (adapter == null || adapter.isAdVisible())) {

            if (state != STATE_CLOSE) {
                return VisibilityChecker.isVisibleBasic(adContentView, 1);
            } else {
                return VisibilityChecker.isVisibleCollapsed(display, adContentView, 1);
            }
        } else {
            return false;
        }
    }

    @Override
    public void openFullscreen() {
        Intent intent = new Intent(context, FullscreenActivity.class);
        intent.putExtra(FullscreenActivity.extraFullscreenType, 3);
        intent.putExtra("adcontent_id", adContentId);
        // FLAG_ACTIVITY_NEW_TASK is required by Android when startActivity is called from a
        // non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Nullable
    @Override
    public MelsadexObservableWebView.OnScrollChangedCallback getScrollCallback() {
        return null;
    }

    @Nullable
    @Override
    public MelsadexWebViewClientListener getWebViewClientListener() {
        return null;
    }

    @Nullable
    @Override
    public MelsadexJavascriptInterface getJavascriptInterface() {
        return null;
    }

    @Override
    public void onRelease() {
        //Ignore
    }

    /**
     * Always reports availability 0 first, then 1 once initialized. With the row attached,
     * onSlotReached fires when not yet reached; any other call resets slotReached, so repeated
     * calls alternate between firing and resetting.
     */
    @Override
    public void onSlotChanged() {
        callbacks.onSlotAvailability(0);
        if (initialized) {
            callbacks.onSlotAvailability(1);

            if (adContentView != null && isViewAttached && !slotReached) {
                slotReached = true;
                callbacks.onSlotReached();
            } else {
                slotReached = false;
            }
        }
    }

    /*
    * Listen to touches and global layout changes to update the adContainer
    */
    public void addViewListener() {
        // Needs an attached row; the touch listener is tied to the host view, and the
        // global-layout listener drives onLayoutChanged.
        if (adContentView != null) {
            if (viewListenerSet) {
                ConsoleLog.d("ExpandableAdapterAdContainer", "ViewListener already set");
                return;
            }
            ConsoleLog.d("ExpandableAdapterAdContainer", "setViewListener");

            adContentView.setTouchListener(adHostView, this);

            /*
            * Listen to global layout changes, registered only once
            */
            ViewTreeObserver viewTreeObserver = adContentView.getViewTreeObserver();
            // The listener is removed before it is added so repeated registration cannot stack
            // duplicates; a dead observer is skipped.
            if (viewTreeObserver.isAlive()) {
                // API 16 renamed removeGlobalOnLayoutListener to removeOnGlobalLayoutListener.
                if (Build.VERSION.SDK_INT >= 16) {
                    viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener);
                } else {
                    viewTreeObserver.removeGlobalOnLayoutListener(globalLayoutListener);
                }
                viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);
            }

            viewListenerSet = true;
        }
    }

    /**
     * Acts only if addViewListener ran; it also unregisters and drops the screen receiver, so the
     * next setAdContentView recreates it.
     */
    protected void removeViewListener() {
        if (viewListenerSet) {
            ConsoleLog.d("ExpandableAdapterAdContainer", "removeViewListener");

            if (screenVisibility != null) {
                screenVisibility.unregister();
                screenVisibility = null;
            }
            if (adContentView != null) {
                ViewTreeObserver viewTreeObserver = adContentView.getViewTreeObserver();
                if (Build.VERSION.SDK_INT >= 16) {
                    viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener);
                } else {
                    viewTreeObserver.removeGlobalOnLayoutListener(globalLayoutListener);
                }
            }
            viewListenerSet = false;
        }

    }

    /**
     * Update AdContentView layout
     */
    protected void updateContainerLayout() {
        // Forced or ratio collapse always collapses; during transitions the animation owns the
        // size; OPEN sizes the view to the host and expands it; CLOSE resizes only when a ratio is
        // known, then collapses.
        if (adContentView != null) {
            if (adContentView.forcedCollapse || collapsedByRatio) {
                adContentView.setCollapsed();
                return;
            }

            if (state != STATE_OPENING && state != STATE_CLOSING) {
                if (state == STATE_OPEN) {
                    adContentView.updateSize(adHostView);
                    adContentView.setExpanded();
                } else {
                    if (adContentView.getRatio() != null) {
                        adContentView.updateSize(adHostView);
                    }
                    adContentView.setCollapsed();
                }
            }
        }
    }

    /**
     * Called on layout changes
     */
    protected void refreshVisibility() {
        // The parallax position is updated only when the ad is visible by the stricter in-state
        // check.
        if (isAdVisibleInState()) {
            updateScrollPosition();
        }
        if (getAdContent() != null && !getAdContent().isCloseAllowed()) {
            if (adContentView != null) {
                // Transitions skip this, so visibility isn't reported mid-animation.
                if (state != STATE_CLOSING && state != STATE_OPENING) {
                    updateCollapsedState();
                    setVisible(isAdVisible(), false);
                }
            }
        }
    }

    /**
     * Dereferences adContentView without a check, so callers must have an attached row. The close
     * button is found by resource name, and the countdown is bound with this container as
     * listener, so onCountdownFinished shows the skip button.
     */
    protected void registerControls() {
        ConsoleLog.i("ExpandableAdapterAdContainer", "registerControls");
        CloseButtonView closeButtonView = (CloseButtonView) adContentView.findViewById(MelsadexRes.getResId(context, "id", "melsadex_close_button"));
        if (closeButtonView != null && getAdContent() != null) {
            ConsoleLog.i("ExpandableAdapterAdContainer", "registerSkipTextView");
            getAdContent().bindCountdown(closeButtonView.getCountDownView(), this);
        }
        adContentView.setControlVisibility(View.VISIBLE);
        addViewListener();
    }

    @Override
    public void onError(MelsadexError melsadexError) {
        // NoSlotAvailable always reports availability -1; other errors reach the callbacks only
        // while content is set.
        if (melsadexError.equals(MelsadexError.NoSlotAvailable)) {
            callbacks.onSlotAvailability(-1);
        } else if (getAdContent() != null) {
            callbacks.onContainerError(melsadexError);
        }
    }

    @Override
    public void onVisibilityChanged() {
        refreshVisibility();
    }

    @Override
    public void onLayoutUpdate() {
        updateContainerLayout();
    }


    //
    //  Adapter AdContentView layout listener interface
    //
    @Override
    public void onViewAttached(View view) {
        // The first attach in a cycle signals that the slot was reached.
        if (!slotReached) {
            slotReached = true;
            callbacks.onSlotReached();
        }

        String logMessage = "viewAttached";
        isViewAttached = true;
        // The attached view must be an AdapterAdContentView; its media container's parent is kept
        // for the height checks in isAdVisibleAt.
        adContentView = (AdapterAdContentView) view;
        mediaParentView = (View) adContentView.getMediaContainer().getParent();
        adContentView.setVisibility(View.VISIBLE);
        adContentView.setContainerView(adHostView);

        setAdContentView();

        // Without content or while ratio-collapsed, the new view is shown collapsed.
        if (getAdContent() == null || collapsedByRatio) {
            logMessage += " setCollapsed";
            adContentView.setCollapsed();
            addViewListener();
            ConsoleLog.d("ExpandableAdapterAdContainer", logMessage);
        } else if (!getAdContent().isCloseAllowed()) {
            addViewListener();
            // Transitions interrupted by recycling are settled here: OPENING becomes OPEN, OPEN
            // re-expands the new view, and CLOSING finishes the close and notifies the content.
            switch (state) {
                case STATE_OPENING:
                    logMessage += (" STATE_OPENING");
                    state = STATE_OPEN;
                    logMessage += (" to STATE_OPEN");
                    break;
                case STATE_OPEN:
                    logMessage += (" STATE_OPEN");
                    ConsoleLog.d("ExpandableAdapterAdContainer", "setHeight : mSavedHeight: " + savedHeight + " mSavedVideoContainerHeight:" + savedVideoContainerHeight);
                    adContentView.setExpanded();
                    break;
                case STATE_CLOSE:
                    logMessage += (" STATE_CLOSE");
                    break;
                case STATE_CLOSING:
                    logMessage += (" STATE_CLOSING");
                    state = STATE_CLOSE;
                    logMessage += (" to STATE_CLOSE");
                    if (getAdContent() != null) {
                        getAdContent().onContainerClosed();
                    }
                    logMessage += (" call adContainerDidClose");
                    break;
                default:
                    break;
            }
            ConsoleLog.d("ExpandableAdapterAdContainer", logMessage);
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Fires when the host leaves its window; with content set, the content is released and the
        // container fully cleaned, and without content nothing happens.
        if (getAdContent() != null) {
            getAdContent().release();
            cleanAdContainer();
        }
    }

    @Override
    public void onViewDetached(Bundle savedState) {
        ConsoleLog.d("ExpandableAdapterAdContainer", "viewDetached");

        String logMessage = "viewDetached";
        if (isViewAttached) {
            // The sizes are saved before the view reference is dropped, except when the view was
            // force-collapsed.
            if (adContentView != null && !adContentView.forcedCollapse) {
                savedHeight = adContentView.getOptimalHeight();
                savedVideoContainerHeight = adContentView.getMediaContainerOptimalHeight();
                savedWidth = adContentView.getWidth();

            }
            // The references are cleared so no later call touches a recycled row view.
            adContentView = null;
            mediaParentView = null;

            isViewAttached = false;
            removeViewListener();
            // A pending opening becomes OPEN and is reported invisible; a pending closing
            // completes and notifies the content.
            switch (state) {
                case STATE_OPENING:
                    logMessage += (" STATE_OPENING");
                    state = STATE_OPEN;
                    logMessage += (" to STATE_OPEN");
                    setVisible(false, true);
                    break;
                case STATE_OPEN:
                    logMessage += (" STATE_OPEN");
                    break;
                case STATE_CLOSE:
                    logMessage += (" STATE_CLOSE");
                    break;
                case STATE_CLOSING:
                    logMessage += (" STATE_CLOSING");
                    state = STATE_CLOSE;
                    if (getAdContent() != null) {
                        getAdContent().onContainerClosed();
                    }
                    logMessage += (" to STATE_CLOSE");
                    break;
                default:
                    break;
            }
            ConsoleLog.d("ExpandableAdapterAdContainer", logMessage);
        }
    }

    @Override
    public void onResume() {
        //Ignore
    }

    @Override
    public void onPause() {
        //Ignore
    }

    @Override
    public void onDetach() {
        //Ignore
    }

    @Override
    public void onScrollChanged() {
        // If opening or closing no update of the visibility
        if (state == STATE_OPENING || state == STATE_CLOSING) {
            // During transitions, only the parallax position follows the scroll.
            updateScrollPosition();
        } else {
            refreshVisibility();
        }
    }

    @Override
    public void onCountdownFinished() {
        if (adContentView != null) {
            // Shows the skip button when the countdown bound in registerControls ends, if a row is
            // attached.
            adContentView.displaySkipButton(true);
        }
    }

    @Override
    public void onAdMoved(int newPosition) {
        // Keeps a grid's span lookup on the new ad position, and wraps the current lookup again if
        // the publisher replaced the Melsadex one.
        if (adHostView instanceof RecyclerView) {
            RecyclerView.LayoutManager layoutManager = ((RecyclerView) adHostView).getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
                if (spanSizeLookup instanceof MelsadexSpanSizeLookup) {
                    ((MelsadexSpanSizeLookup) spanSizeLookup).setAdPosition(newPosition);
                } else {
                    gridLayoutManager.setSpanSizeLookup(new MelsadexSpanSizeLookup(gridLayoutManager, spanSizeLookup, newPosition));
                }
            }
        }
    }
}
