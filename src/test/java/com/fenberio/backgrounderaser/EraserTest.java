/*
 * Robolectric tests of the eraser screen, BackgroundEraserActivity: loading and fitting the
 * picture, the auto, erase, restore, lasso and zoom tools, undo, redo and reset, and saving. start
 * hands the picture over through the static ImageActivity.croppedBitmap and waits for the
 * CutoutView to appear as main_rel's second child; every other helper reads that view or the
 * activity, so start must run first. Touch helpers send single-finger or two-finger events to a
 * view and then idle, and alpha reads the cut-out's final bitmap. waitFor polls with real sleeps
 * because loading, undo, redo, reset and save finish later.
 */
package com.fenberio.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.fenberio.backgrounderaser.ImageCroper.ImageActivity;
import com.fenberio.backgrounderaser.d.CutoutView;
import com.fenberio.backgrounderaser.d.ShaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The eraser screen at Robolectric's default 320x470 display: main_rel_parent is 320x350, and the
 * 80x50 test picture is fitted 4x to 320x200 at y 75..274, in four columns: red x 0..79, dark red
 * 80..159, blue 160..239, dark blue 240..319.
 */
@RunWith(RobolectricTestRunner.class)
public class EraserTest {
    private static final int RED = 0xFFFF0000;
    /**
     * The second column's colour; the fourth, 0xFF0000E0, appears as a literal.
     */
    private static final int DARK_RED = 0xFFE00000;
    private static final int BLUE = 0xFF0000FF;

    private BackgroundEraserActivity activity;
    /**
     * Set by start once loading ends; alpha and drag use it.
     */
    private CutoutView cutout;

