/*
 * Abstract RecyclerView adapter in which every row is one Block from mListBlock, and the Block's
 * mFormat doubles as the row's view type. Subclasses create and bind the holders through
 * onCreateView and onBindView and rebuild the lists through the refresh methods. The shared
 * helpers fill a multi-slot article row (displayArticle), load a lead image while a progress view
 * is showing (displayImage), or build a strip of square tiles (addImageToGallery). Each article
 * view they fill is tagged with its Article and wired to one click listener, which opens a gallery
 * or an article screen and passes along mList.
 */
package com.zenlano.lib.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.zenlano.lib.App;
import com.zenlano.lib.Constant;
import com.zenlano.lib.R;
import com.zenlano.lib.activities.ArticleActivity;
import com.zenlano.lib.activities.GalleryActivity;
import com.zenlano.lib.activities.GroupementActivity;
import com.zenlano.lib.objects.Article;
import com.zenlano.lib.objects.Block;
import com.zenlano.lib.tools.UITools;
import com.zenlano.lib.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter extends RecyclerView.Adapter<BaseListAdapter.BaseViewHolder> {

    public static final String TAG = BaseListAdapter.class.getSimpleName();
    public static final String MODULE_INSCRIPTION = "module-inscription";

    public static final String NUMBER_FORMAT_EXCEPTION = "NumberFormatException : ";

    static final String INSERTION_MAG = "mag";
    static final String INSERTION_NOTATION = "notation";

    static final String INSERTION_PUSH_INSCRIPTION = "push_inscription";
    static final String INSERTION_PUSH_INSCRIPTION_FINISEHD = "push_inscription_finished";

    public static final String ALERTE = "alerte-";

    static final String TYPE_INSERTION_ADMOB = "article_admob";
    static final String TYPE_INSERTION_PARTNER = "article_partner";
    static final String TYPE_INSERTION_MARKETING = "article_marketing";

    static final int INSERT_TYPE_MAG = 0;
    static final int INSERT_TYPE_NOTATION = 2;

    /**
     * Used to inflate gallery tiles and to convert dp sizes to pixels.
     */
    Context mContext;

    boolean mIsSectionned = true;
    /**
     * One entry per adapter row: its size is the item count, and each entry's mFormat is the view
     * type.
     */
    public List<Block> mListBlock = new ArrayList<>();
    /**
     * Passed whole to ArticleActivity on every article tap, together with the tapped article's id.
     */
    public List<Article> mList = new ArrayList<>();
    int indexBlockALaUne = -1;
    /**
     * Fractions of the usable width, filled in by the constructor.
     */
    int width2, width3, width4, width6;
    /**
     * The initial 3 is always replaced in the constructor by 4 or 2.
     */
    int mNbArticlePerLine = 3;

    BaseListAdapter(Context context, boolean isSectionned) {
        super();
        mContext = context;
        mIsSectionned = isSectionned;
        // Landscape gives 4 articles per line and portrait gives 2.
        mNbArticlePerLine = Utils.isScreenLandscape(context) ? 4 : 2;
        Log.d(TAG, "****** BaseListAdapter setView mOrientation: " + (Utils.isScreenLandscape(context) ? "landscape" : "portrait") + " mNbArticlePerLine: " + mNbArticlePerLine);
        // The horizontal margin is doubled by the shift, one for each side. Example: screen 1080,
        // margin 32 gives width 1016, then width2 508, width3 338, width4 254 and width6 169,
        // since integer division truncates and the shifts act as /2 and /4 on non-negative values.
        int width = Constant.SCREEN_WIDTH - (context.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin) << 1);
        width2 = width >> 1;
        width3 = width / 3;
        width4 = width >> 2;
        width6 = width / 6;
    }

    @Override
    public int getItemViewType(int position) {
        // Subclasses' onCreateView receives this mFormat as viewType, so each format needs a
        // matching holder.
        return mListBlock.get(position).mFormat;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        onBindView(holder, position);
    }

    @Override
    public int getItemCount() {
        return mListBlock.size();
    }

    public abstract void refresh(List<Article> list, Article articleFocus);

    public abstract void refreshEvenement();

    public abstract void refreshPushInscription();

    public abstract void refreshLineAd();

    /**
     * viewType here is the Block's mFormat returned by getItemViewType.
     */
    public abstract BaseViewHolder onCreateView(ViewGroup parent, int viewType);

    public abstract void onBindView(BaseViewHolder holder, int position);

    /**
     * Reads the Article that displayArticle or addImageToGallery put in the R.id.key_article tag,
     * and a view without that tag does nothing. A gallery article with at least one slide opens
     * GalleryActivity. Any other article opens ArticleActivity, and the last flag is true only
     * when the host is a GroupementActivity. The cast requires that the view's context is an
     * Activity.
     */
    private View.OnClickListener onArticleItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity context = (Activity) v.getContext();
            final Article article = (Article) v.getTag(R.id.key_article);
            if (article != null) {
                if (article.isTypeGallery() && article.mSlides != null && !article.mSlides.isEmpty()) {
                    GalleryActivity.displayGalleryActivity(context, article);
                } else if (context instanceof GroupementActivity) {
                    ArticleActivity.displayArticleActivity(context, mList, article.mId, false, true);
                } else {
                    ArticleActivity.displayArticleActivity(context, mList, article.mId, false, false);
                }
            }
        }
    };

    /**
     * Common parent for every holder, so the adapter's single type parameter covers all row kinds.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    class SectionViewHolder extends BaseViewHolder {
        TextView title;

        SectionViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_title);
        }
    }

    class GroupementViewHolder extends BaseViewHolder {
        ExpandableTextView title;

        GroupementViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_title);
        }
    }

    class GalleryViewHolder extends BaseViewHolder {
        LinearLayout galleryView;

        GalleryViewHolder(View itemView) {
            super(itemView);
            galleryView = itemView.findViewById(R.id.item_gallery);
        }
    }

    class BaseArticleViewHolder extends BaseViewHolder {
        /**
         * Parallel arrays indexed by slot number, sized by BlockViewHolder, and filled slot by
         * slot in setView.
         */
        View[] rootView;
        View[] progress;
        View[] read;
        View[] touch;
        ImageView[] icon;
        ImageView[] picture;
        TextView[] title;
        TextView[] chapo;

        BaseArticleViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * A null view leaves every array entry for slot i null. The layout must contain
         * item_touch, because the listener is attached to it without a check.
         */
        protected void setView(View view, int i) {
            if (view != null) {
                rootView[i] = view;
                picture[i] = view.findViewById(R.id.item_picture);
                icon[i] = view.findViewById(R.id.item_icon);
                progress[i] = view.findViewById(R.id.item_progress);
                title[i] = view.findViewById(R.id.item_title);
                chapo[i] = view.findViewById(R.id.item_chapo);
                read[i] = view.findViewById(R.id.item_read);
                touch[i] = view.findViewById(R.id.item_touch);
                touch[i].setOnClickListener(onArticleItemClick);
            }
        }

        public TextView[] getTitle() {
            return title;
        }
    }

    public class BlockViewHolder extends BaseArticleViewHolder {

        /**
         * nbArticles may be at most 4, since only four slot ids exist, and a larger value throws
         * ArrayIndexOutOfBoundsException.
         */
        BlockViewHolder(View itemView, int nbArticles) {
            super(itemView);
            rootView = new View[nbArticles];
            picture = new ImageView[nbArticles];
            icon = new ImageView[nbArticles];
            progress = new View[nbArticles];
            title = new TextView[nbArticles];
            chapo = new TextView[nbArticles];
            read = new View[nbArticles];
            touch = new View[nbArticles];
            final int[] ids = {R.id.item_1, R.id.item_2, R.id.item_3, R.id.item_4};
            for (int i = 0; i < nbArticles; i++) {
                setView(itemView.findViewById(ids[i]), i);
            }
        }
    }

    /**
     * Slots past the block's item count are made INVISIBLE rather than GONE, so they keep their
     * space and the row layout stays aligned. Example: a 4-slot holder with a 3-item block hides
     * slot 3. The slot's views must be non-null, except chapo, which is optional.
     */
    void displayArticle(BaseArticleViewHolder holder, Block block, int index, String size, int width, int height) {
        if (index >= block.mItems.size()) {
            holder.rootView[index].setVisibility(View.INVISIBLE);
        } else {
            holder.rootView[index].setVisibility(View.VISIBLE);
            Article article = block.getArticle(index);
            // The click listener reads this tag to know which article was tapped.
            holder.touch[index].setTag(R.id.key_article, article);
            holder.title[index].setText(article.mTitle);
            if (holder.chapo[index] != null) {
                holder.chapo[index].setText(article.mLead);
            }
            displayImage(article, holder.picture[index], holder.progress[index], size, width, height);
            // The read marker is set on every bind, so a recycled slot does not keep the previous
            // article's state.
            holder.read[index].setVisibility(article.isRead() ? View.VISIBLE : View.GONE);
            int iconResource = article.getIconResource();
            // -1 from getIconResource means the article has no icon.
            if (iconResource != -1) {
                holder.icon[index].setVisibility(View.VISIBLE);
                holder.icon[index].setImageResource(iconResource);
            } else {
                holder.icon[index].setVisibility(View.GONE);
            }
        }
    }

    /**
     * The progress view is shown first and hidden only from Glide's callbacks. With a null article
     * or a null URL no request starts, so the progress view stays visible. The "crop_top" setting
     * chooses between the dynamic-crop and the fill URL builder.
     */
    void displayImage(Article article, ImageView iv, @Nullable View progress, String size, int width, int height) {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        if (article != null) {
            String imageUrl;
            if (App.getInstance().getIntValue("crop_top") == 1) {
                imageUrl = article.getLeadImageUrlDynamiqueCrop(size, width, height);
            } else {
                imageUrl = article.getLeadImageUrlFill(size, width, height);
            }
            if (imageUrl != null) {
                // img_default is displayed if the load fails.
                RequestOptions requestOptions = new RequestOptions().error(R.drawable.img_default);
                Glide.with(iv.getContext())
                        .load(imageUrl)
                        .apply(requestOptions)
                        .transition(new DrawableTransitionOptions().crossFade())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (progress != null) {
                                    progress.setVisibility(View.GONE);
                                }
                                // Returning false lets Glide go on with its default handling, so
                                // the error drawable is still applied.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (progress != null) {
                                    progress.setVisibility(View.GONE);
                                }
                                // Returning false lets Glide put the loaded drawable into the
                                // ImageView itself.
                                return false;
                            }
                        })
                        .into(iv);
            }
        }
    }

    /**
     * Builds one tile per block item. Each tile is sizeItem pixels square: 210 dp on tablets and
     * 150 dp otherwise, converted to pixels.
     */
    void addImageToGallery(GalleryViewHolder holder, Block block, String size, int width, int height) {
        // Holders are recycled, so the previous block's tiles are removed before the new ones are
        // added.
        holder.galleryView.removeAllViews();
        holder.galleryView.setBackgroundColor(Color.WHITE);
        int sizeItem = UITools.getPixelDensity(mContext, Constant.IS_TABLET ? 210 : 150);
        for (int i = 0; i < block.mItems.size(); i++) {
            // Add image
            Article article = block.getArticle(i);
            String imageUrl;
            // Same URL choice as displayImage, driven by the "crop_top" setting.
            if (App.getInstance().getIntValue("crop_top") == 1) {
                imageUrl = article.getLeadImageUrlDynamiqueCrop(size, width, height);
            } else {
                imageUrl = article.getLeadImageUrlFill(size, width, height);
            }

            ViewGroup item = (ViewGroup) View.inflate(mContext, R.layout.item_gallery, null);

            View gradient = item.findViewById(R.id.item_gradient);

            ImageView cornerTL = item.findViewById(R.id.item_corner_tl);
            ImageView cornerTR = item.findViewById(R.id.item_corner_tr);
            ImageView cornerBL = item.findViewById(R.id.item_corner_bl);
            ImageView cornerBR = item.findViewById(R.id.item_corner_br);
            // All corners start hidden and the position checks below reveal some of them. Nothing
            // is revealed when the URL is null.
            cornerTL.setVisibility(View.INVISIBLE);
            cornerTR.setVisibility(View.INVISIBLE);
            cornerBL.setVisibility(View.INVISIBLE);
            cornerBR.setVisibility(View.INVISIBLE);

            ImageView picture = item.findViewById(R.id.item_picture);
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .error(R.drawable.img_default);
            if (imageUrl != null) {
                // The first tile shows the left corners and the last tile shows the right corners.
                // A one-item block takes only the first branch, so it gets left corners alone.
                // Middle tiles get the gradient background and a cross-fade instead.
                if (i == 0) { // first
                    cornerTL.setVisibility(View.VISIBLE);
                    cornerBL.setVisibility(View.VISIBLE);
                    Glide.with(mContext)
                            .load(imageUrl)
                            .apply(requestOptions)
                            .into(picture);
                } else if (i == block.mItems.size() - 1) { // last
                    cornerTR.setVisibility(View.VISIBLE);
                    cornerBR.setVisibility(View.VISIBLE);
                    Glide.with(mContext)
                            .load(imageUrl)
                            .apply(requestOptions)
                            .into(picture);
                } else { // center
                    gradient.setBackgroundResource(R.drawable.bg_gradient);
                    Glide.with(mContext)
                            .load(imageUrl)
                            .apply(requestOptions)
                            .transition(new DrawableTransitionOptions().crossFade())
                            .into(picture);
                }
            }
            // Add title
            TextView title = item.findViewById(R.id.item_title);
            title.setText(article.mTitle);
            // Add icon
            ImageView icon = item.findViewById(R.id.item_icon);
            int iconResource = article.getIconResource();
            if (iconResource != -1) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(iconResource);
            } else {
                icon.setVisibility(View.GONE);
            }
            View read = item.findViewById(R.id.item_read);
            read.setVisibility(article.isRead() ? View.VISIBLE : View.GONE);

            // Add touch listener
            View touch = item.findViewById(R.id.item_touch);
            touch.setOnClickListener(onArticleItemClick);
            // Same tag key the shared click listener reads.
            touch.setTag(R.id.key_article, article);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(sizeItem, sizeItem);
            holder.galleryView.addView(item, layoutParams);
        }
    }

}
