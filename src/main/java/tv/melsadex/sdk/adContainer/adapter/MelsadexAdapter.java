/*
 * Defines what an ad container needs from a list adapter that hosts an ad row. Through it the
 * container sets where the ad goes and which container drives it, records and reads whether the ad
 * is inserted or visible, rebinds the ad view, maps a holder back to a content position and
 * forwards data-set notifications. It is implemented for both RecyclerView and ListView.
 */
package tv.melsadex.sdk.adContainer.adapter;

import tv.melsadex.sdk.adContainer.ExpandableAdapterAdContainer;
import tv.melsadex.sdk.adContent.views.AdapterAdContentView;

public interface MelsadexAdapter {

   /**
    * @param adPosition position in the list where the ad should be displayed
    */
   void setAdPosition(int adPosition);

   /**
    * Will set the adContainer
    *
    * @param pAdContainer the ad container
    */
   void setAdContainer(ExpandableAdapterAdContainer pAdContainer);

   /**
    * Is the Ad view is currently visible in the current list / screen
    *
    * @return true is visible
    */
   boolean isAdVisible();

   /**
    * Sets the Ad status if the adContainer detected it as inserted or not
    *
    * @param adInserted true is inserted
    */
   void setAdInserted(boolean adInserted);

   /**
    * Is the Ad has been inserted in the current ListView
    *
    * @return true is inserted
    */
   boolean isAdInserted();

   /**
    * Sizes the ad view according to the inserted state and attaches the container as its layout
    * listener.
    */
   void onBindListViewNativeVideoLayout(AdapterAdContentView v);

   /**
    * Takes an Object so that ListView code can share the interface; only RecyclerView holders give
    * a real position.
    */
   int getMelsadexAdapterPosition(Object holder);

   /**
    * Lets the container trigger a full refresh without knowing the adapter type.
    */
   void notifyDataSetChangedDelegated();

   void notifyDataSetInvalidatedDelegated();
}
