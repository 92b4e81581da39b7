/*
 * Serves as the home screen, with five buttons: pick a gallery photo, open saved creations, open
 * this app's store page, share the app, and open a store search. On start it asks for storage read
 * and write permissions, either directly or through an explanatory dialog. It also starts loading
 * a new interstitial ad into SplashScreen's static fields. Most buttons play a press animation and
 * run their action in onAnimationEnd. A picked image comes back through onActivityResult, which
 * decodes it into the static selectedBitmap and then starts ImageActivity.
 */
package com.fenberio.backgrounderaser;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.fenberio.backgrounderaser.ImageCroper.ImageActivity;
import com.fenberio.backgrounderaser.creations.New_Gallery;

import java.io.IOException;
import java.io.InputStream;

public class FrontActivity extends AppCompatActivity {

    /**
     * Static handoff to ImageActivity, set from the picked file just before that activity starts.
     * It keeps the last decoded image and is null when the picked file cannot be decoded.
     */
    public static Bitmap selectedBitmap;

    /**
     * Sets the permission dialog's wording and what "not now" does. Mode 0 gives the longer
     * save-and-get text. Mode 1 gives the get-only text and shows a toast when the user declines.
     * onCreate sets 0 before calling checkStoragePermission.
     */
    private int permissionMode = 0;
    LinearLayout pickButton, creationButton, rateButton, shareButton, moreButton;
    /**
     * Kept in a field so both click listeners can dismiss it; each rationale pass builds a new
     * dialog.
     */
    private Dialog permissionDialog;


    /**
     * Opens New_Gallery and finishes this activity, then shows the shared interstitial if it has
     * loaded. Right after, the static ad is replaced with a fresh InterstitialAd built on this
     * activity and loading starts, so the next isLoaded check sees a new ad rather than the one
     * just shown.
     */
    private void openCreations() {
        Intent creationsIntent = new Intent(getApplicationContext(), New_Gallery.class);
        startActivity(creationsIntent);
        finish();
        if (SplashScreen.interstitialAd.isLoaded()) {
            SplashScreen.interstitialAd.show();
        }
        SplashScreen.adRequest = new AdRequest.Builder().build();
        SplashScreen.interstitialAd = new InterstitialAd(FrontActivity.this);
        SplashScreen.interstitialAd.setAdUnitId(FrontActivity.this.getString(R.string.interstitial));
        SplashScreen.interstitialAd.loadAd(SplashScreen.adRequest);
    }

