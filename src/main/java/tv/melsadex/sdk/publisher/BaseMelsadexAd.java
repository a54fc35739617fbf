/*
 * Base class for publisher ad placements. The constructor sets up remote logging, feature flags,
 * an asynchronous remote-config fetch and an ad-server client whose requests carry device details.
 * The load flow runs in steps. load() checks connectivity, sets loading and tells the container it
 * is ready. onSlotAvailability sends the server request. A successful response is turned into
 * content by the subclass's createAdContent, and the content's callbacks (adDidLoad,
 * adPlayerError, video events) update the loading, loaded and resetPending flags and are forwarded
 * to the optional listener. reset() allows a reload; clean() tears the instance down for good.
 */
package tv.melsadex.sdk.publisher;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Map;

import lombok.SneakyThrows;
import tv.melsadex.adserver.AdServerClient;
import tv.melsadex.adserver.AdServerListener;
import tv.melsadex.adserver.AdServerRequestInterceptor;
import tv.melsadex.adserver.AdServerResponseListener;
import tv.melsadex.adserver.FunnelTracker;
import tv.melsadex.adserver.adData.AdContentData;
import tv.melsadex.adserver.adData.DisplayAdContentData;
import tv.melsadex.adserver.playservices.AsynchronousParameterManager;
import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.logger.LogSettingsInterceptor;
import tv.melsadex.logger.MultipartForm;
import tv.melsadex.logger.RemoteLog;
import tv.melsadex.network.NetworkCall;
import tv.melsadex.network.NetworkCallback;
import tv.melsadex.network.NetworkClient;
import tv.melsadex.network.NetworkFactory;
import tv.melsadex.network.NetworkRequest;
import tv.melsadex.network.NetworkResponse;
import tv.melsadex.sdk.Constants;
import tv.melsadex.sdk.adContainer.AdContainer;
import tv.melsadex.sdk.adContainer.AdContainerCallbacks;
import tv.melsadex.sdk.adContainer.InReadTopAdContainer;
import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.adContent.AdContentListener;
import tv.melsadex.sdk.adContent.video.VideoAdContent;
import tv.melsadex.sdk.adContent.video.VideoAdContentListener;
import tv.melsadex.sdk.featureFlags.FeatureConfigManager;
import tv.melsadex.sdk.util.CompatibilityUtils;
import tv.melsadex.teadsevent.EventTracker;
import tv.melsadex.teadsevent.model.Event;
import tv.melsadex.utils.DeviceUtility;
import tv.melsadex.utils.MelsadexError;
import tv.melsadex.utils.MelsadexRes;

public abstract class BaseMelsadexAd implements AdServerListener, AdContainerCallbacks, AdContentListener, VideoAdContentListener, PublicInterface {
    /**
     * Tag used by every ConsoleLog call in this class; it holds the simple class name of this base
     * class, not of the subclass.
     */
    public static final String LOG_TAG = BaseMelsadexAd.class.getSimpleName();

    /**
     * Set by the constructor and nulled only by clean(). Most callbacks check it before sending
     * remote events, so once clean() has run they stop reporting.
     */
    protected Activity activity;
    /**
     * Passed unchanged to createAdContent for each ad that is built.
     */
    @NonNull
    protected MelsadexConfiguration configuration;
    /**
     * Created in requestAd's success path through createAdContent, and released and nulled by
     * reset() and clean(). adDidLoad attaches it to the container only if the container holds no
     * content yet.
     */
    @Nullable
    protected AdContent adContent;
    /**
     * Optional; every forwarding call checks it for null and reads the field at the moment the
     * event fires, so swapping it with setMelsadexAdListener takes effect for the next event.
     */
    @Nullable
    private MelsadexAdListener listener;
    /**
     * A new tracker is made on each load() and nulled by reset() and clean(). Every funnel call
     * checks it for null, so slot or server events that arrive after a reset are not tracked.
     */
    protected FunnelTracker funnelTracker;
    /**
     * Nothing in this class assigns this field. load(), requestResume, requestPause, reset and
     * clean all do nothing while it is null, and clean() sets it back to null.
     */
    @Nullable
    protected AdContainer adContainer;
    /**
     * Created only when CompatibilityUtils.isSupported() is true and null otherwise. requestAd
     * uses it only behind the same support check.
     */
    private AdServerClient adServerClient;

    protected String placementId;

    /**
     * True from a successful start in load() until adDidLoad, a failure callback, reset() or
     * clean(). load() refuses to start again while it is true.
     */
    protected boolean loading;
    /**
     * True only after adDidLoad. It is cleared by adDidCollapse, the failure paths, reset() and
     * clean(). It also blocks load() and requestAd, and gates isSoundEnable.
     */
    protected boolean loaded;

