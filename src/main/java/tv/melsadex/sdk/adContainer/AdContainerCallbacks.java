package tv.melsadex.sdk.adContainer;

import tv.melsadex.utils.MelsadexError;

public interface AdContainerCallbacks {

	/**
	 * Called when an error has occurred
	 *
	 * @param error
	 * 		The MelsadexError object
	 */
	void onContainerError(MelsadexError error);

	/**
	 * Called when ad slot is reached
	 */
	void onSlotReached();

	/**
	 * Called when ad slot is fully visible
	 */
	void onSlotAvailability(int visibilityPercent);
}
