package tv.melsadex.logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fields of a log event, POSTed as a form by {@link RemoteLog}; interceptors add their own fields.
 */
public class MultipartForm {

    public Map<String, String> map = new LinkedHashMap<>();
}
