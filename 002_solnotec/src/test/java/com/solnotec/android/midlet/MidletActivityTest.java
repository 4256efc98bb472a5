package com.solnotec.android.midlet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MidletActivityTest {

    @Test
    public void startsWithAnEmptyList() {
        MidletActivity activity = Robolectric.buildActivity(MidletActivity.class).setup().get();
        assertEquals(0, activity.getListView().getCount());
    }
}
