/*
 * Requests an ad by POSTing tag, tagType and interceptor-supplied parameters to the ad server,
 * parses the JSON reply into AdContentData, and reports success or a MelsadexError to an
 * AdServerResponseListener. getAd starts a timeout timer and defers while
 * AsynchronousParameterManager is not ready, resuming through asynchronousParametersAvailable;
 * otherwise it enqueues the network call with this as the NetworkCallback. onResponse hands the
 * body to processResponse, whose parser reports back through onAdAvailable, onFailure(MelsadexError),
 * onXmlParseBegin and onTrackEvent. The timer gates late results: once onTimeout nulls it,
 * responses and parser results are dropped. setPlacement must be called before getAd.
 */
package tv.melsadex.adserver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import tv.melsadex.adserver.adData.AdContentData;
import tv.melsadex.adserver.adData.AdContentDataListener;
import tv.melsadex.adserver.adData.ParserFactory;
import tv.melsadex.adserver.parser.xml.display.AdServerSettings;
import tv.melsadex.adserver.parser.xml.identity.ClientIdentity;
import tv.melsadex.adserver.parser.json.JsonAdResponse;
import tv.melsadex.adserver.playservices.AsynchronousParameterManager;
import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.network.NetworkCall;
import tv.melsadex.network.NetworkCallback;
import tv.melsadex.network.NetworkClient;
import tv.melsadex.network.NetworkFactory;
import tv.melsadex.network.NetworkRequest;
import tv.melsadex.network.NetworkResponse;
import tv.melsadex.sdk.Constants;
import tv.melsadex.utils.DeviceUtility;
import tv.melsadex.utils.MelsadexError;
import tv.melsadex.utils.TimeoutCountdownTimer;

/**
 *
 * Handle ad call construction with default parameter retrieved from ClientIdentity
 * Use the async parameter manager for waiting asynchronous parameters
 * Cancel a ad call using cancel()
 *
 */
public class AdServerClient implements AdContentDataListener, AsynchronousParameterManager.ParametersAvailableListener, NetworkCallback {

    private static String TAG = "AdServerClient";

    // Constants
    protected static final String MELSADEX_URL_PATH = "/rich/";
    protected static final String MELSADEX_QUERY_PARAM = "responseSerialization=v2";
    protected static final String MELSADEX_BASE_URL_PROD = "https://r.adserver.example";

    private Context context;
    private NetworkFactory networkFactory;
    private NetworkClient networkClient;
    /**
     * Replaced by setCurrentBaseUrl; getAdUrl still appends the path, tag and query to it.
     */
    private String baseUrl = MELSADEX_BASE_URL_PROD;
    private AsynchronousParameterManager parameterManager;

    // Time out (7 sec by default)
    private TimeoutCountdownTimer countdownTimer;
    /**
     * Overwritten by the constructor's adServerTimeout; the value drives both the countdown and
     * the network client timeout.
     */
    private int timeoutMs = Constants.REQUEST_TIMEOUT;

    // Flags
    private boolean waitingForParameters;
    /**
     * Set by onXmlParseBegin; it switches the timeout error from Timeout to VastParseTimeout.
     */
    private boolean vastParsing;
    /**
     * When set, network failures are only logged and never reach the listener.
     */
    private boolean cancelled;

    // Ad has been received and will be processed
    @Nullable
    private AdContentData adContent;

    // Ad Server tag id & type
    private String tag;
    private String tagType;

    // Interceptor for Post Request
    private AdServerRequestInterceptor interceptor;

    // For run on UI Thread
    Handler handler;

    /**
     * Interface used to return the result for ad call (failure or success)
     */
    private AdServerResponseListener responseListener;

    @NonNull
    private AdServerListener adServerListener;

    /**
     * Kept so that cancel can abort the request in flight.
     */
    private NetworkCall networkCall;

    /**
     * Builds the ad request URL
     */
    String getAdUrl() {
        return baseUrl + MELSADEX_URL_PATH + tag + "?" + MELSADEX_QUERY_PARAM;
    }

