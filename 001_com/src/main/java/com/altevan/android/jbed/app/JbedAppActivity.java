package com.altevan.android.jbed.app;

import android.app.Activity;
import android.os.Bundle;

import com.altevan.android.jbed.R;

/**
 * The runtime's activity: the MIDlet launcher opens it with the extras "root" and "no". It shows
 * the soft keyboard of the current orientation.
 */
public class JbedAppActivity extends Activity {

    SoftKeyboardManager mSoftKeyboardManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.soft_keyboard);
        mSoftKeyboardManager = SoftKeyboardManager.createInstance(this);
    }
}
