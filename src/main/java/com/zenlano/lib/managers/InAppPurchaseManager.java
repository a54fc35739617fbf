/*
 * Wraps the Play Billing client for one activity. A shared instance gets a new client on each
 * getInstance call, and each public query opens a connection through setConnection, runs one
 * request in its success branch, and ends the connection with disconnectFromPLayBilling once the
 * result is handled. Purchase results arrive through the client's listener, which forwards them to
 * the callback stored by makePurchase, so that listener relies on makePurchase having run first.
 * The subscription sync compares Play's active subscription SKUs with a list of LocalPurchase
 * records, flags, renews or adds entries, and passes the list to Utils.setLocalPurchases.
 */
package com.zenlano.lib.managers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zenlano.lib.listener.hasAlreadyPurchaseListener;
import com.zenlano.lib.tools.DateUtils;
import com.zenlano.lib.tools.PurchaseUtils;
import com.zenlano.lib.tools.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

public class InAppPurchaseManager {

    private static final String TAG = InAppPurchaseManager.class.getSimpleName();
    /**
     * Replaced on each getInstance call; if building throws, the previous client (or null) stays
     * in place.
     */
    private BillingClient mBillingClient;
    private Activity mActivity;
    /**
     * Target of the purchases listener built in setBillingClient; only makePurchase assigns it.
     */
    private PurchaseResultCallback mCallback;
    private static InAppPurchaseManager mInstance;

