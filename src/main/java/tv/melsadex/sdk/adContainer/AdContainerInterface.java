package tv.melsadex.sdk.adContainer;

import android.view.ViewGroup;

/**
 * What an ad container does for BaseMelsadexAd and for the views and players it hosts.
 * AdContainer gives the members from startListening on a default; where containers name the same
 * step differently (startListening/attachViewListeners, hideAdContainer/closeAdContainer/closeAd,
 * cleanAdContainer/cleanContainer) the default of the first name hands on to the next.
 */
public interface AdContainerInterface {

	String getContainerName();

	void setAdContentView();

	void showAdContainer();

	void restoreView(ViewGroup hostView);

	void openFullscreen();

	boolean isAdVisible();

	void onPlayerChange(boolean surfaceAvailable);

	void resetAdContainer();

	/**
	 * Starts a load: listen to the view, then report the slot (onSlotAvailability)
	 */
	void startListening();

	void attachViewListeners();

	void hideAdContainer();

	void closeAdContainer();

	void closeAd();

	void cleanAdContainer();

	void cleanContainer();

	void onDismissFullscreen();

	void onLoadFailed();

	void setReady(boolean ready);

	boolean canResume();

	void notifyPublisherLoad();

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
