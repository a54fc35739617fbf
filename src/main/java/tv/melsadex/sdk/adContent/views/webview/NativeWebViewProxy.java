/*
 * Bridges a host WebView and the native ad view. The proxy registers itself as the page's script
 * interface and loads a bootstrap script once a real page has loaded. The script answers through
 * the annotated callbacks, which arrive off the main thread, so listener calls are mostly posted
 * to a main-looper Handler. Native requests go back to the script as javascript: URLs. A countdown
 * timer guards each wait for a script reply and, if it expires, reports no slot and resets the
 * proxy. Call setup after construction, and set the listener before callbacks fire; clean detaches
 * everything.
 */
package tv.melsadex.sdk.adContent.views.webview;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.sdk.Constants;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;
import tv.melsadex.sdk.publisher.MelsadexObservableWebView;
import tv.melsadex.sdk.publisher.MelsadexWebViewClientListener;
import tv.melsadex.sdk.util.WebViewUtils;
import tv.melsadex.utils.TimeoutCountdownTimer;

public class NativeWebViewProxy implements MelsadexJavascriptInterface, MelsadexObservableWebView.OnScrollChangedCallback, MelsadexWebViewClientListener {

    private static final String LOG_TAG = "NativeWebViewProxy";
    public static final String JAVASCRIPT_INTERFACE_TAG = "MelsadexSDK";

    @Nullable
    private WebView mWebView;
    /**
     * Container of the native ad view; onScroll forwards nothing while it is null, and clean drops
     * it.
     */
    private ViewGroup mViewGroup;
    /**
     * Set when the script reports its library ready. It gates show, hide and remove, and it stops
     * setup and onPageFinished from loading the bootstrap again. It is volatile because script
     * callbacks run on a different thread from main-thread callers.
     */
    private volatile boolean mIsBootstrapJsReady = false;

    // Set once the JS side has reported the placeholder position
    private volatile boolean mPlaceholderReceived = false;
    private float mRatio = Constants.DEFAULT_RATIO;
    /**
     * Offset height from the last setRatio, kept so updatePlaceholderPosition can resend it;
     * cleared after that resend and by clean.
     */
    @Nullable
    private Integer mViewOffsetHeight;

    /**
     * Placeholder rectangle in device pixels, computed by updatePlaceholderPosition and reused
     * unchanged by every onScroll.
     */
    private int initialHeight;
    private int initialWidth;
    private int initialX;
    private int initialY;

    /**
     * Several callbacks dereference this without a null check, so it must be set before the script
     * or the WebViewClient can call back.
     */
    private NativeViewProxyListener mProxyListener;

    /**
     * Bound to the main looper, so listener calls and loadUrl run on the UI thread whichever
     * thread asked for them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The host's own client; it is handed to the internal client and restored on the WebView by
     * clean.
     */
    private WebViewClient mExternalWebViewClient;
    /**
     * True once a page other than about:blank has finished; lets a repeated setup load the
     * bootstrap without waiting for another page load.
     */
    private boolean mPageLoadFinished;
    @Nullable
    private TimeoutCountdownTimer mTimeoutCountdownTimer;
    // Last vertical scroll offset reported by the WebView
    private int mLastTop;
    // Tracks the WebViewClient that has been set on the WebView by the Melsadex SDK
    @Nullable
    private MelsadexWebViewClient mMelsadexWebViewClient;
    private String mSelector;
    private int mMaxHeight;
    @Nullable
    private final MelsadexConfiguration mMelsadexConfiguration;

    @SuppressLint("SetJavaScriptEnabled")
    public NativeWebViewProxy(@Nullable WebView webView, ViewGroup viewGroup,
                              @Nullable MelsadexConfiguration melsadexConfiguration, WebViewClient externalWebViewClient) {
        mWebView = webView;
        mViewGroup = viewGroup;
        mMelsadexConfiguration = melsadexConfiguration;
        mLastTop = 0;
        mExternalWebViewClient = externalWebViewClient;
        // The internal client is given this proxy and the host client; setup attaches it, the
        // constructor does not.
        mMelsadexWebViewClient = new MelsadexWebViewClient(this, mExternalWebViewClient);
        initTimeoutCountdown();
        if (mWebView != null) {
            // Needed for the bootstrap script and every javascript: command to run.
            mWebView.getSettings().setJavaScriptEnabled(true);
        }
    }

