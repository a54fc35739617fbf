package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.PerApp;

/**
 * Stand-in for Play Billing 1.x's {@code BillingClient} (int response codes): a store that answers
 * unpaid. Setup succeeds; SKU details come from the catalogue {@code standin/billing/catalogue.json}
 * (stubs resources); there are no purchases and no purchase history; a purchase flow ends as not
 * bought ({@code USER_CANCELED}, no purchases). Every answer comes on the main thread, as Play's do.
 * <p>Nothing in this class can be switched to paid from the app: only a test class placed in this
 * package among the tests ({@code src/test/java/com/android/billingclient/api/}) can call the
 * package-private {@link #setPaidForTests(boolean)} / {@link #addPurchaseForTests(String)}, and
 * that holds only for the running application (a new application — the next test — is unpaid).
 */
public class BillingClient {

    private static final String TAG = "BillingClient";
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int SERVICE_DISCONNECTED = -1;

    /** What the store holds for the user of one application: unpaid unless a test says so. */
    private static final class Store {
        boolean paid;
        final List<Purchase> owned = new ArrayList<>();
    }

    private static final PerApp<Store> STORE = new PerApp<>(Store::new);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class SkuType {
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(OK);
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final int code = ready ? OK : SERVICE_DISCONNECTED;
        final List<SkuDetails> details = new ArrayList<>();
        if (ready) {
            for (SkuDetails sku : catalogue()) {
                if (params.skus.contains(sku.getSku()) && sku.getType().equals(params.type)) details.add(sku);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(code, code == OK ? details : null);
            }
        });
    }

    /** Opens the (stand-in) purchase sheet: the flow ends as not bought, unless a test set the store to paid. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return SERVICE_DISCONNECTED;
        final List<Purchase> bought = new ArrayList<>();
        synchronized (STORE) {
            Store store = STORE.get();
            if (store.paid) {
                Purchase purchase = purchase(params.sku);
                store.owned.add(purchase);
                bought.add(purchase);
            }
        }
        Log.d(TAG, "purchase flow for " + params.sku + ": " + (bought.isEmpty() ? "not bought" : "bought"));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bought.isEmpty()) listener.onPurchasesUpdated(USER_CANCELED, null);
                else listener.onPurchasesUpdated(OK, bought);
            }
        });
        return OK;
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener responseListener) {
        final int code = ready ? OK : SERVICE_DISCONNECTED;
        final List<Purchase> history = ready ? owned() : null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onPurchaseHistoryResponse(code, history);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(ready ? owned() : null);
    }

    private static List<Purchase> owned() {
        synchronized (STORE) {
            return new ArrayList<>(STORE.get().owned);
        }
    }

    /** Tests only (package-private): from now on, for the running application, purchase flows end bought. */
    static void setPaidForTests(boolean paid) {
        synchronized (STORE) {
            STORE.get().paid = paid;
        }
    }

    /** Tests only (package-private): the user of the running application already owns this SKU. */
    static Purchase addPurchaseForTests(String sku) {
        synchronized (STORE) {
            Purchase purchase = purchase(sku);
            STORE.get().owned.add(purchase);
            return purchase;
        }
    }

    private static Purchase purchase(String sku) {
        try {
            long now = System.currentTimeMillis();
            return new Purchase(new JSONObject()
                    .put("orderId", "GPA.STANDIN-" + now)
                    .put("productId", sku)
                    .put("purchaseTime", now)
                    .put("purchaseToken", "standin-token-" + now)
                    .put("autoRenewing", true)
                    .toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<SkuDetails> catalogue() {
        List<SkuDetails> skus = new ArrayList<>();
        try (Reader reader = new InputStreamReader(BillingClient.class.getResourceAsStream("/standin/billing/catalogue.json"), StandardCharsets.UTF_8)) {
            JsonArray entries = new JsonParser().parse(reader).getAsJsonArray();
            for (JsonElement entry : entries) skus.add(new SkuDetails(entry.getAsJsonObject()));
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot read the SKU catalogue", e);
        }
        return skus;
    }
}
