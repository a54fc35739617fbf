/*
 * Account-creation screen that collects gender, last and first name, email, password and two
 * newsletter opt-ins, then posts them as a registration JSON request. Each text field is checked
 * when it loses focus, and the password is also checked as it is typed; every check ends in
 * handleValidateButton, which enables the submit button only when all four fields are valid. A
 * successful registration refreshes the stored profile, queues local purchases for attachment and
 * logs in with the same credentials. Whatever the login result, the stored profile and the isPaper
 * flag read in getExtras then choose the next screen. init reads isPaper, so the paper variant
 * only appears if getExtras has run before it.
 */
package com.zenlano.lib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenlano.lib.App;
import com.zenlano.lib.R;
import com.zenlano.lib.enums.RegexFormat;
import com.zenlano.lib.managers.InAppPurchaseManager;
import com.zenlano.lib.managers.ProfilManager;
import com.zenlano.lib.managers.TagsManager;
import com.zenlano.lib.objects.Profil;
import com.zenlano.lib.tools.ChromeCustomTabs;
import com.zenlano.lib.tools.Parser;
import com.zenlano.lib.tools.Utils;
import com.zenlano.lib.tools.Xiti;
import com.zenlano.lib.views.ButtonWithLoader;
import com.zenlano.lib.views.CHTopBar;
import com.zenlano.lib.views.RedCheckBox;
import com.zenlano.lib.views.ValidTextInputEditText;
import com.zenlano.lib.webservices.listeners.WebserviceCallback;
import com.zenlano.lib.webservices.services.LoginService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to create an account
 */

public class SignInActivity extends ChBaseActivity {

	/**
	 * Log tag, used only when building the registration JSON fails.
	 */
	private static final String TAG = SignInActivity.class.getSimpleName();

	@BindView(R.id.top_bar)
	CHTopBar topBar;

	@BindView(R.id.top_bar_right_text)
	TextView alreadySignIn;

	@BindView(R.id.sv_sign_in)
	ScrollView svSignIn;

	@BindView(R.id.subscribe_title)
	TextView title;

	@BindView(R.id.subscribe_informations)
	TextView informations;

	@BindView(R.id.radio_man)
	AppCompatRadioButton radioMan;

	@BindView(R.id.radio_woman)
	AppCompatRadioButton radioWoman;

	@BindView(R.id.last_name_edit_text)
	ValidTextInputEditText lastName;

	@BindView(R.id.first_name_edit_text)
	ValidTextInputEditText firstName;

	@BindView(R.id.email_edit_text)
	ValidTextInputEditText email;

	@BindView(R.id.password_edit_text)
	ValidTextInputEditText password;

	@BindView(R.id.cgu)
	TextView cgu;

	@BindView(R.id.checkbox_news_tmp)
	RedCheckBox checkBoxNewsTmp;

	@BindView(R.id.checkbox_news)
	RedCheckBox checkBoxNews;

	@BindView(R.id.subscribe_validate)
	ButtonWithLoader validateButton;

	/**
	 * Defaults to false and is set only from the IS_PAPER extra; it selects the paper texts, the
	 * paper terms text and the paper branch after login.
	 */
	private boolean isPaper;

