/*
 * Global switch that AdContentView reads when saving its instance state.
 */
package tv.melsadex.sdk.adContent.video.ui.views;

public class ViewRestorable {

    public static boolean restorable = true;

}
