package com.zenlano.lib.widget;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preference manager for AppWidget, in order to save some settings for each AppWidget instance id.
 */
public class AppWidgetPrefs {
    private static final String PREFS_NAME          = AppWidgetPrefs.class.getName();
    private static final String PREF_POSITION_NAME  = "_position";
    private static final String PREF_SIZE           = "_size";

    /**
     * Save the selected position for this AppWidget id.
     *
     * @param context     Context used for the shared preferences.
     * @param appWidgetId AppWidget instance id.
     * @param pos         The selected list item position.
     * @return True if the save was successful.
     */
    public static boolean savePosition(Context context, int appWidgetId, int pos) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        return prefs.edit().putInt(appWidgetId + PREF_POSITION_NAME, pos).commit();
    }

    /**
     * Load the position for this AppWidget instance id.
     *
     * @param context     Context used for the shared preferences.
     * @param appWidgetId AppWidget instance id.
     * @return The selected list item position.
     */
    public static int loadPosition(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getInt(appWidgetId + PREF_POSITION_NAME, 0);
    }

    /**
     * Save the number of articles for this AppWidget id.
     *
     * @param context     Context used for the shared preferences.
     * @param appWidgetId AppWidget instance id.
     * @param nb          The number of articles.
     * @return True if the save was successful.
     */
    public static boolean saveArticleSize(Context context, int appWidgetId, int nb) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        return prefs.edit().putInt(appWidgetId + PREF_SIZE, nb).commit();
    }

    /**
     * Load the number of articles for this AppWidget instance id.
     *
     * @param context     Context used for the shared preferences.
     * @param appWidgetId AppWidget instance id.
     * @return The number of articles.
     */
    public static int loadArticleSize(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getInt(appWidgetId + PREF_SIZE, 0);
    }
}
