/*
 * Confirmation screen of the NoAbo account creation flow, filling the texts of
 * AccountCreationConfirmationBase and handling its two buttons. The remote config flag
 * "and_premium_offers" chooses both the label of button 2 and the screen it opens, so both follow
 * the same setting when it does not change between the two reads.
 */
package com.zenlano.lib.activities;

import android.content.Intent;

import com.zenlano.lib.App;
import com.zenlano.lib.R;

public class NoAboAccountCreationConfirmation extends AccountCreationConfirmationBase {

    /**
     * Button 1 leaves the confirmation by going back.
     */
    @Override
    public void onButton1Click() {
        onBackPressed();
    }

    @Override
    public void onButton2Click() {
        final Intent intent;
        // The flag is read again at click time, so it picks the same branch as getButton2Text only
        // if the config value has not changed since the label was built.
        if (App.getRemoteConfig().getBoolean("and_premium_offers")){
            intent = new Intent(mActivity, LandingPagerOffers.class);
        }
        else {
            intent = new Intent(mActivity, MyAccountActivity.class);
        }
        // The animation type and the original entryPoint are forwarded so the next screen can pick
        // its transition and know where the flow began.
        intent.putExtra("ANIMATION_TYPE","EXIT_FROM_PROCESS");
        intent.putExtra("ENTRY_POINT",entryPoint);
        startActivity(intent);
    }

    @Override
    public String getTitleText() {
        // Title is formatted with mUserName inserted into the string resource.
        return getString(R.string.no_account_creation_confirmation_title_text, mUserName);
    }

    @Override
    public String getInformationsText() {
        return getString(R.string.no_account_creation_confirmation_subtitle_text_1);
    }

    @Override
    public String getButton2Text() {
        return App.getRemoteConfig().getBoolean("and_premium_offers")?getString(R.string.no_account_creation_confirmation_button_more_text):getString(R.string.account_creation_confirmation_button_confirmation_text);
    }

    @Override
    public String getButton1Text() {
        return getString(R.string.no_account_creation_confirmation_button_confirmation_text);
    }

}
