/*
 * Recognizes PNG and JPEG data by fixed byte values at the start, and for JPEG also at the end,
 * without decoding the image.
 */
package tv.melsadex.sdk.adContent.display.utils;

public class ImageValidator {

    public static boolean isValidImage(byte[] bytes) {
        return bytes.length > 0 && (isPng(bytes) || isJpeg(bytes));
    }

    public static boolean isJpeg(byte[] bytes) {
        // Needs at least five bytes, and data with anything after the final two expected bytes,
        // such as trailing padding, is rejected.
        if (bytes.length >= 5) {
            return bytes[0] == (byte) 0xFF
                    && bytes[1] == (byte) 0xD8
                    && bytes[bytes.length - 2] == (byte) 0xFF
                    && bytes[bytes.length - 1] == (byte) 0xD9;
        } else {
            return false;
        }
    }

    public static boolean isPng(byte[] imageData) {
        return imageData.length >= 8
                && imageData[0] == (byte) 137
                && imageData[1] == (byte) 80
                && imageData[2] == (byte) 78
                && imageData[3] == (byte) 71
                && imageData[4] == (byte) 13
                && imageData[5] == (byte) 10
                && imageData[6] == (byte) 26
                && imageData[7] == (byte) 10;

    }
}
