/*
 * Drives a home-screen widget that shows one article at a time from a shared list, with left and
 * right arrows to step through it and a tap that opens the app on that article. The provider turns
 * broadcasts into per-widget positions kept in AppWidgetPrefs and into calls to refreshAll, which
 * queues widget ids in UpdateService and then enqueues a job for it. The service drains that queue
 * on one background thread. It either rebuilds each widget from the article list it already holds
 * or, when a forced update was asked for, first loads the section index from Firebase Remote
 * Config or a bundled asset and fetches articles through Volley. Static fields of UpdateService
 * carry the queue, articles, index and flags between these calls, and sLock guards the queue and
 * the thread flag.
 */
package com.zenlano.lib.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.AppWidgetTarget;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.zenlano.lib.ActivityLifecycle;
import com.zenlano.lib.App;
import com.zenlano.lib.R;
import com.zenlano.lib.activities.BaseHomeActivity;
import com.zenlano.lib.activities.HomeActivity;
import com.zenlano.lib.activities.LauncherActivity;
import com.zenlano.lib.fragments.BaseListFragment;
import com.zenlano.lib.objects.Article;
import com.zenlano.lib.objects.Index;
import com.zenlano.lib.objects.MenuEntry;
import com.zenlano.lib.tools.Parser;
import com.zenlano.lib.tools.UITools;
import com.zenlano.lib.tools.Utils;
import com.zenlano.lib.tools.Xiti;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of App Widget functionality.
 */
public class AppWidget extends AppWidgetProvider {

    public static final String TAG                       = AppWidget.class.getSimpleName();
    /**
     * Prefix for the actions matched exactly in onReceive; the short left, right and click actions
     * are matched by prefix instead, because createIntent and buildUpdate append an underscore and
     * a timestamp to them.
     */
    public static final String AUTHORITY                 = "com.zenlano.lentreprise";
    public static final String SCHEME                    = "gament";
    public static final String ACTION_UPDATE             = AUTHORITY + ".WIDGET_UPDATE";
    public static final String ACTION_REFRESH            = AUTHORITY + ".WIDGET_REFRESH";
    public static final String ACTION_LEFT               = "left";
    public static final String ACTION_RIGHT              = "right";
    public static final String ACTION_CLICK              = "click";
    /**
     * Put on the job intent only when refreshAll is asked to reload; onHandleWork reads it to turn
     * sDoUpdate on.
     */
    public static final String ACTION_DO_UPDATE          = AUTHORITY + ".WIDGET_DO_UPDATE";
    public static final String ACTION_SEARCH             = "search";
    /**
     * Extra key under which the tap intent carries the article id that launchApp turns into the
     * deep-link string.
     */
    public static final String EXTRA_APPWIDGET_ITEM_ID   = "appwidget_item";
    /**
     * Slug of the menu entry whose url getEntryUrl uses as the article feed.
     */
    public static final String LIST_SLUG                 = "une";

    /**
     * Redraws just this widget from the articles already held, without forcing a reload.
     */
    public static void install(Context context, AppWidgetManager mgr, int appWidgetId) {
        refresh(context, appWidgetId);
    }

    private static void refresh(Context context, int appWidgetId) {
        refreshAll(context, new int[] { appWidgetId }, false);
    }

    private static void refreshAll(Context context, int[] appWidgetIds, boolean doUpdate) {
        // Update the widgets via the service
        UpdateService.requestUpdate(appWidgetIds);
        // Ids are queued before the job is enqueued, so the worker thread finds them when it
        // starts; with doUpdate true the job carries ACTION_DO_UPDATE, which makes the service
        // fetch articles again instead of only rebuilding views.
        Intent refreshIntent = new Intent(context, UpdateService.class);
        if (doUpdate) {
            refreshIntent.setAction(ACTION_DO_UPDATE);
        }
        UpdateService.enqueueWork(context, refreshIntent);
    }

