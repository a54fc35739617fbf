/*
 * A Custom Tabs service connection that forwards connect and disconnect events to a
 * ServiceConnectionCallback held only weakly.
 */
package tv.melsadex.sdk.util.chromeTabs;

import android.content.ComponentName;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

/**
 * Implementation for the CustomTabsServiceConnection that holds the Callback in a WeakReference.
 */
public class ServiceConnection extends CustomTabsServiceConnection {
    /**
     * A weak reference keeps the bound connection from keeping the callback, such as
     * ChromeCustomManager and its activity, alive.
     */
    private WeakReference<ServiceConnectionCallback> callbackRef;

    public ServiceConnection(ServiceConnectionCallback connectionCallback) {
        this.callbackRef = new WeakReference<ServiceConnectionCallback>(connectionCallback);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        ServiceConnectionCallback connectionCallback = callbackRef.get();
        // If the callback has already been collected, the event is dropped.
        if (connectionCallback != null) connectionCallback.onServiceConnected(client);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        ServiceConnectionCallback connectionCallback = callbackRef.get();
        if (connectionCallback != null) connectionCallback.onServiceDisconnected();
    }
}
