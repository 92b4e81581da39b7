/*
 * Robolectric tests of the editor screen, MainActivity, covering how the cut-out opens and is
 * stored, the banner, the background chooser with its done, cancel and back paths, the colour bar,
 * gallery backgrounds through the crop screen, saving, and back on the main bar. Screens hand
 * bitmaps to each other through static fields (BackgroundEraserActivity.resultBitmap,
 * ImageActivity.croppedBitmap, MainActivity.previewImage and pickedBitmap), so these outlive a
 * test and reset clears the two inputs first. Each helper advances the main looper after its
 * action so posted work runs; await also sleeps for real, giving worker threads time to finish
 * before their posted results are drained.
 */
package com.fenberio.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenberio.backgrounderaser.ImageCroper.ImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The qualifiers give a 411x891 dp screen, so the editor's views and lists lay out with real sizes
 * and their rows exist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class EditorTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Static bitmaps survive from one test to the next in the same process; clearing them keeps a
     * leftover image from being shown.
     */
    @Before
    public void reset() {
        BackgroundEraserActivity.resultBitmap = null;
        ImageActivity.croppedBitmap = null;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Gives a background task time to finish and post its result. */
    private static void await() throws InterruptedException {
        // The real sleep lets a worker thread run; the idle then runs whatever it posted to the
        // main looper.
        Thread.sleep(50);
        idle(100);
    }

    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Half a second of looper time runs the delayed work the editor posts after setup.
        idle(500);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle(500);
    }

    private void tapRow(int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Clicks the row's R.id.iv child, not the row itself; the row must already be laid out, or
        // the holder lookup gives null.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv).performClick();
        idle(500);
    }

    private int shownPixel() {
        // Pixel (2, 2) of the bitmap the preview shows, compared with the same pixel of a
        // background resource by bgPixel.
        return ((BitmapDrawable) MainActivity.previewImage.getDrawable()).getBitmap().getPixel(2, 2);
    }

    private int bgPixel(int index) {
        // Decodes the background at that index of ImageAssets.backgrounds, as the editor would
        // show it.
        return BitmapFactory.decodeResource(activity.getResources(), ImageAssets.backgrounds[index]).getPixel(2, 2);
    }

    @Test
    public void opensTheCutOutAndSavesItCroppedToItsOpaquePart() throws Exception {
        Bitmap cutOut = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Only x 10..19 and y 5..24 are opaque in an otherwise transparent 40x30 bitmap, a 10x20
        // red block.
        new Canvas(cutOut).drawRect(10, 5, 20, 25, red);
        BackgroundEraserActivity.resultBitmap = cutOut;
        open();
        // Folder on external storage where opening the cut-out stores its PNG.
        File dir = new File(Environment.getExternalStorageDirectory(), ".NatureSavedImage");
        // Polls up to 100 times until the folder exists, since list() gives null for a missing
        // directory.
        for (int i = 0; i < 100 && dir.list() == null; i++) await();

        ImageView cutOutView = activity.findViewById(R.id.image_add);
        Bitmap shown = ((BitmapDrawable) cutOutView.getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(15, 15));
        Bitmap png = BitmapFactory.decodeFile(dir.listFiles()[0].getPath());
        // The stored PNG is trimmed to the opaque block: 10 wide and 20 high.
        assertEquals(10, png.getWidth());
        assertEquals(20, png.getHeight());
        // With the default network the banner is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void bannerHidesWithoutNetwork() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null active network info makes the device look offline before the editor opens.
        shadowOf(manager).setActiveNetworkInfo(null);
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void doneKeepsTheBackgroundWhileCancelAndBackRestoreIt() {
        open();
        // Opens the background chooser; background 2 is shown at the start.
        tap(R.id.mainlayout3);
        assertEquals(bgPixel(2), shownPixel());
        RecyclerView upper = activity.findViewById(R.id.bgs_recycle);
        // Only row 2 of the upper list shows its selection mark.
        for (int i = 0; i < 3; i++)
            assertEquals(i == 2 ? View.VISIBLE : View.GONE,
                    upper.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.selection).getVisibility());
        tapRow(R.id.bg_recycler, 3);
        // Back after picking row 3 of the lower list puts background 2 back.
        activity.onBackPressed();
        assertEquals(bgPixel(2), shownPixel());

        tap(R.id.mainlayout3);
        tapRow(R.id.bg_recycler, 3);
        assertEquals(bgPixel(3), shownPixel());
        // Done keeps background 3 and hides the chooser panel.
        tap(R.id.doneac);
        assertEquals(View.GONE, activity.findViewById(R.id.subbgs).getVisibility());

        tap(R.id.mainlayout3);
        tapRow(R.id.bgs_recycle, 4);
        assertEquals(bgPixel(4), shownPixel());
        // Cancel after picking upper row 4 returns to 3, the last background kept with done.
        tap(R.id.cancelac);
        assertEquals(bgPixel(3), shownPixel());

        tap(R.id.mainlayout3);
        tapRow(R.id.bg_recycler, 2);
        // Back from the chooser restores the kept background, closes the panel, shows the main bar
        // again and leaves the editor open.
        activity.onBackPressed();
        assertEquals(bgPixel(3), shownPixel());
        assertEquals(View.GONE, activity.findViewById(R.id.subbgs).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rb).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void colourEntryTintsTheBackgroundFromTheColourBar() {
        open();
        tap(R.id.mainlayout3);
        // Upper row 0 opens the colour bar instead of a picture background.
        tapRow(R.id.bgs_recycle, 0);
        SeekBarColorPicker bar = activity.findViewById(R.id.cor_picker);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.color_layout).getVisibility());
        long t = SystemClock.uptimeMillis();
        // 30% along the bar on its vertical centre; down and up are 50 ms apart.
        float x = bar.getWidth() * 0.3f, y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));

        View preview = MainActivity.previewImage;
        Bitmap shot = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the preview into a bitmap so the check sees what is actually drawn, tint included,
        // rather than the drawable's own bitmap.
        preview.draw(new Canvas(shot));
        // The picked colour must differ from the old background's pixel, or the next check could
        // pass with no change.
        assertNotEquals(bgPixel(2), bar.getCurrentColor());
        assertEquals(bar.getCurrentColor(), shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2));
    }

    @Test
    public void galleryEntryPicksAPictureAndShowsItsCrop() throws Exception {
        open();
        tap(R.id.mainlayout3);
        // Lower row 1 is the gallery entry and starts an ACTION_PICK for a result.
        tapRow(R.id.bg_recycler, 1);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop request is tagged "gallery" with request code 100, which sends its result back
        // here instead of on to the eraser.
        assertEquals("gallery", crop.intent.getStringExtra("datafrom"));
        assertEquals(100, crop.requestCode);
        // The picked picture is decoded before the crop screen opens.
        assertEquals(60, MainActivity.pickedBitmap.getWidth());
        ImageActivity cropScreen = Robolectric.buildActivity(ImageActivity.class, crop.intent).setup().get();
        cropScreen.findViewById(R.id.crop_button).performClick();
        // With the gallery extra the crop screen returns RESULT_OK; an untouched frame keeps the
        // full 40-pixel height.
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        assertEquals(40, ImageActivity.croppedBitmap.getHeight());
        // The result carries no data; the preview must show the very bitmap in
        // ImageActivity.croppedBitmap, not a copy.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertSame(ImageActivity.croppedBitmap, ((BitmapDrawable) MainActivity.previewImage.getDrawable()).getBitmap());

        // A picture whose provider gives no file path is read from the provider.
        CropTest.PictureProvider.picture = photo;
        // Registers the provider under the authority "pictures"; "nodata" gives a cursor with no
        // path column.
        Robolectric.setupContentProvider(CropTest.PictureProvider.class, "pictures");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pictures/nodata")));
        assertEquals(60, MainActivity.pickedBitmap.getWidth());
    }

    @Test
    public void saveWritesAJpegShowsTheHudAndOpensPhotoShare() throws Exception {
        open();
        // Where the folder can't be made, nothing is stored and the share screen stays shut.
        File folder = new File(Environment.getExternalStorageDirectory(), "Background Eraser");
        // A plain file at the folder's path keeps the folder from being made.
        assertTrue(folder.createNewFile());
        // Drops earlier starts, so the null check below sees only what this tap started.
        shadowOf(activity).clearNextStartedActivities();
        tap(R.id.show_layout);
        await();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The "gtgt" preference holds the saved file's path and stays unset when saving fails.
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("gtgt", null));
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        // Every name a save draws is taken already: none of them is replaced.
        folder.delete();
        folder.mkdirs();
        // Names Image-0.jpg to Image-9999.jpg all exist as empty files, so the save has to find a
        // name outside them.
        for (int n = 0; n < 10000; n++) new File(folder, "Image-" + n + ".jpg").createNewFile();
        tap(R.id.show_layout);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Polls up to 100 times for the share screen while the save runs in the background.
        for (int i = 0; i < 100 && next == null; i++) {
            await();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(PhotoShare.class.getName(), next.getComponent().getClassName());
        File saved = new File(PreferenceManager.getDefaultSharedPreferences(activity).getString("gtgt", null));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Background Eraser"), saved.getParentFile());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header, which gives the MIME type and size without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        // The JPEG is as wide as the image layout it was drawn from.
        assertEquals(MainActivity.imageLayout.getWidth(), options.outWidth);

        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        assertEquals("Saving Image", ((TextView) hud.findViewById(R.id.hud_label)).getText().toString());
        // The HUD dims the screen behind it to half.
        assertEquals(0.5f, hud.getWindow().getAttributes().dimAmount, 0.001f);
        // Every file that existed before is still empty, so none was overwritten.
        for (int n = 0; n < 10000; n++) assertEquals(0, new File(folder, "Image-" + n + ".jpg").length());
        // Back from the share screen, the HUD is gone.
        controller.pause().stop().restart().start().resume();
        assertFalse(hud.isShowing());
    }

    @Test
    public void backOnTheMainBarFinishesAndClearsPreferences() {
        open();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // commit writes at once, so the check after back sees the value was removed.
        prefs.edit().putInt("bgpos", 3).commit();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Every preference is cleared, not only bgpos.
        assertTrue(prefs.getAll().isEmpty());
    }
}