    /**
     * Do a specific action, based on button clicked from the widget.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Log.i(TAG, "Receive: " + action);

        // Arrow intents come from createIntent, so the action reads like "left_<millis>" and the
        // widget id travels as the appWidgetId query parameter of the data Uri rather than as an
        // extra.
        if (action.startsWith(ACTION_LEFT)) {
            Xiti.getInstance(context).sendAppWidget("news", 56);

            String queryParam = intent.getData().getQueryParameter("appWidgetId");
            int appWidgetId = Integer.parseInt(queryParam);

            if (appWidgetId > -1) {
                int pos = AppWidgetPrefs.loadPosition(context, appWidgetId);

                // The position only moves back while above 0, so a stored 0 stays 0 and no redraw
                // happens.
                if (pos > 0) {
                    pos--;

                    AppWidgetPrefs.savePosition(context, appWidgetId, pos);
                    refresh(context, appWidgetId);
                }
            }
        } else if (action.startsWith(ACTION_RIGHT)) {
            Xiti.getInstance(context).sendAppWidget("news", 56);

            String queryParam = intent.getData().getQueryParameter("appWidgetId");
            int appWidgetId = Integer.parseInt(queryParam);

            if (appWidgetId > -1) {
                // The size read here is the one buildUpdate saved on its last pass.
                int nbDrops = AppWidgetPrefs.loadArticleSize(context, appWidgetId);
                int pos = AppWidgetPrefs.loadPosition(context, appWidgetId);

                // With 5 stored articles and position 3 the step gives 4 and redraws; at 4 the
                // test 4 < 4 fails and nothing changes.
                if (pos < nbDrops - 1) {
                    pos++;

                    AppWidgetPrefs.savePosition(context, appWidgetId, pos);
                    refresh(context, appWidgetId);
                }
            }
        } else if (action.startsWith(ACTION_CLICK)) {
            // launchApp reads the article id extra; the default handling runs afterwards.
            launchApp(context, intent);
            super.onReceive(context, intent);
        } else if (ACTION_REFRESH.equals(action)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

            // A given id refreshes only that widget; without one, every instance of this provider
            // is redrawn, and in neither case are articles reloaded.
            if (appWidgetId > -1) {
                refresh(context, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
            } else {
                // Refresh all widgets
                final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                ComponentName cn = new ComponentName(context, getClass());
                int[] appWidgetIds = mgr.getAppWidgetIds(cn);

                refreshAll(context, appWidgetIds, false);
            }
        } else if (ACTION_UPDATE.equals(action)) {
            // Refresh all widgets and force the update
            final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            ComponentName cn = new ComponentName(context, getClass());
            int[] appWidgetIds = mgr.getAppWidgetIds(cn);

            // Each instance goes back to its first article before the forced reload, since the new
            // list may be shorter or different.
            for (int appWidgetId : appWidgetIds) {
                AppWidgetPrefs.savePosition(context, appWidgetId, 0);
            }

            refreshAll(context, appWidgetIds, true);
        } else {
            // Other actions, including the system's own widget broadcasts, go to the base class,
            // which dispatches them to onUpdate, onDeleted and the like.
            super.onReceive(context, intent);
        }
    }

    /**
     * Handle widget update.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (appWidgetIds == null || 0 == appWidgetIds.length) {
            return;
        }
        // The system passes every id that needs an update; each goes back to position 0 and a full
        // article reload is forced.
        for (int appWidgetId : appWidgetIds) {
            AppWidgetPrefs.savePosition(context, appWidgetId, 0);
        }

        refreshAll(context, appWidgetIds, true);
    }

    /**
     * On enabled.
     */
    @Override
    public void onEnabled(Context context) {
        Log.i(TAG, "onEnabled");
    }

    /**
     * On disabled.
     */
    @Override
    public void onDisabled(Context context) {
        // Runs when the last instance is removed and asks the system to stop UpdateService, using
        // the same "STOP" action that onHandleWork checks.
        Intent intentStop = new Intent(context, UpdateService.class);
        intentStop.setAction("STOP");
        context.stopService(intentStop);
    }

