/*
 * Stores a view's position and size, and when update() posts this runnable to the given handler,
 * applies them as AbsoluteLayout params on that handler's thread; for a JbedVideoView, the surface
 * holder's buffer is also fixed to the same width and height.
 */
package com.altevan.android.jbed.app;

import android.os.Handler;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.altevan.android.jbed.jsr.JbedVideoView;

/**
 * Updates the view's content rect asynchronously.
 */
class RectUpdater implements Runnable {
    private static final String TAG = "RectUpdater";
    private static final boolean DEBUG = false;

    private View mView;
    private Handler mHandler;
    private int mLeft;
    private int mTop;
    private int mWidth;
    private int mHeight;

    public RectUpdater(View view, Handler handler, int left, int top,
            int width, int height) {
        mView = view;
        mHandler = handler;
        mLeft = left;
        mTop = top;
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void run() {
        mView.setLayoutParams(new AbsoluteLayout.LayoutParams(
                 mWidth, mHeight, mLeft, mTop));
        if (mView instanceof JbedVideoView) {
            ((JbedVideoView) mView).getHolder().setFixedSize(
                    mWidth, mHeight);
        }
    }
    
    public void update() {
        // Posting rather than calling run() directly queues the layout change on the handler's
        // looper, so it is applied later, after update() returns.
        mHandler.post(this);
    }
}