    /**
     * Handed to adContent.loadAd. This class never sets it, so it stays false unless something
     * else assigns it.
     */
    protected boolean autoPlayEnabled;
    /**
     * Set after a load succeeds or fails, and cleared only in load(). The container is therefore
     * reset lazily, just before it is reused, rather than at the moment of failure.
     */
    protected boolean resetPending;

    protected boolean nonStickyContainer;

    protected BaseMelsadexAd(@NonNull final Activity activity, String placementId, @Nullable MelsadexAdListener listener, @NonNull MelsadexConfiguration configuration) {
        this.activity = activity;
        this.placementId = placementId;
        this.configuration = configuration;
        this.listener = listener;

        // The logging interceptors capture this application context, so they keep working after
        // clean() nulls the activity. The ad-server interceptor instead reads the activity field
        // each time it runs.
        final Context context = activity.getApplicationContext();
        // The flavor name is looked up by resource name at runtime and sent as sdkType in both
        // logging and ad-server requests.
        String flavor = context.getString(MelsadexRes.getResId(context, "string", "melsadex_flavor_name"));

        //Enabling RemoteLogs
        RemoteLog.getInstance(context);

        //Enabling Config
        FeatureConfigManager.getInstance(context);

        //Load remote config
        loadRemoteConfig(context);

        //Adds the app id to the logger requests
        RemoteLog.getInstance(context).setInterceptor(new LogSettingsInterceptor() {
            @Override
            public void interceptPostRequest(MultipartForm multipartForm) {
                multipartForm.map.put("appId", DeviceUtility.getAppId(context));
            }
        });

        //Adds device and SDK details to the logger requests
        RemoteLog.getInstance(context).setAdditionalInterceptor(new LogSettingsInterceptor() {
            @Override
            public void interceptPostRequest(MultipartForm multipartForm) {
                multipartForm.map.put("appVersion", DeviceUtility.getAppVersion(context));
                // Carrier is added only when it is non-empty, so on devices without one the key is
                // left out rather than sent empty.
                if (!TextUtils.isEmpty(DeviceUtility.getCarrier(context))) {
                    multipartForm.map.put("carrier", DeviceUtility.getCarrier(context));
                }
                multipartForm.map.put("country", DeviceUtility.getCountry(context));
                multipartForm.map.put("locale", DeviceUtility.getDeviceLocale(context));
                multipartForm.map.put("network", DeviceUtility.getNetworkType(context));

                multipartForm.map.put("sdkVersion", Constants.SDK_VERSION);
                multipartForm.map.put("deviceType", DeviceUtility.getDeviceManufacturer());
                multipartForm.map.put("deviceFamily", DeviceUtility.getAppDeviceFamily(context));
                multipartForm.map.put("deviceModel", DeviceUtility.getDeviceModel());
                multipartForm.map.put("osVersion", DeviceUtility.getPlatformVersion());
                multipartForm.map.put("service", "sdk");
                multipartForm.map.put("sdkType", flavor);
            }
        });

        // When unsupported, adServerClient is never created. Every public entry point checks
        // isSupported again, so none of them reaches the null client.
        if (!CompatibilityUtils.isSupported()) {
            RemoteLog.getInstance(activity.getApplicationContext()).sendEvent("unsupported", true, "pid", this.placementId, "type", this.getClass().getSimpleName());
            ConsoleLog.w(LOG_TAG, "This android version is not supported by Adkit Android SDK (<16)");
        } else {

            // The VPAID MIME type is added only when that feature flag is on, and the decision is
            // reported remotely in both cases.
            String vpaidMime = "";
            // loadRemoteConfig only enqueues its request, so this check can run before the fetched
            // config has been applied and may use whatever FeatureConfigManager already holds.
            if (FeatureConfigManager.getInstance(context).isFeatureEnabled("VPAID")) {
                vpaidMime = "application/javascript";
                RemoteLog.getInstance(activity.getApplicationContext()).sendEvent("feature", false, "pid", this.placementId, "enable", true, "featureName", "VPAID", "type", this.getClass().getSimpleName());

            } else {
                RemoteLog.getInstance(activity.getApplicationContext()).sendEvent("feature", false, "pid", this.placementId, "enable", false, "featureName", "VPAID", "type", this.getClass().getSimpleName());
            }

            // As a Java regex, the (?i) flag turns on case-insensitivity only from its own
            // position. The video/ prefix must therefore be lowercase: video/MP4 fits the pattern,
            // VIDEO/mp4 does not.
            adServerClient = new AdServerClient(
                    context, this, Constants.REQUEST_TIMEOUT,
                    "video/.*(?i)(mp4|webm|matroska)",
                    vpaidMime,
                    "parallax|classic");

            //Adds device and SDK details to the ad server requests
            adServerClient.setInterceptor(new AdServerRequestInterceptor() {
                // Runs on each ad-server post, so network type, location, advertising id and
                // screen size are read fresh for every request rather than fixed at construction.
                @Override
                public void interceptPostRequest(Map<String, String> map) {
                    map.put("appId", DeviceUtility.getAppId(BaseMelsadexAd.this.activity.getApplicationContext()));
                    map.put("appVersion", DeviceUtility.getAppVersion(BaseMelsadexAd.this.activity.getApplicationContext()));
                    if (!TextUtils.isEmpty(DeviceUtility.getCarrier(BaseMelsadexAd.this.activity.getApplicationContext()))) {
                        map.put("carrier", DeviceUtility.getCarrier(BaseMelsadexAd.this.activity.getApplicationContext()));
                    }

                    map.put("country", DeviceUtility.getCountry(BaseMelsadexAd.this.activity.getApplicationContext()));
                    map.put("locale", DeviceUtility.getDeviceLocale(BaseMelsadexAd.this.activity.getApplicationContext()));
                    map.put("network", DeviceUtility.getNetworkType(BaseMelsadexAd.this.activity.getApplicationContext()));
                    // Location comes from a static field and is sent only when non-empty.
                    if (!TextUtils.isEmpty(AsynchronousParameterManager.sLocation)) {
                        map.put("location", AsynchronousParameterManager.sLocation);
                    }

                    map.put("sdkVersion", Constants.SDK_VERSION);
                    map.put("deviceType", DeviceUtility.getDeviceManufacturer());
                    map.put("deviceFamily", DeviceUtility.getAppDeviceFamily(BaseMelsadexAd.this.activity.getApplicationContext()));
                    map.put("deviceModel", DeviceUtility.getDeviceModel());
                    map.put("osVersion", DeviceUtility.getPlatformVersion());
                    map.put("service", "sdk");
                    map.put("sdkType", flavor);

                    // Unlike carrier and location, userId is added without an emptiness check, so
                    // it carries whatever AsynchronousParameterManager holds when the request is
                    // built.
                    map.put("userId", AsynchronousParameterManager.sAdvertisingId);

                    map.put("os", "Android");
                    // Width and height come from the current display metrics, so a rotation
                    // between requests swaps the two values.
                    map.put("screenHeight", String.valueOf(DeviceUtility.getDisplayMetrics(BaseMelsadexAd.this.activity.getApplicationContext()).heightPixels));
                    map.put("screenWidth", String.valueOf(DeviceUtility.getDisplayMetrics(BaseMelsadexAd.this.activity.getApplicationContext()).widthPixels));

                    map.put("env", DeviceUtility.getEnvironement());


                }
            });

            // The placement type is always native video here, whichever subclass is in use.
            adServerClient.setPlacement(this.placementId, AdContent.PlacementAdType.PlacementAdTypeNativeVideo.toString());
        }
    }