    /**
     * On AppWidget deleted.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.i(TAG, "onDeleted");
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * User touched the article, so launch the details intent.
     *
     * @param context The {@link Context} in which this receiver is running.
     * @param intent  The {@link Intent} being received.
     */
    public void launchApp(Context context, Intent intent) {
        String itemID = intent.getStringExtra(EXTRA_APPWIDGET_ITEM_ID);

        Intent launchIntent;
        Log.i(TAG, "launchApp isAppExist: " + ActivityLifecycle.get().isAppExist());

        // When ActivityLifecycle reports the app as existing, HomeActivity is brought forward over
        // any activities above it; otherwise LauncherActivity starts the app, resetting its task
        // if needed.
        if (ActivityLifecycle.get().isAppExist()) {
            launchIntent = new Intent(context, HomeActivity.class);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            launchIntent = new Intent(context, LauncherActivity.class);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }

        Bundle b = new Bundle();
        b.putString("scheme", "appwidget_" + SCHEME + "://goto:content:id:" + itemID);
        launchIntent.putExtras(b);

        // The data Uri changes on every call, so each launch intent differs from earlier ones by
        // its data.
        launchIntent.setData(Uri.parse("foobar://" + SystemClock.elapsedRealtime()));
        context.startActivity(launchIntent);
    }

    /**
     * A service that updates 1 or more widget, this service will compute what each update should look like and then update the widgets itself.
     */
    public static class UpdateService extends JobIntentService implements Runnable {

        /**
         * Guards sAppWidgetIds and sThreadRunning, and sDoUpdate inside onHandleWork, across the
         * job thread and the worker thread.
         */
        private static Object sLock = new Object();

        /**
         * True while a worker thread drains the queue; only hasMoreUpdates clears it, under sLock
         * and once the queue is empty.
         */
        private static boolean        sThreadRunning   = false;
        private static Queue<Integer> sAppWidgetIds    = new LinkedList<>();
        /**
         * True from doUpdate until a fetch answers or no feed url is found; while set, a new
         * forced request does not raise sDoUpdate again.
         */
        private static boolean        sUpdateInProgress = false;
        private static RemoteViews    sRemoteViews     = null;
        /**
         * Read by the worker thread on each loop to choose between fetching and plain rebuilding.
         */
        private static volatile boolean sDoUpdate      = false;
        /**
         * Runs the image loading that buildUpdate posts.
         */
        private static Handler        mHandler         = new Handler();
        /**
         * Section index from remote or local config; while it is null, building a widget first
         * loads it.
         */
        private static Index          mMenuIndex       = null;
        /**
         * One article list shared by every widget instance, written by the fetch callbacks and the
         * cache fallback and read by buildUpdate.
         */
        private static volatile List<Article> articles;

        private static FirebaseRemoteConfig mRemoteConfig;

        /**
         * JobIntentService needs the same job id on every enqueue for this service.
         */
        static final int JOB_ID = 1000;

        //Stocke une liste de widget a mettre a jour
        public static void requestUpdate(int[] appWidgetIds) {
            // Duplicates are kept, so an id queued twice is drawn twice.
            synchronized (sLock) {
                for (int appWidgetId : appWidgetIds)
                    sAppWidgetIds.add(appWidgetId);
            }
        }

        //Permet de verifier si il y a des widgets en attente de mise a jour
        private static boolean hasMoreUpdates() {
            // Clearing sThreadRunning in the same locked step as the emptiness check means an id
            // queued afterwards starts a new thread in onHandleWork instead of being left in the
            // queue.
            synchronized (sLock) {
                boolean hasMore = false;
                if (!sAppWidgetIds.isEmpty()) {
                    hasMore = true;
                }

                if (!hasMore) {
                    sThreadRunning = false;
                }

                return hasMore;
            }
        }

        //Retourne l'id du widget qui doit etre mis a jour
        private static int getNextUpdate() {
            synchronized (sLock) {
                // An empty queue yields 0 rather than unboxing a null from poll.
                return sAppWidgetIds.peek() == null ? 0 : sAppWidgetIds.poll();
            }
        }

