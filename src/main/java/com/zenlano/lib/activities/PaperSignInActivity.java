/*
 * Lets a print subscriber link their subscription by entering a customer number and a postal code,
 * then sends both to a web service and opens a confirmation screen on success. The base class
 * drives setup through init(), which finds the views, sets the title font and then attaches the
 * listeners. Focus changes and postal code edits keep the validate button enabled only while both
 * fields hold text. The button's loading mode is the shared guard: it is started before each
 * request and stopped in both callbacks, and clicks or the keyboard Done action are ignored while
 * it is on.
 */
package com.zenlano.lib.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenlano.lib.App;
import com.zenlano.lib.R;
import com.zenlano.lib.managers.ProfilManager;
import com.zenlano.lib.managers.TagsManager;
import com.zenlano.lib.objects.Profil;
import com.zenlano.lib.tools.Parser;
import com.zenlano.lib.tools.Utils;
import com.zenlano.lib.views.ButtonWithLoader;
import com.zenlano.lib.views.ValidTextInputEditText;
import com.zenlano.lib.webservices.listeners.WebserviceCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PaperSignInActivity extends ChBaseActivity {

    private static final String TAG = PaperSignInActivity.class.getSimpleName();

    private TextView mTitle;
    private ValidTextInputEditText mNumber;
    private ValidTextInputEditText mZipCode;
    private ButtonWithLoader mValidateButton;
    private TextView mNeedHelp;
    private ImageView mClose;

    private View.OnFocusChangeListener mValidateListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            handleValidateButton();
        }
    };

    /**
     * Handles the postal code keyboard's Done key. It refreshes the button state first, then
     * submits only if no request is running and both fields are filled. Returning false lets the
     * keyboard's default Done handling still run.
     */
    private TextView.OnEditorActionListener mValidatorEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                handleValidateButton();
                if (!mValidateButton.isLoadingMode() && !mNumber.getText().toString().isEmpty() && !mZipCode.getText().toString().isEmpty()) {
                    validateFormAndGoToConfirm();
                }
            }
            return false;
        }
    };

    private View.OnClickListener mHelpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing happens when remote config is absent, because the help address is read from
            // its "all_help_email" key.
            if (App.getRemoteConfig() != null) {
                Utils.sendEmail(PaperSignInActivity.this, App.getRemoteConfig().getString("all_help_email"), PaperSignInActivity.this.getString(R.string.ch_email_title), PaperSignInActivity.this.getString(R.string.ch_email_paper));
            }
        }
    };

    private View.OnClickListener mCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PaperSignInActivity.this.onBackPressed();
        }
    };

    // shows the info dialog when the info drawable on the right of the number field is touched
    private View.OnTouchListener mInfoTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean lReturn = false;
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return lReturn;
            }
            // Only touches on the right end of the field count, and the width of the end drawable
            // (index 2) is widened by 1.5 to make the target easier to hit. For example, a 600 px
            // field with a 40 px icon accepts taps at x ≥ 540. Returning true consumes the tap so
            // the field does not also handle it; any other touch returns false and reaches the
            // text field as usual.
            if (event.getX() >= (mNumber.getWidth() - mNumber.getCompoundDrawables()[2].getBounds().width() * 1.5)) {
                // info button has been pressed
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.BaseDialogStyle);
                builder.setMessage(R.string.paper_sign_in_dialog_message);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                final AlertDialog dialog = builder.create();
                dialog.show();

                lReturn = true;
            }
            return lReturn;
        }
    };

    private View.OnClickListener mValidateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Ignoring clicks during loading prevents a second request from being sent before the
            // first one answers.
            if (!mValidateButton.isLoadingMode()) {
                validateFormAndGoToConfirm();
            }
        }
    };

    /**
     * Adds a "/" after the first character the user types and clears the field when a deletion
     * leaves one character. beforeTextChanged stores how many characters are being inserted
     * (after), so 0 means a deletion. Typing "7" into an empty field gives "7/" with the cursor at
     * the end, and deleting the "/" from "7/" empties the field. The setText calls run this
     * watcher again, but the new length is 2 or 0, so neither branch fires again.
     */
    private TextWatcher mNumberTextWatcher = new TextWatcher() {
        private int after = 0;
        public void afterTextChanged (Editable s){
            // The number field's watcher does not call handleValidateButton; that field updates
            // the button only on focus changes.
            if (s.length() == 1 && after != 0) {
                mNumber.setText(String.format("%s/", s));
                mNumber.setSelection(mNumber.length());
            }
            else if (s.length() == 1 && after == 0) {
                mNumber.setText("");
            }
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after){
            this.after = after;
        }
        public void onTextChanged(CharSequence s, int start, int before, int count){ }
    };

    private TextWatcher mZipCodeTextWatcher = new TextWatcher() {
        public void afterTextChanged (Editable s){}
        public void beforeTextChanged(CharSequence s, int start, int count, int after){ }
        public void onTextChanged(CharSequence s, int start, int before, int count){
            handleValidateButton();
        }
    };

    /**
     * Posts the two field values as "customerId" and "postalCode" with the user token attached,
     * and puts the button into loading mode until an answer arrives. A JSONException is only
     * printed, so the request is still sent.
     */
    public void validateFormAndGoToConfirm () {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("customerId", mNumber.getText().toString());
            jsonObject.put("postalCode", mZipCode.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mValidateButton.startLoadingMode();
        // The map links each JSON key to its input field, so any earlier error markers can be
        // cleared now and server errors can be shown on the matching field later.
        final HashMap<String, ValidTextInputEditText> params = new HashMap<>();
        params.put("customerId", mNumber);
        params.put("postalCode", mZipCode);
        ValidTextInputEditText.resetViolations(params);

        Parser.postJSONWithHeader(
                "https://api-customer.newsmagazine.example/api/user/attachment",
                jsonObject,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response body is passed to ProfilManager to refresh the stored
                        // profile, and the profile is read back so the confirmation screen can
                        // greet the user by first name.
                        ProfilManager.refreshProfil(mActivity, response);
                        Profil profil = ProfilManager.getProfil(PaperSignInActivity.this);
                        Intent aboIntent = new Intent(PaperSignInActivity.this, PaperAccountCreationConfirmation.class);
                        // Without a profile, the name and exit animation extras are not added, but
                        // the entry point is always passed on.
                        if (profil != null) {
                            aboIntent.putExtra("user_name", profil.getFirstName());
                            aboIntent.putExtra("ANIMATION_TYPE", "EXIT_FROM_PROCESS");
                        }
                        aboIntent.putExtra("ENTRY_POINT", entryPoint);
                        mValidateButton.stopLoadingMode();
                        startActivity(aboIntent);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mValidateButton.stopLoadingMode();
                        // Field-level errors from the server are shown on the matching inputs. If
                        // they cannot be applied, the callback shows a generic web service error.
                        // The short error snackbar below is shown in every failure case.
                        ValidTextInputEditText.setViolations(params, error, new WebserviceCallback() {
                            @Override
                            public void onSuccess() {
                                // ignore
                            }

                            @Override
                            public void onError(boolean lookForAuthentError, VolleyError error) {
                                Utils.getSnackbar(mValidateButton, R.string.error_ws, Snackbar.LENGTH_LONG).show();
                            }
                        });
                        Snackbar.make(mValidateButton, PaperSignInActivity.this.getString(R.string.comment_message_error), Snackbar.LENGTH_SHORT).show();
                    }
                },
                Utils.getUserToken(mActivity));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The false argument is passed to the base class's own onCreate overload, together with
        // the layout.
        onCreate(R.layout.activity_paper_sign_in, false);
        TagsManager.amplitudeSendEvent("Rattachement papier v" + '\u00E9' + "rification/activation");
    }

    @Override
    void setTypeFace() {
        setFont(mTitle, "fonts/Proximanova-bold.ttf");
    }

    @Override
    void init() {
        // Views must be found before the font and listeners are applied to them.
        initInterface();
        setTypeFace();
        initListeners();
    }

    @Override
    String screenName() {
        return "rattachement-abonne-papier";
    }

    private void initInterface() {
        mTitle = findViewById(R.id.paperSignInTitle);
        mNumber = findViewById(R.id.paperSignInId);
        // Devices on API 21 or higher get a different info icon. This right-hand drawable is the
        // one whose width the touch listener measures.
        mNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, Build.VERSION.SDK_INT >= 21 ? R.drawable.info_bubble : R.drawable.interrogation_dot, 0);
        mZipCode = findViewById(R.id.paperSignInZipCode);
        mValidateButton = findViewById(R.id.paperSignInValidate);
        mNeedHelp = findViewById(R.id.paperSignInNeedHelp);
        mClose = findViewById(R.id.close_top_bar);
    }

    private void initListeners() {
        mNumber.setOnFocusChangeListener(mValidateListener);
        mNumber.setOnTouchListener(mInfoTouchListener);
        mNumber.addTextChangedListener(mNumberTextWatcher);
        mZipCode.setOnFocusChangeListener(mValidateListener);
        mZipCode.setOnEditorActionListener(mValidatorEditorListener);
        mZipCode.addTextChangedListener(mZipCodeTextWatcher);
        mNeedHelp.setOnClickListener(mHelpClickListener);
        mClose.setOnClickListener(mCloseClickListener);
        mValidateButton.setOnClickListener(mValidateClickListener);
    }

    private void handleValidateButton () {
        if (mNumber.getText().toString().isEmpty() || mZipCode.getText().toString().isEmpty())
            mValidateButton.disable();
        else
            mValidateButton.enable();
    }

    @Override
    public void onBackPressed() {
        // When the flow was not started from the account screen, going back sets an exit animation
        // and explicitly reopens the entry point screen. FLAG_ACTIVITY_CLEAR_TOP removes the
        // screens stacked above it, and this activity then finishes. When it was started from the
        // account screen, the normal back behavior is used.
        if (entryPoint != MyAccountActivity.class) {
            animationType = "EXIT_FROM_PROCESS";
            super.onBackPressed();
            Intent myBoxIntent = new Intent(mActivity, entryPoint);
            myBoxIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myBoxIntent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

}
