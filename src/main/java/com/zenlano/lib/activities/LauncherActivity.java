/*
 * Runs the startup sequence. It fetches and activates remote configuration, then builds the shared
 * insertion settings and menu index on BaseHomeActivity's static fields, falling back to a bundled
 * JSON index when needed. It then subscribes to realtime event-insert data, loads the magazine
 * cover, sets up push preferences, may show an interstitial, and opens HomeActivity once ChService
 * answers. Each step starts the next from its own callback: getConfiguration,
 * activateFetchConfiguration, setConfiguration, getMag, loadDatas, prepareAndStartApp, startApp.
 * On Android 7.1+ with a connection, launcher shortcuts are built from the same configuration
 * through a GlideThread that posts back to the handler.
 */
package com.zenlano.lib.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.batch.android.Batch;
import com.batch.android.PushNotificationType;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.zenlano.lib.App;
import com.zenlano.lib.R;
import com.zenlano.lib.managers.BookmarkManager;
import com.zenlano.lib.managers.EventManager;
import com.zenlano.lib.managers.ReadManager;
import com.zenlano.lib.managers.SmartAdManager;
import com.zenlano.lib.managers.TagsManager;
import com.zenlano.lib.managers.ToasterManager;
import com.zenlano.lib.objects.EventInfeed;
import com.zenlano.lib.objects.Index;
import com.zenlano.lib.objects.Insertion;
import com.zenlano.lib.objects.Mag;
import com.zenlano.lib.tools.Connectivity;
import com.zenlano.lib.tools.Parser;
import com.zenlano.lib.tools.Utils;
import com.zenlano.lib.tools.Xiti;
import com.zenlano.lib.webservices.listeners.WebserviceCallback;
import com.zenlano.lib.webservices.services.ChService;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity responsible of launching all necessary datas, showing the first interstitial
 * and preparing HomeActivity
 */
public class LauncherActivity extends BaseActivity {

    public static final String TAG = LauncherActivity.class.getSimpleName();

    /**
     * Extra key under which HomeActivity receives whether ChService reported an error that should
     * be shown as a snackbar.
     */
    public static final String DISPLAY_SNACKBAR = "display_snackbar";

    // True when ad finished loading
    private boolean mAdFinished;

    // True when all datas are loaded
    private boolean mDataLoaded;

