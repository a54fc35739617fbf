/*
 * Logs a customer in with two chained POST calls: the email and password go to the login URL, and
 * the tokens in the answer are stored. The profile is then fetched with the new token and handed
 * to ProfilManager. onSuccess comes only after the profile step, and each failure branch calls
 * onError with displaySnackBar true.
 */
package com.zenlano.lib.webservices.services;

import android.app.Activity;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenlano.lib.managers.ProfilManager;
import com.zenlano.lib.managers.TagsManager;
import com.zenlano.lib.tools.Parser;
import com.zenlano.lib.tools.Utils;
import com.zenlano.lib.webservices.listeners.WebserviceCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connexion au compte client: the credentials give the token and the refresh token (stored),
 * then the profile is read and kept by {@link ProfilManager}. Errors come back with the Volley
 * error of the call (401: bad credentials, 400: {"violations":[…]} on the fields
 * "username"/"password").
 */
public class LoginService {

    public static final String TAG = LoginService.class.getSimpleName();

    public static final String URL_LOGIN = "https://api-customer.news.example/api/user/login";

    public static void execute(final Activity activity, final String email, String password, final WebserviceCallback callback) {
        JSONObject body = new JSONObject();
        // An exception here is only logged, and the request is sent with whatever body was built.
        try {
            body.put("username", email);
            body.put("password", password);
        } catch (JSONException e) {
            Log.e(TAG, "execute: ", e);
        }

        // The last argument is null because no token exists yet, whereas the profile call passes
        // the user token.
        Parser.postJSONWithHeader(URL_LOGIN, body, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Utils.setUserCredentials(activity, response);
                } catch (JSONException e) {
                    Log.e(TAG, "Erreur lors de la lecture des jetons", e);
                    // An unreadable token answer is wrapped in a VolleyError, so callers still get
                    // a non-null error.
                    callback.onError(true, new VolleyError(e));
                    return;
                }
                // Must follow setUserCredentials, since refreshProfil reads the token back through
                // Utils.getUserToken.
                refreshProfil(activity, email, callback);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Parser.displayError(error);
                callback.onError(true, error);
            }
        }, null);
    }

    private static void refreshProfil(final Activity activity, final String email, final WebserviceCallback callback) {
        Parser.postJSONWithHeader(ChService.URL_PROFILE, new JSONObject(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ProfilManager.refreshProfil(activity, response);
                // The email is carried over from execute only for this call.
                Utils.userTags(activity, email);
                TagsManager.amplitudeSendEvent(TagsManager.AMPLITUDE_LOGIN_SUCCESS);
                callback.onSuccess();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Parser.displayError(error);
                // Sans profil, la connexion n'est pas gardée
                ProfilManager.disconnect(activity);
                callback.onError(true, error);
            }
        }, Utils.getUserToken(activity));
    }
}
