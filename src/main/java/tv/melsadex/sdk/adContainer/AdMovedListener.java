/*
 * Callback that receives a single int start position when an ad moves.
 */
package tv.melsadex.sdk.adContainer;

public interface AdMovedListener {
	void onAdMoved(int startPosition);
}
