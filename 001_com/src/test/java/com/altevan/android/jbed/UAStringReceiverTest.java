package com.altevan.android.jbed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.util.Log;

import device.customization.CustomizationSettingsProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UAStringReceiverTest {

    private static final Uri TABLE = Uri.parse("content://customization_settings/SettingTable/force_change_Browser");

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void registerProvider() {
        Robolectric.setupContentProvider(CustomizationSettingsProvider.class, "customization_settings");
    }

    private static Bundle entry(String value) {
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        return bundle;
    }

    private List<String> broadcastAndReadLog() {
        context.sendBroadcast(new Intent().setClassName(context, UAStringReceiver.class.getName()));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UAStringReceiver")) {
            if (item.type != Log.DEBUG || !item.msg.startsWith("[B@")) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    @Test
    public void logsUserAgentFromTheCustomizationProvider() {
        Bundle settings = new Bundle();
        settings.putBundle("ua_string", entry("Jbed/2.1 MIDP-2.0"));
        settings.putBundle("ua_profile", entry("http://example.com/uaprof.xml"));
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(settings);
        ContentValues row = new ContentValues();
        row.put("value", parcel.marshall());
        parcel.recycle();
        context.getContentResolver().insert(TABLE, row);

        List<String> log = broadcastAndReadLog();
        assertEquals(2, log.size());
        assertEquals("uaString=Jbed/2.1 MIDP-2.0", log.get(0));
        assertEquals("uaProfile=http://example.com/uaprof.xml", log.get(1));
    }

    @Test
    public void withoutRowOrValueColumnLogsTheFailureOnly() {
        List<String> log = broadcastAndReadLog();
        assertEquals(1, log.size());
        assertEquals("load customize URI failed, !c.moveToFirst(): " + TABLE, log.get(0));

        ShadowLog.clear();
        ContentValues row = new ContentValues();
        row.put("name", "ua_string");
        context.getContentResolver().insert(TABLE, row);
        log = broadcastAndReadLog();
        assertEquals(1, log.size());
        assertEquals(true, log.get(0).startsWith("load customize URI failed, get exception: " + TABLE));
    }
}
