/*
 * Wraps a ListView BaseAdapter so that a single ad view occupies row adPosition, shifting every
 * wrapped row after it down by one. The ad view is inflated once and reused: getView returns it
 * for the ad row and hides it from the wrapped adapter's recycling. Visibility comes from the
 * ListView's first and last visible positions. While the ad is inserted but off-screen, fetching
 * any other row tells the container the ad is not visible. Observer registration, section indexing
 * and most item flags are forwarded to the wrapped adapter.
 */
package tv.melsadex.sdk.adContainer.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.sdk.adContainer.ExpandableAdapterAdContainer;
import tv.melsadex.sdk.adContent.views.AdContentView;
import tv.melsadex.sdk.adContent.views.AdapterAdContentView;
import tv.melsadex.utils.MelsadexRes;

public class MelsadexListViewAdapter extends BaseAdapter implements SectionIndexer, MelsadexAdapter {
   @NonNull
   private final BaseAdapter wrappedAdapter;
   /**
    * Holds the single ad view reused for every request of the ad row; it is recreated only if it
    * is null.
    */
   @Nullable
   private AdapterAdContentView adView;
   private Context context;
   /**
    * A plain int with no unset state, so the ad row is at 0 until setAdPosition is called, and
    * getCount always adds one row.
    */
   private int adPosition;
   private ExpandableAdapterAdContainer adContainer;
   private boolean adInserted;
   /**
    * Used only to read the visible row range in isAdVisible.
    */
   private ListView listView;
   private LayoutInflater inflater;

   public MelsadexListViewAdapter(@NonNull Context context, @NonNull BaseAdapter wrappedAdapter, ListView parent) {
      this.context = context;
      this.wrappedAdapter = wrappedAdapter;
      listView = parent;
      inflater = LayoutInflater.from(context);
      adInserted = false;
      // The ad view is inflated without a parent, so it has no layout params until
      // onBindListViewNativeVideoLayout sets AbsListView params.
      adView = (AdapterAdContentView) inflater.inflate(
            MelsadexRes.getResId(context, "layout", "melsadex_ad_view_adapter"), null
      );
      if (adView != null) {
         adView.setId(MelsadexRes.getResId(context, "id", "melsadex_NativeVideoLayout"));
      }
      // At this point adContainer is still null; getView rebinds the view on each request for the
      // ad row, which passes the container set later.
      onBindListViewNativeVideoLayout(adView);
   }

   /**
    * @param adPosition position in the list where the ad should be displayed
    */
   @Override
   public void setAdPosition(int adPosition) {
      this.adPosition = adPosition;
   }

   /**
    * Will set the adContainer
    *
    * @param pAdContainer the ad container
    */
   @Override
   public void setAdContainer(ExpandableAdapterAdContainer pAdContainer) {
      adContainer = pAdContainer;
   }

   @Override
   public int getCount() {
      return wrappedAdapter.getCount() + 1;
   }

   @Override
   public Object getItem(int position) {
      if (position == adPosition) {
         // The ad row has no data item, so a boxed -1 stands in for it; callers must not cast it
         // to the wrapped adapter's item type.
         return -1;
      } else {
         return (position > adPosition) ? wrappedAdapter.getItem(position - 1) : wrappedAdapter.getItem(position);
      }
   }

   @Override
   public long getItemId(int position) {
      // Maps the same way as getItem; the ad row's id is its own position.
      return (position > adPosition)
            ? wrappedAdapter.getItemId(position - 1)
            : (position == adPosition) ? position : wrappedAdapter.getItemId(position);
   }

