package tv.melsadex.adserver.adData;

import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import tv.melsadex.adserver.parser.json.JsonAdData;
import tv.melsadex.adserver.parser.xml.DefaultMediaPicker;
import tv.melsadex.adserver.parser.xml.MediaPicker;
import tv.melsadex.adserver.parser.xml.XmlParser;
import tv.melsadex.adserver.parser.xml.display.AdServerSettings;
import tv.melsadex.adserver.parser.xml.display.DisplayXmlProcessor;
import tv.melsadex.adserver.parser.xml.identity.ClientIdentity;
import tv.melsadex.adserver.parser.xml.vast.VastXmlProcessor;

/**
 * Makes the ad data, the media picker and the XML parser for the type of an ad of the response
 * ({@link AdContentData#TYPE_VAST} or {@link AdContentData#TYPE_DISLAY}); null for another type.
 */
public class ParserFactory
{
	@Nullable
	public static AdContentData create(String pid, @Nullable JsonAdData data, AdContentDataListener listener)
	{
		if (data == null || data.getType() == null)
		{
			return null;
		}
		switch (data.getType())
		{
			case AdContentData.TYPE_VAST:
				return new VastAdContentData(pid, data, listener);
			case AdContentData.TYPE_DISLAY:
				return new DisplayAdContentData(pid, data, listener);
			default:
				return null;
		}
	}

	/**
	 * Video files are picked by the MIME types of {@link ClientIdentity}, display images by the
	 * creative types of {@link AdServerSettings}, the closest to the screen width first.
	 */
	@Nullable
	public static MediaPicker createMediaPicker(AdContentData adContentData, DisplayMetrics displayMetrics)
	{
		if (adContentData instanceof VastAdContentData)
		{
			return new DefaultMediaPicker(ClientIdentity.videoTypeRegex, ClientIdentity.vpaidMimeType, displayMetrics.widthPixels);
		}
		if (adContentData instanceof DisplayAdContentData)
		{
			return new DefaultMediaPicker(AdServerSettings.displayTypeRegex, null, displayMetrics.widthPixels);
		}
		return null;
	}

	@Nullable
	public static XmlParser createXmlParser(AdContentData adContentData, MediaPicker mediaPicker)
	{
		if (adContentData instanceof VastAdContentData)
		{
			return new VastXmlProcessor(mediaPicker);
		}
		if (adContentData instanceof DisplayAdContentData)
		{
			return new DisplayXmlProcessor(mediaPicker);
		}
		return null;
	}
}
