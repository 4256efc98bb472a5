/*
 * Builds the portrait keypad: soft buttons, a D-pad, digit keys and star and pound keys, spread
 * over two pages of a ViewSwitcher. One shared touch listener turns presses and releases into down
 * and up key events sent to the activity. Holding a digit starts a background thread that resends
 * the down event through the base class's handler, first after 800 ms and then every 150 ms. It
 * stops on release, on a newer digit press or on a turn to landscape. Page buttons flip the
 * switcher with a slide, and the two "Multi." buttons dispatch a -100 key and finish the activity.
 */
package com.altevan.android.jbed.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ViewSwitcher;

import com.altevan.android.jbed.R;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

class PortraitSoftKeyboardMannger extends SoftKeyboardManager {

    /**
     * Most recent key event from any button on either page; the listener and every repeat thread
     * share it, and volatile makes each new write visible to those threads.
     */
    private volatile KeyEvent keyevent = null;
    /**
     * Number of digit repeat threads still alive; it lets an older thread notice a newer digit
     * press and stop.
     */
    private final AtomicInteger keyPressCount = new AtomicInteger();

    PortraitSoftKeyboardMannger(Activity context) {
        super(context);

        // Clears the static map shared with the landscape manager before this layout's ids go in.
        mButtonIdKeycodeMap.clear();

        /* Soft Buttons */
        mButtonIdKeycodeMap.put(R.id.portrait_1_left_up, -6);
        mButtonIdKeycodeMap.put(R.id.portrait_1_mid_up, KeyEvent.KEYCODE_DPAD_UP);
        mButtonIdKeycodeMap.put(R.id.portrait_1_right_up, -7);

        /* D-Pad for portrait 1 */
        mButtonIdKeycodeMap.put(R.id.portrait_1_left_mid, KeyEvent.KEYCODE_DPAD_LEFT);
        mButtonIdKeycodeMap.put(R.id.portrait_1_mid_mid, KeyEvent.KEYCODE_DPAD_CENTER);
        mButtonIdKeycodeMap.put(R.id.portrait_1_right_mid, KeyEvent.KEYCODE_DPAD_RIGHT);
        mButtonIdKeycodeMap.put(R.id.portrait_1_mid_bot, KeyEvent.KEYCODE_DPAD_DOWN);

        /* Number keys */
        mButtonIdKeycodeMap.put(R.id.portrait_number_1, KeyEvent.KEYCODE_1);
        mButtonIdKeycodeMap.put(R.id.portrait_number_2, KeyEvent.KEYCODE_2);
        mButtonIdKeycodeMap.put(R.id.portrait_number_3, KeyEvent.KEYCODE_3);
        mButtonIdKeycodeMap.put(R.id.portrait_number_4, KeyEvent.KEYCODE_4);
        mButtonIdKeycodeMap.put(R.id.portrait_number_5, KeyEvent.KEYCODE_5);
        mButtonIdKeycodeMap.put(R.id.portrait_number_6, KeyEvent.KEYCODE_6);
        mButtonIdKeycodeMap.put(R.id.portrait_number_7, KeyEvent.KEYCODE_7);
        mButtonIdKeycodeMap.put(R.id.portrait_number_8, KeyEvent.KEYCODE_8);
        mButtonIdKeycodeMap.put(R.id.portrait_number_9, KeyEvent.KEYCODE_9);
        mButtonIdKeycodeMap.put(R.id.portrait_number_0, KeyEvent.KEYCODE_0);

        /* for portrait 2 */
        mButtonIdKeycodeMap.put(R.id.portrait_2_bot_mid, KeyEvent.KEYCODE_DPAD_CENTER);
        mButtonIdKeycodeMap.put(R.id.portrait_2_bot_star, KeyEvent.KEYCODE_STAR);
        mButtonIdKeycodeMap.put(R.id.portrait_2_bot_sharp, KeyEvent.KEYCODE_POUND);

        // Section: for handle the touch events.
        View.OnTouchListener listener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // One listener instance serves all buttons, so the keycode comes from the touched
                // view's id.
                int keycode = mButtonIdKeycodeMap.get(v.getId()).intValue();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Start a background thread to send KeyEvent, if the
                    // keycode is number key, and user press over 800ms.
                    keyevent = new KeyEvent(KeyEvent.ACTION_DOWN, keycode);

                    // Only KEYCODE_0 through KEYCODE_9 repeat; D-pad and soft keys send a single
                    // down and up.
                    if (keycode >= KeyEvent.KEYCODE_0 && keycode <= KeyEvent.KEYCODE_9) {

                        // Counted before the thread starts, so an older thread that is still
                        // sleeping sees the new press.
                        keyPressCount.incrementAndGet();

                        Thread t = new Thread() {
                            @Override
                            public void run() {
                                // The first wait is 800 ms and later waits are 150 ms. For
                                // example, holding "5" for 1200 ms gives repeats at 800, 950 and
                                // 1100 ms, and the wake at 1250 ms sees the up event and ends the
                                // thread.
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
                                    // the thread. The event is read once, so an up event that
                                    // comes after the check is not sent as a repeat.
                                    KeyEvent current = keyevent;
                                    // An up event means the finger was released, and landscape
                                    // means this layout is no longer shown. A count of two or more
                                    // means another digit was pressed while this thread slept. For
                                    // example, press 1, release at 300 ms and press 2 at 500 ms:
                                    // the first thread wakes at 800 ms, sees a count of 2 and
                                    // exits, leaving 1, so only the second thread goes on
                                    // repeating key 2. Each exit undoes this thread's own
                                    // increment.
                                    if (current.getAction() == KeyEvent.ACTION_UP
                                            || keyPressCount.get() >= 2
                                            || mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                        keyPressCount.decrementAndGet();
                                        return;
                                    }
                                    // Send the continue key event.
                                    Message msg = mHandler.obtainMessage(
                                            10024, current);
                                    // Sending through mHandler makes dispatchKeyEvent run on the
                                    // handler's thread instead of on this background thread.
                                    msg.sendToTarget();
                                    sleepTime = 150;
                                }
                            }
                        };
                        t.start();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    keyevent = new KeyEvent(KeyEvent.ACTION_UP, keycode);
                }

