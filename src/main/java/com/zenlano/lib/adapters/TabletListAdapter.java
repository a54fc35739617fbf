/*
 * Turns a flat list of articles into tablet rows and renders them. refresh groups the articles
 * into Block rows in the inherited mListBlock, tags each row with a format code and splices in
 * placeholder articles for rating, magazine, AdMob, partner and push-subscription inserts. In
 * sectioned mode consecutive articles with the same section form a group with its own header row,
 * and the first group opens with a front-page row. onCreateView and onBindView switch on the row
 * format, and displayArticle fills each card either with an article or with the insert view its
 * placeholder id names.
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.zenlano.lib.Constant;
import com.zenlano.lib.R;
import com.zenlano.lib.activities.BaseHomeActivity;
import com.zenlano.lib.activities.MagazineActivity;
import com.zenlano.lib.managers.EventManager;
import com.zenlano.lib.objects.Article;
import com.zenlano.lib.objects.Block;
import com.zenlano.lib.objects.Insertion;
import com.zenlano.lib.objects.MenuEntry;
import com.zenlano.lib.services.PushInscriptionDelayedReceiver;
import com.zenlano.lib.tools.ChromeCustomTabs;
import com.zenlano.lib.tools.UITools;
import com.zenlano.lib.tools.Utils;
import com.zenlano.lib.tools.Xiti;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Inherited members used here (mList, mListBlock, mNbArticlePerLine, indexBlockALaUne, the width
 * fields, displayImage, addImageToGallery) are filled or read by refresh and the bind methods.
 * Static configuration on BaseHomeActivity (mInsertion, mMag) and the EventManager event decide
 * which inserts appear.
 */
public class TabletListAdapter extends BaseListAdapter {

    //----------------------------------------------------------------------------------------------
    //  Variables
    private MenuEntry mMenuEntry;                                 //  The menu entry
    /**
     * Only when this is true can refresh and refreshEvenement put the event row at the top of the
     * list.
     */
    private boolean mIsUne = true;                               //  Whether the menu entry is the front page

    //----------------------------------------------------------------------------------------------
    //  Constants
    public static final String TAG = TabletListAdapter.class.getSimpleName();

    /**
     * Row format codes stored in Block.mFormat by refresh and switched on in onCreateView and
     * onBindView; LINE_GROUPEMENT has a view in onCreateView but refresh never assigns it.
     */
    public static final int LINE_SECTION = 0;
    public static final int LINE_A_LA_UNE = 1;
    public static final int LINE_IMAGE = 2;
    public static final int LINE_STYLE = 3;
    public static final int LINE_ITEM = 4;
    public static final int LINE_2_ITEMS = 5;
    public static final int LINE_FIRST = 6;
    public static final int LINE_SPACE = 7;
    public static final int LINE_GROUPEMENT = 8;
    public static final int LINE_EVENEMENT = 9;

    /**
     * Chooses between the landscape and portrait layout of an insert view inside a card; bind
     * methods pick it per cell, so it can differ from the screen orientation.
     */
    public static final int INSERT_ORIENTATION_LANDSCAPE = 1;
    public static final int INSERT_ORIENTATION_PORTRAIT = 0;

    //----------------------------------------------------------------------------------------------
    //  Widgets
    private final Activity mActivity;
    /**
     * One view per orientation is inflated on each refresh and shared by every card;
     * displayInsertNotation and displayInsertMag move it into whichever card binds last, since a
     * view can have only one parent.
     */
    private View mNotationViewLandscape, mNotationViewPortrait;
    /**
     * mPushInscriptionView is overwritten by every push insert bind, so it only ever refers to the
     * most recently built push view.
     */
    private View mMagViewLandscape, mMagViewPortrait, mPushInscriptionView;
    /**
     * Size of the LINE_FIRST row in the unsectioned layout: 4 in landscape, 1 in portrait, set
     * only when insertion config exists; otherwise it keeps its previous value, 0 at start, and no
     * first row is built.
     */
    private int nbArticleFirstLine = 0;
    /**
     * Shared rotation index into BaseHomeActivity.mInsertion.mPartners; each partner display reads
     * it and then advances it, wrapping to 0, so successive partner cards show successive
     * partners.
     */
    private int mStartIndexPartner;
    /**
     * Links each AdMob placeholder Article created in refresh to the holder that loads and keeps
     * its ad; displayArticle looks the holder up with the same placeholder instance.
     */
    private HashMap<Article, AdMobViewHolder> mAdMobMap = new HashMap<>();

    //----------------------------------------------------------------------------------------------
    // Constructors
    public TabletListAdapter(Activity context, MenuEntry menuEntry) {

        //  Super
        super(context, menuEntry != null && menuEntry.isSectionned());

        //  Init vars
        mMenuEntry = menuEntry;
        // A null menu entry counts as neither sectioned nor front page.
        mIsUne = (menuEntry != null && menuEntry.isUne());

        mActivity = context;
    }

