/*
 * Base for one ad creative. It parses the XML content carried in JsonAdData, checks the chosen
 * media file with a HEAD request, and lets a subclass fill its fields through onContentParsed and
 * applySettings. init drives this path, and each run ends in at most one listener callback:
 * onAdAvailable, or onFailure with an XmlError, WrongSettings or InternalError whose additional
 * error carries a numeric code or a message. The parse result also supplies the tracking events
 * and error URLs. Later, sendTrackingEvent and trackErrorCode expand macros in those URLs and
 * forward them through listener.onTrackEvent. The static replaceMacros is shared with
 * FunnelTracker.
 */
package tv.melsadex.adserver.adData;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.melsadex.adserver.adData.setting.ContentBehaviors;
import tv.melsadex.adserver.adData.setting.ContentComponents;
import tv.melsadex.adserver.adData.setting.ContentValues;
import tv.melsadex.adserver.parser.MediaFileLoader;
import tv.melsadex.adserver.parser.xml.MediaPicker;
import tv.melsadex.adserver.parser.xml.XmlParseError;
import tv.melsadex.adserver.parser.xml.XmlParseResult;
import tv.melsadex.adserver.parser.xml.XmlParser;
import tv.melsadex.adserver.parser.json.JsonAdData;
import tv.melsadex.adserver.parser.json.jsonSettings.JsonAdSettings;
import tv.melsadex.adserver.playservices.AsynchronousParameterManager;
import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.logger.RemoteLog;
import tv.melsadex.network.NetworkResponse;
import tv.melsadex.utils.DeviceUtility;
import tv.melsadex.utils.MelsadexError;

public abstract class AdContentData
{
	public static final  String MELSADEX_MACRO_ACTION    = "[ACTION]";
	public static final  String MELSADEX_MACRO_ASSET     = "[ASSETURI]";
	public static final  String MELSADEX_MACRO_BANDWIDTH = "[BANDWIDTH]";
	public static final  String MELSADEX_MACRO_DOMAIN    = "[DOMAIN]";
	public static final  String MELSADEX_MACRO_ENV       = "[ENV]";
	public static final  String MELSADEX_MACRO_BUNDLEID  = "[BUNDLEID]";
	public static final  String MELSADEX_MACRO_PID       = "[PID]";
	public static final  String MELSADEX_MACRO_ERRORCODE = "[ERRORCODE]";

	/*
	 * Device ID
	 */
	public static final  String MELSADEX_MACRO_DEVICEID       = "[DEVICEID]";

	/**
	 * All five markers get the same seconds value in replaceMacros. "RANDOM" has no brackets, so
	 * any literal occurrence of that word in a URL is replaced.
	 */
	public  static final String[] MELSADEX_MACRO_TIMESTAMP = {
		"RANDOM",
		"[TIMESTAMP]",
		"[CACHE_BREAKER]",
		"[RND]",
		"[CACHEBUSTING]"
	};



	/*
	Error code
	 */
	public static final int ERROR_XMLPARSING       = 100;
	public static final int ERROR_XML_SCHEMA_NOTVALID       = 101;

	/**
	 * These codes are what trackErrorCode writes into [ERRORCODE] and into the "er" field of the
	 * remote log event.
	 */
	public static final int ERROR_WRAPPED_GENERAL  = 300;
	public static final int ERROR_WRAPPED_TIMEOUT  = 301;
	public static final int ERROR_WRAPPED_LIMIT    = 302;

	public static final int ERROR_MEDIA_FILE_NOT_FOUND = 401;
	public static final int ERROR_MEDIA_GENERAL    = 400;
	public static final int ERROR_MEDIA_TIMEOUT    = 402;
	public static final int ERROR_MEDIA_UNSUPPORTED = 403;

	public static final int ERROR_DISPLAY_CANT_SHOW  = 405;

	public static final int ERROR_UNDEFINED  = 900;


