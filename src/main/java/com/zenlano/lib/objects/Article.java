/*
 * Models an article decoded from JSON by Gson through @SerializedName, plus the nested value types
 * it carries (type pairs, images, authors, comments, videos, tweets, teams, collections), all
 * Parcelable so an article can pass between Android components. Query helpers derive display facts
 * from the raw fields: the content kind from slugs, the lead image or video from media_id "0", the
 * icon, and formatted dates via stringToLong. changeTags chains Jsoup passes over mBody. Each pass
 * parses the current body, swaps server tags for embeddable HTML and writes the result back, so
 * every pass sees the previous one's output. Image URLs are built by concatenating host, folder, a
 * crop segment, slug and reference.
 */
package com.zenlano.lib.objects;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.Surface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.annotations.SerializedName;
import com.zenlano.lib.App;
import com.zenlano.lib.Constant;
import com.zenlano.lib.R;
import com.zenlano.lib.tools.HtmlParser;
import com.zenlano.lib.tools.Parser;
import com.zenlano.lib.tools.UITools;
import com.zenlano.lib.tools.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

public class Article implements Parcelable {

    public static final String TAG = Article.class.getSimpleName();

    /**
     * Parses the text form of published_at, edited_at and comment dates inside stringToLong; kk is
     * the hour of the day counted from 1 to 24. It is static, so every instance shares it.
     */
    public static final DateFormat FORMAT_DATE_FROM = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());

    /**
     * Output pattern for getUpdateDate: day/month/year, the letter à, then 24-hour time. Unlike
     * FORMAT_DATE_DETAIL, which has the same pattern, this is one instance per article, and
     * transient keeps Gson from treating it as a JSON field.
     */
    private final transient DateFormat FORMAT_DATE_UPDATE = new SimpleDateFormat("dd'/'MM'/'yyyy '\u00e0' HH':'mm",
            Locale.getDefault());

    /**
     * Output pattern for getPublishedDate and Comment.getDate.
     */
    private static final DateFormat FORMAT_DATE_DETAIL = new SimpleDateFormat("dd'/'MM'/'yyyy '\u00e0' HH':'mm",
            Locale.getDefault());

    /**
     * Hours and minutes only, used by getUpdateTime.
     */
    private static final DateFormat FORMAT_TIME_UPDATE = new SimpleDateFormat("HH':'mm", Locale.getDefault());

    /**
     * Crop type names compared case-insensitively against Standard.type by getStandard and the
     * lead-image helpers; changeImageTagHtml passes the portrait one.
     */
    public static final String IMAGE_TYPE_PORTRAIT = "portrait";
    public static final String IMAGE_TYPE_PANORAMIQUE = "panoramique";
    public static final String IMAGE_TYPE_LANDSCAPE = "paysage";
    public static final String IMAGE_TYPE_SQUARE = "carre";

    /**
     * Upper-case team codes that have a bundled flag; hasFlag and getFlagPath compare team.flag
     * against these exactly after upper-casing it.
     */
    private static final String[] mFlags = {
            "ALB", "AUT", "BEL", "CRO", "CZE", "ENG", "ESP", "FRA", "GER", "HUN", "IRL",
            "ISL", "ITA", "NIR", "POL", "POR", "ROU", "RUS", "SLO", "SUI", "SWE", "TUR",
            "UKR", "WAL"
    };

    /**
     * Read state kept only in memory: excluded from JSON and from the parcel, so it is false again
     * after unparcelling.
     */
    public transient boolean mIsRead = false;

    /**
     * Transient like mIsRead: set only through the full constructor and copied by clone, never
     * parcelled.
     */
    public transient String mInsertion = "";

    /**
     * Compared case-insensitively by getRelativeLinks to drop this article from its own related
     * links.
     */
    @SerializedName("id")
    public String mId = "";

    @SerializedName("section")
    public String mSection = "";

    @SerializedName("premium")
    public boolean mPremium = false;

    /**
     * Its slug drives every isTypeX check and isArticleDisplayable, while changeBrightCoveEmbed
     * looks at its name instead.
     */
    @SerializedName("type")
    public Type mType = new Type();

    @SerializedName("subtype")
    public Type mSubtype = new Type();

    @SerializedName("title")
    public String mTitle = "";

    @SerializedName("lead")
    public String mLead = "";

    @SerializedName("url")
    public String mUrl = "";

    /**
     * Either epoch milliseconds as digits or text in FORMAT_DATE_FROM form; stringToLong tells
     * them apart by the presence of a colon.
     */
    @SerializedName("published_at")
    public String mPublishedAt = "";

    @SerializedName("edited_at")
    public String mEditedAt = "";

    /**
     * HTML that changeTags rewrites in place; after it runs, this field holds the transformed
     * markup with server tags replaced or removed.
     */
    @SerializedName("body")
    public String mBody = "";

    @SerializedName("channel")
    public Type mChannel = new Type();

    /**
     * Only the first entry matters to the helpers: its slug marks express-yourself content, and
     * its name and slug feed getSourceName and getSourceSlug.
     */
    @SerializedName("sources")
    public List<Type> mSources = new ArrayList<>();

    @SerializedName("authors")
    public List<Author> mAuthors = new ArrayList<>();

    @SerializedName("topics")
    public List<Type> mTopics = new ArrayList<>();

    @SerializedName("appetence")
    public String mAppetence = "";

    /**
     * The lead image is the entry whose media_id is "0"; other entries are found by media_id when
     * body <img media_id> tags are replaced.
     */
    @SerializedName("images")
    public List<Image> mImages = new ArrayList<>();

    @SerializedName("collections")
    public List<Collection> mCollections = new ArrayList<>();

    @SerializedName("comments")
    public List<Comment> mComments = new ArrayList<>();

    /**
     * Kept as a string; getNbComments reads it as an int and addComment writes it back
     * incremented.
     */
    @SerializedName("comments_nb")
    public String mCommentsNb = "";

    @SerializedName("comments_open")
    public boolean mCommentsOpen = false;

    @SerializedName("stock_exchanges")
    public StockExchanges mStockExchanges = new StockExchanges();

    @SerializedName("blog")
    public Blog mBlog = new Blog();

    @SerializedName("slides")
    public List<Image> mSlides = new ArrayList<>();

    @SerializedName("videos")
    public List<Video> mVideos = new ArrayList<>();

    @SerializedName("tweets")
    public List<Tweet> mTweets = new ArrayList<>();

    /**
     * Only "1" means the match is in progress for getMatchStatus; any other value reads as
     * finished.
     */
    @SerializedName("ongoing")
    public String mOnGoing = "";

    /**
     * displayScore expects exactly two entries, one per side.
     */
    @SerializedName("teams")
    public List<Team> mTeams = new ArrayList<>();

    /**
     * Nested articles, parcelled recursively through CREATOR.
     */
    @SerializedName("articles")
    public List<Article> mArticles = new ArrayList<>();

    /**
     * Supplies screen metrics when changeBrightCoveEmbed sizes embedded players; set through the
     * full constructor or setmContext.
     */
    public transient Context mContext;


    /**
     * Stores every argument by reference without copying lists or nested objects. mPremium is not
     * a parameter and keeps its default. clone builds its copy through this constructor.
     */
    public Article(boolean isRead, String insertion, String id, String section, Type type, Type subtype, String title,
                   String lead, String url, String publishedAt, String updatedAt, String body, Type channelType,
                   List<Type> sources, List<Author> authors, List<Type> topics, String appetence, List<Image>
                   images, List<Collection> collections, List<Comment> comments, String commentsNb, boolean commentsOpen,
                   StockExchanges stockExchanges, Blog blog, List<Image> slides, List<Video> videos, List<Tweet>
                           tweets, String onGoing, List<Team> teams, List<Article> articles, Context context) {
        mIsRead = isRead;
        mInsertion = insertion;
        mId = id;
        mSection = section;
        mType = type;
        mSubtype = subtype;
        mTitle = title;
        mLead = lead;
        mUrl = url;
        mPublishedAt = publishedAt;
        mEditedAt = updatedAt;
        mBody = body;
        mChannel = channelType;
        mSources = sources;
        mAuthors = authors;
        mTopics = topics;
        mAppetence = appetence;
        mImages = images;
        mCollections = collections;
        mComments = comments;
        mCommentsNb = commentsNb;
        mCommentsOpen = commentsOpen;
        mStockExchanges = stockExchanges;
        mBlog = blog;
        mSlides = slides;
        mVideos = videos;
        mTweets = tweets;
        mOnGoing = onGoing;
        mTeams = teams;
        mArticles = articles;
        mContext = context;
    }

    /**
     * Gson instantiates through this constructor, so the field initializers provide the defaults
     * for keys missing from the JSON.
     */
    public Article() {

    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to one must be
     * mirrored in the other or every later field shifts. Transient fields are not read and keep
     * their defaults.
     */
    protected Article(Parcel in) {
        mId = in.readString();
        mSection = in.readString();
        mPremium = in.readByte() != 0;
        mType = in.readParcelable(Type.class.getClassLoader());
        mSubtype = in.readParcelable(Type.class.getClassLoader());
        mTitle = in.readString();
        mLead = in.readString();
        mUrl = in.readString();
        mPublishedAt = in.readString();
        mEditedAt = in.readString();
        mBody = in.readString();
        mChannel = in.readParcelable(Type.class.getClassLoader());
        mSources = in.createTypedArrayList(Type.CREATOR);
        mAuthors = in.createTypedArrayList(Author.CREATOR);
        mTopics = in.createTypedArrayList(Type.CREATOR);
        mAppetence = in.readString();
        mImages = in.createTypedArrayList(Image.CREATOR);
        mCollections = in.createTypedArrayList(Collection.CREATOR);
        mComments = in.createTypedArrayList(Comment.CREATOR);
        mCommentsNb = in.readString();
        mCommentsOpen = in.readByte() != 0;
        mStockExchanges = in.readParcelable(StockExchanges.class.getClassLoader());
        mBlog = in.readParcelable(Blog.class.getClassLoader());
        mSlides = in.createTypedArrayList(Image.CREATOR);
        mVideos = in.createTypedArrayList(Video.CREATOR);
        mTweets = in.createTypedArrayList(Tweet.CREATOR);
        mOnGoing = in.readString();
        mTeams = in.createTypedArrayList(Team.CREATOR);
        mArticles = in.createTypedArrayList(CREATOR);
    }

    /**
     * True only when remote config exists, its and_premium_offers flag is on and the JSON premium
     * flag is set; with no remote config every article is non-premium.
     */
    public boolean isPremium() {
        return App.getRemoteConfig() != null && App.getRemoteConfig().getBoolean("and_premium_offers") && mPremium;
    }

    public void setPremium(boolean premium) {
        this.mPremium = premium;
    }

    public boolean isSectionImage() {

        // Case-insensitive substring match on "images" anywhere in the section name, plus a
        // whole-string case-insensitive match on one fixed video section label.
        return (mSection.toLowerCase().contains("images") || "En vidéos".equalsIgnoreCase(mSection));
    }

    public boolean isSectionStyle() {
        return mSection.equalsIgnoreCase("Styles");
    }

    /**
     * Two routes to video: a "Video" type counts only when getLeadVideo finds a playable lead
     * entry, while an "article" type with a "video" subtype counts without looking at mVideos.
     */
    public boolean isTypeVideo() {
        return ("Video".equalsIgnoreCase(mType.slug) && getLeadVideo() != null) || (
                "article".equalsIgnoreCase(mType.slug) && "video".equalsIgnoreCase(mSubtype.slug));
    }

    public boolean isTypeGallery() {
        return ("diaporama".equalsIgnoreCase(mType.slug));
    }

    public boolean isTypeGroupement() {
        return ("groupement".equalsIgnoreCase(mType.slug));
    }

    public boolean isTypeExpressYourself() {
        // Depends on the first source only; an empty source list gives false rather than an
        // exception.
        return (!mSources.isEmpty() && "express-yourself".equalsIgnoreCase(mSources.get(0).slug));
    }

    public boolean isTypeBlog() {
        return ("postblog".equalsIgnoreCase(mType.slug));
    }

    public boolean isTypeLive() {
        return ("live".equalsIgnoreCase(mType.slug));
    }

    public boolean isRead() {
        return mIsRead;
    }

    public boolean isArticleDisplayable() {
        // Whitelist of type slugs that can be opened as an article; the quiz and test slugs are
        // accepted only when Constant.IS_TABLET is false.
        return "article".equalsIgnoreCase(mType.slug) ||
                "postblog".equalsIgnoreCase(mType.slug) ||
                "video".equalsIgnoreCase(mType.slug) ||
                "diaporama".equalsIgnoreCase(mType.slug) ||
                "depeche".equalsIgnoreCase(mType.slug) ||
                "conseil".equalsIgnoreCase(mType.slug) ||
                "articleugc".equalsIgnoreCase(mType.slug) ||
                "live".equalsIgnoreCase(mType.slug) ||
                (!Constant.IS_TABLET && ("quiz".equalsIgnoreCase(mType.slug) || "test".equalsIgnoreCase(mType.slug)));

    }

    public int getIconResource() {
        // The checks run in priority order and the first match wins, so a premium video shows the
        // premium picto, not the video one. The result stays -1 when nothing matches, and callers
        // test for it before using the value as a drawable.
        int resIcon = -1;
        if (isPremium()) resIcon = R.drawable.picto_premium;
        else if (isTypeVideo()) resIcon = R.drawable.picto_video;
        else if (isTypeGallery()) resIcon = R.drawable.picto_galery;
        else if (isTypeExpressYourself()) resIcon = R.drawable.picto_yourself;
        else if (isTypeBlog()) resIcon = R.drawable.picto_blog;
        else if (isTypeLive()) resIcon = R.drawable.picto_live;
        return resIcon;
    }

    public Image getLeadImage() {
        // The first entry with media_id "0" is returned; a null or empty list, or no such entry,
        // gives null.
        if (mImages == null || mImages.isEmpty()) return null;
        for (Image image : mImages) {
            if ("0".equals(image.media_id)) {
                return image;
            }
        }
        return null;
    }

    public String getLeadImageUrl(String type, int width) {
        // Delegates with height -1, which Image.getImage reads as "width only".
        return getLeadImageUrl(type, width, -1);
    }

    public String getLeadImageUrl(String type, int width, int height) {
        if (mImages == null || mImages.isEmpty()) return null;
        // Image.getImage prefers a named crop for type when one exists, otherwise default_crop
        // with the given size; forHtml is false here, so named crops are allowed.
        Image image = getLeadImage();

        return (image != null) ? image.getImage(type, width, height, false) : null;
    }
    //recuperer le crop

    public String getLeadImageUrlDynamiqueCrop(String type, int finalWidth, int finalHeight) {
        // Picks the first Standard whose type matches type ignoring case and hands its crop box,
        // parsed from strings with Integer.parseInt, to getImageDynamiqueCrop; a non-numeric
        // coordinate throws NumberFormatException.
        if (mImages == null || mImages.isEmpty()) return null;
        Image image = getLeadImage();
        Standard standardSelected = null;
        if (image != null) {
            for (Standard standard : image.standard) {
                if (standard.type.toLowerCase().equals(type.toLowerCase())) {
                    standardSelected = standard;
                    break;
                }
            }
        }
        if (image != null && standardSelected != null) {
            return image.getImageDynamiqueCrop(Integer.parseInt(standardSelected.axis_x), Integer.parseInt(standardSelected.axis_y), Integer
                    .parseInt(standardSelected.width), Integer.parseInt(standardSelected.height), finalWidth, finalHeight);
        } else {
            // Without a matching crop, the -1 values make getImageDynamiqueCrop skip its c_crop
            // segment and only resize.
            return image != null ? image.getImageDynamiqueCrop(-1, -1, -1, -1, finalWidth, finalHeight) : null;
        }
    }
    //recuperer le crop

    public String getLeadImageUrlFill(String type, int finalWidth, int finalHeight) {
        // Same selection as getLeadImageUrlDynamiqueCrop except the loop has no break, so when
        // several Standard entries share the type, the last one supplies the crop box for
        // getImageFill.
        if (mImages == null || mImages.isEmpty()) return null;
        Image image = getLeadImage();
        Standard standardSlected = null;
        if (image != null) {
            for (Standard std : image.standard) {
                if (std.type.toLowerCase().equals(type.toLowerCase())) {
                    standardSlected = std;
                }
            }
        }
        if (image != null && standardSlected != null) {
            return image.getImageFill(Integer.parseInt(standardSlected.axis_x), Integer.parseInt(standardSlected.axis_y), Integer.parseInt
                    (standardSlected.width), Integer.parseInt(standardSlected.height), finalWidth, finalHeight);
        } else if (image != null) return image.getImageFill(-1, -1, -1, -1, finalWidth, finalHeight);
        else return null;
    }


    /**
     * @return la légende et les crédits de l'image principale
     */
    public String getLeadImageCaption() {
        Image image = getLeadImage();
        // Caption and credits are joined by one space; with no lead image the result is an empty
        // string, not null.
        return (image == null) ? "" : (image.caption + " " + image.credits);
    }

    public Image getImageById(String id) {
        // Linear search on media_id, used when body <img> tags are resolved; null when no image
        // has that id.
        if (mImages == null || mImages.isEmpty()) return null;
        for (Image image : mImages) {
            if (image.media_id.equals(id)) {
                return image;
            }
        }
        return null;
    }

    public Video getLeadVideo() {
        if (mVideos == null || mVideos.isEmpty()) return null;
        // An entry qualifies only with media_id "0" and a non-blank video id; a
        // NullPointerException raised while checking one entry is logged and the loop moves on to
        // the next.
        for (Video video : mVideos) {
            try {
                if ("0".equals(video.media_id) && !Utils.isBlank(video.video)) return video;
            } catch (NullPointerException e) {
                Log.e(TAG, "getLeadVideo: null pointer exception", e);
            }
        }
        return null;
    }

    public Tweet getTweetById(String id) {
        // Linear search by tweet id, used by changeTweetTag; null when absent.
        if (mTweets == null || mTweets.isEmpty()) return null;
        for (Tweet tweet : mTweets) {
            if (tweet.id.equals(id)) {
                return tweet;
            }
        }
        return null;
    }

    public String getChannelSlug() {
        // Null-safe on the channel object only.
        return (mChannel == null) ? "" : mChannel.slug;
    }

    public String getAuthor() {
        // First author only; co-authors are ignored and an empty or null list gives "".
        if (mAuthors == null || mAuthors.isEmpty()) return "";
        Author author = mAuthors.get(0);
        return author.name;
    }

    public String getAuthorUsername() {
        if (mAuthors == null || mAuthors.isEmpty()) return "";
        Author author = mAuthors.get(0);
        return author.username;
    }

    public String getSourceName() {
        if (mSources == null || mSources.isEmpty()) return "";
        Type t = mSources.get(0);
        return t.name;
    }

    public String getSourceSlug() {
        if (mSources == null || mSources.isEmpty()) return "";
        Type t = mSources.get(0);
        return t.slug;
    }

    public String getTopicName() {
        // Express-yourself content gets a fixed label whatever its topics hold, matching the fixed
        // slug returned by getTopicSlug.
        if (isTypeExpressYourself()) {
            return "Express Yourself";
        } else {
            if (mTopics == null || mTopics.isEmpty()) return "";
            Type t = mTopics.get(0);
            return t.name;
        }
    }

    public String getTopicSlug() {
        // Returns the same slug that isTypeExpressYourself tests for when that check passes,
        // otherwise the first topic's slug.
        if (isTypeExpressYourself()) {
            return "express-yourself";
        } else {
            if (mTopics == null || mTopics.isEmpty()) return "";
            Type t = mTopics.get(0);
            return t.slug;
        }
    }

    public String getCollectionName() {
        // Title of the first collection only, "" when there is none.
        if (mCollections == null || mCollections.isEmpty()) return "";
        Collection c = mCollections.get(0);
        return c.title;
    }

    public StockExchanges getStockExchanges() {
        // An empty code means no stock data, so callers get null rather than a blank object.
        return (mStockExchanges == null || "".equals(mStockExchanges.code)) ? null : mStockExchanges;
    }

    public String getBlogName() {
        // Null-safe on the blog object.
        return (mBlog == null) ? "" : mBlog.name;
    }

    /**
     * @return true si le jour de publication est le même que celui de la mise à jour
     */
    public boolean isPublishedDayEqualToUpdateDay() {
        // Both strings go through stringToLong and are compared on day of year and year, so the
        // same day of year in two different years counts as different. If either string is empty
        // the answer stays true.
        boolean result = true;
        if (!"".equals(mPublishedAt) && !"".equals(mEditedAt)) {
            Calendar publishedCal = Calendar.getInstance();
            publishedCal.setTimeInMillis(stringToLong(mPublishedAt));

            Calendar updatedCal = Calendar.getInstance();
            updatedCal.setTimeInMillis(stringToLong(mEditedAt));

            int publishedDay = publishedCal.get(Calendar.DAY_OF_YEAR);
            int updatedDay = updatedCal.get(Calendar.DAY_OF_YEAR);
            if (publishedDay != updatedDay || publishedCal.get(Calendar.YEAR) != updatedCal.get(Calendar.YEAR)) {
                result = false;
            }
        }

        return result;
    }

    /**
     * @return true si l'heure de publication est le même que celui de la mise à jour
     */
    public boolean isPublishedHourEqualToUpdateHour() {
        // Only HOUR_OF_DAY is compared, not the date, so two times in the same hour on different
        // days count as equal; an empty string again gives true.
        boolean result = true;
        if (!"".equals(mPublishedAt) && !"".equals(mEditedAt)) {
            Calendar publishedCal = Calendar.getInstance();
            publishedCal.setTimeInMillis(stringToLong(mPublishedAt));

            Calendar updatedCal = Calendar.getInstance();
            updatedCal.setTimeInMillis(stringToLong(mEditedAt));

            int publishedHour = publishedCal.get(Calendar.HOUR_OF_DAY);
            int updatedHour = updatedCal.get(Calendar.HOUR_OF_DAY);
            if (publishedHour != updatedHour) {
                result = false;
            }
        }
        return result;
    }

    public String getPublishedDate() {
        // An empty string passes the null test: stringToLong turns it into the current time, so
        // the current date is shown.
        return (mPublishedAt == null) ? "" : FORMAT_DATE_DETAIL.format(new Date(stringToLong(mPublishedAt)));
    }

    public String getUpdateDate() {
        // Same empty-string behaviour as getPublishedDate, formatted through the per-instance
        // FORMAT_DATE_UPDATE.
        return (mEditedAt == null) ? "" : FORMAT_DATE_UPDATE.format(new Date(stringToLong(mEditedAt)));
    }

    public String getUpdateTime() {
        // Hours and minutes of the edit time only.
        return (mEditedAt == null) ? "" : FORMAT_TIME_UPDATE.format(new Date(stringToLong(mEditedAt)));
    }

    /**
     * Accepts two forms told apart by ':'. Digits-only text is read as epoch milliseconds, so
     * "12345" gives 12345, while text with a colon is parsed with FORMAT_DATE_FROM. Every failure
     * path returns the current time instead of throwing; the argument is expected to be non-null.
     */
    public static long stringToLong(String lDateTime) {
        // getting Long from lDateTime in String format
        long lDate = System.currentTimeMillis();
        // An empty string has no colon, so it lands here, Long.valueOf fails and "" yields the
        // current time.
        if (!lDateTime.contains(":")) {
            // setting String into long data-type
            try {
                lDate = Long.valueOf(lDateTime);
                return lDate;
            } catch (NumberFormatException e) {
                return System.currentTimeMillis();
            }
        } else {
            if ("".equals(lDateTime)) return System.currentTimeMillis();
            try {
                // Control characters are stripped first so stray line breaks or tabs in the value
                // do not stop the pattern from matching.
                lDate = FORMAT_DATE_FROM.parse(lDateTime.replaceAll("\\p{Cntrl}", "")).getTime();
                return lDate;
            } catch (ParseException pe1) {
                Log.e(TAG, "Erreur lors de la conversion string -> long", pe1);
                // lDate still holds the time captured on entry, so a parse failure returns that
                // moment.
                return lDate;
            }
        }
    }

    /**
     * Takes the related links of the first collection only and copies them, so removing from the
     * copy leaves the collection's own list intact. Returns null when there are no collections or
     * no links, but an empty list when the only link was this article.
     */
    public List<RelatedLinks> getRelativeLinks() {
        if (mCollections == null || mCollections.isEmpty()) return null;
        List<RelatedLinks> collection = mCollections.get(0).getRelativeLinks();
        if (collection == null || collection.isEmpty()) return null;
        List<RelatedLinks> relatedLinks = new ArrayList<>();
        relatedLinks.addAll(collection);
        // The break right after remove keeps the for-each loop from throwing
        // ConcurrentModificationException; only the first link matching mId is removed.
        for (RelatedLinks rl : relatedLinks) {
            if (rl.id.equalsIgnoreCase(mId)) {
                relatedLinks.remove(rl);
                break;
            }
        }
        return relatedLinks;
    }

    public int getNbComments() {
        // A non-numeric or empty count is logged and read as 0.
        int result = 0;
        try {
            result = Integer.parseInt(mCommentsNb);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Erreur lors de la récupération du nombre de commentaires", e);
        }
        return result;
    }

    public void addComment(Comment comment) {
        // Counts up from getNbComments, so an unparseable count restarts at "1". The new comment
        // goes to the head of mComments, which must be a mutable list.
        int nbComments = getNbComments();
        nbComments++;
        mCommentsNb = String.valueOf(nbComments);
        mComments.add(0, comment);
        return;
    }

    public boolean displayScore() {
        // Needs exactly two teams with both scores non-empty; any other team count hides the
        // score.
        return mTeams.size() == 2 && !"".equals(mTeams.get(0).score) && !"".equals(mTeams.get(1).score);
    }

    public boolean hasFlag(Team team) {
        // Upper-cases the team's flag code and looks for an exact match in mFlags; a null team
        // gives false.
        if (team != null) {
            String teamFlag = team.flag.toUpperCase(Locale.getDefault());
            for (String flag : mFlags) {
                if (flag.equals(teamFlag)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public String getFlagPath(Team team) {
        if (team != null) {
            // Builds the path of the bundled SVG asset from the matched code; null when the team
            // is null or its code has no bundled flag.
            String teamFlag = team.flag.toUpperCase(Locale.getDefault());

            for (String flag : mFlags) {
                if (flag.equals(teamFlag)) {
                    return "file:///android_asset/images/flag_" + flag + ".svg";
                }
            }
        }
        return null;
    }

    public String getMatchStatus(Context context) {
        // Only the exact string "1" counts as in progress.
        return "1".equals(mOnGoing) ? context.getString(R.string.in_progress) : context.getString(R.string.terminate);
    }

    public void changeTags() {
        // Order matters. The iframe pass runs first so that the iframes inserted later by the
        // video pass keep their extra attributes, and the embed-div pass then reads the src of
        // already-rebuilt iframes. addMelsadex runs last because it skips bodies that by then
        // contain iframe, blockquote or script markup. The Instagram pass finishes asynchronously:
        // its replacement reaches mBody when the response arrives, after this method has returned.
        changeIframeTag();
        changeImageTagHtml();
        changeVideoTag();
        changeBrightCoveEmbed();
        changeTweetTag();
        changeFacebookTag();
        changeInstagramTag();
        changeGroupementLinks();
        addMelsadex();
    }

    private void changeImageTagHtml() {
        //remplace les balises <img media_id> qui nous proviennent du serveur par une balise <img src={image_Url}>
        Document doc = Jsoup.parse(mBody);
        // Only <img> elements carrying a media_id attribute are resolved; ordinary images are left
        // alone.
        Elements elementsList = doc.select("img[media_id]");

        // With no match the method returns before re-serializing, so mBody is not rewritten at
        // all.
        if (elementsList.size() == 0) return;

        for (int i = 0; i < elementsList.size(); i++) {
            //si ce n'est pas autorisé dans la config distante on supprime les balises <img>
            if (App.getRemoteConfig() != null && !App.getRemoteConfig().getBoolean("and_embed_images")) {
                // A missing remote config leaves images enabled; only an explicit false flag
                // removes them.
                elementsList.get(i).remove();
            } else {
                Element element = elementsList.get(i);
                String id = element.attr("media_id");
                Image image = getImageById(id);
                // An id with no matching image leaves the original tag in place.
                if (image == null) continue;
                //1/remplacer img par l'image
                Element newElem = new Element(Tag.valueOf("img"), "");
                newElem.attr("width", "100%");
                // forHtml true makes getImage ignore any named portrait crop and use default_crop
                // resized to Constant.SCREEN_WIDTH with free height.
                newElem.attr("src", image.getImage(IMAGE_TYPE_PORTRAIT, Constant.SCREEN_WIDTH, -1, true));
                // replaceWith puts newElem where the old tag was, so the caption span inserted
                // next follows the image in the body.
                element.replaceWith(newElem);
                //2/inserér le < span > < /span > après l'image
                Element newElemSpan = new Element(Tag.valueOf("span"), "");
                newElemSpan.attr("class", "font-credit");
                newElemSpan.text(image.caption.trim());
                newElem.after(newElemSpan);
                //3/Ajouter la balise credit à la balise span
                Element newElemCredit = new Element(Tag.valueOf("credit"), "");
                newElemCredit.attr("class", "font-credit");
                newElemCredit.text(image.credits.trim());
                // The credit element is nested inside the caption span rather than placed after
                // it, so caption and credits read as one block.
                newElemSpan.appendChild(newElemCredit);
            }
        }
        // Jsoup wrapped the fragment in a full document; serializing only the element children of
        // body keeps the stored value a body fragment rather than a whole page.
        mBody = doc.body().children().outerHtml();
    }

    private void changeVideoTag() {
        //remplace les balises <video media_id> qui nous proviennent du serveur par une balise <iframe> du lecteur
        Document doc = Jsoup.parse(mBody);
        // Each <video media_id> becomes an iframe for its player, or is removed when the player is
        // unknown or its embed is disabled.
        Elements elementsList = doc.select("video[media_id]");
        if (elementsList.size() == 0) return;

        for (int i = 0; i < elementsList.size(); i++) {
            Element element = elementsList.get(i);
            String id = element.attr("media_id");
            String player = element.attr("player");
            String url = null;

            // Both players are allowed when remote config is absent; the media_id is appended to
            // the player's embed path.
            if ("dailymotion".equalsIgnoreCase(player) && (App.getRemoteConfig() == null || App.getRemoteConfig().getBoolean
                    ("and_embed_video_dailymotion"))) {
                url = "http://www.dailymotion.com/embed/video/" + id;
            } else if ("youtube".equalsIgnoreCase(player) && (App.getRemoteConfig() == null || App.getRemoteConfig().getBoolean
                    ("and_embed_video_youtube"))) {
                url = "http://www.youtube.com/embed/" + id;
            } else {
                // Unknown players and disabled embeds are dropped; url stays null, so the
                // replacement below is skipped.
                element.remove();
            }
            if (url != null) {
                Element newElem = new Element(Tag.valueOf("iframe"), "");
                newElem.attr("width", "100%");
                newElem.attr("scrolling", "no");
                newElem.attr("frameborder", "0");
                newElem.attr("allowscriptaccess", "always");
                newElem.attr("allowfullscreen", "true");
                newElem.attr("src", url);
                element.replaceWith(newElem);
            }
        }
        mBody = doc.body().children().outerHtml();
    }

    private void changeBrightCoveEmbed() {
        Document doc = Jsoup.parse(mBody);
        // Each matching div becomes a video element carrying the account, player, embed and video
        // ids read from its first iframe's src, sized for the screen, and the player script is
        // then made present.
        Elements elementsList = doc.select("div[type=embed_brightcove]");
        // These keep the values of the last processed embed, and the script added after the loop
        // is built from them.
        String data_account = "";
        String data_player = "";
        String data_embed = "";
        for (Element element : elementsList) {

            // As with the other embeds, only an explicit false in remote config removes the block.
            if (App.getRemoteConfig() == null || App.getRemoteConfig().getBoolean("and_embed_video_brightcove"))
            {
                Elements iframes = element.select("iframe");
                // The div is expected to contain an iframe; get(0) throws
                // IndexOutOfBoundsException otherwise.
                String src = iframes.get(0).attr("src");
                if (src != null)
                {
                    /*
                        src de la forme http://players.brightcove.net/{account}/{player}_{embed}/index.html?videoId={id}
                     */
                    int accountSlash = src.indexOf("/", 7);
                    // The first slash is searched from index 7, past a seven-character scheme
                    // prefix, so accountSlash falls after the host. For a path ending
                    // /A/P_E/index.html?videoId=V this yields account A, player P, embed E and
                    // video id V, the id being everything after the first '='.
                    int playerSlash = src.indexOf("/", accountSlash + 1);
                    int underscore = src.indexOf("_", playerSlash);
                    int embedEndSlash = src.indexOf("/", underscore);
                    data_account = src.substring(accountSlash + 1, playerSlash);
                    String data_video_id = src.substring(src.indexOf("=") + 1, src.length());
                    data_player = src.substring(playerSlash + 1, underscore);
                    data_embed = src.substring(underscore + 1, embedEndSlash);

                    // Height is the getScreenWidth value divided by getScreenDensity, minus
                    // margins, at a 16:9 ratio; the cast applies before the integer math. A
                    // non-tablet with 1080 and 3 gives (int)(360 - 30) = 330, then 330 * 9 / 16 =
                    // 185.
                    int height;

                    //Gestion de la hauteur de la video
                    if (Constant.IS_TABLET) {
                        if (UITools.getCurrentOrientation(mContext) == Surface.ROTATION_0 || UITools.getCurrentOrientation
                                (mContext) == Surface.ROTATION_180) {
                            // Tablet at rotation 0 or 180 subtracts 30 and 40 before the ratio;
                            // with 1600 and density 2 this gives (800 - 70) * 9 / 16 = 410.
                            height = (int) (UITools.getScreenWidth(mContext) / UITools.getScreenDensity(mContext) - 30f - 40f) * 9 / 16;
                        } else if (UITools.getCurrentOrientation(mContext) == Surface.ROTATION_270 || UITools.getCurrentOrientation
                                (mContext) == Surface.ROTATION_90) {
                            // At rotation 90 or 270 the second margin comes from the
                            // detail_article_padding dimension instead of the fixed 40.
                            height = (int) (UITools.getScreenWidth(mContext) / UITools.getScreenDensity(mContext) - 30f
                                    - mContext.getResources().getDimension(R.dimen.detail_article_padding)) * 9 / 16;
                        } else {
                            // Any other rotation value falls back to half the density-divided
                            // width, with no 16:9 ratio.
                            height = (int) (UITools.getScreenWidth(mContext) / UITools.getScreenDensity(mContext) / 2f);
                        }
                    } else {
                        height = (int) (UITools.getScreenWidth(mContext) / UITools.getScreenDensity(mContext) - 30f) * 9 / 16;
                    }

                    String BRIGHTCOVE_VIDEO_DATA_TYPE = "brightcove";
                    Element newElem = new Element(Tag.valueOf("video"), "");
                    newElem.attr("width", "100%");
                    newElem.attr("height", height + "px");
                    newElem.attr("data-account", data_account);
                    newElem.attr("data-type", BRIGHTCOVE_VIDEO_DATA_TYPE);
                    newElem.attr("data-video-id", data_video_id);
                    newElem.attr("data-player", data_player);
                    newElem.attr("data-embed", data_embed);
                    newElem.attr("data-application-id", "");
                    newElem.attr("class", "video-js");
                    newElem.attr("controls", "");
                    element.replaceWith(newElem);
                    // For live content, matched on mType.name rather than the slug, each player
                    // gets its own script right after it; other types get one shared script after
                    // the loop.
                    if ("live".equalsIgnoreCase(mType.name)) {
                        newElem.after(generateBrightcoveScript(data_account, data_player, data_embed));
                    }
                }


            } else {
                element.remove();
            }
        }
        // Non-live bodies get the player script appended only if no existing <script> src contains
        // "brightcove", so running the pass again does not stack duplicate scripts.
        if (elementsList.size() > 0 && !"live".equalsIgnoreCase(mType.name)){
            Elements script = doc.select("script");
            if(script.size()> 0) {
                Boolean scriptFound = false;
                for (Element sc : script) {
                    String s = sc.attr("src");
                    if (s.contains("brightcove")) {
                        scriptFound = true;
                        break;
                    }
                }

                if (!scriptFound) {
                    doc.body().appendChild(generateBrightcoveScript(data_account, data_player, data_embed));
                }
            }else {
                doc.body().appendChild(generateBrightcoveScript(data_account, data_player, data_embed));
            }

        }

        // This pass re-serializes even when no embed div was found, unlike the passes that return
        // early.
        mBody = doc.body().children().outerHtml();

    }

    /**
     * The script path is account/player_embed/index.min.js on the player host, the same pieces
     * parsed out of the iframe src.
     */
    private Element generateBrightcoveScript(String data_account, String data_player, String data_embed){
        Element script = new Element(Tag.valueOf("script"), "");
        script.attr("src", "https://players.brightcove.net/" + data_account + "/" + data_player + "_" + data_embed + "/index.min.js");
        return script;

    }

    private void changeTweetTag() {

        //génère une balise <blockquote class="twitter-tweet"><a href={tweet_Url}></a></blockquote>
        //et la remplace la balise <tweet> qui nous provient du serveur

        Document doc = Jsoup.parse(mBody);
        // Only <tweet media_id> tags with a matching entry in mTweets are converted; the
        // blockquote holds a single link to the URL from Tweet.getTweetUrl.
        Elements elementsList = doc.select("tweet[media_id]");
        if (elementsList.size() == 0) return;

        for (int i = 0; i < elementsList.size(); i++) {
            //si ce n'est pas autorisé dans la config distante on supprime les balises <tweet>
            if (App.getRemoteConfig() != null && !App.getRemoteConfig().getBoolean("and_embed_twitter")) {
                // Removal happens only on an explicit false flag; a null remote config keeps
                // tweets.
                elementsList.get(i).remove();
            } else {
                Element element = elementsList.get(i);
                String id = element.attr("media_id");
                Tweet tweet = getTweetById(id);
                // An unknown id leaves the <tweet> tag untouched.
                if (tweet == null) continue;

                //1/remplacer tweet par le blockquote
                Element newElem = new Element(Tag.valueOf("blockquote"), "");
                newElem.attr("class", "twitter-tweet");
                newElem.appendElement("a").attr("href", tweet.getTweetUrl());
                element.replaceWith(newElem);
            }
        }//end for loop
        mBody = doc.body().children().outerHtml();
    }

    private void changeFacebookTag() {

        //génére un balise <div></div> et la remplace la balise <facebook_post> qui nous provient du serveur
        Document doc = Jsoup.parse(mBody);
        // Each <facebook_post url> becomes a div with class fb-post whose data-href carries the
        // same url; other attributes of the tag are dropped.
        Elements elementsList = doc.select("facebook_post[url]");
        if (elementsList.size() == 0) return;

        for (int i = 0; i < elementsList.size(); i++) {
            //si ce n'est pas autorisé dans la config distante on supprime les balises <facebook_post>
            if (App.getRemoteConfig() != null && !App.getRemoteConfig().getBoolean("and_embed_facebook")) {
                elementsList.get(i).remove();
            } else {
                Element element = elementsList.get(i);
                String url = element.attr("url");
                //1/remplacer facebook_post par la balise
                Element newElem = new Element(Tag.valueOf("div"), "");
                newElem.attr("class", "fb-post");
                newElem.attr("data-href", url);
                element.replaceWith(newElem);
            }
        }
        mBody = doc.body().children().outerHtml();
    }


    private void changeInstagramTag() {

        //remplace la balise <instagram_post> qui nous provient du serveur par un <p> contenant le html d'intégration
        final Document doc = Jsoup.parse(mBody);
        // Unlike the other passes, the replacement HTML is requested per tag through
        // Parser.getJsonObjectFromServer and applied later in the response callback.
        Elements elementsList = doc.select("instagram_post[url]");
        if (elementsList.size() == 0) return;

        for (int i = 0; i < elementsList.size(); i++) {
            //si ce n'est pas autorisé dans la config distante on supprime les balises <instagram_post>
            if (App.getRemoteConfig() != null && !App.getRemoteConfig().getBoolean("and_embed_instagram")) {
                final Element element = elementsList.get(i);
                element.remove();
                // A disabled embed is removed at once and mBody is re-serialized inside the loop,
                // so the removal holds even if no request is made.
                mBody = doc.body().children().outerHtml();
            } else {
                //1/remplacer instagram par la balise
                final Element element = elementsList.get(i);
                String url = element.attr("url");
                // On success the callback replaces the tag with a <p> holding the html of the
                // decoded response and re-serializes doc into mBody; on error nothing changes and
                // the tag stays.
                Parser.getJsonObjectFromServer(Instagram.getUrlEmbedInstagram(url), true, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Instagram instagram = new Instagram();
                        instagram.fromJson(response);

                        Element newElem = new Element(Tag.valueOf("p"), "");
                        newElem.html(instagram.mHtml);

                        element.replaceWith(newElem);
                        mBody = doc.body().children().outerHtml();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                    }
                });
            }
        }

    }


    private void changeIframeTag() {

        //remplace les balises <iframe> qui nous proviennent du serveur par une balise <iframe> pleine largeur
        Document doc = Jsoup.parse(mBody);
        // Every iframe[src] is rebuilt keeping only its src, so any size or other attribute from
        // the server is dropped and the frame renders full width with no scrolling or border.
        Elements elementsList = doc.select("iframe[src]");
        if (elementsList.size() == 0) return;

        for (int i = 0; i < elementsList.size(); i++) {
            Element element = elementsList.get(i);
            String url = element.attr("src");
            //1/remplacer l'iframe par la nouvelle balise
            Element newElem = new Element(Tag.valueOf("iframe"), "");
            newElem.attr("width", "100%");
            newElem.attr("scrolling", "no");
            newElem.attr("frameborder", "0");
            newElem.attr("src", url);
            element.replaceWith(newElem);
        }
        mBody = doc.body().children().outerHtml();
    }

    public void changeGroupementLinks() {
        // Anchors with a non-blank groupementid are rebuilt as in-app links: groupementid 123
        // gives href article:actualite:123. The inner HTML is kept, but every other attribute of
        // the anchor, its old href included, is dropped.
        Document doc = Jsoup.parse(mBody);
        Elements elementsList = doc.select("a");
        for (Element element : elementsList) {
            String articleId = element.attr("groupementid");
            if (!Utils.isBlank(articleId)) {
                Element newElem = new Element(Tag.valueOf("a"), "");
                newElem.attr("href", "article:actualite:" + articleId);
                newElem.append(element.html());
                element.replaceWith(newElem);
            }
        }
        mBody = doc.body().children().outerHtml();
    }

    private void addMelsadex() {
        // Applies only to non-live, non-empty bodies that contain none of the substrings iframe,
        // blockquote or script, which the earlier passes may have inserted.
        int nbMelsadex = -1;
        if (!isTypeLive() &&
                mBody != null && mBody.length() != 0 &&
                !mBody.contains("iframe") &&
                !mBody.contains("blockquote") &&
                !mBody.contains("script")) {

            // With more than two <p> tags, index 2 and class tead are passed to
            // HtmlParser.addClassIndex; five paragraphs trigger the call, two do not and leave
            // mBody unchanged.
            int nbTagsP = HtmlParser.countTags(mBody, "p");
            nbMelsadex = nbTagsP > 2 ? 2 : -1;

            if (nbMelsadex != -1) {
                mBody = HtmlParser.addClassIndex(mBody, nbMelsadex, "p", "tead");
            }

        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {

        // Shallow copy through the full constructor: the copy shares every list and nested object
        // with this one, so a comment added to either list shows in both.
        // CloneNotSupportedException is never thrown.
        Article clone = new Article(this.mIsRead, this.mInsertion, this.mId, this.mSection, this.mType, this.mSubtype, this.mTitle, mLead, this.mUrl, this.mPublishedAt,
                this.mEditedAt, this.mBody, mChannel, mSources, mAuthors, mTopics, mAppetence, mImages, mCollections, mComments,
                mCommentsNb, mCommentsOpen, mStockExchanges, mBlog, mSlides, mVideos, mTweets,
                mOnGoing, mTeams, mArticles, this.mContext);

        return clone;
    }

    @Override
    public String toString() {
        // Includes the whole body and every nested list, so the output can be very long.
        return "Article{" +
                "mIsRead=" + mIsRead +
                ", mInsertion='" + mInsertion + '\'' +
                ", mId='" + mId + '\'' +
                ", mSection='" + mSection + '\'' +
                ", mType=" + mType +
                ", mSubtype=" + mSubtype +
                ", mTitle='" + mTitle + '\'' +
                ", mLead='" + mLead + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mPublishedAt='" + mPublishedAt + '\'' +
                ", mEditedAt='" + mEditedAt + '\'' +
                ", mBody='" + mBody + '\'' +
                ", mChannel=" + mChannel +
                ", mSources=" + mSources +
                ", mAuthors=" + mAuthors +
                ", mTopics=" + mTopics +
                ", mAppetence='" + mAppetence + '\'' +
                ", mImages=" + mImages +
                ", mCollections=" + mCollections +
                ", mComments=" + mComments +
                ", mCommentsNb='" + mCommentsNb + '\'' +
                ", mCommentsOpen=" + mCommentsOpen +
                ", mStockExchanges=" + mStockExchanges +
                ", mBlog=" + mBlog +
                ", mSlides=" + mSlides +
                ", mVideos=" + mVideos +
                ", mTweets=" + mTweets +
                ", mOnGoing='" + mOnGoing + '\'' +
                ", mTeams=" + mTeams +
                ", mArticles=" + mArticles +
                ", mContext=" + mContext +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract with Article(Parcel); nested objects go through their own
        // Parcelable code and transient fields are skipped.
        dest.writeString(mId);
        dest.writeString(mSection);
        dest.writeByte(mPremium ? (byte) 1 : (byte) 0);
        dest.writeParcelable(mType, flags);
        dest.writeParcelable(mSubtype, flags);
        dest.writeString(mTitle);
        dest.writeString(mLead);
        dest.writeString(mUrl);
        dest.writeString(mPublishedAt);
        dest.writeString(mEditedAt);
        dest.writeString(mBody);
        dest.writeParcelable(mChannel, flags);
        dest.writeTypedList(mSources);
        dest.writeTypedList(mAuthors);
        dest.writeTypedList(mTopics);
        dest.writeString(mAppetence);
        dest.writeTypedList(mImages);
        dest.writeTypedList(mCollections);
        dest.writeTypedList(mComments);
        dest.writeString(mCommentsNb);
        dest.writeByte(mCommentsOpen ? (byte) 1 : (byte) 0);
        dest.writeParcelable(mStockExchanges, flags);
        dest.writeParcelable(mBlog, flags);
        dest.writeTypedList(mSlides);
        dest.writeTypedList(mVideos);
        dest.writeTypedList(mTweets);
        dest.writeString(mOnGoing);
        dest.writeTypedList(mTeams);
        // Nested articles are written by this same method, recursively.
        dest.writeTypedList(mArticles);
    }

    /**
     * Rebuilds articles from a parcel and is also what Article(Parcel) passes to read mArticles.
     */
    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

    public static int getSectionColor(Context context, String sectionName) {
        // Exact case-insensitive match on known section labels, accents included; two labels share
        // the express-yourself colour, and a null or unknown label falls back to colorTextDark.
        if (sectionName != null) {
            if ("A la Une".equalsIgnoreCase(sectionName)) {
                return context.getResources().getColor(R.color.colorApp);
            } else if ("Économie & entreprises".equalsIgnoreCase(sectionName)) {
                return context.getResources().getColor(R.color.colorEcoEntreprise);
            } else if ("Opinions & Express Yourself".equalsIgnoreCase(sectionName) || "Culture & médias".equalsIgnoreCase(sectionName)) {
                return context.getResources().getColor(R.color.colorExpressYourself);
            } else if ("Conso & argent".equalsIgnoreCase(sectionName)) {
                return context.getResources().getColor(R.color.colorConsoArgent);
            } else if ("Sport".equalsIgnoreCase(sectionName)) {
                return context.getResources().getColor(R.color.colorSport);
            } else if ("Sciences & découvertes".equalsIgnoreCase(sectionName)) {
                return context.getResources().getColor(R.color.colorSciencesEtDecouverte);
            } else if ("Emploi & Management".equalsIgnoreCase(sectionName)) {
                return context.getResources().getColor(R.color.colorEmploiEtManagement);
            }
        }
        return context.getResources().getColor(R.color.colorTextDark);
    }

    /**
     * One side of a match: name, score as text, and the flag code that hasFlag and getFlagPath
     * look up.
     */
    public static class Team implements Parcelable {
        public String name = "";
        public String score = "";
        String flag = "";

        public Team() {
        }

        Team(Parcel in) {
            // Reads name, flag, score in the order writeToParcel writes them.
            name = in.readString();
            flag = in.readString();
            score = in.readString();
        }

        public static final Creator<Team> CREATOR = new Creator<Team>() {
            @Override
            public Team createFromParcel(Parcel in) {
                return new Team(in);
            }

            @Override
            public Team[] newArray(int size) {
                return new Team[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(name);
            out.writeString(flag);
            out.writeString(score);
        }
    }

    /**
     * Returns the getCrop string of the first Standard whose type equals cropType ignoring case;
     * null for an empty list or no match, which makes the URL builders fall back to default_crop.
     */
    private static String getStandard(String cropType, List<Standard> standard) {
        if (standard == null || standard.isEmpty()) return null;

        for (Standard std : standard) {
            if (std.type.equalsIgnoreCase(cropType)) {
                return std.getCrop();
            }
        }
        return null;
    }

    // Image + Avatar + Collection
    private static class Standard implements Parcelable {
        /**
         * All values are strings; the lead-image helpers parse the coordinates with
         * Integer.parseInt, while getCrop inserts them verbatim.
         */
        public String type = "";
        public String width = "";
        public String height = "";
        String axis_x = "";
        String axis_y = "";

        Standard(Parcel in) {
            type = in.readString();
            axis_x = in.readString();
            axis_y = in.readString();
            width = in.readString();
            height = in.readString();
        }

        public static final Creator<Standard> CREATOR = new Creator<Standard>() {
            @Override
            public Standard createFromParcel(Parcel in) {
                return new Standard(in);
            }

            @Override
            public Standard[] newArray(int size) {
                return new Standard[size];
            }
        };

        String getCrop() {
            // With x 10, y 20, width 300 and height 200 this gives c_crop,x_10,y_20,w_300,h_200.
            return "c_crop,x_" + axis_x + ",y_" + axis_y + ",w_" + width + ",h_" + height;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(type);
            out.writeString(axis_x);
            out.writeString(axis_y);
            out.writeString(width);
            out.writeString(height);
        }
    }

    /**
     * One reader comment with its author fields and an avatar.
     */
    public static class Comment implements Parcelable {
        public String id = "";
        public String username = "";
        public String name = "";
        public String comment = "";
        public String date = "";
        public String url = "";
        public Avatar avatar = new Avatar();

        public Comment() {
        }

        public String getDate() {
            // Goes through stringToLong, so an empty date shows the current time.
            return (date == null) ? "" : FORMAT_DATE_DETAIL.format(new Date(stringToLong(date)));
        }

        Comment(Parcel in) {
            id = in.readString();
            username = in.readString();
            name = in.readString();
            comment = in.readString();
            date = in.readString();
            url = in.readString();
            // The avatar is read with no presence marker, matching writeToParcel, which therefore
            // needs a non-null avatar.
            avatar = Avatar.CREATOR.createFromParcel(in);
        }

        public static final Creator<Comment> CREATOR = new Creator<Comment>() {
            @Override
            public Comment createFromParcel(Parcel in) {
                return new Comment(in);
            }

            @Override
            public Comment[] newArray(int size) {
                return new Comment[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(id);
            out.writeString(username);
            out.writeString(name);
            out.writeString(comment);
            out.writeString(date);
            out.writeString(url);
            avatar.writeToParcel(out, flags);
        }
    }

    /**
     * Holds the same URL parts as Image, but its getImage inserts no timestamp segment.
     */
    public static class Avatar implements Parcelable {
        public String title = "";
        public String slug = "";
        public String caption = "";
        public String credits = "";
        public String timestamp = "";
        public String media_id = "";
        public List<Standard> standard = new ArrayList<>();

        String reference = "";
        String host = "";
        String default_crop = "";
        String folder = "";
        String extension = "";

        Avatar() {
        }

        Avatar(Parcel in) {
            reference = in.readString();
            host = in.readString();
            default_crop = in.readString();
            folder = in.readString();
            extension = in.readString();
            title = in.readString();
            slug = in.readString();
            caption = in.readString();
            credits = in.readString();
            timestamp = in.readString();
            media_id = in.readString();
            in.readTypedList(standard, Standard.CREATOR);
        }

        public static final Creator<Avatar> CREATOR = new Creator<Avatar>() {
            @Override
            public Avatar createFromParcel(Parcel in) {
                return new Avatar(in);
            }

            @Override
            public Avatar[] newArray(int size) {
                return new Avatar[size];
            }
        };

        public String getImage(String cropType, int finalWidth) {
            // Height -1 means width only.
            return getImage(cropType, finalWidth, -1);
        }

        String getImage(String cropType, int finalWidth, int finalHeight) {
            // Builds host/folder/crop/[slug_]reference.extension. A named crop for cropType wins;
            // otherwise default_crop gets the size, so default_crop d with width 200 gives
            // d,w_200, or d,w_200,h_100 with height 100.
            StringBuilder pathImg = new StringBuilder(host);
            pathImg.append('/');
            pathImg.append(folder);
            pathImg.append('/');
            String crop = getStandard(cropType, standard);
            if (crop != null) {
                pathImg.append(crop);
            } else if (!"".equals(this.default_crop)) {
                pathImg.append(this.default_crop);
                pathImg.append(',');
                if (finalHeight != -1) {
                    pathImg.append("w_").append(finalWidth).append(",h_").append(finalHeight);
                } else pathImg.append("w_").append(finalWidth);
            }
            pathImg.append('/');
            if (!"".equals(this.slug)) {
                pathImg.append(this.slug);
                pathImg.append('_');
            }
            pathImg.append(this.reference);
            pathImg.append('.');
            pathImg.append(this.extension);
            return pathImg.toString();
        }

        public void setAvatar(String url) {
            // The startsWith("http") test guarantees at least four characters, so charAt(length -
            // 4) is in range; that character must be the dot before a three-letter extension,
            // otherwise the avatar stays unchanged.
            if (url == null || url.length() == 0 || !url.startsWith("http") || url.charAt(url.length() - 4) != '.') return;

            this.caption = "Avatar par d\u00e9fault";
            this.media_id = "default-0";
            this.title = "Avatar";

            // The extension is the last three characters.
            this.extension = url.substring(url.length() - 3, url.length());

            // For a URL ending /F/X,C1,C2/R.png: reference runs from the last slash to the dot,
            // the segment X,C1,C2 is split on commas and its last two parts give default_crop
            // C1,C2, the segment before gives folder F, and everything before /F becomes host.
            int firstIndex = url.lastIndexOf("/");

            this.reference = url.substring(firstIndex, url.length() - 4);

            String tmp = url.substring(0, firstIndex);

            firstIndex = tmp.lastIndexOf("/");

            String[] fitsTmp = tmp.substring(firstIndex, tmp.length()).split(",");

            // Needs at least one comma in that segment; with none, fitsTmp has one element and
            // index length - 2 throws ArrayIndexOutOfBoundsException.
            this.default_crop = fitsTmp[fitsTmp.length - 2] + "," + fitsTmp[fitsTmp.length - 1];

            tmp = tmp.substring(0, firstIndex);

            firstIndex = tmp.lastIndexOf("/");

            this.folder = tmp.substring(firstIndex + 1, tmp.length());

            this.host = tmp.substring(0, firstIndex);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Order must mirror Avatar(Parcel); standard is read back with readTypedList into the
            // list already created by its initializer.
            out.writeString(reference);
            out.writeString(host);
            out.writeString(default_crop);
            out.writeString(folder);
            out.writeString(extension);
            out.writeString(title);
            out.writeString(slug);
            out.writeString(caption);
            out.writeString(credits);
            out.writeString(timestamp);
            out.writeString(media_id);
            out.writeTypedList(standard);
        }
    }

    /**
     * Article reads only name and username from the first author; the avatar is parcelled inline
     * and must be non-null.
     */
    public static class Author implements Parcelable {
        String username = "";
        public String name = "";
        String is_journalist = "";
        public String url = "";
        Avatar avatar = new Avatar();

        public Author() {
        }

        Author(Parcel in) {
            username = in.readString();
            name = in.readString();
            is_journalist = in.readString();
            url = in.readString();
            avatar = Avatar.CREATOR.createFromParcel(in);
        }

        public static final Creator<Author> CREATOR = new Creator<Author>() {
            @Override
            public Author createFromParcel(Parcel in) {
                return new Author(in);
            }

            @Override
            public Author[] newArray(int size) {
                return new Author[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(username);
            out.writeString(name);
            out.writeString(is_journalist);
            out.writeString(url);
            avatar.writeToParcel(out, flags);
        }
    }

    /**
     * Name and slug pair reused for type, subtype, channel, sources and topics; the type checks
     * compare the slug ignoring case.
     */
    public static class Type implements Parcelable {
        public String name = "";
        public String slug = "";

        Type() {
        }

        Type(Parcel in) {
            name = in.readString();
            slug = in.readString();
        }

        public static final Creator<Type> CREATOR = new Creator<Type>() {
            @Override
            public Type createFromParcel(Parcel in) {
                return new Type(in);
            }

            @Override
            public Type[] newArray(int size) {
                return new Type[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(name);
            out.writeString(slug);
        }
    }

    /**
     * One media entry: caption, credits, the parts that make up its URL, and named crops in
     * standard.
     */
    public static class Image implements Parcelable {
        public String caption = "";
        public String credits = "";
        public String title = "";
        public String slug = "";
        public String media_id = "";
        /**
         * Named crop boxes; getStandard picks one by type for getImage.
         */
        public List<Standard> standard = new ArrayList<>();

        String reference = "";
        String host = "";
        String default_crop = "";
        String folder = "";
        String extension = "";
        /**
         * Optional path segment that getImage inserts between the crop and the file name.
         */
        String timestamp = "";

        Image() {
        }

        Image(Parcel in) {
            caption = in.readString();
            credits = in.readString();
            reference = in.readString();
            host = in.readString();
            default_crop = in.readString();
            folder = in.readString();
            extension = in.readString();
            title = in.readString();
            slug = in.readString();
            timestamp = in.readString();
            media_id = in.readString();
            in.readTypedList(standard, Standard.CREATOR);
        }

        public static final Creator<Image> CREATOR = new Creator<Image>() {
            @Override
            public Image createFromParcel(Parcel in) {
                return new Image(in);
            }

            @Override
            public Image[] newArray(int size) {
                return new Image[size];
            }
        };

        /**
         * @return une url d'une image au format type et d'une largeur de finalWidth
         */
        public String getImage(String cropType, int finalWidth) {
            return getImage(cropType, finalWidth, -1, false);
        }

        /**
         * @return une url d'une image au format type et d'une largeur de finalWidth et d'une hauteur de finalHeight
         */
        String getImage(String cropType, int finalWidth, int finalHeight, boolean forHtml) {
            // Path is host/folder/crop/[timestamp/][slug_]reference.extension. With host h, folder
            // f, no named crop, default_crop d, width 640, height -1, empty timestamp, slug s,
            // reference r and extension jpg the result is h/f/d,w_640/s_r.jpg. forHtml true skips
            // any named crop.
            StringBuilder pathImg = new StringBuilder(host);
            pathImg.append('/');
            pathImg.append(folder);
            pathImg.append('/');
            String crop = getStandard(cropType, standard);
            if (crop != null && !forHtml) {
                pathImg.append(crop);
            } else if (!"".equals(this.default_crop)) {
                pathImg.append(this.default_crop);
                pathImg.append(',');
                if (finalHeight != -1) {
                    pathImg.append("w_").append(finalWidth).append(",h_").append(finalHeight);
                } else pathImg.append("w_").append(finalWidth);
            }
            pathImg.append('/');
            // Unlike slug, timestamp is checked for null before use.
            if (timestamp != null && !"".equals(this.timestamp)) {
                pathImg.append(this.timestamp);
                pathImg.append('/');
            }
            if (!"".equals(this.slug)) {
                pathImg.append(this.slug);
                pathImg.append('_');
            }
            pathImg.append(this.reference);
            pathImg.append('.');
            pathImg.append(this.extension);
            return pathImg.toString();
        }


        /**
         * @return une url d'une image avec un crop dynamique
         */
        public String getImageDynamiqueCrop(int axisX, int aXisY, int tmpWidth, int tmpHegiht, int
                finalWidth, int finalHeight) {
            // Optional crop box, then default_crop resized to the final size. Crop 10,20,300,200
            // with final 150x100 gives h/f/c_crop,x_10,y_20,w_300,h_200/d,w_150,h_100/s_r.jpg;
            // without the box, h/f/d,w_150,h_100/s_r.jpg. No timestamp segment is added.
            StringBuilder pathImg = new StringBuilder(host);
            pathImg.append('/');
            pathImg.append(folder);
            // All four must differ from -1; a single -1 drops the whole crop box.
            if (axisX != -1 && aXisY != -1 && tmpWidth != -1 && tmpHegiht != -1) {
                pathImg.append('/');

                pathImg.append("c_crop");
                pathImg.append(",").append("x_").append(axisX);
                pathImg.append(",").append("y_").append(aXisY);
                pathImg.append(",").append("w_").append(tmpWidth);
                pathImg.append(",").append("h_").append(tmpHegiht);
            }
            pathImg.append("/").append(default_crop);
            pathImg.append(",").append("w_").append(finalWidth);
            pathImg.append(",").append("h_").append(finalHeight);
            pathImg.append("/");


            if (!"".equals(this.slug)) {
                pathImg.append(this.slug);
                pathImg.append('_');
            }
            pathImg.append(this.reference);
            pathImg.append('.');
            pathImg.append(this.extension);
            return pathImg.toString();
        }


        /**
         * @return une url d'une image avec un crop fill
         */
        String getImageFill(int axisX, int aXisY, int tmpWidth, int tmpHegiht, int
                finalWidth, int finalHeight) {
            // Same optional crop box, then w_, h_ and c_fill in place of default_crop: crop
            // 10,20,300,200 with final 150x100 gives
            // h/f/c_crop,x_10,y_20,w_300,h_200/w_150,h_100,c_fill/s_r.jpg.
            StringBuilder pathImg = new StringBuilder(host);
            pathImg.append('/');
            pathImg.append(folder);
            if (axisX != -1 && aXisY != -1 && tmpWidth != -1 && tmpHegiht != -1) {
                pathImg.append('/');

                pathImg.append("c_crop");
                pathImg.append(",").append("x_").append(axisX);
                pathImg.append(",").append("y_").append(aXisY);
                pathImg.append(",").append("w_").append(tmpWidth);
                pathImg.append(",").append("h_").append(tmpHegiht);
            }
            pathImg.append('/');
            pathImg.append("w_").append(finalWidth);
            pathImg.append(',').append("h_").append(finalHeight);
            pathImg.append(",").append("c_fill");
            pathImg.append('/');


            if (!"".equals(this.slug)) {
                pathImg.append(this.slug);
                pathImg.append('_');
            }
            pathImg.append(this.reference);
            pathImg.append('.');
            pathImg.append(this.extension);
            return pathImg.toString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Order must mirror Image(Parcel).
            out.writeString(caption);
            out.writeString(credits);
            out.writeString(reference);
            out.writeString(host);
            out.writeString(default_crop);
            out.writeString(folder);
            out.writeString(extension);
            out.writeString(title);
            out.writeString(slug);
            out.writeString(timestamp);
            out.writeString(media_id);
            out.writeTypedList(standard);
        }
    }

    /**
     * A grouping the article belongs to; Article uses the first one's title and related_links.
     */
    public static class Collection implements Parcelable {
        public String id = "";
        public String title = "";
        public String lead = "";
        public String url = "";
        public Image images = new Image();
        public Type channel = new Type();
        public List<Standard> standard = new ArrayList<>();
        public List<RelatedLinks> related_links = new ArrayList<>();

        public Collection() {
        }

        List<RelatedLinks> getRelativeLinks() {
            // An empty list is reported as null, which getRelativeLinks on Article passes on.
            if (related_links == null || related_links.isEmpty()) return null;
            return related_links;
        }

        Collection(Parcel in) {
            id = in.readString();
            title = in.readString();
            lead = in.readString();
            url = in.readString();
            // images and channel are read inline with no presence marker, in the order
            // writeToParcel writes them.
            images = Image.CREATOR.createFromParcel(in);
            channel = Type.CREATOR.createFromParcel(in);
            in.readTypedList(standard, Standard.CREATOR);
            in.readTypedList(related_links, RelatedLinks.CREATOR);
        }

        public static final Creator<Collection> CREATOR = new Creator<Collection>() {
            @Override
            public Collection createFromParcel(Parcel in) {
                return new Collection(in);
            }

            @Override
            public Collection[] newArray(int size) {
                return new Collection[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(id);
            out.writeString(title);
            out.writeString(lead);
            out.writeString(url);
            if (images != null) images.writeToParcel(out, flags);
            if (channel != null) channel.writeToParcel(out, flags);
            out.writeTypedList(standard);
            out.writeTypedList(related_links);
        }
    }

    /**
     * video holds the id placed in the embed path, and player selects which embed path getVideoUrl
     * builds.
     */
    public static class Video implements Parcelable {
        public String video = "";
        String player = "";
        String media_id = "";

        public String getVideoUrl() {
            // Only the two known players give a URL; any other value gives null.
            if ("dailymotion".equalsIgnoreCase(player)) return "http://www.dailymotion.com/embed/video/" + this.video;
            else if ("youtube".equalsIgnoreCase(player)) return "http://www.youtube.com/embed/" + this.video;
            else return null;
        }

        public boolean isDailymotion() {
            return "dailymotion".equalsIgnoreCase(player);
        }

        Video(Parcel in) {
            video = in.readString();
            player = in.readString();
            media_id = in.readString();
        }

        public static final Creator<Video> CREATOR = new Creator<Video>() {
            @Override
            public Video createFromParcel(Parcel in) {
                return new Video(in);
            }

            @Override
            public Video[] newArray(int size) {
                return new Video[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(video);
            out.writeString(player);
            out.writeString(media_id);
        }
    }

    /**
     * One embedded tweet referenced from the body by media_id.
     */
    private static class Tweet implements Parcelable {
        public String id = "";
        String media = "";

        String getTweetUrl() {
            // The status id comes from media when set, otherwise from id; the account segment of
            // the path is fixed.
            if (media == null || "".equals(media)) return "https://twitter.com/Interior/status/" + id;
            else return "https://twitter.com/Interior/status/" + media;
        }

        Tweet(Parcel in) {
            id = in.readString();
            media = in.readString();
        }

        public static final Creator<Tweet> CREATOR = new Creator<Tweet>() {
            @Override
            public Tweet createFromParcel(Parcel in) {
                return new Tweet(in);
            }

            @Override
            public Tweet[] newArray(int size) {
                return new Tweet[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(id);
            out.writeString(media);
        }
    }

    /**
     * Stock data shown with an article; an empty code makes getStockExchanges return null.
     */
    public static class StockExchanges implements Parcelable {
        public String code = "";
        public String type = "";
        String advice = "";

        StockExchanges() {
        }

        StockExchanges(Parcel in) {
            code = in.readString();
            type = in.readString();
            advice = in.readString();
        }

        public static final Creator<StockExchanges> CREATOR = new Creator<StockExchanges>() {
            @Override
            public StockExchanges createFromParcel(Parcel in) {
                return new StockExchanges(in);
            }

            @Override
            public StockExchanges[] newArray(int size) {
                return new StockExchanges[size];
            }
        };

        public int getAdviceColor() {
            // "negative" and "rather-negative" pick the first of two fixed opaque colours; any
            // other advice, empty included, gets the second.
            return ("negative".equalsIgnoreCase(advice) || "rather-negative".equalsIgnoreCase(advice)) ? Color.argb(
                    255, 199, 86, 82) : Color.argb(255, 146, 184, 111);
        }

        public String getAdviceColorHtml() {
            // CSS class names with the same split as getAdviceColor.
            return ("negative".equalsIgnoreCase(advice) || "rather-negative".equalsIgnoreCase(advice)) ? "color-advice-negative"
                    : "color-advice-positive";
        }

        public String getAdviceWording(Context context) {
            // Each of the four known advice values maps to its own string resource; anything else
            // gives "".
            return "negative".equalsIgnoreCase(advice) ? context.getString(R.string.advice_negative) :
                    "rather-negative".equalsIgnoreCase(advice) ? context.getString(R.string.advice_rather_negative) :
                            "positive".equalsIgnoreCase(advice) ? context.getString(R.string.advice_positive) :
                                    "rather-positive".equalsIgnoreCase(advice) ? context.getString(R.string.advice_rather_positive) : "";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(code);
            out.writeString(type);
            out.writeString(advice);
        }
    }

    /**
     * Blog a post belongs to; getBlogName reads its name.
     */
    public static class Blog implements Parcelable {
        public String name = "";
        public String url = "";
        public Image image = new Image();

        Blog() {
        }

        Blog(Parcel in) {
            name = in.readString();
            url = in.readString();
            image = Image.CREATOR.createFromParcel(in);
        }

        public static final Creator<Blog> CREATOR = new Creator<Blog>() {
            @Override
            public Blog createFromParcel(Parcel in) {
                return new Blog(in);
            }

            @Override
            public Blog[] newArray(int size) {
                return new Blog[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(name);
            out.writeString(url);
            // The image is written inline and must be non-null.
            image.writeToParcel(out, flags);
        }
    }

    /**
     * One related link of a collection; its id is compared with the article id in
     * getRelativeLinks.
     */
    public static class RelatedLinks implements Parcelable {
        public String id = "";
        public String url = "";
        public Type type = new Type();
        public Type channel = new Type();
        public String title = "";
        public List<Image> images = new ArrayList<>();

        public RelatedLinks() {
        }

        RelatedLinks(Parcel in) {
            // type and channel are read inline in the order writeToParcel writes them, so both
            // must be non-null when writing.
            id = in.readString();
            url = in.readString();
            type = Type.CREATOR.createFromParcel(in);
            channel = Type.CREATOR.createFromParcel(in);
            title = in.readString();
            in.readTypedList(images, Image.CREATOR);
        }

        public static final Creator<RelatedLinks> CREATOR = new Creator<RelatedLinks>() {
            @Override
            public RelatedLinks createFromParcel(Parcel in) {
                return new RelatedLinks(in);
            }

            @Override
            public RelatedLinks[] newArray(int size) {
                return new RelatedLinks[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(id);
            out.writeString(url);
            type.writeToParcel(out, flags);
            channel.writeToParcel(out, flags);
            out.writeString(title);
            out.writeTypedList(images);
        }
    }

}
