/*
 * Shows the most recently saved image and lets the user share it. The file path comes from the
 * default SharedPreferences under the key "gtgt". onCreate turns it into imageUri, shows a preview
 * sized to half the screen width and fills a horizontal list with ShareAppsAdapter. Releasing a
 * touch on the more layout calls shareContent, which hands imageUri to the system chooser as a
 * stream. A banner ad loads on start and is hidden when AdAvailability.canShowAds is false.
 */
package com.fenberio.backgrounderaser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class PhotoShare extends Activity {

    DisplayMetrics displayMetrics;
    int screenWidth;
    LinearLayout moreLayout;
    RecyclerView appsList;
    LinearLayoutManager layoutManager;
    ShareAppsAdapter adapter = null;
    /**
     * Content or file Uri of the saved image, built in onCreate; it stays null when no path is
     * stored, and shareContent then puts a null stream.
     */
    Uri imageUri;
    private ImageView shareImageView;
    private CardView imageCard;
    private SharedPreferences preferences;

    /**
     * type becomes the MIME type used to match receiving apps; the stream extra is whatever
     * imageUri holds from onCreate.
     */
    public void shareContent(String type, String text) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(type);
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        share.putExtra(Intent.EXTRA_TEXT, text);
        share.putExtra(Intent.EXTRA_TEXT, "Try this app for free:https://play.google.com/store/apps/details?id=com.example.backgrounderaser");
        startActivity(Intent.createChooser(share, "Share to"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_act);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        appsList = findViewById(R.id.apps);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        appsList.setLayoutManager(layoutManager);
        adapter = new ShareAppsAdapter(PhotoShare.this);
        appsList.setAdapter(adapter);
        // The ad request is sent before the availability check, so the ad still loads even when
        // the view is then hidden.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        if (!AdAvailability.canShowAds(getApplicationContext())) {
            mAdView.setVisibility(View.GONE);
        }
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        moreLayout = findViewById(R.id.more);
        shareImageView = findViewById(R.id.share_imageview);
        imageCard = findViewById(R.id.image_card);

        // Reads the path saved under "gtgt". When the key is absent, sharedFile stays null.
        String filename = preferences.getString("gtgt", null);
        File sharedFile = null;
        if (filename != null) {
            sharedFile = new File(filename);
        }
        // The preview is square, with each side half the screen width: on a 1080-pixel-wide
        // display both sides become 540.
        shareImageView.getLayoutParams().width = (displayMetrics.widthPixels) / 2;
        shareImageView.getLayoutParams().height = (displayMetrics.widthPixels) / 2;

        // From API 23 up, a FileProvider content Uri is used. The authority getPackageName() +
        // ".provider_paths" must match the provider declared in the manifest. Older versions use a
        // plain file Uri. With no saved path, imageUri stays null.
        if (sharedFile != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                imageUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider_paths", sharedFile);
            } else {
                imageUri = Uri.fromFile(sharedFile);
            }
        }
        // Glide loads from the raw path string, not from imageUri.
        Glide.with(getApplicationContext()).load(filename).into(shareImageView);
        imageCard.getLayoutParams().width = (displayMetrics.widthPixels) / 2;
        imageCard.getLayoutParams().height = (displayMetrics.widthPixels) / 2;
        // Returning true for every event, ACTION_DOWN included, claims the gesture so the matching
        // ACTION_UP arrives; the share fires on release, not on press.
        moreLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        shareContent("image/*", "Share");
                        break;
                }
                return true;
            }
        });
    }
}
