/*
 * Display helpers: dp-to-pixel conversion from the resource density, screen size and rotation from
 * the window manager's default display, digit grouping with spaces, and hiding the soft keyboard.
 * Width and height are read into a new DisplayMetrics on each call, so they follow rotation.
 */
package com.zenlano.lib.tools;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Outils d'affichage : densité, taille d'écran, clavier
 */
public class UITools {

    public static final String TAG = UITools.class.getSimpleName();

    /**
     * Conversion dp → pixels
     * @param context Caller context
     * @param dp taille en dp
     * @return taille en pixels
     */
    public static int getPixelDensity(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5, and 10 dp gives 15.
        return (int) (dp * getScreenDensity(context) + 0.5f);
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /**
     * @return rotation de l'écran, à comparer aux Surface.ROTATION_*
     */
    public static int getCurrentOrientation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getRotation();
    }

    /**
     * Ajoute les séparateurs de milliers : 1234567 → "1 234 567"
     */
    public static String addSeparatorsToNumber(Long number) {
        // A null number gives an empty string, not "null".
        if (number == null) {
            return "";
        }
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // Replaces the locale's grouping separator with a plain space; the "#,###" pattern prints
        // no decimals, so no decimal separator appears.
        symbols.setGroupingSeparator(' ');
        // Groups by three from the right; 1234567 gives "1 234 567", and a negative number keeps
        // its minus sign.
        return new DecimalFormat("#,###", symbols).format(number);
    }

    /**
     * Ferme le clavier ouvert pour la vue
     */
    public static void closeKeyboard(Activity activity, View view) {
        if (activity != null && view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Uses the view's window token, so the view must be attached to a window; flag 0
                // adds no restriction such as HIDE_IMPLICIT_ONLY.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        // A new DisplayMetrics is filled on each call instead of reading the copy cached in the
        // resources.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