        static void enqueueWork(Context context, Intent work) {
            enqueueWork(context, UpdateService.class, JOB_ID, work);
        }

        /**
         * At most starts the worker thread and returns; the drawing itself happens in run.
         */
        @Override
        protected void onHandleWork(@NonNull Intent intent) {
            if (intent != null && "STOP".equals(intent.getAction())) {
                stopSelf();
                return;
            }
            // Update the widgets asynchronously

            // Only allow one instance of the thread to run at a time.
            synchronized (sLock) {
                // sDoUpdate is reset only when no thread runs, so a forced reload asked for while
                // the worker is busy stays on for the rest of that pass.
                if (!sThreadRunning) {
                    sDoUpdate = false;
                }
                if (intent != null && ACTION_DO_UPDATE.equals(intent.getAction())) {
                    if (!sUpdateInProgress) {
                        sDoUpdate = true;
                    }
                }
                if (!sThreadRunning) {
                    sThreadRunning = true;
                    new Thread(this).start();
                }
            }
        }

        /**
         * Loops until hasMoreUpdates finds the queue empty; each id either goes through doUpdate,
         * whose fetch finishes later and redraws in its callback, or is built and pushed at once.
         */
        @Override
        public void run() {
            // Iterate over all the widgets requesting an update
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            while (hasMoreUpdates()) {
                int appWidgetId = getNextUpdate();
                if (sDoUpdate) {
                    // Reload the articles before updating
                    doUpdate(appWidgetManager, appWidgetId);
                } else {
                    RemoteViews updateViews = buildUpdate(appWidgetId);
                    appWidgetManager.updateAppWidget(appWidgetId, updateViews);
                }
            }

            stopSelf();
        }

        /**
         * INVISIBLE hides the text, both arrows and the image while keeping their layout space.
         */
        private void setRemoteViews(RemoteViews rviews, boolean articleAvailable) {
            if (articleAvailable) {
                // Show each layout item
                rviews.setViewVisibility(R.id.appwidget_text, View.VISIBLE);
                rviews.setViewVisibility(R.id.appwidget_arrow_left, View.VISIBLE);
                rviews.setViewVisibility(R.id.appwidget_arrow_right, View.VISIBLE);
                rviews.setViewVisibility(R.id.appwidget_image, View.VISIBLE);
            } else {
                // Hide each layout item
                rviews.setViewVisibility(R.id.appwidget_text, View.INVISIBLE);
                rviews.setViewVisibility(R.id.appwidget_arrow_left, View.INVISIBLE);
                rviews.setViewVisibility(R.id.appwidget_arrow_right, View.INVISIBLE);
                rviews.setViewVisibility(R.id.appwidget_image, View.INVISIBLE);
            }
        }


