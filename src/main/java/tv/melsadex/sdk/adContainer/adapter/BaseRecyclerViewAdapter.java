/*
 * Wraps a RecyclerView adapter's item list so that one extra ad row appears at adPosition. It does
 * this by translating between adapter positions, which count the ad row, and delegate positions,
 * which do not. Every item query and view callback checks adPosition: rows before it pass through,
 * the ad row is handled here with MELSADEX_VH_TYPE and the inner ViewHolder, and rows after it are
 * shifted down by one before they reach the subclass's on* hooks. The melsadexNotify* methods take
 * changes in delegate positions, emit matching notifications for this adapter, keep adPosition in
 * step and report the new ad position to the AdMovedListener. While adPosition is null, calls are
 * forwarded unchanged and no ad row exists.
 */
package tv.melsadex.sdk.adContainer.adapter;

import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.sdk.adContainer.AdMovedListener;
import tv.melsadex.sdk.adContainer.ExpandableAdapterAdContainer;
import tv.melsadex.sdk.adContent.views.AdapterAdContentView;
import tv.melsadex.utils.MelsadexRes;

/**
 * Base adapter that inserts an ad view at a given position among the items it exposes
 */
public abstract class BaseRecyclerViewAdapter<VH extends RecyclerView.ViewHolder>
      extends RecyclerView.Adapter<VH> implements MelsadexAdapter, MelsadexNotify {

   /**
    * View type returned for the ad row and checked in onCreateViewHolder; a subclass must never
    * return this value from onGetItemViewType, or its rows would be inflated as ad views.
    */
   public static final int MELSADEX_VH_TYPE = 19101991;
   /**
    * Null means no ad row: getItemCount adds nothing and every position is passed to the hooks as
    * is. Once set, it is the ad row's index in adapter space.
    */
   @Nullable
   private Integer adPosition;
   /**
    * Receives the layout listener of the ad view and the delayed animation-finished callbacks; it
    * must be set before either of those runs.
    */
   private ExpandableAdapterAdContainer adContainer;
   /**
    * Set true when the ad ViewHolder is attached to the window and false when it is detached, so
    * it reflects only the attach state of the ad row.
    */
   private boolean adVisible;
   /**
    * Set from outside; while false, the ad view is collapsed to a height of 1 each time it is
    * bound.
    */
   private boolean adInserted;

   /**
    * Optional; notifyAdMoved skips the call while it is null.
    */
   private AdMovedListener adMovedListener;

   /**
    * @param adPosition position in the list where the ad should be displayed
    */
   @Override
   public final void setAdPosition(int adPosition) {
      this.adPosition = adPosition;
   }

   /**
    * Will set the adContainer
    *
    * @param pAdContainer the ad container
    */
   @Override
   public final void setAdContainer(ExpandableAdapterAdContainer pAdContainer) {
      adContainer = pAdContainer;
   }

   @Override
   public final boolean isAdVisible() {
      return adVisible;
   }

   @Override
   public final void setAdInserted(boolean adInserted) {
      this.adInserted = adInserted;
   }

   @Override
   public final boolean isAdInserted() {
      return adInserted;
   }

   @Override
   public final void onBindListViewNativeVideoLayout(AdapterAdContentView v) {
      // When the ad is not yet inserted, the row keeps a height of 1 instead of 0, so it is still
      // laid out and can report layout changes to the container.
      if (adInserted) {
         ConsoleLog.d("BaseRecyclerViewAdapter", "Ad inserted");
      } else {
         ConsoleLog.d("BaseRecyclerViewAdapter", "Ad Not inserted, setting default height");
         v.getLayoutParams().height = 1;
         v.requestLayout();
      }

      // Runs on every bind, so the current adContainer is attached even if it was set after the
      // view was first created.
      v.setLayoutListener(adContainer, true);
   }

   @Override
   public int getMelsadexAdapterPosition(Object viewHolder) {
      // Any other object yields 0, which cannot be told apart from a real first position.
      if (!(viewHolder instanceof RecyclerView.ViewHolder)) {
         ConsoleLog.w(
               "BaseRecyclerViewAdapter", "Calling getMelsadexAdapterPosition(...) without an instance of RecyclerView.ViewHolder."
         );
         return 0;
      }
      RecyclerView.ViewHolder vh = (RecyclerView.ViewHolder) viewHolder;
      if (adPosition == null) {
         return vh.getAdapterPosition();
      }
      int internalPosition = vh.getAdapterPosition();
      // Converts an adapter position to a delegate position. For example, with the ad at 3,
      // adapter position 5 gives delegate position 4, while positions 0 to 3 are returned
      // unchanged.
      if (internalPosition > adPosition) {
         return internalPosition - 1;
      }
      return internalPosition;
   }

   @Override
   public final void melsadexNotifyItemInserted(int position) {
      if (adPosition == null) {
         onNotifyItemInserted(position);
         return;
      }
      // An insertion at or before the ad lands above it, so the ad moves down a row. An insertion
      // after it needs the adapter index, which is one past the delegate index.
      if (adPosition >= position) {
         this.notifyItemInserted(position);
         adPosition++;
      } else {
         this.notifyItemInserted(position + 1);
      }
      notifyAdMoved(adPosition);
      onNotifyItemInserted(position);
   }

   @Override
   public final void melsadexNotifyItemRangeInserted(int positionStart, int itemCount) {
      if (adPosition == null) {
         onNotifyItemRangeInserted(positionStart, itemCount);
         return;
      }
      // With the ad at 5 and 3 items inserted at 2, the notification covers 2..4 and the ad moves
      // to 8. Inserted at 6 instead, they are notified at adapter position 7 and the ad stays at
      // 5.
      if (adPosition >= positionStart) {
         this.notifyItemRangeInserted(positionStart, itemCount);
         adPosition += itemCount;
      } else {
         this.notifyItemRangeInserted(positionStart + 1, itemCount);
      }
      notifyAdMoved(adPosition);
      onNotifyItemRangeInserted(positionStart, itemCount);
   }

   @Override
   public final void melsadexNotifyItemRemoved(int position) {
      if (adPosition == null) {
         onNotifyItemRemoved(position);
         return;
      }
      // A removed item at or after the ad sits one row lower in adapter space, so its position is
      // bumped. A removed item above the ad pulls the ad up by one.
      if (adPosition <= position) {
         position++;
      } else {
         adPosition--;
      }
      this.notifyItemRemoved(position);
      notifyAdMoved(adPosition);
      onNotifyItemRemoved(position);
   }

   @Override
   public final void melsadexNotifyItemRangeRemoved(int positionStart, int itemCount) {
      if (adPosition == null) {
         onNotifyItemRangeRemoved(positionStart, itemCount);
      } else {
         int nextSectionStart;
         // The check is strict on the lower bound. An ad at exactly positionStart sits before the
         // first removed item, so it takes the last branch and the range is shifted by one.
         boolean adInRange = adPosition > positionStart && adPosition <= positionStart + itemCount - 1;
         if (adInRange) {
            // The range is split around the ad. With the ad at 5, positionStart 3 and itemCount 4,
            // rows 3 and 4 are removed first, which brings the ad to 3; then 2 rows from 4 are
            // removed, which are delegate items 5 and 6.
            nextSectionStart = (adPosition - positionStart);
            notifyItemRangeRemoved(positionStart, nextSectionStart);
            notifyItemRangeRemoved(positionStart + 1, itemCount - nextSectionStart);
            // shift ad
            onNotifyItemRangeRemoved(1 + adPosition, itemCount - nextSectionStart);
            adPosition = positionStart;
            itemCount = nextSectionStart;
         } else if (adPosition > positionStart + itemCount - 1) {
            notifyItemRangeRemoved(positionStart, itemCount);
            adPosition -= itemCount;
         } else {
            positionStart++;
            notifyItemRangeRemoved(positionStart, itemCount);
         }
         notifyAdMoved(adPosition);
         onNotifyItemRangeRemoved(positionStart, itemCount);
      }
   }

   @Override
   public final void melsadexNotifyItemMoved(int fromPosition, int toPosition) {
      if (adPosition == null) {
         onNotifyItemMoved(fromPosition, toPosition);
         return;
      }
      // The ad is in range when it lies between the two positions. A move across it shifts the ad
      // one row toward fromPosition.
      boolean adInRange =
            (adPosition > fromPosition && adPosition <= toPosition)
                  ||
                  (adPosition <= fromPosition && adPosition >= toPosition);
      // Each delegate position at or after the ad is bumped into adapter space. With the ad at 4,
      // a move from 2 to 6 becomes 2 to 7 and the ad ends at 3; a move from 6 to 2 becomes 7 to 2
      // and the ad ends at 5.
      int realFromPosition = (adPosition <= fromPosition) ? fromPosition + 1 : fromPosition;
      int realToPosition = (adPosition <= toPosition) ? toPosition + 1 : toPosition;

      if (adInRange && fromPosition < adPosition) {
         adPosition--;
      } else if (adInRange) {
         adPosition++;
      }

      this.notifyItemMoved(realFromPosition, realToPosition);
      notifyAdMoved(adPosition);
      onNotifyItemMoved(realFromPosition, realToPosition);
   }

   @Override
   public final void melsadexNotifyItemRangeChanged(int positionStart, int itemCount) {
      if (adPosition == null) {
         onNotifyItemRangeChanged(positionStart, itemCount);
      } else {
         // An ad strictly inside the range is skipped by notifying two ranges. With the ad at 5,
         // positionStart 3 and itemCount 4, rows 3..4 and 6..7 are notified, and 6..7 are delegate
         // items 5..6.
         boolean adInRange = adPosition > positionStart && adPosition <= positionStart + itemCount - 1;
         if (adInRange) {
            this.notifyItemRangeChanged(positionStart, adPosition - positionStart);
            this.notifyItemRangeChanged(adPosition + 1, (positionStart + itemCount) - adPosition - 1 + 1);
         } else if (adPosition > positionStart + itemCount - 1) {
            this.notifyItemRangeChanged(positionStart, itemCount);
         } else {
            this.notifyItemRangeChanged(positionStart + 1, itemCount);
         }
         onNotifyItemRangeChanged(positionStart, itemCount);
      }
   }

   @Override
   public final void melsadexNotifyItemChanged(int position) {
      if (adPosition == null) {
         onNotifyItemChanged(position);
      } else {
         // The adPosition field is not changed here, because an update does not move any row.
         if (adPosition <= position) {
            this.notifyItemChanged(position + 1);
         } else {
            this.notifyItemChanged(position);
         }
         onNotifyItemChanged(position);
      }
   }

   @Override
   public void melsadexNotifyRemoveAnimationFinished(long animDuration) {
      // The no-argument Handler binds to the calling thread's Looper, so this must be called on a
      // thread that has one, usually the main thread. The container callback runs there after
      // animDuration milliseconds.
      new Handler().postDelayed(new Runnable() {
         @Override
         public void run() {
            adContainer.onVisibilityChanged();
         }
      }, animDuration);
   }

   @Override
   public void melsadexNotifyAddAnimationFinished(long animDuration) {
      new Handler().postDelayed(new Runnable() {
         @Override
         public void run() {
            adContainer.onVisibilityChanged();
         }
      }, animDuration);
   }

   @Override
   public void melsadexNotifyMoveAnimationFinished(long animDuration) {
      new Handler().postDelayed(new Runnable() {
         @Override
         public void run() {
            adContainer.onVisibilityChanged();
         }
      }, animDuration);
   }

   @Override
   public final VH onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
      // The layout is looked up by name at run time; its root must be an AdapterAdContentView
      // because the inner ViewHolder casts it.
      if (viewType == MELSADEX_VH_TYPE) {
         View melsadexView = LayoutInflater.from(viewGroup.getContext()).inflate(
               MelsadexRes.getResId(viewGroup.getContext(), "layout", "melsadex_ad_view_adapter"), viewGroup, false
         );
         // The cast to VH is unchecked. Callers of the hooks may therefore receive this inner
         // ViewHolder typed as VH.
         return (VH) new ViewHolder(melsadexView);
      }
      return this.onOnCreateViewHolder(viewGroup, viewType);
   }

   @Override
   public final void onBindViewHolder(VH holder, int position) {
      if (adPosition == null) {
         onOnBindViewHolder(holder, position);
      } else {
         if (position == adPosition) {
            // An ad row bound with any other holder type is left unbound.
            if (holder instanceof BaseRecyclerViewAdapter.ViewHolder) {
               ViewHolder vh = (ViewHolder) holder;
               onBindListViewNativeVideoLayout(vh.adContentView);
            }
         } else if (position < adPosition) {
            // Rows above the ad keep their index; rows below it are passed to the subclass one
            // lower, so the subclass never sees the ad row.
            onOnBindViewHolder(holder, position);
         } else {
            onOnBindViewHolder(holder, position - 1);
         }
      }
   }

   @Override
   public final long getItemId(int position) {
      if (adPosition == null) {
         return onGetItemId(position);
      } else {
         // The ad row's id is its own position, so it can match an id the delegate returns for
         // another row if the delegate uses small integer ids.
         return (position > adPosition)
               ? onGetItemId(position - 1)
               : (position == adPosition) ? position : onGetItemId(position);
      }
   }

   @Override
   public final int getItemViewType(int position) {
      if (adPosition == null) {
         return onGetItemViewType(position);
      } else {
         return (position > adPosition)
                  ? onGetItemViewType(position - 1)
                  : (position == adPosition) ? MELSADEX_VH_TYPE : onGetItemViewType(position);
      }
   }

   @Override
   public final void onViewAttachedToWindow(VH holder) {
      // Attach events of the ad holder skip the superclass call but still reach
      // onOnViewAttachedToWindow, so the hook also sees the ad holder.
      if (holder instanceof BaseRecyclerViewAdapter.ViewHolder) {
         adVisible = true;
      } else {
         super.onViewAttachedToWindow(holder);
      }
      onOnViewAttachedToWindow(holder);
   }

   @Override
   public final void onViewDetachedFromWindow(VH holder) {
      if (holder instanceof BaseRecyclerViewAdapter.ViewHolder) {
         ViewHolder vh = (ViewHolder) holder;
         // Stops any running animation on the ad view before adVisible is cleared.
         vh.adContentView.clearAnimation();
         ConsoleLog.d("BaseRecyclerViewAdapter", "onViewDetachedFromWindow");
         adVisible = false;
      } else {
         super.onViewDetachedFromWindow(holder);
      }
      onOnViewDetachedFromWindow(holder);
   }

   @Override
   public final int getItemCount() {
      if (adPosition == null) {
         return onGetItemCount();
      } else {
         // The ad row adds exactly one row once a position is set, even while the ad is not
         // inserted; it is then only collapsed to a height of 1.
         return this.onGetItemCount() + 1;
      }
   }

   /**
    * Notifies that the data set changed.
    */
   @Override
   public abstract void notifyDataSetChangedDelegated();

   /**
    * Notifies that the data set was invalidated.
    */
   @Override
   public abstract void notifyDataSetInvalidatedDelegated();

   /**
    * Same as {@link RecyclerView.Adapter#getItemCount}
    */
   public abstract int onGetItemCount();

   /**
    * Same as {@link RecyclerView.Adapter#getItemId}
    */
   public abstract long onGetItemId(int position);

   /**
    * Same as {@link RecyclerView.Adapter#getItemViewType}
    */
   public abstract int onGetItemViewType(int position);

   /*
    * Same as {@link RecyclerView.Adapter#notifyItemChanged}
    */
   public abstract void onNotifyItemChanged(int position);

   /*
    * Same as {@link RecyclerView.Adapter#notifyItemInserted}
    */
   public abstract void onNotifyItemInserted(int position);

   /*
    * Same as {@link RecyclerView.Adapter#notifyItemRangeInserted}
    */
   public abstract void onNotifyItemRangeInserted(int positionStart, int itemCount);

   /*
    * Same as {@link RecyclerView.Adapter#notifyItemRemoved}
    */
   public abstract void onNotifyItemRemoved(int position);

   /*
    * Same as {@link RecyclerView.Adapter#notifyItemRangeRemoved}
    */
   public abstract void onNotifyItemRangeRemoved(int positionStart, int itemCount);

   /*
    * Same as {@link RecyclerView.Adapter#notifyItemMoved}
    */
   public abstract void onNotifyItemMoved(int fromPosition, int toPosition);

   /*
    * Same as {@link RecyclerView.Adapter#notifyItemRangeChanged}
    */
   public abstract void onNotifyItemRangeChanged(int positionStart, int itemCount);

   /*
    * Same as {@link RecyclerView.Adapter#onCreateViewHolder}
    */
   public abstract VH onOnCreateViewHolder(final ViewGroup viewGroup, int viewType);

   /*
    * Same as {@link RecyclerView.Adapter#onBindViewHolder}
    */
   public abstract void onOnBindViewHolder(VH holder, int position);


   /*
    * Same as {@link RecyclerView.Adapter#onViewAttachedToWindow}
    */
   public abstract void onOnViewAttachedToWindow(VH holder);

   /**
    * Same as {@link RecyclerView.Adapter#onViewDetachedFromWindow}
    */
   public abstract void onOnViewDetachedFromWindow(VH holder);

   public final void setAdMovedListener(AdMovedListener adMovedListener) {
      this.adMovedListener = adMovedListener;
   }

   /**
    * Sends the ad's adapter position after each structural change; the changed-range methods do
    * not call it because they never move the ad.
    */
   private void notifyAdMoved(int newPosition) {
      if (adMovedListener != null) {
         adMovedListener.onAdMoved(newPosition);
      }
   }

   /**
    * Non-static, so each holder belongs to the adapter instance that created it; instanceof checks
    * on it recognise the ad row throughout the adapter.
    */
   public class ViewHolder extends RecyclerView.ViewHolder {

      AdapterAdContentView adContentView;

      public ViewHolder(View v) {
         super(v);
         // Throws ClassCastException if the inflated root is not an AdapterAdContentView.
         adContentView = (AdapterAdContentView) v;
      }
   }
}
