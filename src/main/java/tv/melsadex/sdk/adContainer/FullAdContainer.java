/*
 * Sits between AdContainer and concrete containers, supplying null defaults for the web view
 * scroll callback, web view client listener and JavaScript interface, so subclasses override only
 * what they provide.
 */
package tv.melsadex.sdk.adContainer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import tv.melsadex.sdk.adContent.views.webview.MelsadexJavascriptInterface;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;
import tv.melsadex.sdk.publisher.MelsadexObservableWebView;
import tv.melsadex.sdk.publisher.MelsadexWebViewClientListener;

public abstract class FullAdContainer extends AdContainer {
    protected FullAdContainer(@NonNull Context context, @NonNull AdContainerCallbacks adContainerCallbacks, @NonNull MelsadexConfiguration configuration) {
        super(context, adContainerCallbacks, configuration);
    }

    @Nullable
    public MelsadexObservableWebView.OnScrollChangedCallback getScrollCallback() {
        return null;
    }

    @Nullable
    public MelsadexWebViewClientListener getWebViewClientListener() {
        return null;
    }

    @Nullable
    public MelsadexJavascriptInterface getJavascriptInterface() {
        return null;
    }
}
