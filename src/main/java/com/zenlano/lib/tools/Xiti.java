/*
 * Sends analytics hits through the AT Internet tracker. getInstance keeps one shared instance,
 * rebuilding it while the tracker has failed to initialise, and stores the context that
 * identifyVisitor uses to read the profile. Each send method follows the same order: skip
 * everything when there is no tracker, fill custom variable slots if any, add a screen or gesture
 * with its chapters, set level 2, attach the identified visitor, then send the hit. Screens are
 * sent as views, and gestures as touches or, in sendScreenSection, as a navigation.
 */
package com.zenlano.lib.tools;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.atinternet.tracker.CustomVar;
import com.atinternet.tracker.Gesture;
import com.atinternet.tracker.Screen;
import com.atinternet.tracker.SetConfigCallback;
import com.atinternet.tracker.Tracker;
import com.zenlano.lib.App;
import com.zenlano.lib.Constant;
import com.zenlano.lib.managers.ProfilManager;
import com.zenlano.lib.objects.Article;

import java.util.HashMap;

public class Xiti {
    public final static String TAG = Xiti.class.getSimpleName();
    /**
     * Set only by getInstance and replaced on each call. identifyVisitor reads it, so the send
     * methods rely on getInstance having run first.
     */
    private static Context mContext;
    private static Xiti mInstance = null;
    private Tracker mTracker;

