/*
 * A base RecyclerView adapter for publishers. Subclasses implement the melsadex-prefixed methods,
 * and the final on* hooks that BaseRecyclerViewAdapter calls forward to them one to one. Because
 * those hooks are final, the melsadex* methods are the only extension points. Of the four data-set
 * notification methods, only notifyDataSetChangedDelegated acts, by calling RecyclerView's
 * notifyDataSetChanged. All item-level notification hooks are empty.
 */
package tv.melsadex.sdk.publisher;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import tv.melsadex.sdk.adContainer.adapter.BaseRecyclerViewAdapter;

abstract public class MelsadexRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends BaseRecyclerViewAdapter<VH> {
    public static final String LOG_TAG = "MelsadexRecyclerViewAd";

    // MelsadexRecyclerViewAdapter methods

    public abstract int melsadexGetItemCount();

    /**
     * Default NO_ID means no stable ids unless a subclass overrides this.
     */
    public long melsadexGetItemId(int position) {
        return RecyclerView.NO_ID;
    }

    /**
     * Default gives every position view type 0; override to supply several types.
     */
    public int melsadexGetItemViewType(int position) {
        return 0;
    }

    public abstract VH melsadexOnCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void melsadexOnBindViewHolder(VH holder, int position);

    /**
     * Empty by default; override to react when a holder's view is attached or, below, detached.
     */
    public void melsadexOnViewAttachedToWindow(VH holder) {
    }

    public void melsadexOnViewDetachedFromWindow(VH holder) {
    }

    // Final methods

    /**
     * Delegates to {@link RecyclerView.Adapter#notifyDataSetChanged()}.
     */
    @Override
    public final void notifyDataSetChangedDelegated() {
        // Triggers RecyclerView's full refresh of all bound items.
        this.notifyDataSetChanged();
    }

    /**
     * Does nothing for a RecyclerView adapter.
     */
    @Override
    public final void notifyDataSetInvalidatedDelegated() {
    }

    /**
     * Does nothing for a RecyclerView adapter.
     */
    @Override
    public final void melsadexNotifyDataSetChanged() {
    }

    /**
     * Does nothing for a RecyclerView adapter.
     */
    @Override
    public final void melsadexNotifyDataSetInvalidated() {
    }

    // Dynamic update methods (tv.melsadex.sdk.adContainer.adapter.BaseRecyclerViewAdapter), ignored here

    @Override
    public final void onNotifyItemRangeChanged(int positionStart, int itemCount) {
    }

    @Override
    public final void onNotifyItemMoved(int fromPosition, int toPosition) {
    }

    @Override
    public final void onNotifyItemInserted(int position) {
    }

    @Override
    public final void onNotifyItemRangeInserted(int positionStart, int itemCount) {
    }

    @Override
    public final void onNotifyItemRemoved(int position) {
    }

    @Override
    public final void onNotifyItemRangeRemoved(int positionStart, int itemCount) {
    }

    @Override
    public final void onNotifyItemChanged(int position) {
    }

    // Delegation to the melsadex* methods

    @Override
    public final long onGetItemId(int position) {
        return melsadexGetItemId(position);
    }

    @Override
    public final int onGetItemCount() {
        return melsadexGetItemCount();
    }

    @Override
    public final int onGetItemViewType(int position) {
        return melsadexGetItemViewType(position);
    }

    @Override
    public final void onOnViewAttachedToWindow(VH holder) {
        melsadexOnViewAttachedToWindow(holder);
    }

    @Override
    public final void onOnViewDetachedFromWindow(VH holder) {
        melsadexOnViewDetachedFromWindow(holder);
    }

    @Override
    public final VH onOnCreateViewHolder(ViewGroup parent, int viewType) {
        return melsadexOnCreateViewHolder(parent, viewType);
    }

    @Override
    public final void onOnBindViewHolder(VH holder, int position) {
        // Position and holder reach the subclass exactly as the base adapter passed them; no
        // change is made here.
        melsadexOnBindViewHolder(holder, position);
    }
}
