package tv.melsadex.sdk.publisher;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ListView;

import tv.melsadex.adserver.adData.AdContentData;
import tv.melsadex.adserver.adData.DisplayAdContentData;
import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.logger.RemoteLog;
import tv.melsadex.sdk.adContainer.ExpandableAdapterAdContainer;
import tv.melsadex.sdk.adContainer.FullAdContainer;
import tv.melsadex.sdk.adContainer.InReadAdContainer;
import tv.melsadex.sdk.adContainer.InReadTopAdContainer;
import tv.melsadex.sdk.adContainer.SimpleAdContainer;
import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.adContent.FullVideoAdContent;
import tv.melsadex.sdk.adContent.display.DisplayAdContent;
import tv.melsadex.sdk.adContent.views.BaseInReadTopAdView;
import tv.melsadex.sdk.adContent.views.webview.MelsadexJavascriptInterface;
import tv.melsadex.sdk.util.CompatibilityUtils;

public class MelsadexAd extends BaseMelsadexAd{

    private static String logTag = MelsadexAd.class.getSimpleName();
    private MelsadexContainerType containerType;
    private boolean videoViewAttached;

    /**
     * MelsadexAd private constructor.
     * Responsible of all ad initialization.
     *
     * @param activity      The current activity of your app.
     * @param adViewGroup    The AdViewGroup possibly containing a video ad
     *                       according to the container type
     * @param pid            Placement ID of the video ad
     * @param containerType  Native ad container type
     * @param melsadexEventListener {@link MelsadexAdListener} listener object managing the ad events
     * @param melsadexConfiguration ad configuration (position, lightmode/darkmode, other behavior params...)
     * @param webViewClient Optional general {@link WebViewClient} listener for the WebView inside your app.
     * @param scrollTargetView Optional UI element if your view hierarchy involves non-scrolling parents.
     *                         Useful only for inRead
     * @param insertionParent Optional parent view to insert the ad in. Useful only for inRead
     */
    private MelsadexAd(@NonNull Activity activity, ViewGroup adViewGroup, String pid,
                    MelsadexContainerType containerType, @Nullable MelsadexAdListener melsadexEventListener,
                    @NonNull MelsadexConfiguration
                melsadexConfiguration, @Nullable WebViewClient webViewClient,
                    @Nullable ViewGroup scrollTargetView,
                    @Nullable ViewGroup insertionParent
                    ) {
        super(activity, pid, melsadexEventListener, melsadexConfiguration);
        nonStickyContainer = true;
        this.containerType = containerType;

        // Check Compatibility
        if (!CompatibilityUtils.isCompatible()) {
            return;
        }

        Context applicationContext = activity.getApplicationContext();
        videoViewAttached = false;

        // Container must be wrapped by a view group
        if ((adViewGroup == null) && (this.containerType != MelsadexContainerType.custom)) {
            throw new NullPointerException("Given view/FrameLayout is null");
        }

        // Start of ads specific container init
        switch (this.containerType) {
            case inRead:
                ConsoleLog.i(logTag, "New inReadAdContainer");

                //Do you have an expandable Adapter view (RecyclerView or ListView) as inRead parent
                if((adViewGroup instanceof ListView) || ((adViewGroup instanceof RecyclerView))){
                    adContainer = new ExpandableAdapterAdContainer(applicationContext, this, adViewGroup, configuration);
                }else {
                    adContainer = new InReadAdContainer(applicationContext, this, adViewGroup, configuration, webViewClient, scrollTargetView, insertionParent);
                }
                break;
            case inReadTop:
                nonStickyContainer = false;
                ConsoleLog.i(logTag, "New InReadTopAdContainer");

                if(adViewGroup instanceof BaseInReadTopAdView){
                    adContainer = new InReadTopAdContainer(applicationContext, this, (BaseInReadTopAdView)adViewGroup, configuration);
                }else{
                    throw new IllegalArgumentException("Unable to use inReadTop Sticky with this view class. Try using tv.melsadex.sdk.publisher.LiteAdContentVideoView");
                }

                break;
            case custom:
                ConsoleLog.i(logTag, "New SimpleAdContainer");
                adContainer = new SimpleAdContainer(applicationContext, this, configuration);
                if(adViewGroup != null){
                    ((SimpleAdContainer)adContainer).setMelsadexView((MelsadexView) adViewGroup);
                }
                break;
            default:
                throw new NullPointerException("Null NativeVideo container type.");
        }
        // End of ads specific container init

        if(adContainer != null){
            RemoteLog.getInstance(activity.getApplicationContext()).sendEvent("init",true,"pid", this.placementId,
                    "container2",adContainer.getContainerName());
        }

    }

