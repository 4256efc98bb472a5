package com.altevan.android.jbed.jsr;

import android.content.Context;
import android.widget.VideoView;

/**
 * The view a MIDlet's video player shows its video in.
 */
public class JbedVideoView extends VideoView {

    public JbedVideoView(Context context) {
        super(context);
    }
}
