/*
 * These Robolectric tests drive the sticker and text overlays of MainActivity. setUp clears the
 * static state that MainActivity and StickerViewSticker keep between activities: the result
 * bitmap, the default sticker scale and the font colour. It then builds the activity and reads the
 * centre of the sticker view. Pickers are answered through Activity results, touches go through
 * the image layers or straight to the sticker view, and colour bars are moved by calling their
 * listener. Results are checked by drawing views into bitmaps and reading single pixels or the
 * spread of a colour. The pixel checks count on new stickers being centred on (cx, cy).
 */
package com.fenberio.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenberio.backgrounderaser.stickerviewforstickers.ImageSticker;
import com.fenberio.backgrounderaser.stickerviewforstickers.StickerViewSticker;
import com.fenberio.backgrounderaser.stickerviewfortext.StickerViewText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {
    /**
     * CLEAR is 0, a fully transparent ARGB pixel where nothing was drawn.
     */
    private static final int BLACK = Color.BLACK, CLEAR = 0;
    private MainActivity main;
    private View layers, stickers;
    /**
     * These are the centre of the sticker view, where the checks below find a newly added sticker.
     */
    private int cx, cy;

    @Before
    public void setUp() {
        // Static fields outlive each activity, so every test resets them before building a new
        // one.
        BackgroundEraserActivity.resultBitmap = null;
        StickerViewSticker.defaultScaleX = StickerViewSticker.defaultScaleY = 1f;
        MainActivity.fontColor = Color.BLACK;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs delayed main-looper work before the view sizes are read.
        idle();
        layers = main.findViewById(R.id.image_layout);
        stickers = main.findViewById(R.id.sticker_view);
        cx = stickers.getWidth() / 2;
        cy = stickers.getHeight() / 2;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private int shown(int id) {
        return main.findViewById(id).getVisibility();
    }

    private static Bitmap render(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private int pixel(int x, int y) {
        return render(stickers).getPixel(x, y);
    }

    /** How wide the pixels of the colour in rows top to bottom - 1 spread, or -1 for none. */
    private static int span(Bitmap b, int color, int top, int bottom) {
        // left starts at the width and right at -1, so any match narrows both; black at x 3 and x
        // 10 gives 7, and no match keeps right at -1.
        int left = b.getWidth(), right = -1;
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (b.getPixel(x, y) == color) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        return right < 0 ? -1 : right - left;
    }

    private void drag(int picker, int progress) {
        SeekBarColorPicker bar = main.findViewById(picker);
        // Calls the listener directly with fromUser true, skipping the seek bar's own touch
        // handling.
        bar.onProgressChanged(bar, progress, true);
    }

    private boolean touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The down time and event time are both now, with no meta state.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        // Returns whether the layers took the event, which the last check of
        // stickerMovesScalesFlipsAndGoes relies on.
        return layers.dispatchTouchEvent(e);
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Presses a sticker button and returns the StickerActivity intent it fires. */
    private Intent open(int button, int kind) {
        click(button);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(StickerActivity.class.getName(), intent.getComponent().getClassName());
        // The sticker button sends 1 under "not_sticker" and the doodle button sends 0.
        assertEquals(kind, intent.getIntExtra("not_sticker", -1));
        return intent;
    }

    /** Picks grid item from the StickerActivity the intent starts and returns its answer. */
    private Intent pick(Intent intent, int item, int drawable, int kind) {
        Activity picker = Robolectric.buildActivity(StickerActivity.class, intent).setup().get();
        GridView grid = picker.findViewById(R.id.sticker_grid);
        // The item's position is also passed as its id.
        grid.performItemClick(grid.getChildAt(item), item, item);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The defaults of 0 and -1 make a missing extra fail the check.
        assertEquals(drawable, result.getIntExtra("sticker", 0));
        assertEquals(kind, result.getIntExtra("value", -1));
        return result;
    }

    @Test
    public void stickerAndDoodleComeFromThePickerAndDoodleTakesTheColourBar() {
        Intent intent = open(R.id.mainlayout4, 1);
        // Feeds the picker's answer back to MainActivity as if StickerActivity had returned it.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, pick(intent, 1, R.drawable.sticker_circle, 1));
        assertEquals(0xFF2196F3, pixel(cx, cy));
        // A plain sticker, kind 1, leaves the colour bar hidden.
        assertEquals(View.GONE, shown(R.id.sticker_color_layout));

        intent = open(R.id.mainlayout5, 0);
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, pick(intent, 2, R.drawable.doodle_star, 0));
        assertEquals(BLACK, pixel(cx, cy));
        // A doodle, kind 0, draws black at the centre and shows the colour bar.
        assertEquals(View.VISIBLE, shown(R.id.sticker_color_layout));
        drag(R.id.preview_stickercolor, 300);
        // Moving the bar recolours the doodle already on screen.
        assertEquals(Color.rgb(0, 44, 211), pixel(cx, cy));
    }

    @Test
    public void stickerMovesScalesFlipsAndGoes() {
        Intent intent = open(R.id.mainlayout5, 0);
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK,
                new Intent().putExtra("sticker", R.drawable.doodle_star).putExtra("value", 0));
        // The star at twice its size: its box reaches 64 px from its middle, the star's point to
        // the right 57 px, its left side 31 px
        click(R.id.doneac);
        // Done hides the colour bar until a sticker is touched again.
        assertEquals(View.GONE, shown(R.id.sticker_color_layout));
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        touch(MotionEvent.ACTION_MOVE, cx + 30, cy);
        touch(MotionEvent.ACTION_UP, cx + 30, cy);
        assertEquals(View.VISIBLE, shown(R.id.sticker_color_layout));
        // After a drag of 30 px, the middle is at cx + 30 and the left side at cx - 1, so cx - 10
        // is clear. The point reaches cx + 87, so cx + 80 is black.
        assertEquals(CLEAR, pixel(cx - 10, cy));
        assertEquals(BLACK, pixel(cx + 80, cy));

        // Zoom icon, bottom right, dragged half way to the middle: the box halves
        touch(MotionEvent.ACTION_DOWN, cx + 94, cy + 64);
        // From the middle at cx + 30, the corner moves from 64 px away on each axis to 32 px. The
        // point then reaches about cx + 58, so cx + 70 is clear and cx + 50 is black.
        touch(MotionEvent.ACTION_MOVE, cx + 62, cy + 32);
        touch(MotionEvent.ACTION_UP, cx + 62, cy + 32);
        assertEquals(CLEAR, pixel(cx + 70, cy));
        assertEquals(BLACK, pixel(cx + 50, cy));

        // This is the top-right corner of the halved box, 32 px up and right of cx + 30. The star
        // is mirrored, so its point now lies left near cx + 2 and its far side near cx + 45.
        tap(cx + 62, cy - 32);
        assertEquals(CLEAR, pixel(cx + 50, cy));
        assertEquals(BLACK, pixel(cx + 10, cy));

        // The top-left corner of the box, at cx + 30 - 32 = cx - 2, removes the sticker.
        tap(cx - 2, cy - 32);
        assertEquals(CLEAR, pixel(cx + 10, cy));
        assertNull(((StickerViewSticker) stickers).getCurrentSticker());
        assertEquals(View.GONE, shown(R.id.sticker_color_layout));
        // Nothing is left to touch, so the layers leave the touch to the views below
        assertFalse(touch(MotionEvent.ACTION_DOWN, cx + 30, cy));
    }

    private void touch2(int action, float x2) {
        // Two pointers with ids 0 and 1: the first stays at the centre and the second lies on the
        // same row at x2.
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        p[1].id = 1;
        c[0].x = cx;
        c[0].y = c[1].y = cy;
        c[1].x = x2;
        long t = SystemClock.uptimeMillis();
        // The arguments after the coordinates are meta and button state 0, x and y precision 1,
        // and device, edge flags, source and flags 0. The event goes to the sticker view itself,
        // not the layers.
        stickers.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void twoFingersScaleAndAConstrainedDragStaysInside() {
        Bitmap square = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        square.eraseColor(BLACK);
        ((StickerViewSticker) stickers).addSticker(new ImageSticker(square, 1));
        ((StickerViewSticker) stickers).setConstrained(true);
        // Puts pointer index 1 into the action's index bits, so POINTER_DOWN and POINTER_UP refer
        // to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        stickers.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy, 0));
        touch2(MotionEvent.ACTION_POINTER_DOWN | second, cx + 10);
        // The fingers move from 10 px to 20 px apart, doubling their distance, after which the
        // square is expected to reach cx + 50.
        touch2(MotionEvent.ACTION_MOVE, cx + 20);
        touch2(MotionEvent.ACTION_POINTER_UP | second, cx + 20);
        stickers.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cx, cy, 0));
        assertEquals(BLACK, pixel(cx + 50, cy));

        // With constraint on, a 500-px drag to the left holds the square against the view's left
        // edge instead of letting it leave.
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        touch(MotionEvent.ACTION_MOVE, cx - 500, cy);
        assertEquals(BLACK, pixel(5, cy));
        assertEquals(CLEAR, pixel(125, cy));
    }

    @Test
    public void textStickerFromDialogTakesFontColourAndShadow() {
        // As MainActivity leaves it after an image sticker
        StickerViewSticker.defaultScaleX = StickerViewSticker.defaultScaleY = 2f;
        // The text button opens the text entry dialog.
        click(R.id.mainlayout2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.donetext_button).performClick();
        assertEquals("Please Enter Text..", ShadowToast.getTextOfLatestToast());
        // Empty text gives a toast and the dialog stays open.
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edittext_dialog)).setText("Hi\nthere");
        dialog.findViewById(R.id.donetext_button).performClick();
        // Lets the text sticker be added before the head is checked.
        idle();
        assertEquals(View.VISIBLE, shown(R.id.texthead));
        // The tab hides the border. "Hi" above "there", both inside the box, 200 x 100 at this scale
        click(R.id.tl1);
        // The text sticker lives in its own view, separate from the image sticker view.
        View text = main.findViewById(R.id.sticker_view2);
        Bitmap plain = render(text);
        // hi is the black spread in the upper half of the box; the lower line must be over twice
        // as wide.
        int hi = span(plain, BLACK, cy - 50, cy);
        assertTrue(hi > 0 && span(plain, BLACK, cy, cy + 50) > 2 * hi);
        // No black above or below the 100-px-tall box.
        assertEquals(-1, span(plain, BLACK, 0, cy - 50));
        assertEquals(-1, span(plain, BLACK, cy + 50, plain.getHeight()));

        RecyclerView fonts = main.findViewById(R.id.text_font_recycler);
        // Picks the third font row, which Done then keeps.
        fonts.getChildAt(2).performClick();
        click(R.id.doneac);
        Bitmap font = render(text);
        assertFalse(font.sameAs(plain));
        // The sticker takes the font its row shows, row 15 too
        Paint letters = ReflectionHelpers.getField(((StickerViewText) text).getCurrentSticker(), "paint");
        assertEquals(((TextView) fonts.getChildAt(2)).getTypeface(), letters.getTypeface());
        click(R.id.tl1);
        // Scrolling and then idling lays out row 15, so its view holder is not null.
        fonts.scrollToPosition(15);
        idle();
        View row = fonts.findViewHolderForAdapterPosition(15).itemView;
        row.performClick();
        click(R.id.doneac);
        assertEquals(((TextView) row).getTypeface(), letters.getTypeface());

        int red = Color.rgb(255, 0, 76);
        click(R.id.tl2);
        drag(R.id.preview_textcolor, 1100);
        click(R.id.doneac);
        // Done stores the bar's colour in the static fontColor.
        assertEquals(red, MainActivity.fontColor);
        // A span of 0 or more means at least one red pixel lies in the rows above cy + 50.
        assertTrue(span(render(text), red, 0, cy + 50) >= 0);
        click(R.id.tl2);
        drag(R.id.preview_textcolor, 300);
        click(R.id.cancelac);
        // Cancel drops the previewed colour, so fontColor and the text stay red.
        assertEquals(red, MainActivity.fontColor);
        assertTrue(span(render(text), red, 0, cy + 50) >= 0);
        click(R.id.tl2);
        drag(R.id.preview_textcolor, 300);
        // Back also drops the preview, keeping the text red.
        main.onBackPressed();
        assertTrue(span(render(text), red, 0, cy + 50) >= 0);

        Bitmap before = render(text);
        click(R.id.tl3);
        drag(R.id.text_color_shadow, 1500);
        click(R.id.doneac);
        Bitmap shadowed = render(text);
        // Done on the shadow bar keeps a visible shadow.
        assertFalse(shadowed.sameAs(before));
        // A previewed shadow goes on Cancel
        click(R.id.tl3);
        drag(R.id.text_color_shadow, 500);
        click(R.id.cancelac);
        // Cancel puts back exactly the image with the kept shadow.
        assertTrue(render(text).sameAs(shadowed));
    }
}
