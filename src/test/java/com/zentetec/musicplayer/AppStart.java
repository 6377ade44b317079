/*
 * Drives the app from the launcher intent to the main screen. idleFor moves the main looper's
 * clock so that delayed posts run. Robolectric records the intent the splash starts instead of
 * launching it, so the test starts the main screen with that same intent. It then draws the window
 * into a bitmap and writes it out as a PNG.
 */
package com.zentetec.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zentetec.musicplayer.activities.DownloaderMainActivity;
import com.zentetec.musicplayer.activities.SplashScreenActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the launcher activity as the launcher does, waits past the splash delay,
 * opens the main screen it starts and saves a picture of it to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void launcherOpensTheMainScreenWithItsThreeTabs() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashScreenActivity splash = start(SplashScreenActivity.class, launch);
        // If the splash posted its start later than 1000 ms, getNextStartedActivity would return
        // null and next.getComponent() would throw.
        idleFor(1000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DownloaderMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        DownloaderMainActivity main = start(DownloaderMainActivity.class, next);
        idleFor(3000);
        assertEquals(3, main.tabs.getTabCount());
        assertEquals("Search", main.tabs.getTabAt(0).getText());
        assertEquals("Downloaded", main.tabs.getTabAt(1).getText());
        assertEquals("Downloading", main.tabs.getTabAt(2).getText());

        View screen = main.getWindow().getDecorView();
        // The width and height come from the layout done during setup(). Native graphics mode
        // makes draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if target does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
