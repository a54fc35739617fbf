package com.zenlano.lib.webservices.services;

import android.app.Activity;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenlano.lib.managers.ProfilManager;
import com.zenlano.lib.tools.Parser;
import com.zenlano.lib.tools.Utils;
import com.zenlano.lib.webservices.listeners.WebserviceCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Customer hub ("CH") session check done before the home screen: when the user is logged in,
 * the session is renewed with the refresh token and the profile is read again. It always calls
 * back: onSuccess, or onError(true, …) when the session is refused (the user is logged out).
 */
public class ChService {

    public static final String TAG = ChService.class.getSimpleName();

    public static final String URL_REFRESH_TOKEN = "https://api-customer.news.example/api/token/refresh";
    public static final String URL_PROFILE = "https://api-customer.news.example/api/user/profile";

    public static void execute(final Activity activity, final WebserviceCallback callback) {
        if (!Utils.isUserConnected(activity)) {
            callback.onSuccess();
            return;
        }

        JSONObject body = new JSONObject();
        try {
            body.put("refresh_token", Utils.getUserRefreshToken(activity));
        } catch (JSONException e) {
            Log.e(TAG, "execute: ", e);
        }

        Parser.postJSONWithHeader(URL_REFRESH_TOKEN, body, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Utils.setUserCredentials(activity, response);
                } catch (JSONException e) {
                    Log.e(TAG, "Erreur lors de la lecture des jetons", e);
                    ProfilManager.disconnect(activity);
                    callback.onError(true, null);
                    return;
                }
                refreshProfil(activity, callback);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onSessionError(activity, callback, error);
            }
        }, null);
    }

    private static void refreshProfil(final Activity activity, final WebserviceCallback callback) {
        Parser.postJSONWithHeader(URL_PROFILE, new JSONObject(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ProfilManager.refreshProfil(activity, response);
                callback.onSuccess();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onSessionError(activity, callback, error);
            }
        }, Utils.getUserToken(activity));
    }

    private static void onSessionError(Activity activity, WebserviceCallback callback, VolleyError error) {
        Parser.displayError(error);
        if (error.networkResponse != null && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
            // Session refused: the user is logged out and told so
            ProfilManager.disconnect(activity);
            callback.onError(true, error);
        } else {
            // No answer: the session is kept
            callback.onError(false, error);
        }
    }
}
