/*
 * Holds the event names and property keys used for Amplitude analytics, and sends user properties
 * and events to Amplitude. Each method sends only when the remote config flag
 * "and_amplitude_enabled" is true.
 */
package com.zenlano.lib.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;
import com.zenlano.lib.App;
import com.zenlano.lib.tools.Utils;

import org.json.JSONObject;

public class TagsManager {


    /**
     * Event names passed to amplitudeSendEvent or amplitudeSendEventWithProperties; their text is
     * what Amplitude records as the event name.
     */
    public static final String AMPLITUDE_LAUNCH_APP = "Lancement app";
    public static final String AMPLITUDE_FIRST_LAUNCH_APP = "Premier lancement app";
    public static final String AMPLITUDE_SUBSCRIBE_OFFER = "Offre abonnement";
    public static final String AMPLITUDE_SUBSCRIBE_SUCCESS = "Succès abonnement";
    public static final String AMPLITUDE_REGISTER_CONFIRM = "Confirmation inscription";
    public static final String AMPLITUDE_REGISTER_SUCCESS = "Succès inscription";
    public static final String AMPLITUDE_LOGIN_SUCCESS = "Succès connexion";

    public static final String AMPLITUDE_PAGE_REGISTER = "Formulaire inscription";
    public static final String AMPLITUDE_LOGIN_PAGE = "Formulaire connexion";
    public static final String AMPLITUDE_ACCOUNT_PAGE = "Compte utilisateur";
    public static final String AMPLITUDE_OFFER_PAGE = "Home abonnement";

    public static final String AMPLITUDE_BILLING_SUCCESS = "Succès paiement";
    public static final String AMPLITUDE_PAPER_PAGE_REGISTER = "Rattachement papier inscription";
    public static final String AMPLITUDE_PAPER_PAGE_CHECK = "Rattachement papier vérification/activation";
    public static final String AMPLITUDE_PAPER_ATTACHMENT = "Succès rattachement papier";


    /**
     * Keys and values for event properties objects, as opposed to the event names above.
     */
    public static final String AMPLITUDE_EVENT_ID = "ID produit";

    public static final String AMPLITUDE_EVENT_TYPE_SUBSCRIBE = "Type abonnement";
    public static final String AMPLITUDE_EVENT_TYPE_CONNECTION = "Type de connexion";

    public static final String AMPLITUDE_EVENT_TYPE_ACCOUNT = "Type de compte";
    public static final String AMPLITUDE_VALUE_STANDARD = "standard";

    public static final String AMPLITUDE_VALUE_MOBILE = "digital-mobile";


    /**
     * The email becomes the Amplitude user id. The identify call then sets four user properties
     * from login state, subscriber id, premium state and notification preference.
     */
    public static void amplitudeSetUserProperties(Context context, String email){
        // Returns without sending when there is no remote config object.
        if(App.getRemoteConfig() != null && App.getRemoteConfig().getBoolean("and_amplitude_enabled")) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
            // Notifications count as on when the preference was never stored.
            boolean isNotif = sharedPreferences.getBoolean("notifications", true);

            String idAbo = null;
            // Without a loaded profile, the subscriber id property is set to null.
            if(ProfilManager.getProfil() != null)
                idAbo = ProfilManager.getProfil().getCustomerId();

            Amplitude.getInstance().setUserId(email);
            Identify identify = new Identify()
                    .set("Connexion", Utils.isUserConnected(context) ? "oui" : "non")
                    .set("Id abonné", idAbo)
                    .set("Abonnement", Utils.isPremium(context)?"abonne":"non abonne")
                    .set("Notifications", isNotif?"on":"off");
            Amplitude.getInstance().identify(identify);
        }
    }

    public static void amplitudeSendEvent(String eventName){
        if(App.getRemoteConfig().getBoolean("and_amplitude_enabled")) {
            Amplitude.getInstance().logEvent(eventName);
        }
    }

    /**
     * The properties object goes to Amplitude as given; callers build it with keys such as
     * AMPLITUDE_EVENT_ID.
     */
    public static void amplitudeSendEventWithProperties(String eventName, JSONObject properties){
        if(App.getRemoteConfig().getBoolean("and_amplitude_enabled")) {
            Amplitude.getInstance().logEvent(eventName, properties);
        }
    }
}
