/*
 * Login screen. It validates the email and password fields as they lose focus or change, and
 * enables the submit button only for a valid email and a non-empty password. Submitting, by button
 * or by the keyboard Done action on a valid password, calls LoginService. Success either opens an
 * optional confirmation screen passed in the extras or goes back; errors are shown as a snackbar
 * or as per-field violations. Back navigation always restarts the entryPoint activity with
 * CLEAR_TOP and closes this one.
 */
package com.zenlano.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.android.volley.VolleyError;
import com.zenlano.lib.App;
import com.zenlano.lib.R;
import com.zenlano.lib.enums.RegexFormat;
import com.zenlano.lib.managers.ProfilManager;
import com.zenlano.lib.managers.TagsManager;
import com.zenlano.lib.tools.Utils;
import com.zenlano.lib.tools.Xiti;
import com.zenlano.lib.views.ButtonWithLoader;
import com.zenlano.lib.views.CHTopBar;
import com.zenlano.lib.views.ValidTextInputEditText;
import com.zenlano.lib.webservices.listeners.WebserviceCallback;
import com.zenlano.lib.webservices.services.LoginService;

import java.util.HashMap;

public class LoginActivity extends ChBaseActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();

    public static final String CONFIRMATION_SCREEN = "confirmation_screen";

    @BindView(R.id.top_bar)
    CHTopBar topBar;

    @BindView(R.id.top_bar_right_text)
    TextView paperSignIn;

    @BindView(R.id.login_title)
    TextView title;

    @BindView(R.id.login_edit_text)
    ValidTextInputEditText email;

    @BindView(R.id.password_edit_text)
    ValidTextInputEditText password;

    @BindView(R.id.login_validate)
    ButtonWithLoader validateButton;

    /**
     * Optional activity class taken from the CONFIRMATION_SCREEN extra; when null, a successful
     * login just navigates back.
     */
    private Class<?> mGoToConfirm;

    /**
     * The keyboard is hidden first, then the overridden onBackPressed returns to the entry point.
     */
    private View.OnClickListener onCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyBoard();
            onBackPressed();
        }
    };

    private View.OnClickListener onRightTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens sign-up in paper mode, carrying the same entry point so that flow can return
            // to it.
            Intent intent = new Intent(LoginActivity.this, SignInActivity.class);
            intent.putExtra("IS_PAPER", true);
            intent.putExtra("ANIMATION_TYPE", "FROM_PROCESS");
            intent.putExtra("ENTRY_POINT", entryPoint);
            startActivity(intent);
        }
    };

    private ValidTextInputEditText.UpdateCallBack validityCallback = new ValidTextInputEditText.UpdateCallBack() {
        @Override
        public void updated() {
            handleValidateButton();
        }
    };

    /**
     * Used for the keyboard Done action: after validation it refreshes the button and also submits
     * the form.
     */
    private ValidTextInputEditText.UpdateCallBack validityAndWSCallback = new ValidTextInputEditText.UpdateCallBack() {
        @Override
        public void updated() {
            handleValidateButton();
            onValidateClick();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set through the base class helper; the second argument's meaning lies in
        // ChBaseActivity.
        onCreate(R.layout.activity_login, true);

        TagsManager.amplitudeSendEvent("Formulaire connexion");
    }

    @Override
    void setTypeFace() {
        setFont(title, "fonts/Proximanova-bold.ttf");
        setFont(paperSignIn, "fonts/Proximanova-semibold.ttf");
    }

    @Override
    void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The extra must hold a Class; any other type fails this cast.
            mGoToConfirm = (Class<?>) bundle.get(CONFIRMATION_SCREEN);
        }
        setTypeFace();
        // Paper sign in is hidden for non paper users or when premium offers are disabled
        if (App.getInstance().getIntValue("paper_user") == 0
                || App.getRemoteConfig() != null && !App.getRemoteConfig().getBoolean("and_premium_offers")) {
            paperSignIn.setVisibility(View.GONE);
        }

        topBar.setOnCloseClickListener(onCloseClickListener);
        topBar.setOnRightTextClickListener(onRightTextClickListener);
    }

    @Override
    String screenName() {
        return "connexion";
    }

    @OnClick(R.id.login_validate)
    public void onValidateClick() {
        // Nothing happens unless both fields are valid; loading mode also blocks a second
        // submission while a request is pending.
        if (email.isValid() && password.isValid()) {
            hideKeyBoard();
            if (!validateButton.isLoadingMode()) {
                validateButton.startLoadingMode();
                // Keys match the server's parameter names, so 400 violations can be mapped back
                // onto the right field.
                final HashMap<String, ValidTextInputEditText> params = new HashMap<>();

                params.put("username", email);
                params.put("password", password);

                ValidTextInputEditText.resetViolations(params);

                // The request sends the raw field text; the callbacks below handle navigation and
                // error display.
                LoginService.execute(this, email.getText().toString(), password.getText().toString(), new WebserviceCallback() {
                    @Override
                    public void onSuccess() {
                        Xiti.getInstance(LoginActivity.this).sendCHActionChapters("Abonnement", "connexion");
                        setResult(RESULT_OK);
                        if (mGoToConfirm != null) {
                            Intent intent = new Intent(LoginActivity.this, mGoToConfirm);
                            intent.putExtra("ANIMATION_TYPE", "FROM_PROCESS");
                            intent.putExtra("ENTRY_POINT", entryPoint);
                            // The confirmation screen greets the user with the first name from the
                            // profile stored after login.
                            intent.putExtra(AccountCreationConfirmationBase.USER_NAME, ProfilManager.getProfil(LoginActivity.this).getFirstName());
                            startActivity(intent);
                        } else {
                            onBackPressed();
                        }
                    }

                    @Override
                    public void onError(boolean displaySnackbar, VolleyError error) {
                        // Loading mode ends before any error is shown, so the user can retry.
                        validateButton.stopLoadingMode();
                        // A 401 means bad credentials; a 400 carries per-field violations;
                        // anything else, including no HTTP response at all, gets the default
                        // error.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            Utils.getSnackbar(validateButton, R.string.error_ws_login_bad_credentials, Snackbar.LENGTH_LONG).show();
                        } else if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
                            ValidTextInputEditText.setViolations(params, error, new WebserviceCallback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError(boolean displaySnackbar, VolleyError error) {
                                    // Shown only when the 400 body cannot be turned into field
                                    // violations.
                                    Utils.getSnackbar(validateButton, R.string.error_ws, Snackbar.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            Utils.showDefaultErrorWS(validateButton);
                        }
                    }
                });
            }
        }
    }

    private void hideKeyBoard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @OnClick(R.id.forgot_password)
    public void onForgotPasswordClick(View view) {
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        intent.putExtra("ANIMATION_TYPE", "FROM_PROCESS");
        intent.putExtra("ENTRY_POINT", entryPoint);
        startActivity(intent);
    }

    @OnClick(R.id.sign_up)
    public void onSignUpClick(View view) {
        Intent intent = new Intent(this, SignInActivity.class);
        intent.putExtra("ANIMATION_TYPE", "FROM_PROCESS");
        intent.putExtra("ENTRY_POINT", entryPoint);
        startActivity(intent);
    }

    @OnFocusChange(R.id.login_edit_text)
    public void onEmailFocusChange(View view, boolean hasFocus) {
        // Runs only when the email field loses focus; a non-empty value is checked against the
        // EMAIL format, while an empty one only refreshes the button.
        if (!hasFocus && view instanceof ValidTextInputEditText) {
            ValidTextInputEditText editText = ((ValidTextInputEditText) view);
            if (!editText.isEmpty(this.getString(R.string.empty_email))) {
                editText.updateValidityShowError(RegexFormat.EMAIL, this.getString(R.string.invalid_email), false, validityCallback);
            } else {
                handleValidateButton();
            }
        }
    }

    @OnFocusChange(R.id.password_edit_text)
    public void onPasswordFocusChange(View view, boolean hasFocus) {
        if (!hasFocus && view instanceof ValidTextInputEditText) {
            ValidTextInputEditText editText = ((ValidTextInputEditText) view);
            // Same check as for email, using the PASSWORDLOGIN format and the invalid-password
            // message.
            if (!editText.isEmpty(this.getString(R.string.need_password))) {
                editText.updateValidityShowError(RegexFormat.PASSWORDLOGIN, this.getString(R.string.invalid_password), false, validityCallback);
            } else {
                handleValidateButton();
            }
        }
    }

    @OnEditorAction(R.id.password_edit_text)
    public boolean onPasswordEditorAction(TextView view, int actionId, KeyEvent event) {
        if (view instanceof ValidTextInputEditText) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                ValidTextInputEditText editText = ((ValidTextInputEditText) view);
                if (!editText.isEmpty(this.getString(R.string.need_password))) {
                    // Done on the keyboard validates and, through validityAndWSCallback, submits
                    // without pressing the button.
                    editText.updateValidityShowError(RegexFormat.PASSWORDLOGIN, this.getString(R.string.invalid_password), true, validityAndWSCallback);
                } else {
                    handleValidateButton();
                }
            }
        }
        // Returning false leaves the event unconsumed, so the default IME handling still runs.
        return false;
    }

    @OnTextChanged(R.id.password_edit_text)
    protected void onPasswordTextChanged(Editable editable) {
        // Each keystroke re-checks the password, and both outcomes refresh the button.
        password.updateValidity(RegexFormat.PASSWORDLOGIN, new ValidTextInputEditText.ValidityAnswer() {
            @Override
            public void isValide() {
                handleValidateButton();
            }

            @Override
            public void isInvalide() {
                handleValidateButton();
            }
        });
    }

    private void handleValidateButton() {
        // The password only has to be non-empty here; for example, a valid email with password "a"
        // enables the button, and onValidateClick then checks the password's validity.
        if (!email.isValid() || password.getText().toString().isEmpty()) {
            validateButton.disable();
        } else {
            validateButton.enable();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The entry point is restarted with CLEAR_TOP, which removes activities above an existing
        // instance, and this activity finishes.
        Intent intent = new Intent(mActivity, entryPoint);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
