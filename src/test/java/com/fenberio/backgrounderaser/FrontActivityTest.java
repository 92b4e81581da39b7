/*
 * These Robolectric tests check the home screen: its storage-permission request and the
 * explanation dialog in front of it, then the intents its share, rate, more and creations buttons
 * start. The open helper builds a new FrontActivity through setup() each time. The tap helper
 * clicks a button, runs the main looper for 500 ms and returns the next intent that activity
 * started. Permission grants, the rationale flag and installed viewer apps live on the shared
 * application and package manager. Each later step in a test depends on the state the earlier
 * steps left there.
 */
package com.fenberio.backgrounderaser;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.fenberio.backgrounderaser.creations.New_Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FrontActivityTest {
    /**
     * assertArrayEquals compares element by element, so this order must match the order in which
     * FrontActivity requests the two permissions.
     */
    private static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    private static FrontActivity open() {
        return Robolectric.buildActivity(FrontActivity.class).setup().get();
    }

    /** Taps a home button, lets its press animation end, and returns what it started. */
    private static Intent tap(FrontActivity home, int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // getNextStartedActivity removes the intent it returns, so each tap sees only what it
        // started itself, or null if it started nothing.
        return shadowOf(home).getNextStartedActivity();
    }

    /** Installs an app whose activity views links of the given scheme. */
    private void installViewer(String scheme) throws Exception {
        // The package is built from the scheme, so the https and market viewers are two separate
        // components that can both be installed in one test.
        ComponentName viewer = new ComponentName("com.example." + scheme, "com.example.View");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit intents passed to startActivity only match filters that carry the DEFAULT
        // category, so without this line the viewer would never resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void asksForStorageUnlessGranted() {
        // First open: storage is not granted and no rationale is wanted, so both permissions are
        // requested at once and no dialog is shown.
        assertArrayEquals(STORAGE, shadowOf(open()).getLastRequestedPermission().requestedPermissions);
        assertNull(ShadowDialog.getLatestDialog());

        // With the rationale flag on, opening the screen shows the explanation dialog instead of
        // requesting straight away.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        FrontActivity home = open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.notnow).performClick();
        assertFalse(dialog.isShowing());
        // Not now closes the dialog without any permission request.
        assertNull(shadowOf(home).getLastRequestedPermission());

        // The rationale flag is still set, so this fresh home screen shows the dialog again, and
        // this time Continue goes on to the real request.
        home = open();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.continue1).performClick();
        assertFalse(dialog.isShowing());
        assertArrayEquals(STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(STORAGE);
        // Once both are granted, opening the screen requests nothing.
        assertNull(shadowOf(open()).getLastRequestedPermission());
    }

    @Test
    public void buttonsShareRateMoreAndOpenCreations() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        FrontActivity home = open();
        Intent chooser = tap(home, R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());
        assertEquals(app.getString(R.string.share_text_prefix) + app.getString(R.string.share_text_content),
                text.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("Eraser: https://"));

        // From here, starting an intent that no installed activity resolves fails instead of being
        // recorded, so the asserts below depend on which viewers are installed.
        shadowOf(app).checkActivities(true);
        installViewer("https");
        // With only an https viewer installed, More starts nothing.
        assertNull(tap(home, R.id.more));
        String page = "details?id=" + app.getPackageName();
        // Rate falls back to the web store page while no market viewer exists.
        assertEquals("https://play.google.com/store/apps/" + page, tap(home, R.id.rate).getDataString());
        installViewer("market");
        // Once a market viewer is installed, Rate and More both use market: links.
        assertEquals("market://" + page, tap(home, R.id.rate).getDataString());
        assertEquals("market://search?q=pub:ExampleStudio&hl=en", tap(home, R.id.more).getDataString());

        assertEquals(New_Gallery.class.getName(), tap(home, R.id.creation).getComponent().getClassName());
        // Opening the creations also finishes the home screen.
        assertTrue(home.isFinishing());
    }
}
