/*
 * Callback that CountdownManager calls once its countdown reaches zero.
 */
package tv.melsadex.sdk.adContent.util;

public interface CountdownListener {
    void onCountdownFinished();
}