    //----------------------------------------------------------------------------------------------
    //  Implementations
    @Override public void refresh(List<Article> listArticle, Article article) {

        //  Clear arrays
        mList.clear();
        // Every refresh rebuilds the rows from scratch; clearing mAdMobMap also drops the holders
        // of earlier ad slots, so the new placeholders start without a loaded ad and request again
        // when bound.
        mListBlock.clear();
        mAdMobMap.clear();

        // With no articles the rows stay empty and the list is only notified; no bottom space row
        // is added.
        if (listArticle == null || listArticle.isEmpty()) {

            //  Notify
            notifyDataSetChanged();

        } else {

            // blockItem is the row currently being filled; blockImage and blockStyle are created
            // at most once per refresh and shared by all groups.
            int idxItem = 0;
            Block blockSection, blockItem = null, blockFirst, blockImage = null, blockStyle = null;

            // Articles per plain row: 4 in landscape, 2 in portrait. Also decides how many cells
            // createItem and bindItem handle.
            mNbArticlePerLine = Utils.isScreenLandscape(mContext) ? 4 : 2;

            //  Add all items to list
            mList.addAll(listArticle);

            // One random source picks both the marketing insert type and the first partner shown.
            Random rand = new Random();

            // Candidate insert kinds for marketing placeholders; each placeholder picks one at
            // random.
            List<Integer> listInsertion = new ArrayList<>();

            //  Display mag insertion
                if (BaseHomeActivity.mMag != null && !BaseHomeActivity.mMag.hasNoMag()) {
                    // The magazine is a candidate only when a magazine is loaded and has at least
                    // one issue.
                    listInsertion.add(INSERT_TYPE_MAG);
                }

            //  Preferences
            SharedPreferences prefs = mContext.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

            //  Create notation insertion
            createNotationView();
            // The rating insert is always a candidate, so the list is never empty when marketing
            // placeholders are made and the rating views are always rebuilt here.
            listInsertion.add(INSERT_TYPE_NOTATION);

            if (BaseHomeActivity.mMag != null) {
                //  Create the MAG insertion
                createMagView();
            }

            // nextInt needs a positive bound, so this expects mPartners to be non-empty whenever
            // mInsertion exists; the result starts the partner rotation at a random partner.
            mStartIndexPartner = BaseHomeActivity.mInsertion != null ? rand.nextInt(BaseHomeActivity.mInsertion.mPartners.size()) : 0;

            // display stays null without insertion config, which turns off the marketing and AdMob
            // inserts in both layouts.
            Insertion.Display display = null;
            if (BaseHomeActivity.mInsertion != null) {
                display = BaseHomeActivity.mInsertion.mDisplay;

            }

            //  Layout is sorted by section
            if (mIsSectionned) {

                //  Insertions positions lists
                String section = listArticle.get(0).mSection;
                // Positions are strings per group: "end" appends, a number inserts at that index
                // of the group list.
                List<String> insertionMarketing;
                String sectionInsert;
                List<String> insertionAdMob;
                Map<String, Insertion.RubricPushInscription> insertionPushInscription;
                Insertion.InFeed inFeed;
                Insertion.PushInscription inFeedPush;

                if (BaseHomeActivity.mInsertion != null) {
                    // Without insertion config an empty InFeed stands in, which gives no positions
                    // for the groups.
                    inFeed = Utils.isScreenLandscape(mContext) ? BaseHomeActivity.mInsertion.mInFeedTabletHomeLandscape : BaseHomeActivity.mInsertion.mInFeedTabletHomePortrait;
                } else {
                    inFeed = new Insertion.InFeed();
                }

                // A default PushInscription is used when none is configured; its active flag and
                // batch_tag then decide whether any push insert is added.
                if (BaseHomeActivity.mInsertion != null && BaseHomeActivity.mInsertion.mPushInscription != null) {
                    inFeedPush = BaseHomeActivity.mInsertion.mPushInscription;
                } else {
                    inFeedPush = new Insertion.PushInscription();
                }

                // Splits the articles into runs of equal section (case-insensitive), keyed 0, 1, 2
                // in order. Example A, A, B: at index 2 the section changes and it is the last
                // item, so [a0, a1] is stored as group 0, a new list is stored as group 1 and a2
                // goes into it.
                LinkedHashMap<Integer, List<Article>> linkedHashMap = new LinkedHashMap<>();
                List<Article> subList = new ArrayList<>();
                int indexGroup = 0;
                for (int i = 0; i < listArticle.size(); i++) {
                    Article currentArticle = listArticle.get(i);
                    // A group list is stored when the section changes or at the last article;
                    // storing happens before the current article is added, which works because the
                    // map holds the list object, so later adds still show in it.
                    if (!currentArticle.mSection.equalsIgnoreCase(section) || (i + 1) == listArticle.size()) {
                        linkedHashMap.put(indexGroup, subList);
                        indexGroup++;
                        if (!currentArticle.mSection.equalsIgnoreCase(section)) {
                            section = currentArticle.mSection;
                            subList = new ArrayList<>();
                            if ((i + 1) == listArticle.size()) {
                                linkedHashMap.put(indexGroup, subList);
                                indexGroup++;
                            }
                        }
                    }
                    // For A, A, A the last-item branch stores the list first and a2 is then added
                    // to that same stored list, so all three end up in group 0.
                    subList.add(currentArticle);
                }

                //  Loop sections
                for (int i : linkedHashMap.keySet()) {

                    // The group lists are modified in place from here on: placeholders are
                    // inserted into them before any rows are built.
                    List<Article> listArticleSubList = linkedHashMap.get(i);

                    //  Get insertion positions
                    insertionMarketing = inFeed.getMarketingIndexForHome(i);

                    //  Section
                    sectionInsert = listArticleSubList.get(0).mSection;

                    //  Display marketing insertion
                    if (display != null && display.isDisplayable(display.marketing, mContext)) {
                        // Always true here, because the rating kind is added unconditionally
                        // above.
                        if (!listInsertion.isEmpty()) {
                            //  Parse insertions positions list
                            for (String position : insertionMarketing) {

                                //  Create marketing insertion
                                Article insertion = new Article();
                                insertion.mId = "article_marketing";
                                insertion.mSection = sectionInsert;
                                // Each marketing placeholder independently picks rating or
                                // magazine; displayArticle later reads mInsertion to choose the
                                // view.
                                int listIndex = rand.nextInt(listInsertion.size());
                                int insert = listInsertion.get(listIndex);
                                insertion.mInsertion = insert == INSERT_TYPE_NOTATION ? INSERTION_NOTATION : INSERTION_MAG;

                                //  Add at position or at the end of the list
                                if ("end".equals(position)) {

                                    //  Add
                                    listArticleSubList.add(insertion);

                                } else {

                                    //  Get position
                                    try {
                                        // Numbers are indexes into the group list as already
                                        // modified by earlier inserts. Equal to the size appends,
                                        // smaller inserts, larger is ignored; a value that is not
                                        // a number is logged and skipped.
                                        int j = Integer.parseInt(position);
                                        if (j == listArticleSubList.size()) {

                                            //  Add at the end
                                            listArticleSubList.add(insertion);

                                        } else if (j < listArticleSubList.size()) {

                                            //  Add
                                            listArticleSubList.add(j, insertion);
                                        }
                                    } catch (NumberFormatException e) {
                                        // A bad position is skipped without stopping the other
                                        // positions.
                                        Log.e(TAG, "NumberFormatException : " + e.getMessage());
                                    }
                                }

                            }
                        }

                    }

                    //  Get insertion positions
                    insertionAdMob = inFeed.getAdmobIndexHome(i, linkedHashMap.size() - 1);

                    //  Section
                    sectionInsert = listArticleSubList.get(0).mSection;

                    //  Display AdMob insertion
                    if (display != null && display.isDisplayable(display.in_feed, mContext)) {

                        //  Parse insertions positions list
                        for (String position : insertionAdMob) {

                            //  Create AdMob insertion
                            Article insertion = new Article();
                            // The placeholder takes the group's section so it stays within that
                            // group.
                            insertion.mId = "article_admob";
                            insertion.mSection = sectionInsert;

                            // The holder is created and mapped before the position is checked, so
                            // a placeholder that lands out of range still has a holder in the map.
                            AdMobViewHolder mAdMobViewHolder = new AdMobViewHolder();
                            mAdMobMap.put(insertion, mAdMobViewHolder);

                            //  Add at position or at the end of the list
                            if ("end".equals(position)) {

                                //  Add
                                listArticleSubList.add(insertion);

                            } else {

                                //  Get position
                                try {
                                    int j = Integer.parseInt(position);
                                    if (j == listArticleSubList.size()) {

                                        //  Add at the end
                                        listArticleSubList.add(insertion);

                                    } else if (j < listArticleSubList.size()) {

                                        //  Add
                                        listArticleSubList.add(j, insertion);
                                    }
                                } catch (NumberFormatException e) {
                                    Log.e(TAG, "NumberFormatException : " + e.getMessage());
                                }
                            }
                        }

                    }

                    //  Get insertion positions
                    insertionPushInscription = inFeedPush.getPushInscriptionIndexHome(mContext, mMenuEntry.mSlug, i, linkedHashMap.size() - 1);

                    //  Section
                    sectionInsert = listArticleSubList.get(0).mSection;

                    //  Display push inscription insertion
                    if (inFeedPush.active && !Utils.isBlank(inFeedPush.batch_tag) && !prefs.contains("push_inscription_" + inFeedPush.batch_tag)) {

                        //  Parse insertions positions list
                        for (String position : insertionPushInscription.keySet()) {

                            //  Create push inscription insertion
                            Article insertion = new Article();
                            // Push placeholders are added only while the user has not answered:
                            // every answer writes the "push_inscription_" + batch_tag key tested
                            // in the condition above.
                            insertion.mId = "push_inscription";
                            insertion.mSection = sectionInsert;

                            //  Add at position or at the end of the list
                            if ("end".equals(position)) {

                                //  Add
                                listArticleSubList.add(insertion);

                            } else {

                                //  Get position
                                try {
                                    // Same position rule as for marketing and AdMob: equal to size
                                    // appends, smaller inserts, larger is ignored.
                                    int j = Integer.parseInt(position);
                                    if (j == listArticleSubList.size()) {

                                        //  Add at the end
                                        listArticleSubList.add(insertion);

                                    } else if (j < listArticleSubList.size()) {

                                        //  Add
                                        listArticleSubList.add(j, insertion);
                                    }
                                } catch (NumberFormatException e) {
                                    Log.e(TAG, "NumberFormatException : " + e.getMessage());
                                }
                            }
                        }

                    }
                }

                //  Create a block for each section
                Block eventBlock;
                // Second pass: each group becomes a section header row followed by content rows
                // built from the group list, placeholders included.
                for (int i : linkedHashMap.keySet()) {
                    List<Article> tempList = linkedHashMap.get(i);
                    blockSection = new Block();
                    blockSection.mFormat = LINE_SECTION;
                    mListBlock.add(blockSection);
                    blockItem = null;
                    for (Article a : tempList) {
                        // The header takes the section of the group's first item, which is a real
                        // article since placeholders copy that section.
                        if (blockSection.mLabel == null) {
                            blockSection.mLabel = a.mSection;
                        }

                        //  Check if we need to skip first item as already set for ALA_UNE block
                        if (mListBlock.size() == 1) {
                            // While only the first header is in mListBlock, the first article
                            // opens the front-page block. From then on the list has two entries,
                            // and later plain articles fall to the row branch below, which keeps
                            // filling this same block until it holds mNbArticlePerLine items.
                            // Example in landscape with six plain articles: a0 to a3 go into the
                            // front block, a4 and a5 form one LINE_ITEM row.
                            if (blockItem == null) {
                                blockItem = new Block();
                                blockItem.mFormat = LINE_A_LA_UNE;
                                mListBlock.add(blockItem);

                                //  Set block of first item (Article A LA UNE)
                                indexBlockALaUne = mListBlock.indexOf(blockItem);
                            }
                            // indexBlockALaUne is 1 at this point, with the header at 0; the event
                            // row below may shift it.
                            blockItem.addArticle(a);
                            continue;
                        }

                        // Image and style articles only reserve their shared gallery row at the
                        // place of their first occurrence; the articles themselves are added after
                        // all rows exist.
                        if (a.isSectionImage()) {
                            if (blockImage == null) {
                                blockImage = new Block();
                                blockImage.mFormat = LINE_IMAGE;
                                mListBlock.add(blockImage);
                            }
                            continue;

                        } else if (a.isSectionStyle()) {
                            if (blockStyle == null) {
                                blockStyle = new Block();
                                blockStyle.mFormat = LINE_STYLE;
                                mListBlock.add(blockStyle);
                            }
                            continue;

                        } else {
                            // A new plain row starts when none is open or the open one is full;
                            // blockItem is reset for each group, so rows never span two sections.
                            if (blockItem == null || blockItem.mItems.size() == mNbArticlePerLine) {
                                blockItem = new Block();
                                blockItem.mFormat = LINE_ITEM;
                                mListBlock.add(blockItem);
                            }
                            blockItem.addArticle(a);
                        }
                    }

                    // Si "à la une" et remote config "and_realtime_db" à true, ajoute l'évènement précédent les articles
                    if(mIsUne && App.getRemoteConfig() != null && App.getRemoteConfig().getBoolean("and_realtime_db") && EventManager.getInstance().mEvent.isActive() && i == 0){
                        // The event row goes first in the list, above the first header, and it is
                        // added only after group 0 has been processed.
                        eventBlock = new Block();
                        eventBlock.mFormat = LINE_EVENEMENT;
                        mListBlock.add(0,eventBlock);
                        // Keeps indexBlockALaUne on the front block after the insert at index 0
                        // shifts it.
                        indexBlockALaUne++;
                    }
                }

                //  If the A LA UNE block has fewer than two items > delete it and its section
                if(mListBlock.get(indexBlockALaUne).mItems.size() < 2){
                    // A front block with fewer than two items is not shown: it is removed first,
                    // then the header just before it, which keeps its index; with an event row
                    // present, removing index 2 and then 1 leaves the event row at 0.
                    mListBlock.remove(indexBlockALaUne);
                    mListBlock.remove(indexBlockALaUne - 1);
                }

                // Fixes up row sizes so every plain row fills its layout: partner filler
                // placeholders pad short rows and a row holding only an insert is dropped.
                for (Block b: mListBlock) {

                    if (Utils.isScreenLandscape(mContext) && b.mFormat == LINE_ITEM) {

                        // In landscape a two-item row becomes a LINE_2_ITEMS row, which uses the
                        // wider two-cell layout instead of four cells.
                        if (b.mItems.size() == 2) {
                            b.mFormat = LINE_2_ITEMS;
                        } else if (b.mItems.size() != 1) {
                            // Three items in a four-cell row get a partner filler as the fourth;
                            // four items are left as they are.
                            if (b.mItems.size() == 3) {
                                Article insertion = new Article();
                                insertion.mId = "article_partner";
                                b.mItems.add(insertion);
                            }
                        } else {
                            //Block with only last admob or last partner
                            Article temp = (Article) b.mItems.get(0);
                            // A lone insert is dropped rather than padded. break is required
                            // because removing from mListBlock inside the for-each would throw
                            // ConcurrentModificationException on the next step; blocks after this
                            // one are not visited in this pass.
                            if (temp.mId.equals("article_admob") || temp.mId.equals("article_marketing") || temp.mId.equals("article_partner")  || temp.mId.equals("push_inscription")) {
                                mListBlock.remove(b);
                                notifyDataSetChanged();
                                break;
                            } else {
                                // A lone real article gets a partner filler beside it and switches
                                // to the two-cell landscape format.
                                Article insertion = new Article();
                                insertion.mId = "article_partner";
                                b.mItems.add(insertion);
                                b.mFormat = LINE_2_ITEMS;
                            }
                        }

                    } else if( !Utils.isScreenLandscape(mContext) && b.mFormat == LINE_ITEM && b.mItems.size() == 1 ) {
                        //Block with only last admob or last partner
                        Article temp = (Article) b.mItems.get(0);
                        // Portrait rows hold two cells, so only single-item rows need attention;
                        // the same drop-or-pad rule and break apply.
                        if (temp.mId.equals("article_admob") || temp.mId.equals("article_marketing") || temp.mId.equals("article_partner")  || temp.mId.equals("push_inscription")) {
                            mListBlock.remove(b);
                            notifyDataSetChanged();
                            break;
                        } else {
                            // The portrait row keeps LINE_ITEM; its second cell now shows a
                            // partner.
                            Article insertion = new Article();
                            insertion.mId = "article_partner";
                            b.mItems.add(insertion);
                        }
                    }
                }

                // Fills the shared gallery rows from the original list, which never holds
                // placeholders, so every image or style article across all sections ends up in one
                // gallery row each.
                for (Article a : listArticle) {
                    if ((blockImage != null && a.isSectionImage())) {
                        blockImage.addArticle(a);
                    } else if (blockStyle != null && a.isSectionStyle()) {
                        blockStyle.addArticle(a);
                    }
                }

            } else { //  Only one block

                //  Block to add items idx >= nb_article_per_line
                blockFirst = null;

                //  Insertions positions lists
                List<Integer> insertionMarketing = new ArrayList<>();
                // Unsectioned layout: marketing positions are numbers, AdMob and groupement
                // positions are strings that may be "last".
                List<String> insertionAdMob = new ArrayList<>(), insertionGroupement = new ArrayList<>();
                Insertion.PushInscription inFeedPush = new Insertion.PushInscription();

                if (BaseHomeActivity.mInsertion != null) {
                    if (Utils.isScreenLandscape(mContext)) {
                        // Landscape gives a four-cell first row and portrait a single big card;
                        // bindFirst and lineFirst rely on these counts.
                        nbArticleFirstLine = 4;
                        insertionMarketing = BaseHomeActivity.mInsertion.mInFeedTabletLandscape.getMarketingIndex();
                        insertionAdMob = BaseHomeActivity.mInsertion.mInFeedTabletLandscape.getAdmobIndex();
                        insertionGroupement = BaseHomeActivity.mInsertion.mInFeedTabletLandscape.getAdmobGroupementIndex();
                    } else {
                        nbArticleFirstLine = 1;
                        insertionMarketing = BaseHomeActivity.mInsertion.mInFeedTabletPortrait.getMarketingIndex();
                        insertionAdMob = BaseHomeActivity.mInsertion.mInFeedTabletPortrait.getAdmobIndex();
                        insertionGroupement = BaseHomeActivity.mInsertion.mInFeedTabletPortrait.getAdmobGroupementIndex();
                    }

                    // Keeps the default PushInscription when none is configured.
                    inFeedPush = BaseHomeActivity.mInsertion.mPushInscription != null ? BaseHomeActivity.mInsertion.mPushInscription : inFeedPush;
                }

                //  Not a groupement
                if (article == null) {

                    //  Display marketing insertion
                    if (display != null && display.isDisplayable(display.marketing, mContext)) {

                        //  Parse insertions positions list
                        for (int position : insertionMarketing) {

                            //  Verify position is higher than list count so we don't need to add notation or mag blocks
                            if (position < listArticle.size() && !listInsertion.isEmpty()) {

                                //  Create marketing insertion
                                Article insertion = new Article();
                                // Placeholders are inserted into listArticle itself, after its
                                // articles were copied into mList, so mList holds only real
                                // articles. Positions apply in order and each insert shifts the
                                // later ones: with positions 3 and 6, the second insert counts the
                                // first.
                                insertion.mId = "article_marketing";

                                // Same random rating-or-magazine choice as in the sectioned
                                // layout.
                                int listIndex = rand.nextInt(listInsertion.size());
                                int insert = listInsertion.get(listIndex);
                                insertion.mInsertion = insert == INSERT_TYPE_NOTATION ? INSERTION_NOTATION : INSERTION_MAG;

                                //  Add marketing item to list
                                listArticle.add(position, insertion);

                            }
                        }
                    }

                    //  Display AdMob insertion
                    if (display != null && display.isDisplayable(display.in_feed, mContext)) {

                        // Each valid position gets its own placeholder and holder; blank entries
                        // are skipped.
                        for(String insertIndex: insertionAdMob){

                            if(!Utils.isBlank(insertIndex)){
                                // "last" appends at the current end, after any marketing
                                // placeholders already added.
                                if("last".equalsIgnoreCase(insertIndex)){

                                    //  Create Insertion dans le mListArticle
                                    Article m = new Article();
                                    m.mId = "article_admob";

                                    listArticle.add(m);

                                    AdMobViewHolder mAdMobViewHolder = new AdMobViewHolder();
                                    mAdMobMap.put(m, mAdMobViewHolder);

                                }else{
                                    //  Get position
                                    int insertPosition;

                                    try {
                                        insertPosition = Integer.parseInt(insertIndex);

                                        // A position past the end is ignored; one equal to the
                                        // size is ignored too, unlike the sectioned rule.
                                        if(insertPosition < listArticle.size()){

                                            //  Create Insertion dans le mListArticle
                                            Article m = new Article();
                                            m.mId = "article_admob";

                                            listArticle.add(insertPosition, m);

                                            AdMobViewHolder mAdMobViewHolder = new AdMobViewHolder();
                                            mAdMobMap.put(m, mAdMobViewHolder);
                                        }
                                    } catch (NumberFormatException e) {
                                        Log.e(TAG, "Parse ad groupement position failed : " + e.getMessage());
                                    }
                                }
                            }
                        }
                    }

                    //  Display push inscription insertion
                    Map<String, Insertion.RubricPushInscription> insertionPushInscription = mMenuEntry != null
                            ? inFeedPush.getPushInscriptionIndex(mContext, mMenuEntry.mSlug)
                            : new HashMap<String, Insertion.RubricPushInscription>();
                    // Same answered-check as in the sectioned layout, through the
                    // "push_inscription_" + batch_tag preference key.
                    if (inFeedPush.active && !Utils.isBlank(inFeedPush.batch_tag) && !prefs.contains("push_inscription_" + inFeedPush.batch_tag)) {

                        //  Parse insertions positions list
                        for (String insertIndex : insertionPushInscription.keySet()) {

                            // Keys of the position map are the positions; "last" appends, others
                            // insert when in range.
                            if (!Utils.isBlank(insertIndex)) {
                                if ("last".equalsIgnoreCase(insertIndex)) {

                                    //  Create Insertion dans le mListArticle
                                    Article m = new Article();
                                    m.mId = "push_inscription";
                                    listArticle.add(m);

                                } else {
                                    //  Get position
                                    int insertPosition;
                                    insertPosition = Integer.valueOf(insertIndex);

                                    if (insertPosition < listArticle.size()) {
                                        //  Create Insertion dans le mListArticle
                                        Article m = new Article();
                                        m.mId = "push_inscription";
                                        listArticle.add(insertPosition, m);
                                    }
                                }
                            }
                        }
                    }

                    //  Loop all items
                    while (idxItem < listArticle.size()) {

                        // Rows are cut from the list with placeholders already in place, so
                        // inserts take cells like articles.
                        Article m = listArticle.get(idxItem);

                        // The first nbArticleFirstLine items form the LINE_FIRST row and the rest
                        // fill rows of mNbArticlePerLine. Portrait example with six items: [i0],
                        // then [i1, i2], [i3, i4], [i5].
                        if (idxItem < nbArticleFirstLine) {

                            if (blockFirst == null) {
                                blockFirst = new Block();
                                blockFirst.mFormat = LINE_FIRST;
                                mListBlock.add(blockFirst);
                            }
                            blockFirst.addArticle(m);

                        } else {
                            if (blockItem == null || blockItem.mItems.size() == mNbArticlePerLine) {
                                blockItem = new Block();
                                blockItem.mFormat = LINE_ITEM;
                                mListBlock.add(blockItem);
                            }
                            blockItem.addArticle(m);
                        }

                        idxItem++;
                    }
                } else {// groupement

                    //  Display AdMob insertion
                    if (display != null && display.isDisplayable(display.in_feed, mContext)) {

                        // A grouping page (article not null) gets only the groupement AdMob
                        // positions and no first row.
                        for(String insertIndex: insertionGroupement){

                            if(!Utils.isBlank(insertIndex)){
                                if("last".equalsIgnoreCase(insertIndex)){

                                    //  Create Insertion dans le mListArticle
                                    Article m = new Article();
                                    m.mId = "article_admob";

                                    listArticle.add(m);

                                    AdMobViewHolder mAdMobViewHolder = new AdMobViewHolder();
                                    mAdMobMap.put(m, mAdMobViewHolder);

                                }else{
                                    //  Get position
                                    int insertPosition;

                                    try {
                                        insertPosition = Integer.parseInt(insertIndex);

                                        if(insertPosition < listArticle.size()){

                                            //  Create Insertion dans le mListArticle
                                            Article m = new Article();
                                            m.mId = "article_admob";

                                            listArticle.add(insertPosition, m);

                                            AdMobViewHolder mAdMobViewHolder = new AdMobViewHolder();
                                            mAdMobMap.put(m, mAdMobViewHolder);
                                        }
                                    } catch (NumberFormatException e) {
                                        Log.e(TAG, "Parse ad groupement position failed : " + e.getMessage());
                                    }
                                }
                            }
                        }
                    }

                    //  Loop all items
                    while (idxItem < listArticle.size()) {

                        Article m = listArticle.get(idxItem);

                        // Same row cutting as above, starting at index 0.
                        if (blockItem == null || blockItem.mItems.size() == mNbArticlePerLine) {
                            blockItem = new Block();
                            blockItem.mFormat = LINE_ITEM;
                            mListBlock.add(blockItem);
                        }
                        blockItem.addArticle(m);

                        idxItem++;
                    }
                }
            }

            //  Add bottom space
            Block blockSpace = new Block();
            // The bottom space row is added whenever the list is not empty, after all layouts.
            blockSpace.mFormat = LINE_SPACE;
            mListBlock.add(blockSpace);

            //  Notify
            notifyDataSetChanged();
        }
    }

