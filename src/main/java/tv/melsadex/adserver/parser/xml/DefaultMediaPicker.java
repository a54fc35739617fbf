package tv.melsadex.adserver.parser.xml;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.List;
import java.util.regex.Pattern;

import tv.melsadex.adserver.adData.MediaFile;

/**
 * Picks, among the media files of a type the client accepts, the one whose width is the closest to
 * the screen's. VPAID media files are accepted only when the client runs VPAID (a VPAID MIME type
 * is given).
 */
public class DefaultMediaPicker implements MediaPicker {

    @Nullable private final Pattern typePattern;
    @Nullable private final String vpaidType;
    private final int screenWidth;

    /**
     * @param typeRegex the types accepted (MIME types of videos, creative types of display ads)
     * @param vpaidType the MIME type of the VPAID creatives run, empty or null when VPAID is off
     */
    public DefaultMediaPicker(@Nullable String typeRegex, @Nullable String vpaidType, int screenWidth) {
        this.typePattern = TextUtils.isEmpty(typeRegex) ? null : Pattern.compile(typeRegex);
        this.vpaidType = vpaidType;
        this.screenWidth = screenWidth;
    }

    @Override
    @Nullable
    public MediaFile pickMediaFile(List<MediaFile> mediaFileList) {
        MediaFile picked = null;
        if (mediaFileList != null) {
            for (MediaFile mediaFile : mediaFileList) {
                if (mediaFile != null && !TextUtils.isEmpty(mediaFile.mediaFileURL) && accepts(mediaFile)
                        && (picked == null || Math.abs(mediaFile.width - screenWidth) < Math.abs(picked.width - screenWidth))) {
                    picked = mediaFile;
                }
            }
        }
        return picked;
    }

    private boolean accepts(MediaFile mediaFile) {
        if (mediaFile.type == null) {
            return false;
        }
        if ("VPAID".equalsIgnoreCase(mediaFile.apiFramework)) {
            return !TextUtils.isEmpty(vpaidType) && vpaidType.equalsIgnoreCase(mediaFile.type);
        }
        return typePattern == null || typePattern.matcher(mediaFile.type).matches();
    }
}