    /**
     * Builds a new client bound to the given activity. Its listener reports a zero response code
     * with a non-null list as success and anything else as failure with that code, then ends the
     * connection after either outcome.
     */
    private void setBillingClient(Activity activity) {
        mActivity = activity;
        PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                if (responseCode == 0 && purchases != null) {
                    mCallback.success(purchases);
                } else {
                    mCallback.failure(responseCode);
                }
                disconnectFromPLayBilling();
            }
        };
        try {
            // A RuntimeException from the builder is logged and swallowed.
            mBillingClient = BillingClient.newBuilder(activity).setListener(mPurchasesUpdatedListener).build();
        } catch (RuntimeException e) {
            Log.e(TAG, "setBillingClient: ", e);
        }
    }

    /**
     * Creates the shared instance once but rebinds it to the given activity on every call, so the
     * latest caller's activity is the one used for billing flows, saving local purchases and store
     * redirects.
     */
    public static InAppPurchaseManager getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new InAppPurchaseManager();
        }
        mInstance.setBillingClient(activity);
        return mInstance;
    }

    /**
     * Starts a connection only when a client exists and is not already ready; in every other case
     * failure runs at once without contacting the service. Setup code 0 maps to success and any
     * other code to failure, while a later service disconnect is ignored.
     */
    private void setConnection(final ResultCallback callback) {

        if (mBillingClient != null && !mBillingClient.isReady()) {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(int billingResponseCode) {
                    if (billingResponseCode == 0) {
                        callback.success();
                    } else {
                        callback.failure();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        } else {
            callback.failure();
        }
    }

    private void disconnectFromPLayBilling() {
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }
    }

    /**
     * Fetches store details for the given product ids and type. On a zero response the connection
     * is closed before the list reaches the caller, and a connection failure is reported with
     * response code 0.
     */
    public void getAvailablePurchasesDetails(final List<String> purchasesIds, final String productType, final SkuDetailsCallback callback) {
        setConnection(new ResultCallback() {
            @Override
            public void success() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(purchasesIds).setType(productType);
                mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        if (responseCode == 0) {
                            disconnectFromPLayBilling();
                            callback.success(skuDetailsList);
                        }
                    }
                });
            }

            @Override
            public void failure() {
                callback.failure(0);
                disconnectFromPLayBilling();
            }
        });
    }

    /**
     * Stores resultCallback before launching the flow because the outcome comes back later through
     * the client's purchases listener, not from launchBillingFlow. A connection failure reports
     * code 0 directly.
     */
    public void makePurchase(final String productId, final String productType, final PurchaseResultCallback resultCallback) {
        setConnection(new ResultCallback() {
            @Override
            public void success() {
                mCallback = resultCallback;
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setSku(productId).setType(productType);
                mBillingClient.launchBillingFlow(mActivity, builder.build());
            }

            @Override
            public void failure() {
                resultCallback.failure(0);
            }
        });
    }

    /**
     * Passes the caller's listener straight to the history query, so that listener receives the
     * raw result and must end the connection itself. On connection failure the listener is never
     * called.
     */
    public void retrieveHistoryPurchases(final String productType, final PurchaseHistoryResponseListener callback) {

        setConnection(new ResultCallback() {
            @Override
            public void success() {
                mBillingClient.queryPurchaseHistoryAsync(productType, callback);
            }

            @Override
            public void failure() {
                Log.w(TAG, "failure: ");
                disconnectFromPLayBilling();
            }
        });
    }

    /**
     * Answers true when any purchase of the given type in the history has a product id equal to
     * id, as read by PurchaseUtils from the purchase's original JSON. An error code, a null
     * history or an empty history answers false. id must be non-null because equals is called on
     * it.
     */
    public void hasAlreadyPurchase(final String id, final String productType, final hasAlreadyPurchaseListener listener) {
        retrieveHistoryPurchases(productType, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList) {
                // Closes the connection opened through retrieveHistoryPurchases before the result
                // is inspected.
                disconnectFromPLayBilling();
                if (responseCode == 0
                        && purchasesList != null && !purchasesList.isEmpty()) {
                    for (Purchase purchase : purchasesList) {
                        if (id.equals(PurchaseUtils.getProductId(purchase.getOriginalJson()))) {
                            listener.hasAlreadyPurchase(true);
                            return;
                        }
                    }
                    listener.hasAlreadyPurchase(false);
                } else {
                    listener.hasAlreadyPurchase(false);
                }
            }
        });
    }

    /**
     * Reports success as soon as one subscription purchase returned by queryPurchases is
     * auto-renewing. It reports failure when none is or when the connection fails.
     */
    public void hasActiveSubscription(final ResultCallback callback) {
        setConnection(new ResultCallback() {
            @Override
            public void success() {
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                List<Purchase> purchases = purchasesResult.getPurchasesList();
                for (Purchase purchase : purchases) {
                    if (purchase.isAutoRenewing()) {
                        disconnectFromPLayBilling();
                        callback.success();
                        return;
                    }
                }
                disconnectFromPLayBilling();
                callback.failure();
            }

            @Override
            public void failure() {
                callback.failure();
                disconnectFromPLayBilling();
            }
        });

    }

    /**
     * Reconciles stored subscriptions with Play's current ones by SKU, then saves the list and
     * reports success. A null purchase list from Play reports failure without saving.
     * localPurchases is changed in place, so the caller must pass a mutable list.
     */
    public void hasActiveSubscription(final List<LocalPurchase> localPurchases, final ResultCallback callback) {
        Log.e("InAppPurchaseManager", "1 : hasActiveSubscription: localPurchases: " + localPurchases.toString());

        setConnection(new ResultCallback() {
            @Override
            public void success() {
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                List<Purchase> purchases = purchasesResult.getPurchasesList();
                if (purchases != null) {
                    Log.e("InAppPurchaseManager", "2 : success: purchases: " + purchases);
                    List<String> activeSubs = new ArrayList<>();
                    for (Purchase purchase : purchases) {
                        activeSubs.add(purchase.getSku());
                    }
                    List<String> localActiveSubs = new ArrayList<>();
                    for (LocalPurchase purchase : localPurchases) {
                        localActiveSubs.add(purchase.mPurchaseId);
                    }
                    // Example: Play has A and B and local has B and C, so subsToAdd is [A] and
                    // subToRemove is [C].
                    List<String> subsToAdd = new ArrayList<>(activeSubs);
                    subsToAdd.removeAll(localActiveSubs);

                    List<String> subToRemove = new ArrayList<>(localActiveSubs);
                    subToRemove.removeAll(activeSubs);

                    // Entries no longer on Play are marked unsynced with the unsubscribe action.
                    // The rest, B in the example, go through renewDates so an expired monthly
                    // period rolls forward.
                    ListIterator<LocalPurchase> purchaseListIterator = localPurchases.listIterator();
                    while (purchaseListIterator.hasNext()) {
                        LocalPurchase localPurchase = purchaseListIterator.next();
                        if (subToRemove.contains(localPurchase.mPurchaseId)) {
                            localPurchase.mSynced = false;
                            localPurchase.mSyncToPerform = "unsubscribe";
                        } else {
                            localPurchase.renewDates();
                        }
                    }
                    // Loops over purchases rather than subsToAdd to get each new SKU's purchase
                    // time and order id. The new record starts unsynced, and its constructor sets
                    // the subscribe action.
                    for (Purchase purchase : purchases) {
                        if (subsToAdd.contains(purchase.getSku())) {
                            localPurchases.add(new LocalPurchase(purchase.getSku(), false, purchase.getPurchaseTime(), purchase.getOrderId()));
                        }
                    }

                    Log.e("InAppPurchaseManager", "3 : success: localPurchases: " + localPurchases.toString());

                    Utils.setLocalPurchases(mActivity, localPurchases);
                    disconnectFromPLayBilling();
                    callback.success();
                } else {
                    Log.e("InAppPurchaseManager", "2 : Failure: purchases: null");
                    disconnectFromPLayBilling();
                    callback.failure();
                }
            }

            @Override
            public void failure() {
                callback.failure();
                disconnectFromPLayBilling();
            }
        });

    }

    /**
     * Marks every entry unsynced with the attach action and saves the whole list, using the
     * activity from the latest getInstance call.
     */
    public void setLocalPurchasesToAttach(List<LocalPurchase> localPurchases) {
        ListIterator<LocalPurchase> purchaseListIterator = localPurchases.listIterator();
        while (purchaseListIterator.hasNext()) {
            LocalPurchase localPurchase = purchaseListIterator.next();
            localPurchase.mSynced = false;
            localPurchase.mSyncToPerform = "attach";
        }

        Utils.setLocalPurchases(mActivity, localPurchases);
    }

    /**
     * Opens Google Play's subscription management page through a view intent started from the
     * bound activity.
     */
    public void redirectToPlaystoreSubscriptions() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
        mActivity.startActivity(browserIntent);
    }

    public interface PurchaseResultCallback {

        void success(List<Purchase> purchases);

        void failure(int responseCode);
    }

    public interface SkuDetailsCallback {

        void success(List<SkuDetails> skuDetails);

        void failure(int responseCode);
    }

    public interface ResultCallback {
        void success();

        void failure();
    }

    /**
     * Stored record of one subscription. Its public sync state is read and written by the manager,
     * its calendars track the current monthly period, and its getters return dates formatted by
     * DateUtils.
     */
    public static class LocalPurchase {

        /**
         * mSyncToPerform holds one of these values, naming the sync the record still needs.
         */
        public static final String SYNC_TO_PERFORM_ATTACH = "attach";
        public static final String SYNC_TO_PERFORM_SUBSCRIBE = "subscribe";
        public static final String SYNC_TO_PERFORM_UNSUBSCRIBE = "unsubscribe";

        public String mPurchaseId;
        public boolean mSynced;
        public String mSyncToPerform;
        private Calendar mPurchaseTime;
        private Calendar mOriginalPurchaseTime;
        private Calendar mPurchaseExpiration;
        private String mPurchaseOrderId;

        public String getmPurchaseOrderId() {
            return mPurchaseOrderId;
        }

        public String getmOriginalPurchaseTime() {
            return DateUtils.formatDate(mOriginalPurchaseTime);
        }

        public String getmPurchaseTime() {
            return DateUtils.formatDate(mPurchaseTime);
        }

        public String getmPurchaseExpiration() {
            return DateUtils.formatDate(mPurchaseExpiration);
        }

        /**
         * Both purchase times start from the same timestamp and the expiration is one month later.
         * renewDates runs at once, so a purchase older than a month is moved forward and marked
         * for a subscribe sync.
         */
        public LocalPurchase(String purchasesId, boolean synced, long purchaseTimestamp, String purchaseOrderId) {
            this.mPurchaseId = purchasesId;
            this.mSynced = synced;
            this.mSyncToPerform = SYNC_TO_PERFORM_SUBSCRIBE;
            this.mPurchaseTime = createDateFromTimestamp(purchaseTimestamp);
            this.mOriginalPurchaseTime = createDateFromTimestamp(purchaseTimestamp);
            this.mPurchaseExpiration = setExpirationDate(this.mPurchaseTime);
            this.mPurchaseOrderId = purchaseOrderId;

            renewDates();
        }

        /**
         * Acts only once the current time is past the expiration. It moves the expiration through
         * renewExpirationDate, sets the purchase time one month before it, and marks the record
         * for a subscribe sync. mOriginalPurchaseTime is never changed.
         */
        void renewDates() {
            Calendar today = Calendar.getInstance(Locale.getDefault());
            if (today.after(mPurchaseExpiration)) {
                mPurchaseExpiration = renewExpirationDate(mPurchaseExpiration);
                mPurchaseTime = renewPurchaseDate(mPurchaseExpiration);

                mSynced = false;
                mSyncToPerform = SYNC_TO_PERFORM_SUBSCRIBE;
            }
        }

        /**
         * Keeps the day and time of from and takes the month from today. If that day is today's
         * day or later, the month is the current one; otherwise it is the next. Example: day 20
         * with today on day 25 gives 20 >= 25 false, so the month becomes today's month plus one.
         * A month value of 12 rolls into January through Calendar's default lenient mode.
         */
        Calendar renewExpirationDate(Calendar from) {
            Calendar expirationDate = cloneDate(from);
            Calendar today = Calendar.getInstance(Locale.getDefault());
            if (expirationDate.get(Calendar.DAY_OF_MONTH) >= today.get(Calendar.DAY_OF_MONTH)) {
                expirationDate.set(Calendar.MONTH, today.get(Calendar.MONTH));
            } else {
                expirationDate.set(Calendar.MONTH, today.get(Calendar.MONTH) + 1);
            }
            checkDayOfMonthValid(expirationDate);
            return expirationDate;
        }

        /**
         * Clamps the day to the month's last valid day when it exceeds it.
         */
        private void checkDayOfMonthValid (Calendar calendar) {
            if (calendar.get(Calendar.DAY_OF_MONTH) > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        }

        /**
         * Copies through the millisecond time so that changing the result leaves from untouched.
         */
        private Calendar cloneDate(Calendar from) {
            return createDateFromTimestamp(from.getTimeInMillis());
        }

        private Calendar createDateFromTimestamp(long timeInMilli) {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTimeInMillis(timeInMilli);
            return calendar;
        }

        /**
         * Calendar.add moves the month while keeping the day, so day 15 becomes day 15 of the
         * following month.
         */
        private Calendar setExpirationDate(Calendar from) {
            Calendar expirationDate = cloneDate(from);
            expirationDate.add(Calendar.MONTH, 1);
            checkDayOfMonthValid(expirationDate);
            return expirationDate;
        }

        /**
         * Start of the period that ends at from, one month earlier.
         */
        private Calendar renewPurchaseDate(Calendar from) {
            Calendar purchaseTime = cloneDate(from);
            purchaseTime.add(Calendar.MONTH, -1);
            checkDayOfMonthValid(purchaseTime);
            return purchaseTime;
        }

        @Override
        public String toString() {
            return "LocalPurchase{" +
                    "mPurchaseId='" + mPurchaseId + '\'' +
                    ", mSynced=" + mSynced +
                    ", mSyncToPerform='" + mSyncToPerform + '\'' +
                    ", mPurchaseTime=" + mPurchaseTime +
                    ", mPurchaseExpiration=" + mPurchaseExpiration +
                    ", mPurchaseOrderId='" + mPurchaseOrderId + '\'' +
                    '}';
        }
    }
}
