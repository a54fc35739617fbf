package tv.melsadex.adserver.adData;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import tv.melsadex.adserver.adData.setting.ContentBehaviors;
import tv.melsadex.adserver.adData.setting.ContentComponents;
import tv.melsadex.adserver.adData.setting.ContentValues;
import tv.melsadex.adserver.parser.json.JsonAdData;
import tv.melsadex.adserver.parser.json.jsonSettings.JsonAdSettings;
import tv.melsadex.adserver.parser.vast.VastTrackingEvent;
import tv.melsadex.adserver.parser.vast.VastVideoClicks;
import tv.melsadex.adserver.parser.xml.XmlParseResult;
import tv.melsadex.adserver.parser.xml.vast.VastModel;

/**
 * A video ad from a VAST creative: the picked media file, the click-through, the impressions,
 * clicks and tracking events the video player reports, and the ad settings.
 */
public class VastAdContentData extends AdContentData
{
	private List<String> impressionUrls = new ArrayList<>();
	private VastVideoClicks videoClicks = new VastVideoClicks();
	@Nullable
	private String parameters;
	@Nullable
	private Long duration;

	public VastAdContentData(String pid, JsonAdData jsonData, AdContentDataListener listener)
	{
		super(pid, jsonData, listener);
		creativeDataType = CreativeDataType.CreativeDataVast;
	}

	@Override
	protected void onContentParsed(XmlParseResult xmlParseResult)
	{
		VastModel vastModel = (VastModel) xmlParseResult;
		impressionUrls = vastModel.getImpressionUrls();
		videoClicks = vastModel.getVideoClicks();
		clickThroughUrl = videoClicks.getClickThrough();
		parameters = vastModel.getAdParameters();
		duration = vastModel.getDuration();
		// The base class resolves the offsets of the tracking events against this value.
		videoDuration = duration;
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

	/**
	 * @return the AdParameters of the creative, handed to a VPAID player
	 */
	@Nullable
	public String getParameters()
	{
		return parameters;
	}

	/**
	 * @return the duration of the video in milliseconds, or null when the VAST gives none
	 */
	@Nullable
	public Long getDuration()
	{
		return duration;
	}

	public void trackImpression(Context context)
	{
		sendTrackingEvents(context, impressionUrls);
	}

	public void trackClick(Context context)
	{
		sendTrackingEvents(context, videoClicks.getClickTracking());
	}

	public void trackCreativeView(Context context)
	{
		sendTrackingEvent(context, VastTrackingEvent.creativeView.name());
	}

	public void trackStart(Context context)
	{
		sendTrackingEvent(context, VastTrackingEvent.start.name());
	}

	public void trackFirstQuartile(Context context)
	{
		sendTrackingEvent(context, VastTrackingEvent.firstQuartile.name());
	}

	public void trackMidPoint(Context context)
	{
		sendTrackingEvent(context, VastTrackingEvent.midpoint.name());
	}

	public void trackThirdQuartile(Context context)
	{
		sendTrackingEvent(context, VastTrackingEvent.thirdQuartile.name());
	}

	public void trackComplete(Context context)
	{
		sendTrackingEvent(context, VastTrackingEvent.complete.name());
	}

	public void trackPause(Context context)
	{
		sendTrackingEvent(context, VastTrackingEvent.pause.name());
	}

	public void trackResume(Context context)
	{
		sendTrackingEvent(context, VastTrackingEvent.resume.name());
	}

	public void trackMute(Context context)
	{
		sendTrackingEvent(context, VastTrackingEvent.mute.name());
	}

	public void trackUnmute(Context context)
	{
		sendTrackingEvent(context, VastTrackingEvent.unmute.name());
	}

	public void trackSkip(Context context)
	{
		sendTrackingEvent(context, VastTrackingEvent.skip.name());
	}

	public void trackRewind(Context context)
	{
		sendTrackingEvent(context, VastTrackingEvent.rewind.name());
	}

	public void trackVastExpand(Context context)
	{
		sendTrackingEvent(context, VastTrackingEvent.expand.name());
	}

	public void trackVastCollapse(Context context)
	{
		sendTrackingEvent(context, VastTrackingEvent.collapse.name());
	}

	/**
	 * Fires the progress events whose offset is this second of the video.
	 *
	 * @param timeMs position of the video in milliseconds
	 */
	public void trackProgressEvent(Context context, long timeMs)
	{
		sendTrackingEvent(context, VastTrackingEvent.progress.name() + "-" + (timeMs / 1000));
	}
}
