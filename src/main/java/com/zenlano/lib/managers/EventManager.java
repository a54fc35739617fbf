package com.zenlano.lib.managers;

import com.zenlano.lib.objects.EventInfeed;

import java.util.Observable;

/**
 * Manager permettant de notifier aux observateurs
 * l'évènement en cours.
 */
public class EventManager extends Observable {


    public static final String TAG = EventManager.class.getSimpleName();
	
	private static EventManager mInstance = null;
	

	public EventInfeed mEvent = new EventInfeed();
	
	/**
	 * Used to get the event manager.
	 */
	public static EventManager getInstance() {
		if (mInstance == null) {
			mInstance = new EventManager();
		}
		return mInstance;
	}
	
	private static void destroyInstance() {
        mInstance = null;
    }

    public void onDestroy() {
    	mEvent = null;
        destroyInstance();
    }

    /**
     * On notifie une modification.
     */
    public void notifyChanged() {
        setChanged();
        notifyObservers();
    }

    /**
     * On remplace l'évènement en cours
     * et on notifie les observateurs.
     */
    public void changeEventValues(final EventInfeed bean) {
        mEvent = bean;
        notifyChanged();
    }
	
}
