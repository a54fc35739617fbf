/*
 * Builds funnel-tracking URLs from one template and hands each finished URL to the listener's
 * onTrackUrl. Every public method fills the template's action and pid through
 * AdContentData.replaceMacros and emits one or more events. Three fields tie the SDK's ad call to
 * the outcome of the ad load, and the two may arrive in either order. Whichever of trackAdCallSDK
 * and trackAdAvailable runs second also emits the combined "ad" event. An error recorded by
 * trackError is also reported as a "noAd-..." event once the ad call is known. The flags are set
 * but never cleared here, so they hold for the life of the instance.
 */
package tv.melsadex.adserver;

import android.content.Context;
import android.support.annotation.NonNull;

import tv.melsadex.adserver.adData.AdContentData;
import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.utils.MelsadexError;

public class FunnelTracker
{
    public static final  String LOG_TAG                                      = "FunnelTracker";
    public static final  String TRACKING_ACTION_FUNNEL_NO_SLOT_AVAILABLE     = "noSlot";
    public static final  String TRACKING_ACTION_FUNNEL_SLOT_AVAILABLE        = "slotAvailable";
    public static final  String TRACKING_ACTION_FUNNEL_PLACEMENT_CALL        = "placementCall";
    public static final  String TRACKING_ACTION_FUNNEL_AD_CALL_SDK           = "adCall";
    public static final  String TRACKING_ACTION_FUNNEL_AD_AVAILABLE_ERROR    = "adAvailable-error";
    public static final  String TRACKING_ACTION_FUNNEL_AD_NOT_AVAILABLE_ERROR = "adNotAvailable";
    public static final  String TRACKING_ACTION_FUNNEL_AD                    = "ad";
    public static final  String TRACKING_ACTION_FUNNEL_NO_AD_ERROR           = "noAd";
    public static final  String TRACKING_ACTION_FUNNEL_AD_AVAILABLE_SUCCESS  = "adAvailable-success";
    /**
     * The action and pid are placed by each caller. [BANDWIDTH], [ENV] and [TIMESTAMP] are filled
     * inside replaceMacros from the device and the clock, with the timestamp in whole seconds.
     */
    public static final  String REQUEST_FUNNEL_TRACKING                      =
        "https://tracking.example/track?action=[ACTION]&pid=[PID]&connectivity=[BANDWIDTH]&env=[ENV]&[TIMESTAMP]";

    /**
     * Holds the latest error passed to trackError, so that a later trackAdCallSDK can still report
     * it as a noAd event.
     */
    private              MelsadexError  lastError       = null;
    /**
     * Set by trackAdCallSDK. It lets trackAdAvailable and trackError know that the ad call has
     * already been tracked.
     */
    private              boolean     adCallSent      = false;
    /**
     * Set by trackAdAvailable, so that trackAdCallSDK knows to emit the combined "ad" event.
     */
    private              boolean     adAvailableSent = false;
    @NonNull private AdServerListener listener;


    public FunnelTracker(@NonNull AdServerListener listener)
    {
        this.listener = listener;
    }

    /**
     * Emits "noAd" with a suffix chosen by error kind. It is only reached from the two paths that
     * know both an error and the ad call. A null error sends nothing.
     */
    private void trackNoAd(Context context, String pid, MelsadexError error)
    {
        if(error == null)
            return;

        ConsoleLog.d(LOG_TAG, "<<<<<<<<<<<< trackNoAd");
        String trackingAction = TRACKING_ACTION_FUNNEL_NO_AD_ERROR;

        switch(error)
        {
            case AdServerError:
            {
                trackingAction += "-serverError";
                break;
            }
            case ConnectionError:
            case Timeout:
            {
                trackingAction += "-networkError";
                break;
            }
            case NotFilled:
            {
                trackingAction += "-notFilled";
                break;
            }
            case WrongSettings:
            {
                trackingAction += "-settingsError";
                break;
            }
            case XmlError:
            {
                // The additional error is appended as is. An XmlError whose additional error
                // AdContentData set to "302" gives "noAd-vastError-302".
                trackingAction += "-vastError-" + error.getAdditionalError();
                break;
            }
            case AdServerBadResponse:
            {
                trackingAction += "-badResponse";
                break;
            }
            case VastParseTimeout:
            {
                trackingAction += "-parseTimeout";
                break;
            }
            // Kinds without a case here, such as InternalError, send the bare "noAd" action.
            default:
                break;
        }

        // A null media file leaves any [ASSETURI] untouched. The template has no such macro, so
        // nothing is lost.
        String finalUrl = AdContentData.replaceMacros(context, REQUEST_FUNNEL_TRACKING, trackingAction, pid, null);
        listener.onTrackUrl(finalUrl);
    }

    /**
     * Always sends "adAvailable-success". If the ad call was tracked earlier, it also sends "ad",
     * because this is the later of the two events.
     */
    public void trackAdAvailable(Context context, String pid)
    {
        ConsoleLog.d(LOG_TAG, "<<<<<<<<<<<< trackAdAvailable");
        String finalUrl = AdContentData.replaceMacros(context, REQUEST_FUNNEL_TRACKING, TRACKING_ACTION_FUNNEL_AD_AVAILABLE_SUCCESS, pid, null);
        listener.onTrackUrl(finalUrl);

        adAvailableSent = true;

        if(adCallSent)
        {
            ConsoleLog.d(LOG_TAG, "<<<<<<<<<<<< trackAd");
            finalUrl = AdContentData.replaceMacros(context, REQUEST_FUNNEL_TRACKING, TRACKING_ACTION_FUNNEL_AD, pid, null);
            listener.onTrackUrl(finalUrl);
        }
    }


