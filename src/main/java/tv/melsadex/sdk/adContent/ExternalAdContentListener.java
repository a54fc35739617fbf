package tv.melsadex.sdk.adContent;

public interface ExternalAdContentListener {
    /**
     * Should be called by ad-content when a user action is triggered
     *
     * @param action ad action triggered
     */
    void onAdAction(String action);

    void onAdDismissed();

    void onAdClosed();
}
