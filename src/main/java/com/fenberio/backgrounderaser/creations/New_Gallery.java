/*
 * Grid screen listing every file in the "Background Eraser" folder on external storage, newest
 * first. loadImages fills the static imagePaths list that GalleryAdapter and ImageViewPager both
 * read. onCreate then shows either a two-column RecyclerView of thumbnails or an empty-state text.
 * A tap opens ImageViewPager with the tapped index and finishes this screen; back goes to
 * FrontActivity.
 */
package com.fenberio.backgrounderaser.creations;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fenberio.backgrounderaser.AdAvailability;
import com.fenberio.backgrounderaser.FrontActivity;
import com.fenberio.backgrounderaser.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class New_Gallery extends AppCompatActivity implements GalleryAdapter.GalleryItemListener {
    /**
     * Static and shared between activities; loading here or in ImageViewPager replaces its
     * contents.
     */
    public static ArrayList<String> imagePaths = new ArrayList<>();
    static File[] files;
    GridView gridView;
    ArrayList<Uri> uris = new ArrayList<Uri>();
    Point size;
    SharedPreferences prefs;
    public final String prefsName = "rate_dailog_";
    TextView emptyView;
    private RecyclerView recyclerView;
    GalleryAdapter adapter;

    @Override
    public void onItemClick(int position)
    {
        Intent intent = new Intent(getApplicationContext(), ImageViewPager.class);
        intent.putExtra("position", position);
        intent.putExtra("isCreation", true);
        startActivity(intent);
        // The viewer starts this screen again on back or delete, so it is finished here rather
        // than kept.
        finish();
    }

    public void loadImages() {
        // Emptied first so a reload never duplicates paths.
        imagePaths.removeAll(imagePaths);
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

                    // Sorts by lastModified descending; files with equal times keep the order
                    // listFiles returned, since Arrays.sort on objects is stable.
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
                imagePaths.add(f.getAbsolutePath());

            }

        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), FrontActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_capture2);
        // Loaded before the size check below, which chooses between the grid and the empty text.
        loadImages();
        AdView adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

        if (!AdAvailability.canShowAds(getApplicationContext()))
            adView.setVisibility(View.GONE);
        gridView = findViewById(R.id.sdcard);
        emptyView = findViewById(R.id.textempty);
        gridView.invalidateViews();

        size = new Point();
        size.set(200, 200);
        prefs = this.getSharedPreferences(prefsName, MODE_PRIVATE);

        int itemWidth = getResources().getDisplayMetrics().widthPixels;
        recyclerView = findViewById(R.id.recyclerView);
        // An empty or unreadable folder leaves the list empty, so the empty-state text shows
        // instead of the grid.
        if (imagePaths.size() != 0) {
            emptyView.setVisibility(View.INVISIBLE);
            recyclerView.setHasFixedSize(true);

            gridView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);

            // Two spans, and each item takes one, so the grid has two columns; GalleryViewHolder
            // sizes each cell to half the screen width to match.
            GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);

            adapter = new GalleryAdapter(this, itemWidth);


            // Items of view type 0 take one span
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // GalleryAdapter returns type 0 for every position, so every item gets span 1.
                    return adapter.getItemViewType(position) == 0 ? 1 : -1;
                }
            });

            recyclerView.setLayoutManager(layoutManager);

            recyclerView.setAdapter(adapter);
        } else {

            emptyView.setVisibility(View.VISIBLE);
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
    }


}
