package com.zenlano.lib.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.zenlano.lib.App;
import com.zenlano.lib.R;
import com.zenlano.lib.tools.Utils;

/**
 * Base of the app's screens: screen metrics, tool bar with a back arrow, and the deep link
 * ("scheme" extra) handed to {@link Utils#manageUrlScheme}.
 */
public class BaseActivity extends AppCompatActivity {

    public static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Prefix the home-screen widget puts before the app scheme
     */
    public static final String APPWIDGET_PREFIX = "appwidget_";

    /**
     * Extras of the intent that carry the deep link (keys "scheme", "fromPush", "pushId")
     */
    public Bundle mSchemeBundle;

    /**
     * Listener of the home screen for the deep links opening the menu or a section
     */
    public static Utils.LinkListener mLinkListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().initScreen(this);
    }

    /**
     * Opens the deep link of {@link #mSchemeBundle}, once
     *
     * @param fromNewIntent true when the link comes to an activity already open
     */
    protected void checkScheme(boolean fromNewIntent) {
        if (mSchemeBundle == null) {
            return;
        }
        String scheme = mSchemeBundle.getString(Utils.SCHEME);
        if (scheme != null) {
            Log.i(TAG, "checkScheme scheme: " + scheme + " fromNewIntent: " + fromNewIntent);
            if (scheme.startsWith(APPWIDGET_PREFIX)) {
                scheme = scheme.substring(APPWIDGET_PREFIX.length());
            }
            // The link is consumed: it is not opened again when the activity comes back
            mSchemeBundle.remove(Utils.SCHEME);
            Utils.manageUrlScheme(this, scheme, mLinkListener, mSchemeBundle.getBoolean("fromPush", false));
        }
    }

    protected void setToolBar(int titleId) {
        setToolBar(getString(titleId));
    }

    protected void setToolBar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(title);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
