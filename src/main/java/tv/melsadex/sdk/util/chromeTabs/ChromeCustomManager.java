/*
 * Opens URLs in a Custom Tab, binding to the Custom Tabs service at construction. The
 * ServiceConnection relays connect and disconnect events to this manager, which keeps the client,
 * warms it up and creates a session from it on demand. openChrome also works before the service
 * connects, because getSession then returns null and the builder runs without a session. unbind
 * drops the client and session so a later bind can connect again.
 */
package tv.melsadex.sdk.util.chromeTabs;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.text.TextUtils;

import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.sdk.publisher.MelsadexConfiguration.ActivityTransition;
import tv.melsadex.utils.MelsadexRes;

public class ChromeCustomManager implements ServiceConnectionCallback {

    private CustomTabsServiceConnection connection;
    private CustomTabsClient client;
    private CustomTabsSession session;
    private Activity activity;
    /**
     * A value of -1 leaves the default toolbar color.
     */
    private int toolbarColor;
    private int animationType;

    public ChromeCustomManager(@NonNull Activity activity, int animationType, int toolbarColor) {
        this.activity = activity;
        this.toolbarColor = toolbarColor;
        this.animationType = animationType;
        bind();
    }

    public void bind() {
        // Skipped once a client exists; while unbound, each call creates a new connection.
        if (client == null) {
            connection = new ServiceConnection(this);
            CustomTabsClient.bindCustomTabsService(activity, "com.android.chrome", connection);
        }
    }

    public void unbind() {
        if (connection != null && activity != null) {
            try {
                // Unbinding a connection that is not bound throws IllegalArgumentException, which
                // is ignored.
                activity.unbindService(connection);
            } catch (IllegalArgumentException ex) {
                //Do Nothing
            }
            client = null;
            session = null;
        }
    }

    /**
     * Returns null without a client; otherwise creates the session once and reuses it.
     */
    private CustomTabsSession getSession() {
        if (client == null) {
            session = null;
        } else if (session == null) {
            session = client.newSession(new CustomTabsCallback());
        }
        return session;
    }

    @Override
    public void onServiceConnected(CustomTabsClient client) {
        ConsoleLog.i(ChromeCustomManager.class.getSimpleName(), "onServiceConnected");
        this.client = client;
        // Warming up as soon as the client arrives lets the browser prepare before a URL is
        // opened.
        warmupClient();
    }

    @Override
    public void onServiceDisconnected() {
        ConsoleLog.i(ChromeCustomManager.class.getSimpleName(), "onServiceDisconnected");
        // The session is kept; getSession returns null while client is null, and after a reconnect
        // that earlier session is reused.
        client = null;
    }

    private void warmupClient() {
        if (client != null) {
            client.warmup(0L);
        }
    }

    private void mayLaunch(String url) {
        // Gives the session a hint about the URL so it can start loading before the tab opens;
        // skipped without a client.
        if (client != null && !TextUtils.isEmpty(url)) {
            ConsoleLog.i(ChromeCustomManager.class.getSimpleName(), "mayLaunch");
            getSession().mayLaunchUrl(Uri.parse(url), null, null);
        }
    }

    public boolean openChrome(String url) {
        if (activity != null && !TextUtils.isEmpty(url)) {
            mayLaunch(url);
            //Create Custom Tabs Builder
            ConsoleLog.i(ChromeCustomManager.class.getSimpleName(), "openChrome");
            // getSession may be null here, in which case the tab opens without the warmed session.
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(getSession());
            builder.setShowTitle(true);
            applyToolbarColor(builder);

            //Prepare animation's
            int hold = MelsadexRes.getResId(activity, "anim", "hold");
            if (animationType == ActivityTransition.SLIDE_HORIZONTAL) {
                builder.setStartAnimations(activity, MelsadexRes.getResId(activity, "anim", "slide_right_to_left"), hold);
                builder.setExitAnimations(activity, hold, MelsadexRes.getResId(activity, "anim", "slide_left_to_right"));
            } else if (animationType == ActivityTransition.SLIDE_VERTICAL) {
                builder.setStartAnimations(activity, MelsadexRes.getResId(activity, "anim", "slide_bottom_to_top"), hold);
                builder.setExitAnimations(activity, hold, MelsadexRes.getResId(activity, "anim", "slide_top_to_bottom"));
            } else {
                builder.setStartAnimations(activity, MelsadexRes.getResId(activity, "anim", "fade_in"), hold);
                builder.setExitAnimations(activity, hold, MelsadexRes.getResId(activity, "anim", "fade_out"));
            }

            //Prepare close button to icon close
            builder.setCloseButtonIcon(BitmapFactory.decodeResource(activity.getResources(), MelsadexRes.getResId(activity, "drawable", "ic_melsadex_action_arrow_back")));

            //Create Custom Tabs Intent
            CustomTabsIntent customTabsIntent = builder.build();
            // Extra that asks the tab to hide its URL bar while scrolling.
            customTabsIntent.intent.putExtra("android.support.customtabs.extra.ENABLE_URLBAR_HIDING", true);
            //Open Custom Tabs
            try {
                customTabsIntent.launchUrl(activity, Uri.parse(url));
                return true;
            } catch (NoSuchMethodError e) {
                // Returning false on a missing method lets the caller open the URL another way.
                return false;
            }
        }
        return false;
    }

    private void applyToolbarColor(CustomTabsIntent.Builder builder) {
        if (toolbarColor != -1) {
            builder.setToolbarColor(toolbarColor);
        }
    }

    /**
     * Reflects whether the service has connected, not whether bind was called.
     */
    public boolean isBound() {
        return client != null;
    }
}