	/**
	 * These are the event name and field keys of the remote log event sent by trackErrorCode.
	 */
	public static final String EVENT_VAST_ERROR = "ve";
	public static final String EVENT_VAST_KEY_ERROR = "er";
	public static final String EVENT_VAST_KEY_MEDIAFILE = "mdf";
	public static final String EVENT_VAST_KEY_MEDIATYPE = "mdt";

	private static String logTag = "AdContentData";

    public enum CreativeDataType {CreativeDataVast, CreativeDataDisplay};

    public static final String TYPE_VAST = "VastXml";
	public static final String TYPE_DISLAY = "DisplayXml";

    // Campaign Datas
    protected Long videoDuration;
    protected MediaFile mediaFile;
	protected String clickThroughUrl;
    protected CreativeDataType creativeDataType;
    // Media Datas
    protected ContentBehaviors contentBehaviors;
    protected ContentComponents contentComponents;
	protected ContentValues contentValues;
	/**
	 * Keyed by event name. It is created in the constructor, so it is never null, and it is filled
	 * by addTrackingEvents.
	 */
	protected HashMap<String, TrackingEvent> trackingEvents;
	/**
	 * Stays null until init gets a non-null parse result. While it is null, trackErrorCode sends
	 * nothing.
	 */
	protected List<String> errorsUrls;

    protected JsonAdData jsonAdData;
	protected String    pid;
    private AdContentDataListener listener;

	public AdContentData(String pid, JsonAdData jsonData, AdContentDataListener listener)
    {
	    this.pid = pid;
	    this.jsonAdData = jsonData;
	    this.listener = listener;

		trackingEvents = new HashMap<>();
    }

	protected abstract void onContentParsed(XmlParseResult xmlParseResult);

	protected abstract boolean applySettings(JsonAdSettings settings);

	/**
	 * Merges the parsed events into the map. A key already present is overwritten, and a null
	 * result from the parser adds nothing.
	 */
	private void addTrackingEvents(@Nullable Long videoDuration, XmlParseResult xmlParseResult)
	{
		HashMap<String, TrackingEvent> tracking = xmlParseResult.getTrackingEvents(videoDuration);

		if(tracking != null)
		{
			for(Map.Entry<String, TrackingEvent> data : tracking.entrySet())
			{
				trackingEvents.put(data.getKey(), data.getValue());
			}
		}

	}

