package com.fenberio.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** FileProvider keeps its roots for the whole process, but each test has its own storage dir. */
    @Before
    public void forgetFileProviderRoots() {
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @Test
    public void showsSavedPictureAndSendsItToAnAppOrTheChooser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Before any save there is no picture to share.
        assertNull(Robolectric.buildActivity(PhotoShare.class, new Intent(app, PhotoShare.class)).setup().get().imageUri);
        // What a save leaves behind: the JPEG and its path under "gtgt".
        File folder = new File(Environment.getExternalStorageDirectory(), "Background Eraser");
        // mkdirs makes the folder on this test's fresh external storage.
        folder.mkdirs();
        File saved = new File(folder, "Image-42.jpg");
        try (FileOutputStream out = new FileOutputStream(saved)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // apply updates the in-memory preferences at once, so the PhotoShare built below already
        // reads this path.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("gtgt", saved.getPath()).apply();
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Send");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // This label is what the first app row must show.
        pm.addActivityIfNotPresent(chat).nonLocalizedLabel = "Chat";
        IntentFilter images = new IntentFilter(Intent.ACTION_SEND);
        images.addCategory(Intent.CATEGORY_DEFAULT);
        // The chat app is only listed if its filter accepts the image MIME type of the send
        // intent.
        images.addDataType("image/*");
        pm.addIntentFilterForActivity(chat, images);

        PhotoShare share = Robolectric.buildActivity(PhotoShare.class, new Intent(app, PhotoShare.class)).setup().get();
        ImageView picture = share.findViewById(R.id.share_imageview);
        // The loop waits up to 200 rounds of 10 ms, about 2 s. Because it sleeps in real time
        // between looper idles, the picture may come from work done outside the main looper and
        // still be caught.
        for (int i = 0; i < 200 && picture.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(picture.getDrawable());

        // The first row is expected to be the one registered app.
        View row = ((RecyclerView) share.findViewById(R.id.apps)).getChildAt(0);
        assertEquals("Chat", ((TextView) row.findViewById(R.id.share_app_label)).getText().toString());
        row.performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(chat, sent.getComponent());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // A decoded width of 40 shows the URI opens the saved file itself.
        assertEquals(40, BitmapFactory.decodeStream(app.getContentResolver().openInputStream(stream)).getWidth());

        View more = share.findViewById(R.id.more);
        // More gets a raw down and up instead of performClick, so its touch handling is what
        // starts the chooser.
        more.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        more.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent whose stream is the same URI the app row sent.
        assertEquals(stream, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
