package com.altevan.android.jbed.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ViewSwitcher;

import com.altevan.android.jbed.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The soft keyboards of JbedAppActivity, opened as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class SoftKeyboardTest {

    private JbedAppActivity activity;
    /** Key events that reached the activity's window, as "down 21" or "up -6". */
    private final List<String> keys = new ArrayList<>();

    @Before
    public void launch() {
        Intent intent = new Intent().putExtra("root", "s1").putExtra("no", 1);
        activity = Robolectric.buildActivity(JbedAppActivity.class, intent).setup().get();
        View content = activity.findViewById(android.R.id.content);
        content.setFocusableInTouchMode(true);
        content.requestFocus();
        content.setOnKeyListener((v, keyCode, event) -> {
            keys.add((event.getAction() == KeyEvent.ACTION_DOWN ? "down " : "up ") + keyCode);
            return true;
        });
    }

    private Button button(int id) {
        return (Button) activity.findViewById(id);
    }

    private void touch(int id, int action) {
        button(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private void tap(int id) {
        touch(id, MotionEvent.ACTION_DOWN);
        touch(id, MotionEvent.ACTION_UP);
    }

    private List<String> keysAfter(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
        return keys;
    }

    @Test
    public void portraitButtonsSendTheirKeysAndFlipPages() {
        assertTrue(activity.mSoftKeyboardManager instanceof PortraitSoftKeyboardMannger);
        ViewSwitcher switcher = (ViewSwitcher) activity.findViewById(R.id.switcher);
        tap(R.id.portrait_1_left_mid);
        tap(R.id.portrait_1_right_up);
        button(R.id.portrait_1_left_bot).performClick();
        assertEquals(1, switcher.getDisplayedChild());
        tap(R.id.portrait_2_bot_star);
        tap(R.id.portrait_2_bot_sharp);
        button(R.id.portrait_2_bot_left).performClick();
        assertEquals(0, switcher.getDisplayedChild());
        assertEquals("[down 21, up 21, down -7, up -7, down 17, up 17, down 18, up 18]", keys.toString());

        activity.mSoftKeyboardManager.onSotfButtonChanged("Menu", "Exit");
        assertEquals("Menu", button(R.id.portrait_1_left_up).getText().toString());
        assertEquals("Exit", button(R.id.portrait_1_right_up).getText().toString());

        button(R.id.portrait_1_right_bot).performClick();
        assertEquals("down -100", keys.get(keys.size() - 1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void heldDigitRepeatsAfter800MsThenEvery150MsUntilReleased() throws Exception {
        button(R.id.portrait_1_left_bot).performClick();
        touch(R.id.portrait_number_5, MotionEvent.ACTION_DOWN);
        assertEquals("[down 12]", keysAfter(500).toString());
        assertTrue(keysAfter(800).size() >= 3);
        touch(R.id.portrait_number_5, MotionEvent.ACTION_UP);
        int count = keysAfter(300).size();
        for (String key : keys.subList(0, keys.lastIndexOf("up 12"))) {
            assertEquals("down 12", key);
        }
        assertEquals(count, keysAfter(400).size());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeEdgesSendTheirKeys() {
        assertTrue(activity.mSoftKeyboardManager instanceof LandscapeSoftKeyboardManager);
        tap(R.id.landscape_left_4);
        tap(R.id.landscape_right_4);
        tap(R.id.landscape_left_1);
        tap(R.id.landscape_right_1);
        assertEquals("[down 21, up 21, down 22, up 22, down -6, up -6, down -7, up -7]", keys.toString());

        activity.mSoftKeyboardManager.onSotfButtonChanged("Menu", "Exit");
        assertEquals("Menu", button(R.id.landscape_left_1).getText().toString());
        assertEquals("Exit", button(R.id.landscape_right_1).getText().toString());
    }
}
