/*
 * Renders the first-run home screen to a PNG. For the run, the default time zone is set to New
 * York and MainActivity starts with the current-location flag on and no saved places. Once
 * HomeLauncher.awaitTemperature returns, the decor view is drawn into a bitmap and written as
 * home.png in the build directory. The previous zone is restored in finally, whatever the outcome.
 */
package com.gardadex.weather.forecast.awaraapps.pro;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.gardadex.weather.forecast.awaraapps.pro.testing.HomeLauncher;
import com.gardadex.weather.forecast.awaraapps.pro.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TimeZone;

/**
 * Starts the app from the launcher on its first run (current location on, found in New York by
 * the server stand-in's IP lookup), lets the splash run out and writes the home screen to
 * home.png in the build directory (target/).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class StartAppTest {
    @Rule
    public ServerRule serverRule = new ServerRule();

    @Test
    public void start() throws Exception {
        // Kept so the finally block can put back the zone that later tests in the same JVM use.
        TimeZone zone = TimeZone.getDefault();
        // the device sits where the stand-in's IP lookup places it
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            MainActivity activity = HomeLauncher.start(true).get();
            HomeLauncher.awaitTemperature(activity);
            View screen = activity.getWindow().getDecorView();
            // The config qualifiers give 360 x 760 dp at xhdpi, 2 px per dp, so the bitmap is 720
            // x 1520 px once the decor view is laid out.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // test-classes/robolectric.properties: the build directory is two levels up
            File dir = new File(StartAppTest.class.getResource("/robolectric.properties").toURI()).getParentFile().getParentFile();
            File png = new File(dir, "home.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // compress returns false on failure, which fails the test; the quality argument
                // has no effect on PNG output.
                assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
            }
            System.out.println("home screen: " + png);
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
