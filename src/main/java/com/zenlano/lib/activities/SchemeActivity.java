/*
 * A transparent entry point for URI schemes and notification taps that closes itself at once and
 * passes the request on. It copies the URI, whether the app is in the foreground, and any push
 * flag and push id found in the extras into a new bundle. If the home screen has already set its
 * menu index, the bundle goes to HomeActivity; otherwise it goes to LauncherActivity to start the
 * app.
 */
package com.zenlano.lib.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.zenlano.lib.ActivityLifecycle;

public class SchemeActivity extends BaseActivity {

    public static final String TAG = SchemeActivity.class.getSimpleName();

    /**
     * Searches the extras for a "fromPush" key, checking nested bundles as well. A nested bundle
     * that yields true returns at once, while a false result keeps the search going. At the first
     * top-level "fromPush" key, its text is parsed with Boolean.valueOf, which is true only for
     * "true" in any letter case. A null bundle or a missing key gives false.
     */
    public static boolean getFromPushValue(Bundle bundle) {
        boolean result = false;
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof Bundle && getFromPushValue((Bundle) value)) {
                    return true;
                }
                if ("fromPush".equals(key)) {
                    result = Boolean.valueOf(value.toString());
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the first non-empty "pushId" from a nested bundle, or the value of the top-level
     * "pushId" key, whichever is met first while iterating. A null bundle or a missing key gives
     * the empty string.
     */
    public static String getPushIdValue(Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof Bundle) {
                    String nestedPushId = getPushIdValue((Bundle) value);
                    if (!nestedPushId.isEmpty()) {
                        return nestedPushId;
                    }
                }
                if ("pushId".equals(key)) {
                    return value.toString();
                }
            }
        }
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() is called before the forwarding intent is built. The activity still completes
        // this method, and it closes once onCreate returns.
        if (!isFinishing()) {
            // Quit the current activity
            finish();
            // retrieve the scheme from the intent
            Uri scheme = getIntent().getData();
            // create a bundle to store it
            Bundle bundle = new Bundle();
            if (scheme != null) {
                bundle.putString("scheme", scheme.toString());
            }
            bundle.putBoolean("appforeground_", ActivityLifecycle.get().isForeground());

            bundle.putBoolean("fromPush", getFromPushValue(getIntent().getExtras()));
            bundle.putString("pushId", getPushIdValue(getIntent().getExtras()));

            Log.d(TAG, "fromPush: " + getFromPushValue(getIntent().getExtras()) + " pushId: " + getPushIdValue(getIntent().getExtras()));

            Log.i(TAG, "------------- APP EXIST: " + ActivityLifecycle.get().isAppExist() + " mMenuIndex: " + BaseHomeActivity.mMenuIndex);
            Intent startupIntent;
            // if app already started
            if (BaseHomeActivity.mMenuIndex != null) {
                startupIntent = new Intent(this, HomeActivity.class);
                startupIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                // if app is not started, first launch LauncherActivity
                startupIntent = new Intent(this, LauncherActivity.class);
                // FLAG_ACTIVITY_NEW_TASK starts the launcher in a fresh task on a cold start. In
                // contrast, the home branch above uses CLEAR_TOP to return to the HomeActivity
                // already on the stack.
                startupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // send the bundle we have configurate to the next intent.
            startupIntent.putExtras(bundle);
            // then launch the intent
            startActivity(startupIntent);
        }
    }
}
