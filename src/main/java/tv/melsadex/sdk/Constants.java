/*
 * Holds fixed values shared across the SDK: version strings and a numeric version code, three
 * remote asset addresses, two timeouts, a set of string keys and four float ratios.
 */
package tv.melsadex.sdk;

public class Constants {

	/**
	 * SDK_VERSION, ASSET_VERSION and SDK_VERSION_CODE are separate literals, and nothing here ties
	 * them together, so each has to be updated on its own.
	 */
	public static final String SDK_VERSION = "2.3.17";
	public static final String ASSET_VERSION = "1.0.3";
	public static final int SDK_VERSION_CODE = 144;

	/**
	 * The asset version text is written into each of these three addresses rather than built from
	 * ASSET_VERSION, so changing ASSET_VERSION leaves them as they are.
	 */
	public static final String VPAIDCONTAINER = "https://cdn.melsadex.tv/media/sdk/1.0.3/vpaidcontainer.html";
	public static final String BOOTSTRAP_INREAD = "https://cdn.melsadex.tv/media/sdk/1.0.3/bootstrap.min.js";
	public static final String MELSADEX_CONFIG_JSON_URL = "https://cdn.melsadex.tv/media/sdk/1.0.3/remote_config.json";
	public static final int REQUEST_TIMEOUT = 7 * 1000;
	public static final int WEBVIEW_TIMEOUT = 5 * 1000;

	/**
	 * Each key's text is the lowerCamel form of its constant name, except
	 * SUPPORTED_ORIENTATION_KEY, which holds the plural "supportedOrientations".
	 */
	public static final String ENV_KEY = "env";
	public static final String APP_ID_KEY = "appId";
	public static final String APP_VERSION_KEY = "appVersion";
	public static final String SDK_VERSION_KEY = "sdkVersion";
	public static final String OS_KEY = "os";
	public static final String OS_VERSION_KEY = "osVersion";
	public static final String DEVICE_FAMILY_KEY = "deviceFamily";
	public static final String DEVICE_MODEL_KEY = "deviceModel";
	public static final String DEVICE_TYPE_KEY = "deviceType";
	public static final String SDK_TYPE_KEY = "sdkType";
	public static final String SERVICE_KEY = "service";
	public static final String LOCALE_KEY = "locale";
	public static final String COUNTRY_KEY = "country";
	public static final String NETWORK_KEY = "network";
	public static final String CARRIER_KEY = "carrier";
	public static final String SCREEN_WIDTH_KEY = "screenWidth";
	public static final String SCREEN_HEIGHT_KEY = "screenHeight";
	public static final String SUPPORTED_ORIENTATION_KEY = "supportedOrientations";
	public static final String USER_ID_KEY = "userId";
	public static final String LOCATION_KEY = "location";

	/**
	 * The f suffixes make these float divisions; the int expression 16 / 9 would give 1.
	 */
	public static final float DEFAULT_RATIO = 16f / 9f; // 1.77
	public static final float DEFAULT_PARALLAX_TABLET_RATIO = 21f / 9f; // 2.33
	/**
	 * This is the only ratio below 1; the other three are all above 1.
	 */
	public static final float DEFAULT_VERTICAL_MIN_RATIO = 0.95f;
	/**
	 * It has the same value as DEFAULT_RATIO but is a separate constant, so either can change
	 * without affecting the other.
	 */
	public static final float DEFAULT_PARALLAX_RATIO = 16f / 9f;
}