   @NonNull
   @Override
   public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
      if (position == adPosition) {
         if (adView == null) {
            adView = (AdapterAdContentView) inflater.inflate(
                  MelsadexRes.getResId(context, "layout", "melsadex_ad_view_adapter"), null
            );
            adView.setId(MelsadexRes.getResId(context, "id", "melsadex_NativeVideoLayout"));
         }
         // Rebinding on every request keeps the collapsed height and the container listener in
         // step with adInserted and adContainer.
         onBindListViewNativeVideoLayout(adView);

         return adView;
      } else {
         if (position > adPosition) {
            position = position - 1;
         }
         // This runs for every non-ad row fetched while the ad is inserted but outside the visible
         // range, so the container may be notified many times during a scroll.
         if (adContainer != null && !isAdVisible() && adInserted) {
            adContainer.onViewDetached(null);
         }

         // A recycled ad view is never handed to the wrapped adapter; it receives null instead and
         // inflates a fresh row.
         return (convertView instanceof AdContentView)
               ? wrappedAdapter.getView(position, null, parent)
               : wrappedAdapter.getView(position, convertView, parent);
      }
   }

   /**
    * Is the Ad view is currently visible in the current list / screen
    *
    * @return true is visible
    */
   @Override
   public boolean isAdVisible() {
      int firstPosition = listView.getFirstVisiblePosition();
      int lastPosition = listView.getLastVisiblePosition();
      // Compares the stored position with the ListView's visible range. For example, rows 2..8
      // visible with the ad at 5 gives true, and the ad at 9 gives false.
      return adPosition >= firstPosition && adPosition <= lastPosition;
   }

   /**
    * Sets the Ad status if the adContainer detected it as inserted or not
    *
    * @param adInserted true is inserted
    */
   @Override
   public void setAdInserted(boolean adInserted) {
      this.adInserted = adInserted;
   }

   /**
    * Is the Ad has been inserted in the current ListView
    *
    * @return true is inserted
    */
   @Override
   public boolean isAdInserted() {
      return adInserted;
   }

   @Override
   public void onBindListViewNativeVideoLayout(AdapterAdContentView v) {
      if (!adInserted) {
         ConsoleLog.d("MelsadexInReadAdapter", "Ad Not inserted, setting default height");
         AbsListView.LayoutParams params = new AbsListView.LayoutParams(
               AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT
         );
         // Height 1 keeps the collapsed ad row present in the list while the ad is not inserted.
         params.height = 1;
         v.setLayoutParams(params);
         v.requestLayout();
      } else {
         ConsoleLog.d("MelsadexInReadAdapter", "Ad inserted");
      }

      v.setLayoutListener(adContainer, true);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean areAllItemsEnabled() {
      return wrappedAdapter.areAllItemsEnabled();
   }

   /**
    * {@inheritDoc}
    */
   @NonNull
   @Override
   public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
      return wrappedAdapter.getDropDownView(position, convertView, parent);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public int getItemViewType(int position) {
      if (position == adPosition) {
         return wrappedAdapter.getViewTypeCount();
      }
      return wrappedAdapter.getItemViewType(position > adPosition ? position - 1 : position);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public int getViewTypeCount() {
      // One extra type is reserved for the ad row.
      return wrappedAdapter.getViewTypeCount() + 1;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean hasStableIds() {
      return wrappedAdapter.hasStableIds();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean isEmpty() {
      return wrappedAdapter.isEmpty();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean isEnabled(int position) {
      return position == adPosition || wrappedAdapter.isEnabled(position > adPosition ? position - 1 : position);
   }

   /**
    * Calls {@link BaseAdapter#notifyDataSetChanged()} on self, then on the wrapped adapter
    * unless it is an {@link ArrayAdapter}.
    */
   @Override
   public void notifyDataSetChanged() {
      super.notifyDataSetChanged();

      if (!(wrappedAdapter instanceof ArrayAdapter)) {
         wrappedAdapter.notifyDataSetChanged();
      }
   }

   @Override
   public void notifyDataSetChangedDelegated() {
      notifyDataSetChanged();
   }

   /**
    * Calls {@link BaseAdapter#notifyDataSetInvalidated()} on the wrapped adapter.
    *
    * @see #notifyDataSetChanged()
    */
   @Override
   public void notifyDataSetInvalidated() {
      // Only the wrapped adapter is invalidated; this adapter's own observable is not notified.
      wrappedAdapter.notifyDataSetInvalidated();
   }

   @Override
   public void notifyDataSetInvalidatedDelegated() {
      notifyDataSetInvalidated();
   }

   @Override
   public int getMelsadexAdapterPosition(Object viewHolder) {
      ConsoleLog.w("MelsadexInReadAdapter", "This method is implemented only for RecyclerView.");
      return 0;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void registerDataSetObserver(@NonNull DataSetObserver observer) {
      // Observers registered on the list attach to the wrapped adapter, so they hear its
      // notifications directly.
      wrappedAdapter.registerDataSetObserver(observer);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void unregisterDataSetObserver(@NonNull DataSetObserver observer) {
      wrappedAdapter.unregisterDataSetObserver(observer);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public int getPositionForSection(int section) {
      // Positions are shifted around the ad row on the way to and from the wrapped indexer.
      // Without an indexer, every lookup returns 0.
      int wrappedPosition = wrappedAdapter instanceof SectionIndexer ? ((SectionIndexer) wrappedAdapter).getPositionForSection(section) : 0;
      return wrappedAdapter instanceof SectionIndexer && wrappedPosition >= adPosition ? wrappedPosition + 1 : wrappedPosition;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public int getSectionForPosition(int position) {
      int wrappedPosition = (position >= adPosition && position > 0) ? position - 1 : position;
      return wrappedAdapter instanceof SectionIndexer ? ((SectionIndexer) wrappedAdapter).getSectionForPosition(wrappedPosition) : 0;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   @NonNull
   public Object[] getSections() {
       // Returned when the wrapped adapter has no sections, so callers get an empty array instead
       // of null.
       Object[] objs = {};
       return wrappedAdapter instanceof SectionIndexer ? ((SectionIndexer) wrappedAdapter).getSections(): objs;
   }
}
