package tv.melsadex.utils;

import android.content.Context;

/**
 * Looks the SDK's resources up by name in the host application, which merges them into its own.
 */
public class MelsadexRes {

    /**
     * @param defType resource type: "id", "layout", "drawable", "string", "anim", ...
     * @return the resource id, 0 when there is no such resource
     */
    public static int getResId(Context context, String defType, String name) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }
}