        /**
         * Builds a fresh layout on every call. With no index yet it only starts getConfig and
         * returns the bare layout, and the configured path redraws later. If articles are still
         * null after the cache attempt, the views come back with content shown but not filled.
         */
        private RemoteViews buildUpdate(int appWidgetId) {
            sRemoteViews = new RemoteViews(getPackageName(), R.layout.appwidget);

            if (mMenuIndex == null) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
                getConfig(appWidgetManager, appWidgetId);
            } else {
                setRemoteViews(sRemoteViews, true);

                Log.i(TAG, "buildUpdate articles: " + (articles != null ? ("" + articles.size()) : "null"));
                // An empty list is also retried from cache, since a fetch may have produced no
                // articles.
                if (articles == null || articles.isEmpty()) {
                    // Try to load articles from cache
                    articles = loadFromCache();
                }

                if (articles == null) {
                    return sRemoteViews;
                }

                int nbArticles = articles.size();
                // The stored size bounds the right-arrow step in onReceive.
                AppWidgetPrefs.saveArticleSize(getApplicationContext(), appWidgetId, nbArticles);

                if (nbArticles == 0) {
                    // No articles, so hide the content
                    setRemoteViews(sRemoteViews, false);
                } else {
                    int currentPosition = AppWidgetPrefs.loadPosition(getApplicationContext(), appWidgetId);
                    // With 5 articles and a stored position of 7, for example after a shorter
                    // reload, the position becomes 4 and is saved; the left arrow then shows and
                    // the right one hides.
                    if (currentPosition > nbArticles - 1) {
                        currentPosition = nbArticles - 1;
                        AppWidgetPrefs.savePosition(getApplicationContext(), appWidgetId, currentPosition);
                    }

                    // Left widget
                    if (currentPosition <= 0) {
                        currentPosition = 0;

                        sRemoteViews.setViewVisibility(R.id.appwidget_arrow_left, View.INVISIBLE);
                        sRemoteViews.setViewVisibility(R.id.appwidget_left, View.INVISIBLE);
                    } else {
                        sRemoteViews.setViewVisibility(R.id.appwidget_arrow_left, View.VISIBLE);
                        sRemoteViews.setViewVisibility(R.id.appwidget_left, View.VISIBLE);

                        Intent intentLeft = createIntent(AppWidget.ACTION_LEFT, appWidgetId);
                        // Every one of these PendingIntents uses request code 0; the unique action
                        // from createIntent keeps them distinct, and FLAG_CANCEL_CURRENT replaces
                        // any earlier match.
                        PendingIntent pendingIntentLeft = PendingIntent.getBroadcast(this, 0, intentLeft, PendingIntent.FLAG_CANCEL_CURRENT);
                        sRemoteViews.setOnClickPendingIntent(R.id.appwidget_left, pendingIntentLeft);
                    }

                    // Right widget
                    if (currentPosition >= (nbArticles - 1)) {
                        sRemoteViews.setViewVisibility(R.id.appwidget_arrow_right, View.INVISIBLE);
                        sRemoteViews.setViewVisibility(R.id.appwidget_right, View.INVISIBLE);
                    } else {
                        sRemoteViews.setViewVisibility(R.id.appwidget_arrow_right, View.VISIBLE);
                        sRemoteViews.setViewVisibility(R.id.appwidget_right, View.VISIBLE);

                        Intent intentRight = createIntent(AppWidget.ACTION_RIGHT, appWidgetId);
                        PendingIntent pendingIntentRight = PendingIntent.getBroadcast(this, 0, intentRight, PendingIntent.FLAG_CANCEL_CURRENT);
                        sRemoteViews.setOnClickPendingIntent(R.id.appwidget_right, pendingIntentRight);
                    }

                    final Article currentArticle = articles.get(currentPosition);
                    sRemoteViews.setTextViewText(R.id.appwidget_text, currentArticle.mTitle);

                    // Default image until the lead image is loaded
                    sRemoteViews.setImageViewResource(R.id.appwidget_image, R.drawable.img_default);

                    // The views are held in a final local so the Glide target keeps updating this
                    // build even after a later buildUpdate replaces sRemoteViews.
                    final RemoteViews remoteViews = sRemoteViews;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String imageUrl = null;
                            try {
                                // A "crop_top" value of 1 selects the cropped square variant and
                                // anything else the filled one, both requested at the size
                                // UITools.getPixelDensity gives for 100.
                                if (App.getInstance().getIntValue("crop_top") == 1) {
                                    imageUrl = currentArticle.getLeadImageUrlDynamiqueCrop("carre",
                                            UITools.getPixelDensity(getApplicationContext(), 100),
                                            UITools.getPixelDensity(getApplicationContext(), 100));
                                } else {
                                    imageUrl = currentArticle.getLeadImageUrlFill("carre",
                                            UITools.getPixelDensity(getApplicationContext(), 100),
                                            UITools.getPixelDensity(getApplicationContext(), 100));
                                }
                            } catch (NullPointerException e) {
                                // A null pointer while building the url leaves imageUrl null, so
                                // the default image stays.
                                Log.e(TAG, "run: ", e);
                            }

                            // AppWidgetTarget pushes the loaded bitmap into this image view of the
                            // given widget when Glide finishes.
                            AppWidgetTarget appWidgetTarget = new AppWidgetTarget(getApplicationContext(), R.id.appwidget_image, remoteViews, appWidgetId);
                            if (imageUrl != null) {
                                Glide.with(getApplicationContext())
                                        .asBitmap()
                                        .load(imageUrl)
                                        .into(appWidgetTarget);
                            }
                        }
                    });

