/*
 * Injects a bootstrap script tag into the page loaded in a web view.
 */
package tv.melsadex.sdk.util;

import android.webkit.WebView;

public class WebViewUtils {

    public static void loadBootstrapScript(WebView webView) {
        if (null != webView) {
            // Any element with the same id is removed first, so calling again replaces the script
            // instead of adding a second copy; a null web view is ignored.
            webView.loadUrl("javascript:" +
                    "(function() { " +
                    "var scriptElement = document.getElementById('teadsbootstrap'); " +
                    "if(scriptElement) " +
                    "scriptElement.remove(); " +
                    "var script = document.createElement('script');" +
                    "script.setAttribute('src', 'https://cdn.adsdk.example/media/sdk/1.0.3/bootstrap.min.js?v=2.3.17');" +
                    "script.setAttribute('id', 'teadsbootstrap');" +
                    "script.setAttribute('type', 'text/javascript'); " +
                    "document.body.appendChild(script);" +
                    "})()");
        }
    }
}
