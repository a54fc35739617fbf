package com.zenlano.lib;

/**
 * Valeurs globales de l'appareil, calculées par {@link App#initScreen(android.app.Activity)}
 */
public class Constant {

    /** true sur une tablette (écran large ou xlarge) */
    public static boolean IS_TABLET = false;

    /** true sur une tablette xlarge */
    public static boolean IS_TABLET_XLARGE = false;

    /** Largeur de l'écran en pixels */
    public static int SCREEN_WIDTH = 0;

    /** Hauteur de l'écran en pixels */
    public static int SCREEN_HEIGHT = 0;
}
