/*
 * Shows the signed-in user's account screen: three editable identity fields, links to change email
 * and password, and one subscription block chosen from the stored profile. init fills the fields
 * and picks the block from ProfilManager's profile, and onStart repeats both on every start after
 * the first, so returning from a screen or tab opened here shows fresh data. Each text change
 * re-validates the fields, and validityCallback enables the validate button only when all three
 * pass. Validating sends just the edited fields with the user's bearer token; success refreshes
 * the stored profile, and failure restores the edit flags and routes server violations back to the
 * fields. Leaving always restarts the entry-point activity with FLAG_ACTIVITY_CLEAR_TOP and
 * finishes this one.
 */
package com.zenlano.lib.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenlano.lib.App;
import com.zenlano.lib.R;
import com.zenlano.lib.enums.RegexFormat;
import com.zenlano.lib.managers.ProfilManager;
import com.zenlano.lib.managers.TagsManager;
import com.zenlano.lib.objects.Profil;
import com.zenlano.lib.tools.ChromeCustomTabs;
import com.zenlano.lib.tools.DateUtils;
import com.zenlano.lib.tools.Parser;
import com.zenlano.lib.tools.Utils;
import com.zenlano.lib.views.ButtonWithLoader;
import com.zenlano.lib.views.CHTopBar;
import com.zenlano.lib.views.ValidTextInputEditText;
import com.zenlano.lib.webservices.listeners.WebserviceCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends ChBaseActivity {
	private static final String TAG = MyAccountActivity.class.getSimpleName();

	@BindView(R.id.top_bar)
	CHTopBar topBar;
	@BindView(R.id.my_account_title)
	TextView title;
	@BindView(R.id.my_account_subtitle)
	TextView subtitle;
	@BindView(R.id.my_account_pseudo)
	ValidTextInputEditText pseudo;
	@BindView(R.id.my_account_firstname)
	ValidTextInputEditText firstName;
	@BindView(R.id.my_account_lastname)
	ValidTextInputEditText lastName;
	@BindView(R.id.my_account_validate)
	ButtonWithLoader validateButton;
	@BindView(R.id.my_account_my_id)
	TextView myId;
	@BindView(R.id.my_account_my_id_text_1)
	TextView myIdText1;
	@BindView(R.id.my_account_my_id_text_2)
	TextView myIdText2;
	@BindView(R.id.my_account_my_id_text_3)
	TextView myIdText3;
	@BindView(R.id.my_account_my_abo)
	TextView myAbo;
	@BindView(R.id.my_account_my_abo_container)
	LinearLayout myAboContainer;
	@BindView(R.id.my_account_my_abo_text_1)
	TextView myAboText1;
	@BindView(R.id.my_account_my_abo_text_2)
	TextView myAboText2;
	@BindView(R.id.my_account_my_abo_text_4)
	TextView myAboText4;
	@BindView(R.id.my_account_my_abo_text_5)
	TextView myAboText5;
	@BindView(R.id.my_account_no_abo)
	TextView noAbo;
	@BindView(R.id.my_account_no_abo_container)
	LinearLayout noAboContainer;
	@BindView(R.id.my_account_no_abo_text_1)
	TextView noAboText1;
	@BindView(R.id.my_account_no_abo_text_2)
	TextView noAboText2;
	@BindView(R.id.my_account_no_abo_text_3)
	TextView noAboText3;
	@BindView(R.id.my_account_no_abo_text_4)
	TextView noAboText4;
	@BindView(R.id.my_account_paper_text_1)
	TextView paper1;
	@BindView(R.id.my_account_paper_text_2)
	TextView paper2;
	@BindView(R.id.my_account_paper_text_3)
	TextView paper3;
	@BindView(R.id.my_account_legals)
	TextView legals;
	@BindView(R.id.my_account_paper_container)
	LinearLayout paperContainer;
	@BindView(R.id.my_account_unsub)
	TextView unsub;

	/**
	 * Closing goes through onBackPressed so that the custom exit navigation to the entry point
	 * runs.
	 */
	private View.OnClickListener onCloseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	/**
	 * The top bar's right text asks for confirmation first; OK disconnects the profile and then
	 * leaves through onBackPressed, while cancel does nothing.
	 */
	private View.OnClickListener onRightTextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Utils.displayDialog(MyAccountActivity.this, R.string.remove_user, android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ProfilManager.disconnect(MyAccountActivity.this);
							onBackPressed();
						}
					}, android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {

						}
					});
		}
	};

	/**
	 * Runs after the last name and first name validity updates. Pseudo never gets this callback,
	 * but it is re-checked here because onTextChanged re-validates the name fields after every
	 * edit to any of the three fields.
	 */
	private ValidTextInputEditText.UpdateCallBack validityCallback = new ValidTextInputEditText.UpdateCallBack() {
		@Override
		public void updated() {
			if (firstName.isValid() && lastName.isValid() && pseudo.isValid()) {
				validateButton.enable();
			} else {
				validateButton.disable();
			}
		}
	};

	/**
	 * The first onStart is skipped and the initial fill is left to init. Each later start re-reads
	 * the profile, for example after paper sign-in or the offers screen.
	 */
	private boolean mFirstStart = true;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreate(R.layout.activity_my_account, true);
		TagsManager.amplitudeSendEvent("Compte utilisateur");
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mFirstStart) {
			mFirstStart = false;
		} else {
			fillFromUser();
			initBlocAbo();
		}
	}

	@Override
	void setTypeFace() {
		setFont(title, "fonts/Proximanova-bold.ttf");
		setFont(subtitle, "fonts/ProximaNova-SemiboldItalic.otf");
		setFont(myId, "fonts/ProximaNova-SemiboldItalic.otf");
		setFont(myIdText1, "fonts/Proximanova-regular.ttf");
		setFont(myIdText2, "fonts/Proximanova-semibold.ttf");
		setFont(myIdText3, "fonts/Proximanova-semibold.ttf");
		setFont(myAbo, "fonts/ProximaNova-SemiboldItalic.otf");
		setFont(myAboText1, "fonts/Proximanova-regular.ttf");
		setFont(myAboText2, "fonts/Proximanova-regular.ttf");
		setFont(myAboText4, "fonts/Proximanova-regular.ttf");
		setFont(myAboText5, "fonts/Proximanova-semibold.ttf");
		setFont(noAbo, "fonts/ProximaNova-SemiboldItalic.otf");
		setFont(noAboText1, "fonts/Proximanova-regular.ttf");
		setFont(noAboText2, "fonts/Proximanova-semibold.ttf");
		setFont(noAboText3, "fonts/Proximanova-regular.ttf");
		setFont(noAboText4, "fonts/Proximanova-semibold.ttf");
		setFont(paper1, "fonts/Proximanova-regular.ttf");
		setFont(paper2, "fonts/Proximanova-regular.ttf");
		setFont(paper3, "fonts/Proximanova-semibold.ttf");
	}

	@Override
	void init() {
		setTypeFace();
		topBar.setOnCloseClickListener(onCloseClickListener);
		topBar.setOnRightTextClickListener(onRightTextClickListener);
		fillFromUser();
		initBlocAbo();
	}

	/**
	 * The block is chosen as follows. A null remote config or a true "and_premium_offers" counts
	 * as enabled. A premium profile with a premium subscription shows the subscription block. A
	 * premium profile with a paper subscription shows the paper block. A non-premium profile shows
	 * the offers block. When the flag is false, all three blocks are hidden.
	 */
	private void initBlocAbo() {
		if (App.getRemoteConfig() == null || App.getRemoteConfig().getBoolean("and_premium_offers")) {
			Profil profil = ProfilManager.getProfil(this);
			// If the profile is premium but its subscription is neither premium nor paper, no
			// container visibility is changed here.
			if (profil.isPremium()) {
				if (profil.getSubscription().isPremium()) {
					myAboContainer.setVisibility(View.VISIBLE);
					noAboContainer.setVisibility(View.GONE);
					paperContainer.setVisibility(View.GONE);
					// The unsubscribe link is only ever made visible in this method, and only when
					// Utils.hasLocalSubscribe reports a local subscription.
					if (Utils.hasLocalSubscribe(this)) {
						unsub.setVisibility(View.VISIBLE);
					}
				} else if (profil.getSubscription().isPaper()) {
					noAboContainer.setVisibility(View.GONE);
					myAboContainer.setVisibility(View.GONE);
					paperContainer.setVisibility(View.VISIBLE);
				}
			} else {
				noAboContainer.setVisibility(View.VISIBLE);
				myAboContainer.setVisibility(View.GONE);
				paperContainer.setVisibility(View.GONE);
			}
		} else {
			myAboContainer.setVisibility(View.GONE);
			noAboContainer.setVisibility(View.GONE);
			paperContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the fields and subscription texts from the current profile. updateValidity is
	 * called without a callback, so loading data alone does not decide whether the button is
	 * enabled.
	 */
	private void fillFromUser() {
		Profil profil = ProfilManager.getProfil(this);
		pseudo.setText(profil.getPseudo());
		pseudo.updateValidity(RegexFormat.PSEUDO, null);
		lastName.setText(profil.getLastName());
		lastName.updateValidity(RegexFormat.NAME, null);
		firstName.setText(profil.getFirstName());
		firstName.updateValidity(RegexFormat.NAME, null);
		// Disabling comes last because setText fires the text watchers, and onTextChanged may
		// already have enabled the button through validityCallback. The button stays off until the
		// user actually edits a field.
		validateButton.disable();

		if (profil.getSubscription() != null) {
			// The customer id and end date are compared with the literal text "null",
			// case-insensitively, so a value stored as that string hides its line instead of
			// showing it.
			if (!"null".equalsIgnoreCase(profil.getCustomerId())) {
				myAboText1.setText(this.getString(R.string.my_account_my_abo_text_1, profil.getCustomerId()));
			} else {
				myAboText1.setVisibility(View.GONE);
			}
			// When the start date cannot be formatted, an empty string is passed to the resource.
			// Otherwise the formatted date is prefixed with "le ".
			myAboText2.setText(getString(R.string.my_account_my_abo_text_2, DateUtils.getFormattedDate(profil.getSubscription().getStartDate()) != null ? "le " + DateUtils.getFormattedDate(profil.getSubscription().getStartDate()) : ""));
			if (!"null".equalsIgnoreCase(profil.getSubscription().getEndDate())) {
				myAboText4.setText(getString(R.string.my_account_my_abo_text_4, DateUtils.getFormattedDate(profil.getSubscription().getEndDate())));
			} else {
				myAboText4.setVisibility(View.GONE);
			}
			// The paper block reuses the same customer-id string resource as the subscription
			// block.
			if (!"null".equalsIgnoreCase(profil.getCustomerId())) {
				paper1.setText(getString(R.string.my_account_my_abo_text_1, profil.getCustomerId()));
			} else {
				paper1.setVisibility(View.GONE);
			}
		} else {
			myAboText1.setVisibility(View.GONE);
			myAboText2.setVisibility(View.GONE);
			myAboText4.setVisibility(View.GONE);
		}
	}

	@Override
	String screenName() {
		return "mon-compte";
	}

	/**
	 * animationType is set before super.onBackPressed so the exit uses the "EXIT_FROM_PROCESS"
	 * type. The entry-point activity is then started with FLAG_ACTIVITY_CLEAR_TOP, which reuses an
	 * existing instance in the task and removes the activities above it.
	 */
	@Override
	public void onBackPressed() {
		Utils.hideSoftKeyboard(this);
		animationType = "EXIT_FROM_PROCESS";
		super.onBackPressed();
		Intent intent = new Intent(mActivity, entryPoint);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		this.finish();
	}

	/**
	 * Any edit re-validates all three fields. Pseudo is validated silently, while the name fields
	 * show the invalid-name message and then call validityCallback.
	 */
	@OnTextChanged(value = {R.id.my_account_pseudo, R.id.my_account_lastname, R.id.my_account_firstname},
			callback = OnTextChanged.Callback.TEXT_CHANGED)
	protected void onTextChanged(Editable editable) {
		pseudo.updateValidity(RegexFormat.PSEUDO, null);
		lastName.updateValidityShowError(RegexFormat.NAME, getString(R.string.invalid_name), false, validityCallback);
		firstName.updateValidityShowError(RegexFormat.NAME, getString(R.string.invalid_name), false, validityCallback);
	}

	/**
	 * Only fields whose hasChange flag is set go into the body. For example, editing just the last
	 * name sends {"lastName": "..."}. Each flag is cleared as soon as its field is added and is
	 * set again in the error listener, which checks the body's keys.
	 */
	@OnClick(R.id.my_account_validate)
	public void onValidateClick(View view) {
		Utils.hideSoftKeyboard(this);
		validateButton.startLoadingMode();
		final JSONObject jsonObject = new JSONObject();
		try {
			if (pseudo.hasChange()) {
				jsonObject.put("pseudo", pseudo.getText().toString());
				pseudo.hasChange(false);
			}
			if (lastName.hasChange()) {
				jsonObject.put("lastName", lastName.getText().toString());
				lastName.hasChange(false);
			}
			if (firstName.hasChange()) {
				jsonObject.put("firstName", firstName.getText().toString());
				firstName.hasChange(false);
			}
		} catch (JSONException e) {
			Log.e(TAG, "onValidateClick: exception: " + e);
		}

		// Maps each JSON key to its field so that server-side violations can be attached to the
		// matching input. Earlier violations are cleared before the request is sent.
		final HashMap<String, ValidTextInputEditText> params = new HashMap<>();
		params.put("pseudo", pseudo);
		params.put("firstName", firstName);
		params.put("lastName", lastName);

		ValidTextInputEditText.resetViolations(params);

		Map<String, String> customHeaders = new HashMap<String, String>();
		customHeaders.put("Authorization", "Bearer " + Utils.getUserToken(this));

		Parser.putJSONWithHeader("https://api-customer.magazine.example/api/user/profile/update", jsonObject, customHeaders,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "onResponse: success");
						// The response body becomes the new stored profile. The button is disabled
						// until the next edit, since the flags now match the server.
						ProfilManager.refreshProfil(mActivity, response);
						validateButton.stopLoadingMode();
						validateButton.disable();
						Snackbar.make(validateButton, R.string.my_account_snackarb_text_success_update, Snackbar.LENGTH_SHORT).show();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i(TAG, "onResponse: error");
						if (jsonObject.has("pseudo")) pseudo.hasChange(true);
						if (jsonObject.has("lastName")) lastName.hasChange(true);
						if (jsonObject.has("firstName")) firstName.hasChange(true);
						validateButton.stopLoadingMode();
						// The violation mapping has its own error path, which shows the generic
						// web-service snackbar. The failure snackbar and the default error below
						// are shown regardless of that path.
						ValidTextInputEditText.setViolations(params, error, new WebserviceCallback() {
							@Override
							public void onSuccess() {

							}

							@Override
							public void onError(boolean displaySnackbar, VolleyError error) {
								Utils.getSnackbar(validateButton, R.string.error_ws, 0).show();
							}
						});
						Snackbar.make(validateButton, R.string.my_account_snackbar_failure_update, Snackbar.LENGTH_SHORT).show();
						Utils.showDefaultErrorWS(validateButton);
					}
				});
	}

	/**
	 * The link URLs come from remote config. The broad catch also covers a null remote config,
	 * which initBlocAbo treats as possible, and in that case the error is only logged.
	 */
	@OnClick(R.id.my_account_my_id_text_2)
	public void onChangeEmailClick(View view) {
		try {
			ChromeCustomTabs.launchStandardTab(this, App.getRemoteConfig().getString("all_account_email_link"));
		} catch (Exception e) {
			Log.e(TAG, "onChangeEmailClick: ", e);
		}
	}

	@OnClick(R.id.my_account_my_id_text_3)
	public void onChangePasswordClick(View view) {
		try {
			ChromeCustomTabs.launchStandardTab(this, App.getRemoteConfig().getString("all_account_password_link"));
		} catch (Exception e) {
			Log.e(TAG, "onChangePasswordClick: ", e);
		}
	}

	@OnClick(R.id.my_account_my_abo_text_5)
	public void onMagazineClick(View view) {
		Utils.getMag(this);
	}

	/**
	 * The offers and paper sign-in screens receive this class as the ENTRY_POINT extra along with
	 * the "FROM_PROCESS" animation type. When the user comes back here, onStart refreshes the
	 * fields and the subscription block.
	 */
	@OnClick(R.id.my_account_no_abo_text_2)
	public void onDiscoverClick(View view) {
		Intent intent = new Intent(mActivity, LandingPagerOffers.class);
		intent.putExtra("ANIMATION_TYPE", "FROM_PROCESS");
		intent.putExtra("ENTRY_POINT", MyAccountActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.my_account_no_abo_text_4)
	public void onPaperActivateClick(View view) {
		Intent intent = new Intent(mActivity, PaperSignInActivity.class);
		intent.putExtra("ANIMATION_TYPE", "FROM_PROCESS");
		intent.putExtra("ENTRY_POINT", MyAccountActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.my_account_paper_text_3)
	public void onPaperClick(View view) {
		try {
			ChromeCustomTabs.launchStandardTab(this, App.getRemoteConfig().getString("all_account_paper_link"));
		} catch (Exception e) {
			Log.e(TAG, "onPaperClick: ", e);
		}
	}

	@OnClick(R.id.my_account_unsub)
	public void onUnsubClick(View view) {
		try {
			ChromeCustomTabs.launchStandardTab(this, App.getRemoteConfig().getString("and_unsubscribe_link"));
		} catch (Exception e) {
			Log.e(TAG, "onUnsubClick: ", e);
		}
	}

	/**
	 * This uses the same remote-config pattern as the other links, but the failure is logged under
	 * the "onUnsubClick" label.
	 */
	@OnClick(R.id.my_account_legals)
	public void onLegalsClick(View view) {
		try {
			ChromeCustomTabs.launchStandardTab(this, App.getRemoteConfig().getString("all_url_CGU"));
		} catch (Exception e) {
			Log.e(TAG, "onUnsubClick: ", e);
		}
	}
}
