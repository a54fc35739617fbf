package tv.melsadex.adserver.adData;

import android.net.Uri;

/**
 * A media of the creative: the video file of a VAST ad or the image of a display ad.
 */
public class MediaFile
{
	public String id;
	public String mediaFileURL;
	/**
	 * MIME type for a VAST media file, creative type ("parallax", "classic") for a display asset.
	 */
	public String type;
	public String apiFramework;
	public int width;
	public int height;

	public Uri getMediaFileURI()
	{
		return Uri.parse(mediaFileURL);
	}

	@Override
	public String toString()
	{
		return "MediaFile{" +
				"id='" + id + '\'' +
				", mediaFileURL='" + mediaFileURL + '\'' +
				", type='" + type + '\'' +
				", apiFramework='" + apiFramework + '\'' +
				", width=" + width +
				", height=" + height +
				'}';
	}
}