	/**
	 * Runs three checks in order: the media list is not empty, a media file with a URL is picked,
	 * and a HEAD request on it succeeds. The first check that fails tracks its code and calls
	 * onFailure. When all pass, the subclass hooks run and onAdAvailable is called. The return
	 * value reports which way it went.
	 */
	private boolean loadAd(Context context, @NonNull XmlParseResult xmlParseResult)
	{
		boolean result = true;

		List<MediaFile> mediaFileList = xmlParseResult.getMediaFiles();
		if(mediaFileList == null || mediaFileList.isEmpty())
		{
			result = false;

			// mediaFile is not yet set on this path, so the remote event sends "-" for both media
			// fields on a first load.
			trackErrorCode(context, ERROR_WRAPPED_GENERAL);

			MelsadexError error = MelsadexError.XmlError;
			error.setAdditionalError(String.valueOf(ERROR_WRAPPED_GENERAL));
			listener.onFailure(error);
		}

		//Second step : Find a MediaFile.
		if(result)
		{
			// Assigned before the HEAD check, so media errors from here on carry this file's URL
			// and type in the remote event.
			this.mediaFile = xmlParseResult.getMediaFile();
			if (mediaFile == null || mediaFile.mediaFileURL == null)
			{
				result = false;

				trackErrorCode(context, ERROR_MEDIA_UNSUPPORTED);

				MelsadexError error = MelsadexError.XmlError;
				error.setAdditionalError(String.valueOf(ERROR_MEDIA_UNSUPPORTED));
				listener.onFailure(error);
			}
			else
			{
				NetworkResponse responseVideo = MediaFileLoader.headMediaFile(mediaFile);
				if (responseVideo == null || !responseVideo.isSuccessful())
				{
					result = false;

					//Deal with MediaError
					MelsadexError error = MelsadexError.XmlError;

					// 408 or 503 map to 402, 404 maps to 401, and anything else, including a null
					// response, maps to 400. For example, a 404 sends each error URL with
					// [ERRORCODE] set to "401".
					if (responseVideo != null && (responseVideo.code() == 408 || responseVideo.code() == 503))
					{
						trackErrorCode(context, ERROR_MEDIA_TIMEOUT);
						error.setAdditionalError(String.valueOf(ERROR_MEDIA_TIMEOUT));
					}
					else
					if (responseVideo != null && responseVideo.code() == 404)
					{
						trackErrorCode(context, ERROR_MEDIA_FILE_NOT_FOUND);
						error.setAdditionalError(String.valueOf(ERROR_MEDIA_FILE_NOT_FOUND));
					}
					else
					{
						trackErrorCode(context, ERROR_MEDIA_GENERAL);
						error.setAdditionalError(String.valueOf(ERROR_MEDIA_GENERAL));
					}

					listener.onFailure(error);
				}
			}

			if (result)
			{
				onContentParsed(xmlParseResult);

				// videoDuration is read after onContentParsed, so a value the subclass sets there
				// is used when the tracking events are built.
				addTrackingEvents(videoDuration, xmlParseResult);

				// Settings are applied last. If they fail, the subclass has already consumed the
				// parse result, but onAdAvailable is not called.
				if (!applySettings(jsonAdData.getSettings()))
				{
					result = false;

					MelsadexError error = MelsadexError.WrongSettings;
					error.setAdditionalError("Failed to load settings");
					listener.onFailure(error);
				}
				else 
				{
					//Everything went fine
					listener.onAdAvailable();
				}
			}
		}


		return result;
	}


	/**
	 * Entry point. Each exit path ends in at most one onFailure or onAdAvailable, following an
	 * onXmlParseBegin.
	 */
	public void init(Context context)
	{
		listener.onXmlParseBegin();

		MediaPicker mediaPicker = ParserFactory.createMediaPicker(this, context.getResources().getDisplayMetrics());

		if(mediaPicker == null)
		{
			MelsadexError error = MelsadexError.InternalError;
			error.setAdditionalError("Unable to create a mediaPicker");
			listener.onFailure(error);
			return;
		}


		XmlParser xmlParser = ParserFactory.createXmlParser(this, mediaPicker);

		if(xmlParser == null)
		{
			MelsadexError error = MelsadexError.InternalError;
			error.setAdditionalError("Unable to create a xmlParser");
			listener.onFailure(error);
			return;
		}

		//Start the parsing of the VAST
		XmlParseError xmlParseError = xmlParser.process(jsonAdData.getContent());
		XmlParseResult xmlParseResult = xmlParser.getModel();

		if(xmlParseResult == null)
		{
			// errorsUrls is only stored below. Unless an earlier init stored them, this call
			// returns without sending anything.
			trackErrorCode(context, ERROR_XMLPARSING);

			MelsadexError error = MelsadexError.XmlError;
			error.setAdditionalError(String.valueOf(ERROR_XMLPARSING));
			listener.onFailure(error);
			return;
		}

		//We got a non null parse result
		storeErrorsUrls(xmlParseResult);

		// PostValidation is treated like a clean parse and goes on to loadAd.
		if(xmlParseError == XmlParseError.None || xmlParseError == XmlParseError.PostValidation)
		{
			// No errors. The parse succeed.
			loadAd(context, xmlParseResult);
		}
		else
		{
		    //Some errors, give back the errors to the Observer
			MelsadexError error = MelsadexError.XmlError;

			ConsoleLog.d(logTag, "Error with xml Parsing : " + xmlParseError.toString());
			// Timeout maps to 301, SchemaValidation to 101, XmlOpenOrDead to 300, XmlParse to 100
			// and ExceededWrapperLimit to 302. Any other kind maps to 900.
			switch (xmlParseError)
			{
				case Timeout:
				{
					trackErrorCode(context, ERROR_WRAPPED_TIMEOUT);
					error.setAdditionalError(String.valueOf(ERROR_WRAPPED_TIMEOUT));
					break;
				}
				case SchemaValidation:
				{
					trackErrorCode(context, ERROR_XML_SCHEMA_NOTVALID);
					error.setAdditionalError(String.valueOf(ERROR_XML_SCHEMA_NOTVALID));
					break;
				}
				case XmlOpenOrDead:
				{
					trackErrorCode(context, ERROR_WRAPPED_GENERAL);
					error.setAdditionalError(String.valueOf(ERROR_WRAPPED_GENERAL));
					break;
				}
				case XmlParse:
				{
					trackErrorCode(context, ERROR_XMLPARSING);
					error.setAdditionalError(String.valueOf(ERROR_XMLPARSING));
					break;
				}
				case ExceededWrapperLimit:
				{
					//Report Error WRAPPING LIMIT
					trackErrorCode(context, ERROR_WRAPPED_LIMIT);
					error.setAdditionalError(String.valueOf(ERROR_WRAPPED_LIMIT));
					break;
				}
				default:
				{
					 // catch all other errors here
					trackErrorCode(context, ERROR_UNDEFINED);
					error.setAdditionalError(String.valueOf(ERROR_UNDEFINED));
					break;
				}
			}

			listener.onFailure(error);
		}
	}

