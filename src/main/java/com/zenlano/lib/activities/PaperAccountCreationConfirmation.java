/*
 * Confirmation screen shown after attaching a paper subscription, filling the texts of
 * AccountCreationConfirmationBase and handling its two buttons. It logs an Amplitude event on
 * creation. Button 1 opens MyAccountActivity for a connected user or LoginActivity otherwise,
 * unless the flow started from MyAccountActivity, in which case it just goes back.
 */
package com.zenlano.lib.activities;

import android.content.Intent;
import android.os.Bundle;

import com.zenlano.lib.R;
import com.zenlano.lib.managers.TagsManager;
import com.zenlano.lib.tools.Utils;

public class PaperAccountCreationConfirmation extends AccountCreationConfirmationBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent on each onCreate, including when the activity is recreated.
        TagsManager.amplitudeSendEvent("Succ\u00e8s rattachement papier");
    }

    @Override
    public void onButton1Click() {
        // entryPoint holds the Class of the starting screen; when that is MyAccountActivity, going
        // back returns there instead of starting another copy of it.
        if (entryPoint != MyAccountActivity.class){
            Intent intent;
            if (Utils.isUserConnected(this)){
                intent = new Intent(mActivity, MyAccountActivity.class);
            }
            else{
                intent = new Intent(mActivity, LoginActivity.class);
            }
            // Uses the "EXIT" animation type, unlike the "EXIT_FROM_PROCESS" sent by the NoAbo
            // confirmation, and forwards entryPoint unchanged.
            intent.putExtra("ANIMATION_TYPE","EXIT");
            intent.putExtra("ENTRY_POINT",entryPoint);
            startActivity(intent);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onButton2Click() {
        onBackPressed();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.account_creation_confirmation_title_text, mUserName);
    }

    @Override
    public String getInformationsText() {
        return getString(R.string.paper_account_creation_text_text);
    }

    @Override
    public String getButton2Text() {
        return getString(R.string.account_creation_confirmation_button_more_text);
    }

    @Override
    public String getButton1Text() {
        return getString(R.string.account_creation_confirmation_button_confirmation_text);
    }

}
