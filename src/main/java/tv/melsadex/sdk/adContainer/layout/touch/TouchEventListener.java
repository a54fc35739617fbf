package tv.melsadex.sdk.adContainer.layout.touch;

/**
 * Gives back information about user touch.
 * see {@link TouchController} for more details
 */
public interface TouchEventListener {
    /**
     * Triggered when user finished to touch our view.
     * This event is not call if user has scrolled
     */
    void onTouchEnded();

    /**
     * Triggered when user scrolled on a scrollable view
     */
    void onScrolled();
}