    public void setMelsadexAdListener(@Nullable MelsadexAdListener listener) {
        this.listener = listener;
    }

    /**
     * Lifecycle calls reach the container only after content has been created and while a
     * container exists; before the first ad response they are dropped.
     */
    public void onPause() {

        if (this.adContent != null && adContainer != null) {
            adContainer.onPause();
        }
    }

    public void onResume() {
        if (this.adContent != null && adContainer != null) {
            adContainer.onResume();
        }
    }

    /**
     * Subclass hook called from requestAd each time the server returns usable data while the
     * activity is present. If it returns null, loadAd is not called and nothing further happens
     * for that response.
     */
    protected abstract AdContent createAdContent(final Activity activity, MelsadexConfiguration configuration, final AdContentData adContentData);

    /**
     * Silently ignored if already loading or loaded, unsupported, cleaned (activity null) or
     * without a container. No ad is requested here: the server call is made later from
     * onSlotAvailability when the slot is reported available.
     */
    @Override
    public void load() {
        if (!loading && !loaded && CompatibilityUtils.isSupported() && activity != null && adContainer != null) {
            final ConnectivityManager conMgr = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active connected network, the failure is reported synchronously through
            // adLoadingFailed and loading is never set to true.
            final NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {
                ConsoleLog.i(LOG_TAG, "Load...");
                // This is the only place resetPending is cleared. A load that follows a previous
                // success or failure therefore starts from a reset container.
                if (resetPending) {
                    adContainer.resetAdContainer();
                    resetPending = false;
                }
                // A fresh tracker for each load keeps funnel events from separate loads on
                // separate tracker instances.
                funnelTracker = new FunnelTracker(this);
                loading = true;
                funnelTracker.trackPlacementCallSDK(activity, placementId);
                adContainer.onReady();
                RemoteLog.getInstance(activity.getApplicationContext()).sendEvent("load", false, "pid", this.placementId, "type", this.getClass().getSimpleName());

            } else {
                adLoadingFailed(MelsadexError.ConnectionError);
            }
        }
    }

