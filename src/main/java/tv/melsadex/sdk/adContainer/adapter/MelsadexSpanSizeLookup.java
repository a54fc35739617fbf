/*
 * Keeps GridLayoutManager spans correct when an ad row is inserted into a grid. The ad row spans
 * the full width, and every other position is shifted past the ad before being passed to the
 * wrapped lookup. adPosition must track the adapter's ad row through setAdPosition, or rows after
 * the ad get the wrong spans.
 */
package tv.melsadex.sdk.adContainer.adapter;

import android.support.v7.widget.GridLayoutManager;

public class MelsadexSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
   private GridLayoutManager.SpanSizeLookup delegate;
   private int adPosition;
   private GridLayoutManager layoutManager;

   public MelsadexSpanSizeLookup(
         GridLayoutManager layoutManager,
         GridLayoutManager.SpanSizeLookup delegate,
         int adPosition) {
      this.delegate = delegate;
      this.adPosition = adPosition;
      this.layoutManager = layoutManager;
   }

   @Override
   public int getSpanSize(int position) {
      // With a span count of 3 and the ad at 4, position 4 spans all 3 columns, position 6 uses
      // the delegate's size for item 5 and position 2 uses the delegate's size for item 2.
      return (adPosition == position) ? layoutManager.getSpanCount()
            : (adPosition < position) ? delegate.getSpanSize(position - 1) : delegate.getSpanSize(position);
   }

   @Override
   public void setSpanIndexCacheEnabled(boolean cacheSpanIndices) {
      delegate.setSpanIndexCacheEnabled(cacheSpanIndices);
   }

   @Override
   public void invalidateSpanIndexCache() {
      delegate.invalidateSpanIndexCache();
   }

   @Override
   public boolean isSpanIndexCacheEnabled() {
      return delegate.isSpanIndexCacheEnabled();
   }

   @Override
   public int getSpanIndex(int position, int spanCount) {
      // The ad row's index comes from the base-class calculation, which calls getSpanSize on this
      // lookup; all other positions are shifted past the ad as in getSpanSize.
      return (position == adPosition)
            ? super.getSpanIndex(position, spanCount)
            : (position > adPosition)
                  ? delegate.getSpanIndex(position - 1, spanCount)
                  : delegate.getSpanIndex(position, spanCount);
   }

   @Override
   public int getSpanGroupIndex(int position, int spanCount) {
      // The ad row and every later position take their row from the base-class calculation, which
      // calls getSpanSize on this lookup; earlier positions use the delegate directly.
      return (position >= adPosition)
            ? super.getSpanGroupIndex(position, spanCount)
            : delegate.getSpanGroupIndex(position, spanCount);
   }

   /**
    * This does not clear any span cache, so the caller must invalidate cached spans after moving
    * the ad.
    */
   public void setAdPosition(int position) {
      adPosition = position;
   }
}
