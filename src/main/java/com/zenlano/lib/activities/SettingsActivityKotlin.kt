/*
 * Builds a settings screen where the user toggles push notifications, an optional event-specific
 * push subscription and a font size that is previewed live in a WebView. All state persists in the
 * "app_prefs" preferences under the keys "notifications", "push_inscription_<tag>" and "fontsize"
 * (an index from 0 to 2). onCreate restores the stored values and wires the listeners. The main
 * switch goes through saveNotificationSettings, which updates Batch and then re-runs
 * displayNotificationSettings to show or hide the event switch. Font taps go through
 * previousFontClick, which swaps the activated button and re-renders the sample through
 * displayWebview.
 */
package com.zenlano.lib.activities

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.batch.android.Batch
import com.batch.android.PushNotificationType
import com.zenlano.lib.App
import com.zenlano.lib.R
import com.zenlano.lib.tools.HtmlFormat
import com.zenlano.lib.tools.Utils
import java.util.EnumSet

class SettingsActivityKotlin : BaseActivity() {

	/**
	 * The currently activated font button; previousFontClick compares each tapped view against it,
	 * so it must be assigned before any click arrives.
	 */
	private lateinit var mPreviousFontView: View
	/**
	 * Assigned in onCreate before the first displayWebview call, which would otherwise throw on
	 * the uninitialized lateinit.
	 */
	private lateinit var mSettingsWebview: WebView

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// When the activity is already finishing, all setup is skipped and both lateinit fields
		// stay unassigned.
		if (!isFinishing) {
			Utils.lockScreen(this)
			setContentView(R.layout.activity_settings_kotlin)
			setToolBar(R.string.settings)

			val preferences = getSharedPreferences("app_prefs", MODE_PRIVATE)
			val switchNotifEventView = findViewById<SwitchCompat>(R.id.settings_notifications_evenementiel)
			val switchNotifView = findViewById<SwitchCompat>(R.id.settings_notifications)

			// Notifications default to on when the key has never been written; the switch is set
			// before its listener exists, so restoring it triggers no save.
			switchNotifView.isChecked = preferences.getBoolean("notifications", true)

			switchNotifView.setOnCheckedChangeListener { _, isChecked -> this@SettingsActivityKotlin.saveNotificationSettings(isChecked, switchNotifView, switchNotifEventView) }
			displayNotificationSettings(switchNotifEventView, switchNotifView, preferences)

			// Index 0, 1 or 2 means small, medium or large; the default is 1.
			val fontIndex = preferences.getInt("fontsize", 1)
			val fontSmall = findViewById<TextView>(R.id.settings_font_size_small2)
			fontSmall.isActivated = fontIndex == 0
			// The tag carries the index that previousFontClick parses back and stores.
			fontSmall.tag = 0
			fontSmall.setOnClickListener {
				previousFontClick(it)
			}
			val fontMedium = findViewById<TextView>(R.id.settings_font_size_medium2)
			fontMedium.isActivated = fontIndex == 1
			fontMedium.tag = 1
			fontMedium.setOnClickListener {
				previousFontClick(it)
			}
			val fontLarge = findViewById<TextView>(R.id.settings_font_size_large2)
			fontLarge.isActivated = fontIndex == 2
			fontLarge.tag = 2
			fontLarge.setOnClickListener {
				previousFontClick(it)
			}
			// If the stored index is outside 0..2, no button is activated and the large one
			// becomes the tracked view.
			mPreviousFontView = if (fontSmall.isActivated) {
				fontSmall
			} else if (fontMedium.isActivated) {
				fontMedium
			} else {
				fontLarge
			}
			mPreviousFontView.setOnClickListener {
				previousFontClick(it)
			}

			mSettingsWebview = findViewById(R.id.settings_webview)
			val webSettings = mSettingsWebview.settings
			webSettings.javaScriptEnabled = true

			val version = findViewById<TextView>(R.id.settings_version)
			version.text = String.format(getString(R.string.version), Utils.getVersion(this))

			// Renders the first preview with the stored index.
			displayWebview(fontIndex)
		}
	}

	/**
	 * Listener of the notification switch
	 *
	 * @param enable
	 * @param switchNotifView
	 * @param switchNotifEventView
	 */
	fun saveNotificationSettings(enable: Boolean, switchNotifView: SwitchCompat, switchNotifEventView: SwitchCompat) {
		val preferences = getSharedPreferences("app_prefs", MODE_PRIVATE)
		if (enable) {
			// Enabling also sends an analytics event whose token comes from the
			// "adjust_state_push" app value.
			Utils.sendAdjustEvent(App.getInstance().getValue("adjust_state_push"))
			val types = EnumSet.of(PushNotificationType.ALERT, PushNotificationType.LIGHTS, PushNotificationType.SOUND, PushNotificationType.VIBRATE)
			Batch.Push.setNotificationsType(types)
			preferences.edit().putBoolean("notifications", true).apply()
			displayNotificationSettings(switchNotifEventView, switchNotifView, preferences)
		} else {
			// Disabling only hides the event switch; its stored opt-in and Batch tag are left
			// untouched.
			val types = EnumSet.of(PushNotificationType.NONE)
			Batch.Push.setNotificationsType(types)
			preferences.edit().putBoolean("notifications", false).apply()
			displayNotificationSettings(switchNotifEventView, switchNotifView, preferences)
		}
	}

	/**
	 * Display or not notification evenementiel
	 * @param switchNotifEventView
	 * @param switchNotifView
	 * @param preferences
	 */
	fun displayNotificationSettings(switchNotifEventView: SwitchCompat, switchNotifView: SwitchCompat, preferences: SharedPreferences) {
		// The event switch shows only when the main switch is on and BaseHomeActivity holds a push
		// inscription; otherwise it is GONE.
		if (switchNotifView.isChecked && BaseHomeActivity.mInsertion != null && BaseHomeActivity.mInsertion!!.mPushInscription != null) {
			val tagBatch = BaseHomeActivity.mInsertion!!.mPushInscription!!.batch_tag
			val titleBatch = BaseHomeActivity.mInsertion!!.mPushInscription!!.title
			// The tag also builds the preference key, e.g. tag "x" gives "push_inscription_x".
			if (BaseHomeActivity.mInsertion!!.mPushInscription!!.active && !Utils.isBlank(tagBatch)) {
				switchNotifEventView.visibility = View.VISIBLE
				if (!Utils.isBlank(titleBatch)) {
					// A blank title keeps the layout's default label.
					switchNotifEventView.text = titleBatch
				}
				// On later calls the listener from the previous call is still attached, so
				// restoring isChecked may re-save the value that was just read.
				switchNotifEventView.isChecked = preferences.getBoolean("push_inscription_$tagBatch", false)
				switchNotifEventView.setOnCheckedChangeListener { _, isChecked -> saveNotificationEvenementielSettings(isChecked, tagBatch) }
			} else {
				switchNotifEventView.visibility = View.GONE
			}
		} else {
			switchNotifEventView.visibility = View.GONE
		}
	}

	/**
	 * Listener of the notification evenementiel switch
	 *
	 * @param enable
	 * @param tag
	 */
	fun saveNotificationEvenementielSettings(enable: Boolean, tag: String) {
		val preferences = getSharedPreferences("app_prefs", MODE_PRIVATE)
		if (enable) {
			// The opt-in is kept twice: as a tag in Batch's "push_optin" collection and as a local
			// boolean that restores the switch.
			Batch.User.editor().addTag("push_optin", tag).save()
			preferences.edit().putBoolean("push_inscription_$tag", true).apply()
		} else {
			Batch.User.editor().removeTag("push_optin", tag).save()
			preferences.edit().putBoolean("push_inscription_$tag", false).apply()
		}
	}

	/**
	 * Listener button previous
	 *
	 * @param v
	 */
	fun previousFontClick(v: View) {
		// Tapping the already active button does nothing, so the preview is not reloaded.
		if (v != mPreviousFontView) {
			// Changement de bouton
			val fontSize = Integer.parseInt(v.tag.toString())
			v.isActivated = true
			mPreviousFontView.isActivated = false
			mPreviousFontView = v

			// Modif de l'index
			val preferences = getSharedPreferences("app_prefs", MODE_PRIVATE)
			preferences.edit().putInt("fontsize", fontSize).apply()
			displayWebview(fontSize)
		}
	}

	/**
	 * display the webview
	 *
	 * @param fontIndexSize
	 */
	fun displayWebview(fontIndexSize: Int) {
		// Fills the shared template's placeholders with fixed sample content; #fontsize# sits
		// inside the injected body, so it must be replaced after #body#.
		var tmpHtml = HtmlFormat.getInstance(this).mHtml

		tmpHtml = tmpHtml!!.replace("#color-section#", "color-app")
		tmpHtml = tmpHtml.replace("#section#", "")
		tmpHtml = tmpHtml.replace("#title#", "")
		tmpHtml = tmpHtml.replace("#author#", getString(R.string.by) + " " + App.getInstance().getValue("app_domain") + "</br>" + getString(R.string.published_at) + " 07/01/2015 à 16:43, mis à jour le 08/01/2015 à 8:12")
		tmpHtml = tmpHtml.replace("#lead#", "Homines enim eruditos et sobrios ut infaustos et inutiles vitant, eo quoque accedente quod.")
		tmpHtml = tmpHtml.replace("#body#", "<div class='#fontsize# no-live'>Huic Arabia est conserta, ex alio latere Nabataeis contigua; opima varietate conmerciorum castrisque oppleta validis et castellis, quae ad repellendos gentium vicinarum excursus sollicitudo pervigil veterum per oportunos saltus erexit et cautos.</div>")

		// Index 0 gives "font-small", 2 gives "font-large", and any other value, including 1,
		// gives "font-medium".
		var fontSize = "font-medium"
		if (fontIndexSize == 0) {
			fontSize = "font-small"
		} else if (fontIndexSize == 2) {
			fontSize = "font-large"
		}
		tmpHtml = tmpHtml!!.replace("#fontsize#".toRegex(), fontSize)

		// The "url_app" base URL lets relative resources in the template resolve.
		mSettingsWebview.loadDataWithBaseURL(App.getInstance().getValue("url_app"), tmpHtml, "text/html", "UTF-8", "")
	}

	companion object {
		/**
		 * Opens this screen from any activity, with no extras.
		 */
		fun displaySettingsActivity(activity: Activity) {
			val detailIntent = Intent(activity, SettingsActivityKotlin::class.java)
			activity.startActivity(detailIntent)
		}
	}
}
