/*
 * Registers itself at construction for user-present and screen-off broadcasts and forwards each
 * one to a VisibilityListener. Call unregister when done; it detaches the listener and the
 * receiver.
 */
package tv.melsadex.sdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import tv.melsadex.logger.ConsoleLog;

public class ApplicationVisibility extends BroadcastReceiver {
    protected VisibilityListener listener;
    protected Context context;

    public interface VisibilityListener {
        void onUserPresent();

        void onScreenOff();
    }

    public ApplicationVisibility(Context context, VisibilityListener listener) {
        this.listener = listener;
        this.context = context;
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_USER_PRESENT));
        // Both filters register the same receiver object, so one unregisterReceiver call removes
        // both.
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    public void unregister() {
        // Nulling the listener first means a broadcast arriving later would fail in onReceive
        // rather than reach a stale listener.
        this.listener = null;
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException ex) {
            ConsoleLog.w("ApplicationVisibility", "unregisterReceiver exception : " + ex);
        }
    }

    @Override
    public void onReceive(Context receiverContext, Intent intent) {
        // Other actions are ignored; only the two registered actions reach the listener.
        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            listener.onUserPresent();
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            listener.onScreenOff();
        }
    }
}
