/*
 * In-read container built on ExpandableAdContainer. On new content, it resets any attached content
 * first, rebinds the view's layout listener, and lays out at once unless the host is a WebView
 * without forced layout. After a WebView host is restored with the view attached, it reinserts the
 * placeholder.
 */
package tv.melsadex.sdk.adContainer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.adContent.views.WebViewAdContentView;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;

public class InReadAdContainer extends ExpandableAdContainer {

    public InReadAdContainer(@NonNull Context context, @NonNull AdContainerCallbacks adContainerCallbacks,
                             ViewGroup hostView, @NonNull MelsadexConfiguration configuration,
                             @Nullable WebViewClient subWebViewClient, @Nullable ViewGroup topContainer, @Nullable ViewGroup bottomContainer) {
        super(context, adContainerCallbacks, hostView, configuration, subWebViewClient, topContainer, bottomContainer);

    }

    @Override
    public void setAdContent(@NonNull AdContent adContent) {
        ConsoleLog.v("InReadAdContainer", "setAdContent InReadAdContainer");
        // The reset runs before super.setAdContent, so the old content is cleared while its view
        // is still attached.
        if (viewAttached) {
            resetAdContainer();
        }
        super.setAdContent(adContent);

        // adContentView is used without a null check, so super.setAdContent must leave it set.
        adContentView.setLayoutListener(this, true);

        // WebView hosts defer setAdContentView unless forceLayout is set.
        if (containerType != AdContainerType.WebView || forceLayout) {
            setAdContentView();
        }
    }

    @Override
    public void restoreView(ViewGroup hostView) {
        super.restoreView(hostView);
        if (AdContainerType.WebView == containerType) {
            if (viewAttached) {
                ((WebViewAdContentView) adContentView).insertPlaceholder();
            }
        }
    }
}