    /**
     * Always sends "adCall" and marks the call as sent. It then replays any error that came
     * earlier as a noAd event, and sends "ad" if the ad was already available.
     */
    public void trackAdCallSDK(Context context, String pid)
    {
        ConsoleLog.d(LOG_TAG, "<<<<<<<<<<<< trackAdCall");

        String finalUrl = AdContentData.replaceMacros(context, REQUEST_FUNNEL_TRACKING, TRACKING_ACTION_FUNNEL_AD_CALL_SDK, pid, null);
        listener.onTrackUrl(finalUrl);

        adCallSent = true;

        // An error that arrived before the ad call could not produce noAd at the time, because
        // adCallSent was false, so it is reported here.
        if(lastError != null)
        {
            trackNoAd(context, pid, lastError);
        }

        if(adAvailableSent)
        {
            ConsoleLog.d(LOG_TAG, "<<<<<<<<<<<< trackAd");
            finalUrl = AdContentData.replaceMacros(context, REQUEST_FUNNEL_TRACKING, TRACKING_ACTION_FUNNEL_AD, pid, null);
            listener.onTrackUrl(finalUrl);
        }
    }

    /**
     * Maps the error kind to an "adNotAvailable-..." or "adAvailable-error-..." action and sends
     * it. If the ad call was already tracked, it also sends the matching noAd event at once.
     */
    public void trackError(Context context, String pid, MelsadexError error)
    {
        ConsoleLog.d(LOG_TAG, "<<<<<<<<<<<< trackError");

        String trackingAction = null;
        switch(error)
        {
            case AdServerError:
            {
                trackingAction = TRACKING_ACTION_FUNNEL_AD_NOT_AVAILABLE_ERROR + "-serverError";
                break;
            }
            case ConnectionError:
            case Timeout:
            {
                trackingAction = TRACKING_ACTION_FUNNEL_AD_NOT_AVAILABLE_ERROR + "-networkError";
                break;
            }
            case WrongSettings:
            {
                trackingAction = "adAvailable-error-settings";
                break;
            }
            case XmlError:
            case InternalError:
            {
                // XmlError and InternalError share this action. An InternalError with additional
                // error "Unable to create a xmlParser" is appended verbatim.
                trackingAction = "adAvailable-error-vast-" + error.getAdditionalError();
                break;
            }
            case AdServerBadResponse:
            {
                trackingAction = "adAvailable-error-badResponse";
                break;
            }
            case VastParseTimeout:
            {
                trackingAction = "adAvailable-error-parseTimeout";
                break;
            }
            // NotFilled and other unlisted kinds leave the action null, so nothing is sent now.
            default:
                break;
        }

        ConsoleLog.d(LOG_TAG, "<<<<<<<<<<<< " + trackingAction);

        // Stored even when the action is null. A NotFilled error therefore still becomes
        // "noAd-notFilled" when trackAdCallSDK runs later.
        lastError = error;

        if(trackingAction != null)
        {
            String finalUrl = AdContentData.replaceMacros(context, REQUEST_FUNNEL_TRACKING, trackingAction, pid, null);
            listener.onTrackUrl(finalUrl);

            // Only reached when this call sent its own event. A null action sends neither event,
            // even after the ad call.
            if(adCallSent)
            {
                trackNoAd(context, pid, lastError);
            }
        }
    }

    public void trackPlacementCallSDK(Context context, String pid)
    {
        String finalUrl = AdContentData.replaceMacros(context, REQUEST_FUNNEL_TRACKING, TRACKING_ACTION_FUNNEL_PLACEMENT_CALL, pid, null);
        listener.onTrackUrl(finalUrl);
        ConsoleLog.d(LOG_TAG, "<<<<<<<<<<<< trackPlacementCall");
    }

    /**
     * Sends exactly one event per call, "slotAvailable" or "noSlot", and touches no shared state.
     */
    public void trackSlotSDKAvailability(Context context, String pid, boolean isSlotAvailable)
    {
        if(isSlotAvailable)
        {
            ConsoleLog.d(LOG_TAG, "<<<<<<<<<<<< trackSlotAvailable");
            String finalUrl = AdContentData.replaceMacros(context, REQUEST_FUNNEL_TRACKING, TRACKING_ACTION_FUNNEL_SLOT_AVAILABLE, pid, null);
            listener.onTrackUrl(finalUrl);
        }
        else
        {
            ConsoleLog.d(LOG_TAG, "<<<<<<<<<<<< trackNoSlot");
            String finalUrl = AdContentData.replaceMacros(context, REQUEST_FUNNEL_TRACKING, TRACKING_ACTION_FUNNEL_NO_SLOT_AVAILABLE, pid, null);
            listener.onTrackUrl(finalUrl);
        }
    }


}
