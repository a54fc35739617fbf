package com.zenlano.lib.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.batch.android.Batch;
import com.batch.android.BatchUserDataEditor;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zenlano.lib.ActivityLifecycle;
import com.zenlano.lib.App;
import com.zenlano.lib.Constant;
import com.zenlano.lib.R;
import com.zenlano.lib.activities.ArticleActivity;
import com.zenlano.lib.activities.BaseActivity;
import com.zenlano.lib.activities.BaseHomeActivity;
import com.zenlano.lib.activities.BookmarkActivity;
import com.zenlano.lib.activities.ElectionActivity;
import com.zenlano.lib.activities.ForgotPasswordActivity;
import com.zenlano.lib.activities.GalleryActivity;
import com.zenlano.lib.activities.HomeActivity;
import com.zenlano.lib.activities.LandingPagerOffers;
import com.zenlano.lib.activities.LoginActivity;
import com.zenlano.lib.activities.MagazineActivity;
import com.zenlano.lib.activities.MyAccountActivity;
import com.zenlano.lib.activities.PaperSignInActivity;
import com.zenlano.lib.activities.SettingsActivityKotlin;
import com.zenlano.lib.activities.SignInActivity;
import com.zenlano.lib.activities.VideoActivity;
import com.zenlano.lib.managers.InAppPurchaseManager;
import com.zenlano.lib.managers.ProfilManager;
import com.zenlano.lib.managers.TagsManager;
import com.zenlano.lib.objects.MenuEntry;
import com.zenlano.lib.objects.Profil;
import com.zenlano.lib.services.SyncLocalPurchaseWithBackend;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

/** Utility class to get usefull tools */

public class Utils {

    public static final String TAG = Utils.class.getSimpleName();

    public static final String SCHEME = "scheme";
    public static final String IFRAME = "iframe";
    public static final int SCREENLAYOUT_SIZE_LARGE = 3;
    public static final String UTF_8 = "UTF-8";
    public static final String SUBSCRIPTION_SOURCE = "subscription_source";

    public Utils()
    {
    }

    public interface LinkListener {

        /** Appelé quand on demande l'ouverture du menu */
        void onGotoMenu();

        /**
         * Appelé quand on s'est rendu dans la section demandé
         * @param section Position finale dans les menus
         * @param sectionPager Position finale du pager
         */
        void onGotoSection(int section, int sectionPager);
    }

