/*
 * Holds the end screen replay button's text, mapped by Gson, with the default Replay.
 */
package tv.melsadex.adserver.adData.setting.components;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class EndscreenReplayButton {

    public static final String DEFAULT_REPLAY_TEXT = "Replay";

    @SerializedName("text")
    public String mText = DEFAULT_REPLAY_TEXT;

    /**
     * Overwrites the text only when the source is non-null and its text is non-empty; otherwise
     * the current text stays.
     */
    public void copy(@Nullable EndscreenReplayButton uiSettingsMelsadex) {
        if (uiSettingsMelsadex != null && !TextUtils.isEmpty(uiSettingsMelsadex.mText)) {
            this.mText = uiSettingsMelsadex.mText;
        }
    }

    @Override
    public String toString() {
        return "EndscreenReplayButton{" +
                "mText='" + mText + '\'' +
                '}';
    }
}
