package com.altevan.android.jbed.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.altevan.android.jbed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class JbedAppActivityTest {

    static JbedAppActivity launch() {
        Intent intent = new Intent().putExtra("root", "s1").putExtra("no", 1);
        return Robolectric.buildActivity(JbedAppActivity.class, intent).setup().get();
    }

    @Test
    public void portraitShowsNumberAndDpadPages() {
        JbedAppActivity activity = launch();
        assertTrue(activity.mSoftKeyboardManager instanceof PortraitSoftKeyboardMannger);
        assertNotNull(activity.findViewById(R.id.switcher));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsButtonsOnBothEdges() {
        JbedAppActivity activity = launch();
        assertTrue(activity.mSoftKeyboardManager instanceof LandscapeSoftKeyboardManager);
        assertNotNull(activity.findViewById(R.id.landscape_right_5));
    }
}
