/*
 * Turns a flat list of articles into the rows (blocks) of a RecyclerView feed. The rows mix
 * articles with section headers, image and style galleries, mag or rating prompts, native AdMob
 * ads, SmartPave and autopromo ads, an event banner and a push subscription prompt. refresh
 * rebuilds mListBlock in two steps: it first inserts placeholder articles at positions taken from
 * the insertion settings that BaseHomeActivity holds statically, then packs articles into blocks
 * whose mFormat picks the row layout. onCreateView maps each format to a layout and holder, and
 * onBindView fills the row at a position. The other refresh* methods patch the built block list in
 * place, reading shared state from BaseHomeActivity, EventManager and the "app_prefs" preferences.
 */
package com.zenlano.lib.adapters;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.batch.android.Batch;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.zenlano.lib.App;
import com.zenlano.lib.R;
import com.zenlano.lib.activities.BaseHomeActivity;
import com.zenlano.lib.activities.MagazineActivity;
import com.zenlano.lib.managers.EventManager;
import com.zenlano.lib.objects.Article;
import com.zenlano.lib.objects.Block;
import com.zenlano.lib.objects.Insertion;
import com.zenlano.lib.objects.MenuEntry;
import com.zenlano.lib.services.PushInscriptionDelayedReceiver;
import com.zenlano.lib.tools.UITools;
import com.zenlano.lib.tools.Utils;
import com.zenlano.lib.tools.Xiti;
import com.zenlano.lib.views.SmartPaveView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Adapter pour la liste smartphone
 */
public class SmartphoneListAdapter extends BaseListAdapter {

    /**
     * Log tag used by the parse error logs in refresh and by the event banner color parsing.
     */
    public static final String TAG = SmartphoneListAdapter.class.getSimpleName();

    /**
     * Row formats stored in Block.mFormat; onCreateView and onBindView switch on these values to
     * choose the layout and the binding. The two header formats differ only in binding:
     * LINE_SECTION also colors its label by section.
     */
    public static final int LINE_FIRST_SECTION = 0;
    public static final int LINE_SECTION = 1;
    public static final int LINE_FIRST_ITEM = 2;
    public static final int LINE_2_ITEMS = 3;
    public static final int LINE_1_ITEM = 4;
    public static final int LINE_IMAGE = 5;
    public static final int LINE_STYLE = 6;
    public static final int LINE_SPACE = 7;
    public static final int LINE_MAG = 8;
    public static final int LINE_NOTATION = 10;
    public static final int LINE_GROUPEMENT = 11;
    /**
     * INSERT_PAVE is an index into mListBlock, not a format. It shares the value 12 with
     * LINE_PAVE, which is the format of the SmartPave row.
     */
    public static final int INSERT_PAVE = 12;
    public static final int LINE_PAVE = 12;
    public static final int LINE_AUTOPROMO = 13;
    public static final int LINE_EVENEMENT = 14;
    public static final int LINE_PUSH_INSCRIPTION = 15;
    /**
     * Base format for native ad rows. refresh numbers them LINE_ADMOB, LINE_ADMOB + 1, LINE_ADMOB
     * + 2 and so on, in order of creation. Every value from 16 up falls into the default branch of
     * onCreateView, which builds the AdMob holder, and refreshLineAd treats every such value as an
     * ad row.
     */
    public static final int LINE_ADMOB = 16;

    /**
     * Entry whose mSlug selects push prompt positions and is sent with analytics events. It may be
     * null, in which case the adapter is built unsectioned and mIsUne is false.
     */
    private MenuEntry mMenuEntry;
    /**
     * True only for an entry whose isUne() holds. It gates the event banner in both layouts and
     * the SmartPave row of the flat layout. The initializer value is always overwritten by the
     * constructor.
     */
    private boolean mIsUne = true;

    public SmartphoneListAdapter(Context context, MenuEntry menuEntry) {
        // The sectioned flag is false whenever menuEntry is null, so a null entry always gets the
        // flat layout.
        super(context, menuEntry != null && menuEntry.isSectionned());
        mMenuEntry = menuEntry;
        mIsUne = menuEntry != null && menuEntry.isUne();
    }

