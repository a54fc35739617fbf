package tv.melsadex.adserver.playservices;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Plays the device's Google Play services under Robolectric: answers an advertising id. */
@Implements(AdvertisingIdClient.class)
public class ShadowAdvertisingIdClient {

    public static final String ID = "38400000-8cf0-11bd-b23e-10b96e40000d";

    @Implementation
    protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        return new AdvertisingIdClient.Info(ID, false);
    }
}
