/*
 * Confirmation screen shown after a subscription succeeds, offering to log in to an existing
 * account, create one, or leave. Each choice first sends an analytics action labelled with the
 * tapped view's text. Login and create open their screens with the "FROM_PROCESS" animation type
 * and the same entryPoint. "Later", the top bar's close button and back all go through
 * onBackPressed, which reopens entryPoint with clear-top and finishes this screen.
 */
package com.zenlano.lib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlano.lib.R;
import com.zenlano.lib.managers.TagsManager;
import com.zenlano.lib.tools.Xiti;
import com.zenlano.lib.views.CHTopBar;

public class ConfirmSubscribeActivity extends ChBaseActivity {

    @BindView(R.id.top_bar)
    CHTopBar topBar;

    @BindView(R.id.confirm_title)
    TextView title;

    @BindView(R.id.confirm_subtitle)
    TextView subTitle;

    @BindView(R.id.confirm_already)
    AppCompatButton loginBtn;

    @BindView(R.id.confirm_create)
    AppCompatButton createBtn;

    @BindView(R.id.confirm_later)
    TextView later;

    /**
     * Chapter labels sent with every analytics action from this screen.
     */
    public static final String COMPTE = "compte";
    public static final String ABONNEMENT = "Abonnement";

    /**
     * Routes the top bar's close button through onBackPressed, so closing behaves exactly like
     * back.
     */
    private View.OnClickListener onCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lays out the screen through the base class's onCreate overload, then logs the
        // subscription-success event once per creation.
        onCreate(R.layout.activity_confirm_subscribe, true);
        TagsManager.amplitudeSendEvent("Succès abonnement");
    }

    @Override
    String screenName() {
        return "confirmation-abonnement";
    }

    @Override
    void init() {
        setTypeFace();
        topBar.setOnCloseClickListener(onCloseClickListener);
    }

    @Override
    void setTypeFace() {
        setFont(title, "fonts/Proximanova-bold.ttf");
        setFont(subTitle, "fonts/Proximanova-regular.ttf");
    }

    @OnClick(R.id.confirm_already)
    public void onAlreadySignInClick(View view) {
        Xiti.getInstance(this).sendCHActionChapters(ABONNEMENT, COMPTE, loginBtn.getText().toString());
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("ANIMATION_TYPE", "FROM_PROCESS");
        intent.putExtra("ENTRY_POINT", entryPoint);
        // Only the login path also passes AboAccountCreationConfirmation as the
        // confirmation_screen extra; the create-account path does not.
        intent.putExtra("confirmation_screen", AboAccountCreationConfirmation.class);
        startActivity(intent);
    }

    @OnClick(R.id.confirm_create)
    public void onCreateClick(View view) {
        Xiti.getInstance(this).sendCHActionChapters(ABONNEMENT, COMPTE, createBtn.getText().toString());
        Intent intent = new Intent(this, SignInActivity.class);
        intent.putExtra("ANIMATION_TYPE", "FROM_PROCESS");
        intent.putExtra("ENTRY_POINT", entryPoint);
        startActivity(intent);
    }

    @OnClick(R.id.confirm_later)
    public void onLaterClick(View view) {
        Xiti.getInstance(this).sendCHActionChapters(ABONNEMENT, COMPTE, later.getText().toString());
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        animationType = "EXIT_FROM_PROCESS";
        super.onBackPressed();
        // After the default back handling, entryPoint is started with FLAG_ACTIVITY_CLEAR_TOP,
        // which removes the activities above an existing instance of it, and this screen is
        // finished.
        Intent intent = new Intent(mActivity, entryPoint);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
