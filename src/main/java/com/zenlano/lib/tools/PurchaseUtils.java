/*
 * Reads the productId field from purchase JSON. It returns an empty string when the text is not
 * valid JSON or lacks that field, because getString throws JSONException in both cases.
 */
package com.zenlano.lib.tools;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseUtils {
    private static final String TAG = PurchaseUtils.class.getSimpleName();

    public static String getProductId(String purchaseJson) {
        String productId = "";
        try {
            JSONObject jsonObject = new JSONObject(purchaseJson);
            productId = jsonObject.getString("productId");
        } catch (JSONException e) {
            Log.e(TAG, "getProductId: ", e);
        }
        return productId;
    }
}
