/*
 * Supplies the texts and button actions for the account-creation confirmation screen that
 * AccountCreationConfirmationBase lays out and wires. The second button opens the account screen
 * when a user is connected, or the login screen otherwise.
 */
package com.zenlano.lib.activities;

import android.content.Intent;

import com.zenlano.lib.R;
import com.zenlano.lib.tools.Utils;

public class AboAccountCreationConfirmation extends AccountCreationConfirmationBase {

    @Override
    public void onButton1Click() {
        onBackPressed();
    }

    @Override
    public void onButton2Click() {
        Intent intent = new Intent(mActivity, Utils.isUserConnected(this) ? MyAccountActivity.class : LoginActivity.class);
        intent.putExtra("ANIMATION_TYPE", "EXIT");
        intent.putExtra("ENTRY_POINT", entryPoint);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target lower in the task and
        // drops the activities above it, so this confirmation screen does not stay on the stack
        // behind it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.account_creation_confirmation_title_text, mUserName);
    }

    @Override
    public String getInformationsText() {
        return getString(R.string.account_creation_confirmation_subtitle_text_1);
    }

    @Override
    public String getButton1Text() {
        // The label changes when the flow was entered from ArticleActivity.
        return getString(entryPoint == ArticleActivity.class ? R.string.account_creation_confirmation_button_more_text_from_article : R.string.account_creation_confirmation_button_more_text);
    }

    @Override
    public String getButton2Text() {
        return getString(R.string.account_creation_confirmation_button_confirmation_text);
    }
}