    /**
     * Receives the message posted by the GlideThread started in setLauncherShortcuts and turns the
     * configured shortcuts into dynamic launcher shortcuts. The message data is read as bitmaps
     * keyed by each shortcut's title.
     */
    Handler handler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            // We use dynamic shortcuts from Android API 25
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {

                // get shortcut manager object
                ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                List<ShortcutInfo> shortcutInfos = new ArrayList<>();

                // Icons are looked up in this bundle under the shortcut title, so a shortcut
                // without a matching bitmap simply gets no icon.
                Bundle bundle = msg.getData();

                if (BaseHomeActivity.mInsertion.mShortcutsInfos != null) {
                    for (Insertion.Shortut shortcut : BaseHomeActivity.mInsertion.mShortcutsInfos) {
                        // Shortcuts with a null or empty title or deep link are skipped; the title
                        // doubles as the shortcut id and short label.
                        if (shortcut.title != null && !"".equalsIgnoreCase(shortcut.title) && shortcut.deep_link != null && !"".equalsIgnoreCase(shortcut.deep_link)) {
                            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(getApplicationContext(), shortcut.title)
                                    .setShortLabel(shortcut.title)
                                    .setIntent(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(shortcut.deep_link)));
                            // An icon is set only when icon_android is non-empty and a bitmap was
                            // delivered for this title.
                            if (!"".equalsIgnoreCase(shortcut.icon_android) && bundle.getParcelable(shortcut.title) != null) {
                                builder.setIcon(Icon.createWithBitmap(bundle.<Bitmap>getParcelable(shortcut.title)));
                            }
                            // The subtitle becomes the long label only when it is not the empty
                            // string.
                            if (!"".equals(shortcut.subtitle)) {
                                builder.setLongLabel(shortcut.subtitle);
                            }
                            shortcutInfos.add(builder.build());
                        }
                        // The list built so far replaces the published dynamic shortcuts; while no
                        // entry has qualified yet, all dynamic shortcuts are removed instead.
                        if (!shortcutInfos.isEmpty()) {
                            shortcutManager.setDynamicShortcuts(shortcutInfos);
                        } else {
                            shortcutManager.removeAllDynamicShortcuts();
                        }
                    }
                    super.handleMessage(msg);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        Utils.lockScreen(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Both flags are reset on every start, so a relaunch from the background must run the
        // whole sequence again before HomeActivity can open.
        mAdFinished = false;
        mDataLoaded = false;

        getConfiguration();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Xiti.getInstance(this).sendScreenOther("launch");
        SmartAdManager.getInstance().resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SmartAdManager.getInstance().destroy();
    }

    /**
     * Get Firebase configuration
     */
    private void getConfiguration() {
        mAdFinished = false;

        activateFetchConfiguration();
    }

    /**
     * Activate Firebase Configuration
     */
    private void activateFetchConfiguration() {
        // Expiration is in seconds; the 600 default is replaced by and_cache_duration as soon as
        // remote config is available.
        long cacheExpiration = 10 * 60;
        // Without remote config, or while finishing, no fetch is attempted and the sequence
        // continues at once with whatever configuration exists.
        if (App.getRemoteConfig() == null || isFinishing()) {
            Log.i(TAG, "Firebase activate fetch unreached");
            setConfiguration();
            return;
        }

        cacheExpiration = App.getRemoteConfig().getLong("and_cache_duration");

        // If your app is using developer mode, cacheExpiration is set to 0, so each fetch will
        // retrieve values from the service.
        if (App.getRemoteConfig().getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        try {
            // The listener is bound to this activity, so the Tasks API drops it if the activity
            // stops before the fetch completes.
            App.getRemoteConfig().fetch(cacheExpiration)
                    .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // Success or failure, setConfiguration runs next; after a failed fetch
                            // it reads the previously activated or default values.
                            if (task.isSuccessful()) {
                                // After config data is successfully fetched, it must be activated before newly fetched
                                // values are returned.
                                App.getRemoteConfig().activateFetched();
                                Log.i(TAG, "Firebase fetch succeeded");
                            } else {
                                Log.i(TAG, "Firebase fetch failed");
                            }
                            setConfiguration();
                        }
                    });
        } catch (IllegalStateException ise) {
            // A synchronous IllegalStateException from fetch is handled like a failed fetch, so
            // startup still proceeds.
            Log.e(TAG, "Firebase fetch failed", ise);
            setConfiguration();
        }
    }

    private void setConfiguration() {
        // mInsertion stays null without remote config, which later makes getMag skip the network
        // and startApp show the no-connection dialog.
        BaseHomeActivity.mInsertion = App.getRemoteConfig() != null ? new Insertion(App.getRemoteConfig()) : null;
        BaseHomeActivity.mMenuIndex = new Index();

        try {
            if (App.getRemoteConfig() != null) {
                // and_rubric holds the menu as a JSON array; a parse error drops to the bundled
                // index below.
                JSONArray jsonArray = new JSONArray(App.getRemoteConfig().getString("and_rubric"));
                BaseHomeActivity.mMenuIndex.fromJson(jsonArray);
            } else {
                // When we can't reach Firebase, we load a local file
                getLocalConfig();
            }
        } catch (JSONException e) {
            // When we can't read the Firebase file, we load a local file
            getLocalConfig();
            Log.e(TAG, "Erreur parsing Firebase json", e);
        } finally {
            // The finally block makes the event-insert subscription and the magazine load run
            // whether the index came from remote config, the asset or neither.
            getEncartEvenementiel();
            getMag();
        }

        Log.i(TAG, "getConfiguration mInsertion: " + BaseHomeActivity.mInsertion);

        // From Android API 25, we set shortcuts
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && Connectivity.isConnected(this)) {
            // Shortcuts are built only on Android 7.1 (API 25) and above, and only when a
            // connection is available.
            setLauncherShortcuts();
        }
    }

    private void setLauncherShortcuts() {
        new GlideThread(this, handler).start();
    }

    /**
     * Shared static listener, so every launch registers the same instance and removing it first
     * leaves at most one copy attached.
     */
    private static final ValueEventListener sEncartListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            EventManager eventManager = EventManager.getInstance();
            try {
                // Each update of the encart_evenementiel node is mapped to EventInfeed and passed
                // to EventManager; mapping errors are logged and the update is ignored.
                eventManager.changeEventValues(dataSnapshot.getValue(EventInfeed.class));
            } catch (DatabaseException dbe) {
                Log.e(TAG, "Erreur de parsing du json realtime db", dbe);
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
            Log.w(TAG, "Failed to read value.", error.toException());
        }
    };

    /**
     * Listens to the event insert values of the realtime database.
     */
    private void getEncartEvenementiel() {
        // The realtime subscription is made only when the insertion settings enable mRealtimeDb.
        if (BaseHomeActivity.mInsertion != null && BaseHomeActivity.mInsertion.mRealtimeDb) {
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("encart_evenementiel");
            mDatabase.removeEventListener(sEncartListener);
            mDatabase.addValueEventListener(sEncartListener);
        }
    }

    private void getLocalConfig() {
        // Fallback menu shipped in the app assets; if it cannot be parsed either, mMenuIndex keeps
        // its previous value and startApp may find it empty.
        String json = Utils.loadJSONFromAsset(this, "feed_index_local.json");
        JSONArray jsonArray;

        try {
            jsonArray = new JSONArray(json);
            BaseHomeActivity.mMenuIndex = new Index();
            BaseHomeActivity.mMenuIndex.fromJson(jsonArray);
        } catch (JSONException e) {
            Log.e(TAG, "Erreur lors du parsing du fichier d'index local", e);
        }
    }

    /**
     * Load the cover magazine
     */
    private void getMag() {
        // Without insertion settings the magazine and data steps are skipped; startApp is then
        // reached with mInsertion null and shows the no-connection dialog.
        if (BaseHomeActivity.mInsertion == null || BaseHomeActivity.mMenuIndex == null) {
            mDataLoaded = true;
            startApp();
            return;
        }

        // The magazine URL comes from the app values, with a built-in default when none is stored.
        Parser.getJsonObjectFromServer(App.getInstance().getValue("url_mag", "https://services.newsmag.example"),
                true, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        BaseHomeActivity.mMag = new Mag();
                        Gson gson = new Gson();
                        // The response JSON is mapped straight onto Mag with Gson, replacing the
                        // placeholder created just above.
                        BaseHomeActivity.mMag = gson.fromJson(json.toString(), Mag.class);

                        Log.i(TAG, "getMag mMag: " + BaseHomeActivity.mMag);

                        loadDatas();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i(TAG, "getMag onErrorResponse");
                        Parser.displayError(error);

                        try {
                            // On a network error the last cached Volley response for the same URL
                            // is used; a missing entry throws inside the try and is only logged.
                            Cache.Entry entry = Parser.getCache(App.getInstance().getValue("url_mag", "https://services.newsmag.example"));
                            Gson gson = new Gson();
                            BaseHomeActivity.mMag = gson.fromJson(new String(entry.data), Mag.class);
                        } catch (Exception e) {
                            Log.e(TAG, "Erreur lors de la récupération du mag en cache", e);
                        } finally {
                            // loadDatas runs whether or not a cached magazine could be restored.
                            loadDatas();
                        }
                    }
                });
    }

    /**
     * Load Tags and Ads
     */
    private void loadDatas() {
        SharedPreferences prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

        // The session count is read before prepareAndStartApp increments it, so 0 marks the very
        // first launch.
        if (prefs.getInt("pref_number_of_session", 0) >= 1) {
            TagsManager.amplitudeSendEvent("Lancement app");

            EnumSet<PushNotificationType> types;

            // The notifications preference defaults to true; when on, all alert types are enabled
            // and an event is sent with the value stored under adjust_state_push.
            if (prefs.getBoolean("notifications", true)) {
                types = EnumSet.of(PushNotificationType.ALERT,
                        PushNotificationType.LIGHTS,
                        PushNotificationType.SOUND,
                        PushNotificationType.VIBRATE);
                Utils.sendAdjustEvent(App.getInstance().getValue("adjust_state_push"));
            } else {
                types = EnumSet.of(PushNotificationType.NONE);
            }
            Batch.Push.setNotificationsType(types);
        } else {
            TagsManager.amplitudeSendEvent("Premier lancement app");

            // On first launch Batch's current notification types are kept and mirrored into the
            // preference: enabled unless the set contains NONE.
            EnumSet<PushNotificationType> types = Batch.Push.getNotificationsType(this);

            if (types != null) {
                Batch.Push.setNotificationsType(types);
                prefs.edit().putBoolean("notifications", !types.contains(PushNotificationType.NONE)).apply();
            }
        }

        // Interstitial eligibility: with and_sessions_before_interstitiel at "2", a stored count
        // of 2 does not qualify but 3 does, and the insertion settings must also mark the
        // interstitial as displayable.
        if (prefs.getInt("pref_number_of_session", 0) > Integer.valueOf(App.getRemoteConfig().getString("and_sessions_before_interstitiel"))
                && BaseHomeActivity.mInsertion != null && BaseHomeActivity.mInsertion.mDisplay != null
                && BaseHomeActivity.mInsertion.mDisplay.isDisplayable(BaseHomeActivity.mInsertion.mDisplay.smartad_interstitiel, this)) {
            // When Utils.isCHDeeplink is true the interstitial is skipped and startup continues
            // directly.
            if (!Utils.isCHDeeplink(this)) {
                // The app is started once the interstitial is closed
                SmartAdManager.getInstance().displayAd(this, new SmartAdManager.SmartAdListener() {
                    @Override
                    public void onAdClosed() {
                        prepareAndStartApp();
                    }
                }, true);
            } else {
                prepareAndStartApp();
            }
        } else {
            prepareAndStartApp();
        }
    }

    /**
     * Final local preparation before launch; it runs only after any interstitial has closed.
     */
    private void prepareAndStartApp() {
        SharedPreferences prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // Stock number of session
        if (prefs.getInt("pref_number_of_session", 0) < 100)
            setNumberOfSession(prefs);

        // Read history, bookmarks and toaster campaigns are loaded from their files before
        // HomeActivity opens.
        ReadManager.getInstance().readArticlesFromFile(this);
        BookmarkManager.getInstance().readArticlesFromFile(this);
        ToasterManager.getInstance().readCampagnReadFromFile(this);

        // Both flags are set together here, so launchApp proceeds only on a run that passed
        // through this method.
        mAdFinished = true;
        mDataLoaded = true;

        startApp();
    }

    /**
     * Increments and stock the number of opening sessions of the app
     *
     * @param prefs                     SharedPreferences of the app
     */
    private void setNumberOfSession(SharedPreferences prefs) {
        // A missing key reads as -1 and is stored as 1; any existing value is incremented by one.
        int numberOfSessions = prefs.getInt("pref_number_of_session", -1);

        if (numberOfSessions == -1) {
            prefs.edit().putInt("pref_number_of_session", 1).apply();
        } else {
            prefs.edit().putInt("pref_number_of_session", ++numberOfSessions).apply();
        }
    }

    /**
     * Launching application : once the CH service answered, finish
     * launcher activity, and launch HomeActivity
     */
    private synchronized void startApp() {
        // An absent or empty menu, or absent insertion settings, ends startup with a dialog whose
        // OK button finishes the activity.
        if (BaseHomeActivity.mMenuIndex == null || BaseHomeActivity.mMenuIndex.getListEntry(this).isEmpty() || BaseHomeActivity.mInsertion == null) {
            // The dialog is posted to the UI thread because startApp can be reached from network
            // callbacks.
            runOnUiThread(new Runnable() {
                public void run() {
                    Utils.displayDialog(LauncherActivity.this, R.string.no_connection, android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, -1, null);
                }
            });
        } else {
            // The launch waits for ChService, but success and error both lead to launchApp; only
            // the snackbar flag differs.
            ChService.execute(this, new WebserviceCallback() {
                @Override
                public void onSuccess() {
                    launchApp(false);
                }

                @Override
                public void onError(boolean displaySnackBar, VolleyError error) {
                    launchApp(displaySnackBar);
                }

                void launchApp(boolean displaySnackBar) {
                    Log.w(TAG, "startApp mAdFinished: " + mAdFinished + " mDataLoaded: " + mDataLoaded);

                    // If either flag is still false, nothing is opened and the launcher stays on
                    // screen.
                    if (mAdFinished && mDataLoaded) {
                        finish();
                        Intent nextIntent = new Intent(LauncherActivity.this, HomeActivity.class);

                        // Extras of the intent that started the launcher are forwarded, so
                        // whatever it carried reaches HomeActivity.
                        if (getIntent().getExtras() != null)
                            nextIntent.putExtras(getIntent().getExtras());

                        nextIntent.putExtra(DISPLAY_SNACKBAR, displaySnackBar);
                        LauncherActivity.this.startActivity(nextIntent);
                    }
                }
            });
        }
    }
}
