/*
 * Robolectric test of the cut-out's gestures in the editor: one finger moves it and two fingers
 * spread apart scale it evenly. touch builds multi-pointer events and sends them through the image
 * layout, and its time field moves each event 20 ms past the last.
 */
package com.fenberio.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class EditorTouchTest {
    private ImageView cutOut;
    private long time;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void touch(int action, float... xy) {
        // The arguments are x, y pairs, one per pointer; pointer ids match their index 0..n-1.
        int n = xy.length / 2;
        PointerProperties[] properties = new PointerProperties[n];
        PointerCoords[] coords = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Each event is 20 ms later than the one before, so events never share a timestamp.
        time += 20;
        // Through the image area, so the touches pass the sticker layers above the cut-out.
        MainActivity.imageLayout.dispatchTouchEvent(MotionEvent.obtain(0, time, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void oneFingerMovesTheCutOutAndTwoFingersScaleIt() {
        BackgroundEraserActivity.resultBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        BackgroundEraserActivity.resultBitmap.eraseColor(Color.RED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        cutOut = activity.findViewById(R.id.image_add);

        touch(MotionEvent.ACTION_DOWN, 50, 50);
        // Five moves of (6, 8) each end at (80, 90), so the cut-out moves by (30, 40) and keeps
        // scale 1.
        for (int s = 1; s <= 5; s++) touch(MotionEvent.ACTION_MOVE, 50 + 6 * s, 50 + 8 * s);
        touch(MotionEvent.ACTION_UP, 80, 90);
        assertEquals(30, cutOut.getTranslationX(), 1);
        assertEquals(40, cutOut.getTranslationY(), 1);
        assertEquals(1, cutOut.getScaleX(), 0);

        // Puts pointer index 1 into the action bits, marking the second finger for POINTER_DOWN
        // and POINTER_UP.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_DOWN, 70, 90);
        touch(MotionEvent.ACTION_POINTER_DOWN | second, 70, 90, 90, 90);
        // The fingers start 20 apart and spread 4 each per step to 50 and 110, 60 apart, a
        // threefold distance; the check only asks for more than 2.5.
        for (int s = 1; s <= 5; s++) touch(MotionEvent.ACTION_MOVE, 70 - 4 * s, 90, 90 + 4 * s, 90);
        touch(MotionEvent.ACTION_POINTER_UP | second, 50, 90, 110, 90);
        touch(MotionEvent.ACTION_UP, 50, 90);
        assertTrue("scaled up: " + cutOut.getScaleX(), cutOut.getScaleX() > 2.5f);
        assertEquals(cutOut.getScaleX(), cutOut.getScaleY(), 0);
    }
}