    @Override
    protected AdContent createAdContent(Activity activity, MelsadexConfiguration melsadexConfiguration, AdContentData adContentData) {

        AdContent adContent;
        if (adContentData instanceof DisplayAdContentData) {
            DisplayAdContent displayAdContent = new DisplayAdContent(activity, melsadexConfiguration);
            displayAdContent.setAdListener(this);
            adContent = displayAdContent;
        } else {
            FullVideoAdContent fullVideoAdContent = new FullVideoAdContent(activity, melsadexConfiguration);
            fullVideoAdContent.setListener(this);
            fullVideoAdContent.setAdListener(this);
            adContent = fullVideoAdContent;
        }
        return adContent;
    }

    //****************************//
    // Lifecycle

    /**
     * Informs the SDK that one of its parent container elements moved in the app UI view hierarchy,
     * for example while handling the scrolling of the parent scroll view in a
     * ViewHolder.
     *
     * <b>Note: </b>Called only on custom ads container case
     */
    public void containerDidMove(){
        if (!CompatibilityUtils.isCompatible()) {
            return;
        }

        if (checkCustomContainer("containerDidMove")) {
            if (adContainer != null && adContainer instanceof SimpleAdContainer) {
                ((SimpleAdContainer) adContainer).checkSlotReached();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(adContent != null) {
            adContent.onHostResumed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(adContent != null) {
            adContent.onHostPaused();
        }
    }

    @Override
    public void clean(){
        if (!CompatibilityUtils.isCompatible()) return;
        videoViewAttached = false;
        super.clean();
    }



    //****************************//
    // SimpleAd specific methods

    /**
     * Attach your {@link MelsadexView} instance and start the ad initialization
     *
     * <b>Note: </b>Called only on custom ads container case
     *
     * @param nativeVideoView The MelsadexView instance attached to your Activity
     */
    public void attachView(MelsadexView nativeVideoView) {
        if (!CompatibilityUtils.isCompatible() ||
                adContainer == null ||
                !checkCustomContainer("attachView")) {
            return;
        }

        ((SimpleAdContainer)adContainer).setMelsadexView(nativeVideoView);
        nativeVideoView.init();
    }

    /**
     * Detaches your {@link MelsadexView} instance
     *
     * <b>Note: </b>Called only on custom ads container case
     */
    public void detachView() {
        if (!CompatibilityUtils.isCompatible() ||
                adContainer == null ||
                !checkCustomContainer("detachView")) {
            return;
        }

        ((SimpleAdContainer)adContainer).setSlotUnavailable();
    }

    //****************************//
    // SimpleAd callbacks

    /**
     * Callback called once the {@link MelsadexView} has been added, in order to check slot visibility.
     * Only the first call after an init or a clean is taken into account.
     */
    public void melsadexVideoViewAdded(){
        if (!CompatibilityUtils.isCompatible()) return;

        if (adContainer == null || !checkCustomContainer("melsadexVideoViewAdded")) {
            return;
        }

        if(!videoViewAttached){
            videoViewAttached = true;

            if(this.loaded){
                if(adContent != null) {
                    adContainer.setAdContentView();
                    ((SimpleAdContainer)adContainer).checkSlotReached();
                }
            }
        }

    }

    /**
     * Callback called by the {@link MelsadexView} in order to handle tap on expand
     */
    public void adViewDidExpand(){
        if(!CompatibilityUtils.isCompatible()) return;
        if (adContainer==null || !checkCustomContainer("adViewDidExpand")) return;
        ((SimpleAdContainer)adContainer).expandAd();
    }

    /**
     * Callback called by the {@link MelsadexView} in order to handle tap on close
     */
    public void adViewDidClose(){
        if (!CompatibilityUtils.isCompatible()) return;
        if (adContainer==null || !checkCustomContainer("adViewDidClose")) return;
        ((SimpleAdContainer)adContainer).collapseAd();
    }

    // End of SimpleAd callbacks

    //****************************//
    // Android

    /**
     * Restores the view inflated during first loading after activity recreation
     * Useful if persistent view mode is turned on.
     *
     * @param viewGroup The AdViewGroup possibly containing a video ad according to the container type
     */
    public void onViewRecreated(ViewGroup viewGroup){
        if(!CompatibilityUtils.isCompatible()) {
            return;
        }
        if (adContainer != null) {

            if(configuration.persistentView) {
                adContainer.restoreView(viewGroup);
            } else {
                ConsoleLog.i(logTag, "Unable to restore view : did you forget so set persistent mode ? ");
            }
        }
    }

    //****************************//
    // InReadContainer specific methods


    /**
     * Returns the WebView scroll callback if you need it for customized handling
     *
     * <b>Note: </b>Works only with an inRead container
     *
     * @return The WebView scroll listener
     */
    @Nullable
    public MelsadexObservableWebView.OnScrollChangedCallback getWebViewScrollListener(){
        if(!CompatibilityUtils.isCompatible() || adContainer == null){
            return null;
        }else if((adContainer instanceof FullAdContainer) && containerType == MelsadexContainerType.inRead){
            return ((FullAdContainer)adContainer).getScrollCallback();
        }else{
            ConsoleLog.e(logTag, "Unable to get a WebViewScroll listener from this container type");
            return null;
        }

    }

    /**
     * Returns the WebView client listener if you need it for customized handling
     *
     * <b>Note: </b>Works only with an inRead container
     *
     * @return The WebView client listener
     */
    @Nullable
    public MelsadexWebViewClientListener getWebViewClientListener(){
        if(!CompatibilityUtils.isCompatible() || adContainer == null){
            return null;
        }else if((adContainer instanceof FullAdContainer) && containerType == MelsadexContainerType.inRead){
            return ((FullAdContainer)adContainer).getWebViewClientListener();
        }else{
            ConsoleLog.e(logTag, "Unable to get a WebViewClient listener from this container type");
            return null;
        }

    }

    /**
     * Returns the JavaScript interface if you need it for customized handling
     *
     * <b>Note: </b>Works only with an inRead container
     *
     * @return The JavaScript interface
     */
    @Nullable
    public MelsadexJavascriptInterface getMelsadexJavascriptInterface(){
        if(!CompatibilityUtils.isCompatible() || adContainer == null){
            return null;
        }else if((adContainer instanceof FullAdContainer) && containerType == MelsadexContainerType.inRead){
            return ((FullAdContainer)adContainer).getJavascriptInterface();
        }else{
            ConsoleLog.e(logTag, "Unable to get a MelsadexJavascriptInterface from this container type");
            return null;
        }

    }

    /**
     * Informs the SDK that the WebView finished loading.
     *
     * <b>Note</b> Only useful for inRead container
     */
    public void webviewNotifyLoad(){
        if(!CompatibilityUtils.isCompatible() ) return;

        if (adContainer==null) return;

        if(containerType == MelsadexContainerType.inRead){
            adContainer.notifyPublisherLoad();

        }else{
            ConsoleLog.e(logTag, "Unable to publisherNotifyLoad from this container type");
        }
    }


    //****************************//
    // Utils

    /**
     * Check if the container type is custom.
     *
     * @return Returns false if the container type is not custom
     */
    private boolean checkCustomContainer(String methodName){
        boolean result = false;

        switch (containerType){
            case custom:
                result = true;
                break;
            default:
                new IllegalArgumentException("You can only call "+methodName+" on a custom MelsadexAd.")
                        .printStackTrace();
        }
        return result;
    }

    /**
     * Builder class used to create a MelsadexAd instance.
     */
    public static class MelsadexAdBuilder{
        private Activity activity;
        private ViewGroup adViewGroup;
        private String pid;
        private MelsadexContainerType containerType;
        private MelsadexAdListener eventListener;
        private MelsadexConfiguration configuration;
        private WebViewClient webViewClient;
        @Nullable
        public ViewGroup mScrollTargetView;
        @Nullable
        public ViewGroup mInsertionParent;

        public MelsadexAdBuilder(Activity activity, String pid){
            this.activity = activity;
            this.pid = pid;
            this.configuration = new MelsadexConfiguration();
        }

        /**
         * Container view responsible for hosting your ad. Not applicable to a Custom container type.
         *
         * @param adViewGroup The AdViewGroup possibly containing a video ad according to the container type
         */
        public MelsadexAdBuilder viewGroup(ViewGroup adViewGroup) {
            this.adViewGroup = adViewGroup;
            return this;
        }

        /**
         * Container type of this instance of MelsadexAd.
         *
         * @param containerType Native ad container type
         */
        public MelsadexAdBuilder containerType(MelsadexContainerType containerType) {
            this.containerType = containerType;
            return this;
        }

        /**
         * Your implementation of the
         * {@link MelsadexAdListener}
         * interface.
         *
         * @param melsadexEventListener {@link MelsadexAdListener} listener object managing the ad events
         */
        public MelsadexAdBuilder eventListener(MelsadexAdListener melsadexEventListener) {
            this.eventListener = melsadexEventListener;
            return this;
        }

        /**
         * Your MelsadexConfiguration, which contains your ad configuration
         * (position, lightmode/darkmode, other behavior params...)
         *
         * @param melsadexConfiguration MelsadexConfiguration instance
         */
        public MelsadexAdBuilder configuration(@NonNull MelsadexConfiguration melsadexConfiguration) {
            this.configuration = melsadexConfiguration;
            return this;
        }

        /**
         * Optional. Your implementation of the general
         * {@link WebViewClient}
         * interface.
         *
         * @param webviewClient {@link WebViewClient} listener object managing the ad events
         */
        public MelsadexAdBuilder webViewClient(WebViewClient webviewClient) {
            this.webViewClient = webviewClient;
            return this;
        }

        /**
         * Optional. Special view dedicated to identify scroll events in case nothing is scrollable
         * on the view hierarchy path between your ad and your activity root view.
         * Useful only for inRead.
         *
         * @param v {@link ViewGroup} instance of an existing view up in the view hierarchy
         */
        public MelsadexAdBuilder scrollTargetView(ViewGroup v) {
            this.mScrollTargetView = v;
            return this;
        }

        /**
         * Optional. Parent view in which the ad view is inserted.
         * Useful only for inRead.
         *
         * @param v {@link ViewGroup} instance of an existing view up in the view hierarchy
         */
        public MelsadexAdBuilder insertionParent(ViewGroup v) {
            this.mInsertionParent = v;
            return this;
        }

        public MelsadexAd build() {
            if (this.configuration == null) {
                this.configuration = new MelsadexConfiguration();
            }

            return new MelsadexAd(
                    activity, adViewGroup, pid, containerType, eventListener, this.configuration, webViewClient, mScrollTargetView, mInsertionParent);
        }
    }
}
