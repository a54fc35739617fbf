/*
 * Holds the current Profil in a static field and mirrors it into a private SharedPreferences file.
 * getProfil(ctx) rebuilds the profile from that file when the field is empty, refreshProfil and
 * saveProfil replace it and write its fields back, and disconnect clears both. getProfil() without
 * a context returns only what is already in memory, which is null before anything has been loaded
 * or set.
 */
package com.zenlano.lib.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlano.lib.objects.Profil;
import com.zenlano.lib.tools.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfilManager {

    private static Profil INSTANCE = null;
    private static final String MY_PREFS_NAME = "ProfilFile";

    public static Profil getProfil(Context ctx) {
        if (INSTANCE == null)
            restoreCacheProfil(ctx);
        return INSTANCE;
    }

    public static Profil getProfil() {
        return INSTANCE;
    }

    public static void refreshProfil(Context ctx, JSONObject data) {
        INSTANCE = new Profil(data);
        saveCacheProfil(ctx);
    }

    /**
     * Malformed JSON is only printed, leaving the current profile and cache unchanged.
     */
    public static void refreshProfil(Context ctx, String data) {
        try {
            refreshProfil(ctx, new JSONObject(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Clears the in-memory profile and the cache, then calls Utils to mark the user disconnected
     * and to pass null tags.
     */
    public static void disconnect(Context ctx) {
        INSTANCE = null;
        deleteCacheProfil(ctx);
        Utils.setUserDisconnected(ctx);

        Utils.userTags(ctx, null);
    }


    /**
     * Requires INSTANCE to be non-null. The subscription keys are written only when a subscription
     * exists, so otherwise their earlier values stay in the file. apply() commits the edits
     * asynchronously.
     */
    private static void saveCacheProfil(Context ctx) {
        SharedPreferences sharedPref = ctx.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("gender", INSTANCE.getGender());
        editor.putString("lastName", INSTANCE.getLastName());
        editor.putString("firstName", INSTANCE.getFirstName());
        editor.putString("email", INSTANCE.getEmail());
        editor.putString("customerId", INSTANCE.getCustomerId());
        editor.putBoolean("optinPart", INSTANCE.isOptinPart());
        editor.putBoolean("optinAutoPromo", INSTANCE.isOptinAutoPromo());
        editor.putBoolean("premium", INSTANCE.isPremium());
        editor.putString("emailHash", INSTANCE.getEmailHash());
        editor.putString("pseudo", INSTANCE.getPseudo());
        editor.putString("country", INSTANCE.getCountry());

        if(INSTANCE.getSubscription() != null) {
            editor.putString("name", INSTANCE.getSubscription().getName());
            editor.putString("type", INSTANCE.getSubscription().getType());
            editor.putString("startDate", INSTANCE.getSubscription().getStartDate());
            editor.putString("endDate", INSTANCE.getSubscription().getEndDate());
        }
        editor.apply();
    }


    private static void restoreCacheProfil(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        INSTANCE = new Profil(prefs);
    }


    /**
     * Resets every key that saveCacheProfil writes, including the subscription keys, to null or
     * false.
     */
    private static void deleteCacheProfil(Context ctx) {
        SharedPreferences sharedPref = ctx.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("gender", null);
        editor.putString("lastName", null);
        editor.putString("firstName", null);
        editor.putString("email", null);
        editor.putString("customerId", null);
        editor.putBoolean("optinPart", false);
        editor.putBoolean("optinAutoPromo", false);
        editor.putBoolean("premium", false);
        editor.putString("emailHash", null);
        editor.putString("pseudo", null);
        editor.putString("country", null);
        editor.putString("name", null);
        editor.putString("type", null);
        editor.putString("startDate", null);
        editor.putString("endDate", null);
        editor.apply();
    }

    /**
     * Makes the given object the current profile and persists it.
     */
    public static void saveProfil(Context ctx, Profil profil) {
        INSTANCE = profil;
        saveCacheProfil(ctx);
    }
}
