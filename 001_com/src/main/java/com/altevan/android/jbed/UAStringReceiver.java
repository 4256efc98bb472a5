/*
 * Reads the first row of a customization content provider whenever any broadcast arrives, ignoring
 * the intent's contents. onReceive calls loadCustomizationData, which queries the URI and hands
 * the row's "value" blob to byteArray2Bundle to unmarshal it into a Bundle. getCustomizationValue
 * then pulls the "ua_string" and "ua_profile" entries, and onReceive logs them. Every failure
 * becomes a null Bundle, in which case nothing is logged.
 */
package com.altevan.android.jbed;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

public class UAStringReceiver extends BroadcastReceiver {
    private static final String TAG = "UAStringReceiver";
    private static final String CUSTOMIZATION_TABLE_ADDR =
        "content://customization_settings/SettingTable/force_change_Browser";
    private static final String KEY_NAME = "ua_string";
    private static final String KEY_VALUE = "value";
    private static final String KEY_PROFILE = "ua_profile";
    
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A null filter passes no selection, so every row may match, but only the first row is
		// used.
		Bundle value = loadCustomizationData(context, CUSTOMIZATION_TABLE_ADDR, null);
		if (value != null) 
		{
            String ua_string = getCustomizationValue(context, value, KEY_NAME);
            String ua_profile = getCustomizationValue(context, value, KEY_PROFILE);
            Log.d(TAG, "uaString=" + ua_string);
            Log.d(TAG, "uaProfile=" + ua_profile);
        }
	}
	
	private Bundle loadCustomizationData(Context context, String customizeURI,
            String filter) 
	{
        ContentResolver cr;
        Uri uri;
        Cursor c = null;
        try {
            uri = Uri.parse(customizeURI);
            cr = context.getContentResolver();
            c = cr.query(uri, null, filter, null, null);
            // A null cursor or an empty result both yield null.
            if (c == null) {
                Log.i(TAG, "load customize URI failed, Cursor is null: " + customizeURI);
                return null;
            }
            if (!c.moveToFirst()) {
                Log.i(TAG, "load customize URI failed, !c.moveToFirst(): " + customizeURI);
                c.close();
                // Nulling the cursor stops the finally block from closing it a second time.
                c = null;
                return null;
            }
            // A missing column throws IllegalArgumentException, which the catch below turns into a
            // null result.
            int columnIndex = c.getColumnIndexOrThrow("value");
            byte[] value = c.getBlob(columnIndex);
            return byteArray2Bundle(value);
        } catch (Exception e) {
            Log.e(TAG, "load customize URI failed, get exception: " + customizeURI + ", " + e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private String getCustomizationValue(Context context, Bundle value,
            String key) 
    {
        // Each key holds a nested Bundle whose string sits under "value"; an absent key gives
        // null.
        Bundle valueBnd = value.getBundle(key);
        if (valueBnd == null) {
            return null;
        }
        return valueBnd.getString(KEY_VALUE);
    }
    
    // The blob is a marshalled Bundle.
    private Bundle byteArray2Bundle(byte[] arg)  
    {  
        Log.d(TAG, arg.toString());  
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(arg, 0, arg.length);
            // unmarshall leaves the position at the end of the data, so it is reset before
            // readBundle reads from the start.
            parcel.setDataPosition(0);
            return parcel.readBundle();
        } finally {
            parcel.recycle();
        }
    }     
}
