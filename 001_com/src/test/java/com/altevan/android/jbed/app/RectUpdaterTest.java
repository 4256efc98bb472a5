package com.altevan.android.jbed.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.VideoView;

import com.altevan.android.jbed.jsr.JbedVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RectUpdaterTest.SizeRecordingVideoView.class)
public class RectUpdaterTest {

    /** Robolectric's surface holder ignores setFixedSize; this one keeps the size. */
    @Implements(VideoView.class)
    public static class SizeRecordingVideoView extends ShadowVideoView {
        int fixedWidth;
        int fixedHeight;
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public void setFixedSize(int width, int height) {
                fixedWidth = width;
                fixedHeight = height;
            }
        };

        @Override
        protected FakeSurfaceHolder getHolder() {
            return holder;
        }
    }

    private static void assertRect(View view, int x, int y, int width, int height) {
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
        assertEquals(x, params.x);
        assertEquals(y, params.y);
        assertEquals(width, params.width);
        assertEquals(height, params.height);
    }

    @Test
    public void placesTheViewOnTheHandlersThread() {
        JbedAppActivity activity = Robolectric.buildActivity(JbedAppActivity.class).setup().get();
        Handler handler = new Handler(Looper.getMainLooper());
        View view = new View(activity);
        JbedVideoView video = new JbedVideoView(activity);

        new RectUpdater(view, handler, 10, 20, 300, 200).update();
        new RectUpdater(video, handler, 5, 6, 176, 144).update();
        assertNull(view.getLayoutParams());
        shadowOf(Looper.getMainLooper()).idle();

        assertRect(view, 10, 20, 300, 200);
        assertRect(video, 5, 6, 176, 144);
        SizeRecordingVideoView surface = Shadow.extract(video);
        assertEquals(176, surface.fixedWidth);
        assertEquals(144, surface.fixedHeight);
    }
}
