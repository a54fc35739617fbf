/*
 * Declares the contract for an ad content view that sizes and shows video or display ads. Nested
 * callbacks report load, playback, error, attach/detach and fullscreen events to whoever owns the
 * view.
 */
package tv.melsadex.sdk.adContent.video.ui.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import tv.melsadex.sdk.adContainer.layout.touch.TouchEventListener;
import tv.melsadex.utils.MelsadexError;

public interface VideoViewInterface {

    /**
     * Attach and detach events carry the view or its saved state, so the owner can restore sizing
     * when the view returns.
     */
    interface VideoViewCallback {
        void onAdLoaded();

        void onAdStarted();

        void onAdEnded();

        void onError(MelsadexError error);

        /**
         * The bundle may be null; AdContentView always passes the bundle built by its state-saving
         * method.
         */
        void onViewDetached(@Nullable Bundle bundle);

        void onViewAttached(View view);

        void onFullscreenChanged();

        void onLayoutUpdate();

        void onSaveState();
    }

    void setTouchListener(ViewGroup viewWithTouchListener, TouchEventListener touchEventListener);

    void removeTouchListener();

    void setFullScreenViewHierarchy();
}