    // Rafraichit la liste
    @Override
    public void refresh(List<Article> listArticle, Article groupement) {
        // Both lists are cleared first, so a null or empty listArticle leaves the adapter with no
        // rows once notifyDataSetChanged runs.
        mList.clear();
        mListBlock.clear();

        if (listArticle != null && !listArticle.isEmpty()) {
            // mList is filled before any placeholder is inserted into listArticle below, so it
            // holds only the caller's articles. The marketing, ad and push placeholders exist only
            // in listArticle and in the blocks.
            mList.addAll(listArticle);

            // i and line serve both layouts. line counts the item rows created so far and picks
            // their format: 0 gives LINE_FIRST_ITEM, 1 gives LINE_2_ITEMS, later values give
            // LINE_1_ITEM. admobIndex numbers the native ad rows across the whole list.
            int i = 0, line = 0;
            Block blockIt = null, blockSection = null, blockImage = null, blockStyle = null;
            int admobIndex = 0;
            Random rand = new Random();
            // Candidate formats for a marketing placeholder. LINE_MAG is added only when a
            // magazine is available, LINE_NOTATION always, so the list is never empty and the
            // isEmpty checks below always pass. A random entry is drawn for each marketing
            // placeholder.
            List<Integer> listInsertion = new ArrayList<>();
            // Construction de la liste d'insertions pubs possibles
            if (BaseHomeActivity.mMag != null && !BaseHomeActivity.mMag.hasNoMag()) {
                listInsertion.add(LINE_MAG);
            }
            listInsertion.add(LINE_NOTATION);

            // Keys "push_inscription_<batch_tag>" in these preferences record an answer to the
            // push prompt. Only the presence of a key is tested, so a stored false hides the
            // prompt just as a stored true does.
            SharedPreferences prefs = mContext.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
            // A null display turns off the marketing, native ad, SmartPave and autopromo
            // insertions; the push prompt does not depend on it.
            Insertion.Display display = BaseHomeActivity.mInsertion != null ? BaseHomeActivity.mInsertion.mDisplay : null;

            if (mIsSectionned) {
                // i is still 0 here, so grouping starts from the first article's section.
                String currentSection = listArticle.get(i).mSection;
                // Missing insertion settings fall back to default-constructed InFeed and
                // PushInscription objects, so the position lookups below always have an object to
                // query.
                Insertion.InFeed inFeed = BaseHomeActivity.mInsertion != null ? BaseHomeActivity.mInsertion.mInFeedSmartphoneHome : new Insertion.InFeed();
                Insertion.PushInscription inFeedPush = BaseHomeActivity.mInsertion != null && BaseHomeActivity.mInsertion.mPushInscription != null ? BaseHomeActivity.mInsertion.mPushInscription : new Insertion.PushInscription();
                // Construction de la liste des articles groupés par section
                Map<Integer, List<Article>> listArticlesMap = new LinkedHashMap<>();
                List<Article> listArticleSsList = new ArrayList<>();
                // A group is cut each time the section changes, compared without case, so only
                // consecutive articles share a group. For example, sections A, a, B, A give {0:
                // [A, a], 1: [B], 2: [A]}. The last group is stored when i reaches the list size,
                // because no later change would flush it.
                for (int j = 0, k = 0; j < listArticle.size(); j++) {
                    Article article = listArticle.get(j);
                    i++;
                    if (!article.mSection.equalsIgnoreCase(currentSection)) {
                        listArticlesMap.put(k, listArticleSsList);
                        k++;
                        currentSection = article.mSection;
                        listArticleSsList = new ArrayList<>();
                    }
                    listArticleSsList.add(article);
                    if (i == listArticle.size()) {
                        listArticlesMap.put(k, listArticleSsList);
                    }
                }
                // Insertions marketing, admob et push inscription dans chaque section
                for (int k : listArticlesMap.keySet()) {
                    // Placeholders go straight into the group list held by the map, so the block
                    // pass below sees them mixed with the articles.
                    listArticleSsList = listArticlesMap.get(k);
                    // Construction de la liste d'insertion marketing
                    List<String> smIndex = inFeed.getMarketingIndexForHome(k);
                    // Placeholders take the section of the group's first article so that they
                    // belong to the same group.
                    currentSection = listArticleSsList.get(0).mSection;
                    if (display != null && display.isDisplayable(display.marketing, mContext)) {
                        for (String position : smIndex) {
                            Article art = new Article();
                            art.mId = "article_marketing";
                            art.mSection = currentSection;
                            if (!listInsertion.isEmpty()) {
                                // The drawn format is recorded on the placeholder as "notation" or
                                // "mag" in mInsertion; the row format of the block is drawn
                                // separately when blocks are built.
                                int marketingPos = listInsertion.get(rand.nextInt(listInsertion.size()));
                                art.mInsertion = marketingPos == LINE_NOTATION ? "notation" : "mag";
                            }
                            // Position rules shared by the three insertion loops: "end" appends,
                            // and a number equal to the current size also appends. A smaller
                            // number inserts before that index, a larger one is dropped, and a
                            // non-number is logged. Positions apply one after another to the
                            // growing list. With 5 articles and positions "1" then "3", the second
                            // placeholder lands before what was originally the third article.
                            if ("end".equals(position)) {
                                listArticleSsList.add(art);
                            } else {
                                try {
                                    int pos = Integer.parseInt(position);
                                    if (pos == listArticleSsList.size()) {
                                        listArticleSsList.add(art);
                                    } else if (pos < listArticleSsList.size()) {
                                        listArticleSsList.add(pos, art);
                                    }
                                } catch (NumberFormatException e) {
                                    Log.e(TAG, "NumberFormatException : " + e.getMessage());
                                }
                            }
                        }
                    }

                    // Construction de la liste d'insertion admob
                    List<String> adIndex = inFeed.getAdmobIndexHome(k, listArticlesMap.size() - 1);
                    currentSection = listArticleSsList.get(0).mSection;
                    // Native ad placeholders are added only when the display allows in-feed ads.
                    // They follow the same position rules as the marketing ones, applied after
                    // those, so they see the list already grown by marketing placeholders.
                    if (display != null && display.isDisplayable(display.in_feed, mContext)) {
                        for (String position : adIndex) {
                            Article art = new Article();
                            art.mId = "article_admob";
                            art.mSection = currentSection;
                            if ("end".equals(position)) {
                                listArticleSsList.add(art);
                            } else {
                                try {
                                    int pos = Integer.parseInt(position);
                                    if (pos == listArticleSsList.size()) {
                                        listArticleSsList.add(art);
                                    } else if (pos < listArticleSsList.size()) {
                                        listArticleSsList.add(pos, art);
                                    }
                                } catch (NumberFormatException e) {
                                    Log.e(TAG, "NumberFormatException : " + e.getMessage());
                                }
                            }
                        }
                    }

                    // Construction de la liste d'insertion push inscription
                    Map<String, Insertion.RubricPushInscription> pushIndex = inFeedPush.getPushInscriptionIndexHome(mContext, mMenuEntry.mSlug, k, listArticlesMap.size() - 1);
                    currentSection = listArticleSsList.get(0).mSection;
                    // The prompt is inserted only when push inscription is active, has a non-blank
                    // batch_tag, and has no stored answer for that tag. The keys of pushIndex are
                    // the positions, handled with the same rules as above.
                    if (inFeedPush.active && !Utils.isBlank(inFeedPush.batch_tag) && !prefs.contains("push_inscription_" + inFeedPush.batch_tag)) {
                        for (String position : pushIndex.keySet()) {
                            Article art = new Article();
                            art.mId = "push_inscription";
                            art.mSection = currentSection;
                            if ("end".equals(position)) {
                                listArticleSsList.add(art);
                            } else {
                                try {
                                    int pos = Integer.parseInt(position);
                                    if (pos == listArticleSsList.size()) {
                                        listArticleSsList.add(art);
                                    } else if (pos < listArticleSsList.size()) {
                                        listArticleSsList.add(pos, art);
                                    }
                                } catch (NumberFormatException e) {
                                    Log.e(TAG, "NumberFormatException : " + e.getMessage());
                                }
                            }
                        }
                    }
                }

                // Construction de la liste de blocs à partir des articles répartis par section
                for (int k : listArticlesMap.keySet()) {
                    // Second pass: each group becomes, in order, a section header, its item rows,
                    // then an optional SmartPave row, an optional autopromo row and, for the first
                    // group only, the event banner at the top.
                    listArticleSsList = listArticlesMap.get(k);
                    // Ajout d'un bloc section et d'un bloc item
                    blockSection = new Block();
                    // Only the very first block of the list is LINE_FIRST_SECTION. The event block
                    // goes to index 0 only after the first group is fully built, so it does not
                    // change this choice.
                    blockSection.mFormat = mListBlock.isEmpty() ? LINE_FIRST_SECTION : LINE_SECTION;
                    mListBlock.add(blockSection);
                    // Resetting blockIt makes every section start a new item row, even when the
                    // last row of the previous section still had room.
                    blockIt = null;
                    for (Article article : listArticleSsList) {
                        // The header label comes from the first article of the group, which may be
                        // a placeholder carrying the same section.
                        if (blockSection.mLabel == null) {
                            blockSection.mLabel = article.mSection;
                        }
                        // One gallery block serves all image articles of the whole list, and one
                        // serves all style articles. Each is placed where the first such article
                        // appears, and its articles are added by the third pass.
                        if (article.isSectionImage()) {
                            // Si l'article est du type image, on crée un block image
                            if (blockImage == null) {
                                blockImage = new Block();
                                blockImage.mFormat = LINE_IMAGE;
                                mListBlock.add(blockImage);
                            }
                        } else if (article.isSectionStyle()) {
                            // Idem si le type est style
                            if (blockStyle == null) {
                                blockStyle = new Block();
                                blockStyle.mFormat = LINE_STYLE;
                                mListBlock.add(blockStyle);
                            }
                        } else {
                            // The row format follows the line counter for the whole list, not the
                            // position within a section. Example: sections of 3 and 2 ordinary
                            // articles give [header, FIRST(a1), 2_ITEMS(a2, a3), header,
                            // 1_ITEM(b1), 1_ITEM(b2)].
                            if (blockIt == null || blockIt.mItems.size() == blockIt.mMaxItems) {
                                // Initialisation du bloc fils si le nombre d'items dans le bloc a atteint le maximum autorisé
                                blockIt = new Block();
                                blockIt.mFormat = line == 0 ? LINE_FIRST_ITEM : (line == 1 ? LINE_2_ITEMS : LINE_1_ITEM);
                                blockIt.mMaxItems = line == 1 ? 2 : 1;
                                mListBlock.add(blockIt);
                                line++;
                            }
                            // A placeholder replaces the format chosen above with its own while
                            // keeping mMaxItems, and it is still added to the row as an article.
                            if (article.mId.equals("article_marketing") && !listInsertion.isEmpty()) {
                                // La marketing doit être une pub
                                blockIt.mFormat = listInsertion.get(rand.nextInt(listInsertion.size()));
                            } else if (article.mId.equals("article_admob")) {
                                // Idem pour admob
                                blockIt.mFormat = LINE_ADMOB + admobIndex;
                                // Native ad rows get formats 16, 17, 18 and so on, in list order
                                // across all sections.
                                admobIndex++;
                            } else if (article.mId.equals("push_inscription")) {
                                // Idem pour push inscription
                                blockIt.mFormat = LINE_PUSH_INSCRIPTION;
                            }
                            blockIt.addArticle(article);
                        }
                    }

                    // insertion smartpave home
                    if (display != null && inFeed.smartpave != null && display.isDisplayable(display.smartpave, mContext)) {
                        int position = 0;
                        if (!"last".equals(inFeed.smartpave)) {
                            try {
                                position = Integer.parseInt(inFeed.smartpave);
                            } catch (NumberFormatException n) {
                                Log.e(TAG, "Erreur lors du parsing de la position smartpave", n);
                            } catch (IllegalArgumentException e) {
                                Log.e(TAG, "n <= 0: 0", e);
                            }
                        } else {
                            position = listArticlesMap.size() - 1;
                        }
                        if (k == position) {
                            blockSection = new Block();
                            blockSection.mFormat = LINE_PAVE;
                            mListBlock.add(blockSection);
                        }
                    }
                    // Autopromo uses the same rule as SmartPave. When both target the same
                    // section, the SmartPave row comes first.
                    if (display != null && inFeed.autopromo != null && display.isDisplayable(display.autopromo, mContext)) {
                        int position = 0;
                        if (!"last".equals(inFeed.autopromo)) {
                            try {
                                position = Integer.parseInt(inFeed.autopromo);
                            } catch (NumberFormatException e) {
                                Log.e(TAG, "Erreur lors du parsing de la position autopromo", e);
                            }
                        } else {
                            position = listArticlesMap.size() - 1;
                        }
                        if (k == position) {
                            blockSection = new Block();
                            blockSection.mFormat = LINE_AUTOPROMO;
                            mListBlock.add(blockSection);
                        }
                    }

                    // On a Une entry, with the "and_realtime_db" remote flag set and an active
                    // event, the event banner becomes the first row. The k == 0 test makes this
                    // happen once per refresh.
                    if (mIsUne && App.getRemoteConfig() != null && App.getRemoteConfig().getBoolean("and_realtime_db") && EventManager.getInstance().mEvent.isActive() && k == 0) {
                        blockSection = new Block();
                        blockSection.mFormat = LINE_EVENEMENT;
                        mListBlock.add(0, blockSection);
                    }
                }

                // Construction de la liste d'articles des blocks d'images et de style
                for (int k : listArticlesMap.keySet()) {
                    // Third pass: the two gallery blocks receive every image and style article of
                    // all groups, in list order, now that their positions are fixed.
                    listArticleSsList = listArticlesMap.get(k);
                    for (Article article : listArticleSsList) {
                        if (blockImage != null && article.isSectionImage()) {
                            blockImage.addArticle(article);
                        } else if (blockStyle != null && article.isSectionStyle()) {
                            blockStyle.addArticle(article);
                        }
                    }
                }

                // Notifie la mise à jour du tableau de blocks
                notifyDataSetChanged();
            } else {
                // Flat layout. The position lists stay empty when no insertion settings are
                // loaded, so no marketing or ad placeholder is added in that case.
                List<Integer> listMarketing = new ArrayList<>();
                List<String> listAd = new ArrayList<>();
                List<String> listAdGroupement = new ArrayList<>();
                Insertion.PushInscription inFeedPush = new Insertion.PushInscription();
                // Construction de la liste d'insertions marketing et admob
                if (BaseHomeActivity.mInsertion != null) {
                    // Marketing positions are integers here, and native ad positions are strings
                    // that may be "last". The groupement list holds the ad positions used when a
                    // groupement is shown.
                    listMarketing = BaseHomeActivity.mInsertion.mInFeedSmartphone.getMarketingIndex();
                    listAd = BaseHomeActivity.mInsertion.mInFeedSmartphone.getAdmobIndex();
                    listAdGroupement = BaseHomeActivity.mInsertion.mInFeedSmartphone.getAdmobGroupementIndex();
                    inFeedPush = BaseHomeActivity.mInsertion.mPushInscription != null ? BaseHomeActivity.mInsertion.mPushInscription : inFeedPush;
                }
                // Without a groupement the articles form a regular feed. With one, the groupement
                // article is shown first and every other article takes a row of its own.
                if (groupement == null) {
                    // Pour chaque position d'insertion publicitaire, insert un Article vide (de type marketing)
                    if (display != null && display.isDisplayable(display.marketing, mContext)) {
                        // Marketing placeholders are inserted into listArticle, the caller's list,
                        // one after another. Each insertion shifts the later articles, and
                        // positions at or beyond the current size are skipped.
                        for (Integer pos : listMarketing) {
                            if (pos < listArticle.size()) {
                                Article emptyArt = new Article();
                                emptyArt.mId = "article_marketing";
                                listArticle.add(pos, emptyArt);
                            }
                        }
                    }
                    if (display != null && display.isDisplayable(display.in_feed, mContext)) {
                        // Blank ad positions are ignored, "last" in any case appends, and a number
                        // below the current size inserts before that index.
                        for (String pos : listAd) {
                            if (!Utils.isBlank(pos)) {
                                if ("last".equalsIgnoreCase(pos)) {
                                    Article emptyArt = new Article();
                                    emptyArt.mId = "article_admob";
                                    listArticle.add(emptyArt);
                                } else {
                                    int intPos = Integer.valueOf(pos);
                                    if (intPos < listArticle.size()) {
                                        Article emptyArt = new Article();
                                        emptyArt.mId = "article_admob";
                                        listArticle.add(intPos, emptyArt);
                                    }
                                }
                            }
                        }
                    }
                    // Construction de la liste d'insertion push inscription
                    Map<String, Insertion.RubricPushInscription> pushIndex = mMenuEntry != null
                            ? inFeedPush.getPushInscriptionIndex(mContext, mMenuEntry.mSlug)
                            : new HashMap<String, Insertion.RubricPushInscription>();
                    // Same gate as in the sectioned layout. Without a menu entry, pushIndex is
                    // empty and no prompt is added.
                    if (inFeedPush.active && !Utils.isBlank(inFeedPush.batch_tag) && !prefs.contains("push_inscription_" + inFeedPush.batch_tag)) {
                        for (String position : pushIndex.keySet()) {
                            if (!Utils.isBlank(position)) {
                                if ("last".equalsIgnoreCase(position)) {
                                    Article emptyArt = new Article();
                                    emptyArt.mId = "push_inscription";
                                    listArticle.add(emptyArt);
                                } else {
                                    int intPos = Integer.valueOf(position);
                                    if (intPos < listArticle.size()) {
                                        Article emptyArt = new Article();
                                        emptyArt.mId = "push_inscription";
                                        listArticle.add(intPos, emptyArt);
                                    }
                                }
                            }
                        }
                    }
                    // Ajout d'un bloc item
                    blockIt = new Block();
                    // The first row of the feed holds one article.
                    blockIt.mFormat = LINE_FIRST_ITEM;
                    blockIt.mMaxItems = 1;
                    // Packing example with five articles: [a0] as LINE_FIRST_ITEM, [a1, a2] as
                    // LINE_2_ITEMS, then [a3] and [a4] as LINE_1_ITEM. The i == size test also
                    // flushes a final LINE_2_ITEMS row that holds only one article.
                    while (i < listArticle.size()) {
                        Article article = listArticle.get(i);
                        blockIt.addArticle(article);
                        i++;
                        if (blockIt.mItems.size() == blockIt.mMaxItems || i == listArticle.size()) {
                            // Once a row is complete, each placeholder in it overrides the row
                            // format, and the last placeholder in the row wins. Each native ad
                            // placeholder also advances admobIndex.
                            for (Object art : blockIt.mItems) {
                                if (((Article) art).mId.equals("article_marketing") && !listInsertion.isEmpty()) {
                                    // La marketing doit être une pub
                                    blockIt.mFormat = listInsertion.get(rand.nextInt(listInsertion.size()));
                                } else if (((Article) art).mId.equals("article_admob")) {
                                    blockIt.mFormat = LINE_ADMOB + admobIndex;
                                    admobIndex++;
                                } else if (((Article) art).mId.equals("push_inscription")) {
                                    blockIt.mFormat = LINE_PUSH_INSCRIPTION;
                                }
                            }
                            mListBlock.add(blockIt);
                            line++;
                            // Initialisation du bloc fils si le nombre d'items dans le bloc a atteint le maximum autorisé
                            blockIt = new Block();
                            // A fresh row is prepared even after the last article; if no article
                            // follows, it is never added.
                            if (line == 1) {
                                blockIt.mFormat = LINE_2_ITEMS;
                                blockIt.mMaxItems = 2;
                            } else {
                                blockIt.mFormat = LINE_1_ITEM;
                                blockIt.mMaxItems = 1;
                            }
                        }
                    }
                } else {
                    // Pour chaque position d'insertion publicitaire, insert un Article vide (de type admob)
                    if (display != null && display.isDisplayable(display.in_feed, mContext)) {
                        // Only native ad placeholders are inserted for a groupement, from their
                        // own position list. Positions are counted before the groupement article
                        // is put in front, so when that happens position p ends up at index p + 1.
                        for (String pos : listAdGroupement) {
                            if (!Utils.isBlank(pos)) {
                                if ("last".equalsIgnoreCase(pos)) {
                                    Article emptyArt = new Article();
                                    emptyArt.mId = "article_admob";
                                    listArticle.add(emptyArt);
                                } else {
                                    try {
                                        int intPos = Integer.parseInt(pos);
                                        if (intPos < listArticle.size()) {
                                            Article emptyArt = new Article();
                                            emptyArt.mId = "article_admob";
                                            listArticle.add(intPos, emptyArt);
                                        }
                                    } catch (NumberFormatException e) {
                                        Log.e(TAG, "Parse ad groupement position failed : " + e.getMessage());
                                    }
                                }
                            }
                        }
                    }
                    // Ajout d'un bloc groupement
                    blockIt = new Block();
                    // Each row here holds one article. The first row is LINE_GROUPEMENT, labelled
                    // with the groupement lead, and later rows become LINE_1_ITEM.
                    blockIt.mFormat = LINE_GROUPEMENT;
                    blockIt.mMaxItems = 1;
                    blockIt.mLabel = groupement.mLead;
                    // On ajoute l'article de groupement en début de liste s'il n'y est pas déjà
                    if (listArticle != null && !listArticle.isEmpty() && !listArticle.get(0).isTypeGroupement()) {
                        // The groupement article is added in front only when the list does not
                        // already start with a groupement article, so it appears once.
                        listArticle.add(0, groupement);
                    }
                    while (i < listArticle.size()) {
                        Article article = listArticle.get(i);
                        blockIt.addArticle(article);
                        i++;
                        // With mMaxItems at 1, every article fills its row at once, so no
                        // end-of-list flush is needed as in the feed above.
                        if (blockIt.mItems.size() == blockIt.mMaxItems) {
                            for (Object art : blockIt.mItems) {
                                if (((Article) art).mId.equals("article_marketing") && !listInsertion.isEmpty()) {
                                    // La marketing doit être une pub
                                    blockIt.mFormat = listInsertion.get(rand.nextInt(listInsertion.size()));
                                } else if (((Article) art).mId.equals("article_admob")) {
                                    blockIt.mFormat = LINE_ADMOB + admobIndex;
                                    admobIndex++;
                                }
                            }
                            mListBlock.add(blockIt);
                            line++;
                            // Initialisation du bloc fils si le nombre d'items dans le bloc a atteint le maximum autorisé
                            blockIt = new Block();
                            blockIt.mFormat = LINE_1_ITEM;
                            blockIt.mMaxItems = 1;
                        }
                    }
                }

                // Flat Une lists get one SmartPave row at index 12 of mListBlock, or at the end
                // when there are fewer blocks; 8 blocks give index 8. It is placed after all feed
                // or groupement rows are built.
                if (display != null && mIsUne && display.isDisplayable(display.smartpave, mContext)) {
                    // ajout d'une ligne de SmartPave en 12e position (ou en fin de liste si elle est plus courte)
                    blockSection = new Block();
                    blockSection.mFormat = LINE_PAVE;
                    mListBlock.add(Math.min(INSERT_PAVE, mListBlock.size()), blockSection);
                }

                // Notifie la mise à jour du tableau de blocks
                notifyDataSetChanged();
            }
        } else {
            // Nothing to show: the cleared lists leave the RecyclerView empty.
            notifyDataSetChanged();
        }
    }

