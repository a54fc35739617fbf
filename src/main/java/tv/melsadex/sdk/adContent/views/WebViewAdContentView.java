/*
 * Overlays ad content on a host WebView, sized and placed over a placeholder that the page's
 * script inserts and reports back. init builds a NativeWebViewProxy with this view as its
 * listener, and the proxy then calls back into onJsReady, onPlaceholderUpdated,
 * onPlaceholderStartShow/Hide, onWebViewScroll, onNoSlotAvailable and onUrlChanged. Insert and
 * show requests made before the script is ready are recorded in insertPending and
 * showPlaceholderOnInsert, then replayed from onJsReady and onPlaceholderUpdated. The stored
 * placeholder geometry is applied as margins and translation so the view follows the page, and
 * touches are forwarded to touchContainer or turned into WebView scrolling. init must run first,
 * because webViewProxy is created there.
 */
package tv.melsadex.sdk.adContent.views;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.sdk.adContainer.layout.touch.TouchController;
import tv.melsadex.sdk.adContainer.layout.touch.TouchEventListener;
import tv.melsadex.sdk.adContent.views.webview.NativeViewProxyListener;
import tv.melsadex.sdk.adContent.views.webview.NativeWebViewProxy;
import tv.melsadex.sdk.adContent.views.webview.MelsadexJavascriptInterface;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;
import tv.melsadex.sdk.publisher.MelsadexObservableWebView;
import tv.melsadex.sdk.publisher.MelsadexWebViewClientListener;
import tv.melsadex.utils.MelsadexError;

public class WebViewAdContentView extends AnimatedAdContentView implements NativeViewProxyListener {

    private static final String logTag = WebViewAdContentView.class.getSimpleName();
    @Nullable
    public ViewGroup touchContainer;
    @Nullable
    public ViewGroup parentContainer;
    @Nullable
    protected Animation.AnimationListener expandListener;
    @Nullable
    protected Animation.AnimationListener collapseListener;
    protected TouchController touchController;
    protected TouchEventListener touchListener;
    /**
     * Orientation seen at the last rotation check; onLayoutChange compares it with the current one
     * to detect a rotation.
     */
    protected int lastOrientation;
    private MelsadexConfiguration configuration;
    @Nullable
    private WebView webView;
    /**
     * Y of the last ACTION_DOWN, set only in onInterceptTouchEvent and used by onTouchEvent as the
     * reference for the drag distance.
     */
    private float lastTouchY;

    private NativeWebViewProxy webViewProxy;
    /**
     * Last placeholder bounds reported by the page; onAttachedToWindow reapplies them, and
     * cleanView zeroes them.
     */
    private int placeholderLeft;
    private int placeholderTop;
    private int placeholderHeight;
    private int placeholderWidth;

    /**
     * A show was requested before it could reach the page; onPlaceholderUpdated consumes it and
     * calls expand.
     */
    private boolean showPlaceholderOnInsert;
    /**
     * True once the page has reported a placeholder at least once; insertPlaceholder then sends an
     * update instead of a new insert.
     */
    private boolean ready;
    /**
     * An insert was requested before the script was ready; onJsReady replays it.
     */
    private boolean insertPending;
    /**
     * Keeps onPlaceholderInserted to one call per resetViews or cleanView cycle.
     */
    private boolean listenerNotified;
    /**
     * Set by onNoSlotAvailable so that a later insertPlaceholder made before the script is ready
     * reports the error again.
     */
    private boolean noSlotAvailable;
    /**
     * Gates every call to the proxy; nothing is sent to the page until onJsReady sets it.
     */
    private boolean jsReady;

    public WebViewAdContentView(Context context) {
        super(context);
    }

    public void init(
            WebView webView,
            MelsadexConfiguration configuration,
            WebViewClient webViewClient,
            @Nullable ViewGroup touchContainer,
            @Nullable ViewGroup parentContainer
    ) {
        // The proxy is constructed with this view as its listener, and setupProxy runs only after
        // setProxyListener, so callbacks raised during setup already reach this view.
        super.init();
        this.webView = webView;
        this.configuration = configuration;
        jsReady = false;

        lastOrientation = getOrientation();
        this.touchContainer = touchContainer;
        this.parentContainer = parentContainer;

        // The full-width initial size is temporary; applyLayoutParams later overwrites the width
        // with the placeholder width.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setClipChildren(true);
        webViewProxy = new NativeWebViewProxy(this.webView, this, this.configuration, webViewClient);
        webViewProxy.setProxyListener(this);
        setupProxy();
        if (this.configuration != null && this.configuration.webViewSelector != null) {
            webViewProxy.setSelector(this.configuration.webViewSelector);
        }
    }

