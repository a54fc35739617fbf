/*
 * Sends locally stored purchases to the backend one at a time, in list order. onHandleIntent loads
 * the list and starts syncPurchase at index 0. Each Volley callback then calls syncPurchase again
 * for the next index, so the list and context fields are shared across the chain of callbacks. On
 * success, subscribe and attach entries are kept and marked synced, while other actions are
 * dropped from the list.
 */
package com.zenlano.lib.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenlano.lib.App;
import com.zenlano.lib.managers.InAppPurchaseManager;
import com.zenlano.lib.managers.ProfilManager;
import com.zenlano.lib.tools.Parser;
import com.zenlano.lib.tools.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncLocalPurchaseWithBackend extends IntentService {

    Context context;
    List<InAppPurchaseManager.LocalPurchase> localPurchases;

    public SyncLocalPurchaseWithBackend() {
        super("SyncLocalPurchaseWithBackend");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        localPurchases = Utils.getLocalPurchases(this);
        // Nothing is sent when no local purchases are stored; otherwise the chain starts at the
        // first entry.
        if(localPurchases != null && !localPurchases.isEmpty()) {
            context = this;
            syncPurchase(0);
        }
    }

    /**
     * Envoi de l'achat local sur le backend, puis des achats suivants
     *
     */
    private void syncPurchase(final int position) {
        final InAppPurchaseManager.LocalPurchase localPurchase = localPurchases.get(position);
        // Entries already synced are skipped, and the chain moves on to the next index.
        if(!localPurchase.mSynced) {
            Log.d("SyncLocalBackService", "localPurchase needs to be synced");
            String typeUrl;
            String userUrl;

            // Builds "/<userUrl>/<typeUrl>": subscribe while connected gives "/user/subscribe",
            // unsubscribe while disconnected gives "/mobile/unsubscribe", and attach always gives
            // "/mobile/subscription/attachment".
            if("attach".equalsIgnoreCase(localPurchase.mSyncToPerform)) {
                typeUrl = "subscription/attachment";
                userUrl = "mobile";
            } else {
                if("subscribe".equalsIgnoreCase(localPurchase.mSyncToPerform)) {
                    typeUrl = "subscribe";
                } else {
                    typeUrl = "unsubscribe";
                }

                if (Utils.isUserConnected(this))
                    userUrl = "user";
                else
                    userUrl = "mobile";
            }

            String param = "/" + userUrl + "/" + typeUrl;
            JSONObject jsonObject = new JSONObject();
            try {
                // The order id is sent as mobileCustomerId for attach, as customerId for other
                // actions on the mobile path, and left out on the user path; only subscribe adds
                // startDate.
                if("attach".equalsIgnoreCase(localPurchase.mSyncToPerform)) {
                    jsonObject.put("mobileCustomerId", localPurchase.getmPurchaseOrderId());
                } else if(!"user".equalsIgnoreCase(userUrl)) {
                    jsonObject.put("customerId", localPurchase.getmPurchaseOrderId());
                }
                if("subscribe".equalsIgnoreCase(localPurchase.mSyncToPerform)) {
                    jsonObject.put("startDate", localPurchase.getmPurchaseTime());
                }
            } catch (JSONException e) {
                // A JSON error is only logged, and the request still goes out with whatever fields
                // were set.
                Log.e("SyncLocalPurchaseWith", "syncPurchase: ", e);
            }
            Parser.postJSONWithHeader("https://api-customer.news.example/api" + param, jsonObject, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if("subscribe".equalsIgnoreCase(localPurchase.mSyncToPerform) ||
                            "attach".equalsIgnoreCase(localPurchase.mSyncToPerform)) {
                        // For example, with [A subscribe, B unsubscribe], A's success gives [B, A
                        // synced] and index 0 now handles B. B's success gives [A], index 0 sees A
                        // as synced, and since 1 < 1 is false the chain ends.
                        localPurchases.remove(localPurchase);
                        localPurchase.mSynced = true;
                        localPurchases.add(localPurchase);
                    }
                    else {
                        localPurchases.remove(position);
                    }

                    if("subscribe".equalsIgnoreCase(localPurchase.mSyncToPerform)) {
                        // Only a successful subscribe is reported to Adjust, with the SKU price
                        // and currency as revenue and the order id attached.
                        AdjustEvent adjustEvent = new AdjustEvent(App.getInstance().getValue("visited_LP_payment"));
                        adjustEvent.setRevenue(Utils.getSkuDetailsPrice(context), Utils.getSkuDetailsCurrency(context));
                        adjustEvent.setOrderId(localPurchase.getmPurchaseOrderId());
                        Adjust.trackEvent(adjustEvent);
                    }

                    if(Utils.isUserConnected(SyncLocalPurchaseWithBackend.this)) {
                        ProfilManager.refreshProfil(context, response);
                    }
                    // The list is saved after every success, so earlier progress is kept even if
                    // later requests fail.
                    Utils.setLocalPurchases(getApplicationContext(), localPurchases);

                    // l'achat a quitté cette position (déplacé en fin de liste ou retiré) : le suivant est maintenant ici
                    if(position < localPurchases.size())
                        syncPurchase(position);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("SyncLocalBackService", "3");
                    if(error != null) {
                        Log.d("SyncLocalBackService", "ERROR   " + error.getMessage() + "   " + error.getLocalizedMessage()+ "   " +
                                (error.networkResponse != null ? error.networkResponse.statusCode : ""));
                    }
                    // A failed request leaves its entry unsynced in the list, and the chain skips
                    // ahead to the next index.
                    if(position + 1 < localPurchases.size())
                        syncPurchase(position + 1);
                }
            }, Utils.getUserToken(getApplicationContext()));
        } else if(position + 1 < localPurchases.size()) {
            syncPurchase(position + 1);
        }
    }
}
