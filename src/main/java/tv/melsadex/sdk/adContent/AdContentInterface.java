/*
 * Questions a container asks an ad content about close, skip and end screen permission, plus
 * countdown binding.
 */
package tv.melsadex.sdk.adContent;

import android.widget.TextView;

import tv.melsadex.sdk.adContent.util.CountdownListener;

public interface AdContentInterface {

    boolean isCloseAllowed();

    boolean isSkipAllowed();

    boolean isEndScreenAllowed();

    void bindCountdown(TextView countdownView, CountdownListener countdownListener);

}