    /**
     * Only video content is affected. Playback control is switched to automatic even when the
     * container cannot resume yet, so the switch still holds when playback later resumes.
     */
    @Override
    public void requestResume() {
        if (CompatibilityUtils.isSupported() && adContainer != null) {
            ConsoleLog.d(LOG_TAG, "requestResume");
            if (adContainer.getAdContent() != null && CompatibilityUtils.isSupported() && adContainer.getAdContent() instanceof VideoAdContent) {
                ((VideoAdContent) adContainer.getAdContent()).setPlaybackControl(AdContent.PlaybackControl.AUTOMATIC);
                if (adContainer.canResume()) {
                    ((VideoAdContent) adContainer.getAdContent()).requestResumeDefault();
                }
            }
        }
    }

    /**
     * Switching to external control before pausing marks the pause as requested from outside the
     * content.
     */
    @Override
    public void requestPause() {
        if (CompatibilityUtils.isSupported() && adContainer != null) {
            ConsoleLog.d(LOG_TAG, "requestPause");
            if (adContainer.getAdContent() != null && CompatibilityUtils.isSupported() && adContainer.getAdContent() instanceof VideoAdContent) {
                ((VideoAdContent) adContainer.getAdContent()).setPlaybackControl(AdContent.PlaybackControl.EXTERNAL);
                ((VideoAdContent) adContainer.getAdContent()).requestPause();
            }
        }
    }

    /**
     * Clears the current ad but keeps the activity, container and listener, so load() can run
     * again. resetPending is left as it was, so the next load() may reset the container a second
     * time.
     */
    @Override
    public void reset() {
        if (CompatibilityUtils.isSupported() && adContainer != null) {
            StringBuilder resetStringBuilder = new StringBuilder();
            // Builds a log line such as "reset # hash 12345 #<content id>", or "reset # hash 12345
            // #not in registry" when the container has no content id.
            resetStringBuilder.append("reset # hash ").append(hashCode());
            if (adContainer.getAdContentId() == null) {
                resetStringBuilder.append(" #not in registry");
            } else {
                resetStringBuilder.append(" #").append(adContainer.getAdContentId());
            }

            ConsoleLog.d(LOG_TAG, resetStringBuilder.toString());

            // The pending server request is cancelled before the content is released and the flags
            // are cleared.
            if (adServerClient != null) {
                adServerClient.cancel();
            }
            if (adContent != null) {
                adContent.release();
            }

            adContainer.resetAdContainer();
            adContent = null;
            funnelTracker = null;
            loading = false;
            loaded = false;
        }
    }