    @Test
    public void loadFitsAndCentresThePictureAndClosesWithoutOne() {
        start(picture());
        Bitmap shown = cutout.getFinalBitmap();
        assertEquals(320, shown.getWidth());
        assertEquals(350, shown.getHeight());
        // Just above the picture's band at y 75 the cut-out is transparent, and just below it at y
        // 276 too.
        assertEquals(0, alpha(40, 73));
        // Colours are copied exactly by the 4x fit: the first column at x 1 is red, the last at x
        // 318 dark blue.
        assertEquals(RED, shown.getPixel(1, 76));
        assertEquals(0xFF0000E0, shown.getPixel(318, 273));
        assertEquals(0, alpha(300, 276));
        // No edit has been made yet, so undo is off.
        assertFalse(activity.findViewById(R.id.btn_undo).isEnabled());

        ImageActivity.croppedBitmap = null;
        // With no picture the wait ends because the screen is finishing, not because a cut-out
        // appeared.
        start(null);
        assertEquals("Image is not Avalaible", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void autoClearsTheTouchedColourWithinTheThreshold() {
        start(picture());
        // Auto is the tool the eraser opens with. The brush point sits 100 px (setupEditor's
        // offset) above the finger.
        tap(40, 250);
        // The tap clears the whole red column, (40, 100) included, while the dark red column next
        // to it stays.
        assertEquals(0, alpha(40, 150));
        assertEquals(0, alpha(40, 100));
        assertEquals(DARK_RED, cutout.getFinalBitmap().getPixel(120, 150));

        click(R.id.auto_btn_rel);

        SeekBar threshold = activity.findViewById(R.id.threshold_seekbar);
        // setProgress alone doesn't call onStopTrackingTouch, so the listener is called by hand to
        // apply threshold 40.
        threshold.setProgress(40);
        shadowOf(threshold).getOnSeekBarChangeListener().onStopTrackingTouch(threshold);
        tap(200, 250);
        // At threshold 40 a tap on blue clears blue and dark blue alike, yet dark red stays.
        assertEquals(0, alpha(200, 150));
        assertEquals(0, alpha(280, 150));
        assertEquals(DARK_RED, cutout.getFinalBitmap().getPixel(120, 150));
    }

    @Test
    public void eraseStrokeClearsAtTheBarsOffsetAndRadiusWithTheMagnifier() {
        start(picture());
        click(R.id.erase_btn_rel);
        bars(190, 8); // offset 40, radius 10
        // The magnifier is main_rel_parent's second child.
        ShaderView lens = (ShaderView) ((ViewGroup) activity.findViewById(R.id.main_rel_parent)).getChildAt(1);
        touch(cutout, MotionEvent.ACTION_DOWN, 100, 200);
        touch(cutout, MotionEvent.ACTION_MOVE, 220, 200);
        // The lens draws while the finger moves and draws nothing after it lifts.
        assertTrue(drawsSomething(lens));
        touch(cutout, MotionEvent.ACTION_UP, 220, 200);
        assertFalse(drawsSomething(lens));

        // The stroke runs along y 160, 40 above the finger, cleared to radius 10: y 168 is gone
        // while 147 and 173 stay, as does the finger's own line at y 200 and x 235 past the
        // stroke's end.
        assertEquals(0, alpha(160, 160));
        assertEquals(0, alpha(160, 168));
        assertEquals(255, alpha(160, 173));
        assertEquals(255, alpha(160, 147));
        assertEquals(255, alpha(160, 200));
        assertEquals(255, alpha(235, 160));
    }

    @Test
    public void restorePaintsTheOriginalBack() {
        start(picture());
        click(R.id.erase_btn_rel);
        bars(150, 8);
        drag(20, 150, 300, 150);
        click(R.id.restore_btn_rel);
        // Choosing restore makes main_rel's first child visible.
        assertEquals(View.VISIBLE, ((ViewGroup) activity.findViewById(R.id.main_rel)).getChildAt(0).getVisibility());
        drag(20, 150, 120, 150);
        // Restore paints the original colours back where it passes: red at x 50, dark red at x
        // 100, while x 200, beyond its end, stays cleared.
        assertEquals(RED, cutout.getFinalBitmap().getPixel(50, 150));
        assertEquals(DARK_RED, cutout.getFinalBitmap().getPixel(100, 150));
        assertEquals(0, alpha(200, 150));
    }

    @Test
    public void lassoKeepsOnlyTheInside() {
        start(picture());
        click(R.id.lasso_btn_rel);
        // A square with corners (100, 100) and (220, 220); its inside keeps full alpha and points
        // outside on every side are cleared.
        drag(100, 100, 220, 100, 220, 220, 100, 220);
        assertEquals(255, alpha(160, 160));
        assertEquals(0, alpha(50, 160));
        assertEquals(0, alpha(160, 250));
        assertEquals(0, alpha(160, 90));
    }

    @Test
    public void zoomScalesAndMovesAndTheBrushKeepsItsScreenSize() {
        start(picture());
        click(R.id.zoom_btn_rel);
        View parent = activity.findViewById(R.id.main_rel_parent);
        View main = activity.findViewById(R.id.main_rel);
        // Fingers 100 apart (110 and 210) spread to 200 apart (60 and 260), which doubles
        // main_rel's scale.
        pinch(parent, MotionEvent.ACTION_DOWN, 110, 210);
        pinch(parent, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 210);
        pinch(parent, MotionEvent.ACTION_MOVE, 60, 260);
        pinch(parent, MotionEvent.ACTION_UP, 60, 260);
        assertEquals(2f, main.getScaleX(), 0.01f);
        assertEquals(2f, main.getScaleY(), 0.01f);
        // A one-finger drag by (30, 10) moves main_rel by exactly that much.
        touch(parent, MotionEvent.ACTION_DOWN, 100, 100);
        touch(parent, MotionEvent.ACTION_MOVE, 130, 110);
        touch(parent, MotionEvent.ACTION_UP, 130, 110);
        assertEquals(30f, main.getTranslationX(), 0.01f);
        assertEquals(10f, main.getTranslationY(), 0.01f);
        // Zoom gestures erase nothing.
        assertEquals(255, alpha(160, 150));

        click(R.id.erase_btn_rel);
        bars(190, 8); // offset 40 and radius 10 on the screen: 20 and 5 in the picture
        drag(100, 170, 220, 170);
        // In the picture the cleared band is half as wide as in the unzoomed erase: y 153 is gone
        // and y 158 stays.
        assertEquals(0, alpha(160, 150));
        assertEquals(0, alpha(160, 153));
        assertEquals(255, alpha(160, 158));
        assertEquals(255, alpha(160, 130));
    }

    @Test
    public void undoRedoAndResetFollowedByTheIcons() {
        start(picture());
        click(R.id.erase_btn_rel);
        bars(150, 8);
        drag(20, 120, 300, 120);
        drag(20, 200, 300, 200);
        // Two strokes, at y 120 and y 200: undo is on and redo off.
        assertIcons(true, false);

        click(R.id.btn_undo);
        // Undo finishes later, so the wait is for the redo button to turn on; only the second
        // stroke comes back.
        waitFor(() -> activity.findViewById(R.id.btn_redo).isEnabled());
        assertIcons(true, true);
        assertEquals(0, alpha(160, 120));
        assertEquals(255, alpha(160, 200));

        click(R.id.btn_redo);
        waitFor(() -> !activity.findViewById(R.id.btn_redo).isEnabled());
        assertEquals(0, alpha(160, 200));

        click(R.id.btn_reset);
        // Reset restores every stroke and turns off both buttons.
        waitFor(() -> !activity.findViewById(R.id.btn_undo).isEnabled());
        assertIcons(false, false);
        assertEquals(255, alpha(160, 120));
        assertEquals(255, alpha(160, 200));
    }

    @Test
    public void saveHandsTheCutOutToMainActivity() {
        // Cleared so the wait below sees only this save's result.
        BackgroundEraserActivity.resultBitmap = null;
        start(picture());
        click(R.id.erase_btn_rel);
        bars(150, 8);
        drag(20, 150, 300, 150);
        click(R.id.save);
        waitFor(() -> BackgroundEraserActivity.resultBitmap != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Bitmap result = BackgroundEraserActivity.resultBitmap;
        // The top byte is alpha: the stroke at y 150 is transparent in the result while (200, 100)
        // is still blue.
        assertEquals(0, result.getPixel(160, 150) >>> 24);
        assertEquals(BLUE, result.getPixel(200, 100));
    }

    private static Bitmap picture() {
        Bitmap picture = Bitmap.createBitmap(80, 50, Bitmap.Config.ARGB_8888);
        int[] colours = {RED, DARK_RED, BLUE, 0xFF0000E0};
        for (int x = 0; x < 80; x++)
            for (int y = 0; y < 50; y++)
                picture.setPixel(x, y, colours[x / 20]);
        return picture;
    }

    private void start(Bitmap picture) {
        ImageActivity.croppedBitmap = picture;
        // Without this, a second start in the same test would find the last cut-out and end its
        // wait at once.
        cutout = null;
        activity = Robolectric.buildActivity(BackgroundEraserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BackgroundEraserActivity.class)).setup().get();
        waitFor(() -> {
            ViewGroup main = activity.findViewById(R.id.main_rel);
            // The cut-out becomes main_rel's second child when loading ends.
            if (main.getChildCount() == 2)
                cutout = (CutoutView) main.getChildAt(1);
            return cutout != null || activity.isFinishing();
        });
        idle(100);
    }

    private void waitFor(java.util.function.BooleanSupplier done) {
        // Up to 300 rounds of a 10 ms real sleep plus 20 ms of looper time; the final assert fails
        // the test if the condition never held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(10);
    }

    /**
     * Only the bars' progress is set; the screen maps it to an offset and a radius.
     */
    private void bars(int offset, int radius) {
        ((SeekBar) activity.findViewById(R.id.offset_seekbar2)).setProgress(offset);
        ((SeekBar) activity.findViewById(R.id.radius_seekbar)).setProgress(radius);
    }

    private int alpha(int x, int y) {
        // The unsigned shift leaves the alpha byte, 0 to 255.
        return cutout.getFinalBitmap().getPixel(x, y) >>> 24;
    }

    private void assertIcons(boolean undo, boolean redo) {
        ImageView undoButton = activity.findViewById(R.id.btn_undo);
        ImageView redoButton = activity.findViewById(R.id.btn_redo);
        assertEquals(undo, undoButton.isEnabled());
        assertEquals(redo, redoButton.isEnabled());
        // An enabled button shows the black icon, checked by the resource each drawable was made
        // from.
        assertEquals(undo ? R.drawable.ic_undo_black_24dp : R.drawable.ic_undo,
                shadowOf(undoButton.getDrawable()).getCreatedFromResId());
        assertEquals(redo ? R.drawable.ic_redo_black_24dp : R.drawable.ic_redo,
                shadowOf(redoButton.getDrawable()).getCreatedFromResId());
    }

    private static boolean drawsSomething(View view) {
        // Renders the view into a bitmap; any non-zero pixel means it drew something.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int pixel : pixels)
            if (pixel != 0)
                return true;
        return false;
    }

    private void tap(float x, float y) {
        // Down, a move to the same point, and up.
        drag(x, y, x, y);
    }

    /** A finger down at the first point, moved through the others, up at the last. */
    private void drag(float... xy) {
        touch(cutout, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2)
            touch(cutout, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        touch(cutout, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
        idle(10);
    }

    private static void touch(View view, int action, float x, float y) {
        // obtain takes an event from the platform's pool, and recycle gives it back once sent.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Two fingers on a horizontal line through y 175, at left and right. */
    private static void pinch(View view, int action, float left, float right) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[] xs = {left, right};
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 175;
        }
        // A DOWN event carries only the first finger; every later one carries both.
        int count = action == MotionEvent.ACTION_DOWN ? 1 : 2;
        MotionEvent event = MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
