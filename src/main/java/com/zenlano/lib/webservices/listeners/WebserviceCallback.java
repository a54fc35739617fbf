package com.zenlano.lib.webservices.listeners;

import com.android.volley.VolleyError;

/**
 * Retour d'un appel aux webservices du compte client
 */
public interface WebserviceCallback {

    void onSuccess();

    /**
     * @param displaySnackBar true quand l'écran doit signaler l'erreur à l'utilisateur
     * @param error           erreur Volley reçue
     */
    void onError(boolean displaySnackBar, VolleyError error);
}
