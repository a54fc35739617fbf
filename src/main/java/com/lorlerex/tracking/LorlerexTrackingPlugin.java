/*
 * Builds conversion-tracking URLs from the public site, zone and order fields plus custom
 * parameters, sends them as HTTP GETs from an AsyncTask, and records successful pings in a local
 * SQLite table so that non-repeatable pings can be skipped. Callers set the public fields and add
 * custom parameters before pinging. conversionPing checks the history table using a reduced URL
 * that has no device ID, random value or custom parameters. The task then builds and sends the
 * full URL, and on a 200–204 status stores that reduced URL from onPostExecute. The storage helper
 * created in init is shared by both paths.
 */
package com.lorlerex.tracking;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LorlerexTrackingPlugin {
	private Context _context;
	private String _host;
	public Boolean useSsl;
	public String customPath;
	public int site;
	public int zone;
	public String invoiceId;
	public String clientId;
	public Number totalAmount;
	public Number numberOfItems;
	public Boolean useIpTracking;
	private Map<String, Object> _customParameters;
	/**
	 * Created in init and shared by the ping check and the post-request recording; it holds one
	 * row per successful ping.
	 */
	ConversionURLStorageHelper _conversionUrlStorageHelper;
	
	public LorlerexTrackingPlugin(Context context, int site, int zone, String host)
	{
		this.useSsl = true;
		this.customPath = "/fcgi-bin/dispatch.fcgi";
		this.useIpTracking = false;
		this._customParameters = new HashMap<String, Object>();
		this.site = site;
		this.zone = zone;
		this._host = host;
		this._context = context;
		// Must run after _host and _context are assigned, because the host suffix logic reads
		// _host and the storage helper's constructor reads the outer _context.
		init();
	}
	
	public LorlerexTrackingPlugin(Context context, int site, int zone)
	{
		this.useSsl = true;
		this.customPath = "/fcgi-bin/dispatch.fcgi";
		this.useIpTracking = false;
		// A bare name with no dot, which init turns into a full host.
		this._host = "webo";
		this._customParameters = new HashMap<String, Object>();
		this.site = site;
		this.zone = zone;
		this._context = context;
		init();
	}
	
	private void init()
	{
		this._conversionUrlStorageHelper = new ConversionURLStorageHelper();

		// A host without any dot, such as the default "webo", becomes
		// "webo.solution.tracker.example". A host containing a dot, such as "t.example.org", is
		// used unchanged.
		if (this._host.indexOf(".") == -1)
		{
			this._host = this._host + ".solution.tracker.example";
		} 
	}
	
	public void addCustomParameter(String key, Object value)
	{
		// Entries end up in the a.opt value of the full URL only; putting an existing key replaces
		// its value.
		synchronized (this._customParameters) {
			this._customParameters.put(key, value);
		}
	}
	
	public void conversionPing(Boolean repeatEveryTime)
	{
		String historyMatchingUrl = generateTrackingURLForHistoryMatching();
		// With repeatEveryTime true the history lookup is skipped entirely. With false, a URL
		// recorded by an earlier successful ping suppresses the request.
		if (!repeatEveryTime && this._conversionUrlStorageHelper.doesConversionUrlExist(historyMatchingUrl))
		{
			Log.v("LorlerexTrackingPlugin", "This conversion URL was called already and is not repeatable. Skipping...");
		}
		else
		{
			executeAsyncRequest();
		}
	}
	
	public void conversionPing()
	{
		conversionPing(false);
	}
	
	public void trackerPingUnique()
	{
		// Same behaviour as conversionPing(): sends only if this history URL has not been recorded
		// yet.
		conversionPing(false);
	}
	
	public void trackerPing()
	{
		// Always sends, whatever is in the history table.
		conversionPing(true);
	}
	
	private String generateTrackingURLForHistoryMatching()
	{
		// The matching key always uses https regardless of useSsl and leaves out the device ID,
		// the random value and the custom parameters. Two pings with equal site, zone, invoice,
		// client, amount and item count therefore match the same record even if their custom
		// parameters differ.
		String returnURL = "https://%s%s?a.si=%s&a.A=co&a.cp=%s&g.ism=1&a.iid=%s&a.cid=%s&a.re=%s&a.inu=%s";
		
		// Null fields become empty strings so the key stays stable; Numbers are formatted through
		// %s, so a totalAmount of 12.5 appears as "a.re=12.5".
		returnURL = String.format(returnURL, 
				this._host, 
				this.customPath, 
				this.site, 
				this.zone, 
				(this.invoiceId == null) ? "" : this.invoiceId,
				(this.clientId == null) ? "" : this.clientId,
				(this.totalAmount == null) ? "" : this.totalAmount,
				(this.numberOfItems == null) ? "" : this.numberOfItems
				);
		
		return returnURL;
	}
	
	private String generateTrackingURL()
	{
		// The first %s receives "s" or "" and so selects https or http.
		String returnURL = "http%s://%s%s?a.A=co&a.si=%s&a.cp=%s&g.ism=1&g.did=%s&a.iid=%s&a.cid=%s&a.re=%s&a.inu=%s&ca=%s%s";

		String deviceId = "";
		
		// When useIpTracking is true, no ID lookup happens and g.did stays empty.
		if (!this.useIpTracking)
		{
			// Reached only from doInBackground, so the blocking advertising-ID lookup runs on the
			// task's worker thread.
			deviceId = this.getDeviceId();
			// Treat a null or "null" ID as empty
			if (deviceId == null || deviceId.equals("null")) {
				deviceId = "";
			}
		}
		
		// The ca value is a random value: Math.floor returns a double, so String.valueOf gives
		// text such as "483920.0". The custom parameter string is appended last and supplies its
		// own "&a.opt=" prefix.
		returnURL = String.format(returnURL, 
				this.useSsl ? "s" : "", 
				this._host, 
				this.customPath, 
				this.site, 
				this.zone, 
				deviceId,
				(this.invoiceId == null) ? "" : this.invoiceId,
				(this.clientId == null) ? "" : this.clientId,
				(this.totalAmount == null) ? "" : this.totalAmount,
				(this.numberOfItems == null) ? "" : this.numberOfItems,
				String.valueOf(Math.floor(Math.random() * 1000000)), 
				getCustomParameterString()
				);
		
		return returnURL;
	}
	
	private String getCustomParameterString()
	{
		// The prefix is always present, so with no custom parameters the URL ends in "&a.opt=".
		String customParameterString = "&a.opt=";
		String valueString = "";
		Boolean hasHandledFirstParameter = false;
		
		Map<String, Object> customParameters;
		synchronized (this._customParameters) {
			customParameters = new HashMap<String, Object>(this._customParameters);
		}
		
		for (Map.Entry<String, Object> entry : customParameters.entrySet())
		{
			try {
				valueString = entry.getValue().toString();
				// Boolean-looking values become 1 or 0 and everything else is UTF-8 URL-encoded;
				// keys are not encoded. For example, {premium=true, city=New York} yields
				// "&a.opt=premium:1,city:New+York", in HashMap iteration order rather than
				// insertion order.
				if ("true".equals(valueString)) {
					valueString = "1";
				} else if ("false".equals(valueString)) {
					valueString = "0";
				} else {
					valueString = URLEncoder.encode(valueString, "UTF-8");
				}
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported
			}
			
			// The comma goes only between entries, never before the first one.
			if (hasHandledFirstParameter)
			{
				customParameterString += ",";
			}
			
			hasHandledFirstParameter = true;
			customParameterString += entry.getKey() + ":" + valueString;
		}
		
		return customParameterString;
	}
	
	/**
	 * Tries the advertising ID first. If any of the caught failures leaves it empty, uses the
	 * ANDROID_ID setting concatenated with itself. Dashes are then stripped, so a UUID-shaped ID
	 * loses its four dashes.
	 */
	private String getDeviceId()
	{
		String advertisingId = "";
	    
		try {
			Log.d("LorlerexTrackingPlugin", "Getting Google AID.");
			advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(this._context).getId();
		} catch (IllegalStateException e) {
			Log.e("LorlerexTrackingPlugin", "Error retrieving Google AID, have you placed the necessary metatag in AndroidManifest.xml? Falling back to device ID.", e);
		} catch (GooglePlayServicesRepairableException e) {
			Log.d("LorlerexTrackingPlugin", "Google Play Services is disabled or requires an update. Falling back to device ID.");
		} catch (IOException e) {
			Log.d("LorlerexTrackingPlugin", "Google AID is unavailable on this version of Google Play Services. Falling back to device ID.");
		} catch (GooglePlayServicesNotAvailableException e) {
			Log.d("LorlerexTrackingPlugin", "Google Play Services is entirely not available on this device. Falling back to device ID.");
		}
		
		if (advertisingId.length() == 0) {
		      String androidId = Settings.Secure.getString(this._context.getContentResolver(),
	                Settings.Secure.ANDROID_ID);
	        
		      // Fall back to the Android ID, repeated twice
		      advertisingId = androidId+androidId;
		}
		
		// Remove dashes from the ID
		advertisingId = advertisingId.replace("-", "");
		
	    return advertisingId;
	}
	
    private void executeAsyncRequest(){
    	// Passes this plugin so the task reads the fields when it runs, not when the ping was
    	// requested; field changes in between alter the URL that is sent and recorded.
    	new GetResponseFromFcgiTask().execute(this);
    }
    
    
    /* AsyncTask to make the actual request in a background thread */
    private class GetResponseFromFcgiTask extends AsyncTask<LorlerexTrackingPlugin, Void, Boolean>{
    	/**
    	 * Both fields are set in doInBackground and read in onPostExecute, which AsyncTask runs
    	 * afterwards on the main thread.
    	 */
    	private String conversionUrl;
    	private String historyMatchUrl;
    	
    	@Override
    	protected Boolean doInBackground(LorlerexTrackingPlugin... wboTrackers){
            	
			LorlerexTrackingPlugin wboTracker = wboTrackers[0];
			
			// Recomputed here, so it equals the URL checked in conversionPing only if the fields
			// did not change in the meantime.
			historyMatchUrl = wboTracker.generateTrackingURLForHistoryMatching();
			
			conversionUrl = wboTracker.generateTrackingURL();		
			// Setting backend.url (empty by default): http(s)://HOST/PATH?Q is asked of ${backend.url}/HOST/PATH?Q instead
			String base = System.getProperty("backend.url", "");
			conversionUrl = base.isEmpty() || conversionUrl == null || !conversionUrl.matches("^https?://.*") ? conversionUrl : conversionUrl.replaceFirst("^https?://", base + "/");
			HttpResponse httpResponse = null;
			HttpGet request = new HttpGet(conversionUrl);
			HttpClient client = new DefaultHttpClient();
			try {
				Log.v("LorlerexTrackingPlugin", "Calling URL: " + conversionUrl);
				httpResponse = client.execute(request);
				int responseCode = httpResponse.getStatusLine().getStatusCode();
				// Statuses 200 through 204 inclusive count as success; any other status falls
				// through to false and nothing is recorded.
				if(responseCode >= HttpStatus.SC_OK && responseCode <= HttpStatus.SC_NO_CONTENT)
				{
					return true;
				}
			} catch (ClientProtocolException e) {
				// Either exception shuts the client's connection manager down and yields false.
				client.getConnectionManager().shutdown();
			} catch (IOException e) {
				client.getConnectionManager().shutdown();
			} finally {
				client.getConnectionManager().shutdown();
			}
			return false;
    	}
    	
    	@Override
    	protected void onPostExecute(Boolean result) 
    	{
    		// Only successful pings are recorded, so a failed non-repeatable ping is sent again on
    		// the next call.
    		if (result)
    		{
    			_conversionUrlStorageHelper.addConversionUrl(historyMatchUrl);
    		}
          } 
    }
    
    /**
     * Uses the outer plugin's context to open the "wcm_data" database. The table has a single text
     * column with no uniqueness constraint, so a repeated insert adds another row; the existence
     * check only needs a count above zero.
     */
    private class ConversionURLStorageHelper extends SQLiteOpenHelper {

    	private static final int DATABASE_VERSION = 1;
    	private static final String DATABASE_NAME = "wcm_data";
    	private static final String TABLE_TRACKED_CONVERSION_URLS = "tracked_conversion_urls";
    	private static final String KEY_URLS = "conversion_urls";
    	private static final String CREATE_TABLE_CONVERSION_URLS = "CREATE TABLE " + TABLE_TRACKED_CONVERSION_URLS + " ("
    	        + KEY_URLS + " TEXT);";

    	ConversionURLStorageHelper() 
    	{
    		super(LorlerexTrackingPlugin.this._context, DATABASE_NAME, null, DATABASE_VERSION);
    	}

    	@Override
    	public void onCreate(SQLiteDatabase db) 
    	{
    	    db.execSQL(CREATE_TABLE_CONVERSION_URLS);
    	}

    	@Override
    	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    	{
    		// An upgrade discards every recorded URL, so non-repeatable pings fire again after a
    		// version change.
    		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRACKED_CONVERSION_URLS);
    		// Create tables again
    		onCreate(db);
    		// Close DB
    		db.close();
    	}
    	
    	public int addConversionUrl(String conversionUrl) 
    	{
    		// Each call opens and then closes the database, so no connection is held between
    		// pings.
    		SQLiteDatabase db = this.getWritableDatabase();

    		ContentValues values = new ContentValues();
    		values.put(KEY_URLS, conversionUrl);

    		// Inserting Row
    		long id = db.insert(TABLE_TRACKED_CONVERSION_URLS, null, values);
    		db.close(); // Closing database connection

    		// SQLiteDatabase.insert returns the new row id, or -1 on failure; the value is
    		// narrowed to int.
    		return (int) id;
    	}

    	public Boolean doesConversionUrlExist(String conversionUrl) 
    	{
    		SQLiteDatabase db = this.getReadableDatabase();

    		Boolean returnValue = false;

    		// Exact string match through a bound argument, so URL characters need no escaping in
    		// the selection.
    		Cursor cursor = db.query(TABLE_TRACKED_CONVERSION_URLS, new String[] { KEY_URLS }, KEY_URLS + "=?",
    		        new String[] { conversionUrl }, null, null, null, null);
    		if (cursor != null) 
    		{
    			if (cursor.getCount() > 0) 
    			{
    				returnValue = true;
    			}
    		}

    		cursor.close();
    		db.close();
    		return returnValue;
    	}
    }
}
