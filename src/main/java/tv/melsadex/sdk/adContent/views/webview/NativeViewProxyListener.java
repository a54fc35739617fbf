/*
 * Receives the placeholder geometry, scroll, navigation, scale and error events that the WebView
 * proxy forwards to the native ad view.
 */
package tv.melsadex.sdk.adContent.views.webview;

public interface NativeViewProxyListener {
    void onJsReady();

    void onPlaceholderUpdated(int x, int y, int width, int height);

    void onWebViewScroll(int x, int y, int width, int height);

    void onNoSlotAvailable();

    void onUrlChanged();

    void onScaleChanged();

    void onPlaceholderStartShow();

    void onPlaceholderStartHide();
}