                // keyevent is null only before the first down or up; move and other actions
                // dispatch nothing.
                if (keyevent != null && (event.getAction() == MotionEvent.ACTION_DOWN ||
                event.getAction() == MotionEvent.ACTION_UP)) {
                    mContext.dispatchKeyEvent(keyevent);
                }

                // Returning false lets the Button's own touch handling still run.
                return false;
            }

        };

        /* Attach the touch listener to every mapped button */
        Set<Integer> idSet = mButtonIdKeycodeMap.keySet();
        for (Iterator<Integer> iterator = idSet.iterator(); iterator.hasNext();) {

            int id = iterator.next();

            Button b = (Button) mContext.findViewById(id);
            // The same listener object is attached to every mapped button.
            b.setOnTouchListener(listener);

        }

        // Section end: for handle the touch events.

        // Section: for Switch layout.
        ViewSwitcher switcher = (ViewSwitcher) mContext.findViewById(R.id.switcher);
        // Only one switcher is registered, but the click handlers loop over the list, so every
        // registered switcher would flip together.
        mSwitcherList.add(switcher);

        /* portrait1's bottom-left: num */
        Button b = (Button) mContext.findViewById(R.id.portrait_1_left_bot);
        b.setText(STRING_123);
        // "123" on page one moves to the digit page; the in and out animations are set before each
        // showNext so that the slide direction matches the button.
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                for (ViewSwitcher switcher : mSwitcherList) {
                    // Slide in from the left.
                    setAnimationDirection(switcher, true);
                    switcher.showNext();
                }
            }
        });

        /* portrait2's bottom-left: dpad */
        b = (Button) mContext.findViewById(R.id.portrait_2_bot_left);
        // "Navi." on page two goes back to the D-pad page, sliding the other way; a ViewSwitcher
        // holds two children, so showNext alternates between them.
        b.setText(STRING_NAVI);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                for (ViewSwitcher switcher : mSwitcherList) {
                    // Slide in from the right.
                    setAnimationDirection(switcher, false);
                    switcher.showNext();
                }
            }
        });

        /* portrait1 bottom-right: multi-task */
        b = (Button) mContext.findViewById(R.id.portrait_1_right_bot);
        b.setText(STRING_MULTI_TASK);
        b.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Sends a down event with the code -100, and only then finishes the activity.
                // dispatchKeyEvent runs synchronously, so the event is handled before finish is
                // called. The cast requires the activity to be a JbedAppActivity, or it throws
                // ClassCastException.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, -100);
                mContext.dispatchKeyEvent(event);
                ((JbedAppActivity) mContext).finish();
            }

        });
        // portrait2 bottom right: multi-task.
        b = (Button) mContext.findViewById(R.id.portrait_2_bot_right);
        b.setText(STRING_MULTI_TASK);
        b.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Same action as the page-one Multi button, so either page offers it.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, -100);
                mContext.dispatchKeyEvent(event);
                ((JbedAppActivity) mContext).finish();
            }

        });

        // Section end: for Switch layout.
    }

    @Override
    public void onSotfButtonChanged(String leftbutton, String rightButton) {
        // Relabels the page-one soft buttons, the ones that send -6 and -7.
        Button b = (Button) mContext.findViewById(R.id.portrait_1_left_up);
        b.setText(leftbutton);
        b = (Button) mContext.findViewById(R.id.portrait_1_right_up);
        b.setText(rightButton);

    }

}