    /**
     * Sends a plain-text share whose body is the prefix string followed directly by the content
     * string, with no separator added; the chooser is titled with this activity's title.
     */
    private void shareApp() {

        String shareHeading = getString(R.string.share_title);
        String textPrefix = getString(R.string.share_text_prefix);
        String contentToShare = getString(R.string.share_text_content);
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareHeading);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, textPrefix + contentToShare);
        startActivity(Intent.createChooser(shareIntent, getTitle()));
    }


    /**
     * Asks for both storage permissions with request code 0. When the platform reports that no
     * rationale is needed for either permission, the system prompt appears at once. This is
     * usually the first request, or after the user chose not to be asked again. Otherwise an
     * in-app dialog explains first, and only its continue button sends the request.
     */
    private void checkStoragePermission() {
        if (!(ActivityCompat.shouldShowRequestPermissionRationale(FrontActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(FrontActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            ActivityCompat.requestPermissions(FrontActivity.this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        } else {
            permissionDialog = new Dialog(FrontActivity.this);
            // The feature must be requested before setContentView, because the window rejects
            // feature requests once content is set.
            permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            permissionDialog.setContentView(R.layout.permissions_dialog);
            TextView notNow = permissionDialog.findViewById(R.id.notnow);
            TextView info = permissionDialog.findViewById(R.id.dialogtext);
            // The text is chosen from permissionMode as it stands when the dialog is built;
            // changing the mode later does not update an open dialog.
            info.setText(permissionMode == 0 ? "To Save images and get Photos on your device, allow Photo On Birthday Cake to Access photos" : "To Get Photos from your device, allow Photo On Birthday Cake to Access photos");
            TextView cont = permissionDialog.findViewById(R.id.continue1);
            notNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only mode 1 warns that images can't be read; in both modes the dialog just
                    // closes without requesting anything.
                    if (permissionMode == 1) {
                        Toast.makeText(FrontActivity.this.getApplicationContext(), "Sorry.. Images cannot be retrieved, please allow storage permission in app settings, to see images", Toast.LENGTH_LONG).show();
                    }
                    permissionDialog.dismiss();
                }
            });
            cont.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View v) {

                    // Same permissions and request code as the direct path above.
                    ActivityCompat.requestPermissions(FrontActivity.this, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    permissionDialog.dismiss();
                }
            });

            permissionDialog.show();
        }
    }

    /**
     * Looks up the MediaStore DATA column for a content Uri and returns null when the query gives
     * no cursor, no such column or no row. managedQuery ties the cursor to this activity's
     * lifecycle, so it is not closed here.
     */
    public String getRealPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        // index of the file path column
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        // moveToFirst must succeed before getString can read a row; an empty result returns null,
        // which sends onActivityResult to the resolver path.
        if (column_index < 0 || !cursor.moveToFirst()) {
            return null;
        }
        return cursor.getString(column_index);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Only a successful result with request code 2 is handled, which is the code used by the
        // gallery pick in pickButton.
        if (resultCode == RESULT_OK) {
            if (reqCode == 2) {
                Uri uri = data.getData();
                String selectedImagePath = getRealPathFromUri(uri);
                if (selectedImagePath == null) {
                    // Without a DATA path the picture is read through the resolver, as a
                    // content Uri's own path names no file.
                    try (InputStream in = getContentResolver().openInputStream(uri)) {
                        // decodeStream returns null for data it cannot decode, which also leaves
                        // selectedBitmap null.
                        selectedBitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        selectedBitmap = null;
                    }
                } else {
                    // decodeFile likewise gives null for an unreadable or non-image file;
                    // ImageActivity is started either way, so the handed-off bitmap can be null.
                    selectedBitmap = BitmapFactory.decodeFile(selectedImagePath);
                }
                Intent cropIntent = new Intent(getApplicationContext(), ImageActivity.class);
                cropIntent.putExtra("datafrom", "startgallery");
                startActivity(cropIntent);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pickButton = findViewById(R.id.name);
        creationButton = findViewById(R.id.creation);
        rateButton = findViewById(R.id.rate);
        shareButton = findViewById(R.id.share);
        moreButton = findViewById(R.id.more);


        // Builds a new interstitial bound to this activity and starts loading it, replacing
        // whatever SplashScreen left in the static fields; openCreations shows it if loading has
        // finished.
        SplashScreen.adRequest = new AdRequest.Builder().build();
        SplashScreen.interstitialAd = new InterstitialAd(FrontActivity.this);
        SplashScreen.interstitialAd.setAdUnitId(FrontActivity.this.getString(R.string.interstitial));
        SplashScreen.interstitialAd.loadAd(SplashScreen.adRequest);
        // Missing either permission opens the prompt in mode 0.
        if ((ActivityCompat.checkSelfPermission(FrontActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                ActivityCompat.checkSelfPermission(FrontActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionMode = 0;
            // Runs on every start while either permission is missing, so declining brings the
            // prompt back on the next launch.
            checkStoragePermission();
        }

        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation pressAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buttonsanim);
                pickButton.startAnimation(pressAnim);
                pressAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // The gallery opens only when the press animation ends, so a tap takes
                        // effect after the animation's duration.
                        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Request code 2 must match the check in onActivityResult, or the picked
                        // image is ignored.
                        startActivityForResult(pickIntent, 2);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        });
        // Unlike the other buttons, this one has no press animation and acts on click.
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Any failure, including no app for the market scheme, is caught and only logged,
                // so the tap then does nothing visible.
                try {
                    Uri uri = Uri.parse("market://search?q=pub:ExampleStudio&hl=en");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                    goToMarket.setData(uri);
                    startActivity(goToMarket);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation pressAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buttonsanim);
                shareButton.startAnimation(pressAnim);
                pressAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        shareApp();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
        });

        creationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation pressAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buttonsanim);
                creationButton.startAnimation(pressAnim);
                pressAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        openCreations();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Animation pressAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buttonsanim);
                rateButton.startAnimation(pressAnim);
                pressAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Uri uri = null;
                        String packageName = getPackageName();
                        try {
                            // Tries the store app's market scheme first. If no activity handles
                            // it, the ActivityNotFoundException branch opens the same package's
                            // store web page instead. That second startActivity is not guarded.
                            uri = Uri.parse("market://details?id=" + packageName);
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (ActivityNotFoundException e) {
                            uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        });
    }
}
