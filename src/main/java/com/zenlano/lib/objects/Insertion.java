/*
 * Reads advertising, display, partner, push subscription, election, shortcut and purchase settings
 * from Firebase Remote Config into one object when it is constructed. Comma-separated position
 * strings are split into InFeed lists, per-device booleans go into DeviceConfig objects grouped
 * under Display, and JSON-valued keys are parsed with Gson, each in its own try block so one bad
 * value leaves the others intact. At display time, Display.isDisplayable picks the flag for the
 * current device and orientation, and the InFeed and PushInscription helpers turn the stored
 * position strings into the slot keys for one list or one home section.
 */
package com.zenlano.lib.objects;

import android.content.Context;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlano.lib.Constant;
import com.zenlano.lib.tools.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Insertion
{
    public static final String TAG = Insertion.class.getSimpleName();

    /**
     * Each field below is read as a raw string; nothing here converts the timer or step values to
     * numbers.
     */
    public String                   mVersion = "";

    public String                   mSmartphoneTimer = "";
    public String                   mSmartphoneStep = "";
    public String                   mTabletTimer = "";
    public String                   mTabletStep = "";
    /**
     * Six InFeed holders, one per device, orientation and home or non-home layout; each starts
     * with empty lists so a consumer never finds null lists before the constructor fills them.
     */
    public Insertion.InFeed         mInFeedSmartphone = new Insertion.InFeed();
    public Insertion.InFeed         mInFeedSmartphoneHome = new Insertion.InFeed();
    public Insertion.InFeed         mInFeedTabletHomeLandscape = new Insertion.InFeed();
    public Insertion.InFeed         mInFeedTabletHomePortrait = new Insertion.InFeed();
    public Insertion.InFeed         mInFeedTabletLandscape = new Insertion.InFeed();
    public Insertion.InFeed         mInFeedTabletPortrait = new Insertion.InFeed();
    public Insertion.Display        mDisplay = new Insertion.Display();

    /**
     * Replaced by the Gson result; on a parse exception it keeps the empty list assigned just
     * before the try.
     */
    public List<Insertion.Partner>  mPartners = new ArrayList<>();

    public boolean                  mRealtimeDb;

    public PushInscription          mPushInscription;
    public ElectionParam            mElectionParam;

    /**
     * Parsed from a JSON array; keeps an empty list when the value is absent, null or unparsable.
     */
    public List<Shortut> mShortcutsInfos;

    public List<PurchaseId>            mPurchaseIdList;

    /**
     * Reads everything in one pass; the keys use a device prefix, a layout part and a feature
     * name, and a key absent from the config yields the library's default for its type.
     */
    public Insertion(FirebaseRemoteConfig remoteConfig) {
        Gson gson                   = new Gson();
        Type listType;

        mVersion = remoteConfig.getString("and_version");

        // ad_timer
        mSmartphoneTimer  = remoteConfig.getString("and_mob_adtimer");
        mSmartphoneStep   = remoteConfig.getString("and_mob_adstep");
        mTabletTimer      = remoteConfig.getString("and_tab_adtimer");
        mTabletStep       = remoteConfig.getString("and_tab_adstep");

        // in feed
        mInFeedSmartphone.marketing             = Arrays.asList(remoteConfig.getString("and_mob_infeed_marketing").split(","));
        // split keeps the order of the configured positions; a value with no comma becomes a
        // one-element list.
        mInFeedSmartphone.admob                 = Arrays.asList(remoteConfig.getString("and_mob_infeed_ads").split(","));
        mInFeedSmartphone.groupement            = Arrays.asList(remoteConfig.getString("and_mob_infeed_groupement").split(","));
        mInFeedSmartphoneHome.marketing         = Arrays.asList(remoteConfig.getString("and_mob_infeed_sectioned_marketing").split(","));
        mInFeedSmartphoneHome.admob             = Arrays.asList(remoteConfig.getString("and_mob_infeed_sectioned_ads").split(","));
        // The home smartpave and autopromo values stay single strings and are not split.
        mInFeedSmartphoneHome.smartpave         = remoteConfig.getString("and_mob_infeed_sectioned_smartpave");
        mInFeedSmartphoneHome.autopromo         = remoteConfig.getString("and_mob_infeed_sectioned_autopromo");
        mInFeedTabletHomeLandscape.marketing    = Arrays.asList(remoteConfig.getString("and_tab_lands_infeed_sectioned_marketing").split(","));
        mInFeedTabletHomeLandscape.admob        = Arrays.asList(remoteConfig.getString("and_tab_lands_infeed_sectioned_ads").split(","));
        mInFeedTabletHomePortrait.marketing     = Arrays.asList(remoteConfig.getString("and_tab_port_infeed_sectioned_marketing").split(","));
        mInFeedTabletHomePortrait.admob         = Arrays.asList(remoteConfig.getString("and_tab_port_infeed_sectioned_ads").split(","));
        mInFeedTabletLandscape.marketing        = Arrays.asList(remoteConfig.getString("and_tab_lands_infeed_marketing").split(","));
        mInFeedTabletLandscape.admob            = Arrays.asList(remoteConfig.getString("and_tab_lands_infeed_ads").split(","));
        mInFeedTabletLandscape.groupement       = Arrays.asList(remoteConfig.getString("and_tab_lands_infeed_groupement").split(","));
        mInFeedTabletPortrait.marketing         = Arrays.asList(remoteConfig.getString("and_tab_port_infeed_marketing").split(","));
        mInFeedTabletPortrait.admob             = Arrays.asList(remoteConfig.getString("and_tab_port_infeed_ads").split(","));
        mInFeedTabletPortrait.groupement        = Arrays.asList(remoteConfig.getString("and_tab_port_infeed_groupement").split(","));

        // Partners
        mPartners = new ArrayList<>();
        // A TypeToken is needed so Gson knows the element type of the generic list at runtime.
        listType = new TypeToken<ArrayList<Insertion.Partner>>() {}.getType();
        try {
            mPartners = gson.fromJson(remoteConfig.getString("and_tab_partenaires"), listType);
        } catch (Exception e) {
            Log.d(TAG, "Exception : " + e.getMessage());
        }

        // Display
        mDisplay                                            = new Display();
        // Every Display member is a fresh DeviceConfig, so isDisplayable never sees null for these
        // fields after this constructor.
        mDisplay.smartpave                                  = new Insertion.DeviceConfig();
        mDisplay.smartpave.smartphone                       = remoteConfig.getBoolean("and_mob_display_smartpave");
        mDisplay.autopromo                                  = new Insertion.DeviceConfig();
        mDisplay.autopromo.smartphone                       = remoteConfig.getBoolean("and_mob_display_autopromo");
        mDisplay.in_feed                                    = new Insertion.DeviceConfig();
        mDisplay.in_feed.smartphone                         = remoteConfig.getBoolean("and_mob_display_infeed");
        mDisplay.in_feed.tablet_portrait                    = remoteConfig.getBoolean("and_tab_port_display_infeed");
        mDisplay.in_feed.tablet_paysage                     = remoteConfig.getBoolean("and_tab_lands_display_infeed");
        mDisplay.marketing                                  = new Insertion.DeviceConfig();
        mDisplay.marketing.smartphone                       = remoteConfig.getBoolean("and_mob_display_marketing");
        mDisplay.marketing.tablet_portrait                  = remoteConfig.getBoolean("and_tab_port_display_marketing");
        mDisplay.marketing.tablet_paysage                   = remoteConfig.getBoolean("and_tab_lands_display_marketing");
        mDisplay.toaster                                    = new DeviceConfig();
        mDisplay.toaster.smartphone                         = remoteConfig.getBoolean("and_mob_display_toaster");
        mDisplay.toaster.tablet_portrait                    = remoteConfig.getBoolean("and_tab_port_display_toaster");
        mDisplay.toaster.tablet_paysage                     = remoteConfig.getBoolean("and_tab_lands_display_toaster");
        // The smartphone toaster delays are read only when the smartphone toaster is on; otherwise
        // those fields stay null.
        if (mDisplay.toaster.smartphone) {
            mDisplay.toaster.smartphone_toaster_delay_before_display = remoteConfig.getString("and_mob_toaster_delay_before_display");
            mDisplay.toaster.smartphone_toaster_delay_between_display = remoteConfig.getString("and_mob_toaster_delay_between_display");
        }
        // Tablet delays are shared by both orientations and read if either orientation shows the
        // toaster.
        if (mDisplay.toaster.tablet_portrait || mDisplay.toaster.tablet_paysage) {
            mDisplay.toaster.tablet_toaster_delay_before_display = remoteConfig.getString("and_tab_toaster_delay_before_display");
            mDisplay.toaster.tablet_toaster_delay_between_display = remoteConfig.getString("and_tab_toaster_delay_between_display");
        }
        // Stored on the toaster config, whatever the device flags, unlike the delays above.
        mDisplay.toaster.toaster_session_before_display     = remoteConfig.getString("and_sessions_before_toaster");
        mDisplay.smartad_interstitiel                       = new DeviceConfig();
        mDisplay.smartad_interstitiel.smartphone            = remoteConfig.getBoolean("and_mob_display_smart_interstitiel");
        mDisplay.smartad_interstitiel.tablet_portrait       = remoteConfig.getBoolean("and_tab_port_display_smart_interstitiel");
        mDisplay.smartad_interstitiel.tablet_paysage        = remoteConfig.getBoolean("and_tab_lands_display_smart_interstitiel");
        mDisplay.smartad_interstitiel.interstitiel_session_before_display             = remoteConfig.getString("and_sessions_before_interstitiel");
        try {
            // A non-numeric or empty value throws here and leaves interstitiel_timeout at the int
            // default of 0; for example "15" gives 15, "abc" gives 0.
            mDisplay.smartad_interstitiel.interstitiel_timeout  = Integer.valueOf(remoteConfig.getString("and_display_smart_interstitiel_timeout"));
        } catch (NumberFormatException e) {
            Log.d(TAG, "Exception : " + e.getMessage());
        }
        mDisplay.melsadex                                      = new DeviceConfig();
        mDisplay.melsadex.smartphone                           = remoteConfig.getBoolean("and_mob_display_melsadex");
        mDisplay.melsadex.tablet_portrait                      = remoteConfig.getBoolean("and_tab_port_display_melsadex");
        mDisplay.melsadex.tablet_paysage                       = remoteConfig.getBoolean("and_tab_lands_display_melsadex");
        mDisplay.taboola                                    = new DeviceConfig();
        mDisplay.taboola.smartphone                         = remoteConfig.getBoolean("and_mob_display_taboola");
        mDisplay.taboola.tablet_portrait                    = remoteConfig.getBoolean("and_tab_port_display_taboola");
        mDisplay.taboola.tablet_paysage                     = remoteConfig.getBoolean("and_tab_lands_display_taboola");
        mDisplay.ligatus                                    = new DeviceConfig();
        mDisplay.ligatus.smartphone                         = remoteConfig.getBoolean("and_mob_display_ligatus");
        mDisplay.ligatus.tablet_portrait                    = remoteConfig.getBoolean("and_tab_port_display_ligatus");
        mDisplay.ligatus.tablet_paysage                     = remoteConfig.getBoolean("and_tab_lands_display_ligatus");

        // Database
        mRealtimeDb = remoteConfig.getBoolean("and_realtime_db");

        // Push inscription
        mPushInscription = new PushInscription();
        // Starts from an empty PushInscription so a null or failed parse still leaves a usable
        // object with no rubrics.
        Type pushInscrip = new TypeToken<PushInscription>() {}.getType();
        try {
            PushInscription pushInscription = gson.fromJson(remoteConfig.getString("and_push_inscription"), pushInscrip);
            // Only a non-null result replaces the default built above.
            if (pushInscription != null) {
                mPushInscription = pushInscription;
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception : " + e.getMessage());
        }

        // Elections results
        mElectionParam = new ElectionParam();
        Type eventParam = new TypeToken<ElectionParam>() {}.getType();
        try {
            // Same pattern as the push subscription: an empty ElectionParam stays unless Gson
            // returns a non-null object.
            ElectionParam electionParam = gson.fromJson(remoteConfig.getString("all_results"), eventParam);
            if (electionParam != null) {
                mElectionParam = electionParam;
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception : " + e.getMessage());
        }

        //Shortcuts
        mShortcutsInfos = new ArrayList<>();
        Type listShortcuts = new TypeToken<ArrayList<Shortut>>(){}.getType();
        try {
            List<Shortut> shortcuts = gson.fromJson(remoteConfig.getString("and_shortcuts"), listShortcuts);
            if (shortcuts != null) {
                mShortcutsInfos = shortcuts;
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception : " + e.getMessage());
        }

        // Purchase id list
        mPurchaseIdList = new ArrayList<>();
        // On success the Gson result replaces the list; on a parse exception the empty list gets
        // one fallback entry.
        Type purchaseIds = new TypeToken<ArrayList<PurchaseId>>() {}.getType();
        try {
            mPurchaseIdList = gson.fromJson(remoteConfig.getString("and_in_app_purchases"), purchaseIds);
        } catch (Exception e) {
            Log.d(TAG, "Exception : " + e.getMessage());
            // The list is still the empty one created above, since the failed assignment never
            // completed.
            mPurchaseIdList.add(new PurchaseId("lexpress_numerique_1", "Abonnement mensuel"));
        }
    }

    /**
     * Reads no remote value and does not use its argument: fields with initializers keep them, and
     * mPushInscription, mElectionParam, mShortcutsInfos and mPurchaseIdList stay null.
     */
    public Insertion(List<String> mShortcutsInfos) {
    }

    /**
     * Groups the per-device flags of each feature; pass one of these members to isDisplayable.
     */
    public static class Display
    {
        public DeviceConfig autopromo;
        public DeviceConfig in_feed;
        public DeviceConfig marketing;
        public DeviceConfig smartpave;
        public DeviceConfig smartad_interstitiel;
        public DeviceConfig melsadex;
        public DeviceConfig taboola;
        public DeviceConfig toaster;
        public DeviceConfig ligatus;

        /**
         * A tablet uses the landscape or portrait flag chosen by the current screen orientation; a
         * phone uses the smartphone flag; a null config means not shown.
         */
        public boolean isDisplayable(DeviceConfig pDeviceConfig, Context context)
        {
            if (pDeviceConfig != null)
            {
                if (Constant.IS_TABLET)
                {
                    return Utils.isScreenLandscape(context) ? pDeviceConfig.tablet_paysage : pDeviceConfig.tablet_portrait;
                }
                else
                {
                    return pDeviceConfig.smartphone;
                }
            }
            else
            {
                return false;
            }
        }
    }

    /**
     * Shared by every feature, so most fields apply to only some features: the delays and session
     * count to the toaster, the session count and timeout to the interstitial.
     */
    public static class DeviceConfig
    {
        public boolean smartphone;
        public boolean tablet_portrait;
        public boolean tablet_paysage;
        public String  toaster_session_before_display; //Nombre de session avant l'affichage du Toaster
        public String  interstitiel_session_before_display; //Nombre de session avant l'affichage de l'interstitiel
        public String  smartphone_toaster_delay_before_display;
        public String  tablet_toaster_delay_before_display;
        public String  smartphone_toaster_delay_between_display;
        public String  tablet_toaster_delay_between_display;
        public int     interstitiel_timeout;
    }

    /**
     * Filled by Gson from the partner JSON, so field names must match the JSON keys exactly.
     */
    public static class Partner
    {
        public String name;
        public String img_portrait;
        public String img_small_landscape;
        public String img_big_landscape;
        public String url;
    }

    /**
     * Position lists for in-feed slots; entries are raw strings, and each getter below reads one
     * format: plain numbers, "section:position" or "prefix-position".
     */
    public static class InFeed
    {
        public List<String>     marketing;
        public List<String>     admob;
        public String           smartpave;
        public String           autopromo;
        public List<String>     groupement;

        public InFeed()
        {
            marketing                       = new ArrayList<>();
            admob                           = new ArrayList<>();
            groupement                      = new ArrayList<>();
        }

        /**
         * Parses each entry as an integer and skips those that fail, e.g. ["3","abc","7"] gives
         * [3, 7].
         */
        public List<Integer> getMarketingIndex()
        {
            List<Integer>       listIndex = new ArrayList<>();

            for (String position : marketing)
            {
                try
                {
                    listIndex.add(Integer.parseInt(position));
                }
                catch (NumberFormatException e)
                {
                    Log.e(TAG, "Parse marketing position failed : " + e.getMessage());
                }
            }
            return listIndex;
        }

        /**
         * Reads "section:position" entries and keeps the position of those whose section equals
         * pCurrentSection; entries without a colon are skipped. For ["1:4","2:6","2:9"] and
         * section 2 the result is ["6","9"].
         */
        public List<String> getMarketingIndexForHome(int pCurrentSection)
        {
            List<String>        listIndex = new ArrayList<>();

            for (String position : marketing)
            {
                String[] tabStr = position.split(":");
                try {
                    // The length check runs first, so parseInt is only tried on entries that
                    // contain a colon.
                    if (tabStr.length > 1 && Integer.parseInt(tabStr[0]) == pCurrentSection) {
                        listIndex.add(tabStr[1]);
                    }
                } catch(NumberFormatException e) {
                    Log.e(TAG, "Parse marketing position failed : " + e.getMessage());
                }
            }

            return listIndex;
        }

        /**
         * Splits each entry on "-": one part gives the whole entry, two or more give the second
         * part, and a first part equal to "last" (any case) gives that word. For example "5" gives
         * "5", "2-8" gives "8", "LAST-3" gives "LAST"; an entry that splits into no parts adds
         * nothing.
         */
        public List<String> getAdmobIndex()
        {
            List<String>        listIndex = new ArrayList<>();

            for (String position : admob)
            {
                String[] tabStr = position.split("-");
                if (tabStr.length == 1) {
                    if ("last".equalsIgnoreCase(tabStr[0])) {
                        listIndex.add(tabStr[0]);
                    } else {
                        listIndex.add(position);
                    }
                } else if (tabStr.length > 1) {
                    // The word is returned as written, so callers comparing with "last" must
                    // ignore case.
                    if ("last".equalsIgnoreCase(tabStr[0])) {
                        listIndex.add(tabStr[0]);
                    } else {
                        listIndex.add(tabStr[1]);
                    }
                }
            }

            return listIndex;
        }

        /**
         * Applies the same "-" rules as getAdmobIndex to the grouping list instead of the ad list.
         */
        public List<String> getAdmobGroupementIndex()
        {
            List<String>        listIndex = new ArrayList<>();

            for (String position : groupement)
            {
                String[] tabStr = position.split("-");
                if (tabStr.length == 1) {
                    if ("last".equalsIgnoreCase(tabStr[0])) {
                        listIndex.add(tabStr[0]);
                    } else {
                        listIndex.add(position);
                    }
                } else if (tabStr.length > 1) {
                    if ("last".equalsIgnoreCase(tabStr[0])) {
                        listIndex.add(tabStr[0]);
                    } else {
                        listIndex.add(tabStr[1]);
                    }
                }
            }

            return listIndex;
        }

        /**
         * Reads "section:position" entries: "last:P" adds P only when the current section is the
         * last one, "N:P" adds P when N equals the current section. For section 3 of 3,
         * ["last:2","3:5","1:4"] gives ["2","5"].
         */
        public List<String> getAdmobIndexHome(int pCurrentSection, int pLastSection)
        {
            List<String>        listIndex = new ArrayList<>();

            for (String position : admob)
            {
                // Entries with no colon split to one part and are ignored here, unlike in
                // getAdmobIndex.
                String[] tabStr = position.split(":");
                if (tabStr.length > 1) {
                    if ("last".equalsIgnoreCase(tabStr[0])) {
                        if (pLastSection == pCurrentSection) {
                            listIndex.add(tabStr[1]);
                        }
                    } else {
                        try {
                            if (Integer.parseInt(tabStr[0]) == pCurrentSection) {
                                listIndex.add(tabStr[1]);
                            }
                        } catch (NumberFormatException e) {
                            // A section part that is neither "last" nor a number is logged and
                            // skipped, and the loop goes on.
                            Log.e(TAG, "Parse ad position failed : " + e.getMessage());
                        }
                    }
                }
            }

            return listIndex;
        }
    }

    public static class PositionPushInscription {
        public String position;
        public String position_sectioned;
    }

    /**
     * One rubric slug with a position for each device and orientation; a null position object
     * means no slot on that device.
     */
    public static class RubricPushInscription {
        public String slug;
        public PositionPushInscription mobile;
        public PositionPushInscription tablet_portrait;
        public PositionPushInscription tablet_landscape;
    }

    /**
     * Parsed from the push subscription JSON; rubrics defaults to an empty list so the index
     * methods can loop when the JSON omits it.
     */
    public static class PushInscription {
        public boolean active;
        public String appetence;
        public String title;
        public Integer delay_hours;
        public String batch_tag;
        public List<RubricPushInscription> rubrics = new ArrayList<>();

        /**
         * Returns a map from slot key to rubric for the rubrics whose slug equals pMenuEntry,
         * using the position for the current device and orientation. Keys follow the same "-"
         * rules as getAdmobIndex, so "1-6" maps key "6"; when two matching rubrics give the same
         * key, the later one in the list wins.
         */
        public Map<String, RubricPushInscription> getPushInscriptionIndex(Context context, String pMenuEntry)
        {
            Map<String, RubricPushInscription>   mapIndex = new HashMap<>();

            for (RubricPushInscription s : rubrics)
            {
                if (s.slug.equals(pMenuEntry))
                {
                    PositionPushInscription p = null;
                    // Device and orientation choose the position object in the same way as
                    // Display.isDisplayable.
                    if (Constant.IS_TABLET)
                    {
                        if (Utils.isScreenLandscape(context))
                        {
                            p = s.tablet_landscape;
                        }
                        else
                        {
                            p = s.tablet_portrait;
                        }
                    }
                    else
                    {
                        p = s.mobile;
                    }
                    if (p != null)
                    {
                        String[] tabStr = p.position.split("-");
                        if (tabStr.length == 1)
                        {
                            if ("last".equalsIgnoreCase(tabStr[0])) {
                                mapIndex.put(tabStr[0], s);
                            } else {
                                mapIndex.put(p.position, s);
                            }
                        }
                        else if (tabStr.length > 1)
                        {
                            if ("last".equalsIgnoreCase(tabStr[0])) {
                                mapIndex.put(tabStr[0], s);
                            } else {
                                mapIndex.put(tabStr[1], s);
                            }
                        }
                    }
                }
            }

            return mapIndex;
        }

        /**
         * Like getPushInscriptionIndex, but reads position_sectioned with the "section:position"
         * rules of getAdmobIndexHome, so a rubric appears only in the section its position names,
         * or in the last section for "last:P".
         */
        public Map<String, RubricPushInscription> getPushInscriptionIndexHome(Context context, String pMenuEntry, int pCurrentSection, int pLastSection)
        {
            Map<String, RubricPushInscription>   mapIndex = new HashMap<>();

            for (RubricPushInscription s : rubrics)
            {
                if (s.slug.equals(pMenuEntry))
                {
                    PositionPushInscription p = null;
                    if (Constant.IS_TABLET)
                    {
                        if (Utils.isScreenLandscape(context))
                        {
                            p = s.tablet_landscape;
                        }
                        else
                        {
                            p = s.tablet_portrait;
                        }
                    }
                    else
                    {
                        p = s.mobile;
                    }
                    if (p != null)
                    {
                        // Without a colon the split yields one part and the rubric gets no slot in
                        // any section.
                        String[] tabStr = p.position_sectioned.split(":");

                        if (tabStr.length > 1)
                        {
                            if ("last".equalsIgnoreCase(tabStr[0])) {
                                if (pLastSection == pCurrentSection) {
                                    mapIndex.put(tabStr[1], s);
                                }
                            } else {
                                try {
                                    if (Integer.parseInt(tabStr[0]) == pCurrentSection) {
                                        mapIndex.put(tabStr[1], s);
                                    }
                                } catch(NumberFormatException e) {
                                    Log.e(TAG, "Parse push inscription position failed : " + e.getMessage());
                                }
                            }
                        }
                    }
                }
            }
            return mapIndex;
        }
    }

    /**
     * Gson fills these by field name; the empty-string defaults stand when a key is absent from a
     * shortcut object.
     */
    public static class Shortut {
        public String title = "";
        public String deep_link = "";
        public String subtitle = "";
        public String icon_android = "";
    }

    /**
     * Gson builds instances through the no-argument constructor; the two-argument one is used for
     * the fallback entry.
     */
    public static class PurchaseId {
        public String description;
        public String id;

        public PurchaseId() {
        }

        public PurchaseId(String pId, String pDescription) {
            id = pId;
            description = pDescription;
        }
    }
}
