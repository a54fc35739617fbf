/*
 * A WebView that forwards each scroll change to one optional callback, passing only the new left
 * and top offsets after WebView has handled the change. Every constructor builds the view on the
 * application context rather than the context given.
 */
package tv.melsadex.sdk.publisher;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its scroll changes to a callback
 */
public class MelsadexObservableWebView extends WebView {

    // Interfaces
    private OnScrollChangedCallback mOnScrollChangedCallback;

    /**
     * Different native constructors
     */
    public MelsadexObservableWebView(Context context) {
        // Passing the application context means getContext() on this view returns it, not the
        // Activity handed in.
        super(context.getApplicationContext());
    }

    public MelsadexObservableWebView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
    }

    public MelsadexObservableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context.getApplicationContext(), attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        // With no callback set, scrolls reach only WebView's own handling.
        if (mOnScrollChangedCallback != null) {
            mOnScrollChangedCallback.onScroll(left, top);
        }
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return mOnScrollChangedCallback;
    }

    public void setOnScrollChangedCallback(
            final OnScrollChangedCallback onScrollChangedCallback) {
        // Holds a single callback; setting one replaces the previous one, and null turns reporting
        // off.
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    public interface OnScrollChangedCallback {
        void onScroll(int l, int t);
    }
}
