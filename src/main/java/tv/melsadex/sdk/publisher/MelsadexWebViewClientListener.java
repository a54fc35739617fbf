/*
 * Callbacks for web view page start, scale change, page finish and URL loading.
 */
package tv.melsadex.sdk.publisher;

import android.webkit.WebView;

public interface MelsadexWebViewClientListener {
    void onPageStarted(WebView webView, String url);

    void onScaleChanged();

    void onPageFinished(WebView view, String url);

    void shouldOverrideUrlLoading(WebView view, String url);
}
