package tv.melsadex.sdk.adContainer;

import android.view.ViewGroup;

/**
 * What an ad container does for BaseMelsadexAd and for the views and players it hosts.
 * AdContainer gives every member but the first five a default; where containers name the same
 * step differently (resetAdContainer/resetContainer, hideAdContainer/closeAdContainer/closeAd,
 * cleanAdContainer/cleanContainer, startListening/attachViewListeners) the default of the first
 * name hands on to the next.
 */
public interface AdContainerInterface {

	String getContainerName();

	void setAdContentView();

	void showAdContainer();

	void restoreView(ViewGroup hostView);

	void openFullscreen();

	/**
	 * Starts a load: listen to the view, then report the slot (onSlotAvailability)
	 */
	void startListening();

	void attachViewListeners();

	void hideAdContainer();

	void closeAdContainer();

	void closeAd();

	void resetAdContainer();

	void resetContainer();

	void cleanAdContainer();

	void cleanContainer();

	void onDismissFullscreen();

	void onLoadFailed();

	void setReady(boolean ready);

	boolean canResume();

	boolean isAdVisible();

	void notifyPublisherLoad();

	void onPlayerChange(boolean surfaceAvailable);

	void onClick();

	void onScrollChanged();

	void onLayoutUpdate();

	void onVisibilityChanged();

	void onSlotChanged();

	void onRelease();

	void onDetach();

	void onAdClosed();

	void onAdPaused();

	void onAdShown();

	void onAdResumed();

	void onViewReady();

	void onSaveState();

	void logVisibilityCheck();
}
