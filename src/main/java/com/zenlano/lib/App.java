package com.zenlano.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Application : valeurs de configuration de l'application (fichier assets/config.properties),
 * Firebase Remote Config, dimensions de l'écran et suivi des activités.
 */
public class App extends Application {

    public static final String TAG = App.class.getSimpleName();

    /** Fichier des valeurs lues par {@link #getValue(String)} et {@link #getIntValue(String)} */
    public static final String CONFIG_FILE = "config.properties";

    private static App mInstance = null;

    private static FirebaseRemoteConfig mRemoteConfig = null;

    // Liste d'articles (objects.Article) précédente, rendue au retour d'un groupement
    private static List<Object> mPrevList = new ArrayList<>();

    private final Properties mConfig = new Properties();

    public static App getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        loadConfig();
        initScreen(null);
        initRemoteConfig();

        registerActivityLifecycleCallbacks(ActivityLifecycle.get());
    }

    private void loadConfig() {
        try (InputStream is = getAssets().open(CONFIG_FILE)) {
            mConfig.load(new InputStreamReader(is, StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "Erreur lors de la lecture de " + CONFIG_FILE, e);
        }
    }

    private void initRemoteConfig() {
        try {
            mRemoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings remoteConfigSettings =
                    new FirebaseRemoteConfigSettings.Builder()
                            .setDeveloperModeEnabled(false)
                            .build();
            mRemoteConfig.setConfigSettings(remoteConfigSettings);
            mRemoteConfig.setDefaults(R.xml.firebase_remote_config_defaults);
        } catch (RuntimeException e) {
            // Sans remote config, l'application utilise ses valeurs locales
            Log.e(TAG, "Firebase remote config indisponible", e);
            mRemoteConfig = null;
        }
    }

    /**
     * @return la remote config, ou null quand Firebase n'a pas pu être initialisé
     */
    public static FirebaseRemoteConfig getRemoteConfig() {
        return mRemoteConfig;
    }

    /**
     * @return la valeur de configuration, ou null si la clé est absente
     */
    public String getValue(String key) {
        return mConfig.getProperty(key);
    }

    public String getValue(String key, String defaultValue) {
        return mConfig.getProperty(key, defaultValue);
    }

    /**
     * @return la valeur de configuration entière, 0 si la clé est absente
     */
    public int getIntValue(String key) {
        try {
            return Integer.parseInt(getValue(key, "0").trim());
        } catch (NumberFormatException e) {
            Log.e(TAG, "getIntValue: " + key + " n'est pas un entier", e);
            return 0;
        }
    }

    /**
     * Calcule les dimensions de l'écran et le type d'appareil (téléphone, tablette)
     * @param activity activité affichée, ou null pour l'écran par défaut
     */
    public void initScreen(Activity activity) {
        Context context = activity != null ? activity : this;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (activity != null) {
            metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        Constant.SCREEN_WIDTH = metrics.widthPixels;
        Constant.SCREEN_HEIGHT = metrics.heightPixels;

        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        Constant.IS_TABLET = size == Configuration.SCREENLAYOUT_SIZE_LARGE || size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        Constant.IS_TABLET_XLARGE = size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getPrevList() {
        return (List<T>) mPrevList;
    }

    public static void clearPrevList() {
        mPrevList.clear();
    }

    public static void addToPrevList(List<?> list) {
        if (list != null) {
            mPrevList.addAll(list);
        }
    }
}