	/**
	 * Intent extra key read in getExtras; a true value opens the paper-linking variant of this
	 * screen.
	 */
	public static final String IS_PAPER = "IS_PAPER";

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		onCreate(R.layout.activity_sign_in,true);
		// Without remote config, or with the flag off, the Adjust event is skipped.
		if ( App.getRemoteConfig()!=null && App.getRemoteConfig().getBoolean ("and_premium_offers")){
			Utils.sendAdjustEvent(App.getInstance().getValue("visited_LP_account_set_up"));
		}

	}

	@Override
	void setTypeFace() {
		setFont(title, "fonts/Proximanova-bold.ttf");
		setFont(informations, "fonts/Proximanova-regular.ttf");
		setFont(alreadySignIn, "fonts/Proximanova-semibold.ttf");
	}

	@Override
	void init() {
		setTypeFace();
		initCgu();
		// Paper takes priority over premium, so a premium user opened with IS_PAPER true still
		// gets the paper texts and the paper analytics event.
		if (isPaper) {
			TagsManager.amplitudeSendEvent("Rattachement papier inscription");
			initPaper();
		} else if (Utils.isPremium(this)) {
			TagsManager.amplitudeSendEvent("Formulaire inscription");
			initAbo();
		} else {
			TagsManager.amplitudeSendEvent("Formulaire inscription");
			initNoAbo();
		}
		svSignIn.setSmoothScrollingEnabled(true); /* Smooth scroll mechanism used to scroll to the informations if the user didn't check his sex in checkbox*/

		topBar.setOnCloseClickListener(onCloseClickListener);
		topBar.setOnRightTextClickListener(onRightTextClickListener);
	}

	private void initAbo() {
		setVariableTexts(R.string.subscribe_title_abo, R.string.subscribe_informations_abo, R.string.subscribe_validation);
	}

	private void initNoAbo() {
		setVariableTexts(R.string.subscribe_title_no_abo, R.string.subscribe_informations_no_abo, R.string.subscribe_validation);
	}

	private void initPaper() {
		setVariableTexts(R.string.subscribe_title_paper, R.string.subscribe_informations_paper, R.string.subscribe_validation_paper);
	}

	/**
	 * The validate button label is passed separately, so the paper variant can use a different
	 * label while sharing the same layout.
	 */
	private void setVariableTexts(@StringRes int titleRes, @StringRes int informationsRes, @StringRes int validateRes) {
		title.setText(titleRes);
		informations.setText(informationsRes);
		validateButton.setText(validateRes);
	}

	@Override
	protected void getExtras() {
		super.getExtras();
		Bundle bundle = getIntent().getExtras();
		// With no extras at all, isPaper keeps its default of false.
		if (bundle != null) {
			isPaper = bundle.getBoolean(IS_PAPER, false);
		}
	}

	@Override
	String screenName() {
		return "formulaire-creation-de-compte";
	}

	private void initCgu() {
		// Uses the same isPaper flag as init, so the terms text always matches the chosen variant.
		cgu.setText(isPaper ? R.string.subscribe_cgu_1_paper : R.string.subscribe_cgu_1);
	}

	@OnClick(R.id.cgu)
	public void onCGUClick(View view) {
		// If remote config is not loaded, tapping the terms text does nothing.
		if (App.getRemoteConfig()!= null){
			ChromeCustomTabs.launchStandardTab(mActivity, App.getRemoteConfig().getString("all_url_CGU"));
		}

	}

	@SuppressWarnings("unused")
	@OnClick(R.id.subscribe_validate)
	public void onValidateClick(View view) {

		// Taps are ignored while a request is in flight, which prevents duplicate registration
		// calls.
		if (!validateButton.isLoadingMode()) {
			// Gender is the only field checked here; the text fields are judged by the focus and
			// text handlers through handleValidateButton.
			if (!radioWoman.isChecked() && !radioMan.isChecked()) {
				handleCheckBoxError();
			} else {
				validateButton.startLoadingMode();
				// Keys are the same names used in the request body, and the map is kept final so
				// the error listener can attach server errors to the matching fields.
				final HashMap<String, ValidTextInputEditText> params = new HashMap<>();
				params.put("lastName", lastName);
				params.put("firstName", firstName);
				params.put("email", email);
				params.put("rawPassword", password);
				// Clears errors from any previous attempt before sending a new request.
				ValidTextInputEditText.resetViolations(params);
				Xiti.getInstance(this).sendCHActionChapters("Abonnement", "compte", validateButton.getText().toString());
				RadioButton radioButton;

				// The man button wins if checked; otherwise the woman button is used, and the
				// check above guarantees that one of the two is checked.
				if (((RadioButton) findViewById(R.id.radio_man)).isChecked()) {
					radioButton = findViewById(R.id.radio_man);
				} else {
					radioButton = findViewById(R.id.radio_woman);
				}

				JSONObject jsonObject = new JSONObject();
				final JSONObject amplitudeEvent = new JSONObject();
				try {
					// Sends "male" only when the chosen button's label equals "Monsieur", ignoring
					// case; any other label sends "female".
					jsonObject.put("gender", "Monsieur".equalsIgnoreCase(radioButton.getText().toString()) ? "male" : "female");
					jsonObject.put("lastName", lastName.getText().toString());
					jsonObject.put("firstName", firstName.getText().toString());
					jsonObject.put("email", email.getText().toString());
					jsonObject.put("rawPassword", password.getText().toString());
					jsonObject.put("optinPart", checkBoxNewsTmp.isCheck());
					jsonObject.put("optinAutoPromo", checkBoxNews.isCheck());
					amplitudeEvent.put("Type de compte", "standard");
				} catch (JSONException e) {
					Log.e(TAG, "onValidateClick: jsonObject:" + jsonObject.toString());
				}

				// On success, analytics events fire, the profile is rebuilt from the response
				// body, and login() runs; the button stays in loading mode until the login path
				// finishes.
				Parser.postJSONWithHeader("https://api-customer.news.example/api/user/register", jsonObject, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						TagsManager.amplitudeSendEventWithProperties("Succès inscription", amplitudeEvent);
						Xiti.getInstance(SignInActivity.this).sendCHActionChapters("Abonnement", "confirmation-creation-de-compte", "");
						ProfilManager.refreshProfil(SignInActivity.this, response);
						if (App.getRemoteConfig() != null && App.getRemoteConfig().getBoolean("and_premium_offers")){
							Utils.sendAdjustEvent(App.getInstance().getValue("visited_LP_set_up_OK"));
						}
						// Local purchases are stored for attachment to the new account;
						// Utils.syncPurchases is called later, once login completes.
						InAppPurchaseManager.getInstance(mActivity).setLocalPurchasesToAttach(Utils.getLocalPurchases(mActivity));
						login();
					}
				}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Loading stops only on failure, so the user can correct the fields and
						// submit again.
						validateButton.stopLoadingMode();
						ValidTextInputEditText.setViolations(params, error, new WebserviceCallback() {
							@Override
							public void onSuccess() {

							}

							@Override
							public void onError(boolean invalidPassword, VolleyError error) {
								// A generic error snackbar is shown through onError; onSuccess is
								// left empty.
								Utils.getSnackbar(validateButton, R.string.error_ws, Snackbar.LENGTH_LONG).show();
							}
						});
					}

				}, null);
			}
		}
	}

	private void handleCheckBoxError() {
		// Hides the keyboard first so the scroll target and the snackbar are not covered.
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		// Posting to the scroll view defers the scroll until pending layout has run, so
		// informations.getTop() is read after the views are positioned.
		svSignIn.post(new Runnable() {
			@Override
			public void run() {
				svSignIn.smoothScrollTo(0, informations.getTop());
			}
		});
		Utils.getSnackbar(validateButton, R.string.error_sex_not_checked, Snackbar.LENGTH_LONG).show();
	}

	private void login() {
		// Logs in with the text currently in the email and password fields, which are the values
		// just registered.
		LoginService.execute(this, email.getText().toString(), password.getText().toString(), new WebserviceCallback() {
			@Override
			public void onSuccess() {
				launchProperConfirmationScreen();
			}

			@Override
			public void onError(boolean invalidPassword, VolleyError error) {
				// A failed login follows the same path as a successful one; only the presence of a
				// stored profile decides between navigating and showing an error.
				launchProperConfirmationScreen();
			}

			private void launchProperConfirmationScreen() {
				Utils.syncPurchases(mActivity);
				validateButton.stopLoadingMode();
				Profil profil = ProfilManager.getProfil(mActivity);
				// A null profile means no screen is opened; the default web-service error is shown
				// instead.
				if (profil != null) {
					if (isPaper) {
						// The paper flow confirms only when the profile already has a paper
						// subscription; otherwise it moves on to PaperSignInActivity to link one.
						if (profil.getSubscription() != null && profil.getSubscription().isPaper()) {
							TagsManager.amplitudeSendEvent("Succès rattachement papier");
							startConfirmationScreen(AboAccountCreationConfirmation.class);
						} else {
							Intent paperIntent = new Intent(SignInActivity.this, PaperSignInActivity.class);
							paperIntent.putExtra("ANIMATION_TYPE", "EXIT");
							paperIntent.putExtra("ENTRY_POINT", entryPoint);
							startActivity(paperIntent);
						}
					} else {
						TagsManager.amplitudeSendEvent("Confirmation inscription");
						// The premium state is checked after login, so a subscription attached
						// through the queued purchases can lead to the subscriber confirmation.
						if (Utils.isPremium(mActivity)) {
							startConfirmationScreen(AboAccountCreationConfirmation.class);
						} else {
							startConfirmationScreen(NoAboAccountCreationConfirmation.class);
						}
					}
				} else {
					validateButton.stopLoadingMode();
					Utils.showDefaultErrorWS(validateButton);
				}
			}

			// Every confirmation screen receives the exit animation type, the first name under
			// "user_name" and the entry point that this screen received.
			void startConfirmationScreen(Class confirmationClass) {
				Intent confirmationIntent = new Intent(SignInActivity.this, confirmationClass);
				confirmationIntent.putExtra("ANIMATION_TYPE", "EXIT");
				confirmationIntent.putExtra("user_name", firstName.getText().toString());
				confirmationIntent.putExtra("ENTRY_POINT", entryPoint);
				startActivity(confirmationIntent);
			}
		});

	}

	/**
	 * The close button behaves exactly like the system back button.
	 */
	private View.OnClickListener onCloseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	private View.OnClickListener onRightTextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SignInActivity.this, LoginActivity.class);
			intent.putExtra("ANIMATION_TYPE", "BACK_TO_ALREADY_EXIST_SCREEN");
			intent.putExtra("ENTRY_POINT", entryPoint);
			// With CLEAR_TOP, if LoginActivity is already in the task, the activities above it,
			// including this one, are finished and the user returns to it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};

	@OnClick(R.id.checkbox_news)
	public void onNewsClick(View view) {
		// RedCheckBox is toggled by hand here; its state is later sent as optinAutoPromo.
		checkBoxNews.setCheck(!checkBoxNews.isCheck());
	}

	@OnClick(R.id.checkbox_news_tmp)
	public void onNewsTmpClick(View view) {
		// Toggled the same way; sent as optinPart.
		checkBoxNewsTmp.setCheck(!checkBoxNewsTmp.isCheck());
	}

	@SuppressWarnings("unused")
	@OnFocusChange(R.id.last_name_edit_text)
	public void onLastNameFocusChange(View v, boolean hasFocus) {
		// Validation runs only when focus leaves the field, so typing in a name does not show
		// errors midway.
		if (!hasFocus) {
			if (v instanceof ValidTextInputEditText) {
				ValidTextInputEditText editText = (ValidTextInputEditText) v;
				// isEmpty receives the message to use for an empty field; non-empty text is then
				// matched against the NAME format, and validityCallback refreshes the button
				// afterwards.
				if (!editText.isEmpty(getString(R.string.empty_lastname))) {
					editText.updateValidityShowError(RegexFormat.NAME, getString(R.string.invalid_name), true, validityCallback);
				} else {
					// An empty field is not matched against the format, but the button state is
					// still recomputed.
					handleValidateButton();
				}
			}
		}
	}

	@SuppressWarnings("unused")
	@OnFocusChange(R.id.first_name_edit_text)
	public void onFirstNameFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			if (v instanceof ValidTextInputEditText) {
				ValidTextInputEditText editText = (ValidTextInputEditText) v;
				if (!editText.isEmpty(getString(R.string.empty_firstname))) {
					editText.updateValidityShowError(RegexFormat.NAME, getString(R.string.invalid_name), true, validityCallback);
				} else {
					handleValidateButton();
				}
			}
		}
	}

	@SuppressWarnings("unused")
	@OnFocusChange(R.id.email_edit_text)
	public void onEmailFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			if (v instanceof ValidTextInputEditText) {
				ValidTextInputEditText editText = (ValidTextInputEditText) v;
				if (!editText.isEmpty(getString(R.string.empty_email))) {
					// Email uses the EMAIL_WS format and its own error message, but follows the
					// same empty-then-format order as the name fields.
					editText.updateValidityShowError(RegexFormat.EMAIL_WS, getString(R.string.invalid_email), true, validityCallback);
				} else {
					handleValidateButton();
				}
			}
		}
	}

	@SuppressWarnings("unused")
	@OnFocusChange(R.id.password_edit_text)
	public void onPasswordFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			if (v instanceof ValidTextInputEditText) {
				ValidTextInputEditText editText = (ValidTextInputEditText) v;
				// The password pattern comes from remote config; without config, the format check
				// is skipped and only the button state is refreshed.
				if (!editText.isEmpty(getString(R.string.empty_password)) && App.getRemoteConfig() != null) {
					editText.updateValidityShowErrorPassword(App.getRemoteConfig().getString("and_regex_password_register"),
							 getString(R.string.invalid_password), true, validityCallback);
				} else {
					handleValidateButton();
				}
			}
		}
	}

	@OnEditorAction(R.id.password_edit_text)
	public boolean onPasswordEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Done action triggers validation; other editor actions fall through to the
		// return below.
		if (v instanceof ValidTextInputEditText && actionId == EditorInfo.IME_ACTION_DONE) {
			ValidTextInputEditText editText = (ValidTextInputEditText) v;
			if (!editText.isEmpty(getString(R.string.empty_password)) && App.getRemoteConfig() != null) {
				editText.updateValidityShowErrorPassword(App.getRemoteConfig().getString("and_regex_password_register"),
						getString(R.string.invalid_password), true, validityCallback);
			} else {
				handleValidateButton();
			}
		}
		// Returning false leaves the action unconsumed, so the default Done behaviour still runs
		// after validation.
		return false;
	}

	/**
	 * One callback shared by all field checks, so any completed validation re-evaluates the
	 * button.
	 */
	private ValidTextInputEditText.UpdateCallBack validityCallback = new ValidTextInputEditText.UpdateCallBack() {
		@Override
		public void updated() {
			handleValidateButton();
		}
	};

	private void handleValidateButton() {
		// All four text fields must be valid; gender and opt-ins do not affect whether the button
		// is enabled.
		if (firstName.isValid() && lastName.isValid() && email.isValid() && password.isValid()) {
			validateButton.enable();
		} else {
			validateButton.disable();
		}
	}

	@SuppressWarnings("unused")
	@OnTextChanged(R.id.password_edit_text)
	protected void onPasswordTextChanged(Editable editable) {
		// Re-checks the password on every change using the remote pattern; both outcomes only
		// recompute the button state, and nothing happens while remote config is missing.
		if (App.getRemoteConfig() != null) {
			password.updateValidityPassword(App.getRemoteConfig().getString("and_regex_password_register"), new ValidTextInputEditText.ValidityAnswer() {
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

	}


}
