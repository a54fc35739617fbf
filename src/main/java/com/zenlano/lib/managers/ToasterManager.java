/*
 * Shows a promotional banner in a Snackbar at the bottom of the current activity, no sooner than a
 * configured delay after the last one was closed, and skips any campaign already closed or opened.
 * getToaster checks that delay against a time stored in shared preferences, fetches a JSON
 * payload, builds a Toaster from it and hands over to displayToaster, which picks the primary
 * campaign or else the partner one. Closing or tapping the banner goes through setToasterRead,
 * which stores the time, records the campaign id in an in-memory list and rewrites that list as
 * JSON in the app files directory. Ids from earlier sessions are only checked once
 * readCampagnReadFromFile has loaded them, and cleanRead drops entries older than 30 days. The
 * lazily created singleton holds the activity, banner, current Toaster and id list as shared
 * state.
 */
package com.zenlano.lib.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlano.lib.App;
import com.zenlano.lib.R;
import com.zenlano.lib.activities.BaseHomeActivity;
import com.zenlano.lib.tools.Parser;
import com.zenlano.lib.tools.UITools;
import com.zenlano.lib.tools.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ToasterManager {

    public static final String TAG = ToasterManager.class.getSimpleName();
    /**
     * Name of the file, inside the app files directory, that holds the read-campaign list as a
     * JSON array.
     */
    private static final String FILE_TOASTER = "toaster.json";

    /**
     * Set on each displayToaster(Activity) call and used afterwards by the network callbacks,
     * click handlers and file writes, so it must be set before any of them run.
     */
    private Activity mContext = null;
    private Handler mHandler;

    /**
     * Replaced on each successful fetch; the error path reuses whatever instance is already held
     * here.
     */
    private Toaster mToaster;
    private Snackbar snackbar;
    /**
     * Ids of campaigns the user closed or opened, each with the millisecond time it was recorded;
     * guarded by the instance lock in every method that reads or changes it.
     */
    private List<Campaign> mCampaignReadList = new ArrayList<>();
    /**
     * Lets the Snackbar callback tell a dismissal made by setToasterRead apart from any other
     * dismissal.
     */
    private boolean isManualDismiss = false;

    /**
     * Cleared by onDestroy, after which getInstance builds a new manager with an empty read list.
     */
    private static ToasterManager mInstance = null;

    private ToasterManager() {
    }

    private static void destroyInstance() {
        mInstance = null;
    }

    /**
     * Creates the instance on first use and returns the same one until onDestroy clears it.
     */
    public static ToasterManager getInstance() {
        if (mInstance == null) {
            mInstance = new ToasterManager();
        }
        return mInstance;
    }

    public void onDestroy() {
        ToasterManager.destroyInstance();
    }

    /**
     * Creates the Handler lazily so that removing pending posts of mRunGetToaster works even if
     * none was ever posted.
     */
    public void removeCallToaster() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.removeCallbacks(mRunGetToaster);
    }

    /**
     * Wraps getToaster so it can be posted to or removed from the Handler.
     */
    private Runnable mRunGetToaster = new Runnable() {
        @Override
        public void run() {
            getToaster();
        }
    };

    /**
     * A null activity is kept but nothing is fetched, which leaves the later callbacks without a
     * context until a non-null one is given.
     */
    public void displayToaster(Activity context) {
        mContext = context;
        if (mContext != null) {
            // remplir l'objet associé au toaster
            getToaster();
        }
    }

    private void getToaster() {
        // Does nothing while a banner is on screen, so a second request cannot stack another
        // Snackbar on top.
        if (snackbar == null || !snackbar.isShown()) {

            SharedPreferences prefs = mContext.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
            
            // The delays come as text in seconds from the insertion settings, with a separate
            // value for tablets and phones; Integer.valueOf throws if the text is not a number.
            int valueBetweenDisplay;
            if (Utils.isTablet(mContext)) {
                valueBetweenDisplay = Integer.valueOf(BaseHomeActivity.mInsertion.mDisplay.toaster.tablet_toaster_delay_between_display);
            } else {
                valueBetweenDisplay = Integer.valueOf(BaseHomeActivity.mInsertion.mDisplay.toaster.smartphone_toaster_delay_between_display);
            }

            // For example a setting of "30" becomes 30000 ms.
            valueBetweenDisplay = valueBetweenDisplay * 1000; // secondes -> milliseconds

            // With a stored close time T and a 30000 ms delay, a fetch is allowed from T + 30000
            // onward; when nothing is stored, the default puts the threshold at the current time.
            if (System.currentTimeMillis() >= prefs.getLong("toaster", System.currentTimeMillis() - valueBetweenDisplay) + valueBetweenDisplay) {

                // The URL comes from the app configuration, with a built-in fallback when the key
                // is absent.
                String urlToaster = App.getInstance().getValue("url_toaster", "http://services.news.example");

                Parser.getJsonObjectFromServer(urlToaster, false,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.e(TAG, "Toaster displayed");

                                // A new Toaster per response keeps the primary/partner choice of
                                // the previous one from carrying over.
                                mToaster = new Toaster(mContext);
                                mToaster.fromJson(response);
                                displayToaster();
                            }
                        },

                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e(TAG, "error toaster");
                                Parser.displayError(error);
                                // On failure the display step still runs with the Toaster held
                                // from an earlier response, if there is one.
                                displayToaster();
                            }
                        });
            }
        }
    }

    /**
     * Linear scan over the read list comparing ids with equals; a null ref would throw on a stored
     * id's equals only if an entry's id were null.
     */
    private synchronized boolean campaignIdAlreadyExist(String ref) {
        for (Campaign c : mCampaignReadList) {
            if (c.mId.equals(ref)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks one campaign from mToaster and builds and shows the banner; nothing happens if the
     * activity is already destroyed, no Toaster is held, or both campaigns are invalid or already
     * read.
     */
    private void displayToaster() {
        if (!Utils.isActivityDestroyed(mContext)) {
            if (mToaster != null) {

                // Primary campaign first: it is used only when valid by headline and dates and its
                // id is not in the read list.
                String campagnRef = null;
                if (mToaster.isCampagnValid()) {
                    campagnRef = mToaster.getCampagnID();
                    if (campaignIdAlreadyExist(campagnRef)) {
                        campagnRef = null;
                    }
                }

                // Fallback to the partner campaign; setPartnerCampaign switches every getter of
                // this Toaster to the partner fields, even when that id then turns out to be read
                // and nothing is shown.
                if (campagnRef == null) {
                    if (mToaster.isCampagnPartnerValid()) {
                        mToaster.setPartnerCampaign();
                        campagnRef = mToaster.getCampagnID();
                        if (campaignIdAlreadyExist(campagnRef)) {
                            campagnRef = null;
                        }
                    }
                }

                // The activity layout must contain a CoordinatorLayout with this id for the
                // Snackbar to attach to.
                if (campagnRef != null) {
                    final CoordinatorLayout coordinatorLayout = mContext.findViewById(R.id.coordinatorLayout);

                    // afficher la snackbar avec le toaster
                    isManualDismiss = false;
                    // Indefinite length keeps the banner up until the user closes or taps it.
                    snackbar = Snackbar.make(coordinatorLayout, "", Snackbar.LENGTH_INDEFINITE);
                    snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {

                        // The base callback is reached only when the flag was set by
                        // setToasterRead just before dismissing.
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            if (isManualDismiss) {
                                super.onDismissed(snackbar, event);
                            }
                        }

                    });
                    Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

                    // supprimer le texte de la vue de base de la Snackbar
                    TextView textView = layout.findViewById(R.id.snackbar_text);
                    // Hidden rather than removed so the stock Snackbar layout keeps its structure
                    // while the custom view is shown over it.
                    textView.setVisibility(View.INVISIBLE);

                    // personnaliser la Snackbar avec une vue inflated
                    LayoutInflater objLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated without a parent because it is added to the Snackbar layout by hand
                    // below.
                    View snackView = objLayoutInflater.inflate(R.layout.toaster2, null);

                    View toasterClose = snackView.findViewById(R.id.toaster_close);
                    toasterClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // mettre le toaster à 'lu' dans les préférences
                            setToasterRead();
                        }
                    });

                    TextView toasterHeadline = (TextView) snackView.findViewById(R.id.toaster_headline);
                    toasterHeadline.setText(mToaster.getHeadLine());

                    TextView toasterTitle = (TextView) snackView.findViewById(R.id.toaster_title);
                    toasterTitle.setText(mToaster.getTitle());

                    RequestOptions requestOptions = new RequestOptions()
                            .error(R.drawable.img_default);

                    ImageView toasterImage = (ImageView) snackView.findViewById(R.id.toaster_img);
                    Glide.with(mContext)
                            .load(mToaster.getImage())
                            .apply(requestOptions)
                            .transition(new DrawableTransitionOptions().crossFade())
                            .into(toasterImage);

                    TextView toasterAction = (TextView) snackView.findViewById(R.id.toaster_action);
                    toasterAction.setText(mToaster.getCallToAction());

                    View toasterLayout = snackView.findViewById(R.id.item_touch);
                    toasterLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // mettre le toaster à 'lu' dans les préférences
                            setToasterRead();

                            // The event key read from the app configuration depends on the chosen
                            // campaign: the "_2" key for the partner, the "_1" key for the
                            // primary.
                            Utils.sendAdjustEvent(App.getInstance().getValue(mToaster.isPartner ? "clic_toaster_2" : "clic_toaster_1"));

                            // ouvrir l'article
                            Utils.manageUrlScheme(mContext, mToaster.getUri(), BaseHomeActivity.mLinkListener, false);
                        }
                    });

                    // Tablets get a fixed width of 750 pixels; phones span the full width.
                    RelativeLayout.LayoutParams objLayoutParams = new RelativeLayout.LayoutParams(
                            (Utils.isTablet(mContext) ? 750 : RelativeLayout.LayoutParams.MATCH_PARENT),
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    snackView.setLayoutParams(objLayoutParams);

                    // Inserted at index 0 so it sits before the Snackbar's own children.
                    layout.addView(snackView, 0);
                    layout.setPadding(0, 0, 0, 0);
                    layout.setBackgroundColor(mContext.getResources().getColor(R.color.transparentWhite));

                    snackbar.show();

                    // Reported once per banner shown, with the same primary/partner key choice as
                    // the click event.
                    Utils.sendAdjustEvent(App.getInstance().getValue(mToaster.isPartner ? "display_toaster_2" : "display_toaster_1"));
                }
            }
        }
    }

    /**
     * Acts only while a banner is showing, so a second click after dismissal records nothing
     * twice.
     */
    public void setToasterRead() {
        if (snackbar != null && snackbar.isShown()) {
            SharedPreferences prefs = mContext.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
            // This is the time getToaster adds the display delay to before it fetches again.
            prefs.edit().putLong("toaster", System.currentTimeMillis()).apply();

            setCampaignRead(mToaster.getCampagnID());

            // Set before dismiss so the Snackbar callback sees it during the dismissal.
            isManualDismiss = true;
            snackbar.dismiss();
        }
    }

    /**
     * The entry is added under the lock; the file is then written on a separate thread, and since
     * saveCampagnReadToFile locks the same instance the write waits for any ongoing list change.
     */
    private synchronized void setCampaignRead(final String ref) {
        Campaign c = new Campaign();
        c.mId = ref;
        c.mTimeSaved = System.currentTimeMillis();
        mCampaignReadList.add(c);

        // A failed write is only logged here, so the id stays in memory for this session even when
        // the file is not updated.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    saveCampagnReadToFile(mContext);
                } catch (Exception e) {
                    Log.e(TAG, "Erreur lors de la mise à 'lue' d'une campagne Toaster", e);
                }
            }
        }).start();
    }

    /**
     * 30 days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000.
     */
    private static final long ONE_MONTH = 30L * 24L * 60L * 60L * 1000L; // 30 days

    /**
     * Returns false only when rewriting the file fails; the in-memory pruning has already happened
     * by then.
     */
    public synchronized boolean cleanRead(Context context) {
        // supprimer les campagnes lues depuis plus d'un mois
        List<Campaign> removedCampaign = new ArrayList<>();
        for (Campaign c : mCampaignReadList) {
            if (System.currentTimeMillis() - c.mTimeSaved > ONE_MONTH) {
                removedCampaign.add(c);
            }
        }
        // Removal is done after the loop because removing from the list while iterating over it
        // would throw.
        mCampaignReadList.removeAll(removedCampaign);

        // mettre à jour le fichier des campagnes lues
        try {
            saveCampagnReadToFile(context);
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors du nettoyage des campagnes Toaster", e);
            return false;
        }
        return true;
    }

    /**
     * Overwrites the file with the whole list each time, so the file always mirrors the in-memory
     * list rather than accumulating entries.
     */
    private synchronized void saveCampagnReadToFile(Context context) {
        File dir = context.getFilesDir();
        File cache = new File(dir, FILE_TOASTER); // ouvrir le fichier cache en écriture

        FileWriter fw = null;
        Writer out = null;

        try {
            fw = new FileWriter(cache, false);
            out = new BufferedWriter(fw);
            Gson gson = new Gson();
            gson.toJson(mCampaignReadList, out);

            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de la sauvegarde d'une campagne Toaster");
            // Rethrown unchecked so callers such as cleanRead can report the failure.
            throw new RuntimeException(e);
        } finally {
            Utils.close(fw);
            Utils.close(out);
        }
    }

    /**
     * Replaces the in-memory list with the file content; when the file is missing, unreadable or
     * holds JSON null, the current list is left as it is.
     */
    public synchronized void readCampagnReadFromFile(Context context) {
        File dir = context.getFilesDir();
        File cache = new File(dir, FILE_TOASTER); // ouvrir le fichier cache en lecture

        if (cache.exists()) {
            InputStream is = null;
            Reader isReader = null;

            try {
                is = new FileInputStream(cache);
                isReader = new InputStreamReader(is);

                Type listType = new TypeToken<ArrayList<Campaign>>() {
                }.getType();
                Gson gson = new Gson();
                List<Campaign> myList = gson.fromJson(isReader, listType);
                // Gson returns null for an empty file, which would otherwise wipe the list.
                if (myList != null) {
                    mCampaignReadList.clear();
                    mCampaignReadList.addAll(myList);
                }

                isReader.close();
            } catch (Exception e) {
                Log.e(TAG, "Erreur lors de la lecture d'une campagne Toaster", e);
            } finally {
                Utils.close(is);
                Utils.close(isReader);
            }
        }
    }

    /**
     * One read-campaign record as stored in the JSON file; the field names become the JSON keys,
     * so renaming them breaks reading older files.
     */
    private static class Campaign {

        String mId = "";
        long mTimeSaved = 0;

    }

    /**
     * One payload holding two campaigns, a primary and a partner one, each with headline, title,
     * text, call to action, link, image and start/end dates; isPartner selects which set the
     * getters return.
     */
    private static class Toaster {
        /**
         * Pattern parsed in the device default locale; the same instance is shared by every
         * Toaster.
         */
        static final DateFormat FORMAT_DATE_FROM = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());

        Context mContext;

        boolean isPartner = false;
        String mHeadline = "";
        String mTitle = "";
        String mText = "";
        String mCallToAction = "";
        String mUri = "";
        String mImageRef = "";
        String mDateStart = "";
        String mDateEnd = "";

        String mHeadlineCampaign2 = "";
        String mTitleCampaign2 = "";
        String mTextCampaign2 = "";
        String mCallToActionCampaign2 = "";
        String mUriCampaign2 = "";
        String mImageRefCampaign2 = "";
        String mDateStartCampaign2 = "";
        String mDateEndCampaign2 = "";

        private Toaster(Context context) {
            mContext = context;
        }

        /**
         * Text without a colon is read as epoch milliseconds, for example "1500" gives 1500; text
         * with a colon is parsed with FORMAT_DATE_FROM. Any value that cannot be parsed falls back
         * to the current time.
         */
        static long stringToLong(String dateText) {
            long longValue;
            if (!dateText.contains(":")) {
                try {
                    longValue = Long.valueOf(dateText);
                } catch (NumberFormatException e) {
                    longValue = System.currentTimeMillis();
                }
            }
            else {
                if ("".equals(dateText)) {
                    longValue = System.currentTimeMillis();
                }
                else {
                    longValue = System.currentTimeMillis();
                    try {
                        // Control characters are stripped first so a trailing newline or similar
                        // in the payload does not make the parse fail.
                        dateText = dateText.replaceAll("\\p{Cntrl}", "");
                        longValue = FORMAT_DATE_FROM.parse(dateText).getTime();
                    } catch (ParseException pe1) {
                        Log.e(TAG, "Erreur lors de la conversion string -> long", pe1);
                    }
                }
            }

            return longValue;
        }

        /**
         * Strings are read with optString, which gives an empty string for missing keys; text and
         * date fields are kept only when the JSON value is a string, so other types leave the
         * default empty string. If anything throws, fields read before the failure keep their new
         * values.
         */
        private void fromJson(JSONObject json) {
            if (json != null) {
                try {
                    mHeadline = json.optString("headline");
                    mTitle = json.optString("title");
                    Object nextObject = json.opt("text");
                    if (nextObject != null) {
                        if (nextObject instanceof String) {
                            mText = nextObject.toString();
                        }
                    }

                    mCallToAction = json.optString("call_to_action");
                    mUri = json.optString("uri");
                    mImageRef = json.optString("image_ref");
                    nextObject = json.opt("date_start");
                    if (nextObject != null) {
                        if (nextObject instanceof String) {
                            mDateStart = nextObject.toString();
                        }
                    }

                    nextObject = json.opt("date_end");
                    if (nextObject != null) {
                        if (nextObject instanceof String) {
                            mDateEnd = nextObject.toString();
                        }
                    }

                    mHeadlineCampaign2 = json.optString("headline_campaign_2");
                    mTitleCampaign2 = json.optString("title_campaign_2");
                    nextObject = json.opt("text_campaign_2");
                    if (nextObject != null) {
                        if (nextObject instanceof String) {
                            mTextCampaign2 = nextObject.toString();
                        }
                    }

                    mCallToActionCampaign2 = json.optString("call_to_action_campaign_2");
                    mUriCampaign2 = json.optString("uri_campaign_2");
                    mImageRefCampaign2 = json.optString("image_ref_campaign_2");
                    nextObject = json.opt("date_start_campaign_2");
                    if (nextObject != null) {
                        if (nextObject instanceof String) {
                            mDateStartCampaign2 = nextObject.toString();
                        }
                    }

                    nextObject = json.opt("date_end_campaign_2");
                    if (nextObject != null) {
                        if (nextObject instanceof String) {
                            mDateEndCampaign2 = nextObject.toString();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Erreur lors de la lecture du json du Toaster");
                }
            }
        }

        /**
         * One-way switch: there is no call that goes back to the primary campaign on the same
         * instance.
         */
        private void setPartnerCampaign() {
            isPartner = true;
        }

        private String getHeadLine() {
            return (isPartner ? mHeadlineCampaign2 : mHeadline);
        }

        /**
         * Values "", "null" and "{}" are all treated as absent and returned as an empty string.
         */
        private String getTitle() {
            return (isPartner ?
                    (mTitleCampaign2 != null && !"".equals(mTitleCampaign2) && !"null".equals(mTitleCampaign2) && !"{}".equals(mTitleCampaign2) ? mTitleCampaign2 : "")
                    : (mTitle != null && !"".equals(mTitle) && !"null".equals(mTitle) && !"{}".equals(mTitle) ? mTitle : ""));
        }

        public String getText() {
            return (isPartner ?
                    (mTextCampaign2 != null && !"".equals(mTextCampaign2) && !"null".equals(mTextCampaign2) && !"{}".equals(mTextCampaign2) ? mTextCampaign2 : "")
                    : (mText != null && !"".equals(mText) && !"null".equals(mText) && !"{}".equals(mText) ? mText : ""));
        }

        /**
         * Rewrites image URLs under the media prefix to a cropped variant:
         * prefix/medias/F/name.jpg becomes prefix/medias_F/c_fill,g_center,w_S,h_S/name.jpg, where
         * S comes from UITools.getPixelDensity for 100; the guard requires the last slash to lie
         * after the prefix so a folder part exists.
         */
        private String getImagePath(String url) {
            // Image au nouveau format : insérer le dossier et les dimensions de recadrage dans l'URL
            if (url.startsWith("https://static.news.example/medias") && url.lastIndexOf('/') >= "https://static.news.example/medias/".length()) {
                int sizePicture = UITools.getPixelDensity(mContext, 100);

                int lastSlash = url.lastIndexOf('/');
                String folder = url.substring("https://static.news.example/medias/".length(), lastSlash);
                url = "https://static.news.example/medias_" + folder + "/c_fill,g_center,w_" + sizePicture + ",h_" + sizePicture +
                        url.substring("https://static.news.example/medias/".length() + folder.length());
            }

            return url;
        }

        private String getImage() {
            return getImagePath(isPartner ? mImageRefCampaign2 : mImageRef);
        }

        private String getUri() {
            return (isPartner ? mUriCampaign2 : mUri);
        }

        private String getCallToAction() {
            return (isPartner ? mCallToActionCampaign2 : mCallToAction);
        }

        /**
         * The id is a hash of headline, title, call to action, link and image of the active side;
         * text and dates are left out, so changing only those keeps the id and the campaign stays
         * marked as read.
         */
        private String getCampagnID() {
            return md5(isPartner ?
                    mHeadlineCampaign2 + mTitleCampaign2 + mCallToActionCampaign2 + mUriCampaign2 + mImageRefCampaign2
                    : mHeadline + mTitle + mCallToAction + mUri + mImageRef);
        }

        /**
         * Hex digest of the string's bytes in the platform default charset; returns an empty
         * string if MD5 is unavailable.
         */
        private String md5(String s) {
            String hash;
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(s.getBytes());
                byte messageDigest[] = digest.digest();

                StringBuilder hexString = new StringBuilder();
                for (byte aMessageDigest : messageDigest)
                    hexString.append(Integer.toHexString(0xFF & aMessageDigest));
                hash = hexString.toString();
            } catch (NoSuchAlgorithmException e) {
                Log.e(TAG, "MD5 encoding : " + e.getMessage());
                hash = "";
            }

            return hash;
        }

        /**
         * Invalid when the headline is absent ("", "null" or "{}"); when both dates are present
         * the current time must be strictly after the start and strictly before the end. If either
         * date is absent only the headline counts.
         */
        private boolean isCampagnValid() {
            boolean bRet = true;

            // dates
            if (mHeadline == null || "".equals(mHeadline) || "null".equals(mHeadline) || "{}".equals(mHeadline)) {
                bRet = false;
            } else if (mDateStart != null && !"".equals(mDateStart) && !"null".equals(mDateStart) && !"{}".equals(mDateStart)
                    && mDateEnd != null && !"".equals(mDateEnd) && !"null".equals(mDateEnd) && !"{}".equals(mDateEnd)) {
                Calendar campagnStartCal = Calendar.getInstance();
                campagnStartCal.setTimeInMillis(stringToLong(mDateStart));

                Calendar campagnEndCal = Calendar.getInstance();
                campagnEndCal.setTimeInMillis(stringToLong(mDateEnd));

                Calendar nowCal = Calendar.getInstance();
                nowCal.setTimeInMillis(System.currentTimeMillis());

                // An unparseable date becomes the current time in stringToLong, which at that
                // instant makes this check fail.
                if (!nowCal.after(campagnStartCal) || !nowCal.before(campagnEndCal)) {
                    bRet = false;
                }
            }

            return bRet;
        }

        /**
         * Same rules as isCampagnValid, applied to the partner fields.
         */
        private boolean isCampagnPartnerValid() {
            boolean bRet = true;

            // dates
            if (mHeadlineCampaign2 == null || "".equals(mHeadlineCampaign2) || "null".equals(mHeadlineCampaign2) || "{}".equals(mHeadlineCampaign2)) {
                bRet = false;
            } else if (mDateStartCampaign2 != null && !"".equals(mDateStartCampaign2) && !"null".equals(mDateStartCampaign2) && !"{}".equals(mDateStartCampaign2)
                    && mDateEndCampaign2 != null && !"".equals(mDateEndCampaign2) && !"null".equals(mDateEndCampaign2) && !"{}".equals(mDateEndCampaign2)) {
                Calendar campagnStartCal = Calendar.getInstance();
                campagnStartCal.setTimeInMillis(stringToLong(mDateStartCampaign2));

                Calendar campagnEndCal = Calendar.getInstance();
                campagnEndCal.setTimeInMillis(stringToLong(mDateEndCampaign2));

                Calendar nowCal = Calendar.getInstance();
                nowCal.setTimeInMillis(System.currentTimeMillis());

                if (!nowCal.after(campagnStartCal) || !nowCal.before(campagnEndCal)) {
                    bRet = false;
                }
            }

            return bRet;
        }

    }

}