	private void storeErrorsUrls(XmlParseResult xmlParseResult)
	{
		if(xmlParseResult != null)
		{
			errorsUrls = xmlParseResult.getErrorUrls();
		}
	}

    /**
     * @return The URL to follow when the user taps the ad.
     */
	@Nullable
    public String getClickThroughUrl()
    {
        return clickThroughUrl;
    }

	public ContentBehaviors getContentBehavior()
	{
		return contentBehaviors;
	}

	public ContentComponents getContentComponents()
	{
		return contentComponents;
	}

	public ContentValues getContentValues()
	{
		return contentValues;
	}

	public CreativeDataType getCreativeDataType()
	{
		return creativeDataType;
	}

	public List<String> getErrorsUrls()
	{
		return errorsUrls;
	}

	public MediaFile getMediaFile() {
		return mediaFile;
	}

	/**
	 * Null URLs are skipped. Others are expanded with this creative's pid and media file before
	 * being passed on.
	 */
	protected void sendUrlEvent(Context context, String urlEvent)
	{
		if(urlEvent != null)
		{
			ConsoleLog.v(logTag, "sendUrlEvent: " + urlEvent);
			listener.onTrackEvent(replaceMacros(context, urlEvent));
		}
	}

	protected void sendTrackingEvents(Context context, List<String> urlEvents)
	{
		if(urlEvents != null && !urlEvents.isEmpty())
		{
			for (String urlEvent : urlEvents)
			{
				sendUrlEvent(context, urlEvent);
			}
		}
	}

	/**
	 * An unknown key sends nothing. A known event with no URLs only logs. Each URL is expanded and
	 * sent separately.
	 */
	protected void sendTrackingEvent(Context context, String key)
	{
		TrackingEvent event = trackingEvents.get(key);

		if(event != null)
		{
			if (!event.getUrls().isEmpty())
			{
				for (String url : event.getUrls())
				{
					url = replaceMacros(context, url);
					ConsoleLog.v(logTag, "sendTrackingEvent: " + event.getName() + " " + url);

					listener.onTrackEvent(url);
				}
			}
			else
			{
				ConsoleLog.v(logTag, "sendTrackingEvent: event " + event.getName() + " does not exist.");
			}
		}
	}

	public HashMap<String, TrackingEvent> getTrackingEventHashMap()
	{
		return trackingEvents;
	}

