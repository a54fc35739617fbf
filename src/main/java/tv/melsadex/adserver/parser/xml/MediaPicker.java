/*
 * Chooses one media file from a list; a null result fails validation.
 */
package tv.melsadex.adserver.parser.xml;

import java.util.List;

import tv.melsadex.adserver.adData.MediaFile;

public interface MediaPicker {
    MediaFile pickMediaFile(List<MediaFile> mediaFileList);
}
