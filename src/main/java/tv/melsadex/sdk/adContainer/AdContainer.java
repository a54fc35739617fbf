/*
 * Abstract base that holds one AdContent at a time, registers it in AdContentRegistry for an int
 * id and unregisters it on release. It also tracks whether the container is active (between
 * onResume and onPause) and visible, and setVisible drives the content's sound from that. Most
 * interface callbacks are empty hooks. Several are chained, so a subclass that overrides the last
 * method of a chain (closeAd, cleanContainer, onLayoutUpdate, onClick or onSlotChanged) covers
 * every entry point leading to it.
 */
package tv.melsadex.sdk.adContainer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.WindowManager;

import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.sdk.adContainer.layout.touch.TouchEventListener;
import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.adContent.AdContentRegistry;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;

public abstract class AdContainer implements AdContainerInterface, TouchEventListener {

	protected Context context;
	/**
	 * Holds the last state that setVisible applied to content; it starts false and is reset to
	 * false whenever new content is set.
	 */
	protected boolean visible = false;
	protected WindowManager windowManager;
	protected Display display;
	protected int slotIndex;
	protected Integer adContentId;
	protected boolean isMuted;
	protected boolean wasVisible;
	protected boolean slotReached, slotReady, slotAvailable, initialized;
	protected boolean playerSurfaceAvailable, surfaceAvailable, ready;
	protected int cachedHeight, adHeight;

	/**
	 * Four container states numbered 0 to 3, in the order of an open and close cycle.
	 */
	public static final int STATE_CLOSE = 0;
	public static final int STATE_OPENING = 1;
	public static final int STATE_OPEN = 2;
	public static final int STATE_CLOSING = 3;

	@NonNull protected AdContainerCallbacks callbacks;
	@NonNull protected MelsadexConfiguration configuration;

	private AdContent adContent;
	/**
	 * True from onResume until onPause; setAdContent reads it to decide whether new content is
	 * told right away that it is hidden.
	 */
	private boolean active = false;

	/**
	 * Creates the ad container
	 *
	 * @param context
	 * 		App context
	 * @param callbacks
	 * 		The callback methods class
	 * @param configuration
	 * 		The Melsadex configuration
	 */
	protected AdContainer(@NonNull Context context, @NonNull AdContainerCallbacks callbacks, @NonNull MelsadexConfiguration configuration) {
		this.context = context;
		this.callbacks = callbacks;
		this.configuration = configuration;
	}

	/**
	 * Called when the ad content is ready to be used */
	public void onReady() {
		startListening();
	}

	public void setAdContent(@NonNull AdContent adContent) {
		// register returns the id that is kept here for releaseAdContent and is also set on the
		// content itself.
		adContentId = AdContentRegistry.register(adContent);
		adContent.setContentId(adContentId);
		this.adContent = adContent;
		// Resetting this means the next setVisible(true) counts as a change and reaches the new
		// content.
		visible = false;
		if (active) {
			this.adContent.onAdHidden();
		}
	}

	@Nullable
	public AdContent getAdContent() {
		return adContent;
	}

	/**
	 * The stored id is not cleared, so getAdContentId still returns the old id after a release.
	 */
	public void releaseAdContent() {
		if (adContentId != null) {
			ConsoleLog.d("AdContainer", "registry removeAdContent #" + Integer.toString(adContentId));
			AdContentRegistry.unregister(adContentId);
		} else {
			ConsoleLog.d("AdContainer", "registry removeAdContent null mAdContentId. mAdContent:" + adContent);
		}
		adContent = null;
	}

	public Integer getAdContentId() {
		return adContentId;
	}

	private boolean isStateChanged(boolean bStates) {
		return visible != bStates;
	}

	/**
	 * Sound follows visibility. Example: with visible false, setVisible(true, false) enables sound
	 * and stores true; repeating the call does nothing unless force is true. With no content,
	 * visible is left unchanged.
	 */
	protected void setVisible(boolean bState, boolean force) {
		boolean isStateChanged = isStateChanged(bState);

		if ((isStateChanged || force) && getAdContent() != null) {
			getAdContent().setSoundEnabled(bState);
			visible = bState;
		}
	}

	/**
	 * Any current content is told it is hidden; visible itself is not changed here.
	 */
	public void onResume() {
		active = true;
		if(getAdContent() != null){
			adContent.onAdHidden();
		}
	}

	public void onPause() {
		active = false;
		if (getAdContent() != null) {
			// force is true so the content receives setSoundEnabled(false) even when visible was
			// already false.
			setVisible(false, true);
		}
	}

	@Override
	public void onSlotChanged() {
		// Nothing to do here
	}

	@Override
	public void startListening() {
		// onReady calls this, this calls attachViewListeners, and that calls onSlotChanged, so the
		// base class reports the slot straight away.
		attachViewListeners();
	}

	/**
	 * A container without view listeners reports the slot at once */
	@Override
	public void attachViewListeners() {
		onSlotChanged();
	}

	@Override
	public void hideAdContainer() {
		// This calls closeAdContainer, which calls the empty closeAd, so overriding closeAd covers
		// all three entry points.
		closeAdContainer();
	}

	@Override
	public void closeAdContainer() {
		closeAd();
	}

	@Override
	public void closeAd() {
	}

	@Override
	public void cleanAdContainer() {
		cleanContainer();
	}

	@Override
	public void cleanContainer() {
	}

	/**
	 * The player comes back from the fullscreen activity to this container's view */
	@Override
	public void onDismissFullscreen() {
		if (adContent != null) {
			setAdContentView();
		}
	}

	/**
	 * The slot stays collapsed; the next load() resets the container */
	@Override
	public void onLoadFailed() {
	}

	@Override
	public void setReady(boolean ready) {
		this.ready = ready;
	}

	@Override
	public boolean canResume() {
		// Both conditions must hold; isAdVisible is not defined in this class.
		return ready && isAdVisible();
	}

	/**
	 * onAdHidden is reused here as the signal sent to content when state is saved.
	 */
	protected void notifyStateSaved() {
		if (adContent != null) {
			adContent.onAdHidden();
		}
	}

	@Override
	public void onTouchEnded() {
		// The end of a touch is treated as a click; onClick is empty here.
		onClick();
	}

	@Override
	public void onScrolled() {
		// Scrolling reaches onLayoutUpdate through onScrollChanged, so either method can be
		// overridden.
		onScrollChanged();
	}

	@Override
	public void onClick() {
	}

	@Override
	public void onScrollChanged() {
		onLayoutUpdate();
	}

	@Override
	public void onLayoutUpdate() {
	}

	@Override
	public void onVisibilityChanged() {
	}

	@Override
	public void notifyPublisherLoad() {
	}

	@Override
	public void onRelease() {
	}

	@Override
	public void onDetach() {
	}

	@Override
	public void onAdClosed() {
	}

	@Override
	public void onAdPaused() {
	}

	@Override
	public void onAdShown() {
	}

	@Override
	public void onAdResumed() {
	}

	@Override
	public void onViewReady() {
	}

	@Override
	public void onSaveState() {
	}

	@Override
	public void logVisibilityCheck() {
	}

	// VideoViewInterface.VideoViewCallback members the containers that listen to their view leave out

	public void onAdLoaded() {
	}

	public void onAdStarted() {
	}

	public void onAdEnded() {
	}

	public void onFullscreenChanged() {
	}
}
