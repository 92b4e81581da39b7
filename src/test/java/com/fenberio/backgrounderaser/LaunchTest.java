/*
 * This test starts the app from its launcher intent and checks that the splash screen shows an
 * image. It then advances the main looper clock to one millisecond short of the delay, and then
 * exactly to it, to pin the moment the home screen is started. The splash and the home screen are
 * each drawn into a PNG under target/screens.
 */
package com.fenberio.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** Starts the app as a launcher does: the splash, then the home screen 1000 ms later. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsSplashThenHome() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        // The time is read before setup, so the delay is counted from before onCreate, and any
        // clock time setup uses is subtracted below.
        long shown = SystemClock.uptimeMillis();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        assertNotNull(((ImageView) splash.findViewById(R.id.im)).getDrawable());
        snap(splash, "splash.png");

        // Runs the looper up to shown + 999 ms: if setup used no clock time this idles 999 ms, if
        // it used 5 ms then 994 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(shown + 999 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // One more millisecond reaches shown + 1000, when the home screen must start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FrontActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        FrontActivity home = Robolectric.buildActivity(FrontActivity.class, next).setup().get();
        snap(home, "home.png");
    }

    private static void snap(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this needs the window already laid out
        // by setup().
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The relative path resolves against the test JVM's working directory.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