    /**
     * No work here; in this adapter ads enter the list only as placeholder articles inserted by
     * refresh.
     */
    @Override public void refreshLineAd() {
    }

    /**
     * Keeps the event row at index 0 in step with the event's active state for the front page;
     * unlike refresh it does not check the remote-config flag.
     */
    @Override public void refreshEvenement() {

        if(mIsUne && mListBlock != null && !mListBlock.isEmpty()) {

            // Only adds when the top row is not already an event row, so calling this repeatedly
            // never stacks event rows.
            if (EventManager.getInstance().mEvent.isActive() && mListBlock.get(0).mFormat != LINE_EVENEMENT) {

                Block eventBlock = new Block();
                eventBlock.mFormat = LINE_EVENEMENT;
                mListBlock.add(0, eventBlock);

            } else if (!EventManager.getInstance().mEvent.isActive() && mListBlock.get(0).mFormat == LINE_EVENEMENT) {

                // The event row is always at index 0 when present, so removing index 0 removes it.
                mListBlock.remove(0);

            }

            //  Notify
            notifyDataSetChanged();
        }
    }

    /**
     * Once the push question is answered, swaps the push placeholder for a
     * "push_inscription_finished" one at the same cell, so the card shows the answer view instead
     * of the question.
     */
    @Override public void refreshPushInscription() {

        if(mListBlock != null && !mListBlock.isEmpty()){

                Insertion.PushInscription inFeedPush;

                // Same fallback as refresh: without configuration a default PushInscription
                // supplies the batch_tag.
                if (BaseHomeActivity.mInsertion != null && BaseHomeActivity.mInsertion.mPushInscription != null) {
                    inFeedPush = BaseHomeActivity.mInsertion.mPushInscription;
                } else {
                    inFeedPush = new Insertion.PushInscription();
                }

                SharedPreferences prefs = mContext.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

            //Replace PushInscription by PushInscriptionFinish
            if(prefs.contains("push_inscription_" + inFeedPush.batch_tag)){

                // Scans every row; if several push placeholders exist, the last one found is the
                // one replaced.
                Object oldInscription = null;
                for(Block block: mListBlock){
                    for(Object object: block.mItems ){
                        if(object instanceof Article) {
                            if (((Article) object).mId.equals("push_inscription")) {
                                oldInscription = object;
                            }
                        }
                    }
                }

                // The new placeholder is inserted at the old one's index and the old one removed,
                // so the row keeps its length and order. With no placeholder found, nothing
                // matches.
                for(Block block: mListBlock){
                    if(block.mItems.contains(oldInscription)){
                        Article insertion = new Article();
                        insertion.mId = "push_inscription_finished";
                        block.mItems.add(block.mItems.indexOf(oldInscription), insertion);
                        block.mItems.remove(oldInscription);
                        //  Notify
                        notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Builds the row view for a format code; the article cells are filled later by onBindView.
     */
    @Override public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        View view = null;

        //  Return viewholder according to item type
        switch (viewType) {
            case LINE_FIRST:
                return lineFirst(parent);
            case LINE_SECTION:
                // Crée ma vue en utilisant le layout définit pour une section
                view = LayoutInflater.from(mContext).inflate(R.layout.line_section, parent, false);
                // Rows get AbsListView layout params at full width; the height comes from content
                // except where fixed below.
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new SectionViewHolder(view);
            case LINE_A_LA_UNE:
                // Crée ma vue en utilisant le layout définit pour à la une
                view = LayoutInflater.from(mContext).inflate(R.layout.line_a_la_une, parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ALaUneViewHolder(view);
            case LINE_SPACE:
                // Crée un espace vide
                view = new Space(mContext);
                // A 10 dp blank row, used as the bottom space.
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UITools.getPixelDensity(mContext, 10)));
                return new BaseViewHolder(view);
            case LINE_ITEM:
                return createItem(parent);

            case LINE_IMAGE:
            case LINE_STYLE:
                // Crée ma vue en utilisant le layout définit pour les images et styles
                view = LayoutInflater.from(mContext).inflate(R.layout.line_gallery, parent, false);
                // Gallery rows have a fixed 210 dp height.
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UITools.getPixelDensity(mContext, 210)));
                return new GalleryViewHolder(view);

            case LINE_2_ITEMS:
                return create2Items(parent);

            case LINE_GROUPEMENT:
                // Crée ma vue en utilisant le layout définit pour un groupement
                view = LayoutInflater.from(mContext).inflate(R.layout.line_groupement, parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new GroupementViewHolder(view);

            case LINE_EVENEMENT:
                // Crée ma vue en utilisant le layout définit pour un évènement
                view = LayoutInflater.from(mContext).inflate(R.layout.insertion_evenement, parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new EvenementViewHolder(view);

            default:
                // Unknown formats get a holder with no view and no cells.
                return new BlockViewHolder(view, 0);
        }
    }

    /**
     * The number of cells follows nbArticleFirstLine as set by the last unsectioned refresh: 4 in
     * landscape, 1 in portrait.
     */
    @NonNull private BlockViewHolder lineFirst(ViewGroup parent) {
        // Crée ma vue en utilisant le layout définit pour le premier item
        View view = LayoutInflater.from(mContext).inflate(R.layout.line_first, parent, false);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        BlockViewHolder viewholder = new BlockViewHolder(view, nbArticleFirstLine);
        // The big lead card allows nine summary lines.
        if (viewholder.chapo[0] != null) {
            viewholder.chapo[0].setMaxLines(9);
        }
        // On tablets below xlarge in landscape the second first-row card is limited to three
        // lines, matching its half height in bindFirst.
        if (!Constant.IS_TABLET_XLARGE && Utils.isScreenLandscape(mContext)) {
            if (viewholder.chapo[1] != null) {
                viewholder.chapo[1].setMaxLines(3);
            }
        }
        return viewholder;
    }

    /**
     * Two-cell landscape rows built from LINE_2_ITEMS have a fixed 142 dp height.
     */
    @NonNull private BlockViewHolder create2Items(ViewGroup parent) {
        // Crée ma vue en utilisant le layout définit pour deux items
        View view = LayoutInflater.from(mContext).inflate(R.layout.line_a_la_une_linear_item, parent, false);
        // Two cells regardless of orientation, matching the two items each LINE_2_ITEMS row holds
        // after refresh.
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UITools.getPixelDensity(mContext, 142)));
        BlockViewHolder viewholder = new BlockViewHolder(view, 2);
        for (int i = 0; i < 2; i++) {
            if (viewholder.chapo[i] != null) {
                viewholder.chapo[i].setMaxLines(5);
            }
        }
        return viewholder;
    }

    /**
     * The layout and cell count follow the screen orientation: four cells in landscape, two in
     * portrait, matching mNbArticlePerLine.
     */
    @NonNull private BlockViewHolder createItem(ViewGroup parent) {
        // Crée ma vue en utilisant le layout définit pour un item
        View view = LayoutInflater.from(mContext).inflate(Utils.isScreenLandscape(mContext) ? R.layout.line_4_items : R.layout.line_2_items, parent, false);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        BlockViewHolder blockViewHolder = new BlockViewHolder(view, mNbArticlePerLine);
        // Null checks allow layouts whose cells have no summary view.
        for (int i = 0; i < mNbArticlePerLine; i++)
            if (blockViewHolder.chapo[i] != null) blockViewHolder.chapo[i].setMaxLines(5);
        return blockViewHolder;
    }

    /**
     * Fills a row's cells from its Block; event rows read the global event instead of the block.
     */
    @Override public void onBindView(BaseViewHolder viewHolder, int position) {

        //  Get item
        Block block = mListBlock.get(position);
        // The view type decides which holder class the cast below expects, so it must match the
        // holder built by onCreateView for this type.
        int type = getItemViewType(position);

        //  Swicth per type to bind correctly
        switch (type) {
            case LINE_SECTION:

                //  Set section
                SectionViewHolder sectionViewHolder = (SectionViewHolder) viewHolder;
                // The section colour is looked up from the section label itself.
                sectionViewHolder.title.setText(block.mLabel);
                sectionViewHolder.title.setTextColor(Article.getSectionColor(mContext, block.mLabel));
                break;

            case LINE_A_LA_UNE:
                bindALaUne((ALaUneViewHolder) viewHolder, block);
                break;

            case LINE_IMAGE:
            case LINE_STYLE:
                bindStyle((GalleryViewHolder) viewHolder, block);
                break;

            case LINE_ITEM:
                bindItem((BlockViewHolder) viewHolder, block);
                break;
            case LINE_2_ITEMS:
                bind2Items((BlockViewHolder) viewHolder, block);
                break;
            case LINE_EVENEMENT:
                bindEvenement((EvenementViewHolder) viewHolder);
                break;
            case LINE_FIRST:
                bindFirst((BlockViewHolder) viewHolder, block);
                break;
            default:
                break;
        }

    }

    /**
     * Shows the event only when it exists and is displayable; otherwise the row keeps whatever it
     * showed before.
     */
    private void bindEvenement(EvenementViewHolder viewHolder) {
        if(viewHolder != null && EventManager.getInstance().mEvent != null && EventManager.getInstance().mEvent.isDisplayable()) {

            if (EventManager.getInstance().mEvent.isDynamicContent()) {
                viewHolder.displayDynamicContent(viewHolder.itemView);
            } else {
                viewHolder.displayStaticContent(viewHolder.itemView);
            }
        }
    }

    /**
     * Landscape first row: cell 0 is the big card, cell 1 a half-height card beside it, cells 2
     * and 3 square cards on a second line. Portrait shows only cell 0.
     */
    private void bindFirst(BlockViewHolder viewHolder, Block block) {
        if (Utils.isScreenLandscape(mContext)) {
            //  Premiere ligne xxLarge
            displayArticle(viewHolder, block, 0, "paysage", width2, mContext.getResources().getDimensionPixelOffset(R.dimen.item_height_first_item), INSERT_ORIENTATION_LANDSCAPE);
            // >>1 halves the first-item height, e.g. a 600 px dimension gives 300 px, so two
            // stacked cards can share the big card's height.
            displayArticle(viewHolder, block, 1, "paysage", width3, mContext.getResources().getDimensionPixelOffset(R.dimen.item_height_first_item)>>1, INSERT_ORIENTATION_PORTRAIT);
            //ligne 2
            for (int i = 2; i < nbArticleFirstLine; i++){
                displayArticle(viewHolder, block, i, "carre", width4, mContext.getResources().getDimensionPixelOffset(R.dimen.item_square), INSERT_ORIENTATION_LANDSCAPE);
            }
        }
        else {
            //  Premiere ligne large
            displayArticle(viewHolder, block, 0, "carre", width2, mContext.getResources().getDimensionPixelOffset(R.dimen.item_height_first_item), INSERT_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * The gallery is filled only while empty, so a recycled gallery row keeps its existing images.
     */
    private void bindStyle(GalleryViewHolder viewHolder, Block block) {
        if (viewHolder.galleryView.getChildCount() == 0) {
            addImageToGallery(viewHolder, block, "carre", 300, 300);
        }
    }

    /**
     * Both cells of a two-item row use the same 294 by 284 square image request.
     */
    private void bind2Items(BlockViewHolder viewHolder, Block block) {
        for (int i = 0; i < 2; i++) {
            // Tablets below xlarge cut the summary to two lines, replacing the five set in
            // create2Items.
            if (Constant.IS_TABLET && !Constant.IS_TABLET_XLARGE) {
                viewHolder.chapo[i].setMaxLines(2);
            }
            displayArticle(viewHolder, block, i, "carre", 294, 284, INSERT_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Loops over the full row width; cells past the row's item count are hidden by displayArticle.
     */
    private void bindItem(BlockViewHolder viewHolder, Block block) {
        for (int i = 0; i < mNbArticlePerLine; i++) {
            if(Utils.isScreenLandscape(mContext)) {
                displayArticle(viewHolder, block, i, "paysage", 442,300, INSERT_ORIENTATION_PORTRAIT);
            }else {
                displayArticle(viewHolder, block, i, "panoramique", 656,360, INSERT_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Front-page block: the cell count is the even item count from getNbArticles, so an odd last
     * article is not shown.
     */
    private void bindALaUne(ALaUneViewHolder viewHolder, Block block) {
        // A null block or item list counts as zero cells.
        int nbArticles = block != null && block.mItems != null ? viewHolder.getNbArticles(block) : 0;

        if (Utils.isScreenLandscape(mContext)) {
            //  Premiere ligne xxLarge
            displayArticle(viewHolder, block, 0, "panoramique", 884, 600, INSERT_ORIENTATION_LANDSCAPE);
            displayArticle(viewHolder, block, 1, "panoramique", 884, 600, INSERT_ORIENTATION_PORTRAIT);
            //ligne 2 - 3
            for (int i = 2; i < nbArticles; i++){
                displayArticle(viewHolder, block, i, "paysage", width6, mContext.getResources().getDimensionPixelOffset(R.dimen.item_square), INSERT_ORIENTATION_LANDSCAPE);
            }
        }

        else {
            //  Premiere ligne large
            displayArticle(viewHolder, block, 0, "panoramique", 884, 600, INSERT_ORIENTATION_LANDSCAPE);

            //ligne 2
            for (int i = 1; i < nbArticles; i++){
                displayArticle(viewHolder, block, i, "panoramique", 656, 284, INSERT_ORIENTATION_PORTRAIT);
            }

        }
    }

    //----------------------------------------------------------------------------------------------
    //  Article display
    public void displayArticle(BaseArticleViewHolder baseViewHolder, Block block, int i, String format, int width, int height, int insertOrientation) {
        // Cells outside the holder's arrays, or a missing holder, are skipped entirely.
        if (baseViewHolder == null || baseViewHolder.rootView==null || i >= baseViewHolder.rootView.length || baseViewHolder.rootView[i] == null)
            return;
        //  If no data
        if (block == null || block.mItems == null || i >= block.mItems.size()) {
            // INVISIBLE rather than GONE keeps the empty cell's space so the row layout keeps its
            // width.
            baseViewHolder.rootView[i].setVisibility(View.INVISIBLE);
        } else {

            //  Set data
            baseViewHolder.rootView[i].setVisibility(View.VISIBLE);

            Article m = block.getArticle(i);

            // Every article cell must be a CardView: child 0 is the article content and inserts
            // are added as a second child.
            CardView cardRoot = (CardView) baseViewHolder.rootView[i];
            cardRoot.setCardBackgroundColor(Color.WHITE);
            cardRoot.getChildAt(0).setVisibility(View.VISIBLE);
            // A recycled card may still hold the insert view from an earlier bind as child 1;
            // removing it returns the card to its article layout before this item is shown.
            if(cardRoot.getChildCount() == 2) cardRoot.removeViewAt(1);

            // Insert placeholders hide the article content and let the insert view fill the card.
            if (m.mId.equals("article_marketing")) {
                cardRoot.getChildAt(0).setVisibility(View.GONE);

                // mInsertion was set by refresh to rating or magazine; any other value leaves the
                // card empty.
                if (m.mInsertion.equals("notation")){
                    displayInsertNotation(cardRoot, insertOrientation);
                }else if (m.mInsertion.equals("mag")){
                    displayInsertMag(cardRoot, insertOrientation);
                }

            } else if (m.mId.equals("article_admob")){
                cardRoot.getChildAt(0).setVisibility(View.GONE);
                // Without a holder in the map the card stays blank; exceptions from the ad display
                // are logged so one failing ad does not stop the bind.
                if(mAdMobMap.get(m) != null){
                    try {
                        mAdMobMap.get(m).displayInsertAdMob(cardRoot, insertOrientation, height);
                    } catch (Exception e) {
                        Log.e(TAG, "displayArticle: ",e );
                    }
                }

            } else if (m.mId.equals("push_inscription")){
                cardRoot.getChildAt(0).setVisibility(View.GONE);
                displayInsertPushInscription(cardRoot, insertOrientation);

            } else if (m.mId.equals("push_inscription_finished")){
                cardRoot.getChildAt(0).setVisibility(View.GONE);
                displayInsertPushInscriptionFinished(cardRoot, insertOrientation);

            } else {

                // A partner filler gets a fresh holder on every bind, which inflates new views and
                // advances the partner rotation, then still falls through to fill the hidden
                // article content.
                if (m.mId.equals("article_partner")) {
                    cardRoot.getChildAt(0).setVisibility(View.GONE);

                    AdMobViewHolder mAdMobViewHolder = new AdMobViewHolder();
                    mAdMobViewHolder.displayOnlyPartner(insertOrientation, cardRoot, height, width);

                }
                // The touch view carries the article under R.id.key_article.
                baseViewHolder.touch[i].setTag(R.id.key_article, m);
                baseViewHolder.title[i].setText(m.mTitle);
                if (baseViewHolder.chapo[i] != null) baseViewHolder.chapo[i].setText(m.mLead);
                displayImage(m, baseViewHolder.picture[i], baseViewHolder.progress[i], format, width, height);
                // The read marker shows only for articles already read.
                baseViewHolder.read[i].setVisibility(m.isRead() ? View.VISIBLE : View.GONE);

                //  Icon 1
                int resIcon = m.getIconResource();
                // -1 from getIconResource means no icon.
                if (resIcon != -1) {
                    baseViewHolder.icon[i].setVisibility(View.VISIBLE);
                    baseViewHolder.icon[i].setImageResource(resIcon);
                } else {
                    baseViewHolder.icon[i].setVisibility(View.GONE);
                }
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    //  View Holders
    private class AdMobViewHolder {
        /**
         * Per-slot ad state, not a list holder: one instance per AdMob placeholder survives
         * rebinding through mAdMobMap and keeps the loaded ad, so scrolling back shows the same ad
         * without a new request.
         */
        NativeAd mAd;
        ImageView mAdMobImage, mAdMobImgBrand;
        TextView mAdMobTitle, mAdMobSummary, mAdMobSource;
        NativeContentAdView mAdMobRoot;
        View mAdMobViewLandscape, mAdMobViewPortrait;

        /**
         * Load state: not loaded until requestAd answers, then loaded or error; displayInsertAdMob
         * decides what to show from it.
         */
        static final int NOTICE_AD_NOT_LOADED = 0;
        static final int NOTICE_AD_LOADED = 1;
        static final int NOTICE_AD_LOADED_ERROR = 2;
        int nativeAdStatus = NOTICE_AD_NOT_LOADED;

        /**
         * Orientation and image height of the latest display call, read later by displayAd and
         * displayPartner, possibly from an ad callback.
         */
        int orientation = INSERT_ORIENTATION_LANDSCAPE;
        int imageHeight = 0;

        /**
         * Both orientation layouts are inflated up front, so a bind only picks which prebuilt view
         * goes into the card.
         */
        AdMobViewHolder() {
            createAdMobView();
        }

        /**
         * Points the asset fields at the chosen layout and clears its texts; the layout root must
         * be a NativeContentAdView or the cast fails.
         */
        private void setAdMobView(View mAdMobView) {
            mAdMobRoot = (NativeContentAdView) mAdMobView;

            mAdMobImage = (ImageView) mAdMobView.findViewById(R.id.admob_img);
            mAdMobTitle = (TextView) mAdMobView.findViewById(R.id.admob_title);
            mAdMobSummary = (TextView) mAdMobView.findViewById(R.id.admob_summary);
            mAdMobSource = (TextView) mAdMobView.findViewById(R.id.admob_source);
            mAdMobImgBrand = (ImageView) mAdMobView.findViewById(R.id.admob_img_brand);

            // Clearing the texts hides leftovers until the ad or partner content is set.
            mAdMobTitle.setText("");
            mAdMobSummary.setText("");
            mAdMobSource.setText("");
        }

        /**
         * Inflated without a parent so the view can be attached to any card later.
         */
        private void createAdMobView() {
            mAdMobViewLandscape = View.inflate(mContext, R.layout.insertion_admob_landscape, null);
            mAdMobViewPortrait = View.inflate(mContext, R.layout.insertion_admob_portrait, null);
        }


        /**
         * Stores orientation and height for later callbacks, attaches the chosen view to the card,
         * then shows content by load state.
         */
        public void displayInsertAdMob(CardView cardView, int insertOrientation, int imageHeight) {

            cardView.setCardBackgroundColor(Color.WHITE);
            orientation = insertOrientation;
            this.imageHeight = imageHeight;
            // The landscape and portrait views are separate objects, so switching orientation uses
            // a view with its own asset fields.
            View mAdMobView = insertOrientation == INSERT_ORIENTATION_LANDSCAPE ? mAdMobViewLandscape:mAdMobViewPortrait;
            setAdMobView(mAdMobView);

            //  Detache
            if (mAdMobView.getParent() != null) {
                ((ViewGroup) mAdMobView.getParent()).removeView(mAdMobView);
            }
            // The view is detached above because a View can have only one parent and addView would
            // throw otherwise.
            cardView.addView(mAdMobView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // While not loaded the ad view stays INVISIBLE, keeping its space, until a callback
            // shows it.
            if (nativeAdStatus == NOTICE_AD_NOT_LOADED) {
                mAdMobRoot.setVisibility(View.INVISIBLE);
                requestAd();
            } else if (nativeAdStatus == NOTICE_AD_LOADED) {
                displayAd(mAd, mAdMobRoot);
            } else if (nativeAdStatus == NOTICE_AD_LOADED_ERROR && BaseHomeActivity.mInsertion != null) {
                displayPartner();
            }

        }

        /**
         * Requests a native content or app-install ad with the tablet in-feed unit id; each
         * callback sets the status and fills the current view.
         */
        private void requestAd() {
            //  Initialize ad
            AdLoader.Builder builder = new AdLoader.Builder(mContext, App.getInstance().getValue("admob_infeed_id_tab"));
            AdLoader adLoader = builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd mNativeAd) {

                    //  Notify if success
                    mAdMobRoot.setVisibility(View.VISIBLE);
                    // The ad is kept in mAd so later binds can show it again without a new
                    // request.
                    nativeAdStatus = NOTICE_AD_LOADED;
                    mAd = mNativeAd;
                    displayAd(mAd, mAdMobRoot);

                }
            }).forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                    //  Notify if success
                    mAdMobRoot.setVisibility(View.VISIBLE);
                    nativeAdStatus = NOTICE_AD_LOADED;
                    mAd = nativeAppInstallAd;
                    displayAd(mAd, mAdMobRoot);
                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int error) {
                    //  Notify if error
                    mAdMobRoot.setVisibility(View.VISIBLE);
                    // A failed load is remembered as an error, so later binds show a partner
                    // instead of requesting again.
                    nativeAdStatus = NOTICE_AD_LOADED_ERROR;
                    if (BaseHomeActivity.mInsertion != null) {
                        // Skips the partner when insertion config is missing or the activity is
                        // finishing, since displayPartner loads an image into this view.
                        if (!((Activity) mContext).isFinishing()) {
                            try {
                                displayPartner();
                            } catch (RuntimeException e) {
                                Log.e(TAG, "Erreur load partenaire", e);
                            }
                        }
                    }
                }
            }).withNativeAdOptions(new NativeAdOptions.Builder().setImageOrientation(NativeAdOptions.ORIENTATION_LANDSCAPE).build()).build();

            //  Make the request
            AdRequest.Builder requestBuilder = new AdRequest.Builder();
            AdRequest request = requestBuilder.build();
            adLoader.loadAd(request);
        }

        /**
         * Fills the asset views from the ad and registers them, calling setNativeAd last so the
         * views are registered first.
         */
        public void displayAd(NativeAd mNativeAd, NativeContentAdView adView) {
            //  Notify if success
            mAdMobTitle.setVisibility(View.VISIBLE);
            mAdMobSummary.setVisibility(View.VISIBLE);
            mAdMobSource.setVisibility(View.VISIBLE);
            mAdMobImgBrand.setVisibility(View.VISIBLE);

            final Context context = mAdMobImage.getContext();
            // Example: a slot whose height equals item_height_2_items gets four summary lines; any
            // other height, such as 300, gets two.
            mAdMobSummary.setMaxLines(this.imageHeight == context.getResources().getDimensionPixelOffset(R.dimen.item_height_2_items) ? 4 : 2);

            //  Layout params
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAdMobImage.getLayoutParams();
            // Portrait inserts put the image across the full width: 150 dp tall on a landscape
            // screen, item_height_2_items otherwise. Landscape inserts use a square-width image at
            // full height beside the text.
            if (orientation == INSERT_ORIENTATION_PORTRAIT) {
                lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                if(Utils.isScreenLandscape(mContext)){
                    lp.height = UITools.getPixelDensity(context,150);
                } else {
                    lp.height = context.getResources().getDimensionPixelOffset(R.dimen.item_height_2_items);
                }
            } else {
                // item_square sets the image width in the landscape insert layout.
                int width = context.getResources().getDimensionPixelOffset(R.dimen.item_square);
                lp.width = width;
                lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            }
            mAdMobImage.setLayoutParams(lp);
            mAdMobImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            //  Element
            adView.setHeadlineView(mAdMobTitle);
            adView.setBodyView(mAdMobSummary);
            adView.setImageView(mAdMobImage);
            adView.setAdvertiserView(mAdMobSource);

            //  Data
            List<NativeAd.Image> images;
            // Content ads show their advertiser in the source field; app-install ads show their
            // call to action there instead.
            if (mNativeAd instanceof NativeContentAd) {
                mAdMobTitle.setText(((NativeContentAd) mNativeAd).getHeadline());
                mAdMobSummary.setText(((NativeContentAd) mNativeAd).getBody());
                mAdMobSource.setText(((NativeContentAd) mNativeAd).getAdvertiser());
                images = ((NativeContentAd) mNativeAd).getImages();
            } else {
                mAdMobTitle.setText(((NativeAppInstallAd) mNativeAd).getHeadline());
                mAdMobSummary.setText(((NativeAppInstallAd) mNativeAd).getBody());
                mAdMobSource.setText(((NativeAppInstallAd) mNativeAd).getCallToAction());
                images = ((NativeAppInstallAd) mNativeAd).getImages();
            }

            // The first image, if any, fills the image view; with none the view keeps what it had.
            if (images != null && !images.isEmpty()) {
                mAdMobImage.setImageDrawable(images.get(0).getDrawable());
            }

            //  Register
            adView.setNativeAd(mNativeAd);
        }

        /**
         * Shows one partner image in a new card slot: hides all text assets, stretches the image
         * over the whole card and opens the partner URL on tap.
         */
        public void displayOnlyPartner(int insertOrientation, CardView cardView, int imageHeight, int imageWidth) {

            cardView.setCardBackgroundColor(Color.WHITE);
            orientation = insertOrientation;
            this.imageHeight = imageHeight;
            View mAdMobView = insertOrientation == INSERT_ORIENTATION_LANDSCAPE ? mAdMobViewLandscape:mAdMobViewPortrait;
            setAdMobView(mAdMobView);
            mAdMobRoot.setVisibility(View.VISIBLE);
            // The views were just inflated by this new holder and have no parent yet, so no detach
            // step is needed.
            cardView.addView(mAdMobView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // Reads the shared rotation index; the get needs it to be within mPartners, which the
            // wrap-around below keeps.
            int startPartner = mStartIndexPartner;
            Insertion.Partner partner = BaseHomeActivity.mInsertion != null && BaseHomeActivity.mInsertion.mPartners != null ? BaseHomeActivity.mInsertion.mPartners.get(startPartner): null;

            mAdMobTitle.setVisibility(View.GONE);
            mAdMobSummary.setVisibility(View.GONE);
            mAdMobSource.setVisibility(View.GONE);
            mAdMobImgBrand.setVisibility(View.GONE);

            //  Layout params
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAdMobImage.getLayoutParams();

            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.rightMargin = 0;

            mAdMobImage.setLayoutParams(lp);
            mAdMobImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

            mAdMobImage.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (partner != null) {
                        ChromeCustomTabs.launchStandardTab(mActivity, partner.url);
                    }
                }
            });

            // Portrait screens use the portrait image; on landscape screens a landscape insert
            // uses the big image and a portrait insert the small one. With no partner an empty
            // string is loaded and Glide shows the error image.
            String img = "";
            if(partner != null){
                if (!Utils.isScreenLandscape(mContext)) {
                    img = partner.img_portrait;
                } else if(insertOrientation == INSERT_ORIENTATION_LANDSCAPE) {
                    img = partner.img_big_landscape;
                } else {
                    img = partner.img_small_landscape;
                }
            }
            // The requested size is the cell size passed by displayArticle, e.g. 442 by 300 for a
            // landscape plain row.
            RequestOptions requestOptions = new RequestOptions()
                    .override(imageWidth, imageHeight)
                    .fitCenter()
                    .error(R.drawable.img_default);

            Glide.with(mAdMobImage.getContext()).load(img)
                    .apply(requestOptions)
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(mAdMobImage);

            // Advances the rotation and wraps to 0, so with three partners the index goes 0, 1, 2,
            // 0.
            mStartIndexPartner++;
            if (BaseHomeActivity.mInsertion != null && mStartIndexPartner >= BaseHomeActivity.mInsertion.mPartners.size()) {
                mStartIndexPartner = 0;
            }

        }

        /**
         * Switches an already attached ad view to a partner image after a failed load; both
         * callers check mInsertion first, which the wrap-around at the end relies on.
         */
        public void displayPartner() {

            int startPartner = mStartIndexPartner;
            Insertion.Partner partner = BaseHomeActivity.mInsertion != null && BaseHomeActivity.mInsertion.mPartners != null ? BaseHomeActivity.mInsertion.mPartners.get(startPartner): null;

            mAdMobTitle.setVisibility(View.GONE);
            mAdMobSummary.setVisibility(View.GONE);
            mAdMobSource.setVisibility(View.GONE);
            mAdMobImgBrand.setVisibility(View.GONE);

            //  Layout params
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAdMobImage.getLayoutParams();

            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.rightMargin = 0;

            mAdMobImage.setLayoutParams(lp);
            mAdMobImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

            mAdMobImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (partner != null) {
                        ChromeCustomTabs.launchStandardTab(mActivity, partner.url);
                    }
                }
            });

            // The image is sized to the ad root's current width and height and chosen by the
            // stored orientation: big landscape image for landscape inserts, small otherwise.
            if(partner != null){
                RequestOptions requestOptions = new RequestOptions()
                        .override(mAdMobRoot.getWidth(), mAdMobRoot.getHeight())
                        .fitCenter()
                        .error(R.drawable.img_default);

                String img = orientation == INSERT_ORIENTATION_LANDSCAPE ? partner.img_big_landscape : partner.img_small_landscape ;


                Glide.with(mAdMobImage.getContext()).load(img)
                        .apply(requestOptions)
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into(mAdMobImage);
            }

            // Same rotation advance as in displayOnlyPartner.
            mStartIndexPartner++;
            if (mStartIndexPartner >= BaseHomeActivity.mInsertion.mPartners.size()) {
                mStartIndexPartner = 0;
            }
        }
    }

    /**
     * Front-page row holder whose cell count is fixed when the holder is created, from the block
     * at indexBlockALaUne; refresh must have set that index to the front block before this holder
     * is built.
     */
    public class ALaUneViewHolder extends BaseArticleViewHolder {

        LinearLayout linearOthersLines;

        ALaUneViewHolder(View view) {
            super(view);

            //  Compute the number of articles to display
            int nbArticles = getNbArticles(mListBlock.get(indexBlockALaUne));

            // indexItem is the next free cell slot; every setView call fills one slot and advances
            // it.
            int nbLines;
            int indexItem = 0;
            int nbLinesOthers = 0;

            // Create arrays
            rootView = new View[nbArticles];
            picture = new ImageView[nbArticles];
            icon = new ImageView[nbArticles];
            progress = new View[nbArticles];
            title = new TextView[nbArticles];
            chapo = new TextView[nbArticles];
            read = new View[nbArticles];
            touch = new View[nbArticles];

            View cellView;
            LinearLayout linearFirstLine;
            LinearLayout.LayoutParams linearLayoutParams;

            // Two layout variants: with item_first_line, two cards on the first line and then rows
            // of two; without it, one big card then alternating rows of two and one.
            if (view.findViewById(R.id.item_first_line) != null) {
                // Rows of two after the first two cards: 6 cells give (6 - 2) >> 1 = 2 rows,
                // covering cells 2 to 5.
                nbLinesOthers = (nbArticles - 2) >> 1;

                //  Iterate in first line
                linearFirstLine = (LinearLayout) view.findViewById(R.id.item_first_line);
                setView(linearFirstLine.findViewById(R.id.item_1), indexItem);
                chapo[indexItem].setMaxLines(9);
                indexItem++;
                setView(linearFirstLine.findViewById(R.id.item_2), indexItem);
                chapo[indexItem].setMaxLines(3);
                indexItem++;

                //  Iterate on lines
                linearOthersLines = (LinearLayout) view.findViewById(R.id.item_others_lines);
                linearOthersLines.removeAllViews();
                int[] id = {R.id.item_1, R.id.item_2};

                // Each row is a fresh two-cell view sized to item_square height; old rows were
                // removed above so rebinding does not stack them.
                for (int i = 0; i < nbLinesOthers; i++) {
                    nbLines = 2;
                    cellView = View.inflate(mContext, R.layout.line_a_la_une_linear_item, null);

                    for (int j = 0; j < nbLines; j++) {
                        setView(cellView.findViewById(id[j]), indexItem);
                        chapo[indexItem].setMaxLines(2);
                        indexItem++;
                    }

                    linearLayoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            mContext.getResources().getDimensionPixelOffset(R.dimen.item_square)
                    );
                    // 10 dp gap between rows, converted to pixels.
                    linearLayoutParams.topMargin = UITools.getPixelDensity(mContext, 10);
                    linearOthersLines.addView(cellView, linearLayoutParams);
                }

            } else {
                //  Display first article with picture
                setView(view.findViewById(R.id.item_1), indexItem);
                chapo[indexItem].setMaxLines(9);
                indexItem++;

                linearOthersLines = (LinearLayout) view.findViewById(R.id.item_others_lines);
                linearOthersLines.removeAllViews();

                //  Display other articles
                nbArticles--;
                // After the big card, rows alternate between the two-item and one-item layouts,
                // keyed by how many cells each row takes.
                int[] layouts = {R.layout.line_a_la_une_2_items, R.layout.line_a_la_une_1_item};
                int[] id = {R.id.item_1, R.id.item_2};
                int indexLayout = 0;

                //  Alternate lines of two and one articles
                while (nbArticles > 0) {
                    // A row takes one cell when one is left, otherwise 2 on even rows and 1 on odd
                    // rows. Example with 6 cells: after the big card 5 remain, giving rows of 2, 1
                    // and 2.
                    nbLines = (nbArticles == 1) ? 1 : (2 - (indexLayout & 1));

                    cellView = View.inflate(mContext, layouts[nbLines == 2 ? 0 : 1], null);

                    for (int j = 0; j < nbLines; j++) {
                        setView(cellView.findViewById(id[j]), indexItem);
                        indexItem++;
                    }

                    nbArticles -= nbLines;
                    indexLayout++;

                    // One-item rows have the fixed item_height_1_item height; two-item rows wrap
                    // their content.
                    if (nbLines == 1) {
                        linearLayoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                mContext.getResources().getDimensionPixelOffset(R.dimen.item_height_1_item)
                        );
                    } else {
                        linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    linearLayoutParams.topMargin = UITools.getPixelDensity(mContext, 10);
                    linearOthersLines.addView(cellView, linearLayoutParams);
                }
            }
        }

        /**
         * Rounds the block's item count down to even, e.g. 3 gives 2 and 4 stays 4; both the
         * constructor and bindALaUne use it so cells and bound items agree.
         */
        private int getNbArticles(Block blockALaUne) {
            int nbArticles = blockALaUne.mItems.size();

            //  If there is an odd number of articles reduce to an even number
            if ((nbArticles & 1) == 1) {
                nbArticles--;
            }

            return nbArticles;
        }
    }

    /**
     * Event row holder with a static image view and a dynamic text view; bindEvenement chooses
     * which one is visible.
     */
    private class EvenementViewHolder extends BaseViewHolder {
        LinearLayout staticContent, dynamicContent;

        EvenementViewHolder(View itemView) {
            super(itemView);
            staticContent = (LinearLayout) itemView.findViewById(R.id.evenement_static);
            dynamicContent = (LinearLayout) itemView.findViewById(R.id.evenement_dynamic);
        }

        /**
         * Shows the static banner; the whole row and its spacer stay visible only if the image
         * loads.
         */
        private void displayStaticContent(final View itemView){

            staticContent.setVisibility(View.VISIBLE);
            dynamicContent.setVisibility(View.GONE);

            final ImageView evenementImageView = (ImageView) itemView.findViewById(R.id.evenement_static_img);

            Glide.with(evenementImageView.getContext())
                    .load(EventManager.getInstance().mEvent.getStaticImageUrl(mContext))
                    .listener(new RequestListener<Drawable>() {
                        // A failed image hides the row and its spacer instead of leaving an empty
                        // banner; returning false lets Glide carry on with its usual error
                        // handling.
                        @Override public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            itemView.findViewById(R.id.item_space).setVisibility(View.GONE);
                            itemView.setVisibility(View.GONE);
                            return false;
                        }

                        // Success makes the row and spacer visible again, which matters when a
                        // recycled row was hidden by an earlier failure.
                        @Override public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            itemView.findViewById(R.id.item_space).setVisibility(View.VISIBLE);
                            itemView.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(evenementImageView);

            // A tap sends a section tracking hit, then opens the event's deep link through the
            // shared link handler.
            staticContent.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {

                    //  Xiti tracking
                    Xiti.getInstance(mContext).sendScreenSection(EventManager.getInstance().mEvent.tag, mMenuEntry.mSlug);

                    Utils.manageUrlScheme((Activity) mContext, EventManager.getInstance().mEvent.deeplink_url, BaseHomeActivity.mLinkListener, false);
                }
            });
        }

        /**
         * Shows the event title on a coloured band with an optional icon; colours and icon come
         * from the event's dynamic content.
         */
        private void displayDynamicContent(View itemView){
            TextView text = (TextView) itemView.findViewById(R.id.evenemet_dynamic_text);
            final ImageView evenementImageView = (ImageView) itemView.findViewById(R.id.evenement_dynamic_picto);

            staticContent.setVisibility(View.GONE);
            dynamicContent.setVisibility(View.VISIBLE);

            text.setText(EventManager.getInstance().mEvent.dynamic_content.title);


            if(!Utils.isBlank(EventManager.getInstance().mEvent.dynamic_content.background_color_hex) &&
                    !Utils.isBlank(EventManager.getInstance().mEvent.dynamic_content.text_color_hex)) {

                try {
                    // A missing "#" is added before parsing, so "ff0000" and "#ff0000" both work.
                    dynamicContent.setBackgroundColor(Color.parseColor((EventManager.getInstance().mEvent.dynamic_content.background_color_hex.startsWith("#") ? "" : "#") + EventManager.getInstance().mEvent.dynamic_content.background_color_hex));
                    text.setTextColor(Color.parseColor((EventManager.getInstance().mEvent.dynamic_content.text_color_hex.startsWith("#") ? "" : "#") + EventManager.getInstance().mEvent.dynamic_content.text_color_hex));
                } catch (IllegalArgumentException ex){
                    // Color.parseColor throws IllegalArgumentException on an unknown value; both
                    // colours then fall back to the defaults together.
                    Log.e(TAG, "Bad text color value", ex);
                    setDefaultColors(dynamicContent, text);
                }
            } else {
                setDefaultColors(dynamicContent, text);
            }

            // Without an icon URL, or when the icon fails to load, the text is centred; with an
            // icon it is left-aligned beside it.
            if(!Utils.isBlank(EventManager.getInstance().mEvent.dynamic_content.picto_url)) {

                Glide.with(evenementImageView.getContext())
                        .load(EventManager.getInstance().mEvent.dynamic_content.picto_url)
                        .listener(new RequestListener<Drawable>() {
                            @Override public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                evenementImageView.setVisibility(View.GONE);
                                text.setGravity(Gravity.CENTER);
                                return false;
                            }

                            @Override public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                evenementImageView.setVisibility(View.VISIBLE);
                                text.setGravity(Gravity.LEFT);
                                return false;
                            }
                        })
                        .into(evenementImageView);
            } else {
                text.setGravity(Gravity.CENTER);
                evenementImageView.setVisibility(View.GONE);

            }

            dynamicContent.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {

                    //  Xiti tracking
                    Xiti.getInstance(mContext).sendScreenSection(EventManager.getInstance().mEvent.tag, mMenuEntry.mSlug);

                    Utils.manageUrlScheme((Activity) mContext, EventManager.getInstance().mEvent.deeplink_url, BaseHomeActivity.mLinkListener, false);
                }
            });

        }

        /**
         * White background and the app's dark text colour.
         */
        private void setDefaultColors(View view, TextView textView) {
            //  Set default background color
            view.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));

            //  Set default text color
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
        }
    }

    //----------------------------------------------------------------------------------------------
    //  Listeners
    private void addClickNotationView(View view) {
        //  Yes
        View viewOk = view.findViewById(R.id.notation_yes);
        // Yes asks for confirmation; on OK it sends the like event and opens the store page, while
        // cancel does nothing.
        viewOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.displayDialog((Activity) mContext, R.string.notation_question_2, android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //  Adjust track event
                        Utils.sendAdjustEvent(App.getInstance().getValue("adjust_like_tablet"));
                        //  Launch Google Play to create an intent and go on the app page of the Store
                        Utils.launchPlayStore(mContext);
                    }
                }, android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
            }
        });

        View viewNo = view.findViewById(R.id.notation_no);
        // No sends the like event first, then offers feedback; OK sends the feedback event and
        // opens a mail to the remote-config contact address.
        viewNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  Adjust track event
                Utils.sendAdjustEvent(App.getInstance().getValue("adjust_like_tablet"));

                //  Tell us why notation popup
                Utils.displayDialog((Activity) mContext, R.string.tell_us_why, android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //  Adjust track event
                        Utils.sendAdjustEvent(App.getInstance().getValue("adjust_feedback_tablet"));

                        //  Send email
                        if (App.getRemoteConfig() != null) {
                            // The mail is skipped when remote config is not available.
                            Utils.sendEmail(mContext, App.getRemoteConfig().getString("all_contact_email"), "App Android " + mContext.getString(R.string.app_name), "");
                        }
                    }
                }, android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
        });
    }

    /**
     * Rebuilt on each refresh, so the rating views and their listeners are new for every list.
     */
    private void createNotationView() {

        mNotationViewLandscape = View.inflate(mContext, R.layout.insertion_notation_landscape, null);
        addClickNotationView(mNotationViewLandscape);

        mNotationViewPortrait = View.inflate(mContext, R.layout.insertion_notation_portrait, null);
        addClickNotationView(mNotationViewPortrait);

    }

    /**
     * The rating view is moved into this card from any card that held it before, so only one card
     * per orientation shows it at a time.
     */
    public void displayInsertNotation(CardView cardView, int insertOrientation) {
        cardView.setCardBackgroundColor(cardView.getContext().getResources().getColor(R.color.colorApp));
        // The insert orientation, not the screen orientation, picks the layout variant.
        View viewNotation = insertOrientation == INSERT_ORIENTATION_LANDSCAPE ? mNotationViewLandscape:mNotationViewPortrait;
        //  Detache
        if (viewNotation.getParent() != null) {
            ((ViewGroup) viewNotation.getParent()).removeView(viewNotation);
        }
        cardView.addView(viewNotation, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    //----------------------------------------------------------------------------------------------
    //  Listeners
    private void addClickPushInscriptionView(View view) {
        // Wires the push question. Each answer writes the "push_inscription_" + batch_tag key that
        // refresh checks before adding push inserts, plus an answer flag with the tag appended
        // directly that the finished view reads.
        final SharedPreferences prefs = mContext.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

        final TextView title = (TextView) view.findViewById(R.id.push_text);
        TextView yes = (TextView) view.findViewById(R.id.push_button_yes);
        TextView no = (TextView) view.findViewById(R.id.push_button_no);
        TextView pushLaterSubscribedText = (TextView) view.findViewById(R.id.push_later_subscribed_text);
        ImageView later = (ImageView) view.findViewById(R.id.push_close);

        final ConstraintLayout containerQuestion = (ConstraintLayout) view.findViewById(R.id.container_question);
        final ConstraintLayout containerSubscribed = (ConstraintLayout) view.findViewById(R.id.container_subscribed);
        final ConstraintLayout containerNotSubscribed = (ConstraintLayout) view.findViewById(R.id.container_not_subscribed);
        final ConstraintLayout containerLaterSubscribed = (ConstraintLayout) view.findViewById(R.id.container_later_subscribed);

        // The title wording depends on whether notifications are enabled, default true.
        if (BaseHomeActivity.mInsertion != null) {
            if(prefs.getBoolean("notifications", true)) {
                title.setText(String.format(mContext.getString(R.string.push_inscription_title_optin), BaseHomeActivity.mInsertion.mPushInscription.title));
            } else {
                title.setText(String.format(mContext.getString(R.string.push_inscription_title_optout), BaseHomeActivity.mInsertion.mPushInscription.title));
            }
        }

        // Yes tags the user for push and records the positive answer.
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  Xiti tracking
                Xiti.getInstance(mContext).sendActionChapters("oui", "module-inscription", "alerte-" + EventManager.getInstance().mEvent.tag, "");

                //  Register to push notifications
                Batch.User.editor().addTag("push_optin", BaseHomeActivity.mInsertion.mPushInscription.batch_tag).save();

                //  Save preference
                prefs.edit()
                        .putBoolean("push_inscription_" + BaseHomeActivity.mInsertion.mPushInscription.batch_tag, true)
                        .putBoolean("push_inscription_answer_ok" + BaseHomeActivity.mInsertion.mPushInscription.batch_tag, true)
                        .apply();

                //  Hide question container, show subscribed container
                containerQuestion.setVisibility(View.GONE);
                // The card switches from the question to the subscribed message in place.
                containerSubscribed.setVisibility(View.VISIBLE);

                //  Xiti tracking
                Xiti.getInstance(mContext).sendScreenChapters(
                        "inscription",
                        null,
                        null,
                        null,
                        "confirmation-inscription;alerte-" + EventManager.getInstance().mEvent.tag,
                        mMenuEntry.mSlug,
                        "elections",
                        EventManager.getInstance().mEvent.tag);

                // Activate notifications
                if (!prefs.getBoolean("notifications", true)) {
                    // Subscribing also turns on notifications when they were off.
                    prefs.edit().putBoolean("notifications", true).apply();
                }
            }
        });

        // No removes the tag and records the negative answer, so the question is not offered
        // again.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  Xiti tracking
                Xiti.getInstance(mContext).sendActionChapters("module-inscription", "alerte-" + EventManager.getInstance().mEvent.tag, "", "non");

                //  Unregister
                Batch.User.editor().removeTag("push_optin", BaseHomeActivity.mInsertion.mPushInscription.batch_tag).save();

                //  Save preferences
                prefs.edit()
                        .putBoolean("push_inscription_" + BaseHomeActivity.mInsertion.mPushInscription.batch_tag, false)
                        .putBoolean("push_inscription_answer_no" + BaseHomeActivity.mInsertion.mPushInscription.batch_tag, true)
                        .apply();

                //  Show / hide containers
                containerQuestion.setVisibility(View.GONE);
                containerNotSubscribed.setVisibility(View.VISIBLE);
            }
        });

        // Later records the answer and schedules a reminder broadcast.
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  Xiti tracking
                Xiti.getInstance(mContext).sendActionChapters("module-inscription", "alerte-" + EventManager.getInstance().mEvent.tag, "", "plus-tard");

                //  Delay in minutes
                long delay = 60 * (BaseHomeActivity.mInsertion.mPushInscription.delay_hours == null ? 48 : BaseHomeActivity.mInsertion.mPushInscription.delay_hours);

                // The delay is in minutes: 60 times delay_hours, default 48 hours, i.e. 2880
                // minutes or 172,800,000 ms added to now below. Nothing is saved or scheduled when
                // batch_tag is null.
                if (BaseHomeActivity.mInsertion.mPushInscription.batch_tag != null) {

                    //  Update preferences
                    prefs.edit()
                            .putBoolean("push_inscription_" + BaseHomeActivity.mInsertion.mPushInscription.batch_tag, false)
                            .putBoolean("push_inscription_answer_later" + BaseHomeActivity.mInsertion.mPushInscription.batch_tag, true)
                            .apply();

                    // The alarm fires PushInscriptionDelayedReceiver with the batch tag as extra.
                    AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

                    Intent serviceIntent = new Intent(mContext, PushInscriptionDelayedReceiver.class);
                    serviceIntent.putExtra("batch_tag", BaseHomeActivity.mInsertion.mPushInscription.batch_tag);

                    // A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent
                    // on every tap, so a new set replaces the earlier alarm and updates its extra.
                    PendingIntent pi = PendingIntent.getBroadcast(mContext, 7, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is due.
                    am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (delay * 1000 * 60), pi);

                    //  Hide question container
                    containerQuestion.setVisibility(View.GONE);
                    containerLaterSubscribed.setVisibility(View.VISIBLE);
                    pushLaterSubscribedText.setText(String.format(mActivity.getString(R.string.push_inscription_later_confirm), BaseHomeActivity.mInsertion.mPushInscription.title));
                }
            }
        });
    }

    //----------------------------------------------------------------------------------------------
    //  Methods
    private void createPushInscriptionFinishedView(int insertOrientation) {
        // Builds the answered state of the push card: a fresh layout with the question hidden and
        // the container for the recorded answer shown.
        mPushInscriptionView = View.inflate(mContext,
                insertOrientation == INSERT_ORIENTATION_LANDSCAPE?
                        R.layout.insertion_push_inscription_tab_landscape :
                        R.layout.insertion_push_inscription_tab, null);

        // Hide question
        mPushInscriptionView.findViewById(R.id.container_question).setVisibility(View.GONE);

        SharedPreferences prefs = mContext.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

        //  Show other container depend of answer
        if (prefs.getBoolean("push_inscription_answer_ok" + BaseHomeActivity.mInsertion.mPushInscription.batch_tag, false)) {

            // Answer flags are checked in order yes, no, later; the first one set decides which
            // container is shown.
            mPushInscriptionView.findViewById(R.id.container_subscribed).setVisibility(View.VISIBLE);

        } else if (prefs.getBoolean("push_inscription_answer_no" + BaseHomeActivity.mInsertion.mPushInscription.batch_tag, false)) {

            mPushInscriptionView.findViewById(R.id.container_not_subscribed).setVisibility(View.VISIBLE);

        } else if (prefs.getBoolean("push_inscription_answer_later" + BaseHomeActivity.mInsertion.mPushInscription.batch_tag, false)) {

            mPushInscriptionView.findViewById(R.id.container_later_subscribed).setVisibility(View.VISIBLE);

        }
    }

    /**
     * Builds a fresh question card with listeners each time a push placeholder is bound.
     */
    private void createPushInscriptionView(int insertOrientation) {
        mPushInscriptionView = View.inflate(mContext,
                insertOrientation == INSERT_ORIENTATION_LANDSCAPE?
                        R.layout.insertion_push_inscription_tab_landscape :
                        R.layout.insertion_push_inscription_tab, null);

        addClickPushInscriptionView(mPushInscriptionView);
    }

    /**
     * The view is inflated anew on every call, so each push card gets its own view and
     * mPushInscriptionView only keeps the latest.
     */
    public void displayInsertPushInscription(CardView cardView, int insertOrientation) {
        cardView.setCardBackgroundColor(cardView.getContext().getResources().getColor(android.R.color.white));
        createPushInscriptionView(insertOrientation);
        //  Detache
        if (mPushInscriptionView.getParent() != null) {
            ((ViewGroup) mPushInscriptionView.getParent()).removeView(mPushInscriptionView);
        }
        cardView.addView(mPushInscriptionView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Same attach steps as displayInsertPushInscription, using the answered-state view.
     */
    public void displayInsertPushInscriptionFinished(CardView cardView, int insertOrientation) {
        cardView.setCardBackgroundColor(cardView.getContext().getResources().getColor(android.R.color.white));
        createPushInscriptionFinishedView(insertOrientation);
        //  Detache
        if (mPushInscriptionView.getParent() != null) {
            ((ViewGroup) mPushInscriptionView.getParent()).removeView(mPushInscriptionView);
        }
        cardView.addView(mPushInscriptionView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    //----------------------------------------------------------------------------------------------
    //  MAG DISPLAY
    private void addClickMagView(View view) {
        // Load background images
        RequestOptions requestOptions = new RequestOptions()
                .error(R.drawable.img_default);
        // With one issue only the large cover is shown; otherwise the large view gets the first
        // cover and the small view the second. Failed loads show the default image.
        if (BaseHomeActivity.mMag.hasOneMag()) {

            ImageView kiosqueImageView = (ImageView) view.findViewById(R.id.mag_large);
            view.findViewById(R.id.mag_small).setVisibility(View.GONE);

            Glide.with(mContext).load(BaseHomeActivity.mMag.kiosque1)
                    .apply(requestOptions)
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(kiosqueImageView);

        } else {

            ImageView kiosqueSmallView = (ImageView) view.findViewById(R.id.mag_small);

            Glide.with(view.getContext()).load(BaseHomeActivity.mMag.kiosque2)
                    .apply(requestOptions)
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(kiosqueSmallView);
            ImageView kiosqueLargeView = (ImageView) view.findViewById(R.id.mag_large);
            Glide.with(view.getContext()).load(BaseHomeActivity.mMag.kiosque1)
                    .apply(requestOptions)
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(kiosqueLargeView);

        }

        // The discover button sends a tracking event and opens the magazine screen.
        View magButtonView = view.findViewById(R.id.mag_discover);
        magButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //  Adjust track event
                Utils.sendAdjustEvent(App.getInstance().getValue("adjust_discover_tablet"));

                //  Launch magazine activity
                MagazineActivity.displayMagazineActivity(mContext);
            }
        });
    }

    /**
     * Called from refresh only when a magazine object exists, so mMag is non-null here.
     */
    private void createMagView() {

        mMagViewLandscape = View.inflate(mContext, R.layout.insertion_mag_landscape, null);
        addClickMagView(mMagViewLandscape);

        mMagViewPortrait = View.inflate(mContext, R.layout.insertion_mag_portrait, null);
        addClickMagView(mMagViewPortrait);

    }

    /**
     * White card background for the magazine insert.
     */
    public void displayInsertMag(CardView cardView, int insertOrientation) {
        cardView.setCardBackgroundColor(Color.WHITE);
        // The shared magazine view is moved from its previous card, as with the rating view.
        View viewMag = insertOrientation == INSERT_ORIENTATION_LANDSCAPE ? mMagViewLandscape:mMagViewPortrait;
        // Detach mag
        if (viewMag.getParent() != null) {
            ((ViewGroup) viewMag.getParent()).removeView(viewMag);
        }
        cardView.addView(viewMag, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

}