    Map<String, String> createPostParams() {

        HashMap<String, String> params = new HashMap<>();

        if (interceptor != null) {
            // The interceptor fills the map first, so the tag and tagType put afterwards overwrite
            // any same-named keys it set.
            interceptor.interceptPostRequest(params);
        }

        params.put("tag", tag);
        params.put("tagType", tagType);

        ConsoleLog.d(TAG, "Call to createMultipartForm with url: " + getAdUrl() + " & params: " + params.toString());
        return params;
    }

    /**
     * Parses the JSON ad response, or returns null on error
     */
    JsonAdResponse parseResponse(byte[] data) {

        JsonAdResponse adResponse;

        Gson gson = new Gson();
        try {
            // Decodes the bytes as UTF-8 before Gson. Any exception, including malformed JSON, is
            // caught and turns into null, which processResponse reports as AdServerBadResponse.
            String str = new String(data, "UTF-8");
            adResponse = gson.fromJson(str, JsonAdResponse.class);
        } catch (Exception e) {
            ConsoleLog.e(TAG, "Unable to parse the json", e);
            adResponse = null;
        }

        return adResponse;
    }

    /**
     * Constructor of the AdServer Client, you need to set the tag, tagType parameter in order to get an Ad
     *
     * @param listener Listener to pass information back to ads
     */
    public AdServerClient(Context context, @NonNull AdServerListener listener, int adServerTimeout, @NonNull String videoTypeRegex, @NonNull String vpaidMimeType, @NonNull String displayTypeRegex) {

        // These are static fields, so every client shares them and the most recently constructed
        // client's values win.
        ClientIdentity.videoTypeRegex = videoTypeRegex;
        ClientIdentity.vpaidMimeType = vpaidMimeType;
        AdServerSettings.displayTypeRegex = displayTypeRegex;

        this.context = context;
        adServerListener = listener;

        // The result is discarded here; the same call is made again when the request header is
        // built.
        DeviceUtility.getDeviceUserAgent(this.context);
        handler = new Handler(this.context.getMainLooper());

        // Starts loading the asynchronous parameters; completion is reported to this client's
        // asynchronousParametersAvailable.
        parameterManager = new AsynchronousParameterManager(this.context, this);
        parameterManager.load();

        waitingForParameters = false;
        vastParsing = false;

        timeoutMs = adServerTimeout;

        networkFactory = new NetworkFactory();
        networkClient = networkFactory.createNetworkClient();

        // Construction fails outright when the factory cannot supply a client, rather than leaving
        // a null client to fail later.
        if (networkClient == null) {
            throw new NullPointerException("Unable to instantiate a " + NetworkClient.class.getSimpleName());
        } else {
            networkClient.setTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * @return False if no network connection is available, true otherwise
     */
    protected boolean downloadAd(NetworkCallback networkCallback) {

        boolean networkAvailable;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Only the presence of a connected active network is checked here; reachability of the
        // server itself is reported later through the callback.
        if (networkInfo != null && networkInfo.isConnected()) {
            networkAvailable = true;
            NetworkRequest.Builder builder = networkFactory.createNetworkRequestBuilder();
            if (builder == null) {
                // Returns true even though no request was sent, because the failure has already
                // been delivered through networkCallback.
                networkAvailable = true; // Server is reachable, so should be true
                networkCallback.onFailure(null, new NullPointerException("Unable to instantiate a " + NetworkRequest.Builder.class.getSimpleName()));
            } else {
                NetworkRequest request = builder
                        .url(getAdUrl())
                        .post(createPostParams())
                        .header("User-Agent", DeviceUtility.getDeviceUserAgent(context))
                        .build();
                networkCall = networkClient.newCall(request);
                // Asynchronous: the outcome arrives later through onResponse or onFailure on the
                // callback.
                networkCall.enqueue(networkCallback);
            }

        } else {
            ConsoleLog.e(TAG, "No network connection");
            networkAvailable = false;
        }

        return networkAvailable;
    }

    /**
     * Verify if both needed parameters are set, and ask for an Ad
     *
     * @param listener
     */
    public void getAd(AdServerResponseListener listener) {
        // Reset so a new request after cancel reports failures again. If tag or tagType is null,
        // the method returns without calling the listener at all.
        cancelled = false;
        if (tag != null && tagType != null) {
            responseListener = listener;

            /** Start countdown */
            if (countdownTimer == null) {
                countdownTimer = new TimeoutCountdownTimer(timeoutMs) {
                    @Override
                    protected void onTimeout() {
                        // Chooses the error by how far the ad got, then nulls the timer. That
                        // makes onResponse, onAdAvailable and onFailure(MelsadexError) ignore any
                        // later result.
                        if (vastParsing) {
                            responseListener.onFailure(MelsadexError.VastParseTimeout);
                        } else {
                            responseListener.onFailure(MelsadexError.Timeout);
                        }
                        vastParsing = false;
                        countdownTimer = null;
                    }
                };
            }
            // Armed again for each new request, but not when a deferred request resumes.
            if (!waitingForParameters) {
                countdownTimer.start();
            }

            // There are three outcomes: parameters still loading means wait; parameters loaded but
            // invalid means InternalError and the timer stops; otherwise the download starts.
            if (!parameterManager.isAllRessourcesAvailable()) {
                ConsoleLog.i(TAG, "Waiting for additionals parameters to succed");
                waitingForParameters = true;
            } else if (!parameterManager.isAllRessourcesValid()) {
                MelsadexError error = MelsadexError.InternalError;
                error.setAdditionalError("All ressources not available");
                responseListener.onFailure(error);
                countdownTimer.cancel();
            } else {
                waitingForParameters = false;
                boolean networkReachable = downloadAd(this);
                if (!networkReachable) {
                    ConsoleLog.e(TAG, "Server not reachable");
                    responseListener.onFailure(MelsadexError.ConnectionError);
                    countdownTimer.cancel();
                }
            }
        }
    }

    @Override
    public void asynchronousParametersAvailable() {
        // Resumes only if getAd had deferred. Parameters that arrive before any getAd call simply
        // make the next getAd proceed at once.
        if (parameterManager.isAllRessourcesAvailable() && parameterManager.isAllRessourcesValid()) {

            if (waitingForParameters) {
                getAd(responseListener);
            }

        } else {
            ConsoleLog.e(TAG, "All parameters ressources are not available");
            // Null checks are needed because this may fire before getAd has created the timer or
            // set a listener.
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }

            if (responseListener != null) {
                MelsadexError error = MelsadexError.InternalError;
                error.setAdditionalError("All ressources not available");
                responseListener.onFailure(error);
            }
        }
    }

    public void cancel() {
        ConsoleLog.d(TAG, "Cancel AdServer call");
        cancelled = true;
        if (networkCall != null) {
            // Cancelling on a separate thread keeps the caller, possibly the main thread, from
            // blocking on the network layer.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        networkCall.cancel();
                    } catch (Exception ex) {
                        ConsoleLog.e(TAG, "Error while cancelling request", ex);
                    }
                }
            }).start();
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // Clearing this stops a later asynchronousParametersAvailable from restarting the
        // cancelled request.
        waitingForParameters = false;
        vastParsing = false;
    }

    @Override
    public void onFailure(NetworkCall call, final Exception e) {
        // Gated by the cancelled flag and, like the MelsadexError overload, by the timer, which is
        // stopped so that it does not report a second failure.
        // A SocketTimeoutException maps to Timeout and anything else maps to AdServerError.
        if (cancelled || countdownTimer == null || countdownTimer.isTimeout()) {
            ConsoleLog.i(TAG, "Request cancelled");
        } else {
            ConsoleLog.e(TAG, "Ad server fail to respond", e);
            countdownTimer.cancel();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (e instanceof SocketTimeoutException) {
                        responseListener.onFailure(MelsadexError.Timeout);
                    } else {
                        responseListener.onFailure(MelsadexError.AdServerError);
                    }
                }
            });
        }
    }

    @Override
    public void onResponse(NetworkCall call, final NetworkResponse response) throws IOException {
        // A response is processed only while the request is not cancelled and the timer exists and
        // has not timed out; otherwise its body is closed unread. processResponse runs on the
        // callback's thread, not the handler's.
        if (!cancelled && countdownTimer != null && !countdownTimer.isTimeout()) {
            if (response.isSuccessful()) {
                processResponse(response.body().bytes());
            } else {
                ConsoleLog.e(TAG, "The server return an invalid response");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reached only for unsuccessful responses, so this evaluates to
                        // AdServerError.
                        MelsadexError error = response.isSuccessful() ? MelsadexError.AdServerBadResponse : MelsadexError.AdServerError;
                        responseListener.onFailure(error);
                        if (countdownTimer != null) {
                            countdownTimer.cancel();
                        }
                    }
                });
                // The body is closed immediately; the posted runnable only reads the response's
                // status.
                response.body().close();
            }
        } else {
            response.body().close();
        }
    }

    /**
     * A null parse result gives AdServerBadResponse and a response without an ad gives NotFilled.
     * Otherwise the first ad goes to ParserFactory with this as its listener. A null from the
     * factory means an unsupported ad type; a non-null one is initialised and later reports
     * through onAdAvailable or onFailure.
     */
    public void processResponse(byte[] data) {

        JsonAdResponse adResponse = parseResponse(data);

        if (adResponse == null || !adResponse.hasAd()) {
            MelsadexError error;
            if (adResponse == null) {
                error = MelsadexError.AdServerBadResponse;
                ConsoleLog.e(TAG, "Ad Server bad response");
            } else {
                error = MelsadexError.NotFilled;
                ConsoleLog.e(TAG, "Not filled");
            }
            // Routed through onFailure(MelsadexError) so the timeout gate and the main-thread post
            // apply here too.
            onFailure(error);
        } else {
            ConsoleLog.d(TAG, "adResponse parsed : " + adResponse.toString());

            adContent = ParserFactory.create(tag, adResponse.getAds().get(0), this);

            if (adContent != null) {
                adContent.init(context);
            } else {
                ConsoleLog.e(TAG, "Not compatible ad type");
                onFailure(MelsadexError.AdServerBadResponse);
            }
        }
    }

    @Override
    public void onAdAvailable() {

        // Success is delivered only before the timeout; the timer is cancelled first so it cannot
        // also report a failure.
        if (!cancelled && countdownTimer != null && !countdownTimer.isTimeout()) {
            vastParsing = false;
            countdownTimer.cancel();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    responseListener.onSuccess(adContent);
                }
            });
        }
    }

    @Override
    public void onFailure(final MelsadexError error) {
        // Uses the same gate as onAdAvailable, so a parser failure after a timeout is dropped.
        if (!cancelled && countdownTimer != null && !countdownTimer.isTimeout()) {
            vastParsing = false;
            countdownTimer.cancel();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    responseListener.onFailure(error);
                }
            });
        }
    }

    @Override
    public void onTrackEvent(String trackUrl) {
        // Forwards tracking URLs from the ad data to the listener given at construction.
        adServerListener.onTrackUrl(trackUrl);
    }

    @Override
    public void onXmlParseBegin() {
        // From here on, a timeout is reported as VastParseTimeout instead of Timeout.
        vastParsing = true;
    }

    /**
     * Setter for Ad Server tag and tagType
     *
     * @param tag
     * @param tagType
     */
    public void setPlacement(String tag, String tagType) {
        // Both values must be non-null for getAd to do anything; they also form the URL path and
        // the POST fields.
        this.tagType = tagType;
        this.tag = tag;
    }

    /**
     * Set the an interceptor to modify request
     *
     * @param interceptor
     */
    public void setInterceptor(AdServerRequestInterceptor interceptor) {
        // The interceptor's entries go into every later POST, but tag and tagType always override
        // same-named keys.
        this.interceptor = interceptor;
    }

    /**
     * Set the Base Url (For Ad Server)
     *
     * @param baseUrl
     */
    public void setCurrentBaseUrl(String baseUrl) {
        // Replaces only the scheme and host part; getAdUrl still appends "/rich/", the tag and the
        // query.
        this.baseUrl = baseUrl;
    }
}