	/**
	 * Fills the macros with this instance's pid and mediaFile. No action is passed, so [ACTION] is
	 * left as is. A null request returns null.
	 */
	public String replaceMacros(Context context, String httpRawRequest)
	{
		String httpRequest = null;
		if(null != httpRawRequest)
		{
			httpRequest  = replaceMacros(context, httpRawRequest, null, pid, mediaFile);
		}

		return httpRequest;
	}

	/**
	 * Each replace swaps every occurrence. [ACTION], [PID], [ASSETURI] and [DEVICEID] are only
	 * replaced when their source is non-null; otherwise the marker stays in the URL. A null
	 * request returns null.
	 */
	public static String replaceMacros(Context context, String httpRawRequest, String action, String pid, MediaFile mediaFile)
	{
		String httpRequest = null;
		if(null != httpRawRequest)
		{
			if(action != null)
			{
				httpRequest  = httpRawRequest.replace(MELSADEX_MACRO_ACTION, action);
			}
			else
			{
				httpRequest  = httpRawRequest;
			}

			// [DOMAIN] and [BUNDLEID] both receive the value of DeviceUtility.getAppId.
			httpRequest  = httpRequest.replace(MELSADEX_MACRO_DOMAIN, DeviceUtility.getAppId(context));
			httpRequest  = httpRequest.replace(MELSADEX_MACRO_BANDWIDTH, DeviceUtility.getNetworkType(context));
			httpRequest  = httpRequest.replace(MELSADEX_MACRO_BUNDLEID, DeviceUtility.getAppId(context));
			httpRequest = httpRequest.replace(MELSADEX_MACRO_ENV, DeviceUtility.getEnvironement());

			if(pid != null)
			{
				httpRequest = httpRequest.replace(MELSADEX_MACRO_PID, pid);
			}

			if(mediaFile != null)
			{
				httpRequest = httpRequest.replace(MELSADEX_MACRO_ASSET, mediaFile.getMediaFileURI().toString());
			}

			// Whole seconds, computed once so that every timestamp marker matches. For example,
			// 1234567 ms becomes "1234".
			String timestamp = Long.valueOf(System.currentTimeMillis() / 1000L).toString();
			for (String timestampMacro : MELSADEX_MACRO_TIMESTAMP)
			{
				httpRequest = httpRequest.replace(timestampMacro, timestamp);
			}

			if(AsynchronousParameterManager.sAdvertisingId != null)
			{
				httpRequest = httpRequest.replace(MELSADEX_MACRO_DEVICEID, AsynchronousParameterManager.sAdvertisingId);
			}
		}

		return httpRequest;
	}

	/**
	 * Does nothing until error URLs are stored. Otherwise it sends a remote log event, then sends
	 * each non-empty error URL with [ERRORCODE] set to the code, for example "[ERRORCODE]" becomes
	 * "402", and the remaining macros expanded by sendUrlEvent.
	 */
	public void trackErrorCode(Context context, int errorCode)
	{
		if(errorsUrls != null)
		{
			ConsoleLog.d(logTag, "trackErrorCode errorCode:" + errorCode);

			try
			{
				// Any exception from the remote log is swallowed here, so the error URLs below are
				// still sent.
				RemoteLog.getInstance(context).sendEvent(EVENT_VAST_ERROR,
						true,
						"pid", pid,
						EVENT_VAST_KEY_ERROR, errorCode,
						EVENT_VAST_KEY_MEDIAFILE, (mediaFile != null && mediaFile.mediaFileURL != null) ? mediaFile.mediaFileURL : "-",
						EVENT_VAST_KEY_MEDIATYPE, (mediaFile != null && !TextUtils.isEmpty(mediaFile.type)) ? mediaFile.type : "-");
			} catch(Exception e){}

			for (String url : errorsUrls)
			{
				if(!TextUtils.isEmpty(url))
				{
					url = url.replace(MELSADEX_MACRO_ERRORCODE, Integer.toString(errorCode));
					sendUrlEvent(context, url);
				}
			}
		}
	}
}
