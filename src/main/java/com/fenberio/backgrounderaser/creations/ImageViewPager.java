/*
 * Full-screen viewer for one saved image, picked from New_Gallery's static imagePaths list by the
 * "position" extra. onCreate reloads that list from the "Background Eraser" folder, newest first,
 * then decodes a down-sampled bitmap to show. The "isCreation" extra decides whether the passed
 * index or index 0 is used and whether delete is offered. Share wraps the same file in a content
 * or file URI, and delete removes the file and its list entry before going back to the gallery.
 */
package com.fenberio.backgrounderaser.creations;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fenberio.backgrounderaser.AdAvailability;
import com.fenberio.backgrounderaser.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public class ImageViewPager extends AppCompatActivity {

    /**
     * Index into New_Gallery.imagePaths, read from the launching intent.
     */
    int position;
    DisplayMetrics metrics;
    Point screenSize;
    int screenWidth, screenHeight;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Bitmap bitmap;
    private boolean initialized = false;
    /**
     * True when opened from the gallery grid; otherwise index 0, the newest file, is shown and
     * delete is hidden.
     */
    private boolean isCreation;
    private File[] files;
    private ImageView imageView;
    private LinearLayout shareButton, deleteButton;
    private String filePath;
    private String deletePath;

    /**
     * Decodes the file twice: first only its bounds, then the pixels with a power-of-two sample
     * size that keeps both sides at least 300 after halving. E.g. for 1200 by 900, scale 1 passes
     * (600 and 450 are both at least 300) and scale 2 stops (225 is below 300), so the bitmap is
     * about 600 by 450.
     */
    private Bitmap decodeSampled(File f) {

        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel
            // memory is allocated.
            o.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(f)) {
                BitmapFactory.decodeStream(in, null, o);
            }

            final int REQUIRED_SIZE = 300;

            //Find the correct scale value. It should be the power of 2.
            int scale = 1;
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE &&
                    o.outHeight / scale / 2 >= REQUIRED_SIZE)
                scale *= 2;

            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // A new stream is opened because the bounds pass has already read through the first
            // one.
            try (FileInputStream in = new FileInputStream(f)) {
                return BitmapFactory.decodeStream(in, null, o2);
            }
        } catch (IOException e) {
        }
        // Reached only after an IOException; setImageBitmap with null then leaves the ImageView
        // empty.
        return null;
    }

    @Override
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    // Deletes file from MediaStore
    public static void deleteFromMediaStore(ContentResolver resolver, File file) {
        // The MediaStore row may hold either the canonical or the absolute path, so the canonical
        // one is tried first; if it can't be resolved, the absolute path is used.
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        final int result = resolver.delete(uri,
                MediaStore.MediaColumns.DATA + "=?", new String[]{canonicalPath});
        // Nothing matched the canonical path, so the absolute path is tried, but only when it
        // differs, since the same query would match nothing again.
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                resolver.delete(uri,
                        MediaStore.MediaColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    /**
     * Shares the file at the current position for gallery launches, otherwise the newest file at
     * index 0.
     */
    public void shareImage(String type) {
        File f;
        if (isCreation)
            f = new File(New_Gallery.imagePaths.get(position));
        else
            f = new File(New_Gallery.imagePaths.get(0));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(type);
        Uri imageUri;
        // Above API 22 a FileProvider content URI is built with the authority package name plus
        // ".provider_paths"; older releases get a plain file URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            imageUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider_paths", f);
        } else {
            imageUri = Uri.fromFile(f);
        }
        // Grants read and write access on the URI to every app that can handle the send intent, so
        // whichever target is chosen can open it.
        for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
            grantUriPermission(resolveInfo.activityInfo.packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Try this app for free:https://play.google.com/store/apps/details?id=com.example.backgrounderaser");
        startActivity(Intent.createChooser(shareIntent, "Share to"));
    }

    public void loadFiles() {
        // removeAll with the list itself empties it; the static list is rebuilt from disk on each
        // call.
        New_Gallery.imagePaths.removeAll(New_Gallery.imagePaths);
        File folder = new File(Environment.getExternalStorageDirectory(), "Background Eraser");
        if (folder.isDirectory()) {
            files = folder.listFiles();
            // listFiles gives null when the folder can't be read, e.g. without storage
            // permission; the list then stays empty.
            if (files == null) {
                return;
            }
            // Newest files first
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {

                    // Returns -1 when o1 is newer; e.g. files modified at 200 and 100 sort as 200,
                    // 100, so index 0 is the newest.
                    if (o1.lastModified() > o2.lastModified()) {
                        return -1;
                    } else if (o1.lastModified() < o2.lastModified()) {
                        return +1;
                    } else {
                        return 0;
                    }
                }

            });
            for (File f : files) {
                New_Gallery.imagePaths.add(f.getAbsolutePath());

            }
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen; gallery launches then restart New_Gallery, which finished
        // itself when it opened this viewer.
        super.onBackPressed();
        if (isCreation) {
            startActivity(new Intent(getApplicationContext(), New_Gallery.class));
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pager);
        AdView adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

        // The ad is always requested, then hidden when AdAvailability says ads may not be shown.
        if (!AdAvailability.canShowAds(getApplicationContext()))
            adView.setVisibility(View.GONE);
        shareButton = findViewById(R.id.share);
        deleteButton = findViewById(R.id.delete_image);
        imageView = findViewById(R.id.viwe_image);
        setTitle("Saved Images");
        initialized = true;
        prefs = PreferenceManager.getDefaultSharedPreferences(ImageViewPager.this);
        editor = prefs.edit();
        // Must run before the index lookups below, which read the rebuilt list.
        loadFiles();

        // Displaymetrics to get the device screen size information
        metrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Screen size scaled down by 1.2
        screenSize = new Point();
        screenSize.set((int) (screenWidth / 1.2), (int) (screenHeight / 1.2));

        //  Fetching the passed index of the image to be shown
        position = getIntent().getExtras().getInt("position");
        // getExtras is used without a null check, so the launching intent must carry extras; a
        // missing isCreation flag defaults to false.
        isCreation = getIntent().getExtras().getBoolean("isCreation", false);
        filePath = getIntent().getExtras().getString("filepath", "");
        // get throws IndexOutOfBoundsException if the passed position is past the end of the
        // rebuilt list.
        bitmap = decodeSampled(new File(New_Gallery.imagePaths.get(position)));
        if (isCreation)
            deleteButton.setVisibility(View.VISIBLE);
        else {
            deleteButton.setVisibility(View.GONE);
            bitmap = decodeSampled(new File(New_Gallery.imagePaths.get(0)));
        }

        imageView.setImageBitmap(bitmap);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(ImageViewPager.this);
                // requestFeature has to come before setContentView, or Android throws.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.setContentView(R.layout.custom_dialog);
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setGravity(Gravity.CENTER);


                dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isCreation) {
                            File f = new File(New_Gallery.imagePaths.get(position));
                            if (f.exists()) {
                                f.delete();
                                // Removes by int index, so the entry at position goes; the
                                // restarted gallery reloads its list from disk anyway.
                                New_Gallery.imagePaths.remove(position);
                                Intent intent = new Intent(ImageViewPager.this, New_Gallery.class);
                                // CLEAR_TOP returns to an existing New_Gallery instance by
                                // removing the activities above it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            deleteFromMediaStore(getContentResolver(), new File(deletePath));
                            overridePendingTransition(0, 0);
                            finish();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareImage("image/*");
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Sends the action bar's home button through the same back handling as the system back
            // key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
