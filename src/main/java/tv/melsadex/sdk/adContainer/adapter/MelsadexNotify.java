/*
 * Lists the change notifications an ad-aware adapter accepts in content positions, which exclude
 * the ad row, plus callbacks for when item animations end. An implementation turns each one into
 * notifications shifted around the ad row.
 */
package tv.melsadex.sdk.adContainer.adapter;

public interface MelsadexNotify {
   /**
    * Implementations may ignore this; DecoratedRecyclerViewAdapter does.
    */
   void melsadexNotifyDataSetChanged();

   void melsadexNotifyDataSetInvalidated();

   /**
    * The position counts only content items, not the ad row.
    */
   void melsadexNotifyItemInserted(int position);

   void melsadexNotifyItemRangeInserted(int positionStart, int itemCount);

   void melsadexNotifyItemRemoved(int position);

   void melsadexNotifyItemRangeRemoved(int positionStart, int itemCount);

   void melsadexNotifyItemMoved(int fromPosition, int toPosition);

   void melsadexNotifyItemRangeChanged(int positionStart, int itemCount);

   void melsadexNotifyItemChanged(int position);

   /**
    * animDuration is the delay before the container's animation-finished callback runs.
    */
   void melsadexNotifyRemoveAnimationFinished(long animDuration);

   void melsadexNotifyAddAnimationFinished(long animDuration);

   void melsadexNotifyMoveAnimationFinished(long animDuration);
}
