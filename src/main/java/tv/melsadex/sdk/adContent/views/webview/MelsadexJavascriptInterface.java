/*
 * Declares the callbacks that page script invokes on the native side through the WebView bridge,
 * plus the error code meaning no ad slot is available.
 */
package tv.melsadex.sdk.adContent.views.webview;

import android.webkit.JavascriptInterface;

public interface MelsadexJavascriptInterface {

    String ERROR_NOT_SLOT_AVAILABLE = "noSlotAvailable";

    @JavascriptInterface
    void onMelsadexJsLibReady();

    @JavascriptInterface
    void updatePlaceholderPosition(int top, int left, int bottom, int right, float pixelRatio);

    @JavascriptInterface
    void onPlaceholderStartShow();

    @JavascriptInterface
    void onPlaceholderStartHide();

    @JavascriptInterface
    void handleError(final String error);
}