    /**
     * Permanent teardown. Nulling the container and activity means later load() calls on this
     * instance do nothing. The container is cleaned here instead of reset.
     */
    @Override
    public void clean() {
        if (CompatibilityUtils.isSupported() && adContainer != null) {
            if (adContainer.getAdContent() != null) {
                ConsoleLog.d(LOG_TAG, "clean hash #" + hashCode());
            }

            funnelTracker = null;

            if (CompatibilityUtils.isSupported()) {
                if (adServerClient != null) {
                    adServerClient.cancel();
                }
                if (adContent != null) {
                    adContent.release();
                }
                if (adContainer != null) {
                    adContainer.cleanAdContainer();
                }

                // Nothing in this class assigns the container again after this point.
                adContainer = null;
                adContent = null;
                loading = false;
                loaded = false;
                activity = null;
                // The listener is told last, after every flag is cleared, so from inside the
                // callback isLoaded() and isLoading() both return false.
                adDidClean();
            }
        }
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Example: a loaded, unmuted video returns true; the same content after adDidCollapse returns
     * false, because adDidCollapse clears loaded.
     */
    @Override
    public boolean isSoundEnable() {
        return adContent != null && adContent instanceof VideoAdContent && CompatibilityUtils.isSupported() && !((VideoAdContent) adContent).isMuted() && loaded;
    }

    @Override
    public void adWillLoad() {
        ConsoleLog.i(LOG_TAG, "adWillLoad");
        if (listener != null) {
            listener.melsadexAdWillLoad();
        }
    }

    /**
     * Sets resetPending so the next load() resets the container first. The listener is told only
     * when both content and container exist; without them the flags still change but nobody is
     * notified.
     */
    @Override
    public void adDidLoad() {
        ConsoleLog.i(LOG_TAG, "adDidLoad");
        loading = false;
        resetPending = true;
        loaded = true;
        if (adContent != null && adContainer != null) {
            if (adContainer.getAdContent() == null) {
                adContainer.setAdContent(adContent);
            }

            ConsoleLog.d(LOG_TAG, "didLoad registry #" + adContainer.getAdContentId() + " hash:" + hashCode());

            if (listener != null) {
                listener.melsadexAdDidLoad();
            }
        }
    }

    /**
     * Marks the container ready; videoSurfaceDestroyed reverses this, but only while an ad is
     * loaded.
     */
    @Override
    public void adIsReady() {
        if (adContainer != null) {
            adContainer.setReady(true);
        }
    }

    /**
     * Shared failure path, used by the connectivity check, server failures, the in-read top
     * display rejection and the no-slot case. The listener is always notified, but the remote
     * event is sent only while both the activity and the container exist.
     */
    public void adLoadingFailed(MelsadexError error) {
        ConsoleLog.i(LOG_TAG, "adLoadingFailed");
        loading = false;
        loaded = false;
        resetPending = true;
        if (listener != null) {
            listener.melsadexAdDidFailLoading(error);
        }

        if (activity != null && adContainer != null) {
            RemoteLog.getInstance(activity.getApplicationContext()).sendEvent("adRequestResult", false, "pid", this.placementId, "type", this.getClass().getSimpleName(), "success", false, "error", error.getName(), "codeError", error.getAdditionalError(), "desc", error);
        }
    }

    /**
     * Forwards the browser opening to the listener and logs it remotely with state "open";
     * adDidCloseBrowser logs the matching "close".
     */
    @Override
    public void adDidOpenBrowser() {
        ConsoleLog.i(LOG_TAG, "melsadexVideoDidOpenBrowser");
        if (listener != null) {
            listener.melsadexAdDidOpenInternalBrowser();
        }

        if (activity != null && adContainer != null) {
            RemoteLog.getInstance(activity.getApplicationContext()).sendEvent("browser", false, "pid", this.placementId, "type", this.getClass().getSimpleName(), "state", "open");
        }
    }

    @Override
    public void adDidCloseBrowser() {
        ConsoleLog.i(LOG_TAG, "melsadexVideoDidCloseBrowser");
        if (listener != null) {
            listener.melsadexAdDidClickBrowserClose();
        }

        if (activity != null && adContainer != null) {
            RemoteLog.getInstance(activity.getApplicationContext()).sendEvent("browser", false, "pid", this.placementId, "type", this.getClass().getSimpleName(), "state", "close");
        }
    }

    @Override
    public void adWillExpand() {
        ConsoleLog.i(LOG_TAG, "adWillExpand");
        if (listener != null) {
            listener.melsadexAdWillExpand();
        }
    }

    /**
     * A completed expansion is reported remotely as a "show" event.
     */
    @Override
    public void adDidExpand() {
        ConsoleLog.i(LOG_TAG, "adDidExpand");
        if (listener != null) {
            listener.melsadexAdDidExpand();
        }
        if (activity != null && adContainer != null) {
            RemoteLog.getInstance(activity.getApplicationContext()).sendEvent("show", false, "pid", this.placementId, "type", this.getClass().getSimpleName());
        }
    }

    @Override
    public void adRequestShowContainer() {
        ConsoleLog.i(LOG_TAG, "melsadexVideoRequestShowContainer");
        if (adContainer != null) {
            adContainer.showAdContainer();
        }
    }

    @Override
    public void adRequestHideContainer() {
        ConsoleLog.i(LOG_TAG, "melsadexVideoRequestHideContainer");
        if (adContainer != null) {
            adContainer.hideAdContainer();
        }
    }

    @Override
    public void adWillCollapse() {
        ConsoleLog.i(LOG_TAG, "adWillCollapse");
        if (listener != null) {
            listener.melsadexAdWillCollapse();
        }
    }

    /**
     * Resets the container and clears loaded right away, but keeps adContent and leaves loading
     * and resetPending as they were. playbackTime is only reported remotely.
     */
    @Override
    public void adDidCollapse(int playbackTime) {
        ConsoleLog.i(LOG_TAG, "adDidCollapse");
        if (adContainer != null) {
            adContainer.resetAdContainer();
        }
        loaded = false;
        if (listener != null) {
            listener.melsadexAdDidCollapse();
        }
        if (activity != null && adContainer != null) {
            RemoteLog.getInstance(activity.getApplicationContext()).sendEvent("hide", false, "pid", this.placementId, "type", this.getClass().getSimpleName(), "playbackTime", playbackTime);
        }
    }

    public void adDidClean() {
        ConsoleLog.i(LOG_TAG, "melsadexAdDidClean");
        if (listener != null) {
            listener.melsadexAdDidClean();
        }
    }

    /**
     * Treats a playback error as a load failure: the container is hidden, the flags are cleared,
     * and the listener receives the load-failure callback with an internal error. The remote
     * message is empty when no exception is given.
     */
    @Override
    public void adPlayerError(@Nullable Exception e) {
        ConsoleLog.i(LOG_TAG, "videoDidFailPlayingVideo");
        if (adContainer != null) {
            adContainer.hideAdContainer();
        }
        loading = false;
        loaded = false;
        resetPending = true;
        if (listener != null) {
            listener.melsadexAdDidFailLoading(MelsadexError.InternalError);
        }

        if (activity != null && adContainer != null) {
            RemoteLog.getInstance(activity.getApplicationContext()).sendEvent("error", true, "pid", this.placementId, "type",
                    this.getClass().getSimpleName(), "method", "DidFailReadMedia", "message", e != null ? e.getMessage() : "");
        }
    }

    @Override
    public void videoSurfaceDestroyed() {
        if (loaded && adContainer != null && adContent != null) {
            adContainer.setReady(false);
        }
    }

    public void videoWillStart() {
        ConsoleLog.i(LOG_TAG, "melsadexAdWillStart");
        if (listener != null) {
            listener.melsadexAdWillStart();
        }
    }

    @Override
    public void videoDidStart() {
        ConsoleLog.i(LOG_TAG, "melsadexAdDidStart");
        if (listener != null) {
            listener.melsadexAdDidStart();
        }

    }

    @Override
    public void videoWillStop() {
        ConsoleLog.i(LOG_TAG, "melsadexAdWillStop");
        if (listener != null) {
            listener.melsadexAdWillStop();
        }
    }

    @Override
    public void videoDidStop() {
        ConsoleLog.i(LOG_TAG, "melsadexAdDidStop");
        if (listener != null) {
            listener.melsadexAdDidStop();
        }
    }

    @Override
    public void videoDidPause() {
        ConsoleLog.i(LOG_TAG, "melsadexAdDidPause");
        if (listener != null) {
            listener.melsadexAdDidPause();
        }
    }

    @Override
    public void videoDidResume() {
        ConsoleLog.i(LOG_TAG, "melsadexAdDidResume");
        if (listener != null) {
            listener.melsadexAdDidResume();
        }
    }

    @Override
    public void videoDidMute() {
        ConsoleLog.i(LOG_TAG, "melsadexAdDidMute");
        if (listener != null) {
            listener.melsadexAdDidMute();
        }
    }

    @Override
    public void videoDidUnmute() {
        ConsoleLog.i(LOG_TAG, "melsadexAdDidUnmute");
        if (listener != null) {
            listener.melsadexAdDidUnmute();
        }
    }

    /**
     * The container is told about fullscreen before the listener.
     */
    @Override
    public void videoWillEnterFullscreen() {
        ConsoleLog.i(LOG_TAG, "videoWillEnterFullscreen");
        if (adContainer != null) {
            adContainer.openFullscreen();
        }
        if (listener != null) {
            listener.melsadexAdWillTakerOverFullScreen();
        }
    }

    @Override
    public void videoDidEnterFullscreen() {
        ConsoleLog.i(LOG_TAG, "videoDidEnterFullscreen");
        if (listener != null) {
            listener.melsadexAdDidTakeOverFullScreen();
        }

        if (activity != null && adContainer != null) {
            RemoteLog.getInstance(activity.getApplicationContext()).sendEvent("fullscreen", false, "pid", this.placementId, "type", this.getClass().getSimpleName(), "state", "open");
        }
    }

    @Override
    public void videoWillDismissFullscreen() {
        ConsoleLog.i(LOG_TAG, "melsadexAdWillDismissFullscreen");
        if (listener != null) {
            listener.melsadexAdWillDismissFullscreen();
        }
    }

    /**
     * When triggerResetDebouncer is true, the container's onDismissFullscreen is skipped; the
     * listener and the remote event still fire.
     */
    @Override
    public void videoDidDismissFullscreen(boolean triggerResetDebouncer) {
        ConsoleLog.i(LOG_TAG, "melsadexAdDidDismissFullscreen");
        if (!triggerResetDebouncer && adContainer != null) {
            adContainer.onDismissFullscreen();
        }
        if (listener != null) {
            listener.melsadexAdDidDismissFullscreen();
        }

        if (activity != null && adContainer != null) {
            RemoteLog.getInstance(activity.getApplicationContext()).sendEvent("fullscreen", false, "pid", this.placementId, "type", this.getClass().getSimpleName(), "state", "close");
        }
    }

    /**
     * Forwards a skip-button tap; videoDidSkipEnable below reports that the button was shown.
     */
    @Override
    public void adDidSkip() {
        ConsoleLog.i(LOG_TAG, "melsadexVideoDidSkip");
        if (listener != null) {
            listener.melsadexAdSkipButtonTapped();
        }
    }

    public void videoDidSkipEnable() {
        ConsoleLog.i(LOG_TAG, "videoDidSkipEnable");
        if (listener != null) {
            listener.melsadexAdSkipButtonDidShow();
        }
    }

    /**
     * Only logs and reports the error. No flag is changed, so a load that is in progress stays
     * marked as loading.
     */
    @Override
    public void onContainerError(MelsadexError error) {
        ConsoleLog.w(LOG_TAG, "onContainerError: " + error);

        if (activity != null && adContainer != null) {
            RemoteLog.getInstance(activity.getApplicationContext()).sendEvent("error", true, "pid", this.placementId, "type", this.getClass().getSimpleName(), "error", error);
        }
    }

    /**
     * Code 1 means available, 0 means the slot will be requested, and any other value is logged as
     * not available. Example: 0 sends only "requestSlot"; 1 sends "found" with true and requests
     * the ad; -1 sends "found" with false and fails the load. A value such as 2 also sends "found"
     * with false but matches neither branch, so no failure is reported.
     */
    @Override
    public void onSlotAvailability(int availability) {
        if (activity != null && adContainer != null) {
            StringBuilder slotAvailabilityStringBuilder = new StringBuilder();
            slotAvailabilityStringBuilder.append("onSlotAvailability");
            if (availability == 1) {
                slotAvailabilityStringBuilder.append(" SLOT_AVAILABLE");
            } else if (availability == 0) {
                slotAvailabilityStringBuilder.append(" SLOT_WILL_REQUEST");
            } else {
                slotAvailabilityStringBuilder.append(" SLOT_NOT_AVAILABLE");
            }

            ConsoleLog.d(LOG_TAG, slotAvailabilityStringBuilder.toString());

            if (availability == 0) {
                RemoteLog.getInstance(activity.getApplicationContext()).sendEvent("requestSlot", false, "pid", this.placementId, "type", this.getClass().getSimpleName());
            } else {
                RemoteLog.getInstance(activity.getApplicationContext()).sendEvent("found", false, "pid", this.placementId, "type", this.getClass().getSimpleName(), "found", availability == 1);

                if (availability == 1) {
                    // requestAd runs whether or not a tracker exists, but the availability
                    // tracking and the in-read top slot-reached step both need a non-null
                    // funnelTracker.
                    requestAd();
                    if (funnelTracker != null) {
                        funnelTracker.trackSlotSDKAvailability(activity.getApplicationContext(), placementId, true);
                        // For the in-read top container, the slot counts as reached at the moment
                        // it becomes available, so onSlotReached is called directly here.
                        if (adContainer instanceof InReadTopAdContainer) {
                            onSlotReached();
                        }
                    }
                } else if (availability == -1) {
                    // For no slot, the listener receives the load-failure callback and then the
                    // separate no-slot callback, in that order.
                    adLoadingFailed(MelsadexError.NoSlotAvailable);
                    if (listener != null) {
                        listener.melsadexAdNoSlotAvailable();
                    }
                    if (funnelTracker != null) {
                        funnelTracker.trackSlotSDKAvailability(activity.getApplicationContext(), placementId, false);
                    }
                }
            }
        }
    }

    /**
     * Does nothing once an ad is loaded or while there is no container. The server response
     * arrives later through the anonymous listener below.
     */
    private void requestAd() {
        if (!loaded && CompatibilityUtils.isSupported() && adContainer != null) {

            ConsoleLog.i(LOG_TAG, "requestAd");

            if (activity != null) {
                RemoteLog.getInstance(activity.getApplicationContext()).sendEvent("requestAd", false, "pid", this.placementId, "type", this.getClass().getSimpleName());
            }

            adServerClient.getAd(new AdServerResponseListener() {
                @Override
                public void onSuccess(AdContentData adContentData) {
                    // A response that arrives after clean() finds no container and is dropped.
                    // After reset() the container is still present, so the response is processed.
                    if (adContainer != null) {
                        // Display ads are not supported in the in-read top container
                        if (adContainer instanceof InReadTopAdContainer && adContentData != null && adContentData instanceof DisplayAdContentData) {
                            // The container, the creative's own error tracking (code 405) and the
                            // funnel are all told before the shared failure path runs.
                            adContainer.onLoadFailed();
                            if (activity != null) {
                                adContentData.trackErrorCode(activity.getApplicationContext(), AdContentData.ERROR_DISPLAY_CANT_SHOW);
                            }
                            MelsadexError error = MelsadexError.InternalError;
                            error.setAdditionalError(String.valueOf(AdContentData.ERROR_DISPLAY_CANT_SHOW));
                            if (activity != null && funnelTracker != null) {
                                funnelTracker.trackError(activity.getApplicationContext(), placementId, error);
                            }
                            adLoadingFailed(error);
                        } else {
                            // The content is built only while the activity is present. loaded
                            // stays false until the content reports back through adDidLoad.
                            if (activity != null) {
                                if (adContent != null) {
                                    adContent.release();
                                }
                                adContent = createAdContent(activity, configuration, adContentData);
                            }
                            if (adContent != null) {
                                adContent.loadAd(adContentData, autoPlayEnabled);

                                if (activity != null && funnelTracker != null) {
                                    funnelTracker.trackAdAvailable(activity.getApplicationContext(), placementId);
                                }

                                // The success event is sent only when the response has a media
                                // file, so content without one is created but not reported as a
                                // request result.
                                if (activity != null && adContentData != null && adContentData.getMediaFile() != null) {
                                    RemoteLog.getInstance(activity.getApplicationContext()).sendEvent("adRequestResult", false, "pid", BaseMelsadexAd.this.placementId, "mediaType", adContentData.getMediaFile().type, "type", BaseMelsadexAd.this.getClass().getSimpleName(), "success", true, "mediafile", adContentData.getMediaFile());
                                }
                            }
                        }
                    }
                }

                // The flags are cleared here and again in adLoadingFailed, which also sets
                // resetPending. The container and the funnel hear about the failure before the
                // listener does.
                @Override
                public void onFailure(MelsadexError error) {
                    ConsoleLog.i(LOG_TAG, "Fail to load the Ad : " + error.toString());
                    loading = false;
                    loaded = false;

                    if (adContainer != null) {
                        adContainer.onLoadFailed();
                    }

                    if (activity != null && funnelTracker != null) {
                        funnelTracker.trackError(activity.getApplicationContext(), placementId, error);
                    }
                    adLoadingFailed(error);
                }
            });
        }
    }

    /**
     * Tracks the ad call in the funnel and sends a "slotReached" event. It can be called by the
     * container or from onSlotAvailability for the in-read top container.
     */
    @Override
    public void onSlotReached() {
        if (funnelTracker != null && activity != null) {
            funnelTracker.trackAdCallSDK(activity.getApplicationContext(), placementId);
        }

        if (activity != null && adContainer != null) {
            RemoteLog.getInstance(activity.getApplicationContext()).sendEvent("slotReached", false, "pid", this.placementId, "type", this.getClass().getSimpleName());
        }
    }

    /**
     * Tracking URLs are dropped after clean(), because the activity is then null.
     */
    @Override
    public void onTrackUrl(String trackUrl) {
        if (activity != null) {
            EventTracker.getInstance().sendEvent(activity.getApplicationContext(), new Event(trackUrl));
        }
    }

    /**
     * Fire-and-forget fetch: if the factory gives no client or builder, nothing is requested. A
     * network failure is only logged, and the configs keep their current values.
     */
    private void loadRemoteConfig(final Context context) {
        NetworkFactory networkFactory = new NetworkFactory();
        NetworkClient networkClient = networkFactory.createNetworkClient();
        NetworkRequest.Builder networkRequestBuilder = networkFactory.createNetworkRequestBuilder();
        if (networkRequestBuilder != null && networkClient != null) {
            final String remoteConfigUrl = "https://cdn.sdk-vendor.example/media/sdk/1.0.3/remote_config.json";
            NetworkCall remoteConfigCall = networkClient.newCall(networkRequestBuilder.url(remoteConfigUrl).build());
            remoteConfigCall.enqueue(new NetworkCallback() {
                @Override
                public void onFailure(NetworkCall networkCall, Exception e) {
                    ConsoleLog.w(LOG_TAG, "Could not load remote config: " + e);
                }

                @Override
                @SneakyThrows
                public void onResponse(NetworkCall networkCall, NetworkResponse networkResponse) {
                    // An unsuccessful response has its body closed without being read.
                    if (!networkResponse.isSuccessful()) {
                        networkResponse.body().close();
                    } else {
                        // The body is read once into a string, and the same text is given to both
                        // the remote logger and the feature config. @SneakyThrows lets a checked
                        // exception from reading the body escape the callback unchecked.
                        String remoteConfig = networkResponse.body().string();
                        RemoteLog.getInstance(context).parseConfig(remoteConfig);
                        FeatureConfigManager.getInstance(context).updateConfig(remoteConfig);
                    }
                }
            });
        }
    }

}
