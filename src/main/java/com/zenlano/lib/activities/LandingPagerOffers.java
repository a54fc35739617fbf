/*
 * Subscription offer screen. It closes at once for premium users or when offers are switched off
 * remotely. Otherwise it loads its layout, sends visit events and asks the billing manager about
 * the purchase ids listed in BaseHomeActivity.mInsertion. The first SKU returned sets idOffer and
 * skuDetails and decides the wording: a user who already purchased sees a plain price line, others
 * see a free-trial line. A tap on the buy button sends events, enters loading mode and starts a
 * subscription purchase; on success the purchase and SKU are recorded and the user moves to a
 * confirmation screen that depends on login state. entryPoint decides where back navigation
 * returns.
 */
package com.zenlano.lib.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.OnClick;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.batch.android.Batch;
import com.zenlano.lib.App;
import com.zenlano.lib.R;
import com.zenlano.lib.listener.hasAlreadyPurchaseListener;
import com.zenlano.lib.managers.InAppPurchaseManager;
import com.zenlano.lib.managers.ProfilManager;
import com.zenlano.lib.managers.TagsManager;
import com.zenlano.lib.objects.Insertion;
import com.zenlano.lib.objects.Profil;
import com.zenlano.lib.tools.Utils;
import com.zenlano.lib.tools.Xiti;
import com.zenlano.lib.views.ButtonWithLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LandingPagerOffers extends ChBaseActivity {

    private static final String TAG = LandingPagerOffers.class.getSimpleName();

    private TextView mTitle;

    private TextView mPoint1;

    private TextView mPoint2;

    private TextView mCancelation;

    private TextView mNeedHelp;

    private TextView mLegals;

    private ButtonWithLoader mButton;


    /**
     * Stays null until SKU details arrive; onBuyClick starts a purchase only when it is set.
     */
    private String idOffer = null;
    /**
     * Copied from the ownership query when the details arrive; it picks the button wording and
     * whether revenue is sent with the purchase event.
     */
    private boolean hasAlreadyPurchase;
    /**
     * First SKU returned, reused for the price text, the revenue amount and Utils.addSkuDetails
     * after a purchase.
     */
    private SkuDetails skuDetails;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Users who cannot access the screen skip all setup and tracking and are closed right
        // away.
        if (canAccessActivity()) {
            onCreate(R.layout.activity_landing_pager_offers, true);
            Batch.User.trackEvent("visited_subscription_page");
            TagsManager.amplitudeSendEvent("Home abonnement");
            // This attribution event needs the remote flag to be true, while canAccessActivity
            // also admits users when there is no remote config; with no config the screen opens
            // without this event.
            if (App.getRemoteConfig() != null && App.getRemoteConfig().getBoolean("and_premium_offers")) {
                Utils.sendAdjustEvent(App.getInstance().getValue("visited_LP_offer"));
            }
            mButton.setEnabled(true);
        } else {
            finish();
        }
    }

    /**
     * Return true if the user is not a premium member and
     * the offers page is enabled in the remote config (or no remote config is available).
     */
    private boolean canAccessActivity() {
        return (!Utils.isPremium(this) && (App.getRemoteConfig() == null || App.getRemoteConfig().getBoolean("and_premium_offers")));
    }

    @Override
    void setTypeFace() {
        setFont(mTitle, "fonts/Proximanova-bold.ttf");
        setFont(mPoint1, "fonts/Proximanova-regular.ttf");
        setFont(mPoint2, "fonts/Proximanova-regular.ttf");
        setFont(mCancelation, "fonts/Proximanova-light.ttf");
        setFont(mNeedHelp, "fonts/Proximanova-semibold.ttf");
        setFont(mLegals, "fonts/Proximanova-light.ttf");
    }

    @Override
    void init() {
        // Views are found first because setTypeFace uses the fields; price loading comes last
        // because its callbacks write to mButton and mCancelation.
        initInterface();
        setTypeFace();
        initOfferPrice();
    }

    @Override
    String screenName() {
        return "offre-abonnement";
    }


    private void initOfferPrice() {
        // Without an insertion or purchase ids nothing is queried, so the texts keep their layout
        // defaults and idOffer stays null.
        if (BaseHomeActivity.mInsertion != null && BaseHomeActivity.mInsertion.mPurchaseIdList != null) {
            final List<String> idList = new ArrayList<>();
            for (Insertion.PurchaseId purchaseId : BaseHomeActivity.mInsertion.mPurchaseIdList) {
                idList.add(purchaseId.id);
            }

            // Ownership is checked only for the first id, while details are then requested for
            // every id.
            InAppPurchaseManager.getInstance(this).hasAlreadyPurchase(idList.get(0), BillingClient.SkuType.SUBS,
                    new hasAlreadyPurchaseListener() {
                        @Override
                        public void hasAlreadyPurchase(final boolean answer) {
                            // Details are requested inside the ownership callback, so the answer
                            // is known when the texts are chosen.
                            InAppPurchaseManager.getInstance(LandingPagerOffers.this).getAvailablePurchasesDetails(idList, BillingClient.SkuType.SUBS,
                                    new InAppPurchaseManager.SkuDetailsCallback() {
                                        @Override
                                        public void success(List<SkuDetails> skudetails) {
                                            if (skudetails != null && !skudetails.isEmpty()) {

                                                // Only the first item is used
                                                skuDetails = skudetails.get(0);
                                                // The offer id comes from the returned SKU, not from
                                                // idList.
                                                idOffer = skuDetails.getSku();

                                                mButton.enable();
                                                hasAlreadyPurchase = answer;
                                                // True gives the standard button text and a
                                                // cancelation line with the price; false keeps the
                                                // layout's button text and shows a free-trial line
                                                // with the price.
                                                if (answer) {
                                                    mButton.setText(getString(R.string.landing_page_button_text));
                                                    mCancelation.setText(getString(R.string.landing_page_cancelation_text, skuDetails.getPrice()));
                                                } else {
                                                    SpannableString spannableString = new SpannableString(getString(R.string.landing_page_cancelation_free_trial_text, skuDetails.getPrice()));
                                                    // Bolds characters at index 6 to 9 (end exclusive)
                                                    // of the formatted text. The range is fixed, so a
                                                    // resource text shorter than 10 characters makes
                                                    // setSpan throw, and a different wording moves the
                                                    // bold.
                                                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), 6, 10, 0);
                                                    mCancelation.setText(spannableString);
                                                }
                                            }
                                        }

                                        @Override
                                        public void failure(int errorCode) {

                                        }
                                    });
                        }
                    });
        }
    }


    private void initInterface() {
        mTitle = findViewById(R.id.landing_page_title);
        mPoint1 = findViewById(R.id.landing_page_point_1);
        mPoint2 = findViewById(R.id.landing_page_point_2);
        mCancelation = findViewById(R.id.landing_page_cancelation_info);
        mNeedHelp = findViewById(R.id.landing_page_help);
        mLegals = findViewById(R.id.landing_page_legals);
        mButton = findViewById(R.id.landing_page_button);

        // The account link is only for users who are not connected.
        if (Utils.isUserConnected(this)) {
            TextView accountButton = findViewById(R.id.landing_page_toolbar_text_account);
            accountButton.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.landing_page_button)
    public void onBuyClick(View view) {
        if (mButton != null) {

            JSONObject eventProperties = new JSONObject();
            try {
                eventProperties.put("Type abonnement", "digital-mobile");
                // The event name includes the current button text, so the two wordings are logged
                // as separate events.
                TagsManager.amplitudeSendEventWithProperties("Offre abonnement : " + mButton.getText().toString(), eventProperties);
            } catch (JSONException e) {
                Log.e(TAG, "onBuyClick, jsonObjec: " + e);
            }

            Xiti.getInstance(this).sendCHActionChapters("Abonnement", "s'abonner", mButton.getText().toString());
            Batch.User.trackEvent("clicked_subscribe_button");
            Utils.sendAdjustEvent(App.getInstance().getValue("clicked_susbcribe_button_LP_offer"));


            // Loading mode blocks a second purchase from repeated taps until the callback stops
            // it.
            if (!mButton.isLoadingMode()) {
                mButton.startLoadingMode();
                if (idOffer != null) {
                    InAppPurchaseManager.getInstance(this).makePurchase(idOffer, BillingClient.SkuType.SUBS, new InAppPurchaseManager.PurchaseResultCallback() {
                        @Override
                        public void success(List<Purchase> purchases) {
                            mButton.stopLoadingMode();
                            if (purchases != null && !purchases.isEmpty()) {
                                // Only the first purchase is reported for attribution.
                                sendAdjustPurchases(purchases.get(0));
                            }
                            Xiti.getInstance(LandingPagerOffers.this).sendActionChapters("confirmation-abonnement", "Abonnement", "", "");
                            // The purchases and SKU are stored and user tags refreshed before
                            // navigating away.
                            Utils.addPurchases(mActivity, purchases);
                            Utils.addSkuDetails(LandingPagerOffers.this, skuDetails);
                            Utils.userTags(mActivity, null);

                            JSONObject eventProperties = new JSONObject();
                            try {
                                eventProperties.put("Type abonnement", "digital-mobile");
                                eventProperties.put("ID produit", idOffer);
                                TagsManager.amplitudeSendEventWithProperties("Succès paiement", eventProperties);
                            } catch (JSONException e) {
                                Log.e(TAG, "success, jsonObjec: " + e);
                            }

                            // Leaves this screen; purchaseValid always finishes the activity.
                            purchaseValid();
                        }

                        @Override
                        public void failure(int errorCode) {
                            mButton.stopLoadingMode();
                            Log.w(TAG, "failure buy error code: " + errorCode);
                        }
                    });
                }
            }
        }
    }

    private void sendAdjustPurchases(Purchase purchase) {
        AdjustEvent event = new AdjustEvent(App.getInstance().getValue("visited_LP_payment"));
        if (hasAlreadyPurchase) {
            // Revenue is sent only when hasAlreadyPurchase is true. Price micros are divided by a
            // million: 4990000 micros gives 4.99 in the SKU's currency code.
            event.setRevenue(skuDetails.getPriceAmountMicros() / 1000000f, skuDetails.getPriceCurrencyCode());
        }
        event.setOrderId(purchase.getOrderId());
        Adjust.trackEvent(event);
    }


    private void purchaseValid() {
        Profil profil = ProfilManager.getProfil(this);
        // A connected user with a profile gets the account confirmation screen with their first
        // name; everyone else gets ConfirmSubscribeActivity.
        if (Utils.isUserConnected(this) && profil != null) {
            Intent intent = new Intent(this, AboAccountCreationConfirmation.class);
            intent.putExtra("ANIMATION_TYPE", "EXIT");
            intent.putExtra("ENTRY_POINT", entryPoint);
            intent.putExtra("user_name", profil.getFirstName());
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, ConfirmSubscribeActivity.class);
            intent.putExtra("ANIMATION_TYPE", "EXIT");
            intent.putExtra("ENTRY_POINT", entryPoint);
            startActivity(intent);
            finish();
        }
    }


    @OnClick(R.id.landing_page_toolbar_text_account)
    public void onAccountClick(View view) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("ANIMATION_TYPE", "FROM_PROCESS");
        intent.putExtra("ENTRY_POINT", entryPoint);
        startActivity(intent);
    }

    @OnClick(R.id.landing_page_toolbar_icon_close)
    public void onQuitClick(View view) {
        onBackPressed();
    }

    @OnClick(R.id.landing_page_help)
    public void onHelpClick(View view) {
        if (App.getRemoteConfig() != null) {
            Utils.sendEmail(this,
                    App.getRemoteConfig().getString("all_help_email"),
                    getString(R.string.ch_email_title),
                    getString(R.string.ch_email_information, "7.1.3", Build.VERSION.RELEASE, Utils.getDeviceName())
            );
        }
    }


    @Override
    public void onBackPressed() {
        // Except when opened from MyAccountActivity, back relaunches entryPoint with
        // FLAG_ACTIVITY_CLEAR_TOP, which returns to an existing instance and removes the
        // activities above it. It then finishes this screen. animationType is set before
        // super.onBackPressed so the exit animation applies.
        if (entryPoint != MyAccountActivity.class) {
            animationType = "EXIT_FROM_PROCESS";
            super.onBackPressed();

            Intent intent = new Intent(mActivity, entryPoint);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

}
