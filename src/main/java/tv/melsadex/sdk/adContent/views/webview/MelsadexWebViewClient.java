/*
 * Wraps a WebView's callbacks so that two parties see them: a MelsadexWebViewClientListener that is
 * told about page loads, URL overrides and scale changes, and an optional external WebViewClient
 * that receives almost every callback. For most callbacks the external client, when present,
 * replaces the base WebViewClient behaviour entirely, and the base class handles the event only
 * when it is null. Page start, page finish and resource loads run the base behaviour as well. Both
 * collaborators are fixed at construction and either may be null, which every method checks.
 */
package tv.melsadex.sdk.adContent.views.webview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tv.melsadex.sdk.publisher.MelsadexWebViewClientListener;

public class MelsadexWebViewClient extends WebViewClient {

    final private static String LOG_TAG = MelsadexWebViewClient.class.getSimpleName();

    // ********************************** //
    // Attributes
    // ********************************** //

    private MelsadexWebViewClientListener mWebViewStateListener;
    /**
     * Optional client supplied from outside; when non-null it receives the callbacks, and for the
     * forward-or-default methods its answer is returned instead of the base class's.
     */
    private WebViewClient mExternalWebViewClient;
    /**
     * Set only through setIsAttached; no callback here reads it, so its meaning comes from the
     * callers that set and query it.
     */
    private boolean mIsAttached;


    // ********************************** //
    // Constructor
    // ********************************** //

    public MelsadexWebViewClient(MelsadexWebViewClientListener webViewStateListener, WebViewClient externalWebViewClient) {
        super();
        mWebViewStateListener = webViewStateListener;
        mExternalWebViewClient = externalWebViewClient;
    }

    // ********************************** //
    // Public Methods
    // ********************************** //

    public boolean isAttached() {
        return mIsAttached;
    }

    public void setIsAttached(boolean isAttached) {
        this.mIsAttached = isAttached;
    }

    // ********************************** //
    // Webview Methods
    // ********************************** //

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Defaults to false, which tells the WebView to load the URL itself when there is no
        // external client to decide.
        boolean result = false;
        // The listener is only told about the URL; the returned decision comes from the external
        // client alone.
        if (mWebViewStateListener != null) {
            mWebViewStateListener.shouldOverrideUrlLoading(view, url);
        }

        if (mExternalWebViewClient != null) {
            result = mExternalWebViewClient.shouldOverrideUrlLoading(view, url);
        }
        return result;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (mWebViewStateListener != null) {
            mWebViewStateListener.onPageFinished(view, url);
        }
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onPageFinished(view, url);
        }
        // The base call runs last, after both the listener and the external client have seen the
        // finished page.
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Unlike onPageFinished, the base call runs first here, before the listener and the
        // external client are notified.
        super.onPageStarted(view, url, favicon);
        if (mWebViewStateListener != null) {
            mWebViewStateListener.onPageStarted(view, url);
        }
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // The base implementation always runs and the external client only observes; the state
        // listener is not told about resource loads.
        super.onLoadResource(view, url);
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onLoadResource(view, url);
        }
    }

    @Override
    @Deprecated
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onTooManyRedirects(view, cancelMsg, continueMsg);
        } else {
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
        } else {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onFormResubmission(view, dontResend, resend);
        } else {
            super.onFormResubmission(view, dontResend, resend);
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.doUpdateVisitedHistory(view, url, isReload);
        } else {
            super.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // With an external client present the base implementation is skipped, so proceeding or
        // cancelling through the handler is left entirely to that client; without one the base
        // class cancels the load.
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onReceivedSslError(view, handler, error);
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onReceivedHttpAuthRequest(view, handler, host, realm);
        } else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        if (mExternalWebViewClient != null) {
            return mExternalWebViewClient.shouldOverrideKeyEvent(view, event);
        } else {
            return super.shouldOverrideKeyEvent(view, event);
        }
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onUnhandledKeyEvent(view, event);
        } else {
            super.onUnhandledKeyEvent(view, event);
        }
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        // The listener is notified with no arguments, so it learns that the scale changed but not
        // the old or new values.
        if (mWebViewStateListener != null) {
            mWebViewStateListener.onScaleChanged();
        }
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onScaleChanged(view, oldScale, newScale);
        } else {
            super.onScaleChanged(view, oldScale, newScale);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onReceivedLoginRequest(view, realm, account, args);
        } else {
            super.onReceivedLoginRequest(view, realm, account, args);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // A null result lets the WebView fetch the resource normally; a non-null response from the
        // external client is served in its place.
        if (mExternalWebViewClient != null) {
            return mExternalWebViewClient.shouldInterceptRequest(view, url);
        } else {
            return super.shouldInterceptRequest(view, url);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (mExternalWebViewClient != null) {
            return mExternalWebViewClient.shouldInterceptRequest(view, request);
        } else {
            return super.shouldInterceptRequest(view, request);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onReceivedClientCertRequest(view, request);
        } else {
            super.onReceivedClientCertRequest(view, request);
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // With an external client the state listener is told the URL and the request then goes to
        // that client; without one the base class passes the URL string to the overload above, which
        // notifies the listener and returns false.
        if (mExternalWebViewClient != null) {
            if (mWebViewStateListener != null) {
                mWebViewStateListener.shouldOverrideUrlLoading(view, request.getUrl().toString());
            }
            return mExternalWebViewClient.shouldOverrideUrlLoading(view, request);
        } else {
            return super.shouldOverrideUrlLoading(view, request);
        }
    }
}