    /**
     * Builds the tracker from App values: the log subdomain and the site id, using the tablet site
     * id when Constant.IS_TABLET is set. Any exception here leaves mTracker null. That makes every
     * send method do nothing and makes the next getInstance call try again.
     */
    public Xiti(Context context) {
        try {

            HashMap<String, Object> configuration = new HashMap<>();
            configuration.put("log", App.getInstance().getValue("xiti_subdomain"));

            configuration.put("site", App.getInstance().getValue(Constant.IS_TABLET ? "xiti_site_id_tablet" : "xiti_site_id"));
            configuration.put("persistIdentifiedVisitor", true);
            mTracker = new Tracker(context);

            mTracker.setConfig(configuration, false, new SetConfigCallback() {

                public void setConfigEnd() {
                    Log.d(TAG, "Configuration is now set");
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de l'initialisation de Xiti", e);
            mTracker = null;
        }
    }

    public static Xiti getInstance(Context context) {
        // Falls back to the given context when it has no application context.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (mInstance == null || mInstance.mTracker == null) {
            mInstance = new Xiti(appContext);
        }

        mContext = appContext;
        return mInstance;
    }

    public void sendScreenList(int id, String category, String editorial, String subEditorial) {
        if (mTracker != null) {
            // Slot 1 carries the sub-editorial. The screen is named Home plus the category, with
            // category and editorial as its first two chapters and the id as level 2. For example,
            // id 3 and category Sport give screen Home Sport at level 3.
            mTracker.CustomVars().add(1, subEditorial, CustomVar.CustomVarType.App);
            final Screen screen = mTracker.Screens().add("Home " + category, category, editorial, "");
            screen.setLevel2(id);
            identifyVisitor();
            screen.sendView();
        }
    }

    public void sendScreenOther(String title) {
        if (mTracker != null) {
            final Screen screen = mTracker.Screens().add(title, title, "", "");
            screen.setLevel2(0);
            identifyVisitor();
            screen.sendView();
        }
    }

    public void sendScreen(String chapter1, String title) {
        if (mTracker != null) {
            final Screen screen = mTracker.Screens().add(title, chapter1, "", "");
            screen.setLevel2(0);
            identifyVisitor();
            screen.sendView();
        }
    }

    /**
     * Uses the profile's email hash, or an empty string when it has none, together with the type
     * id from Utils. Every send method calls this just before sending, so each hit carries the
     * visitor.
     */
    private void identifyVisitor() {
        mTracker.IdentifiedVisitor().set(ProfilManager.getProfil(mContext).getEmailHash() != null ?
                ProfilManager.getProfil(mContext).getEmailHash() : "", Utils.getTypeId(mContext));
    }

    @NonNull
    private String getidentifier() {
        String identfier = null;
        if (ProfilManager.getProfil(mContext).getSubscription() != null) {
            if (ProfilManager.getProfil(mContext).getSubscription().isPaper()) {
                identfier = ProfilManager.getProfil(mContext).getSubscription().isPaper() ? "Abonné papier" :
                        ProfilManager.getProfil(mContext).getSubscription() != null && ProfilManager
                                .getProfil(mContext).getSubscription().isPremium() ? "Abonné numérique" : "Inscrit";
            }
        } else {
            identfier = "";
        }
        return identfier;
    }

    /**
     * Slots 1 to 3 take the category, author username and source slug, and slot 4 is set to push
     * only when isFromPush. The screen name is the formatted title, a space and the article id,
     * with the channel and topic slugs as chapters.
     */
    public void sendScreenArticle(Article data, String category, boolean isFromPush) {
        if (mTracker != null) {
            mTracker.CustomVars().add(1, category, CustomVar.CustomVarType.App);
            mTracker.CustomVars().add(2, data.getAuthorUsername(), CustomVar.CustomVarType.App);
            mTracker.CustomVars().add(3, data.getSourceSlug(), CustomVar.CustomVarType.App);
            if (isFromPush)
                mTracker.CustomVars().add(4, "push", CustomVar.CustomVarType.App);

            final Screen screen = mTracker.Screens().add(Utils.getFormattedName(data.mTitle) + " " + data.mId, data.getChannelSlug(),
                    data.getTopicSlug(), "");
            screen.setLevel2(0);
            identifyVisitor();
            screen.sendView();
        }
    }

    /**
     * Adds a gesture named chapterName with three chapters and sends it as a touch.
     */
    public void sendActionChapters(String chapter1, String chapter2, String chapter3, String chapterName) {
        if (mTracker != null) {
            final Gesture gesture =
                    mTracker.Gestures().add(chapterName, chapter1, chapter2, chapter3);
            gesture.setLevel2(0);
            identifyVisitor();
            gesture.sendTouch();
        }
    }

    /**
     * Names the gesture after the formatted chapter3 and files it under chapter1 and chapter2. The
     * two-argument overload below names it chapter2, under chapter1 alone.
     */
    public void sendCHActionChapters(String chapter1, String chapter2, String chapter3) {
        if (mTracker != null) {
            final Gesture gesture = mTracker.Gestures().add(Utils.getFormattedName(chapter3), chapter1,
                    chapter2);
            gesture.setLevel2(0);
            identifyVisitor();
            gesture.sendTouch();
        }
    }

    public void sendCHActionChapters(String chapter1, String chapter2) {
        if (mTracker != null) {
            final Gesture gesture = mTracker.Gestures().add(chapter2, chapter1);
            gesture.setLevel2(0);
            identifyVisitor();
            gesture.sendTouch();
        }
    }

    public void sendScreenSection(String section, String action) {
        if (mTracker != null) {
            final Gesture gesture = mTracker.Gestures().add(section, action, "", "");
            gesture.setLevel2(0);
            identifyVisitor();
            gesture.sendNavigation();
        }
    }

    /**
     * Blank values skip their slot, so only the non-blank values among cust1 to cust4 are added to
     * slots 1 to 4.
     */
    public void sendScreenChapters(String cust1, String cust2, String cust3, String cust4, String chapterName, String chapter1, String chapter2, String chapter3) {
        if (mTracker != null) {
            if (!Utils.isBlank(cust1)) mTracker.CustomVars().add(1, cust1, CustomVar.CustomVarType.App);
            if (!Utils.isBlank(cust2)) mTracker.CustomVars().add(2, cust2, CustomVar.CustomVarType.App);
            if (!Utils.isBlank(cust3)) mTracker.CustomVars().add(3, cust3, CustomVar.CustomVarType.App);
            if (!Utils.isBlank(cust4)) mTracker.CustomVars().add(4, cust4, CustomVar.CustomVarType.App);
            final Screen screenSpot = mTracker.Screens().add(chapterName, chapter1, chapter2, chapter3);
            screenSpot.setLevel2(0);
            identifyVisitor();
            screenSpot.sendView();
        }
    }

    /**
     * The name doubles as the first chapter, and level 2 comes from the caller instead of 0.
     */
    public void sendAppWidget(String name, int level) {
        if (mTracker != null) {

            final Screen screen = mTracker.Screens().add(name, name, "", "");
            screen.setLevel2(level);
            identifyVisitor();
            screen.sendView();
        }
    }
}
