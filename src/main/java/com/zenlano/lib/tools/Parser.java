package com.zenlano.lib.tools;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zenlano.lib.App;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Accès réseau de l'application : toutes les requêtes Volley passent par ici
 * (une file unique sur le contexte de l'application, et son cache).
 */
public class Parser {

    public static final String TAG = Parser.class.getSimpleName();

    /**
     * Réglage (propriété système, vide par défaut) qui redirige les hôtes du backend :
     * https://HOTE/CHEMIN?Q devient ${backend.url}/HOTE/CHEMIN?Q
     */
    public static final String BACKEND_URL = "backend.url";

    private static RequestQueue mRequestQueue = null;

    // Application de la file : une nouvelle instance d'App a sa propre file
    private static App mQueueApp = null;

    public static synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null || mQueueApp != App.getInstance()) {
            if (mRequestQueue != null) {
                mRequestQueue.stop();
            }
            mQueueApp = App.getInstance();
            mRequestQueue = Volley.newRequestQueue(mQueueApp.getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Adresse réellement appelée pour une url du backend (réglage backend.url)
     */
    public static String backendUrl(String url) {
        String base = System.getProperty(BACKEND_URL, "");
        return base.isEmpty() || url == null || !url.matches("^https?://.*") ? url : url.replaceFirst("^https?://", base + "/");
    }

    /**
     * GET d'un objet JSON
     * @param url url appelée
     * @param shouldCache true pour garder la réponse dans le cache (voir {@link #getCache(String)})
     */
    public static void getJsonObjectFromServer(String url, boolean shouldCache, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Log.d(TAG, "getJsonObjectFromServer url: " + url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, backendUrl(url), null, listener, errorListener);
        addRequest(request, url, shouldCache);
    }

    /**
     * GET d'une réponse texte
     */
    public static void getStringFromServer(String url, boolean shouldCache, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Log.d(TAG, "getStringFromServer url: " + url);
        StringRequest request = new StringRequest(Request.Method.GET, backendUrl(url), listener, errorListener);
        addRequest(request, url, shouldCache);
    }

    /**
     * POST d'un corps JSON, avec le jeton de l'utilisateur quand il y en a un
     * @param token jeton (en-tête Authorization: Bearer), null ou vide pour aucun
     */
    public static void postJSONWithHeader(String url, final JSONObject body, Response.Listener<String> listener, Response.ErrorListener errorListener, final String token) {
        StringRequest request = new StringRequest(Request.Method.POST, backendUrl(url), listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return bearerHeaders(token);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
            }
        };
        addRequest(request, url, false);
    }

    /**
     * POST d'un formulaire, avec le jeton de l'utilisateur quand il y en a un
     */
    public static void postWithHeader(String url, final Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener, final String token) {
        StringRequest request = new StringRequest(Request.Method.POST, backendUrl(url), listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return bearerHeaders(token);
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        addRequest(request, url, false);
    }

    /**
     * PUT d'un corps JSON avec les en-têtes donnés
     */
    public static void putJSONWithHeader(String url, final JSONObject body, final Map<String, String> headers, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        StringRequest request = new StringRequest(Request.Method.PUT, backendUrl(url), listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers == null ? new HashMap<String, String>() : headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
            }
        };
        addRequest(request, url, false);
    }

    /**
     * Dernière réponse gardée en cache pour l'url, ou null
     */
    public static Cache.Entry getCache(String url) {
        return getRequestQueue().getCache().get(backendUrl(url));
    }

    /**
     * Annule les requêtes en cours pour l'url
     */
    public static void cancelRequest(String url) {
        if (url != null) {
            getRequestQueue().cancelAll(url);
        }
    }

    public static void displayError(VolleyError error) {
        if (error == null) {
            return;
        }
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            Log.e(TAG, "Erreur webservice " + response.statusCode + " : " + new String(response.data, StandardCharsets.UTF_8));
        } else {
            Log.e(TAG, "Erreur webservice : " + error);
        }
    }

    private static Map<String, String> bearerHeaders(String token) {
        Map<String, String> headers = new HashMap<>();
        if (token != null && !token.isEmpty()) {
            headers.put("Authorization", "Bearer " + token);
        }
        return headers;
    }

    private static void addRequest(Request<?> request, String tag, boolean shouldCache) {
        request.setTag(tag);
        request.setShouldCache(shouldCache);
        getRequestQueue().add(request);
    }
}
