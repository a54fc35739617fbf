/*
 * Describes an in-feed event banner: an active flag, a tag, a deeplink, and content in one of two
 * forms. Dynamic content is made of colours, a pictogram and a title; static content is a set of
 * images per device and orientation. isDisplayable says whether either form has what it needs, and
 * getStaticImageUrl picks the image for the current device and orientation.
 */
package com.zenlano.lib.objects;

import android.content.Context;

import com.zenlano.lib.Constant;
import com.zenlano.lib.tools.Utils;

public class EventInfeed {
    public boolean active;
    public String tag;
    public String deeplink_url;
    public DynamicContent dynamic_content;
    public StaticContent static_content;

    public static class DynamicContent{
        public String background_color_hex;
        public String text_color_hex;
        public String picto_url;
        public String title;
    }

    public static class StaticContent {
        public String image_portrait_url;
        public String image_landscape_url;
        public String image_mobile_url;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * A tablet in landscape with a landscape URL gets that URL, and a tablet in portrait with a
     * portrait URL gets that one. Every other case, phones included, falls back to the mobile URL,
     * which may be blank. Without static content the result is null.
     */
    public String getStaticImageUrl(Context context){
        if (static_content != null){
            if (!Utils.isBlank(static_content.image_landscape_url) && Constant.IS_TABLET && Utils.isScreenLandscape(context)) {
                return static_content.image_landscape_url;
            } else if (!Utils.isBlank(static_content.image_portrait_url) && Constant.IS_TABLET && !Utils.isScreenLandscape(context)) {
                return static_content.image_portrait_url;
            } else {
                return static_content.image_mobile_url;
            }
        }
        return null;
    }

    public boolean isDynamicContent(){
        return dynamic_content != null && !Utils.isBlank(dynamic_content.title);
    }

    /**
     * Dynamic content is enough when it has a title. Otherwise a tablet needs a non-blank portrait
     * URL and a phone a non-blank mobile URL.
     */
    public boolean isDisplayable(){
        return (isDynamicContent()) || (static_content != null && !Utils.isBlank(Constant.IS_TABLET ? static_content.image_portrait_url : static_content.image_mobile_url));
    }
}
