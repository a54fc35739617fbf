/*
 * Turns raw touches and scroll changes on an ad view into two callbacks, a tap-end and a scroll,
 * for an optional TouchEventListener. The constructor picks the view to watch, swapping a
 * wrap-content WebView for its nearest ScrollView or NestedScrollView ancestor. It then builds
 * both kinds of scroll listener and calls setListener to attach one of them. onTouch only works
 * once the caller registers this object on a view; it tracks a pending tap between down and up and
 * reports every move as a scroll. release detaches the tree observer listener and drops the
 * callback target.
 */
package tv.melsadex.sdk.adContainer.layout.touch;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ScrollView;

import tv.melsadex.logger.RemoteLog;

/**
 * This class identifies a user touch on webview or scrollview
 */
public class TouchController implements View.OnTouchListener {

    private static String TAG = "TouchController";

    /**
     * Position of the last ACTION_DOWN, in pixels relative to the touched view, used to measure
     * how far a later move has drifted.
     */
    private float downX, downY;

    /**
     * True from a down event until a move drifts more than 10 pixels; an up only counts as a tap
     * while it is still true.
     */
    private boolean tapPending = false;

    /**
     * The view whose scrolling is observed; after construction it may be a scroll ancestor rather
     * than the view passed in.
     */
    private ViewGroup view;

    @Nullable
    private TouchEventListener listener;

    /**
     * Typed as Object, so declaring the field does not depend on View.OnScrollChangeListener,
     * which exists only from API 23; it stays null when building it fails.
     */
    private Object scrollChangeListener;

    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

    /**
     * @param view     the view to identify the touch
     * @param listener the listener to send back touch events
     */
    @SuppressLint("NewApi")
    public TouchController(ViewGroup view, @Nullable TouchEventListener listener) {
        this.view = view;
        this.listener = listener;

        // Used on the ViewTreeObserver when no direct scroll listener can be set; it fires for
        // scrolling anywhere in the view's tree, not only on this view.
        scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (TouchController.this.listener != null) {
                    TouchController.this.listener.onScrolled();
                }
            }
        };

        if (this.view instanceof WebView) {
            // The view must already have layout params here. The walk replaces the observed view
            // with the first ScrollView or NestedScrollView up the parent chain; if none is found
            // the WebView stays.
            if (this.view.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT && this.view.getParent() != null) {
                ViewParent parent = this.view.getParent();
                while (parent != null) {
                    if (parent instanceof ScrollView || parent instanceof NestedScrollView) {
                        this.view = (ViewGroup) parent;
                        break;
                    }
                    parent = parent.getParent();
                }
            }
        }

        // Creating this anonymous class throws NoClassDefFoundError on platforms before API 23,
        // where View.OnScrollChangeListener is absent; each path sends its own remote event
        // through the context of the parameter view.
        try {
            this.scrollChangeListener = new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (TouchController.this.listener != null) {
                        TouchController.this.listener.onScrolled();
                    }
                }
            };
            if (view != null && view.getContext() != null) {
                RemoteLog.getInstance(view.getContext()).sendEvent("touchControllerBug_0", true);
            }
        } catch (NoClassDefFoundError ignored) {
            if (view != null && view.getContext() != null) {
                RemoteLog.getInstance(view.getContext()).sendEvent("touchControllerBug_1", true);
            }
        }

        setListener(this.listener);
    }

    @SuppressLint("NewApi")
    public void setListener(@Nullable TouchEventListener listener) {
        this.listener = listener;
        // Scroll views get a direct scroll-change listener; if the class or method is missing on
        // the device, and for any other view, the tree observer listener is added instead.
        if (view instanceof ScrollView || view instanceof NestedScrollView) {
            try {
                view.setOnScrollChangeListener((View.OnScrollChangeListener) scrollChangeListener);
            } catch (NoClassDefFoundError | NoSuchMethodError ignored) {
                view.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
            }
        } else {
            view.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        }

    }

    public void release() {
        // Only the tree observer listener is removed here; clearing listener also silences a
        // scroll listener set directly on the view, since both check it for null.
        view.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        listener = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking strips the pointer index bits from the action; pointer down and pointer up stay
        // separate actions and fall through unhandled.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();

                tapPending = true;

                break;
            case MotionEvent.ACTION_UP:
                // tapPending is not cleared here; the next ACTION_DOWN sets it again.
                if (tapPending && listener != null) {
                    listener.onTouchEnded();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // A move beyond 10 pixels on either axis cancels the tap. For example, a down at
                // (100,100) then a move to (105,112) gives dy 12 and cancels it, while a move to
                // (108,109) keeps it.
                if (tapPending && (Math.abs(downX - event.getX()) > 10 || Math.abs(downY - event.getY()) > 10)) {
                    tapPending = false;
                }

                //list scroll
                if (listener != null) {
                    listener.onScrolled();
                }
                break;
        }

        // Returning false leaves the event unconsumed, so the view still scrolls and handles its
        // own clicks.
        return false;
    }

    /**
     * Forwards a scroll reported by other code to the same onScrolled callback, with the same null
     * check.
     */
    public void notifyScrolled() {
        if (listener != null) {
            listener.onScrolled();
        }
    }
}
