/*
 * Gathers two parameters that arrive asynchronously, the advertising ID and the device location,
 * and tells a listener once both are known. load() starts an AsyncTask that reads the ID through
 * reflection on the Play services AdvertisingIdClient. It also asks LocationProvider for a
 * location, which replies through onResponse. Both results go into static fields shared by every
 * instance, so later instances reuse values already found.
 */
package tv.melsadex.adserver.playservices;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.logger.RemoteLog;

public class AsynchronousParameterManager implements LocationProvider.LocationResponseListener
{

    /**
     * Shared by all instances. Null means not fetched yet, empty means the lookup failed, and
     * anything else is the ID.
     */
    public static String sAdvertisingId;
    /**
     * Same states as sAdvertisingId; on success it holds the "latitude,longitude" text from
     * LocationProvider.
     */
    public static String sLocation;

    private Context mContext;
    private ParametersAvailableListener listener;

    public AsynchronousParameterManager(Context context, ParametersAvailableListener listener)
    {
        mContext = context;
        this.listener = listener;
    }


    /**
     * getMethod finds only public methods and treats a null paramTypes as no parameters. A null
     * target is used for static calls.
     */
    private Object invokeMethod(Class clazz,
                                String methodName,
                                Object target,
                                Class[] paramTypes,
                                Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
    {

        Method method = clazz.getMethod(methodName, paramTypes);
        return method.invoke(target, args);
    }

    private Object invokeOnObject(Object target,
                                  String methodName,
                                  Class[] paramTypes,
                                  Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
    {

        return invokeMethod(target.getClass(), methodName, target, paramTypes, args);
    }

    private Object invokeStaticMethod(String className,
                                      String methodName,
                                      Class[] paramTypes,
                                      Object... args)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
    {

        return invokeMethod(Class.forName(className), methodName, null, paramTypes, args);
    }

    /**
     * True once both lookups have finished, successful or not, because failures store empty
     * strings rather than null.
     */
    public boolean isAllRessourcesAvailable()
    {
        return sLocation != null && sAdvertisingId != null;

    }

    /**
     * Also demands a non-empty advertising ID; an empty location still passes.
     */
    public boolean isAllRessourcesValid()
    {
        return isAllRessourcesAvailable() && sAdvertisingId.isEmpty() == false;

    }

    private void notifyIfReady()
    {
        if (listener != null && isAllRessourcesAvailable())
        {
            listener.asynchronousParametersAvailable();
        }
    }

    /**
     * The advertising ID is refetched only while it is null, so a failed (empty) lookup is not
     * retried. The location is requested again whenever it is empty. When both are already set,
     * each branch calls notifyIfReady, so the listener is called twice.
     */
    public void load()
    {
        if (sAdvertisingId == null)
        {
            new AdvertisingIdTask().execute();
        }
        else
        {
            notifyIfReady();
        }

        if (TextUtils.isEmpty(sLocation))
        {
            requestLocation(mContext);
        }
        else
        {
            notifyIfReady();
        }


    }

    private class AdvertisingIdTask extends AsyncTask<Void, Void, String>
    {

        @Override
        protected String doInBackground(Void... params)
        {
            String advertisingId;
            // Runs off the main thread. Any Throwable, including ClassNotFoundException when the
            // ads identifier classes are absent, yields an empty ID instead of ending the task.
            try
            {
                Object advertisingInfo = fetchAdvertisingInfo(mContext);
                advertisingId = (String) invokeOnObject(advertisingInfo, "getId", null);

            }
            catch (Throwable t)
            {
                ConsoleLog.e("AsynchParameterManager", "Exception while getting AdvertisingId", t);
                advertisingId = "";
            }
            return advertisingId;
        }

        /**
         * Runs on the main thread. A null or empty result is stored as empty, so the ID still
         * counts as available for notifyIfReady.
         */
        @Override
        protected void onPostExecute(String advertisingId)
        {
            super.onPostExecute(advertisingId);
            if (!TextUtils.isEmpty(advertisingId))
            {
                ConsoleLog.i("AsynchParameterManager", "Advertising ID retrieved: " + advertisingId);
                sAdvertisingId = advertisingId;
            }
            else
            {
                ConsoleLog.e("AsynchParameterManager", "AdversitingId is not available");
                sAdvertisingId = "";
            }
            notifyIfReady();
        }
    }

    /**
     * A NoClassDefFoundError means the location classes are missing at runtime. It is reported as
     * a failure, so sLocation still ends up non-null.
     */
    private void requestLocation(Context context)
    {
        ConsoleLog.d("AsynchParameterManager", "getLocation");
        try
        {
            LocationProvider locationProvider = new LocationProvider(this);
            locationProvider.requestLocation(context);
        }
        catch (NoClassDefFoundError e)
        {
            onResponse(false, "No play services");
        }

    }

    private Object fetchAdvertisingInfo(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
    {
        return invokeStaticMethod("com.google.android.gms.ads.identifier.AdvertisingIdClient",
                "getAdvertisingIdInfo",
                new Class[] {Context.class},
                context);
    }

    @NonNull
    public static String getLocation()
    {
        return sLocation == null ? "" : sLocation;
    }

    @Override
    public void onResponse(boolean success, String result)
    {
        // The reason is sent as a loc-fail remote event, and any exception from sending is
        // swallowed. This ensures sLocation is still set to empty and the listener can be
        // notified.
        if (success)
        {
            sLocation = result;
            ConsoleLog.i("AsynchParameterManager", "Location received : "+ sLocation);
        }
        else
        {
            try {
                RemoteLog.getInstance().sendEvent("loc-fail", false, result);
            }
            catch (Exception exp) {
                ConsoleLog.e("AsynchParameterManager", "Fail to send event log");
            }

            ConsoleLog.e("AsynchParameterManager", "Fail to retrieve location");
            sLocation = "";
        }
        notifyIfReady();
    }

    public interface ParametersAvailableListener
    {
        void asynchronousParametersAvailable();
    }

}
