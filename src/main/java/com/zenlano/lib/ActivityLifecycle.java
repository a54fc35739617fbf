package com.zenlano.lib;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Suit l'état des activités de l'application (enregistré par {@link App}) :
 * premier plan / arrière-plan, et existence d'une tâche de l'application.
 */
public class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = ActivityLifecycle.class.getSimpleName();

    private static ActivityLifecycle mInstance = null;

    // Activités créées et pas encore détruites
    private int mCreated = 0;

    // Activités visibles (entre onResume et onPause)
    private int mResumed = 0;

    public static ActivityLifecycle get() {
        if (mInstance == null) {
            mInstance = new ActivityLifecycle();
        }
        return mInstance;
    }

    /**
     * @return true quand une activité de l'application est au premier plan
     */
    public boolean isForeground() {
        return mResumed > 0;
    }

    /**
     * @return true quand aucune activité de l'application n'est au premier plan
     */
    public boolean isBackground() {
        return !isForeground();
    }

    /**
     * @return true quand l'application a déjà une activité ouverte
     */
    public boolean isAppExist() {
        return mCreated > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mCreated++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mResumed++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mResumed = Math.max(0, mResumed - 1);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mCreated = Math.max(0, mCreated - 1);
    }
}
