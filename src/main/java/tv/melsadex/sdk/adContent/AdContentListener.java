package tv.melsadex.sdk.adContent;

public interface AdContentListener {
    /**
     * Called when the ad starts loading
     */
    void adWillLoad();

    /**
     * Called when the ad is ready
     */
    void adIsReady();

    void adWillExpand();

    void adDidExpand();

    void adRequestHideContainer();

    void adRequestShowContainer();

    void adWillCollapse();

    void adDidCollapse(int progress);

    void adPlayerError(Exception exception);

    void adDidSkip();

    void adDidLoad();

    void adDidOpenBrowser();

    void adDidCloseBrowser();

}
