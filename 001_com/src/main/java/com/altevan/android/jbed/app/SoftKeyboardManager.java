/*
 * Serves as the base for the orientation-specific on-screen keypads. It holds the activity, a
 * static id-to-keycode map that each subclass refills, the list of switchers and a handler that
 * dispatches repeated key events on its own thread. It also provides the slide-animation helper.
 * createInstance picks the subclass from the current orientation.
 */
package com.altevan.android.jbed.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewSwitcher;

import com.google.android.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class SoftKeyboardManager {

    private static final String TAG = "SoftKeyboardManager";

    /* The texts shown on the buttons */
    protected static final String STRING_123 = "123";
    protected static final String STRING_NAVI = "Navi.";
    protected static final String STRING_MULTI_TASK = "Multi.";

    /**
     * Static, so one map is shared by every instance; each subclass constructor clears it and
     * refills it with its own layout's ids.
     */
    static HashMap<Integer, Integer> mButtonIdKeycodeMap = new HashMap<Integer, Integer>();

    protected ArrayList<ViewSwitcher> mSwitcherList = Lists.newArrayList();

    private static final int ANIMATION_DURATION = 400;

    // Section: For handle the long press event.
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 10024:
                mContext.dispatchKeyEvent((KeyEvent) msg.obj);
                break;
            }
        }
    };

    protected Activity mContext;

    SoftKeyboardManager(Activity context) {
        mContext = context;
    }

    public abstract void onSotfButtonChanged(String leftbutton, String rightButton);

    /**
     * leftToRight is passed to both makeInAnimation and makeOutAnimation, and both animations last
     * 400 ms.
     */
    protected void setAnimationDirection(ViewSwitcher switcher, boolean leftToRight) {
        Animation animation = AnimationUtils.makeInAnimation(mContext, leftToRight);
        animation.setDuration(ANIMATION_DURATION);
        switcher.setInAnimation(animation);

        animation = AnimationUtils.makeOutAnimation(mContext, leftToRight);
        animation.setDuration(ANIMATION_DURATION);
        switcher.setOutAnimation(animation);
    }

    static SoftKeyboardManager createInstance(Activity context) {
        // Landscape gets the landscape manager; every other orientation value, including
        // undefined, gets the portrait one.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return new LandscapeSoftKeyboardManager(context);
        } else {
            return new PortraitSoftKeyboardMannger(context);
        }
    }

}
