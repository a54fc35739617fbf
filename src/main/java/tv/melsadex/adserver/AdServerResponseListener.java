/*
 * Receives either the parsed ad or a MelsadexError for a getAd request; AdServerClient posts network
 * and parser results through a main-looper Handler.
 */
package tv.melsadex.adserver;

import tv.melsadex.adserver.adData.AdContentData;
import tv.melsadex.utils.MelsadexError;

/**
 * Interface to send information (Ad Success or Failure) in return
 */
public interface AdServerResponseListener {

    void onSuccess(AdContentData adContent);

    void onFailure(MelsadexError error);

}