    /**
     * Check if application has been installed or not
     * @return boolean true if first install, else false
     */
    public static boolean isFirstInstall() {
        boolean result = false;
        try {
            long installed =  App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0).firstInstallTime;
            long lastupdate = App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0).lastUpdateTime;
            if (installed == lastupdate) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "isFirstInstall : " + e.getMessage());
        }

        return result;
    }

    /**
     * Check if lastupdaTime != to firstInstallTime
     * @return boolean true if lastupdate != install
     */
    public static boolean isInstallFromUpdate() {
        boolean result = false;
        try {
            long installed =  App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0).firstInstallTime;
            long lastupdate = App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0).lastUpdateTime;
            if (installed != lastupdate) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "isInstallFromUpdate : " + e.getMessage());
        }

        return result;
    }


    /**
     * Return destroyed state of activity (true if null)
     */
    public static boolean isActivityDestroyed(Activity destroyed_activity) {
        return destroyed_activity == null || destroyed_activity.isDestroyed();
    }

    /**
     * Lock the screen orientation
     */
    public static void lockScreen(Activity activity)
    {
        if (Constant.IS_TABLET) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Lecture du layout de l'appareil. Si c'est small ou normal c'est un
     * télephone, mais si c'est large ou xLarge c'est une tablette
     */
    public static boolean isTablet(Context context)
    {
        boolean result = false;

        int screenLayout = 1;

        Configuration config = context.getResources().getConfiguration();
        try {
            Field screenLayoutField = config.getClass().getDeclaredField("screenLayout");
            screenLayout = screenLayoutField.getInt(config);

            result = (((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_LARGE) ||
                    ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                            == Configuration.SCREENLAYOUT_SIZE_XLARGE));
            return result;
        } catch (Exception e) {
            Log.e(TAG, "isTablet : " + e.getMessage());
        }

        result = (((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_LARGE) ||
                  ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                   == Configuration.SCREENLAYOUT_SIZE_XLARGE));

        return result;
    }

    /**
     * Read device layout and return true if it's a large device
     * @param context Caller context
     */
    public static boolean isLarge(Context context)
    {
        Configuration config = context.getResources().getConfiguration();

        return (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * Remove all accents in strings
     */
    public static String stripAccents(String str) {
        return Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
    }

    /**
     * Return Screen orientation
     * @return boolean indicating if oriebtation is landscape
     */
    public static boolean isScreenLandscape(Context context) {
        return Constant.SCREEN_WIDTH > Constant.SCREEN_HEIGHT;
    }

    /**
     * Extract logo gear View from toolbar
     *
     * @param toolbar The Toolbar that will contain the logo to extract
     * @return the logo/gear view
     */
    public static View getToolbarLogoIcon(Toolbar toolbar) {
        //check if contentDescription previously was set
        boolean hadNoContentDescription = TextUtils.isEmpty(toolbar.getLogoDescription());
        String contentDescription = String.valueOf(!hadNoContentDescription ? toolbar.getLogoDescription() : "logoContentDescription");
        toolbar.setLogoDescription(contentDescription);
        ArrayList<View> potentialViews = new ArrayList<View>();
        //findViewsWithText(List<View> outViews, CharSequence searched, int flags) from the View class
        //does not set outViews if no views have the searched text
        toolbar.findViewsWithText(potentialViews,contentDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View logoIcon = null;
        if(!potentialViews.isEmpty()){
            logoIcon = potentialViews.get(0);
        }
        //Restore the contentDescription to its original value
        if(hadNoContentDescription) {
            toolbar.setLogoDescription(null);
        }
        return logoIcon;
    }

    /**
     * Ouverture du store sur l'application
     */
    public static void launchPlayStore(Context context)
    {
        final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format("market://details?id=%s", App.getInstance().getValue("package"))));
        context.startActivity(intent);
    }

    /**
     * Display a dialog with selectable value
     * @param ctx activity context
     * @param message_id Messages id
     * @param positive_id Positive selection txt id
     * @param positive_action Positive selection action
     * @param negative_id Negative selection text id
     * @param negative_action Negative selection action
     */
    public static void displayDialog(Activity ctx, int message_id, int positive_id, DialogInterface.OnClickListener positive_action, int negative_id, DialogInterface.OnClickListener negative_action)
    {
        if (ctx != null) {
            AlertDialog.Builder alertLoginBuilder = new AlertDialog.Builder(ctx, R.style.AppCompatAlertDialogStyle);
            LayoutInflater inflater = ctx.getLayoutInflater();
            View alertDialogView = inflater.inflate(R.layout.alert_dialog, null);
            alertLoginBuilder.setView(alertDialogView);

            if (positive_id != -1)
                alertLoginBuilder.setPositiveButton(positive_id, positive_action);

            if (negative_id != -1)
                alertLoginBuilder.setNegativeButton(negative_id, negative_action);

            Dialog dialog = alertLoginBuilder.create();
            TextView dialog_msg = (TextView) alertDialogView.findViewById(R.id.dialog_msg);
            dialog_msg.setText(message_id);

            if (!ctx.isFinishing()) {
                dialog.show();
            }
        }
    }


    /**
     * Encode le texte en UTF-8 pour une URL
     * @param field_value valeur à encoder
     * @return valeur encodée, chaîne vide en cas d'erreur
     */
    public static String encodeStr(String field_value)
    {
        String result;
        try {
            result = URLEncoder.encode(field_value, UTF_8);
        } catch (UnsupportedEncodingException uee) {
            Log.e(TAG, "encodeStr : " + uee.getMessage());
            result = "";
        }
        return result;
    }

    /**
     * Return color in hexa format
     * @param hashmap HashMap where to extract
     * @param key Item key to the item we want value
     * @return color in html hexa format (#ffffff)
     */
    public static String getColorHexa(HashMap<String, String> hashmap, String key) {
        String result = hashmap.get(key);
        if (result == null)
            result = "#000000";

        return result;
    }

    /**
     * Selection de l'action en fonction de l'url appellee
     * @param ctx Application context
     * @param url url à ouvrir
     */
    public static void openLink(Activity ctx, String url)
    {
        Log.d(TAG, "****** openLink url: " + url);
        final Uri data = Uri.parse(url);
        String type = data.getScheme();
        if ("article".equalsIgnoreCase(type) || "video".equalsIgnoreCase(type) || "diaporama".equalsIgnoreCase(type) ||
            "postblog".equalsIgnoreCase(type) || "live".equalsIgnoreCase(type)) {
            String[] tab = url.split(":");
            if (tab.length > 2) {

                String section = tab[1];
                String id = tab[2];

                if ("diaporama".equalsIgnoreCase(type)) {
                    GalleryActivity.displayGalleryActivity(ctx, section, id);
                }
                else if ("video".equalsIgnoreCase(type)) {
                    VideoActivity.displayVideoActivity(ctx, section, id);
                }
                else {
                    ArticleActivity.displayArticleActivity(null, ctx, section, id);
                }
            }
        }
        else {
            if (!manageUrlScheme(ctx, url)) {
                if (url == null || url.startsWith("http")) {
                    // affichage de l'url dans un chrome custom tab
                    ChromeCustomTabs.launchStandardTab(ctx, url);
                }
            }
        }
    }

    private static boolean manageUrlScheme(Activity ctx, String scheme)
    {
        return manageUrlScheme(ctx, scheme, null, false);
    }

    /**
     * Gestion des messages entrant contenant des shemes
     * @param ctx Caller context
     * @param scheme URL message to manage
     *
     * url = goto://app-settings
     * url = goto://menu ouvre le drawer
     * url = goto://content:{$section_slug}:{$article_id} ouvre un élément soit d'une rubrique (section_slug) soit un gallery/vidéo (id)
     * url = goto://newsstand ouvre Mon Kiosque
     * url = goto://bookmarks ouvre les bookmarks
     * url = goto://rubric:{$section_slug}: ouvre la rubrique
     *
     * @return boolean indicating if we treat the url scheme
     */
    public static boolean manageUrlScheme(Activity ctx, String scheme, LinkListener listener, boolean fromPush)
    {
        boolean result = false;

        Log.i(TAG, "manageUrlScheme scheme: " + scheme);

        if (scheme != null)
        {
            String[] others = App.getInstance().getValue("scheme_others").split(",");
            for (String s : others) {
                if (scheme.startsWith(s)) {
                    openOtherApp(ctx, scheme);
                    return true;
                }
            }

            if (scheme.startsWith(App.getInstance().getValue(SCHEME))) // remove app scheme in url
                scheme = scheme.substring(App.getInstance().getValue(SCHEME).length());

            String[] param = scheme.split(":");
            if (param.length > 1)
            {
                if ("goto".equalsIgnoreCase(param[0]))
                {
                    // app-settings || menu || bookmarks || newsstand || rubric || content
                    switch (param[1])
                    {
                    case "menu":
                        // ouverture du drawer
                        if (listener != null)
                            listener.onGotoMenu();
                        break;
                    case "app-settings":

                        SettingsActivityKotlin.Companion.displaySettingsActivity(ctx);
                        break;
                    case "bookmarks":

                        BookmarkActivity.displayBookmarkActivity(ctx);
                        break;
                    case "newsstand":

                        MagazineActivity.displayMagazineActivity(ctx);
                        break;
                    case "rubric":
                        Boolean deeplinkResult = deeplinkRubric(ctx, listener, param);
                        if (deeplinkResult != null) {
                            result = deeplinkResult;
                        }
                        break;
                    case "content":
                        deeplinkContent(ctx, fromPush, param);
                        break;
                    case "browser":
                        deeplinkBrowser(ctx, param);
                        break;
                    case "user":
                        deeplinkUser(ctx, param);
                        break;
                    case "offers":
                        deeplinkOffers(ctx);
                        break;
                    case "results":

                        ElectionActivity.displayEventActivity(ctx);
                        break;
                    default:
                        break;
                    }


                }
                else if ("market".equalsIgnoreCase(param[0]))
                {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
                    ctx.startActivity(intent);
                    result = true;
                }
                else if ("system".equalsIgnoreCase(param[0]) && "external-url".equalsIgnoreCase(param[1])) {
                    try {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme.substring(param[0].length() + param[1].length() + 2)));
                        ctx.startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException anfe) {
                        Log.i(TAG, "Aucune application compatible trouvée", anfe);
                    }
                }
            }
        }

        return result;
    }

    private static void deeplinkUser(Activity ctx, String[] param) {
        // goto://user:creation ouvre l'activité de création de compte
        // goto://user:login ouvre l'activité de connexion
        // goto://user:paper ouvre l'activité de création de compte papier si paper user = 1
        // goto://user:password ouvre l'activité de mot de passe oublié
        // goto://user:account ouvre l'activité du compte si il est déjà connecté, sinon ouvre l'activité de connexion
        if (param.length > 2) {
            if ("creation".equalsIgnoreCase(param[2])) {
                launchDeeplinkActivity(ctx, SignInActivity.class);
            } else if ("login".equalsIgnoreCase(param[2])) {
                launchDeeplinkActivity(ctx, LoginActivity.class);
            } else if ("paper".equalsIgnoreCase(param[2]) &&
                    App.getInstance().getIntValue("paper_user") == 1) {
                launchDeeplinkActivity(ctx, PaperSignInActivity.class);
            } else if ("password".equalsIgnoreCase(param[2])) {
                launchDeeplinkActivity(ctx, ForgotPasswordActivity.class);
            } else if ("account".equalsIgnoreCase(param[2])) {
                if (isUserConnected(ctx)) {
                    launchDeeplinkActivity(ctx, MyAccountActivity.class);
                } else {
                    launchDeeplinkActivity(ctx, LoginActivity.class);
                }
            }
        }
    }

    private static void deeplinkOffers(Activity ctx) {
        if (App.getRemoteConfig().getBoolean("and_premium_offers")) {
            Intent intent = new Intent(ctx, LandingPagerOffers.class);
            intent.putExtra("ANIMATION_TYPE", "ONE_SCREEN");
            intent.putExtra("ENTRY_POINT", HomeActivity.class);
            ctx.startActivity(intent);
        }
    }

    private static boolean deeplinkBrowser(Activity ctx, String[] param) {
        // goto://browser:https://www.site.example
        boolean result = false;
        if (param.length < 5) {
            result = true;
        } else {
            String articleURI = param[3]+":"+param[4].split("\\?")[0];
            ChromeCustomTabs.launchStandardTab(ctx, articleURI);
        }
        return result;
    }

    private static boolean deeplinkContent(Activity ctx, boolean fromPush, String[] param) {
        // goto://content:{$section_slug}:{$article_id} ouvre un élément soit d'une rubrique (section_slug) soit un gallery/vidéo (id)
        boolean result;
        if (param.length < 4) {
            result = true;
        } else {
            String articleId = param[3].split("\\?")[0];
            ArticleActivity.displayArticleActivity(null, ctx, BaseHomeActivity.mSlug, articleId, fromPush);
            result = false;
        }
        return result;
    }

    @Nullable
    private static Boolean deeplinkRubric(Activity ctx, LinkListener listener, String[] param) {
        // uri = goto://rubric:{$section_slug}: ouvre la rubrique
        Boolean result = null;
        if (param.length >= 4) {
            String slug = param[3].split("\\?")[0];
            int section = 0;
            int sectionPager = 0;

            MenuEntry entry = null;
            for (MenuEntry e : BaseHomeActivity.mMenuIndex.getListEntry(ctx)) {

                if (e.mSlug.equals(slug)) { // famille trouvee
                    entry = e;
                    break;
                }

                if (!e.isDirectAction())
                    sectionPager++;

                section++;
            }

            if (entry != null) {
                result = true;
                // switch dans la famille trouvée
                if (listener != null)
                    listener.onGotoSection(section, sectionPager);
            }
        } else {
            result = false;
        }
        return result;
    }

    private static void launchDeeplinkActivity(Activity ctx, Class class_target) {
        Intent intent = new Intent(ctx, class_target);
        intent.putExtra("ANIMATION_TYPE", "ONE_SCREEN");
        intent.putExtra("ENTRY_POINT", HomeActivity.class);
        ctx.startActivity(intent);
    }

    private static void openOtherApp(Activity ctx, String scheme)
    {
        Intent intent;
        String packageStore = null;

        if (scheme.startsWith("gamxpr://")) {
            packageStore = "com.zenlano.lexpress";
        } else if (scheme.startsWith("gamxpn://")) {
            packageStore = "com.zenlano.lexpansion";
        } else if (scheme.startsWith("gament://")) {
            packageStore = "com.zenlano.lentreprise";
        } else if (scheme.startsWith("gamsty://")) {
            packageStore = "com.zenlano.lexpressstyle";
        } else if (scheme.startsWith("gamva://")) {
            packageStore = "com.zenlano.votreargent";
        } else if (scheme.startsWith("lexpresscodepromo://")) {
            packageStore = "com.codepromo.lexpress.app";
        }

        if (packageStore != null) {
            if (isPackageExist(ctx, packageStore)) { // exist
                intent = ctx.getPackageManager().getLaunchIntentForPackage(packageStore);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(scheme));

                Bundle bundle = new Bundle();
                bundle.putString(SCHEME, scheme);
                bundle.putBoolean("appforeground_", ActivityLifecycle.get().isForeground());
                intent.putExtras(bundle);
            } else { // app non installé
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageStore));
            }

            ctx.startActivity(intent);
        }
    }


    /**
     * Share an article
     *
     * @param message message to show
     * @param urlLink link to article
     */
    public static void share(Context ctx, String title, String message, String urlLink, boolean launchFromWidget) {

        // Create the new Intent using the 'Send' action
        final Intent share = new Intent(Intent.ACTION_SEND);

        // Adding new task if launching activity from widget (!ctx instanceof Activity)
        if (launchFromWidget) {
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Set the MIME type
        share.setType("text/plain");

        // Add the title of the article as the subject
        share.putExtra(Intent.EXTRA_SUBJECT, title);

        // Add the URL to the message body
        if (message != null && !"".equals(message)) {
            share.putExtra(Intent.EXTRA_TEXT, message + "\n" + urlLink);
        } else {
            share.putExtra(Intent.EXTRA_TEXT, title + "\n" + urlLink);
        }

        // Broadcast the Intent
        Intent finalIntent = Intent.createChooser(share, ctx.getString(R.string.share));
        if (launchFromWidget) {
            finalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(finalIntent);
    }

    /**
     * Ouverture du magazine store
     * @param ctx Appli context
     */
    public static void getMag(Context ctx)
    {
        Intent mag;
        String packstore = App.getInstance().getValue("url_mag_store");
        if (isPackageExist(ctx, packstore))
        { // exist
            //noinspection ConstantConditions
            mag = ctx.getPackageManager().getLaunchIntentForPackage(packstore);
        } else { // app non installé
            mag = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packstore));
        }
        try {
            ctx.startActivity(mag);
        } catch (ActivityNotFoundException anfe) {
            Log.e(TAG, "Cannot getMag(..)", anfe);
        }
    }

    /**
     * Teste l'existence du magazine store
     * @param ctx application context
     * @return boolean (true si installé)
     */
    public static boolean doesMagExist(Context ctx)
    {
        boolean result;

        PackageManager pm = ctx.getPackageManager();

        try {
            String packageName = App.getInstance().getValue("url_mag_store");
            pm.getPackageInfo(packageName, 0);
            result = true;

        } catch (PackageManager.NameNotFoundException e) {
            // application non installée on return false
            result = false;
        }
        return result;
    }


    /**
     * Remove accent
     * @param source Text to remove accent from
     * @return string without accent
     */
    private static String removeAccent(String source) {
        return Normalizer.normalize(source, Normalizer.Form.NFD).replaceAll("[\u0300-\u036f]", "");
    }

    /**
     * Generate a string correctly formatted for the menu
     * @param sentence the menu we want to format
     * @return Menu formatted (remove space and weird char and replace bby -)
     */
    public static String getFormattedName(String sentence) {
        return removeAccent(sentence.toLowerCase(Locale.getDefault()).replaceAll("[^\\w:]", "-"));
    }

    /**
     * Get stat mediametrie
     */
    public static void launchMediametrie()
    {
        String url;
        String type;

        if (Constant.IS_TABLET) {
            type = "mediametrie_tablet";
        } else {
            type = "mediametrie";
        }
        url = App.getInstance().getValue(type);

        Parser.getStringFromServer(url, false, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // if get ok do nothing
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                /* on gere pas l'erreur de récupération de la stat mediametrie */
            }
        });
    }

    /**
     * Envoi d'un evenement pour adjust
     */
    public static void sendAdjustEvent(String tokenId) {
        if ((tokenId != null) && (!"".equals(tokenId))) {
            AdjustEvent event = new AdjustEvent(tokenId);
            Adjust.trackEvent(event);
        }
    }

    /**
     * Fermeture la stream passée en paramètre
     * @param closeable La stream à fermer
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                Log.e(TAG,"Erreur lors de la fermeture d'une stream", e);
            }
        }
    }


    /**
     * Teste l'existence d'un package installé
     * @param ctx app context
     * @param targetPackage nom du package
     * @return booléen indiquant si le package est présent
     */
    private static boolean isPackageExist(Context ctx, String targetPackage){
        boolean result = false;

        PackageManager pm = ctx.getPackageManager();
        //noinspection ConstantConditions
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if(packageInfo.packageName.equals(targetPackage)) {
                result = true;
                break;
            }
        }
        return result;
    }


    /**
     * Cache le clavier d'un base activity
     * @param act Activité depuis laquelle est demandé l'effacement du clavier
     */
    public static void hideSoftKeyboard(Activity act)
    {
        if (act != null && act.getCurrentFocus() != null) {
            final InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }


    public static void sendEmail(Context ctx, String to, String object, String message) throws ActivityNotFoundException
    {
        final Intent i = new Intent(Intent.ACTION_VIEW);

        Uri data = Uri.parse("mailto:" + to + "?subject=" + Uri.encode(object) + "&body=" + Uri.encode(message));

        i.setData(data);
        ctx.startActivity(i);
    }


    /**
     * Teste la validité d'une adresse email
     * @param email Email à vérifier
     * @return Vrai si email correspond au schema
     */
    public static boolean isEmailValid(String email)
    {
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Test si une chaine est nulle ou vide
     * @param string String à tester
     * @return Vrai si chaine nulle vide
     */
    public static boolean isBlank(String string)
    {
        return string == null || "".equals(string.trim());
    }


    /**
     * Renvoie la version de l'application (version name)
     * @param activity in which to retrieve the version name
     * @return version name of the application
     */
    public static String getVersion(Context activity)
    {
        String nversion = "";

        try {
            PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            nversion = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG,"getVersion : " + e.getMessage());
        }
        return nversion;
    }


    /**
     * Load initial content of each list file id
     * @param id file id to load
     * @return json content of this page
     */
    public static String loadJSONFromAsset(Context activity, String id)
    {
        String json ;
        try {

            InputStream is = activity.getAssets().open(id);

            int size = is.available();

            byte[] buffer = new byte[size];
            int read = is.read(buffer);
            if (read > 0) {
                json = new String(buffer, UTF_8);
            } else {
                json = null;
            }
            is.close();

        } catch (IOException ex) {
            Log.e(TAG, "Erreur lors du parsing du fichier json local", ex);
            json = null;
        }
        return json;
    }

    /**
     * Permet la lecture du contenu du fichier open
     * @param path chemin vers le fichier
     * @param id nom du fichier
     * @return contenu du fichier
     */
    public static String loadJSONFromExternalStorage(String path, String id)
    {
        String json ;
        InputStream is = null;
        try {

            File file = new File(Environment.getExternalStorageDirectory()+path, id);
            is = new FileInputStream(file);
            int size = is.available();

            byte[] buffer = new byte[size];
            int read = is.read(buffer);
            if (read > 0) {
                json = new String(buffer, UTF_8);
            } else {
                json = null;
            }
            is.close();

        } catch (IOException ex) {
            Log.e(TAG, "Erreur lors du parsing du fichier json externe", ex);
            json = null;
        } finally {
            close(is);
        }
        return json;
    }


    /**
     * Snackbar mise en place si on a une erreur de recuperation d'un webservice
     * @param v view sur laquelle afficher la snack
     * @param msgId id du message à afficher
     * @param duration Durée de la snack
     */
    public static Snackbar getSnackbar(View v, int msgId, int duration)
    {
        Snackbar snack = Snackbar.make(v, msgId, duration);
        View snackbarView = snack.getView();
        TextView snackTextView = (TextView)snackbarView.findViewById(R.id.snackbar_text);
        snackTextView.setMaxLines(4);
        return snack;
    }

    /**
     * Show error snackbar for ws errors
     * @param v View on which show the snackbar
     */
    public static void showDefaultErrorWS(View v) {
        getSnackbar(v, R.string.error_ws, Snackbar.LENGTH_LONG).show();
    }


    /**
     * Passage de l'attribut data-url des elements iframe contenant une video dailymotion
     * (parse via la balise div entête_dailymotion) à l'element video qui doit entourer le contenu
     * @param body du fichier html à extraire
     * @return string contenant l'information dans la balise iframe de la videode l'entete
     */
    public static String setDailymotionEntete(String body)
    {
        String entete = "";

        Document doc = Jsoup.parse(body);

        Elements enteteDiv = doc.select("div[type=entete_dailymotion]");

        for (Element element : enteteDiv) {
            Elements iframe = element.select(IFRAME);
            entete = iframe.get(0).attr("src");
        }

        return entete;
    }


    /**
     * Passage de l'attribut src des elements iframe contenant une video youtube
     * (parse via la balise div entête_youtube) à l'element video qui doit entourer le contenu
     * @param body du fichier html à extraire
     * @return string contenant l'information dans la balise iframe de la videode l'entete
     */
    public static String setYoutubeEntete(String body)
    {
        String entete = "";

        Document doc = Jsoup.parse(body);

        Elements enteteDiv = doc.select("div[type=entete_youtube]");

        for (Element element : enteteDiv) {
            Elements iframe = element.select(IFRAME);
            entete = iframe.get(0).attr("src");
        }

        return entete;
    }

    /**
     * Extract dailymotion and youtube iframe from head so we can remove it from the body
     * @param body body of the article we search iframe to remove
     * @param entete the div entete that contain the dailymotion iframe
     * @return the body without the tag entete_dailymotion
     */
    public static String removeVideoFrombody(String body, String entete)
    {
        Document doc = Jsoup.parse(body);

        Elements select = doc.select(entete);
        select.remove();

        return doc.body().children().outerHtml();
    }

    /**
     * From the body of a live, keep only the articles of the requested page
     * @param pageNumber the page we want to display for live (starting at 1)
     * @param body body of the live
     * @return the body containing only the articles of the page
     */
    public static String cutLivePagination(int pageNumber, String body)
    {
        if (pageNumber == 0) {
            throw new IllegalArgumentException("Method cutLivePagination cannot get page 0");
        }
        // get elements number by page
        Integer liveBlockSize = Integer.valueOf(App.getRemoteConfig().getString("and_live_block_size"));

        Document doc = Jsoup.parse(body);
        // get all the articles on the page
        Elements articles = doc.select("article");
        // if the page we want is not available
        if (pageNumber > 1 && (pageNumber-1)*liveBlockSize >= articles.size()) {
            // No more pagination so nothing else to display
            throw new IndexOutOfBoundsException("No more Live pagination. Page: "+pageNumber);
        }
        Log.i(TAG, "cutLivePagination: Page: "+pageNumber);
        // add the articles of the page into new body
        Elements pageArticles = new Elements();
        for (int i = 0; (i < articles.size()) && (i < liveBlockSize*pageNumber); i++) {
            if (i >= (pageNumber-1)*liveBlockSize) {
                pageArticles.add(articles.get(i));
            }
        }

        // return the articles of the page
        return Jsoup.parse(pageArticles.toString()).body().children().outerHtml();
    }

    /**
     * From the body, keep only the elements up to the first paragraph
     * when user is not premium
     * @param body body of the article
     * @return the cut body
     */
    public static String cutBodyForNonPremium(String body)
    {
        Document doc = Jsoup.parse(body);
        // get the body
        Element select = doc.select("body").get(0);
        // get all the children
        Elements children = select.children();
        // remove all the elements
        select.empty();
        // add back the elements into select (the body) until the first paragraph
        for (Element child : children) {
            try {
                String[] split = child.cssSelector().split(">");
                Element contentElement = select.appendElement(split[split.length - 1]);
                contentElement.append(child.html());
                if (" p".contentEquals(split[split.length - 1])) {
                    // stop after the first paragraph
                    break;
                }
            } catch (Exception e) {
                Log.e(TAG, "cutBodyForNonPremium: elementFromCrash: "+child);
                Log.e(TAG, "cutBodyForNonPremium: exception: "+e.getMessage());
            }
        }
        // return the kept elements
        return doc.body().children().outerHtml();
    }

    /**
     * Information to setup video brightcove
     * @param body body of the article
     * @return string contenant l'information dans la balise iframe de la video de l'entete
     */
    public static StringBuilder setBrightcoveHtmlEntete(String body)
    {
        StringBuilder output = new StringBuilder();
        Document doc = Jsoup.parse(body);

        // get the head from the article
        Elements enteteDiv = doc.select("div[type=entete_brightcove]");

        for (Element element : enteteDiv) {
            // get the first tag
            Elements iframe = element.select(IFRAME);
            // get the src in the first tag
            String hrefSRC = iframe.get(0).attr("src");

            if (hrefSRC != null) {
                // find the separators of the src url
                int accountSlash = hrefSRC.indexOf('/', 7);
                int playerSlash = hrefSRC.indexOf('/', accountSlash+1);
                int indiceUnderscore = hrefSRC.indexOf('_', playerSlash);
                int embedEndSlash = hrefSRC.indexOf('/', indiceUnderscore);
                int videoIdStart = hrefSRC.indexOf('=')+1;

                String dataAccount = hrefSRC.substring(accountSlash+1, playerSlash);
                String dataVideoId = hrefSRC.substring(videoIdStart, hrefSRC.length());
                String dataPlayer = hrefSRC.substring(playerSlash+1, indiceUnderscore);
                String dataEmbed = hrefSRC.substring(indiceUnderscore+1, embedEndSlash);

                // creation of the body for the video
                Element bodyElement = new Element(Tag.valueOf("body"), "");
                // add specification to the body tag
                bodyElement.attr("style", "margin: 0; padding: 0");

                // creation of the video div
                Element videoElement = bodyElement.appendElement("video");

                // adding attributs
                videoElement.attr("width", "100%");
                videoElement.attr("height", "100%");
                videoElement.attr("data-account", dataAccount);
                videoElement.attr("data-type", "brightcove");
                videoElement.attr("data-video-id", dataVideoId);
                videoElement.attr("data-player", dataPlayer);
                videoElement.attr("data-embed", dataEmbed);
                videoElement.attr("data-application-id", "");
                videoElement.attr("class", "video-js");
                videoElement.attr("controls", "");
                output.append(bodyElement);

                output.append(generateBrightcoveScript(dataAccount, dataPlayer, dataEmbed));
            }
        }

        return output;
    }

    /**
     * Generate script tag for video (add url brightcove site)
     * @return script element
     */
    private static Element generateBrightcoveScript(String dataAccount, String dataPlayer, String dataEmbed) {
        Element output = new Element(Tag.valueOf("script"), "");

        output.attr("src", "https://players.brightcove.net/"+dataAccount+"/"+dataPlayer+"_"+dataEmbed+"/index.min.js");

        return output;
    }


    /**
     * Check if deeplink is targeted for activity managed by CH
     * @param act activity
     * @return boolean indicating if deeplink is managed by CH
     */
    public static boolean isCHDeeplink(Activity act) {
        boolean result = false;
        if (act instanceof BaseActivity) {
            BaseActivity baseAct = (BaseActivity) act;
            if (baseAct.mSchemeBundle == null
                    && act.getIntent() != null) {
                baseAct.mSchemeBundle = act.getIntent().getExtras();
            }

            if (baseAct.mSchemeBundle != null) {
                String scheme = baseAct.mSchemeBundle.getString(SCHEME);
                if (scheme != null) {
                    if (scheme.startsWith(App.getInstance().getValue(SCHEME))) // remove app scheme in url
                        scheme = scheme.substring(App.getInstance().getValue(SCHEME).length());

                    String[] param = scheme.split(":");
                    if (param.length > 1 && "goto".equalsIgnoreCase(param[0])) {
                        switch (param[1]) {
                            case "user":
                            result = isCHUserDeeplink(param);
                            break;
                            case "offers":
                                result = true;
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        return result;
    }

    private static boolean isCHUserDeeplink(String[] param) {
        return (param.length > 2 && (
                "creation".equalsIgnoreCase(param[2]) ||
                "login".equalsIgnoreCase(param[2]) ||
                "paper".equalsIgnoreCase(param[2]) && App.getInstance().getIntValue("paper_user") == 1 ||
                "password".equalsIgnoreCase(param[2]) ||
                "account".equalsIgnoreCase(param[2])));
    }

    /**
     * Check if the app is open from it's recpective install
     * Use to deactivate scheme on initial first time activity open
     * @param context App Context
     * @return boolean indicating if first launch
     */
    public static boolean isFirstLaunch(Context context) {
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("pref_number_of_session", 0) == 0;
    }

    /**
     * Check if user is connected
     */
    public static boolean isUserConnected(Context context) {

        SharedPreferences preferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

        return !"".equalsIgnoreCase(preferences.getString("token_value", ""));
    }

    /**
     * Recover user token
     * @param activity Calling activity
     * @return string containing security token
     */
    public static String getUserToken(Context activity) {

        SharedPreferences preferences = activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

        return preferences.getString("token_value", "");
    }


    /**
     * Recover user refresh token
     * @param activity Calling activity
     * @return string containing refresh token
     */
    public static String getUserRefreshToken(Activity activity) {

        SharedPreferences preferences = activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

        return preferences.getString("refresh_token_value", "");
    }


    /**
     * Stock user token
     * @param activity Calling activity
     * @param token User token
     */
    public static void setUserToken(Activity activity, String token) {

        SharedPreferences preferences = activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

        preferences.edit().putString("token_value", token).apply();
    }

    /**
     * Stock user token
     * @param activity Calling activity
     * @param refresToken User refresh token
     */
    public static void setUserRefreshToken(Activity activity, String refresToken) {

        SharedPreferences preferences = activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

        preferences.edit().putString("refresh_token_value", refresToken).apply();
    }


    /**
     * Set user credentials from profile json response string
     * @param mActivity Calling activity
     * @param response json data containing token and refresh_token
     * @throws JSONException
     */
    public static void setUserCredentials(Activity mActivity, String response) throws JSONException {
        String token;
        String refreshToken;

        try {
            JSONObject jsonResponse = new JSONObject(response);

            token = jsonResponse.getString("token");
            refreshToken = jsonResponse.getString("refresh_token");
        } catch (JSONException jsonException) {
            Log.e(TAG,"setUserCredentials: ", jsonException);
            throw jsonException;
        }

        if (token == null || token.isEmpty()) {
            throw new JSONException("Token required to set user credentials");
        } else {
            Utils.setUserToken(mActivity, token);
        }
        if (refreshToken == null || refreshToken.isEmpty()) {
            throw new JSONException("Refreshtoken required to set user credentials");
        } else {
            Utils.setUserRefreshToken(mActivity, refreshToken);
        }
    }

    /**
     * Clear user tokens when user is disconnected
     */
    public static void setUserDisconnected(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

        preferences.edit()
                .putString("token_value", "")
                .putString("refresh_token_value", "").apply();

        if (App.getRemoteConfig().getBoolean("and_premium_offers")) {
            removeBatchIdentifier();
        }
    }

    public static boolean isNetworkOk(Context context) {
        boolean networkOk = false;
        ConnectivityManager cm  = (ConnectivityManager)context.getSystemService(Context.
                CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            networkOk = true;
        }
        return networkOk;
    }

    /**
     * Get list of user's local purchases
     * @param context Current context where to read prefs
     * @return list of local purchases
     */
    public static List<InAppPurchaseManager.LocalPurchase> getLocalPurchases(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        Gson gson = new Gson();

        List<InAppPurchaseManager.LocalPurchase> localPurchaseList = new ArrayList<>();
        Type listOfT = new TypeToken<ArrayList<InAppPurchaseManager.LocalPurchase>>() {}.getType();
        try {
            String json = preferences.getString("purchases_value", "[]");
            if (!"".equalsIgnoreCase(json)) {
                localPurchaseList = gson.fromJson(json, listOfT);
            }
        } catch (JsonSyntaxException jse) {
            Log.e(TAG, "getLocalPurchases: ", jse);
            preferences.edit().putString("purchases_value", null).apply();
        }

        return localPurchaseList;
    }

    /**
     * Set local purchase list
     * @param context Current context
     * @param localPurchases List to store
     */
    public static void setLocalPurchases(Context context, List<InAppPurchaseManager.LocalPurchase> localPurchases) {
        SharedPreferences preferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        preferences.edit().putString("purchases_value", gson.toJson(localPurchases)).apply();
    }

    public static void addPurchases(Activity activity, List<Purchase> purchases) {

        // sauvegarde dans la liste
        List<InAppPurchaseManager.LocalPurchase> localPurchases = Utils.getLocalPurchases(activity);

        // Si pas d'achats (premiere utilisation)
        if (localPurchases == null) {
            localPurchases = new ArrayList<>();
        }

        for (Purchase purchase: purchases) {
            localPurchases.add(new InAppPurchaseManager.LocalPurchase(purchase.getSku(), false, purchase.getPurchaseTime(), purchase.getOrderId()));
        }

        Utils.setLocalPurchases(activity, localPurchases);

        // Lancement de la synchro si requise
        syncPurchases(activity);
    }

    public static void addSkuDetails(Context context, SkuDetails skuDetails) {
        // get the purchase price and currency
        float purchase_price = skuDetails.getPriceAmountMicros()/ (float) 1000000L;
        String purchase_currency = skuDetails.getPriceCurrencyCode();

        // store into preferences
        SharedPreferences preferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putFloat("purchase_price", purchase_price);
        editor.putString("purchases_currency", purchase_currency).apply();
    }

    public static float getSkuDetailsPrice(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

        return preferences.getFloat("purchase_price", 0);
    }

    public static String getSkuDetailsCurrency(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

        return preferences.getString("purchases_currency", "N/A");
    }


    public static boolean isSynchronisationRequired(Context activity) {
        boolean ret = false;

        List<InAppPurchaseManager.LocalPurchase> localPurchases = getLocalPurchases(activity);

        for (InAppPurchaseManager.LocalPurchase localPurchase : localPurchases) {
            if (!localPurchase.mSynced) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public static boolean hasLocalSubscribe(Context activity) {
        return hasLocalSubscribeUnsynced(activity, false);
    }

    public static boolean hasLocalSubscribeUnsynced(Context activity, boolean onlyUnsynced) {
        boolean ret = false;

        List<InAppPurchaseManager.LocalPurchase>  localPurchases = getLocalPurchases(activity);

        // S'il y a au moins un abonnement local ou que l'un d'entre eux est en attente et que l'action à effectuer n'est pas une resiliation
        if (localPurchases != null) {
            for (InAppPurchaseManager.LocalPurchase localPurchase : localPurchases) {
                if (onlyUnsynced) {
                    ret = !"unsubscribe".equalsIgnoreCase(localPurchase.mSyncToPerform) && !localPurchase.mSynced;
                } else {
                    ret = !"unsubscribe".equalsIgnoreCase(localPurchase.mSyncToPerform);
                }

                if (ret) {
                    break;
                }
            }
        }
        return ret;
    }

    public static void syncPurchases(Activity activity) {
        Log.e(TAG, "10 : syncPurchases: ");
        if (isSynchronisationRequired(activity)) {

            Log.e(TAG, "11 : syncPurchases: required");
            Intent launchIntent = new Intent(activity, SyncLocalPurchaseWithBackend.class);
            activity.startService(launchIntent);
        }
    }

    public static boolean isPremium(Context context) {
        boolean result = false;
        // recuperation des infos depuis les achats locaux ou le profil
        if (hasLocalSubscribe(context)) {
            Log.e(TAG, "isPremium: hasLocalSubscribe: "+hasLocalSubscribe(context));
            result = true;
        } else {
            if (isUserConnected(context)) {
                Profil profil = ProfilManager.getProfil(context);

                if (profil != null && profil.isPremium()) {
                    result = true;
                }
            }
        }

        return result;
    }

    public static int getTypeId(Context context) {

        int typeId = 2;
        if (isPremium(context)) {
            if (isUserConnected(context)) {
                Profil profil = ProfilManager.getProfil(context);
                if (profil != null) {

                    if (profil.getSubscription() != null) {
                        if (profil.getSubscription().isPaper()) {
                            typeId = 1;
                        } else if (profil.getSubscription().isOther()) {
                            typeId = 4;
                        }
                    } else {
                        typeId = 5;
                    }
                } else {
                    typeId = 5;
                }
            }
        } else {
            if (isUserConnected(context)) {
                typeId = 3;
            } else {
                typeId = 5;
            }
        }

        return typeId;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }


    public static void userTags(Context context,  String customId) {
        if (App.getRemoteConfig() != null && App.getRemoteConfig().getBoolean("and_premium_offers")) {
            batchTags(context, customId);
            firebaseTags(context);
            TagsManager.amplitudeSetUserProperties(context, customId);
        }
    }

    private static void firebaseTags(Context context) {

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setUserProperty("isPremium", String.valueOf(Utils.isPremium(context)));
        mFirebaseAnalytics.setUserProperty("osVersion", android.os.Build.VERSION.RELEASE);

    }


    private static void batchTags(Context activity, String customId) {
        boolean isPremium = isPremium(activity);

        BatchUserDataEditor dataEditor = Batch.User.editor();
        dataEditor.setAttribute("is_subscribed", isPremium);
        if (!isPremium) {
            dataEditor.removeAttribute(SUBSCRIPTION_SOURCE);
            dataEditor.removeAttribute("subscription_start_date");
        } else {
            if (isUserConnected(activity) && ProfilManager.getProfil(activity).getSubscription() != null
                    && ProfilManager.getProfil(activity).getSubscription().getType() != null) {
                if (ProfilManager.getProfil(activity).getSubscription().getType().equalsIgnoreCase(Profil.Type.MOBILE.name())) {
                    dataEditor.setAttribute(SUBSCRIPTION_SOURCE, "in-app");
                } else {
                    dataEditor.setAttribute(SUBSCRIPTION_SOURCE, ProfilManager.getProfil(activity).getSubscription().getType());
                }
                dataEditor.setAttribute("subscription_start_date", DateUtils.getFormattedDate(ProfilManager.getProfil(activity).getSubscription().getStartDate()));
            } else {
                InAppPurchaseManager.LocalPurchase localPurchase = null;
                try {
                    localPurchase = getLocalPurchases(activity).get(0);
                } catch (IndexOutOfBoundsException exception) {
                    Log.e(TAG, "userTags: no local purchase", exception);
                }
                if (localPurchase != null) {
                    dataEditor.setAttribute(SUBSCRIPTION_SOURCE, "in-app").setAttribute("subscription_start_date", localPurchase.getmOriginalPurchaseTime());
                }
            }
        }
        if (customId != null) {
            dataEditor.setIdentifier(customId);
        }
        dataEditor.save();
    }

    public static void removeBatchIdentifier() {
        Batch.User.editor().setIdentifier(null).save();
    }
}
