package com.dradabex.midp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Template of a generated app's service. WrapperGenerator copies its class file once per MIDlet,
 * renamed to com.dradabex.WrapperService<i>.
 */
public class WrapperService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
