/*
 * Checks VideoBackgroundPlayer on a plain VideoView, reading the URI it sets through
 * ShadowVideoView. reload before any switchVideo sets no URI. switchVideo(42) sets an
 * android.resource URI with package "pkg" and id 42. After the URI is cleared, switching to the
 * same id sets nothing, so a repeated id is not loaded again.
 */
package com.gardadex.weather.forecast.awaraapps.pro.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.VideoView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoBackgroundPlayerTest {

    @Test
    public void switchVideoLoadsTheRawResourceOnceAndReloadNeedsAVideo() {
        VideoView view = new VideoView(RuntimeEnvironment.getApplication());
        ShadowVideoView shadow = Shadows.shadowOf(view);
        VideoBackgroundPlayer player = new VideoBackgroundPlayer(view, "pkg");
        player.setupListeners();

        player.reload();
        assertNull(shadow.getVideoURIString());

        player.switchVideo(42);
        assertEquals("android.resource://pkg/42", shadow.getVideoURIString());

        view.setVideoURI(null);
        player.switchVideo(42);
        assertNull(shadow.getVideoURIString());
    }
}
