/*
 * Shows an email form, checks the address as the user types, and on send posts it to a
 * password-retrieval endpoint, then fades the form out and shows a confirmation panel that repeats
 * the address. Views and handlers are wired by the generated binding class rather than by this
 * code. Each keystroke re-validates the field and enables or disables the send button. The
 * button's loading mode acts as the in-flight flag: it is set before the request and cleared in
 * both the success and the error path. Help links open an email draft only when remote
 * configuration is available.
 */
package com.zenlano.lib.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenlano.lib.App;
import com.zenlano.lib.R;
import com.zenlano.lib.enums.RegexFormat;
import com.zenlano.lib.tools.Parser;
import com.zenlano.lib.tools.Utils;
import com.zenlano.lib.tools.Xiti;
import com.zenlano.lib.views.ButtonWithLoader;
import com.zenlano.lib.views.CHTopBar;
import com.zenlano.lib.views.ValidTextInputEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity ask the user to provide his email in order to prepare a password retrieval
 * request on the backoffice.
 */
public class ForgotPasswordActivity extends ChBaseActivity {

    @BindView(R.id.forgot_password_title)
    TextView title;
    @BindView(R.id.forgot_password_confirm_title)
    TextView titleConfirm;
    @BindView(R.id.forgot_password_subtitle)
    TextView subtitle;
    @BindView(R.id.forgot_password_confirm_subtitle)
    TextView subtitleConfirm;
    @BindView(R.id.forgot_password_confirm_help)
    TextView subtitleConfirmHelp;
    @BindView(R.id.forgot_password_email)
    ValidTextInputEditText email;
    @BindView(R.id.forgot_password_send)
    ButtonWithLoader validateButton;
    @BindView(R.id.forgot_password_form)
    ScrollView forgotPasswordForm;
    @BindView(R.id.forgot_password_confirm)
    LinearLayout forgotPasswordConfirm;
    @BindView(R.id.forgot_password_confirm_email)
    TextView forgotPasswordEmail;
    @BindView(R.id.top_bar)
    CHTopBar topBar;

    /**
     * Listener that finish the activity when the close button of the top bar is pressed.
     */
    private View.OnClickListener onCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * @inheritDoc
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreate(R.layout.activity_forgot_password, true);
    }

    /**
     * @inheritDoc
     */
    @Override
    void setTypeFace() {
        setFont(title, "fonts/Proximanova-bold.ttf");
        setFont(titleConfirm, "fonts/Proximanova-bold.ttf");
        setFont(subtitle, "fonts/Proximanova-regular.ttf");
        setFont(subtitleConfirm, "fonts/Proximanova-regular.ttf");
        setFont(subtitleConfirmHelp, "fonts/Proximanova-regular.ttf");
        setFont(forgotPasswordEmail, "fonts/Proximanova-semibold.ttf");
    }

    /**
     * @inheritDoc
     */
    @Override
    void init() {
        // init applies the fonts and then attaches the close listener to the top bar.
        setTypeFace();
        topBar.setOnCloseClickListener(onCloseClickListener);
    }

    /**
     * @inheritDoc
     */
    @Override
    String screenName() {
        return "mot-de-passe-oublie";
    }

    /**
     * If the email is legit and valid, trigger the password retrival to the backoffice.
     */
    @OnClick(R.id.forgot_password_send)
    public void onSendClick() {
        // The tracking event fires on every tap, before the validity and loading checks, so
        // rejected taps are counted too; its label ends with the button's current text.
        Xiti.getInstance(this).sendCHActionChapters("Abonnement", "compte", "mot-de-passe-oublie-" + validateButton.getText().toString());
        // Requiring the button not to be in loading mode blocks a second request while one is in
        // flight, whether the send comes from a tap or from the keyboard's DONE action.
        if (email.isValid() && !validateButton.isLoadingMode()) {
            hideKeyBoard();
            // Loading mode is cleared again only in the error callback or at the end of the
            // success fade.
            validateButton.startLoadingMode();

            JSONObject jsonObject = new JSONObject();
            try {
                // JSONException is a checked exception; with a non-null key and a String value put
                // does not throw here.
                jsonObject.put("email", email.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The body of a successful response is not read, so any success shows the confirmation
            // panel.
            Parser.postJSONWithHeader("https://api-customer.example/api/user/passwordRetrieval", jsonObject, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    // The form fades out over 300 ms, and the panel swap waits in onAnimationEnd
                    // so the form disappears before the confirmation is shown.
                    forgotPasswordForm.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Loading stops only after the fade, so the button stays in loading
                            // mode, and further sends stay blocked, until the form is gone.
                            validateButton.stopLoadingMode();
                            super.onAnimationEnd(animation);
                            forgotPasswordForm.setVisibility(View.GONE);
                            forgotPasswordConfirm.setVisibility(View.VISIBLE);
                            forgotPasswordEmail.setText(email.getText().toString());
                            // Passing a null listener clears any listener left on this view's
                            // property animator before the fade-in runs.
                            forgotPasswordConfirm.animate().alpha(1f).setDuration(300).setListener(null);
                        }
                    });
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // The form is only hidden at the end of the success animation, so on error it
                    // should still be visible; this line just makes sure of it.
                    forgotPasswordForm.setVisibility(View.VISIBLE);
                    validateButton.stopLoadingMode();
                    // The default service error is shown anchored to the send button.
                    Utils.showDefaultErrorWS(validateButton);
                }
            }, null);
        }
    }

    /**
     * Simply trigger the keyboard to be hided.
     */
    private void hideKeyBoard() {
        // When no view has focus there is no window token to pass, so the keyboard is left as it
        // is.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Ask for a help E-mail.
     *
     * @param v the view clicked.
     */
    @OnClick({R.id.need_help, R.id.confirm_need_help})
    public void onHelpClick(View v) {
        // Without remote configuration there is no help address, and the tap does nothing.
        if (App.getRemoteConfig() != null) {
            // The email body is formatted with a fixed version string, the Android release, and
            // the device name.
            Utils.sendEmail(this,
                    App.getRemoteConfig().getString("all_help_email"),
                    getString(R.string.ch_email_title),
                    getString(R.string.ch_email_information,
                            "7.1.3",
                            Build.VERSION.RELEASE,
                            Utils.getDeviceName())
            );
        }
    }

    /**
     * Trigger the validity watcher upon the email editText.
     */
    @OnTextChanged(R.id.forgot_password_email)
    protected void onTextChanged(Editable text) {
        // This runs on every text change, and the validity callbacks keep the send button's
        // enabled state in step with the current input.
        email.updateValidity(RegexFormat.EMAIL, new ValidTextInputEditText.ValidityAnswer() {
            @Override
            public void isValide() {
                validateButton.enable();
            }

            @Override
            public void isInvalide() {
                validateButton.disable();
            }
        });
    }

    /**
     * Allow the retrieval to be sent on keyboard "DONE" is pressed
     *
     * @return true if the event was consumed, false otherwise.
     */
    @OnEditorAction(R.id.forgot_password_email)
    public boolean onPasswordEditorAction(TextView v, int actionId, KeyEvent event) {
        // DONE goes through the same send path, so the same validity and loading checks apply.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onSendClick();
        }
        // The handler returns false even after sending, so the editor's default handling of the
        // action still runs.
        return false;
    }
}
