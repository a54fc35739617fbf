package tv.melsadex.adserver.adData;

import tv.melsadex.utils.MelsadexError;

/**
 * Told by an {@link AdContentData} how the parsing and the checks of its creative go, and handed
 * the tracking URLs it fires.
 */
public interface AdContentDataListener
{
	void onXmlParseBegin();

	void onAdAvailable();

	void onFailure(MelsadexError error);

	void onTrackEvent(String url);
}
