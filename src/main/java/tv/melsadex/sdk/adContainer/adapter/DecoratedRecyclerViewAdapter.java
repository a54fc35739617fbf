/*
 * Adapts an existing RecyclerView.Adapter to BaseRecyclerViewAdapter by forwarding every on* hook
 * to that delegate. The base class supplies the ad row and the position mapping, so the delegate
 * only ever sees its own positions. Observer registration and stable-id settings are passed
 * straight to the delegate, and the melsadexNotify data-set methods do nothing here.
 */
package tv.melsadex.sdk.adContainer.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import tv.melsadex.sdk.adContainer.ExpandableAdapterAdContainer;

public class DecoratedRecyclerViewAdapter extends BaseRecyclerViewAdapter {

   /**
    * Receives all item work. Positions given to it through the hooks have already been shifted
    * past the ad row by the base class.
    */
   @NonNull
   private final RecyclerView.Adapter<RecyclerView.ViewHolder> delegate;

   /**
    * The ad position stays null until setAdPosition is called, so until then the wrapper mirrors
    * the delegate exactly.
    */
   public DecoratedRecyclerViewAdapter(
         ExpandableAdapterAdContainer adContainer,
         @NonNull RecyclerView.Adapter<RecyclerView.ViewHolder> delegate) {
      super();
      setAdContainer(adContainer);
      this.delegate = delegate;
   }

   @Override
   public void notifyDataSetChangedDelegated() {
      // Notifies through the delegate, since observers are registered on the delegate through
      // the override below.
      delegate.notifyDataSetChanged();
   }

   @Override
   public void notifyDataSetInvalidatedDelegated() {
      //no-op
   }

   @Override
   public void onNotifyItemChanged(int position) {
      delegate.notifyItemChanged(position);
   }

   @Override
   public void onNotifyItemInserted(int position) {
      delegate.notifyItemInserted(position);
   }

   @Override
   public void onNotifyItemRangeInserted(int positionStart, int itemCount) {
      delegate.notifyItemRangeInserted(positionStart, itemCount);
   }

   @Override
   public void onNotifyItemRemoved(int position) {
      delegate.notifyItemRemoved(position);
   }

   @Override
   public void onNotifyItemRangeRemoved(int positionStart, int itemCount) {
      // Receives the start and count computed in BaseRecyclerViewAdapter, which may already have
      // been adjusted for the ad row.
      delegate.notifyItemRangeRemoved(positionStart, itemCount);
   }

   @Override
   public void onNotifyItemMoved(int fromPosition, int toPosition) {
      delegate.notifyItemMoved(fromPosition, toPosition);
   }

   @Override
   public void onNotifyItemRangeChanged(int positionStart, int itemCount) {
      delegate.notifyItemRangeChanged(positionStart, itemCount);
   }

   @Override
   public long onGetItemId(int position) {
      return delegate.getItemId(position);
   }

   @Override
   public int onGetItemCount() {
      return delegate.getItemCount();
   }

   @Override
   public int onGetItemViewType(int position) {
      return delegate.getItemViewType(position);
   }

   @Override
   public void onOnViewAttachedToWindow(RecyclerView.ViewHolder holder) {
      delegate.onViewAttachedToWindow(holder);
   }

   @Override
   public void onOnViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
      delegate.onViewDetachedFromWindow(holder);
   }

   @Override
   public RecyclerView.ViewHolder onOnCreateViewHolder(ViewGroup viewGroup, int viewType) {
      return delegate.onCreateViewHolder(viewGroup, viewType);
   }

   @Override
   public void onOnBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      delegate.onBindViewHolder(holder, position);
   }

   @Override
   public void setHasStableIds(boolean hasStableIds) {
      // Both this wrapper's flag and the delegate's flag are set.
      delegate.setHasStableIds(hasStableIds);
      super.setHasStableIds(hasStableIds);
   }

   @Override
   public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
      // RecyclerView attaches its observer to the delegate, so it hears the notifications the
      // delegate dispatches, including those triggered by the onNotify* hooks.
      delegate.registerAdapterDataObserver(observer);
   }

   @Override
   public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
      delegate.unregisterAdapterDataObserver(observer);
   }

   @Override
   public void melsadexNotifyDataSetChanged() {
      //no-op
   }

   @Override
   public void melsadexNotifyDataSetInvalidated() {
      //no-op
   }
}
