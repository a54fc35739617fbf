/*
 * Home screen built on BaseHomeActivity's pager. On creation it compares a remotely configured
 * version value with the last one stored in private preferences, and it may offer a store update.
 * When launched with a flag, it also shows a persistent disconnection snackbar. Menu items open
 * settings, mentions, bookmarks, magazine, subscription offers or the login/account screen; the
 * login/account screen is started for a result so that a successful login shows a confirmation.
 * Page changes and rotations are passed to the pager's fragments: the page being left is told it
 * is hidden, the toolbar logo and title are rebuilt, then the new page is told it is shown.
 */
package com.zenlano.lib.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.zenlano.lib.App;
import com.zenlano.lib.R;
import com.zenlano.lib.fragments.BaseFragment;
import com.zenlano.lib.fragments.ListFragment;
import com.zenlano.lib.tools.Utils;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Main app page, that contains the listpager.
 */
public class HomeActivity extends BaseHomeActivity {
	public static final String TAG = HomeActivity.class.getSimpleName();
	/**
	 * Request code shared by userConnectionIcon and onActivityResult; both must use the same value
	 * for the login confirmation to appear.
	 */
	public static final int LOGIN_REQUEST = 1;
	/**
	 * Kept so closeSnackBar can dismiss the indefinite snackbar; each displayDisconnectSnackbar
	 * call replaces it, and it stays null until the first call.
	 */
	private Snackbar disconnectSnackbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// If the activity is already finishing after the base setup, no dialog or snackbar is
		// shown.
		if (isFinishing()) {
			return;
		}



		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        /*
		Manual check on version
		 */
		SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
		// Falls back to 701030 when nothing has been stored yet.
		final int lastVersionChecked = prefs.getInt("app_version", 701030);
		if (App.getRemoteConfig() != null) {
			// The remote value is saved before the comparison, but the comparison uses
			// lastVersionChecked read earlier, so each new remote value prompts at most once.
			// Example: stored 701030, remote 701040 gives a dialog and saves 701040; on the next
			// launch 701040 is not greater than 701040, so no dialog. The value is saved even when
			// the device API is below the minimum.
			prefs.edit().putInt("app_version", (int) App.getRemoteConfig().getLong("and_version")).apply();
			// The prompt needs both conditions: device API level at or above the remote minimum,
			// and a remote value strictly greater than the stored one.
			if (android.os.Build.VERSION.SDK_INT >= App.getRemoteConfig().getLong("and_version_min_api") && App.getRemoteConfig().getLong("and_version") > lastVersionChecked)
				Utils.displayDialog(this, R.string.maj_app_message, R.string.maj_app_positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Utils.launchPlayStore(HomeActivity.this);
					}
				}, R.string.maj_app_negative, new DialogInterface.OnClickListener() {
					// The negative choice takes no action.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		}

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The extra defaults to false, so only callers that set display_snackbar get the
			// snackbar.
			if (bundle.getBoolean("display_snackbar", false))
				displayDisconnectSnackbar(false);
		}
	}

	public void displayDisconnectSnackbar(boolean isResume) {
		// On resume the options menu is prepared again from mMenu before the snackbar appears.
		if (isResume)
			onPrepareOptionsMenu(mMenu);

		// An indefinite snackbar stays until it is dismissed; its action opens the login or
		// account screen through the same path as the menu item.
		disconnectSnackbar = Snackbar.make(mToolbar, R.string.snackbar_error_disconnect, Snackbar.LENGTH_INDEFINITE)
				.setAction(R.string.snackbar_action_reconnect, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						userConnectionIcon();

					}
				});

		disconnectSnackbar.show();
	}

	public void closeSnackBar() {
		//Close Snackbar by calling dismiss only if it's displayed :
		if (disconnectSnackbar != null && disconnectSnackbar.isShownOrQueued()) {
			disconnectSnackbar.dismiss();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The activity is reused rather than recreated, so the new extras must replace
		// mSchemeBundle before checkScheme(true) reads them.
		mSchemeBundle = intent.getExtras();
		Log.i(TAG, "scheme HomeActivity onNewIntent************** mSchemeBundle: "+mSchemeBundle);
		checkScheme(true);
		super.onNewIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Screen metrics are recomputed before fragments are told to lay out again.
		App.getInstance().initScreen(this);
		changeOrientation(mCurrentPosition);
		// The neighbouring pages are also notified, within bounds. Example: at position 0 only
		// pages 0 and 1 are notified; on the last page only it and the one before.
		if (mCurrentPosition - 1 >= 0)
			changeOrientation(mCurrentPosition - 1);
		if (mAdapter != null && mCurrentPosition + 1 < mAdapter.getCount())
			changeOrientation(mCurrentPosition + 1);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case R.id.action_notation:
				Utils.launchPlayStore(this);
				break;
			case R.id.action_contact:
				// Without remote config there is no address, so no email is started.
				if (App.getRemoteConfig() != null)
					Utils.sendEmail(this,
							App.getRemoteConfig().getString("all_contact_email"),
							"[" + getString(R.string.app_name) + "] " + App.getInstance().getValue("contact_subject"),
							"");
				break;
			case R.id.action_settings:
				SettingsActivityKotlin.Companion.displaySettingsActivity(this);
				break;
			case R.id.action_mentions:
				MentionActivity.displayMentionActivity(this);
				break;
			case R.id.action_bookmark:
				BookmarkActivity.displayBookmarkActivity(this);
				break;
			case R.id.action_mag:
				MagazineActivity.displayMagazineActivity(this);
				break;

			case R.id.action_subscribe:
				// Same animation and entry-point extras as the login path, so the offer screen
				// knows where to return.
				Intent intent = new Intent(this, LandingPagerOffers.class);
				intent.putExtra("ANIMATION_TYPE", "ONE_SCREEN");
				intent.putExtra("ENTRY_POINT", HomeActivity.class);
				startActivity(intent);
				break;
			case R.id.action_connection:
				userConnectionIcon();
				break;
		}

		// Always reaches the base class, including for items handled above.
		return super.onOptionsItemSelected(item);
	}


	private void userConnectionIcon() {
		// A connected user goes to the account screen, others to login; both are started for
		// LOGIN_REQUEST.
		Intent intent = new Intent(this, (Utils.isUserConnected(this)) ? MyAccountActivity.class : LoginActivity.class);
		intent.putExtra("ANIMATION_TYPE", "ONE_SCREEN");
		intent.putExtra("ENTRY_POINT", HomeActivity.class);
		startActivityForResult(intent, LOGIN_REQUEST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == LOGIN_REQUEST) {
			// Only RESULT_OK shows the success snackbar; cancellations stay silent.
			if (resultCode == Activity.RESULT_OK) {
				Snackbar.make(mViewPager, R.string.login_pop_up_success, Snackbar.LENGTH_SHORT)
						.show();
			}
		}
	}

	private void changeOrientation(int position) {
		if (mAdapter != null) {
			Fragment currentFrag = mAdapter.getItem(position);
			// Pages that are not a ListFragment ignore orientation changes.
			if (currentFrag instanceof ListFragment) {
				ListFragment listFragment = (ListFragment) currentFrag;
				listFragment.onOrientationChanged();
			}
		}
	}

	@Override // BaseHomeActivity
	public void onRefreshPage(int position) {
		// The page being left is hidden while mCurrentPosition still points to it.
		BaseFragment leftFragment = (BaseFragment) mAdapter.getItem(mCurrentPosition);
		if (leftFragment != null)
			leftFragment.onFragmentHide();
		mCurrentPosition = position;
		mToolbar.setLogo(mCurrentPosition == 0 ? R.drawable.logo_header : R.drawable.logo_square);
		// Position 0 shows the header logo with an empty title. Other positions show the square
		// logo and a leading space plus the entry's label in upper case for the current locale; a
		// label "Sport" becomes " SPORT".
		SpannableString s = new SpannableString((mCurrentPosition == 0) ? "" : " " + mMenuIndex.getListPagerEntry(this).get(mCurrentPosition).mLabel.toUpperCase(Locale.getDefault()));
		CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(getAssets(), "fonts/Proximanova-semibold.ttf"));
		s.setSpan(typefaceSpan, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mToolbar.setTitle(s);
		// Asks for the options menu to be rebuilt for the new page.
		invalidateOptionsMenu();
		// Looked up again after mCurrentPosition changed, so this is the page being shown.
		BaseFragment shownFragment = (BaseFragment) mAdapter.getItem(mCurrentPosition);
		if (shownFragment != null)
			shownFragment.onFragmentShown(false);
	}

}
