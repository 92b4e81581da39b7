/*
 * These tests write real JPEGs into the "Background Eraser" folder under Robolectric's external
 * storage. They then check that New_Gallery lists them newest first, or shows its empty text when
 * there are none. They also open a tapped picture in ImageViewPager and drive its share and delete
 * controls. Each picture is 20 px tall, and its width tells which file is which: the older one is
 * 30 px wide, the newer 20 px. That lets the test read a decoded bitmap's width to see which file
 * a screen is showing.
 */
package com.fenberio.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.fenberio.backgrounderaser.creations.ImageViewPager;
import com.fenberio.backgrounderaser.creations.New_Gallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Background Eraser");

    /** FileProvider keeps its roots for the whole process, but each test has its own storage dir. */
    @Before
    public void forgetFileProviderRoots() {
        // FileProvider keeps its cached roots in a static map named sCache, and putting a new
        // empty map there makes it resolve its roots again against this test's storage.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** Saves a JPEG of the given width into the pictures folder, dated {@code modified}. */
    private File save(String name, int width, long modified) throws IOException {
        // mkdirs returns false when the folder already exists, which is harmless here because the
        // second save in a test finds it already made.
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only the width changes between saves, so a decoded picture's width identifies its
            // file; the JPEG quality is 90.
            Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The time is set by hand so the order depends only on the given values, not on how fast
        // the writes ran.
        file.setLastModified(modified);
        return file;
    }

    private static New_Gallery openGallery() {
        return Robolectric.buildActivity(New_Gallery.class).setup().get();
    }

    @Test
    public void listsSavedPicturesNewestFirstOrSaysThereAreNone() throws IOException {
        // With no folder and no files, the empty text is visible.
        assertEquals(View.VISIBLE, openGallery().findViewById(R.id.textempty).getVisibility());

        File older = save("Image-1.jpg", 30, 1_000_000L);
        File newer = save("Image-2.jpg", 20, 2_000_000L);
        New_Gallery gallery = openGallery();
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.textempty).getVisibility());
        // getChildCount counts the rows laid out, one for each saved file, so two here.
        assertEquals(2, ((RecyclerView) gallery.findViewById(R.id.recyclerView)).getChildCount());
        // imagePaths is static and holds absolute paths sorted newest first, so 2,000,000 comes
        // before 1,000,000.
        assertEquals(Arrays.asList(newer.getAbsolutePath(), older.getAbsolutePath()), New_Gallery.imagePaths);
    }

    @Test
    public void tappedPictureShowsSharesAndIsDeletedOnlyOnYes() throws IOException {
        File older = save("Image-1.jpg", 30, 1_000_000L);
        File newer = save("Image-2.jpg", 20, 2_000_000L);
        New_Gallery gallery = openGallery();
        RecyclerView list = gallery.findViewById(R.id.recyclerView);
        // Newest first puts the older 30-px file at position 1.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView1).performClick();
        Intent open = shadowOf(gallery).getNextStartedActivity();
        // The viewer is built from the exact intent the gallery started, so it receives whatever
        // the gallery put in that intent.
        ImageViewPager viewer = Robolectric.buildActivity(ImageViewPager.class, open).setup().get();
        ImageView image = viewer.findViewById(R.id.viwe_image);
        // A width of 30 proves the viewer decoded the older file, not the newer one.
        assertEquals(30, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        viewer.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The content URI's path ends in the shared file's name, which identifies the older
        // picture.
        assertTrue(stream.getPath().endsWith("/Image-1.jpg"));

        viewer.findViewById(R.id.delete_image).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.negative_button).performClick();
        assertFalse(ask.isShowing());
        // No closes the dialog and leaves the file on disk.
        assertTrue(older.exists());

        viewer.findViewById(R.id.delete_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertFalse(older.exists());
        // Yes deletes only the shown file.
        assertTrue(newer.exists());
        // After a delete, the viewer reopens the gallery and finishes itself.
        assertEquals(New_Gallery.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(viewer.isFinishing());
    }
}
