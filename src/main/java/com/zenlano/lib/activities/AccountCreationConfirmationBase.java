/*
 * Shows an account-creation confirmation screen with a title, an information text, two buttons and
 * a close icon, while subclasses supply the texts and button actions through abstract getters and
 * click hooks. init binds the views, copies the subclass texts into them and attaches listeners,
 * and only then applies fonts. The user name read in getExtras is kept for subclasses to build
 * their texts. Back and close both return to the entry point screen.
 */
package com.zenlano.lib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlano.lib.R;

public abstract class AccountCreationConfirmationBase extends ChBaseActivity {

    /**
     * Extra key under which the caller passes the user name; getExtras reads it into mUserName.
     */
    public static final String USER_NAME = "user_name";
    private TextView mTitle;
    private TextView mInformations;
    private Button mConfirm;
    private Button mNeedMore;
    private ImageView mClose;

    /**
     * Stays null when the launching intent carries no extras.
     */
    protected String mUserName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreate(R.layout.activity_account_creation_confirmation, false);
    }

    private void initInterface() {
        mTitle = (TextView) findViewById(R.id.accountCreationTitle);
        mInformations = (TextView) findViewById(R.id.accountCreationtext);
        mConfirm = (Button) findViewById(R.id.accountCreationButonConfirm);
        mNeedMore = (Button) findViewById(R.id.accountCreationButtonNeedMore);
        mClose = (ImageView) findViewById(R.id.close_top_bar);
        // Texts are read before listeners are attached, so each getter is called once per init,
        // not per click.
        setValues();
        setListeners();
    }

    private void setValues() {
        mTitle.setText(getTitleText());
        mInformations.setText(getInformationsText());
        mConfirm.setText(getButton1Text());
        mNeedMore.setText(getButton2Text());
    }

    private void setListeners() {
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButton1Click();
            }
        });

        mNeedMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButton2Click();
            }
        });
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClick();
            }
        });
    }

    /**
     * The back key and the close icon both end here. The animation type is set before the
     * superclass handles back. Then the entry point screen, or HomeActivity when no entry point
     * was given, is brought forward with FLAG_ACTIVITY_CLEAR_TOP, and this screen finishes.
     */
    @Override
    public void onBackPressed() {
        animationType = "EXIT_FROM_PROCESS";
        super.onBackPressed();
        Intent intent = new Intent(mActivity, entryPoint != null ? entryPoint : HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public abstract void onButton1Click();

    public abstract void onButton2Click();

    @Override
    public void getExtras() {
        super.getExtras();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mUserName = bundle.getString(USER_NAME);
        }
    }

    @Override
    void setTypeFace() {
        setFont(mTitle, "fonts/Proximanova-bold.ttf");
        setFont(mConfirm, "fonts/roboto/Roboto-Regular.ttf");
        setFont(mNeedMore, "fonts/roboto/Roboto-Regular.ttf");
    }

    @Override
    void init() {
        // Order matters: setTypeFace reads mTitle and both buttons, which stay null until
        // initInterface has bound them.
        initInterface();
        setTypeFace();
    }

    @Override
    String screenName() {
        return "confirmation-creation-de-compte";
    }

    public abstract String getTitleText();

    public abstract String getInformationsText();

    public abstract String getButton1Text();


    private void onCloseClick() {
        onBackPressed();
    }

    public abstract String getButton2Text();
}
