/*
 * Fetches the device's last known location through Google Play services and reports it to one
 * listener as a success flag and a text result. requestLocation either answers at once from a
 * static cache or a failed permission check, or builds a GoogleApiClient. In that case the
 * connection callbacks give the answer and then disconnect the client. Every failure empties the
 * cache, so a later request tries again.
 */
package tv.melsadex.adserver.playservices;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class LocationProvider implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{

    /**
     * Shared by all providers: a non-empty value is a previous success, and empty means none or a
     * failure.
     */
    private static String cachedLocation;
    private GoogleApiClient apiClient;
    private LocationResponseListener listener;

    public LocationProvider(LocationResponseListener locationResponseListener)
    {
        listener = locationResponseListener;
    }

    void requestLocation(Context context)
    {
        // A cached success is returned without creating an API client; the listener must be
        // non-null, as no check is made.
        if (!TextUtils.isEmpty(cachedLocation))
        {
            listener.onResponse(true, cachedLocation);

        }
        else if (context.getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", context.getPackageName()) != PackageManager.PERMISSION_GRANTED &&
                context.getPackageManager().checkPermission("android.permission.ACCESS_COARSE_LOCATION", context.getPackageName()) != PackageManager.PERMISSION_GRANTED)
        {
            // Reached only when neither fine nor coarse location permission is granted; either one
            // alone lets the request proceed.
            cachedLocation = "";
            listener.onResponse(false, "No permission");

        }
        else
        {
            // The answer comes later through onConnected, onConnectionFailed or
            // onConnectionSuspended, all registered on this object.
            apiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            apiClient.connect();
        }
    }

    /**
     * Unregisters both callbacks before disconnecting, so this provider gets no further calls.
     * Does nothing if no client was built.
     */
    private void disconnectClient()
    {
        if (apiClient != null)
        {
            apiClient.unregisterConnectionCallbacks(this);
            apiClient.unregisterConnectionFailedListener(this);
            apiClient.disconnect();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle)
    {
        try
        {
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            if (lastLocation != null)
            {
                // Joins the two doubles with a comma, e.g. latitude 48.5 and longitude 2.25 give
                // "48.5,2.25".
                cachedLocation = lastLocation.getLatitude() + "," + lastLocation.getLongitude();
                listener.onResponse(true, cachedLocation);

            }
            else
            {
                cachedLocation = "";
                listener.onResponse(false, "Null location");

            }
        }
        catch (Throwable t)
        {
            // Any throwable from the lookup becomes a failure carrying its text, and the client is
            // still disconnected below.
            cachedLocation = "";
            listener.onResponse(false, "Exception " + t.toString());

        }
        disconnectClient();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {
        cachedLocation = "";
        listener.onResponse(false, "Connection failed");
        disconnectClient();
    }

    @Override
    public void onConnectionSuspended(int i)
    {
        cachedLocation = "";
        listener.onResponse(false, "Connection suspended");
        disconnectClient();
    }

    public interface LocationResponseListener
    {
        void onResponse(boolean success, String result);
    }
}
