package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASAdElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for SmartAdServer's ad view {@code SASAdView} (6.x API): an empty view. No ad is ever
 * shown: {@link #loadAd} logs and keeps the request, then tells the app's
 * {@link AdResponseHandler} on the main thread that loading failed.
 */
public class SASAdView extends FrameLayout {

    private static final String TAG = "SASAdView";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnStateChangeListener> stateChangeListeners = new ArrayList<>();
    private String lastRequest;

    public SASAdView(Context context) {
        super(context);
    }

    /** Shows the loader view while an ad loads; the app may override it. */
    public void installLoaderView(View loaderView) {
    }

    /** Hides the loader view; the app may override it. */
    public void removeLoaderView(View loaderView) {
    }

    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target, AdResponseHandler handler) {
        loadAd(siteId, pageId, formatId, master, target, handler, 0);
    }

    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target, final AdResponseHandler handler, int timeoutMs) {
        lastRequest = "site=" + siteId + " page=" + pageId + " format=" + formatId + " master=" + master + " target=" + target;
        Log.d(TAG, "loadAd " + lastRequest + " timeout=" + timeoutMs + ": no ad (stand-in)");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) handler.adLoadingFailed(new Exception("No ad to deliver (SmartAdServer stand-in)"));
            }
        });
    }

    /** The last ad request, as "site=… page=… format=… master=… target=…", or null (stand-in only). */
    public String getLastRequest() {
        return lastRequest;
    }

    public void executeOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else mainHandler.post(runnable);
    }

    public void addStateChangeListener(OnStateChangeListener listener) {
        stateChangeListeners.add(listener);
    }

    public void onDestroy() {
        stateChangeListeners.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }

    public interface AdResponseHandler {
        void adLoadingCompleted(SASAdElement adElement);

        void adLoadingFailed(Exception e);
    }

    public interface OnStateChangeListener {
        void onStateChanged(StateChangeEvent stateChangeEvent);
    }

    public static class StateChangeEvent {
        private final int type;

        StateChangeEvent(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
