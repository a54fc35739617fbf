/*
 * Holds the end screen call button's text and type, mapped by Gson, with the defaults Learn More
 * and learnMore.
 */
package tv.melsadex.adserver.adData.setting.components;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class EndscreenCallButton {

    public static final String DEFAULT_CALLBUTTON_TYPE = EndScreen.CALL_TYPE_LEARN_MORE;
    public static final String  DEFAULT_CALLBUTTON_TEXT = "Learn More";

    @SerializedName("text")
    public String mText = DEFAULT_CALLBUTTON_TEXT;

    @SerializedName("type")
    public String mType = DEFAULT_CALLBUTTON_TYPE;

    /**
     * Merges another button into this one field by field. A null source changes nothing, and a
     * null or empty text or type keeps the current value, so the defaults survive partial
     * settings.
     */
    public void copy(@Nullable EndscreenCallButton uiSettingsMelsadex) {
        if (uiSettingsMelsadex != null) {
            if (!TextUtils.isEmpty(uiSettingsMelsadex.mText)) {
                this.mText = uiSettingsMelsadex.mText;
            }
            if (!TextUtils.isEmpty(uiSettingsMelsadex.mType)) {
                this.mType = uiSettingsMelsadex.mType;
            }
        }
    }

    @Override
    public String toString() {
        return "EndscreenCallButton{" +
                "mText='" + mText + '\'' +
                ", mType='" + mType + '\'' +
                '}';
    }
}