    @SuppressLint("addJavascriptInterface")
    public void setup() {
        if (mWebView != null) {
            String msg = "setup proxy on " + mWebView.getUrl();
            maybeAttachWebViewClient();
            // Exposes this object to page script under the MelsadexSDK name, so the script can
            // call the annotated methods.
            mWebView.addJavascriptInterface(this, JAVASCRIPT_INTERFACE_TAG);
            if (mWebView instanceof MelsadexObservableWebView) {
                ((MelsadexObservableWebView) mWebView).setOnScrollChangedCallback(this);
            }
            // Covers a setup repeated after the page already finished, for example after reset:
            // the bootstrap is loaded again unless the library already reported ready.
            if (mPageLoadFinished && !mIsBootstrapJsReady) {
                msg = msg + " injectMelsadexBootstrap";
                if (null == mTimeoutCountdownTimer) {
                    initTimeoutCountdown();
                }
                // Start timer waiting for onMelsadexJsLibReady or handleError
                mTimeoutCountdownTimer.start();
                WebViewUtils.loadBootstrapScript(mWebView);
            }
            ConsoleLog.i(LOG_TAG, msg);
        } else {
            ConsoleLog.w(LOG_TAG, "Unable to setup proxy, null WebView.");
        }
    }

    /**
     * Attaches the internal client once. Reset and clean clear the attached flag, so a later setup
     * reattaches it; after clean the client is null and nothing is attached.
     */
    private void maybeAttachWebViewClient() {
        if (mMelsadexWebViewClient != null && !mMelsadexWebViewClient.isAttached()) {
            try {
                if (mWebView != null) {
                    mWebView.setWebViewClient(mMelsadexWebViewClient);
                    mMelsadexWebViewClient.setIsAttached(true);
                } else {
                    ConsoleLog.w(LOG_TAG, "Null WebView, unable to setWebViewClient");
                }
            } catch (ClassCastException e) {
                ConsoleLog.w(LOG_TAG, "Unable to set internal WebViewClient, " +
                                "you should call MelsadexVideo.getWebViewClientListener() " +
                                "from your own specific WebViewClient object");
            }
        }
    }

    public void setMaxHeight(final int maxHeight) {
        mMaxHeight = maxHeight;
    }

