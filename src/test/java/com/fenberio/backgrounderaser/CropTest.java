/*
 * Robolectric tests of the crop screen (ImageActivity) as it is reached from the home screen's
 * gallery pick, and of how it reads pictures whose provider gives no file path. pick drives
 * FrontActivity through the pick result and builds the crop screen from the intent it starts.
 * pickPicture then records where the 200x100 test picture sits inside the crop view, and touch and
 * drag use that to turn picture pixels into view coordinates, so pickPicture must run before any
 * drag. Cropping is read back from the static ImageActivity.croppedBitmap, and PictureProvider
 * reads its file from a static field that a test sets first.
 */
package com.fenberio.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.view.View;

import com.fenberio.backgrounderaser.ImageCroper.ImageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CropTest {
    /**
     * Each test gets fresh files, and they are deleted when it ends, so the fixed name pic.png
     * never clashes between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private View cropView;
    /**
     * Set by pickPicture and read by touch: the fit-centre scale of the 200x100 picture in the
     * crop view, and the offsets of its top-left corner inside the view.
     */
    private float scale, left, top;

    /** A picker's provider whose rows give no file path, only the picture's bytes. */
    public static class PictureProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; a test assigns the file
         * before registering the provider.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        /** "norow" has the asked columns but no row; any other Uri has no DATA column. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return new MatrixCursor("norow".equals(uri.getLastPathSegment()) ? projection : new String[]{"_display_name"});
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every Uri opens the same file read-only, so the activity can only get the picture as
            // a stream.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Answers the home screen's gallery pick (request 2) with the Uri and opens the crop screen. */
    private ImageActivity pick(Uri picked) {
        // Both storage permissions are granted up front so no permission request stands between
        // the click and the gallery pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FrontActivity front = Robolectric.buildActivity(FrontActivity.class).setup().get();
        front.findViewById(R.id.name).performClick();
        // One second of main-looper time lets delayed work from the click run before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent pickIntent = shadowOf(front).getNextStartedActivity();
        // Returns the gallery's answer as if the user had picked the given Uri.
        shadowOf(front).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(front).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), crop.getComponent().getClassName());
        // Built from the very intent the home screen started, so every extra it put in reaches the
        // crop screen.
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, crop).setup().get();
        // Runs what the crop screen posted while loading, so the picture is shown before the test
        // touches it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A 200x100 PNG, left half red and right half blue. */
    private File picture() throws Exception {
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        // Overwrites x 100..199, so column 99 is the last red one and column 100 the first blue
        // one.
        for (int x = 100; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                b.setPixel(x, y, Color.BLUE);
            }
        }
        File png = tmp.newFile("pic.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the red and blue decode back exactly and pixel checks can use
            // equality.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** The picture, picked as a file and shown on the crop screen. */
    private ImageActivity pickPicture() throws Exception {
        ImageActivity activity = pick(Uri.fromFile(picture()));
        cropView = activity.findViewById(R.id.crop_view);
        // Fit-centre mapping, e.g. a 320x400 view gives scale min(1.6, 4.0) = 1.6, a 320x160
        // picture, left 0 and top (400 - 160) / 2 = 120.
        scale = Math.min(cropView.getWidth() / 200f, cropView.getHeight() / 100f);
        left = (cropView.getWidth() - 200 * scale) / 2;
        top = (cropView.getHeight() - 100 * scale) / 2;
        return activity;
    }

    /** Drags from picture pixel (x1, y1) to (x2, y2), through the crop view. */
    private void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        // A single move straight to the end point, with no steps in between.
        touch(MotionEvent.ACTION_MOVE, x2, y2);
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    private void touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and the mapped position
        // vary.
        cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, left + x * scale, top + y * scale, 0));
    }

    private Bitmap crop(ImageActivity activity) {
        activity.findViewById(R.id.crop_button).performClick();
        // The button's click handler leaves its result in the static field, which is read right
        // away.
        return ImageActivity.croppedBitmap;
    }

    @Test
    public void cropOfHomePickOpensEraserWithFramedPart() throws Exception {
        ImageActivity activity = pickPicture();
        // Dragging the bottom-right corner (200, 100) to the centre shrinks the frame to the
        // top-left quarter: 100x50, all red, with (99, 49) its last pixel.
        drag(200, 100, 100, 50);
        Bitmap cropped = crop(activity);
        assertEquals(100, cropped.getWidth());
        assertEquals(50, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(99, 49));
        // After the crop, the next started screen is the eraser.
        assertEquals(BackgroundEraserActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickWithoutAFilePathIsReadFromItsProvider() throws Exception {
        PictureProvider.picture = picture();
        Robolectric.setupContentProvider(PictureProvider.class, "pictures");
        // Both provider cases, no path column and an empty cursor, must still decode the
        // 200-pixel-wide picture through openFile.
        for (String row : new String[]{"nodata", "norow"}) {
            ImageActivity activity = pick(Uri.parse("content://pictures/" + row));
            // A screen that failed to load would be finishing, so this shows the stream fallback
            // worked.
            assertFalse(activity.isFinishing());
            assertEquals(200, ImageActivity.sourceBitmap.getWidth());
        }
    }

    @Test
    public void frameMovesAndGrowsOnlyWithinPicture() throws Exception {
        ImageActivity activity = pickPicture();
        drag(200, 100, 100, 50);
        // After the shrink, dragging from the frame's centre (50, 25) far to the bottom-right
        // moves it; it stops at the picture's edge as the bottom-right quarter, so its first pixel
        // is blue and its size stays 100x50.
        drag(50, 25, 1000, 1000);
        Bitmap cropped = crop(activity);
        assertEquals(100, cropped.getWidth());
        assertEquals(50, cropped.getHeight());
        assertEquals(Color.BLUE, cropped.getPixel(0, 0));
        // The frame's top-left corner is now at (100, 50); dragging it far up-left grows the frame
        // only up to the whole 200x100 picture.
        drag(100, 50, -1000, -1000);
        cropped = crop(activity);
        assertEquals(200, cropped.getWidth());
        assertEquals(100, cropped.getHeight());
    }

    @Test
    public void fileThatIsNoImageShowsToastAndOpensNoEraser() throws Exception {
        // A file BitmapFactory can't decode as an image.
        File text = tmp.newFile("note.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("no image".getBytes());
        }
        ImageActivity activity = pick(Uri.fromFile(text));
        // The failed load must show a toast, close the crop screen and start nothing after it.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