    /**
     * Marks every ad row as changed so the RecyclerView refreshes it: any native ad format from 16
     * up, SmartPave and autopromo. The block list itself stays the same.
     */
    @Override
    public void refreshLineAd() {
        // Rafraichit les lignes de pubs
        for (int i = 0; i < mListBlock.size(); i++) {
            Block b = mListBlock.get(i);
            if (b.mFormat >= LINE_ADMOB || b.mFormat == LINE_PAVE || b.mFormat == LINE_AUTOPROMO) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Keeps the event banner at index 0 in step with the event state. The banner is added when the
     * event is active and the first block is not a banner, and removed when the event is inactive
     * and the first block is one. Only the first block is checked, so the banner must always stay
     * first. Acts only on Une lists that already have rows.
     */
    @Override
    public void refreshEvenement() {
        if (mIsUne && mListBlock != null && !mListBlock.isEmpty()) {
            if (EventManager.getInstance().mEvent.isActive() && mListBlock.get(0).mFormat != LINE_EVENEMENT) {
                Block blockSection = new Block();
                blockSection.mFormat = LINE_EVENEMENT;
                mListBlock.add(0, blockSection);
            } else if (!EventManager.getInstance().mEvent.isActive() && mListBlock.get(0).mFormat == LINE_EVENEMENT) {
                mListBlock.remove(0);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first LINE_PUSH_INSCRIPTION block once an answer for the current batch_tag is
     * stored in preferences; any further push block stays. Does nothing on an empty list.
     */
    @Override
    public void refreshPushInscription() {
        if (mListBlock == null || mListBlock.isEmpty()) {
            return;
        }

        Insertion.PushInscription inscription = BaseHomeActivity.mInsertion != null && BaseHomeActivity.mInsertion.mPushInscription != null ? BaseHomeActivity.mInsertion.mPushInscription : new Insertion.PushInscription();
        SharedPreferences prefs = mContext.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

        // Si la préférence d'inscription est positionnée, on supprime le block
        if (prefs.contains("push_inscription_" + inscription.batch_tag)) {
            Block b = null;
            for (Block block : mListBlock) {
                if (block.mFormat == LINE_PUSH_INSCRIPTION) {
                    b = block;
                    break;
                }
            }
            if (b != null) {
                mListBlock.remove(b);
                notifyDataSetChanged();
            }
        }
    }

    // Créé la ligne selon le format de l'article
    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        // Each format inflates its own layout with full-width params. Two-item rows, galleries,
        // the mag and rating prompts and the spacer get a fixed height; most other rows wrap
        // content. The mag, rating, SmartPave and AdMob holders already load their content in
        // their constructors.
        BaseViewHolder baseViewHolder;
        View view;

        switch (viewType) {
            case LINE_FIRST_SECTION:
                view = LayoutInflater.from(mContext).inflate(R.layout.line_first_section, parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                baseViewHolder = new SectionViewHolder(view);
                break;
            case LINE_SECTION:
                view = LayoutInflater.from(mContext).inflate(R.layout.line_section, parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                baseViewHolder = new SectionViewHolder(view);
                break;
            case LINE_FIRST_ITEM:
                view = LayoutInflater.from(mContext).inflate(R.layout.line_first_item, parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                // The second argument is 1 here and for LINE_1_ITEM, and 2 for LINE_2_ITEMS, the
                // same counts refresh uses as mMaxItems for these formats.
                baseViewHolder = new BlockViewHolder(view, 1);
                break;
            case LINE_2_ITEMS:
                view = LayoutInflater.from(mContext).inflate(R.layout.line_2_items, parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.item_height_2_items)));
                baseViewHolder = new BlockViewHolder(view, 2);
                break;
            case LINE_1_ITEM:
                view = LayoutInflater.from(mContext).inflate(R.layout.line_1_item, parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                baseViewHolder = new BlockViewHolder(view, 1);
                break;
            // Image and style galleries share one layout and holder type and differ only in their
            // block's articles.
            case LINE_IMAGE:
            case LINE_STYLE:
                view = LayoutInflater.from(mContext).inflate(R.layout.line_gallery, parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UITools.getPixelDensity(mContext, 150)));
                baseViewHolder = new GalleryViewHolder(view);
                break;
            case LINE_MAG:
                view = LayoutInflater.from(mContext).inflate(R.layout.insertion_mag, parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UITools.getPixelDensity(mContext, 100)));
                baseViewHolder = new MagViewHolder(view);
                break;
            case LINE_NOTATION:
                view = LayoutInflater.from(mContext).inflate(R.layout.insertion_notation, parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UITools.getPixelDensity(mContext, 100)));
                baseViewHolder = new NotationViewHolder(view);
                break;
            case LINE_GROUPEMENT:
                view = LayoutInflater.from(mContext).inflate(R.layout.line_groupement, parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                baseViewHolder = new GroupementViewHolder(view);
                break;
            // The pave and autopromo rows share insertion_pave and differ only in the configured
            // page id and format passed to the SmartPaveView.
            case LINE_PAVE:
                view = LayoutInflater.from(mContext).inflate(R.layout.insertion_pave, parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                baseViewHolder = new SmartPaveViewHolder(view, App.getInstance().getValue("smartad_page_id_pave"), App.getInstance().getIntValue("smartad_format_pave"));
                break;
            case LINE_AUTOPROMO:
                view = LayoutInflater.from(mContext).inflate(R.layout.insertion_pave, parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                baseViewHolder = new SmartPaveViewHolder(view, App.getInstance().getValue("smartad_page_id_autopromo"), App.getInstance().getIntValue("smartad_format_autopromo"));
                break;
            case LINE_EVENEMENT:
                view = LayoutInflater.from(mContext).inflate(R.layout.insertion_evenement, parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                baseViewHolder = new EvenementViewHolder(view);
                break;
            case LINE_PUSH_INSCRIPTION:
                view = LayoutInflater.from(mContext).inflate(R.layout.insertion_push_inscription, parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                baseViewHolder = new PushInscriptionViewHolder(view);
                break;
            // A blank spacer view with a fixed height and no content.
            case LINE_SPACE:
                view = new Space(mContext);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UITools.getPixelDensity(mContext, 10)));
                baseViewHolder = new BaseViewHolder(view);
                break;
            // The zero height keeps an ad row invisible until an ad arrives; populateAdView then
            // sets a real height. Every format of 16 or more lands here.
            case LINE_ADMOB:
            default:
                view = LayoutInflater.from(mContext).inflate(R.layout.insertion_admob, parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
                baseViewHolder = new AdMobViewHolder(view);
                break;
        }

        return baseViewHolder;
    }

    // Binde les données dans la ligne
    @Override
    public void onBindView(BaseViewHolder baseViewHolder, int position) {
        Block block = mListBlock.get(position);
        int format = getItemViewType(position);

        // Only rows that show data from their block are bound here. Ad, mag and rating rows have
        // nothing to bind, because their holders load everything when created.
        switch (format) {
            case LINE_FIRST_SECTION:
                SectionViewHolder sectionViewHolder = (SectionViewHolder) baseViewHolder;
                sectionViewHolder.title.setText(block.mLabel);
                break;
            case LINE_SECTION:
                sectionViewHolder = (SectionViewHolder) baseViewHolder;
                sectionViewHolder.title.setText(block.mLabel);
                sectionViewHolder.title.setTextColor(Article.getSectionColor(mContext, block.mLabel));
                break;
            case LINE_FIRST_ITEM:
                BlockViewHolder blockViewHolder = (BlockViewHolder) baseViewHolder;
                // The first row requests a "panoramique" image at 1080 x 588; the smaller rows
                // request 504 x 300.
                displayArticle(blockViewHolder, block, 0, "panoramique", 1080, 588);
                break;
            case LINE_1_ITEM:
                blockViewHolder = (BlockViewHolder) baseViewHolder;
                displayArticle(blockViewHolder, block, 0, "panoramique", 504, 300);
                break;
            case LINE_2_ITEMS:
                blockViewHolder = (BlockViewHolder) baseViewHolder;
                displayArticle(blockViewHolder, block, 0, "panoramique", 504, 300);
                // The two-item row binds slots 0 and 1 of the same block.
                displayArticle(blockViewHolder, block, 1, "panoramique", 504, 300);
                break;
            case LINE_IMAGE:
            case LINE_STYLE:
                // Le block image contient tous les articles de type image => on recrée les vignettes dans la ligne
                final GalleryViewHolder galleryViewHolder = (GalleryViewHolder) baseViewHolder;
                // Thumbnails are added only to an empty gallery view, so a holder that already has
                // them keeps its first set on rebind.
                if (galleryViewHolder.galleryView.getChildCount() == 0) {
                    addImageToGallery(galleryViewHolder, block, "carre", 450, 450);
                }
                break;
            case LINE_GROUPEMENT:
                GroupementViewHolder groupementViewHolder = (GroupementViewHolder) baseViewHolder;
                groupementViewHolder.title.setText(block.mLabel);
                break;
            case LINE_EVENEMENT:
                lineEvenement((EvenementViewHolder) baseViewHolder);
                break;
            case LINE_PUSH_INSCRIPTION:
                PushInscriptionViewHolder pushViewHolder = (PushInscriptionViewHolder) baseViewHolder;
                // The position is passed so that the holder can capture the Block it removes after
                // an answer.
                pushViewHolder.displayModuleInscription(position);
                break;
            default:
                break;
        }
    }

    // Affiche la ligne evenement
    private void lineEvenement(EvenementViewHolder evenementViewHolder) {
        // When the event is missing or not displayable, nothing is changed and the holder keeps
        // what it showed before. Otherwise dynamic or static content is chosen from the event.
        if (evenementViewHolder != null && EventManager.getInstance().mEvent != null && EventManager.getInstance().mEvent.isDisplayable()) {
            if (EventManager.getInstance().mEvent.isDynamicContent()) {
                evenementViewHolder.displayDynamicContent(evenementViewHolder.itemView);
            } else {
                evenementViewHolder.displayStaticContent(evenementViewHolder.itemView);
            }
        }
    }

    /**
     * Holds a SmartPaveView and requests its ad as soon as the holder is created, with the page id
     * and format chosen in onCreateView.
     */
    private class SmartPaveViewHolder extends BaseViewHolder {

        SmartPaveView mSASAdView;

        public SmartPaveViewHolder(View v, String smartad_page_id, int smartad_format) {
            super(v);
            mSASAdView = v.findViewById(R.id.smartpave);
            refreshAd(smartad_page_id, smartad_format);
        }

        public void refreshAd(String smartad_page_id, int smartad_format) {
            // Rafraichissement de l'Ad pave
            mSASAdView.refreshAd(smartad_page_id, smartad_format);
        }
    }

    // Le holder pour une vignette pub AdMob
    private class AdMobViewHolder extends BaseViewHolder {

        NativeContentAdView mAdMobRoot;
        ImageView mAdMobImage;
        TextView mAdMobTitle;
        TextView mAdMobSource;

        /**
         * Clears the texts and starts the ad request at creation, so each new AdMob holder makes
         * one request; binding does not reload it.
         */
        public AdMobViewHolder(View v) {
            super(v);
            mAdMobRoot = (NativeContentAdView) v;
            mAdMobImage = v.findViewById(R.id.admob_img);
            mAdMobTitle = v.findViewById(R.id.admob_title);
            mAdMobSource = v.findViewById(R.id.admob_source);
            mAdMobTitle.setText("");
            mAdMobSource.setText("");
            refreshAd();
        }

        // Affiche les données reçues dans le module
        private void populateAdView(NativeAd ad, NativeContentAdView adView) {
            // Set other ad assets.
            adView.setHeadlineView(mAdMobTitle);
            adView.setImageView(mAdMobImage);
            adView.setAdvertiserView(mAdMobSource);

            // A content ad shows its headline and advertiser. An app install ad shows its headline
            // and puts its call to action in the source field. Any ad that is not a
            // NativeContentAd is cast to NativeAppInstallAd, matching the two listeners registered
            // in refreshAd.
            List<NativeAd.Image> images;

            if (ad instanceof NativeContentAd) {
                mAdMobTitle.setText(((NativeContentAd) ad).getHeadline());
                mAdMobSource.setText(((NativeContentAd) ad).getAdvertiser());
                images = ((NativeContentAd) ad).getImages();
            } else {
                mAdMobTitle.setText(((NativeAppInstallAd) ad).getHeadline());
                mAdMobSource.setText(((NativeAppInstallAd) ad).getCallToAction());
                images = ((NativeAppInstallAd) ad).getImages();
            }

            // Only the first image is used. With no image, the image view keeps what it had.
            if (images != null && !images.isEmpty()) {
                mAdMobImage.setImageDrawable(images.get(0).getDrawable());
            }

            // Assign native ad object to the native view.
            adView.setNativeAd(ad);

            // Giving the root a height from UITools.getPixelDensity(mContext, 100), plus
            // horizontal margins, reveals the row that onCreateView created at height 0.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) mAdMobRoot.getLayoutParams();
            layoutParams.height = UITools.getPixelDensity(mContext, 100);
            layoutParams.setMargins((int) mContext.getResources().getDimension(R.dimen.activity_horizontal_margin), 0, (int) mContext.getResources().getDimension(R.dimen.activity_horizontal_margin), 0);
            mAdMobRoot.setLayoutParams(layoutParams);
        }

        // Rafraichissement de l'AdMob
        private void refreshAd() {
            // The ad unit id comes from the App value "admob_infeed_id". Both content and app
            // install ads are accepted and routed to populateAdView, with landscape images
            // requested.
            AdLoader.Builder builder = new AdLoader.Builder(mContext, App.getInstance().getValue("admob_infeed_id"));
            AdLoader adLoader = builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd contentAd) {
                    populateAdView(contentAd, mAdMobRoot);
                }
            }).forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                    populateAdView(appInstallAd, mAdMobRoot);
                }
            }).withAdListener(new AdListener() {
                // A failed load does nothing, so the row keeps its zero height and stays
                // invisible.
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            }).withNativeAdOptions(new NativeAdOptions.Builder().setImageOrientation(NativeAdOptions.ORIENTATION_LANDSCAPE).build()).build();

            // A plain request built with no extra options.
            AdRequest.Builder requestBuilder = new AdRequest.Builder();
            AdRequest adRequest = requestBuilder.build();
            adLoader.loadAd(adRequest);
        }
    }

    // Le holder pour le module mag
    private class MagViewHolder extends BaseViewHolder {

        /**
         * Reads BaseHomeActivity.mMag directly; refresh offers LINE_MAG only when mMag is non-null
         * and has a magazine. With one magazine, only the large image shows kiosque1 and the small
         * one is hidden. Otherwise the small image shows kiosque2 and the large one kiosque1, with
         * img_default shown when a load fails.
         */
        public MagViewHolder(View v) {
            super(v);
            RequestOptions options = new RequestOptions().error(R.drawable.img_default);
            if (BaseHomeActivity.mMag.hasOneMag()) {
                ImageView imageView = v.findViewById(R.id.mag_large);
                v.findViewById(R.id.mag_small).setVisibility(View.GONE);
                Glide.with(mContext).load(BaseHomeActivity.mMag.kiosque1).apply(options).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
            } else {
                ImageView imageView = v.findViewById(R.id.mag_small);
                Glide.with(mContext).load(BaseHomeActivity.mMag.kiosque2).apply(options).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
                imageView = v.findViewById(R.id.mag_large);
                Glide.with(mContext).load(BaseHomeActivity.mMag.kiosque1).apply(options).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
            }
            View button = v.findViewById(R.id.mag_discover);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The "adjust_discover" event is sent before the magazine screen opens.
                    Utils.sendAdjustEvent(App.getInstance().getValue("adjust_discover"));
                    MagazineActivity.displayMagazineActivity(v.getContext());
                }
            });
        }
    }

    // Le holder pour le module notation
    private class NotationViewHolder extends BaseViewHolder {

        /**
         * Both buttons cast mContext to Activity to show their dialogs, so these rows need an
         * adapter built with an Activity context.
         */
        public NotationViewHolder(View v) {
            super(v);
            View button;
            TextView question = v.findViewById(R.id.notation_question);

            // Only OK in the dialog sends the "adjust_like" event and opens the store; Cancel does
            // nothing.
            button = v.findViewById(R.id.notation_yes);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Affiche une popup de demande de notation, et ouvre le play store si la demande est acceptée
                    Utils.displayDialog((Activity) mContext, R.string.notation_question_2, android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Utils.sendAdjustEvent(App.getInstance().getValue("adjust_like"));
                            Utils.launchPlayStore(mContext);
                        }
                    }, android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                }
            });

            button = v.findViewById(R.id.notation_no);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Affiche une popup de demande de commentaire, et ouvre un mail si la demande est acceptée
                    Utils.sendAdjustEvent(App.getInstance().getValue("adjust_dislike"));
                    // The "adjust_dislike" event is sent on the first tap, before the dialog. The
                    // feedback event and the email follow only OK, and the email is sent only when
                    // remote config is available to supply the address.
                    Utils.displayDialog((Activity) mContext, R.string.tell_us_why, android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Utils.sendAdjustEvent(App.getInstance().getValue("adjust_feedback"));
                            if (App.getRemoteConfig() != null)
                                Utils.sendEmail(mContext, App.getRemoteConfig().getString("all_contact_email"), "App Android " + mContext.getString(R.string.app_name), "");
                        }
                    }, android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                }
            });
        }
    }

    // Le holder pour la ligne evenement
    private class EvenementViewHolder extends BaseViewHolder {

        /**
         * The two alternative contents of the banner; each display method shows one and hides the
         * other.
         */
        LinearLayout staticContent, dynamicContent;

        public EvenementViewHolder(View v) {
            super(v);
            staticContent = v.findViewById(R.id.evenement_static);
            dynamicContent = v.findViewById(R.id.evenement_dynamic);
        }

        /**
         * Static mode. A failed image load hides the whole row and its spacer, and a successful
         * one shows them again, so a reused holder recovers its visibility. Returning false lets
         * Glide carry on with its normal handling.
         */
        private void displayStaticContent(final View v) {
            staticContent.setVisibility(View.VISIBLE);
            dynamicContent.setVisibility(View.GONE);

            ImageView img = v.findViewById(R.id.evenement_static_img);
            Glide.with(img.getContext()).load(EventManager.getInstance().mEvent.getStaticImageUrl(mContext)).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    v.findViewById(R.id.item_space).setVisibility(View.GONE);
                    v.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    v.findViewById(R.id.item_space).setVisibility(View.VISIBLE);
                    v.setVisibility(View.VISIBLE);
                    return false;
                }
            }).into(img);

            // The click reports the event tag with the menu slug, then opens the event deeplink
            // through the shared link listener.
            staticContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Xiti.getInstance(mContext).sendScreenSection(EventManager.getInstance().mEvent.tag, mMenuEntry.mSlug);
                    Utils.manageUrlScheme((Activity) mContext, EventManager.getInstance().mEvent.deeplink_url, BaseHomeActivity.mLinkListener, false);
                }
            });
        }

        /**
         * Dynamic mode: title, colors and an optional pictogram all come from the event's
         * dynamic_content.
         */
        private void displayDynamicContent(View v) {
            final TextView text = v.findViewById(R.id.evenemet_dynamic_text);
            final ImageView img = v.findViewById(R.id.evenement_dynamic_picto);
            staticContent.setVisibility(View.GONE);
            dynamicContent.setVisibility(View.VISIBLE);

            text.setText(EventManager.getInstance().mEvent.dynamic_content.title);

            // Both colors must be given; if either is blank, both fall back to the defaults.
            if (Utils.isBlank(EventManager.getInstance().mEvent.dynamic_content.background_color_hex) || Utils.isBlank(EventManager.getInstance().mEvent.dynamic_content.text_color_hex)) {
                setDefaultColors(dynamicContent, text);
            } else {
                try {
                    // A missing "#" is added before parsing, so "FF0000" and "#FF0000" both work.
                    // A value that does not parse throws IllegalArgumentException and resets both
                    // colors, even when the background was already set.
                    dynamicContent.setBackgroundColor(Color.parseColor((EventManager.getInstance().mEvent.dynamic_content.background_color_hex.startsWith("#") ? "" : "#") + EventManager.getInstance().mEvent.dynamic_content.background_color_hex));
                    text.setTextColor(Color.parseColor((EventManager.getInstance().mEvent.dynamic_content.text_color_hex.startsWith("#") ? "" : "#") + EventManager.getInstance().mEvent.dynamic_content.text_color_hex));
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "Bad text color value", e);
                    setDefaultColors(dynamicContent, text);
                }
            }

            // With a pictogram that loads, the text is start-aligned beside it. Without a URL, or
            // when the load fails, the pictogram is hidden and the text centered.
            if (!Utils.isBlank(EventManager.getInstance().mEvent.dynamic_content.picto_url)) {
                Glide.with(img.getContext()).load(EventManager.getInstance().mEvent.dynamic_content.picto_url).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        img.setVisibility(View.GONE);
                        text.setGravity(Gravity.CENTER);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        img.setVisibility(View.VISIBLE);
                        text.setGravity(Gravity.START);
                        return false;
                    }
                }).into(img);
            } else {
                text.setGravity(Gravity.CENTER);
                img.setVisibility(View.GONE);
            }

            dynamicContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Xiti.getInstance(mContext).sendScreenSection(EventManager.getInstance().mEvent.tag, mMenuEntry.mSlug);
                    Utils.manageUrlScheme((Activity) mContext, EventManager.getInstance().mEvent.deeplink_url, BaseHomeActivity.mLinkListener, false);
                }
            });
        }

        /**
         * Default look: white background with colorTextDark text.
         */
        private void setDefaultColors(View bg, TextView txt) {
            bg.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));
            txt.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
        }
    }

    /**
     * Push subscription prompt with one container per state: question, subscribed, not subscribed
     * and reminder set. The buttons switch from the question to one of the other three.
     */
    private class PushInscriptionViewHolder extends BaseViewHolder {
        TextView title, yes, no, pushLaterSubscribedText;
        ImageView later;
        ConstraintLayout containerQuestion, containerSubscribed, containerNotSubscribed, containerLaterSubscribed;

        public PushInscriptionViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.push_text);
            yes = v.findViewById(R.id.push_button_yes);
            no = v.findViewById(R.id.push_button_no);
            pushLaterSubscribedText = v.findViewById(R.id.push_later_subscribed_text);
            later = v.findViewById(R.id.push_close);
            containerQuestion = v.findViewById(R.id.container_question);
            containerSubscribed = v.findViewById(R.id.container_subscribed);
            containerNotSubscribed = v.findViewById(R.id.container_not_subscribed);
            containerLaterSubscribed = v.findViewById(R.id.container_later_subscribed);
        }

        /**
         * Finds the block by identity rather than by the bound position, since rows above it, such
         * as the event banner, may be added or removed during the 5 second wait. Removes only the
         * first match, and does nothing when the block is already gone.
         */
        private void removeBlock(Block block) {
            for (int i = 0; i < mListBlock.size(); i++) {
                if (mListBlock.get(i) == block) {
                    mListBlock.remove(i);
                    notifyItemRemoved(i);
                    return;
                }
            }
        }

        private void displayModuleInscription(int position) {
            // The Block captured at bind time is the one the delayed removals below look for.
            final Block block = mListBlock.get(position);
            SharedPreferences prefs = mContext.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

            // Le titre est mis à jour selon la préférence positionnée ou non
            if (BaseHomeActivity.mInsertion != null) {
                // "notifications" counts as true when unset, giving the opt-in wording. When
                // notifications were turned off, the opt-out wording is used.
                if (prefs.getBoolean("notifications", true))
                    title.setText(String.format(mContext.getString(R.string.push_inscription_title_optin), BaseHomeActivity.mInsertion.mPushInscription.title));
                else
                    title.setText(String.format(mContext.getString(R.string.push_inscription_title_optout), BaseHomeActivity.mInsertion.mPushInscription.title));
            }

            // The click handlers read the push settings from BaseHomeActivity.mInsertion when
            // tapped, not when bound.
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Xiti.getInstance(mContext).sendActionChapters("module-inscription", "alerte-" + BaseHomeActivity.mInsertion.mPushInscription.batch_tag, "", "oui");
                    // Adds batch_tag to the "push_optin" tag collection in Batch, then stores true
                    // under the tag's key so that refresh and refreshPushInscription stop offering
                    // the prompt.
                    Batch.User.editor().addTag("push_optin", BaseHomeActivity.mInsertion.mPushInscription.batch_tag).save();
                    // Mémorise l'inscription à la rubrique
                    prefs.edit().putBoolean("push_inscription_" + BaseHomeActivity.mInsertion.mPushInscription.batch_tag, true).apply();
                    containerQuestion.setVisibility(View.GONE);
                    containerSubscribed.setVisibility(View.VISIBLE);
                    Xiti.getInstance(mContext).sendScreenChapters("inscription", null, null, null, "confirmation-inscription;alerte-" + BaseHomeActivity.mInsertion.mPushInscription.batch_tag, mMenuEntry.mSlug, "elections", BaseHomeActivity.mInsertion.mPushInscription.batch_tag);
                    // Planifie la disparition du module dans 5 secondes
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After 5000 ms the row removes itself. If refresh emptied the list
                            // meanwhile, nothing happens; if refresh rebuilt it, the captured
                            // block is no longer found.
                            if (mListBlock != null && !mListBlock.isEmpty()) {
                                removeBlock(block);
                            }
                        }
                    }, 5000);
                    // A yes also turns the general "notifications" preference back on when it was
                    // off.
                    if (!prefs.getBoolean("notifications", true)) {
                        prefs.edit().putBoolean("notifications", true).apply();
                    }
                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Xiti.getInstance(mContext).sendActionChapters("module-inscription", "alerte-" + BaseHomeActivity.mInsertion.mPushInscription.batch_tag, "", "non");
                    // A no removes the tag from Batch and stores false; the presence of the key
                    // alone keeps the prompt out of later refreshes.
                    Batch.User.editor().removeTag("push_optin", BaseHomeActivity.mInsertion.mPushInscription.batch_tag).save();
                    // Mémorise l'absence d'inscription à la rubrique
                    prefs.edit().putBoolean("push_inscription_" + BaseHomeActivity.mInsertion.mPushInscription.batch_tag, false).apply();
                    containerQuestion.setVisibility(View.GONE);
                    containerNotSubscribed.setVisibility(View.VISIBLE);
                    // Planifie la disparition du module dans 5 secondes
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mListBlock != null && !mListBlock.isEmpty()) {
                                removeBlock(block);
                            }
                        }
                    }, 5000);
                }
            });
            later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Xiti.getInstance(mContext).sendActionChapters("module-inscription", "alerte-" + BaseHomeActivity.mInsertion.mPushInscription.batch_tag, "", "plus-tard");
                    // delay_hours defaults to 48 when null. 48 hours give 2880 minutes, so the
                    // alarm fires at now plus 2880 * 60 * 1000 = 172,800,000 ms. delayInMins is a
                    // long, so the millisecond product is computed as a long.
                    long delayInMins = 60 * (BaseHomeActivity.mInsertion.mPushInscription.delay_hours == null ? 48 : BaseHomeActivity.mInsertion.mPushInscription.delay_hours);
                    // Without a batch_tag, the tap only sends the analytics event, and the row
                    // stays on the question.
                    if (BaseHomeActivity.mInsertion.mPushInscription.batch_tag != null) {
                        // Storing false makes the key present, so later refreshes no longer offer
                        // the prompt; the receiver gets batch_tag as an extra when the alarm
                        // fires.
                        prefs.edit().putBoolean("push_inscription_" + BaseHomeActivity.mInsertion.mPushInscription.batch_tag, false).apply();
                        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                        Intent i = new Intent(mContext, PushInscriptionDelayedReceiver.class);
                        i.putExtra("batch_tag", BaseHomeActivity.mInsertion.mPushInscription.batch_tag);
                        // Request code 7 with FLAG_UPDATE_CURRENT yields the same PendingIntent
                        // for every tag. A new "later" tap therefore replaces the alarm set
                        // earlier, along with its batch_tag extra.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 7, i, PendingIntent.FLAG_UPDATE_CURRENT);
                        // RTC_WAKEUP uses wall-clock time and can wake the device when the alarm
                        // is due.
                        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayInMins * 60 * 1000, pendingIntent);
                        containerQuestion.setVisibility(View.GONE);
                        containerLaterSubscribed.setVisibility(View.VISIBLE);
                        pushLaterSubscribedText.setText(String.format(mContext.getString(R.string.push_inscription_later_confirm), BaseHomeActivity.mInsertion.mPushInscription.title));
                        // Planifie la disparition du module dans 5 secondes
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mListBlock != null && !mListBlock.isEmpty()) {
                                    removeBlock(block);
                                }
                            }
                        }, 5000);
                    }
                }
            });
        }
    }
}