                    final Intent intentAction = new Intent(getApplicationContext(), AppWidget.class);
                    // "click_<millis>" passes onReceive's prefix test and makes this intent
                    // distinct from earlier tap intents, which share request code 0.
                    intentAction.setAction(ACTION_CLICK + "_" + System.currentTimeMillis());
                    intentAction.putExtra(EXTRA_APPWIDGET_ITEM_ID, currentArticle.mId);

                    sRemoteViews.setOnClickPendingIntent(R.id.appwidget_text, PendingIntent.getBroadcast(getApplicationContext(), 0, intentAction, PendingIntent.FLAG_CANCEL_CURRENT));
                }
            }

            return sRemoteViews;
        }

        private Intent createIntent(String actionUri, int appWidgetId) {
            Intent intentAppWidget = new Intent(getApplicationContext(), AppWidget.class);
            // Here you must set a non-null action, if you want to
            // update each widget separately
            intentAppWidget.setAction(actionUri + "_" + System.currentTimeMillis());
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter(AppWidgetManager.EXTRA_APPWIDGET_ID, Integer.toString(appWidgetId));
            intentAppWidget.setData(builder.build());
            return intentAppWidget;
        }

        /**
         * Perform an update of the articles, loading the remote configuration first if needed.
         *
         * @param appWidgetManager General class for managing App Widgets.
         * @param widgetId         Specific AppWidget to which an update should be applied.
         */
        private synchronized void doUpdate(AppWidgetManager appWidgetManager, int widgetId) {
            // Set before the index check so forced requests arriving meanwhile do not raise
            // sDoUpdate again; updateArticles clears it.
            sUpdateInProgress = true;

            if (mMenuIndex == null) {
                getConfig(appWidgetManager, widgetId);
            } else {
                updateArticles(appWidgetManager, widgetId);
            }
        }

        /**
         * Whether the fetch succeeds or fails, the completion listener builds the index from
         * "and_rubric", falls back to the bundled asset when that JSON does not parse, and then
         * always goes on to updateArticles.
         */
        private void getConfig(final AppWidgetManager appWidgetManager, final int widgetId) {
            mRemoteConfig = FirebaseRemoteConfig.getInstance();

            FirebaseRemoteConfigSettings remoteConfigSettings =
                    new FirebaseRemoteConfigSettings.Builder()
                            .setDeveloperModeEnabled(false)
                            .build();

            if (mRemoteConfig != null) {
                mRemoteConfig.setConfigSettings(remoteConfigSettings);
                mRemoteConfig.setDefaults(R.xml.firebase_remote_config_defaults);
                // fetch takes this duration in seconds; it comes from the remote or default
                // config, and is set to 0 when the config reports developer mode.
                long cacheExpiration = mRemoteConfig.getLong("and_cache_duration");
                if (mRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
                    cacheExpiration = 0;
                }
                mRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // activateFetched makes the fetched values the ones getString returns
                            // below; on failure the active or default values are used.
                            mRemoteConfig.activateFetched();

                            Log.i(TAG, "Firebase fetch succeeded");
                        } else {
                            Log.i(TAG, "Firebase fetch failed");
                        }

                        mMenuIndex = new Index();
                        try {
                            JSONArray jsonArray = new JSONArray(mRemoteConfig.getString("and_rubric"));
                            mMenuIndex.fromJson(jsonArray);
                        } catch (JSONException e) {
                            getLocalConfig();
                            Log.e(TAG, "Erreur parsing Firebase json", e);
                        } finally {
                            updateArticles(appWidgetManager, widgetId);
                        }

                        Log.i(TAG, "getInsertion mInsertion: " + BaseHomeActivity.mInsertion);
                    }
                });
            } else {
                getLocalConfig();
                updateArticles(appWidgetManager, widgetId);
            }
        }

        /**
         * On a parse failure mMenuIndex keeps its prior value, which may be null.
         */
        private void getLocalConfig() {
            String json = Utils.loadJSONFromAsset(this, "feed_index_local.json");
            try {
                JSONArray jsonArray = new JSONArray(json);
                mMenuIndex = new Index();
                mMenuIndex.fromJson(jsonArray);
            } catch (JSONException e) {
                Log.e(TAG, "Erreur lors du parsing du fichier d'index local : " + e.getMessage());
            }
        }

        private String getEntryUrl() {
            // Charge l'index des rubriques s'il n'est pas encore disponible
            String entryUrl = null;

            // Only runs when no index is loaded yet; the outer catch covers failures other than
            // JSON parsing, such as mRemoteConfig not yet being set, and also falls back to the
            // local asset.
            if (mMenuIndex == null) {
                try {
                    try {
                        JSONArray jsonArray = new JSONArray(mRemoteConfig.getString("and_rubric"));
                        mMenuIndex = new Index();
                        mMenuIndex.fromJson(jsonArray);
                    } catch (JSONException e) {
                        getLocalConfig();
                        Log.e(TAG, "Erreur parsing Firebase json", e);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Erreur lors de l'appel au feed index distant", e);
                    getLocalConfig();
                }
            }

            if (mMenuIndex != null && mMenuIndex.getListEntry(this) != null) {
                for (MenuEntry me : mMenuIndex.getListEntry(this)) {
                    if (me.mSlug.equals(LIST_SLUG)) {
                        // A url starting with "http", which includes "https", is used as is; a
                        // relative one such as "/list" gets the fixed API host put in front.
                        entryUrl = me.mUrl.startsWith("http") ? me.mUrl : "https://api.news.example" + me.mUrl;
                        break;
                    }
                }
            }

            // Null when no index entry has the slug, in which case updateArticles fetches nothing.
            return entryUrl;
        }

        private void updateArticles(final AppWidgetManager appWidgetManager, final int widgetId) {
            String entryUrl = getEntryUrl();

            if (entryUrl != null) {
                Parser.getJsonObjectFromServer(entryUrl, true, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        sUpdateInProgress = false;
                        JSONArray response = json.optJSONArray("response");

                        try {
                            // Article data that surfaces as a null pointer falls back to the
                            // cached copy of the same url.
                            articles = BaseListFragment.getArticleListFromJson(response, getApplicationContext());
                        } catch (NullPointerException e) {
                            Log.e(TAG, "updateArticles: incomplete article data", e);
                            articles = loadFromCache();
                        }

                        // Redraws only this widget; other queued ids are handled by their own
                        // doUpdate calls.
                        refresh(appWidgetManager, widgetId);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Parser.displayError(error);
                        articles = loadFromCache();
                        sUpdateInProgress = false;
                        refresh(appWidgetManager, widgetId);
                    }
                });
            } else {
                // Without a feed url nothing is fetched and the widget is not redrawn here.
                sUpdateInProgress = false;
            }
        }

        private void refresh(AppWidgetManager appWidgetManager, int appWidgetId) {
            RemoteViews rv = buildUpdate(appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }

        /**
         * Reads the Volley cache entry for the feed url and parses its "response" array; returns
         * null when no entry exists or parsing throws.
         */
        private List<Article> loadFromCache() {
            String entryUrl = getEntryUrl();
            List<Article> articles = null;
            Cache.Entry entry = Parser.getCache(entryUrl);
            if (entry != null) {
                try {
                    // new String decodes the cached bytes with the platform default charset.
                    JSONObject json = new JSONObject(new String(entry.data));
                    JSONArray response = json.optJSONArray("response");
                    articles = BaseListFragment.getArticleListFromJson(response, getApplicationContext());
                } catch (Exception e) {
                    Log.e(TAG, "Erreur lors de la récupération des articles en cache", e);
                }
            }

            return articles;
        }
    }
}
