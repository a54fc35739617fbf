/*
 * Single-method hook that is handed a POST request's MultipartForm.
 */
package tv.melsadex.logger;

public interface LogSettingsInterceptor {
	void interceptPostRequest(MultipartForm form);
}
