/*
 * Robolectric tests for MidletActivity. Each test registers JbedMidletProvider under authority
 * "jbed", inserts MIDlet rows through the content resolver, and builds the activity. It then
 * checks the listed names and icons, the Intent started for a MIDlet, and whether the activity is
 * finishing.
 */
package com.solnotec.android.midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnotec.android.midlet.MidletActivity.JbedProvider.Midlets;
import com.solnotec.jbed.android.midlet.aaaaaaaaaa.R;

import java.io.File;
import java.io.FileOutputStream;

import jbed.runtime.JbedMidletProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MidletActivityTest {

    /**
     * The activity shows rows whose root equals this value; the row under "s.other" is left out.
     */
    private static final String ROOT = "solnotec.jbed.android.midlet.aaaaaaaaaa";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void registerProvider() {
        // Runs before every test, and every test starts from an empty table, so rows from one test
        // never reach another.
        Robolectric.setupContentProvider(JbedMidletProvider.class, "jbed");
    }

    private static void install(String root, int no, String name, String iconPath) {
        ContentValues row = new ContentValues();
        row.put(Midlets.ROOT, root);
        row.put(Midlets.NO, no);
        row.put(Midlets.NAME, name);
        row.put(Midlets.ICON_PATH, iconPath);
        row.put(Midlets.HAS_SHORT_CUT, 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Midlets.CONTENT_URI, row);
    }

    private static Bitmap icon(ListView list, int position) {
        // Passing null as convertView makes the adapter build a new row view on each call.
        ImageView icon = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.icon);
        return ((BitmapDrawable) icon.getDrawable()).getBitmap();
    }

    private static String name(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void listsTheSuitesMidletsAndLaunchesTheTappedOne() throws Exception {
        Bitmap image = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        File imageFile = folder.newFile("icon.png");
        try (FileOutputStream out = new FileOutputStream(imageFile)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Rows go in out of order as 0, 3, 1, 2, plus one under another root. The count of 3 shows
        // the number 0 row and the foreign row are both skipped, and the names show the list is
        // sorted by number.
        install(ROOT, 0, "Suite", "");
        install(ROOT, 3, "Third", "");
        install(ROOT, 1, "First", imageFile.getPath());
        install("s.other", 4, "Other", "");
        install(ROOT, 2, "Second", "");

        MidletActivity activity = Robolectric.buildActivity(MidletActivity.class).setup().get();
        ListView list = activity.getListView();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("First", name(list, 0));
        assertEquals("Second", name(list, 1));
        assertEquals("Third", name(list, 2));
        // The 10-pixel image comes from the stored icon path, and an empty path gives a 48-pixel
        // default icon.
        assertEquals(10, icon(list, 0).getWidth());
        assertEquals(48, icon(list, 1).getWidth());

        // Position 1 is "Second", so the launch carries number 2 and the suite root.
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.altevan.android.jbed", started.getComponent().getPackageName());
        assertEquals("com.altevan.android.jbed.app.JbedAppActivity", started.getComponent().getClassName());
        assertEquals(ROOT, started.getStringExtra("root"));
        assertEquals(2, started.getIntExtra("no", 0));
        // With several MIDlets the activity stays open after a launch.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void singleMidletIsLaunchedAtOnce() {
        install(ROOT, 1, "Only", "");
        MidletActivity activity = Robolectric.buildActivity(MidletActivity.class).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, started.getIntExtra("no", 0));
        assertEquals(ROOT, started.getStringExtra("root"));
        // A single MIDlet is started without a tap, and the activity then finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void midletsAreLaunchedByTheirOwnNumbersWhenNumbersHaveGaps() {
        install(ROOT, 3, "Third", "");
        MidletActivity single = Robolectric.buildActivity(MidletActivity.class).setup().get();
        // The only row has number 3, so the launch uses the stored number and not its list
        // position 0.
        assertEquals(3, shadowOf(single).getNextStartedActivity().getIntExtra("no", 0));

        install(ROOT, 5, "Fifth", "");
        MidletActivity activity = Robolectric.buildActivity(MidletActivity.class).setup().get();
        // Now rows 3 and 5 are listed, and position 1 launches number 5, not 2.
        activity.getListView().performItemClick(null, 1, 1);
        assertEquals(5, shadowOf(activity).getNextStartedActivity().getIntExtra("no", 0));
    }

    @Test
    public void noMidletsShowsAnEmptyList() {
        MidletActivity activity = Robolectric.buildActivity(MidletActivity.class).setup().get();
        // With no rows nothing is started and the activity stays open.
        assertEquals(0, activity.getListView().getCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
