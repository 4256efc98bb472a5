package com.dradabex.midp;

import android.app.Activity;

/**
 * Template of a generated app's activity. WrapperGenerator copies its class file once per MIDlet,
 * renamed to com.dradabex.WrapperActivity<i>.
 */
public class WrapperActivity extends Activity {
}
