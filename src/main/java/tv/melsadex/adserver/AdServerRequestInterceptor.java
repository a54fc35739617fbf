/*
 * Called by AdServerClient with the fresh POST parameter map, before it adds tag and tagType,
 * which overwrite same-named entries.
 */
package tv.melsadex.adserver;

import java.util.Map;

/**
 * Lets callers modify the parameters of the ad server POST request
 */
public interface AdServerRequestInterceptor {

    void interceptPostRequest(Map<String, String> params);
}