    private void setupProxy() {
        webViewProxy.setup();
    }

    public void reset() {
        // resetViews clears insertPending, so the flag is set to true afterwards; with jsReady
        // false, the next onJsReady inserts a fresh placeholder.
        resetViews(false);
        showPlaceholderOnInsert = false;
        jsReady = false;
        ready = false;
        insertPending = true;
        // The proxy is reset and set up again, in the same order as in init.
        webViewProxy.reset();
        setupProxy();
    }

    @Override
    public void onLayoutChange() {
        super.onLayoutChange();
        // Rotations are only acted on once the script is ready, and lastOrientation is updated
        // before the handler runs so one rotation triggers it once.
        if (jsReady && lastOrientation != getOrientation()) {
            lastOrientation = getOrientation();
            onOrientationChanged();
        }
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void setTouchListener(ViewGroup touchTarget, TouchEventListener touchEventListener) {
        touchController = new TouchController(touchTarget, touchEventListener);
        touchListener = touchEventListener;
    }

    @Override
    public void removeTouchListener() {
        touchListener = null;
        // touchController is created only by setTouchListener, so calling this first throws a
        // NullPointerException.
        touchController.release();
    }


    @Override
    public void updateSize(@Nullable View adView) {
        if (webView != null) {
            // The adView argument is ignored; the container height is taken from the WebView.
            this.displayedHeight = webView.getHeight();
        }
        if (this.brandLogo != null) {
            this.brandLogo.updateSize(this.mediaContainerOptimalHeight);
        }
    }
    @Override
    public void setRatio(float ratio) {
        super.setRatio(ratio);
        // Dividing by mDensity converts the header and footer height from pixels to
        // density-independent units; for example, 96 px at density 2.0 gives 48.
        webViewProxy.setRatio(ratio, (int) (getHeaderFooterHeight() / mDensity));
    }

    @Override
    public void expand(Animation.AnimationListener listener) {
        // The animation does not start here: the page later calls onPlaceholderStartShow, which
        // reads expandListener, so storing it after the request is enough.
        showPlaceholder(true);
        expandListener = listener;
    }

    @Override
    public void collapse(Animation.AnimationListener listener) {
        // As with expand, the collapse animation runs from onPlaceholderStartHide, which reads
        // collapseListener.
        hidePlaceholder(true);
        collapseListener = listener;
    }

    public void insertPlaceholder() {
        // Before the script is ready the insert is only queued, and a no-slot result already
        // received is reported again to the listener.
        if (!jsReady) {
            if (noSlotAvailable && layoutListener != null) {
                layoutListener.onError(MelsadexError.NoSlotAvailable);
            }
            insertPending = true;
        } else if (ready) {
            // Once a placeholder exists, only its header and footer size is refreshed.
            webViewProxy.updatePlaceholder((int) (getHeaderFooterHeight() / mDensity));
        } else {
            webViewProxy.insertPlaceholder();
        }
    }

    public void showPlaceholder(boolean animated) {
        if (!jsReady) {
            // Unlike hidePlaceholder, a show made too early is remembered and replayed after the
            // next placeholder update.
            showPlaceholderOnInsert = true;
        } else {
            if (animated) {
                // A duration of zero makes the page show the placeholder without animation.
                webViewProxy.showPlaceholder(getExpandDuration());
            } else {
                webViewProxy.showPlaceholder(0);
            }
        }
    }

    public void hidePlaceholder(boolean animated) {
        // Before the script is ready a hide is simply dropped, because there is no placeholder to
        // hide yet.
        if (jsReady) {
            if (animated) {
                webViewProxy.hidePlaceholder(getCollapseDuration());
            } else {
                webViewProxy.hidePlaceholder(0);
            }
        }
    }

    public void removePlaceholder() {
        if (jsReady) {
            webViewProxy.removePlaceholder();
        }
    }

    public boolean isPlaceholderReady() {
        return ready;
    }

    @Override
    public void resetViews(boolean fullScreenResume) {
        super.resetViews(fullScreenResume);
        ConsoleLog.d(logTag, "resetView");
        listenerNotified = false;
        insertPending = false;
        noSlotAvailable = false;
        collapseListener = null;
        expandListener = null;
        // On a full-screen resume the placeholder stays visible; otherwise it is hidden at once,
        // which does nothing if the script is not ready.
        if (!fullScreenResume) {
            hidePlaceholder(false);
        }
    }

    @Override
    public void cleanView() {
        super.cleanView();
        // The placeholder is removed before the proxy is cleaned, while the proxy can still reach
        // the page.
        removePlaceholder();
        listenerNotified = false;
        insertPending = false;
        webViewProxy.clean();
        noSlotAvailable = false;
        showPlaceholderOnInsert = false;
        touchListener = null;
        ready = false;

        placeholderHeight = 0;
        placeholderWidth = 0;
        placeholderTop = 0;
        placeholderLeft = 0;
        collapseListener = null;
        expandListener = null;
        // The WebView is detached and released, after which getMelsadexJavascriptInterface returns
        // null and the WebView-dependent steps in updateSize, onAttachedToWindow and onTouchEvent
        // are skipped.
        if (webView != null) {
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView = null;
        }
    }

    @Override
    public void onJsReady() {
        // jsReady must be set before updateMaxHeight, which does nothing while it is false.
        jsReady = true;
        ConsoleLog.d(logTag, "onJsReady");
        updateMaxHeight();
        if (insertPending) {
            ConsoleLog.d(logTag, "insertPlaceholder");
            insertPlaceholder();
        }
    }

    @Override
    public void onPlaceholderUpdated(int left, int top, int width, int height) {
        ConsoleLog.v(logTag, "onPlaceholderUpdated left:" + Integer.toString(left) + " top: " + top + " width: " + width + " height: " + height + " requestShow? " + showPlaceholderOnInsert);

        this.placeholderHeight = height;
        this.placeholderLeft = left;
        this.placeholderTop = top;
        this.placeholderWidth = width;
        // A zero height is raised to 1 so the view keeps a minimal collapsed height; the show and
        // hide callbacks treat a height of 1 or less as collapsed.
        if (placeholderHeight == 0) {
            placeholderHeight = 1;
        }
        updateMaxHeight();
        // The first update attaches this view to a layout ancestor of the WebView; later updates
        // only reposition it.
        if (getParent() == null) {
            ConsoleLog.d(logTag, "onPlaceholderUpdated: addView");
            ViewGroup parent = findLayoutParent(webView);
            if (parent != null) {
                parent.addView(WebViewAdContentView.this);
            } else {
                ConsoleLog.e(logTag, "onPlaceholderUpdated: Unable to add Ad View to the layout. " +
                        "Is there any FrameLayout as a parent of the WebView ?");
            }
            // A newly added view does not call applyLayoutParams here; onAttachedToWindow applies
            // the stored geometry instead.
            this.requestLayout();
        } else {
            applyLayoutParams(left, top, width, this.placeholderHeight);
        }
        if (showPlaceholderOnInsert) {
            ConsoleLog.d(logTag, "mRequestShowPlaceholderOnInsert");
            showPlaceholderOnInsert = false;
            // jsReady is true by now, so expand forwards the show to the page instead of deferring
            // it again.
            WebViewAdContentView.this.expand(expandListener);
        }

        if (touchListener != null) {
            touchListener.onScrolled();
        }

        if (layoutListener != null && !listenerNotified) {
            layoutListener.onAdStarted();
            listenerNotified = true;
        }
        // ready is set last, so any insertPlaceholder from now on sends an update.
        ready = true;
    }

    @Override
    public void onPlaceholderStartShow() {
        if (mediaContainer != null) {
            mediaContainer.setVisibility(View.VISIBLE);
            // The view only animates open when it is collapsed to 1 px or less; an already open
            // view is left as is.
            if (getHeight() > 1) {
                ConsoleLog.d(logTag, "onPlaceholderStartShow no need to call expand");
            } else {
                super.expand(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (expandListener != null) {
                            expandListener.onAnimationStart(animation);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (expandListener != null) {
                            expandListener.onAnimationEnd(animation);
                        }
                        // The caller's listener is cleared at the end, so one expand reports to it
                        // only once.
                        expandListener = null;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        if (expandListener != null) {
                            expandListener.onAnimationRepeat(animation);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onPlaceholderStartHide() {
        // The view only animates closed when it is taller than 1 px.
        if (getHeight() <= 1) {
            ConsoleLog.d(logTag, "onPlaceholderStartHide no need to call expand");
        } else {

            super.collapse(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (collapseListener != null) {
                        collapseListener.onAnimationStart(animation);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (collapseListener != null) {
                        collapseListener.onAnimationEnd(animation);
                    }
                    collapseListener = null;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if (collapseListener != null) {
                        collapseListener.onAnimationRepeat(animation);
                    }
                }
            });
        }
    }

    @Override
    public void onWebViewScroll(int x, int y, int width, int height) {
        // From API 11 the vertical scroll is applied as translation; older versions fall back to
        // the top margin. The horizontal scroll always goes into the left margin.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            setTranslationY(y);
            MarginLayoutParams params = getMarginLayoutParams();
            params.setMargins(x, params.topMargin, params.rightMargin, params.bottomMargin);
            setLayoutParams(params);
        } else {
            MarginLayoutParams params = getMarginLayoutParams();
            params.setMargins(x, y, params.rightMargin, params.bottomMargin);
            setLayoutParams(params);
        }
        // The touch listener is told about every scroll so it can re-evaluate the ad's position.
        if (touchListener != null) {
            touchListener.onScrolled();
        }
    }

    @Override
    public void onScaleChanged() {

    }

    @Override
    public void onNoSlotAvailable() {
        noSlotAvailable = true;
        // The error is reported first and then the content is finished with no bundle, each only
        // if a listener is set.
        if (layoutListener != null) {
            layoutListener.onError(MelsadexError.NoSlotAvailable);
        }
        if (layoutListener != null) {
            layoutListener.onViewDetached(null);
        }
    }


    @Override
    public void onUrlChanged() {
        // Navigation removes the page's placeholder, so the views are reset and this view is
        // detached from its parent.
        resetViews(false);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void onOrientationChanged() {
        Handler handler = new Handler();
        // Delayed so the WebView has been laid out in the new orientation
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ConsoleLog.d(logTag, "orientationChanged");
                // Under a forced collapse the placeholder is hidden at once; otherwise the max
                // height is recomputed for the new dimensions and the placeholder is updated, with
                // showPlaceholderOnInsert set so that the next placeholder update expands it
                // again.
                if (forcedCollapse) {
                    webViewProxy.hidePlaceholder(0);
                } else {
                    showPlaceholderOnInsert = true;
                    updateMaxHeight();
                    webViewProxy.updatePlaceholder((int) (getHeaderFooterHeight() / mDensity));
                }
            }
        }, 300);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        boolean result = true;
        switch (event.getAction()) {
            // Returning true for ACTION_DOWN keeps this view receiving the rest of the gesture;
            // ACTION_UP returns false.
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                result = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (configuration != null && touchContainer != null) {
                    MotionEvent newEvent = MotionEvent.obtain(event);
                    int[] location = new int[2];
                    touchContainer.getLocationOnScreen(location);

                    float y = newEvent.getRawY();
                    // rawY minus the container's top on screen converts the touch into container
                    // coordinates; for example, rawY 900 with the container top at 300 gives 600.
                    float yc = y - location[1];
                    newEvent.setLocation(newEvent.getX(), yc);
                    touchContainer.onTouchEvent(newEvent);
                    result = false;
                } else if (webView != null) {
                    // Scroll the WebView by the drag distance, never above its top
                    int dy = (int) ((int) lastTouchY - event.getY());
                    // The scroll is clamped at the top of the page; for example, with scrollY 20
                    // and dy -50, dy becomes -20 and the page stops at 0.
                    if (webView.getScrollY() + dy < 0) {
                        dy = -webView.getScrollY();
                    }
                    webView.scrollBy(0, dy);
                }
                break;
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every event, including ACTION_DOWN, is forwarded to touchContainer before the intercept
        // decision, so the container sees the whole gesture.
        if (configuration != null && touchContainer != null) {
            MotionEvent newEvent = MotionEvent.obtain(event);
            int[] location = new int[2];
            touchContainer.getLocationOnScreen(location);

            float y = newEvent.getRawY();
            float yc = y - location[1];
            newEvent.setLocation(event.getX(), yc);
            touchContainer.onTouchEvent(newEvent);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }
        // The intercept decision itself is left to the superclass.
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (webView != null) {
            // The stored top is offset by the current page scroll; for example, a placeholder at
            // 800 with scrollY 300 lands at 500.
            applyLayoutParams(placeholderLeft, placeholderTop - webView.getScrollY(), placeholderWidth, placeholderHeight);
        }
    }

    public MelsadexObservableWebView.OnScrollChangedCallback getScrollListener() {
        // One proxy object serves as the scroll callback, the WebView client listener and the
        // JavaScript interface.
        return webViewProxy;
    }

    public MelsadexWebViewClientListener getWebViewClientListener() {
        return webViewProxy;
    }

    public MelsadexJavascriptInterface getMelsadexJavascriptInterface() {
        return webView == null ? null : webViewProxy;
    }

    private void applyLayoutParams(int left, int top, int width, int height) {
        // Under a forced collapse the page's geometry is ignored, so the view stays collapsed.
        if (!forcedCollapse) {

            ConsoleLog.d(logTag, "given : top:" + top + " width:" + width + " height:" + height);

            this.optimalHeight = height;
            this.mediaContainerOptimalHeight = height;
            this.getMarginLayoutParams().leftMargin = left;
            getLayoutParams().width = width;
            // The media area gets the placeholder height minus the header and footer; for example,
            // 400 minus 80 gives 320.
            this.mediaContainerOptimalHeight -= getHeaderFooterHeight();

            if (android.os.Build.VERSION.SDK_INT >= 11) {
                setTranslationY(top);
            } else {
                this.getMarginLayoutParams().topMargin = top;
            }

            // A view collapsed to 1 px whose media container has no height yet gets the media
            // height set now, while its own height is kept.
            if (this.getHeight() == 1 && mediaContainer.getHeight() == 0) {
                setHeight(getHeight(), mediaContainerOptimalHeight);
            }

            this.requestLayout();
            ConsoleLog.d(logTag, "setViewLayoutParams width: " + width + " height: " + height + " left: " + left + " top: " + top + " mMediaContainerOptimalHeight: " + mediaContainerOptimalHeight + " mOptimalHeight: " + optimalHeight + " getHeight(): " + getHeight());

            // The listener is notified after every applied layout change.
            if (layoutListener != null)
                layoutListener.onLayoutUpdate();
        }
    }

    // Returns the given parent container, else the first FrameLayout or RelativeLayout ancestor that is not a ScrollView
    @Nullable
    private ViewGroup findLayoutParent(@Nullable ViewGroup v) {
        if (v == null) return null;
        ViewGroup parent = (ViewGroup) v.getParent();
        // An explicit parentContainer always wins, even when v has no parent.
        if (parentContainer != null) {
            parent = parentContainer;
        } else {
            if (parent != null) {
                // ScrollView is itself a FrameLayout, so it has to be excluded explicitly; the
                // walk returns null when it reaches a view with no parent.
                while (!(parent instanceof FrameLayout || parent instanceof RelativeLayout) || parent instanceof ScrollView) {
                    if (parent != null && parent.getParent() != null)
                        parent = (ViewGroup) parent.getParent();
                    else return null;
                }
            }
        }
        return parent;
    }

    private void updateMaxHeight() {
        if (jsReady) {
            // If both touchContainer and webView are null, the max height stays 0.
            int maxHeight = 0;
            if (webView != null && touchContainer == null) {
                // The available height is divided by scale and then by density; for
                // example, 1600 px with a ratio of 2 at density 2.0 gives 400.
                maxHeight = (int) (webView.getHeight() / scale);
            } else if (touchContainer != null)
                maxHeight = (int) (touchContainer.getHeight() / scale);

            webViewProxy.setMaxHeight((int) (maxHeight / mDensity));
        }
    }

}
