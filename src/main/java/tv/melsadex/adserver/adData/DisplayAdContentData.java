package tv.melsadex.adserver.adData;

import android.content.Context;

import tv.melsadex.adserver.adData.setting.ContentBehaviors;
import tv.melsadex.adserver.adData.setting.ContentComponents;
import tv.melsadex.adserver.adData.setting.ContentValues;
import tv.melsadex.adserver.parser.json.JsonAdData;
import tv.melsadex.adserver.parser.json.jsonSettings.JsonAdSettings;
import tv.melsadex.adserver.parser.xml.XmlParseResult;
import tv.melsadex.adserver.parser.xml.display.DisplayEvent;
import tv.melsadex.adserver.parser.xml.display.DisplayModel;

/**
 * An image ad from a Display creative: the picked image, the click-through, the tracking events
 * the display player reports, and the ad settings.
 */
public class DisplayAdContentData extends AdContentData
{
	public DisplayAdContentData(String pid, JsonAdData jsonData, AdContentDataListener listener)
	{
		super(pid, jsonData, listener);
		creativeDataType = CreativeDataType.CreativeDataDisplay;
	}

	@Override
	protected void onContentParsed(XmlParseResult xmlParseResult)
	{
		clickThroughUrl = ((DisplayModel) xmlParseResult).getClickThroughUrl();
	}

	@Override
	protected boolean applySettings(JsonAdSettings settings)
	{
		if (settings == null)
		{
			return false;
		}
		contentValues = new ContentValues(settings.mValues);
		contentComponents = new ContentComponents(settings.mComponents);
		contentBehaviors = new ContentBehaviors(settings.mBehavior);
		return true;
	}

	public void trackImpression(Context context)
	{
		sendTrackingEvent(context, DisplayEvent.impression.getValue());
	}

	public void trackClick(Context context)
	{
		sendTrackingEvent(context, DisplayEvent.click.getValue());
	}

	public void trackClose(Context context)
	{
		sendTrackingEvent(context, DisplayEvent.close.getValue());
	}

	public void trackSkip(Context context)
	{
		sendTrackingEvent(context, DisplayEvent.skip.getValue());
	}

	public void trackOpenExpand(Context context)
	{
		sendTrackingEvent(context, DisplayEvent.openExpand.getValue());
	}

	/**
	 * Fires the visible events whose offset is this number of seconds on screen.
	 */
	public void trackVisible(Context context, int seconds)
	{
		sendTrackingEvent(context, DisplayEvent.visible.getValue() + "-" + seconds);
	}

	/**
	 * Fires the open events whose offset is this number of seconds since the click-through opened.
	 */
	public void trackOpen(Context context, int elapsedSeconds)
	{
		sendTrackingEvent(context, DisplayEvent.open.getValue() + "-" + elapsedSeconds);
	}
}
