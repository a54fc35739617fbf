/*
 * Decides whether a parsed display model is usable: it needs at least one media file, and the
 * picker must choose one, which is then stored on the model with setMediaFile. Either failure
 * returns false, which XmlParser reports as PostValidation.
 */
package tv.melsadex.adserver.parser.xml.display;

import java.util.List;

import tv.melsadex.adserver.adData.MediaFile;
import tv.melsadex.adserver.parser.xml.MediaPicker;
import tv.melsadex.adserver.parser.xml.XmlParseResult;
import tv.melsadex.logger.ConsoleLog;

public class DisplayModelValidator {

    /**
     * For DisplayModel the list is built here, and the second getMediaFiles call in validate
     * returns the cached list.
     */
    protected static boolean validateModel(final XmlParseResult model) {
        String tag = "DisplayModelPostValidator";
        ConsoleLog.d(tag, "validateModel");
        boolean isValid = true;
        List<MediaFile> mediaFiles = model.getMediaFiles();
        if (mediaFiles == null || mediaFiles.size() == 0) {
            ConsoleLog.d(tag, "Validator error: mediaFile list invalid");
            isValid = false;
        }
        return isValid;
    }

    public static boolean validate(XmlParseResult model, MediaPicker picker) {
        MediaFile mediaFile = null;
        String tag = "DisplayModelPostValidator";
        ConsoleLog.d(tag, "validate");

        boolean isValid;
        if (!validateModel(model)) {
            isValid = false;
            ConsoleLog.d(tag, "Validator returns: not valid (invalid model)");
        } else {

            // A null picker leaves mediaFile null, so the model is rejected even when it has media
            // files.
            if (picker != null) {
                mediaFile = picker.pickMediaFile(model.getMediaFiles());
            }
            if (mediaFile == null) {
                isValid = false;
            } else {
                isValid = true;
                model.setMediaFile(mediaFile);
                ConsoleLog.d(tag, "mediaPicker selected mediaFile with URL " +
                                        mediaFile.mediaFileURL);
            }
            ConsoleLog.d(tag, "Validator returns: " +
                                    (isValid ? "valid" :
                                            "not valid (no media file)"));

        }

        return isValid;
    }


}
