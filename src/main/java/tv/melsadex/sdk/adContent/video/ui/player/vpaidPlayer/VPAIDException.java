/*
 * Checked exception whose message is the given text prefixed with "VPAIDException: ".
 */
package tv.melsadex.sdk.adContent.video.ui.player.vpaidPlayer;

public class VPAIDException extends Exception {
    public VPAIDException(String message) {
        super("VPAIDException: " + message);
    }
}
