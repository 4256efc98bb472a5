/*
 * Turns touches on the landscape layout's side buttons into key events for the hosting activity.
 * The constructor replaces the shared button-to-keycode map with this layout's buttons and
 * attaches a touch listener to each one. A press or release becomes a down or up key event, stored
 * in a field shared by all buttons and passed to the activity's dispatchKeyEvent.
 * onSotfButtonChanged relabels the two soft buttons. The layout must already be set on the
 * activity before construction, since every mapped id is looked up with findViewById.
 */
package com.altevan.android.jbed.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.altevan.android.jbed.R;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

class LandscapeSoftKeyboardManager extends SoftKeyboardManager {

    /**
     * Latest key event from any button; it is volatile so that threads started by the listener
     * read the newest value written on the touch thread.
     */
    volatile KeyEvent keyevent = null;
    /**
     * Counts the repeat threads that are still running; a thread gives up once it sees two or
     * more.
     */
    private final AtomicInteger keyPressCount = new AtomicInteger();

    LandscapeSoftKeyboardManager(Activity context) {
        super(context);

        // The map is static and shared with the portrait manager, so it is emptied first;
        // otherwise the other layout's ids would stay in it and be looked up by the loop below.
        mButtonIdKeycodeMap.clear();

        /* Soft Buttons */
        mButtonIdKeycodeMap.put(R.id.landscape_left_1, -6);
        mButtonIdKeycodeMap.put(R.id.landscape_right_1, -7);

        /* D-pad */
        mButtonIdKeycodeMap.put(R.id.landscape_left_2, KeyEvent.KEYCODE_DPAD_CENTER);
        mButtonIdKeycodeMap.put(R.id.landscape_right_2,
                KeyEvent.KEYCODE_DPAD_CENTER);
        mButtonIdKeycodeMap.put(R.id.landscape_left_3, KeyEvent.KEYCODE_DPAD_UP);
        mButtonIdKeycodeMap.put(R.id.landscape_right_3,
                KeyEvent.KEYCODE_DPAD_UP);
        mButtonIdKeycodeMap.put(R.id.landscape_left_4, KeyEvent.KEYCODE_DPAD_LEFT);
        mButtonIdKeycodeMap.put(R.id.landscape_right_4, KeyEvent.KEYCODE_DPAD_RIGHT);
        mButtonIdKeycodeMap.put(R.id.landscape_left_5, KeyEvent.KEYCODE_DPAD_DOWN);
        mButtonIdKeycodeMap.put(R.id.landscape_right_5, KeyEvent.KEYCODE_DPAD_DOWN);

        Set<Integer> idSet = mButtonIdKeycodeMap.keySet();
        for (Iterator<Integer> iterator = idSet.iterator(); iterator.hasNext();) {

            int id = iterator.next();

            final Button b = (Button) mContext.findViewById(id);
            b.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // The keycode is found again from the touched view's id, so one listener body
                    // serves whichever button fired.
                    int keycode = mButtonIdKeycodeMap.get(v.getId()).intValue();

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        keyevent = new KeyEvent(KeyEvent.ACTION_DOWN, keycode);

                        if (keycode >= KeyEvent.KEYCODE_0 && keycode <= KeyEvent.KEYCODE_9) {

                            keyPressCount.incrementAndGet();

                            Thread t = new Thread() {
                                @Override
                                public void run() {
                                    int sleepTime = 800;
                                    while (true) {
                                        try {
                                            // The sleep first, and then keyup,
                                            // then
                                            // dispatchkey, so the sleep method
                                            // first.
                                            sleep(sleepTime);
                                        } catch (InterruptedException e) {
                                            // Ignore.
                                        }
                                        // The user release the finger. Stop
                                        // the thread. The event is read once, so an up event
                                        // that comes after the check is not sent as a repeat.
                                        KeyEvent current = keyevent;
                                        if (current.getAction() == KeyEvent.ACTION_UP
                                                || keyPressCount.get() >= 2
                                                || mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                            keyPressCount.decrementAndGet();
                                            return;
                                        }

                                        // Send the continue key event.
                                        Message msg = mHandler.obtainMessage(
                                                10024, current);
                                        msg.sendToTarget();
                                        sleepTime = 150;
                                    }
                                }
                            };
                            t.start();
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // On release the stored event becomes an up event, which also tells a
                        // running repeat thread to stop when it next wakes.
                        keyevent = new KeyEvent(KeyEvent.ACTION_UP, keycode);
                    }

                    // Only down and up actions are sent; move and other actions dispatch nothing.
                    if (keyevent != null && (event.getAction() == MotionEvent.ACTION_DOWN ||
                    event.getAction() == MotionEvent.ACTION_UP)) {
                        mContext.dispatchKeyEvent(keyevent);
                    }

                    // Returning false leaves the touch unconsumed, so the Button's own touch
                    // handling, such as its pressed look, still runs.
                    return false;
                }

            });
        }
    }

    @Override
    public void onSotfButtonChanged(String leftbutton, String rightButton) {
        Button b = (Button) mContext.findViewById(R.id.landscape_left_1);
        b.setText(leftbutton);
        b = (Button) mContext.findViewById(R.id.landscape_right_1);
        b.setText(rightButton);
    }

}