    @Override
    public void onScroll(final int left, final int top) {
        // Stored even when nothing is forwarded, so the next placeholder update can subtract it.
        mLastTop = top;
        if (!(null == mViewGroup || !mPlaceholderReceived || null == mProxyListener) && mWebView != null && mWebView.getContext() != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Shifts the stored rectangle by the scroll: with initialY 250 and top 120,
                    // the listener gets y 130, and width and height pass through.
                    mProxyListener.onWebViewScroll(initialX - left, initialY - top, initialWidth, initialHeight);
                }
            });
        }
    }

    @Override
    @JavascriptInterface
    public void onMelsadexJsLibReady() {
        ConsoleLog.d(LOG_TAG, "js -> onMelsadexJsLibReady");
        // A ready signal after the timer has timed out is ignored, and so is one with no timer.
        if (mTimeoutCountdownTimer != null && !mTimeoutCountdownTimer.isTimeout()) {
            mTimeoutCountdownTimer.cancel();
            // Stops duplicate ready calls, so onJsReady fires once per reset cycle; it is called
            // on the script's thread, not posted.
            if (!mIsBootstrapJsReady) {
                mIsBootstrapJsReady = true;
                mProxyListener.onJsReady();
            }
        }
    }

    @Override
    @JavascriptInterface
    public void updatePlaceholderPosition(int top, int left, int bottom, int right, float pixelRatio) {
        // Same rule as onMelsadexJsLibReady: positions that arrive after the timeout are dropped.
        if (mTimeoutCountdownTimer != null && !mTimeoutCountdownTimer.isTimeout()) {
            mTimeoutCountdownTimer.cancel();
            // Converts script coordinates to pixels. Top 100, left 10, bottom 300, right 330 at
            // ratio 2.5 give x 25, y 250, height 500 and width 800, each truncated toward zero.
            this.initialX = (int) (left * pixelRatio);
            this.initialY = (int) (top * pixelRatio);
            this.initialHeight = (int) ((bottom - top) * pixelRatio);
            this.initialWidth = (int) ((right - left) * pixelRatio);
            String msg = "js -> updatePlaceholderPosition: top:" + top + " left:" + left + " right:" + right + " bottom:" + bottom + " right:" + right + " pixelRatio:" + pixelRatio;
            msg += "\n Output Position: top:" + initialY + " left:" + initialX + " height:" + initialHeight + " width:" + initialWidth + " pixelRatio:" + pixelRatio;
            if (null != mWebView) {
                msg += " scrollPosition: " + mWebView.getScrollY();
            }
            ConsoleLog.d(LOG_TAG, msg);
            // Set before the replay below, because updatePlaceholder refuses to run while this is
            // false.
            mPlaceholderReceived = true;
            if (mProxyListener != null && (mWebView != null && mWebView.getContext() != null)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The y value is reduced by the scroll offset seen so far, in the same way
                        // as in onScroll.
                        mProxyListener.onPlaceholderUpdated(initialX, initialY - mLastTop, initialWidth, initialHeight);
                    }
                });
            }
            // If setRatio ran before any placeholder existed, its update was skipped. When the
            // reported height is zero or less, the stored offset height is sent now and then
            // dropped, so it is replayed only once.
            if (!(null == mViewOffsetHeight || initialHeight > 0)) {
                updatePlaceholder(mViewOffsetHeight);
                mViewOffsetHeight = null;
            }
        }
    }

    @Override
    @JavascriptInterface
    public void onPlaceholderStartShow() {
        ConsoleLog.d(LOG_TAG, "js -> onPlaceholderStartShow");
        if (mWebView != null && mWebView.getContext() != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProxyListener.onPlaceholderStartShow();
                }
            });
        }
    }

    @Override
    @JavascriptInterface
    public void onPlaceholderStartHide() {
        ConsoleLog.d(LOG_TAG, "js -> onPlaceholderStartHide");
        if (mWebView != null && mWebView.getContext() != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProxyListener.onPlaceholderStartHide();
                }
            });
        }
    }

    @Override
    @JavascriptInterface
    public void handleError(final String error) {
        // Non-null errors are logged, but only noSlotAvailable triggers any action.
        if (error != null) {
            ConsoleLog.e(LOG_TAG, error);
            if (mWebView != null && mWebView.getContext() != null) {
                switch (error) {
                    case ERROR_NOT_SLOT_AVAILABLE:
                        // On the main thread the listener hears first, then the timer is stopped
                        // so it cannot report the same outcome, then reset clears the state.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mProxyListener.onNoSlotAvailable();
                                if (null != mTimeoutCountdownTimer) {
                                    mTimeoutCountdownTimer.cancel();
                                }
                                reset();
                            }
                        });
                        break;
                }
            }
        }
    }

    /**
     * Stores both values and asks the script to update at once; the offset height is also kept for
     * the replay in updatePlaceholderPosition.
     */
    public void setRatio(float ratio, int viewOffsetHeight) {
        mRatio = ratio;
        mViewOffsetHeight = viewOffsetHeight;
        updatePlaceholder(viewOffsetHeight);
    }

    /**
     * Returns to the pre-bootstrap state but keeps the WebView. The internal client stays on the
     * WebView and is only marked unattached, so setup sets it again.
     */
    public void reset() {
        mPlaceholderReceived = false;
        mIsBootstrapJsReady = false;
        mLastTop = 0;
        if (null != mTimeoutCountdownTimer) {
            mTimeoutCountdownTimer.cancel();
        }
        if (mMelsadexWebViewClient != null) {
            mMelsadexWebViewClient.setIsAttached(false);
        }
        if (mWebView instanceof MelsadexObservableWebView) {
            ((MelsadexObservableWebView) mWebView).setOnScrollChangedCallback(null);
        }
    }

    /**
     * Tears the proxy down: afterwards the WebView, view group and internal client are null, so
     * the guarded methods skip their work.
     */
    public void clean() {
        mPageLoadFinished = false;
        if (null != mTimeoutCountdownTimer) {
            mTimeoutCountdownTimer.cancel();
        }
        if (mMelsadexWebViewClient != null) {
            mMelsadexWebViewClient.setIsAttached(false);
        }
        if (null != mWebView) {
            try {
                mMelsadexWebViewClient = null;
                // These WebView calls run only on the main thread; from any other thread they are
                // skipped, but the references below are still dropped.
                if (isOnMainThread()) {
                    if (mExternalWebViewClient != null) {
                        try {
                            mWebView.setWebViewClient(mExternalWebViewClient);
                        } catch (ClassCastException ignored) {
                            ConsoleLog.i(LOG_TAG, "Unable to set external WebViewClient to the WebView on cleaning proxy");
                        }
                    }
                    if (mWebView instanceof MelsadexObservableWebView) {
                        ((MelsadexObservableWebView) mWebView).setOnScrollChangedCallback(null);
                    }
                    mWebView.removeJavascriptInterface(JAVASCRIPT_INTERFACE_TAG);
                }
            } catch (RuntimeException e) {
                // Failures while restoring the WebView are ignored
            }
        }
        mWebView = null;
        mViewGroup = null;
        mViewOffsetHeight = null;
    }

    public void setSelector(String selector) {
        this.mSelector = selector;
    }

    public void insertPlaceholder() {
        // Ignored once a position has been received, so repeat calls do not insert again until
        // reset.
        if (null != mWebView && mWebView.getContext() != null && !mPlaceholderReceived) {
            ConsoleLog.d(LOG_TAG, "-> js insertPlaceholder ratio:" + mRatio);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // With selector '#ad' this becomes
                    // javascript:window.utils.insertPlaceholder('#ad'); with no selector the
                    // parentheses are empty.
                    String command = "javascript:window.utils.insertPlaceholder(";
                    if (!TextUtils.isEmpty(mSelector)) {
                        command += "'" + mSelector + "'";
                    }
                    command += ");";
                    try {
                        mWebView.loadUrl(command);
                    } catch (Exception e) {
                        ConsoleLog.e(LOG_TAG, "Unable to insertPlaceholder, the WebView may have been deallocated.");
                    }
                }
            });
            // Cancelled and restarted so each insert gets a full window for
            // updatePlaceholderPosition or handleError.
            if (null != mTimeoutCountdownTimer) {
                mTimeoutCountdownTimer.cancel();
            } else {
                initTimeoutCountdown();
            }
            // Start timer waiting for updatePlaceholderPosition or handleError
            mTimeoutCountdownTimer.start();
        }
    }

    public void updatePlaceholder(final int offsetHeight) {
        // Skipped until a position has been received; setRatio's stored offset height covers that
        // gap.
        if (null != mWebView && mWebView.getContext() != null && mPlaceholderReceived) {
            ConsoleLog.d(LOG_TAG, "-> js UpdatePlaceholder ratio:" + mRatio + ", maxHeight" + mMaxHeight);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Offset 200, ratio 1.78 and maxHeight 0 give
                        // javascript:window.utils.updatePlaceholder({'offsetHeight':200,
                        // 'ratioVideo':1.78}); the maxHeight key is added only when it is
                        // positive.
                        String command = "javascript:window.utils.updatePlaceholder({'offsetHeight':" + offsetHeight + ", 'ratioVideo':" + mRatio;
                        if (mMaxHeight > 0) {
                            command += ",'maxHeight':" + mMaxHeight;
                        }
                        command += "});";
                        ConsoleLog.d(LOG_TAG, "command : " + command);
                        mWebView.loadUrl(command);
                    } catch (Exception e) {
                        ConsoleLog.e(LOG_TAG, "Unable to updatePlaceholder, the WebView may have been deallocated.");
                    }
                }
            });
        }
    }

    public void showPlaceholder(final int duration) {
        // Show, hide and remove are dropped before the library reports ready, or after reset; the
        // duration is sent as a quoted string.
        if (mIsBootstrapJsReady && null != mWebView && mWebView.getContext() != null) {
            ConsoleLog.d(LOG_TAG, "-> js showPlaceholder duration:" + duration);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mWebView.loadUrl("javascript:window.utils.showPlaceholder('" + duration + "');");
                    } catch (Exception e) {
                        ConsoleLog.e(LOG_TAG, "Unable to showPlaceholder, the WebView may have been deallocated.");
                    }
                }
            });
        }
    }

    public void hidePlaceholder(final int duration) {
        if (mIsBootstrapJsReady && null != mWebView && mWebView.getContext() != null) {
            ConsoleLog.d(LOG_TAG, "-> js hidePlaceholder : duration?" + duration);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mWebView.loadUrl("javascript:window.utils.hidePlaceholder('" + duration + "');");
                    } catch (Exception e) {
                        ConsoleLog.e(LOG_TAG, "Unable to hidePlaceholder, the WebView may have been deallocated.");
                    }
                }
            });
        }
    }

    public void removePlaceholder() {
        ConsoleLog.d(LOG_TAG, "-> js removePlaceholder");
        if (mIsBootstrapJsReady && null != mWebView && mWebView.getContext() != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mWebView.loadUrl("javascript:window.utils.removePlaceholder();");
                    } catch (Exception e) {
                        ConsoleLog.e(LOG_TAG, "Unable to removePlaceholder, the WebView may have been deallocated.");
                    }
                }
            });
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // about:blank never counts as a loaded page, so a blank load also stops a repeated setup
        // from loading the bootstrap.
        mPageLoadFinished = !url.equals("about:blank");
        if (url.equals("about:blank")) {
            ConsoleLog.w(LOG_TAG, "onPageFinished with about:blank url cannot inject bootstrap, url:" + url);
        } else if (mIsBootstrapJsReady) {
            ConsoleLog.d(LOG_TAG, "onPageFinished JS Ready");
        } else {
            // Each real page load without a ready library starts a fresh wait, and the script must
            // call back before the timer expires.
            ConsoleLog.i(LOG_TAG, "onPageFinished injectMelsadexBootstrap " + url);
            if (null == mTimeoutCountdownTimer) {
                initTimeoutCountdown();
            }
            // Start timer waiting for onMelsadexJsLibReady or handleError
            mTimeoutCountdownTimer.start();
            WebViewUtils.loadBootstrapScript(mWebView);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url) {
        ConsoleLog.d(LOG_TAG, "onPageStarted : " + url);
    }

    @Override
    public void shouldOverrideUrlLoading(WebView view, String url) {
        // A navigation normally tells the listener and runs clean; preventWebViewAutoClean in the
        // configuration turns this into a log line only.
        if (null != mMelsadexConfiguration && mMelsadexConfiguration.preventWebViewAutoClean) {
            ConsoleLog.i(LOG_TAG, "shouldOverrideUrlLoading ignored, url:" + url);
        } else {
            ConsoleLog.d(LOG_TAG, "shouldOverrideUrlLoading url:" + url);
            mProxyListener.onUrlChanged();
            clean();
        }
    }

    @Override
    public void onScaleChanged() {
        mProxyListener.onScaleChanged();
    }

    public void setProxyListener(NativeViewProxyListener proxyListener) {
        this.mProxyListener = proxyListener;
    }

    private boolean isOnMainThread() {
        // Compares threads directly, so the check is valid when called from the script's thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    private void initTimeoutCountdown() {
        // Replaces any timer with a new one. On expiry the listener, if one is set, hears that no
        // slot is available and the proxy resets.
        mTimeoutCountdownTimer = new TimeoutCountdownTimer(Constants.WEBVIEW_TIMEOUT) {
            @Override
            protected void onTimeout() {
                ConsoleLog.w(LOG_TAG, "Countdown timed out");
                if (null != mProxyListener) {
                    mProxyListener.onNoSlotAvailable();
                }
                NativeWebViewProxy.this.reset();
            }
        };
    }
}
