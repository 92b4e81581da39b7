/*
 * Shows the editing screen, where the cut-out from BackgroundEraserActivity.resultBitmap sits over
 * a chosen background, with image stickers and text stickers in two sticker views layered above
 * it. Saving draws imageLayout into a bitmap, writes it as a JPEG and opens PhotoShare. The bottom
 * bar opens panels for backgrounds, text, stickers and doodles, and Done, Cancel and Back each
 * check which panel is visible and then either commit or roll back that panel's change. Choices
 * move through pairs of static fields, one pending and one committed, such as pendingBgPos and
 * bgPos or pendingFontColor and fontColor, and some are also written to shared preferences under
 * keys such as "bgpos" and "fontpos". onCreate must find every view before setupClickListeners
 * runs, because the handlers read those fields, and the pickers and croppers run as other
 * activities whose results come back through onActivityResult by request code.
 */
package com.fenberio.backgrounderaser;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.fenberio.backgrounderaser.ImageCroper.ImageActivity;
import com.fenberio.backgrounderaser.KprogressHUD.ProgressHud;
import com.fenberio.backgrounderaser.backgrounds.BackgroundAdapter;
import com.fenberio.backgrounderaser.bgselector.BgOptions;
import com.fenberio.backgrounderaser.bgselector.BgSelectorAdapter;
import com.fenberio.backgrounderaser.d.TouchHandler;
import com.fenberio.backgrounderaser.fonts.FontAdapter;
import com.fenberio.backgrounderaser.fonts.FontOptions;
import com.fenberio.backgrounderaser.stickerviewforstickers.ImageSticker;
import com.fenberio.backgrounderaser.stickerviewforstickers.StickerBase;
import com.fenberio.backgrounderaser.stickerviewforstickers.StickerViewSticker;
import com.fenberio.backgrounderaser.stickerviewfortext.StickerText;
import com.fenberio.backgrounderaser.stickerviewfortext.StickerViewText;
import com.fenberio.backgrounderaser.stickerviewfortext.TextStickerBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Implements the background selector's item callbacks and the font adapter's selection callback.
 * Both adapters are built in onCreate with this activity as their first argument, and
 * onBackgroundSelected, onFrameSelected, onStickerSelected and onFontSelected are the methods
 * those interfaces require here.
 */
public class MainActivity extends AppCompatActivity implements BgSelectorAdapter.OnItemSelectedListener, FontAdapter.FontSelectionListener

{
    /**
     * Decoded bitmap of the background resource last picked, or of the one restored by Cancel or
     * Back. After request code 4 it is instead the crop source from ImageActivity.
     * onBackgroundSelected decodes it for every position, including 0 and 1, which show the colour
     * panel or open the gallery rather than a background picture.
     */
    static Bitmap backgroundBitmap;
    /**
     * Set to the running activity at the start of onCreate. A later instance of this activity
     * replaces it.
     */
    public static MainActivity instance;
    public static Animation fadeOutAnim;
    /**
     * All of these are loaded once in onCreate. Because they are static, one Animation object is
     * shared by every view it is started on. For example, slideUpAnim is used by mainBottomLayout,
     * doneButton, textChangesLayout and backLayout.
     */
    public static Animation slideInRightAnim, slideUpAnim, slideDownAnim, slideDownOneAnim, slideRightInAnim;
    RelativeLayout toolbar;
    public static LinearLayout textShadowLayout;
    private ProgressHud progressHud;
    public static File tempPhotoFile;
    /**
     * Display size in pixels, read in onCreate. The crop returned under request code 4 is
     * stretched to exactly these sizes.
     */
    public static int screenWidth;
    public static int screenHeight;
    DisplayMetrics displayMetrics;
    /**
     * Created in onCreate holding a single null entry at index 0.
     */
    public static ArrayList<Bitmap> bitmapList;
    public static ImageView previewImage, doneButton, cancelButton;
    public static RecyclerView bgRecycler;
    public static RelativeLayout imageLayout;
    public static RelativeLayout doodleLayout;
    public static RelativeLayout framesLayout;
    public static RelativeLayout stickersLayout;
    public static RelativeLayout defaultImagesLayout;
    public static LinearLayout okLayout;
    public static LinearLayout subBgsLayout;
    public static LinearLayout backLayout;
    public static RecyclerView bgsRecycler;
    public static TextView fontText, colorText, shadowText;
    public static TextView stickersSelectText, shareSelectText;
    /**
     * One editor is shared by every preference write here. Most writes call commit, which stores
     * synchronously. The save path uses apply, which writes in the background. Back on the root
     * screen clears every key.
     */
    public static SharedPreferences.Editor prefsEditor;
    /**
     * The committed background position, which Cancel and Back redraw. Done copies pendingBgPos
     * into it. Both start at 2 in onCreate, matching the background first set on previewImage.
     */
    public static int bgPos;
    public static int pendingBgPos;
    /**
     * Read from the "color_val" preference in onCreate, falling back to defaultColor, and then
     * copied into defaultColor.
     */
    private int savedColorValue;
    private int defaultColor = Color.BLUE;
    public static TextView bgSelectText, textSelectText;
    public static LinearLayout textColorLayout;
    public static SharedPreferences prefs;
    private Typeface currentTypeface;
    /**
     * Image stickers and text stickers live in two separate views. Nearly every handler in this
     * class unlocks both views and refreshes the one that is not being touched.
     */
    public static StickerViewSticker stickerView;
    public static StickerViewText textStickerView;
    /**
     * The sticker that font, colour and shadow changes go to. The text dialog and every
     * text-sticker callback reassign it. It is null until the first text sticker exists.
     */
    private StickerText currentTextSticker;
    public static RelativeLayout backgroundLayout, textLayout, stickerLayout;
    public static LinearLayout showLayout, applyLayout;
    RelativeLayout mainBottomLayout;
    private StickerText newTextSticker;
    private StickerBase currentStickerBase;
    private TextStickerBase currentTextStickerBase;
    private String textContent;
    private TextView headText;
    public static RelativeLayout textChangesLayout;
    String[] colorPalette = {"#3F51B5", "#FF4081", "#000000", "#FFFF00", "#FF4500", "#FF00FF", "#DC143C", "#C71585", "#BA55D3", "#000080", "#006400", "#00BFFF", "#191970", "#8B4513", "#F0DC82", "#FF007F", "#DE5D83", "#FF9966", "#7FFFD4", "#008B8B", "#872657", "#FF1C00", "#002147"};
    /**
     * Font file names handed to FontAdapter. onFontSelected picks the asset by position from its
     * own list of "fonts/" paths, the same as FontAdapter's previews, not from this array.
     */
    private String[] fonts = {"f1.ttf", "f30.ttf", "fn0.ttf", "fn1.ttf", "fn2.ttf", "fn3.ttf", "fn4.ttf", "fn5.ttf",
            "fn6.ttf", "fn7.ttf", "fn8.ttf", "fn9.ttf", "fn10.ttf", "fn11.ttf", "fn12.ttf", "fn20.ttf", "fn20.ttf"};
    /**
     * Tabs in the text panel. The first opens the font list, the second the text colour picker and
     * the third the shadow picker. Each tab hides the other two panels and the text head.
     */
    public static LinearLayout tabLayoutOne, tabLayoutTwo, tabLayoutThree;
    public static LinearLayout bgColorLayout;
    SeekBarColorPicker colorPicker, textColorPicker, stickerColorPicker;

    ImageView frameImage;
    public static LinearLayout colorLayout;
    public static RelativeLayout fontRecyclerLayout;
    /**
     * The shadow geometry starts at 0, 0, 0. The first shadow colour change, or Done on the shadow
     * panel, sets radius 1 and offsets 2, 2 whenever any of the three is 0. shadowColorValue is
     * the colour last put on the sticker.
     */
    private int shadowRadius, shadowDx, shadowDy, shadowColorValue;
    /**
     * The committed font position, stored under "fontpos". Done copies pendingFontPos into it and
     * applies it again through onFontSelected.
     */
    public static int fontPos, pendingFontPos;
    /**
     * The text colour picker writes pendingFontColor and colours the sticker live; Done copies it
     * into fontColor, and Cancel and Back put fontColor back. It starts black, as new text
     * stickers do.
     */
    public static int fontColor = Color.BLACK, pendingFontColor;
    /**
     * The shadow picker writes pendingShadowColor; Done copies it into shadowColor, and Cancel and
     * Back put shadowColor back.
     */
    public static int shadowColor, pendingShadowColor;
    EditText dialogEditText;
    public static LinearLayout textHeadLayout, stickHeadLayout;
    public static int alpha1 = 255;
    ImageButton fontsButton, colorButton, shadowButton;
    RecyclerView textFontRecycler;
    private ImageView addImageView;
    ImageSticker currentImageSticker;
    public static LinearLayout stickerColorLayout;
    public static LinearLayout shareLayout;

    /**
     * The bitmap behind the preview. It is taken from previewImage's drawable when that drawable
     * isn't the transparent background. After request code 4 it is the crop, stretched to the
     * screen size.
     */
    Bitmap resultBitmap;
    /**
     * Stays true until fitBitmapToLayout's first layout pass, which is the only pass that records
     * the layout's size.
     */
    public boolean firstLayout = true;
    /**
     * The size in pixels that fitBitmapToLayout gives imageLayout while keeping the bitmap's
     * aspect ratio.
     */
    public int imageWidth;
    public int imageHeight;
    private int layoutWidth;
    private int layoutHeight;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * The ratio of fitted width to bitmap width. For example, a 2000-pixel-wide bitmap fitted to
     * 1080 gives 1080 / 2000 = 0.54.
     */
    private float fitScale;
    private Matrix imageMatrix;
    private Bitmap galleryBitmap;
    public static ImageButton stickersButton, doodleButton, textButton, bgButton, shareButton, noFrameButton;
    /**
     * Set in onCreate to "img_", then the current time in milliseconds, then ".jpg". savePng
     * writes under this name, so every save from one activity instance targets the same file.
     */
    private String exportFileName;
    /**
     * pickedBitmap holds the decoded gallery pick from request code 5. stickerBitmap first holds
     * the cut-out shown in addImageView. Request code 4 then replaces it with the crop source, and
     * each request code 2 result replaces it with the decoded sticker resource.
     */
    public static Bitmap pickedBitmap, stickerBitmap;
    /**
     * Set to 2 each time an image sticker is added from a request code 2 result.
     */
    int stickerMode;
    /**
     * The cut-out trimmed to its opaque bounds by the background task in onCreate. It stays null
     * if cropping ran out of memory or found no opaque pixel.
     */
    private Bitmap scaledBitmap;
    /**
     * The file name, not the path, that saveJpeg last chose.
     */
    String savedFileName;
    Animation fadeInAnim;
    public Boolean isReady = false;

    /**
     * Draws the view as it is now into a new ARGB_8888 bitmap of the view's own size, at four
     * bytes a pixel, so a 1080 x 1500 view takes 6,480,000 bytes. It returns null for a null view
     * or when the allocation throws OutOfMemoryError, which is caught and printed. System.gc only
     * asks the runtime to collect.
     */
    public static Bitmap captureView(View v) {
        Bitmap bitmap = null;
        try {
            if (v != null) {
                bitmap = Bitmap.createBitmap(v.getWidth(),
                        v.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                v.draw(canvas);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        System.gc();
        return bitmap;
    }

    /**
     * doInBackground does no work of its own. It posts openPhotoShare to the UI thread and returns
     * null, so the share screen opens there once the posted runnable runs. onPreExecute and
     * onPostExecute do nothing, and onProgressUpdate only calls the superclass.
     */
    private class AdLoadTask extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... strings) {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openPhotoShare();
                }
            });

            return null;
        }

        protected void onPostExecute(String result) {

        }

        protected void onPreExecute() {

        }

        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    public Boolean isRunning;

    private void scanMediaFile(File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        sendBroadcast(intent);
    }

    /**
     * Saves to "Background Eraser" under the external storage root as "Image-<n>.jpg", with n
     * random in 0..9999, e.g. "Image-4271.jpg". When that name is taken, n counts up to the next
     * free name, so an earlier picture is never replaced. Write errors are printed and null is
     * returned.
     */
    private String saveJpeg(Bitmap bitmap) {
        // The folder sits at the external storage root. mkdirs returns false when the folder
        // already exists, which causes no problem here. If the folder cannot be made, opening the
        // stream below fails and the catch returns null.
        File pictureFileDirs = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Background Eraser/");
        pictureFileDirs.mkdirs();
        Random generator = new Random();
        int n = generator.nextInt(10000);
        String fname = "" + "Image" + "-" + n + ".jpg";
        // For example, with n = 4271 and both Image-4271.jpg and Image-4272.jpg present, the loop
        // ends at Image-4273.jpg. If n = 9999 is taken, the next name is Image-10000.jpg, outside
        // the random range.
        while (new File(pictureFileDirs, fname).exists()) {
            fname = "" + "Image" + "-" + ++n + ".jpg";
        }
        this.savedFileName = fname;
        File imageFile = new File(pictureFileDirs, fname);
        try (FileOutputStream fos = new FileOutputStream(imageFile)) {
            // JPEG at quality 100. JPEG has no alpha channel, so any transparency in the capture
            // is not kept in the file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Asks the media scanner to index the new file. The completion callback is empty, and the
        // path is returned without waiting for the scan to finish.
        MediaScannerConnection.scanFile(this, new String[]{imageFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
            }
        });
        return imageFile.getAbsolutePath();
    }

    /**
     * Starts PhotoShare first, then shows the interstitial if one has finished loading. Afterwards
     * it replaces SplashScreen's shared ad request and interstitial with new ones and starts
     * loading, so the next save checks a fresh ad. It is called only from AdLoadTask's posted
     * runnable.
     */
    private void openPhotoShare() {

        Intent intent = new Intent(this, PhotoShare.class);


        startActivity(intent);

        // isLoaded is false while the ad is still loading or failed to load, and in that case
        // nothing is shown.
        if (SplashScreen.interstitialAd.isLoaded()) {
            SplashScreen.interstitialAd.show();
        }
        SplashScreen.adRequest = new AdRequest.Builder().build();
        SplashScreen.interstitialAd = new InterstitialAd(this);
        SplashScreen.interstitialAd.setAdUnitId(getString(R.string.interstitial));
        SplashScreen.interstitialAd.loadAd(SplashScreen.adRequest);


    }


    /**
     * Trims fully transparent margins. It scans every pixel with getPixel, widens a box around
     * each pixel whose alpha is above 0, and returns that box as a new bitmap. For example, in a
     * 100 x 100 bitmap whose only opaque pixels lie from (10,20) to (59,39), the result is 50 x
     * 20. The scan makes width times height getPixel calls, and onCreate runs it inside an
     * AsyncTask's background work.
     */
    Bitmap cropToContent(Bitmap bitmap) {
        int left = bitmap.getWidth(), top = bitmap.getHeight(), right = -1, bottom = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int color = bitmap.getPixel(x, y);
                // Alpha is the top byte of the ARGB int. The mask drops the sign bits left by the
                // arithmetic shift, so 0x80FF0000 gives 128.
                int alpha = (color >> 24) & 255;
                if (alpha > 0) {
                    if (x < left)
                        left = x;
                    if (x > right)
                        right = x;
                    if (y < top)
                        top = y;
                    if (y > bottom)
                        bottom = y;
                }
            }
        }
        // When nothing is opaque, right and bottom stay -1 while left and top stay at the bitmap's
        // size, so this test fails and null is returned. Otherwise the +1 turns the inclusive
        // bounds into a width and height.
        if (right >= left && bottom >= top)
            return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
        else
            return null;
    }

    /**
     * Looks up the "_data" column for the URI and returns null when the query gives no cursor,
     * no such column or no row. managedQuery ties the cursor to this activity's lifecycle.
     */
    public String getPathFromUri(Uri uri) {
        Cursor cursor = managedQuery(uri, new String[]{"_data"}, null, null, null);
        if (cursor == null) {
            return null;
        }
        int column_index = cursor.getColumnIndex("_data");
        if (column_index < 0 || !cursor.moveToFirst()) {
            return null;
        }
        return cursor.getString(column_index);
    }

    /**
     * Sizes the layout to the bitmap's aspect ratio once the layout's first pass is done, because
     * getWidth and getHeight return 0 before layout. The listener removes itself, so each call
     * adjusts the layout only once. Only the first call records the layout size. Later calls fit
     * against that first size even though setLayoutParams has changed it since.
     */
    public void fitBitmapToLayout(final Bitmap bitmap, final RelativeLayout layout) {
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (firstLayout) {
                    layoutWidth = layout.getWidth();
                    layoutHeight = layout.getHeight();
                }
                firstLayout = false;
                bitmapWidth = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();
                layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Landscape example: a 1080 x 1500 layout with a 2000 x 1000 bitmap gives 1080 x
                // 540.
                if (bitmapWidth > bitmapHeight) {
                    // Landscape mode
                    imageWidth = layoutWidth;
                    // Integer division rounds down. For example, 1080 * 999 / 1500 = 719.28, which
                    // becomes 719.
                    imageHeight = (layoutWidth * bitmapHeight) / bitmapWidth;
                } else if (bitmapWidth < bitmapHeight) {
                    // Portrait mode
                    imageWidth = (layoutHeight * bitmapWidth) / bitmapHeight;
                    // Portrait example: the height fills the layout, so a 1000 x 2000 bitmap in a
                    // 1080 x 1500 layout gives 750 x 1500.
                    imageHeight = layoutHeight;
                    // Keep the width within the layout width
                    if (imageWidth > layoutWidth) {
                        // A 1000 x 1200 bitmap fitted by height would be 1250 wide, more than
                        // 1080. The width is clamped to 1080 and the height recomputed as 1296.
                        imageWidth = layoutWidth;
                        imageHeight = (layoutWidth * bitmapHeight) / bitmapWidth;
                    }
                } else {
                    // A square bitmap takes the layout width for both sides, for example 1080 x
                    // 1080.
                    imageHeight = layoutWidth;
                    imageWidth = imageHeight;
                }


                // The layout is centred in its parent at the fitted size. Replacing its layout
                // params requests another layout pass, which this listener no longer sees because
                // it has already removed itself.
                RelativeLayout.LayoutParams parms =
                        new RelativeLayout.LayoutParams(imageWidth, imageHeight);
                parms.addRule(RelativeLayout.CENTER_IN_PARENT);
                layout.setLayoutParams(parms);
                fitScale = (float) imageWidth / bitmapWidth;

                // setScale leaves the translation at 0, so values[2] and values[5] are 0 and
                // postTranslate changes nothing. The matrix ends as a plain scale by fitScale.
                imageMatrix = new Matrix();
                imageMatrix.setScale(fitScale, fitScale);
                float[] values = new float[9];
                imageMatrix.getValues(values);
                imageMatrix.postTranslate(-values[2], -values[5]);
                layout.invalidate();
            }
        });
    }

    /**
     * Writes the bitmap as a PNG named exportFileName in the dot-prefixed folder
     * ".NatureSavedImage" at the external storage root. Any write error is caught and printed,
     * including the NullPointerException from a null bitmap. scanMediaFile runs afterwards either
     * way, and the built path string is returned whether or not the write worked. PNG is lossless,
     * so the quality argument has no effect.
     */
    public String savePng(Bitmap bmp) {


        File storageDir = Environment.getExternalStorageDirectory();
        File folder = new File(storageDir.getAbsolutePath() + "/.NatureSavedImage");
        folder.mkdirs();
        File imageFile = new File(folder, exportFileName);
        try (FileOutputStream fos = new FileOutputStream(imageFile)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        scanMediaFile(imageFile);
        return storageDir + "/.NatureSavedImage/" + exportFileName;

    }


    /**
     * Applies a font to the current text sticker only; when there is no current text sticker,
     * nothing happens. Each call loads the typeface from assets again, the one FontAdapter previews
     * at that position. Positions above 15 have no preview font and fall to default, which keeps
     * the previous value of currentTypeface and applies it again.
     */
    @Override
    public void onFontSelected(int position) {

        if (currentTextSticker != null) {
            switch (position) {
                case 0:
                    currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/f2.otf");
                    break;
                case 1:
                    currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/fn3.ttf");
                    break;
                case 2:
                    currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/fn11.ttf");
                    break;
                case 3:
                    currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/fn0.ttf");
                    break;
                case 4:
                    currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/fn20.ttf");
                    break;
                case 5:
                    currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/fn5.ttf");
                    break;
                case 6:
                    currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/fn6.ttf");
                    break;
                case 7:
                    currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/fn7.ttf");
                    break;
                case 8:
                    currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/fn8.ttf");
                    break;
                case 9:
                    currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/fn9.ttf");
                    break;
                case 10:
                    currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/fn10.ttf");
                    break;
                case 11:
                    currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/fn1.ttf");
                    break;
                case 12:
                    currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/fn12.ttf");
                    break;
                case 13:
                    currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/fn2.ttf");
                    break;
                case 14:
                    currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/fn4.ttf");
                    break;
                case 15:
                    currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/f3.ttf");
                    break;
                default:
                    break;


            }
            stickerView.setLocked(false);
            textStickerView.setLocked(false);

            currentTextSticker.setTypeface(currentTypeface);

        }


    }

    /**
     * Clears any tint on the frame image. Position 0 also removes the frame picture, and any other
     * position changes nothing further.
     */
    @Override
    public void onFrameSelected(int pos) {

        frameImage.setColorFilter(null);
        if (pos == 0) {

            frameImage.setImageBitmap(null);

        }
    }

    /**
     * Sticker taps from the adapter are ignored here. Stickers are added from StickerActivity
     * results under request code 2.
     */
    @Override
    public void onStickerSelected(int pos) {


    }

    /**
     * Resets the tint and the colour panels, then acts by position. Position 0 shows the colour
     * panel and stores -1 under "bgpos". Position 1 opens the gallery picker under request code 5.
     * Any other position shows the background resource at that index.
     */
    @Override
    public void onBackgroundSelected(int position) {

        // Removes any tint that the background colour picker put on previewImage.
        previewImage.setColorFilter(null);
        colorLayout.setVisibility(View.GONE);
        bgColorLayout.setVisibility(View.GONE);
        // setColorFilter(Color.TRANSPARENT) tints with a fully transparent colour, which leaves the
        // pixels unchanged.
        previewImage.setColorFilter(Color.TRANSPARENT);
        previewImage.setBackgroundColor(Color.TRANSPARENT);

        if (position == 0) {
            colorLayout.setVisibility(View.VISIBLE);
            bgColorLayout.setVisibility(View.VISIBLE);
            // The colour option records -1. Other positions leave "bgpos" unchanged in this
            // method.
            prefsEditor.putInt("bgpos", -1);
            prefsEditor.commit();

        } else if (position == 1) {

            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 5);
        } else {


            previewImage.setImageResource(ImageAssets.backgrounds[position]);

        }

        // This runs for every position, including 0 and 1. backgroundBitmap therefore holds the
        // resource at that index even when the user sees the colour panel or the gallery.
        backgroundBitmap = BitmapFactory.decodeResource(this.getResources(),
                ImageAssets.backgrounds[position]);


        // Drawables from the same resource share their constant state. Unequal states therefore
        // mean the preview shows something other than the transparent background, and only then is
        // its bitmap kept as resultBitmap. The cast requires the drawable to be a BitmapDrawable.
        if (previewImage.getDrawable().getConstantState() != getResources().getDrawable(R.drawable.transparentbg).getConstantState()) {
            if (previewImage.getDrawable() != null) {
                BitmapDrawable drawable = (BitmapDrawable) previewImage.getDrawable();
                resultBitmap = drawable.getBitmap();

            }
        }


    }

    /**
     * Attaches click handlers to the bottom bar items, the save button, Done, Cancel and the three
     * text tabs. Every handler reads static view fields, so onCreate calls this only after all of
     * them have been found.
     */
    public void setupClickListeners() {
        // Opens the backgrounds panel. The bottom bar is hidden, subBgsLayout and Done slide in,
        // and Cancel is hidden. The preview's current bitmap is kept as resultBitmap.
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.refreshView();
                }
                if (textStickerView != null) {
                    textStickerView.setLocked(false);
                    textStickerView.refreshView();
                }
                mainBottomLayout.setVisibility(View.GONE);

                cancelButton.startAnimation(slideDownAnim);
                cancelButton.setVisibility(View.GONE);
                okLayout.startAnimation(slideInRightAnim);
                backLayout.startAnimation(slideUpAnim);
                subBgsLayout.setVisibility(View.VISIBLE);
                bgColorLayout.setVisibility(View.GONE);

                // Same check as in onBackgroundSelected: the preview's bitmap is kept unless the
                // preview shows the transparent background.
                if (previewImage.getDrawable().getConstantState() != getResources().getDrawable(R.drawable.transparentbg).getConstantState()) {
                    if (previewImage.getDrawable() != null) {
                        BitmapDrawable drawable = (BitmapDrawable) previewImage.getDrawable();
                        resultBitmap = drawable.getBitmap();

                    }
                }
                okLayout.setVisibility(View.VISIBLE);
                cancelButton.startAnimation(slideDownAnim);
                cancelButton.setVisibility(View.GONE);
                doneButton.startAnimation(slideInRightAnim);
                doneButton.setVisibility(View.VISIBLE);


            }
        });

        // Starts StickerActivity only when the button's bounce animation ends. The listener is
        // attached in the same call as startAnimation, before any frame runs, so the end event
        // cannot be missed.
        stickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bgColorLayout.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                bgButton.setImageResource(R.drawable.ic_bgs);
                textButton.setImageResource(R.drawable.ic_text);


                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.refreshView();
                }
                if (textStickerView != null) {
                    textStickerView.setLocked(false);
                    textStickerView.refreshView();
                }
                // A new Animation is loaded on each tap, so the listener attached to it belongs to
                // this tap only.
                Animation myAnim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.button_anim);
                stickersButton.startAnimation(myAnim);
                myAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        Intent startStickerIntent = new Intent(MainActivity.this, StickerActivity.class);

                        // "not_sticker" is 1 from this button and 0 from the doodle button;
                        // both results come back under request code 2.
                        startStickerIntent.putExtra("not_sticker", 1);
                        startActivityForResult(startStickerIntent, 2);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
        });

        // Same flow as the sticker button, except that it sends "not_sticker" as 0 and animates
        // the doodle button.
        doodleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                bgColorLayout.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                bgButton.setImageResource(R.drawable.ic_bgs);
                textButton.setImageResource(R.drawable.ic_text);

                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.refreshView();
                }
                if (textStickerView != null) {
                    textStickerView.setLocked(false);
                    textStickerView.refreshView();
                }
                Animation myAnim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.button_anim);
                doodleButton.startAnimation(myAnim);
                myAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        Intent startStickerIntent = new Intent(MainActivity.this, StickerActivity.class);
                        startStickerIntent.putExtra("not_sticker", 0);

                        startActivityForResult(startStickerIntent, 2);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });


            }
        });

        // Save and share. First it closes the first visible panel in this order: backgrounds,
        // colour, sticker head, text head, font list, text colour, shadow. The bottom bar comes
        // back only if a panel was closed.
        showLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.refreshView();
                }
                if (textStickerView != null) {
                    textStickerView.setLocked(false);
                    textStickerView.refreshView();
                }
                bgButton.setImageResource(R.drawable.ic_bgs);
                textButton.setImageResource(R.drawable.ic_text);
                stickersButton.setImageResource(R.drawable.ic_sticker);
                // Becomes false only when none of the panels checked below is visible.
                boolean panelClosed = true;
                if (subBgsLayout.getVisibility() == View.VISIBLE) {
                    subBgsLayout.setVisibility(View.GONE);

                } else if (colorLayout.getVisibility() == View.VISIBLE) {
                    colorLayout.setVisibility(View.GONE);

                } else if (stickHeadLayout.getVisibility() == View.VISIBLE) {
                    stickHeadLayout.setVisibility(View.GONE);

                } else if (textHeadLayout.getVisibility() == View.VISIBLE) {
                    textHeadLayout.setVisibility(View.GONE);

                } else if (fontRecyclerLayout.getVisibility() == View.VISIBLE) {
                    fontRecyclerLayout.setVisibility(View.GONE);
                } else if (textColorLayout.getVisibility() == View.VISIBLE) {
                    textColorLayout.setVisibility(View.GONE);
                } else if (textShadowLayout.getVisibility() == View.VISIBLE) {
                    textShadowLayout.setVisibility(View.GONE);
                } else
                    panelClosed = false;
                if (panelClosed) {
                    okLayout.setVisibility(View.GONE);
                    mainBottomLayout.setAnimation(slideUpAnim);
                    mainBottomLayout.setVisibility(View.VISIBLE);
                }
                // The edited image is saved whether or not a panel was open
                Bitmap bitmap = captureView(imageLayout);
                // A null capture from captureView also leads to the toast. Calling compress on
                // null throws inside saveJpeg's try block, so saveJpeg returns null.
                String savedPath = saveJpeg(bitmap);
                if (savedPath == null) {
                    Toast.makeText(MainActivity.this, "Image could not be saved", Toast.LENGTH_LONG).show();
                    return;
                }
                // The full path of the saved JPEG goes under "gtgt" with apply, which writes
                // asynchronously, unlike the blocking commit calls elsewhere.
                MainActivity.prefsEditor.putString("gtgt", savedPath).apply();
                // The share screen opens through AdLoadTask. The HUD shown next stays up until
                // onResume dismisses it when the user returns.
                new AdLoadTask().execute();
                progressHud.show();


            }
        });
        // Text button: asks for text in a dialog and adds it as a new StickerText. The dialog is
        // built on every tap, so dialogEditText always names the field of the latest dialog.
        textLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                stickersButton.setImageResource(R.drawable.ic_sticker);
                bgButton.setImageResource(R.drawable.ic_bgs);


                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.refreshView();
                }
                if (textStickerView != null) {
                    textStickerView.setLocked(false);
                    textStickerView.refreshView();
                }

                final Dialog dialog = new Dialog(MainActivity.this);
                // Window features can only be requested before content is set, so this call comes
                // before setContentView.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_dialog_for_text);
                // Because the dialog is not cancelable, a touch outside it does not close it. Back
                // is handled by the key listener attached below, which calls cancel directly.
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialogEditText = dialog.findViewById(R.id.edittext_dialog);
                dialogEditText.setFocusable(true);
                dialogEditText.requestFocus();
                // The dialog's cancel button only hides the keyboard and dismisses the dialog. No
                // sticker is made.
                dialog.findViewById(R.id.donecancel_button).setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        hideKeyboard();
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.donetext_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Only the empty string is refused. Text made only of spaces passes and
                        // becomes a sticker.
                        if (dialogEditText.getText().toString().equals("")) {

                            Toast.makeText(MainActivity.this, "Please Enter Text..", Toast.LENGTH_LONG).show();
                        } else {
                            hideKeyboard();
                            dialog.dismiss();

                            // Blocks the UI thread for 200 ms after dismissing the dialog, before
                            // the sticker is built. An interruption is printed and the flow
                            // continues.
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            textContent = dialogEditText.getText().toString();


                            // A new sticker always starts in the f1 font, in black and centred,
                            // whatever fontPos and fontColor hold. resizeText is called after the
                            // text and typeface have been set.
                            newTextSticker = new StickerText(MainActivity.this);
                            newTextSticker.setText(textContent);
                            newTextSticker.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(),
                                    "fonts/f1.ttf"));
                            newTextSticker.setTextColor(Color.BLACK);
                            newTextSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);

                            newTextSticker.resizeText();


                            textStickerView.setConstrained(true);
                            textStickerView.addSticker(newTextSticker);
                            // The current sticker is read back from the view and kept only if it
                            // is a StickerText. Any other kind leaves currentTextSticker as it
                            // was.
                            currentTextStickerBase = textStickerView.getCurrentSticker();
                            if (currentTextStickerBase instanceof StickerText) {
                                currentTextSticker = (StickerText) currentTextStickerBase;
                            }


                        }
                    }

                });


                dialog.show();
                dialog.setOnKeyListener(new Dialog.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent event) {
                        // Back cancels only on a release that wasn't canceled. Only Back is
                        // consumed; every other key goes on to the text field.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                                arg0.cancel();
                            }
                            return true;
                        }
                        return false;
                    }
                });
                showKeyboard();
            }

        });
        // Cancel rolls back the change in whichever panel is visible. For backgrounds it restores
        // bgPos. For the font list it stores fontPos again. For text colour and shadow it puts the
        // committed fontColor or shadowColor back on currentTextSticker. After a text sub-panel it
        // returns to the text head, and when no panel is open it does nothing more.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelButton.setVisibility(View.GONE);
                bgButton.setImageResource(R.drawable.ic_bgs);
                textButton.setImageResource(R.drawable.ic_text);
                stickersButton.setImageResource(R.drawable.ic_sticker);
                if (subBgsLayout.getVisibility() == View.VISIBLE) {
                    subBgsLayout.setVisibility(View.GONE);
                    mainBottomLayout.setVisibility(View.VISIBLE);

                    // The committed bgPos is written back and its resource redrawn, which undoes
                    // any background previewed since the panel opened. Both branches below take
                    // the same steps.
                    prefsEditor.putInt("bgpos", bgPos);
                    prefsEditor.commit();
                    previewImage.setColorFilter(null);
                    if (bgPos == 0) {
                        previewImage.setColorFilter(Color.TRANSPARENT);
                        previewImage.setBackgroundColor(Color.TRANSPARENT);
                        previewImage.setImageResource(ImageAssets.backgrounds[bgPos]);


                        backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                                ImageAssets.backgrounds[bgPos]);


                    } else {
                        previewImage.setColorFilter(Color.TRANSPARENT);
                        previewImage.setBackgroundColor(Color.TRANSPARENT);
                        previewImage.setImageResource(ImageAssets.backgrounds[bgPos]);

                        backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                                ImageAssets.backgrounds[bgPos]);
                    }


                    cancelButton.setVisibility(View.GONE);
                    okLayout.setVisibility(View.GONE);

                } else if (colorLayout.getVisibility() == View.VISIBLE) {
                    colorLayout.setVisibility(View.GONE);

                } else if (stickHeadLayout.getVisibility() == View.VISIBLE) {
                    stickHeadLayout.setVisibility(View.GONE);
                    okLayout.setVisibility(View.GONE);
                    mainBottomLayout.setAnimation(slideUpAnim);
                    mainBottomLayout.setVisibility(View.VISIBLE);
                } else if (textHeadLayout.getVisibility() == View.VISIBLE) {
                    textHeadLayout.setVisibility(View.GONE);
                    okLayout.setVisibility(View.GONE);
                    mainBottomLayout.setAnimation(slideUpAnim);
                    mainBottomLayout.setVisibility(View.VISIBLE);
                } else {
                    if (fontRecyclerLayout.getVisibility() == View.VISIBLE) {

                        fontRecyclerLayout.setVisibility(View.GONE);
                        // Writes the committed fontPos back under "fontpos".
                        prefsEditor.putInt("fontpos", fontPos);
                        prefsEditor.commit();

                    } else if (textColorLayout.getVisibility() == View.VISIBLE) {
                        textColorLayout.setVisibility(View.GONE);
                        // fontColor is written both to preferences and onto the sticker, replacing
                        // the colour the picker previewed. This needs currentTextSticker to exist.
                        prefsEditor.putInt("fontcolor", fontColor);
                        prefsEditor.commit();
                        textStickerView.setLocked(false);
                        stickerView.setLocked(false);

                        currentTextSticker.setShader(null);
                        currentTextSticker.setTextColor(fontColor);


                    } else if (textShadowLayout.getVisibility() == View.VISIBLE) {
                        textShadowLayout.setVisibility(View.GONE);

                        textStickerView.setLocked(false);
                        stickerView.setLocked(false);
                        currentTextSticker.setShader(null);
                        // The committed shadow colour replaces the previewed one in
                        // shadowColorValue and on the sticker.
                        shadowColorValue = shadowColor;
                        currentTextSticker.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColorValue);

                    } else
                        return;

                    textHeadLayout.setVisibility(View.VISIBLE);
                    textChangesLayout.setAnimation(slideUpAnim);
                    textChangesLayout.setVisibility(View.VISIBLE);
                }

            }

        });
        // Done commits the visible panel's pending value. bgPos, fontPos, fontColor and
        // shadowColor are each copied from their pending field, and then the screen returns to the
        // bottom bar or the text head. The sticker colour panel only closes, because its picker
        // already changed the sticker.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelButton.setVisibility(View.GONE);
                bgButton.setImageResource(R.drawable.ic_bgs);

                stickersButton.setImageResource(R.drawable.ic_sticker);
                textButton.setImageResource(R.drawable.ic_text);
                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.refreshView();
                }
                if (textStickerView != null) {
                    textStickerView.setLocked(false);
                    textStickerView.refreshView();
                }
                if (subBgsLayout.getVisibility() == View.VISIBLE) {
                    subBgsLayout.setVisibility(View.GONE);
                    mainBottomLayout.setVisibility(View.VISIBLE);

                    bgPos = pendingBgPos;

                    prefsEditor.putInt("bgpos", bgPos);
                    prefsEditor.commit();
                    okLayout.setVisibility(View.GONE);
                } else if (stickHeadLayout.getVisibility() == View.VISIBLE) {
                    stickHeadLayout.setVisibility(View.GONE);


                    okLayout.setVisibility(View.GONE);
                    mainBottomLayout.setAnimation(slideUpAnim);
                    mainBottomLayout.setVisibility(View.VISIBLE);

                } else if (textHeadLayout.getVisibility() == View.VISIBLE) {
                    textHeadLayout.setVisibility(View.GONE);

                    okLayout.setVisibility(View.GONE);
                    mainBottomLayout.setAnimation(slideUpAnim);
                    mainBottomLayout.setVisibility(View.VISIBLE);


                } else if (fontRecyclerLayout.getVisibility() == View.VISIBLE) {

                    fontRecyclerLayout.setVisibility(View.GONE);
                    // onFontSelected applies the committed position to currentTextSticker and does
                    // nothing when there is no current text sticker.
                    fontPos = pendingFontPos;
                    prefsEditor.putInt("fontpos", fontPos);
                    prefsEditor.commit();
                    onFontSelected(fontPos);
                    textHeadLayout.setVisibility(View.VISIBLE);
                    textChangesLayout.setAnimation(slideUpAnim);
                    textChangesLayout.setVisibility(View.VISIBLE);
                    textHeadLayout.setVisibility(View.VISIBLE);
                    textChangesLayout.setAnimation(slideUpAnim);
                    stickerColorLayout.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);

                } else if (textColorLayout.getVisibility() == View.VISIBLE) {
                    textColorLayout.setVisibility(View.GONE);
                    // The picker already coloured the sticker live. This sets fontColor so that a
                    // later Cancel or Back restores to it.
                    fontColor = pendingFontColor;
                    textStickerView.setLocked(false);
                    stickerView.setLocked(false);
                    currentTextSticker.setTextColor(fontColor);
                    currentTextSticker.setShader(null);
                    textHeadLayout.setVisibility(View.VISIBLE);
                    textChangesLayout.setAnimation(slideUpAnim);
                    stickerColorLayout.setVisibility(View.GONE);
                    textChangesLayout.setVisibility(View.VISIBLE);


                } else if (stickerColorLayout.getVisibility() == View.VISIBLE) {
                    stickerColorLayout.setVisibility(View.GONE);
                    textStickerView.setLocked(false);
                    stickerView.setLocked(false);
                    okLayout.setVisibility(View.GONE);
                    mainBottomLayout.setAnimation(slideUpAnim);
                    mainBottomLayout.setVisibility(View.VISIBLE);


                } else if (textShadowLayout.getVisibility() == View.VISIBLE) {
                    textShadowLayout.setVisibility(View.GONE);
                    shadowColor = pendingShadowColor;
                    textStickerView.setLocked(false);
                    stickerView.setLocked(false);
                    currentTextSticker.setShader(null);
                    shadowColorValue = shadowColor;
                    // When any of radius, dx or dy is 0, the shadow gets radius 1 and offsets 2,
                    // 2. For example, radius 0 with offsets 5, 5 still resets all three. Otherwise
                    // the current geometry is kept.
                    if ((shadowDx != 0) && (shadowDy != 0) && (shadowRadius != 0)) {
                        shadowColorValue = shadowColor;
                    } else {
                        shadowRadius = 1;
                        shadowDx = 2;
                        shadowDy = 2;
                    }
                    currentTextSticker.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColorValue);

                    textHeadLayout.setVisibility(View.VISIBLE);
                    textChangesLayout.setAnimation(slideUpAnim);
                    textChangesLayout.setVisibility(View.VISIBLE);

                }
            }

        });

        // Font tab: hides the text head and the colour and shadow panels, then fades in the font
        // list.
        tabLayoutOne.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {


                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.refreshView();
                }
                if (textStickerView != null) {
                    textStickerView.setLocked(false);
                    textStickerView.refreshView();
                }
                textHeadLayout.setVisibility(View.GONE);
                textColorLayout.setVisibility(View.GONE);
                textShadowLayout.setVisibility(View.GONE);

                fontRecyclerLayout.setAnimation(fadeInAnim);
                fontRecyclerLayout.setVisibility(View.VISIBLE);
                cancelButton.setAnimation(slideDownAnim);
                cancelButton.setVisibility(View.GONE);

            }
        });
        // Colour tab: shows the text colour picker and hides the font list, the shadow panel and
        // the text head.
        tabLayoutTwo.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.refreshView();
                }
                if (textStickerView != null) {
                    textStickerView.setLocked(false);
                    textStickerView.refreshView();
                }
                textHeadLayout.setVisibility(View.GONE);
                textColorLayout.setVisibility(View.VISIBLE);
                textShadowLayout.setVisibility(View.GONE);

                fontRecyclerLayout.setAnimation(fadeInAnim);
                fontRecyclerLayout.setVisibility(View.GONE);
                cancelButton.startAnimation(slideDownAnim);

                cancelButton.setVisibility(View.GONE);
            }


        });
        // Shadow tab: shows the shadow picker and hides the other text panels and the text head.
        tabLayoutThree.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.refreshView();
                }
                if (textStickerView != null) {
                    textStickerView.setLocked(false);
                    textStickerView.refreshView();
                }
                textHeadLayout.setVisibility(View.GONE);
                textColorLayout.setVisibility(View.GONE);

                textShadowLayout.setVisibility(View.VISIBLE);

                fontRecyclerLayout.setAnimation(fadeInAnim);
                fontRecyclerLayout.setVisibility(View.GONE);
                cancelButton.startAnimation(slideDownAnim);

                cancelButton.setVisibility(View.GONE);

            }

        });
    }

    /**
     * Hides the keyboard for the text dialog's field. dialogEditText is set only when that dialog
     * is built, so this method serves only that dialog.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(dialogEditText.getWindowToken(), 0);
        }
    }

    /**
     * toggleSoftInput flips the keyboard's state. It opens the keyboard when hidden, but a
     * keyboard already on screen would be hidden instead.
     */
    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }


    /**
     * Results are handled by request code in separate if blocks. Code 4 is a crop from
     * ImageActivity, 5 a gallery pick, 100 the crop of that pick, 2 a sticker or doodle from
     * StickerActivity, and 9 a reset to the first background. Code 5 has two blocks, and both run
     * for the same result.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if (resultCode == RESULT_OK && requestCode == 4) {

            if (resultCode != RESULT_OK) {
                return;
            }
            // The crop source replaces backgroundBitmap only when ImageActivity left one.
            // Otherwise the earlier background stays.
            if (ImageActivity.sourceBitmap != null) {
                backgroundBitmap = ImageActivity.sourceBitmap;
            }


            if (backgroundBitmap != null) {

                resultBitmap = backgroundBitmap;
                Bitmap shownBitmap = resultBitmap = ImageActivity.croppedBitmap;


                previewImage.setColorFilter(Color.TRANSPARENT);
                previewImage.setBackgroundColor(Color.TRANSPARENT);

                // The preview shows the crop at its own size, while resultBitmap is stretched to
                // exactly the screen size without keeping the aspect ratio. For example, an 800 x
                // 800 crop on a 1080 x 2160 screen becomes 1080 x 2160.
                resultBitmap = Bitmap.createScaledBitmap(resultBitmap, screenWidth, screenHeight, true);
                previewImage.setImageBitmap(shownBitmap);
                RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                parms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                addImageView.setLayoutParams(parms);
                // stickerBitmap takes the crop source at the source's own width and height.
                stickerBitmap = Bitmap.createScaledBitmap(ImageActivity.sourceBitmap, ImageActivity.sourceBitmap.getWidth(), ImageActivity.sourceBitmap.getHeight(), true);

            }

        }

        if (resultCode == RESULT_OK && requestCode == 5) {
            Uri originalUri = imageReturnedIntent.getData();
            // The "_data" column gives a file path for media-store URIs. Without one, the picture
            // is read through the resolver, as a content URI's own path names no file.
            String imagePath = getPathFromUri(originalUri);
            if (imagePath == null) {
                // try-with-resources closes the stream. A read error leaves pickedBitmap null.
                try (InputStream in = getContentResolver().openInputStream(originalUri)) {
                    pickedBitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    pickedBitmap = null;
                }
            } else {
                pickedBitmap = BitmapFactory.decodeFile(imagePath);
            }
            // ImageActivity is started even when decoding failed and pickedBitmap is null. Its
            // result comes back under request code 100.
            Intent intent = new Intent(getApplicationContext(), ImageActivity.class);

            intent.putExtra("datafrom", "gallery");
            startActivityForResult(intent, 100);
        }
        if (resultCode == RESULT_OK && requestCode == 100) {

            // Shows the crop from the gallery flow as the background.
            previewImage.setImageBitmap(ImageActivity.croppedBitmap);


        }

        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // "sticker" is a drawable resource id and "value" is the sticker type. Both
                // default to 0 when missing.
                int stickerId = imageReturnedIntent.getIntExtra("sticker", 0);
                int stickerType = imageReturnedIntent.getIntExtra("value", 0);
                stickerBitmap = BitmapFactory.decodeResource(this.getResources(), stickerId);

                stickerView.setLocked(false);
                // The view's static default scale is set to 2 on both axes before each add.
                StickerViewSticker.defaultScaleX = 2f;
                StickerViewSticker.defaultScaleY = 2f;

                // Type 0 stickers start tinted black and are the only stickers the sticker colour
                // picker recolours. Other types keep their own colours.
                if (stickerType == 0) {


                    currentImageSticker = new ImageSticker(stickerBitmap, stickerType).setColor(Color.BLACK);
                } else {
                    currentImageSticker = new ImageSticker(stickerBitmap, stickerType);
                }
                stickerView.addSticker(currentImageSticker);
                stickerMode = 2;

            }

        }
        if (requestCode == 9) {

            if (resultCode == RESULT_OK) {
                // Request code 9 puts the resource at backgrounds[0] on the preview, with the tint
                // and the backdrop colour cleared.
                Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
                        ImageAssets.backgrounds[0]);
                previewImage.setColorFilter(Color.TRANSPARENT);
                previewImage.setBackgroundColor(Color.TRANSPARENT);

                previewImage.setImageBitmap(bitmap);
            }
        }
        // This second block for request code 5 runs after the first. It reads
        // ImageAssets.imagePath rather than the returned URI and decodes it at full size, because
        // inSampleSize 1 keeps every pixel.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            if (ImageAssets.imagePath != null) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                galleryBitmap = BitmapFactory.decodeFile(ImageAssets.imagePath, options);
            }
        }

    }


    /**
     * Back closes the activity only from the root screen, recognised by a visible bottom bar and
     * the heading "Background Eraser". Elsewhere it rolls back like Cancel, with three
     * differences: the font list closes without writing "fontpos", text colour is restored without
     * writing "fontcolor", and neither the colour nor the shadow restore clears the shader.
     */
    @Override
    public void onBackPressed() {
        cancelButton.setVisibility(View.GONE);
        bgButton.setImageResource(R.drawable.ic_bgs);
        textButton.setImageResource(R.drawable.ic_text);
        stickersButton.setImageResource(R.drawable.ic_sticker);
        String text = headText.getText().toString();
        if ((mainBottomLayout.getVisibility() == View.VISIBLE) && text.equals("Background Eraser")) {
            // finish only schedules the close, so the lines after it still run. They wipe every
            // key in the default preferences, including "bgpos", "fontpos" and "color_val".
            finish();

            prefsEditor.clear();
            prefsEditor.commit();
        } else {
            if (subBgsLayout.getVisibility() == View.VISIBLE) {
                subBgsLayout.setVisibility(View.GONE);
                mainBottomLayout.setVisibility(View.VISIBLE);

                prefsEditor.putInt("bgpos", bgPos);
                prefsEditor.commit();
                previewImage.setColorFilter(null);
                if (bgPos == 0) {
                    previewImage.setColorFilter(Color.TRANSPARENT);
                    previewImage.setBackgroundColor(Color.TRANSPARENT);
                    previewImage.setImageResource(ImageAssets.backgrounds[bgPos]);
                    backgroundBitmap = BitmapFactory.decodeResource(this.getResources(),
                            ImageAssets.backgrounds[bgPos]);


                } else {
                    previewImage.setColorFilter(Color.TRANSPARENT);
                    previewImage.setBackgroundColor(Color.TRANSPARENT);
                    previewImage.setImageResource(ImageAssets.backgrounds[bgPos]);
                    backgroundBitmap = BitmapFactory.decodeResource(this.getResources(),
                            ImageAssets.backgrounds[bgPos]);
                }


                cancelButton.setVisibility(View.GONE);
                okLayout.setVisibility(View.GONE);
            } else if (colorLayout.getVisibility() == View.VISIBLE) {
                colorLayout.setVisibility(View.GONE);

            } else if (stickHeadLayout.getVisibility() == View.VISIBLE) {
                stickHeadLayout.setVisibility(View.GONE);
                okLayout.setVisibility(View.GONE);
                mainBottomLayout.setAnimation(slideUpAnim);
                mainBottomLayout.setVisibility(View.VISIBLE);
            } else if (textHeadLayout.getVisibility() == View.VISIBLE) {
                textHeadLayout.setVisibility(View.GONE);
                okLayout.setVisibility(View.GONE);
                mainBottomLayout.setAnimation(slideUpAnim);
                mainBottomLayout.setVisibility(View.VISIBLE);
            } else {
                if (fontRecyclerLayout.getVisibility() == View.VISIBLE) {
                    fontRecyclerLayout.setVisibility(View.GONE);
                } else if (textColorLayout.getVisibility() == View.VISIBLE) {
                    textColorLayout.setVisibility(View.GONE);
                    currentTextSticker.setTextColor(fontColor);
                } else if (textShadowLayout.getVisibility() == View.VISIBLE) {
                    textShadowLayout.setVisibility(View.GONE);
                    shadowColorValue = shadowColor;
                    currentTextSticker.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColorValue);
                } else
                    return;
                textHeadLayout.setVisibility(View.VISIBLE);
                textChangesLayout.setAnimation(slideUpAnim);
                textChangesLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    /* Called when the activity is first created. */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_new);
        isReady = false;
        isRunning = false;

        instance = this;
        // Both positions start at 2, the background that previewImage gets near the end of
        // onCreate.
        bgPos = 2;
        pendingBgPos = 2;
        // An interstitial starts loading now, so openPhotoShare can show it if it is ready by the
        // first save.
        SplashScreen.adRequest = new AdRequest.Builder().build();
        SplashScreen.interstitialAd = new InterstitialAd(this);
        SplashScreen.interstitialAd.setAdUnitId(getString(R.string.interstitial));

        SplashScreen.interstitialAd.loadAd(SplashScreen.adRequest);
        AdView adview = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest
                .Builder()
                .build();

        adview.loadAd(adRequest);
        // The banner is still requested either way. It is only hidden when
        // AdAvailability.canShowAds returns false.
        if (!AdAvailability.canShowAds(getApplicationContext())) {
            adview.setVisibility(View.GONE);

        }
        // Built once here and shown only while a save is in progress. onResume dismisses it.
        progressHud = ProgressHud.create(this)
                .setStyle(ProgressHud.Style.SPIN_DETERMINATE)
                .setLabel("Saving Image")
                .setDimAmount(0.5f);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        savedColorValue = prefs.getInt("color_val", defaultColor);
        defaultColor = savedColorValue;
        imageLayout = findViewById(R.id.image_layout);
        addImageView = findViewById(R.id.image_add);
        addImageView.setOnTouchListener(new TouchHandler());
        // When the eraser produced a cut-out, it is shown at full width at the top of imageLayout.
        // Touches on addImageView go to TouchHandler whether or not there is a cut-out.
        if (BackgroundEraserActivity.resultBitmap != null) {
            RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            parms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            addImageView.setLayoutParams(parms);

            stickerBitmap = Bitmap.createScaledBitmap(BackgroundEraserActivity.resultBitmap, BackgroundEraserActivity.resultBitmap.getWidth(), BackgroundEraserActivity.resultBitmap.getHeight(), true);
            addImageView.setImageBitmap(stickerBitmap);
        }
        // imageLayout takes the aspect ratio of the bg1 drawable, which is decoded here for its
        // size.
        fitBitmapToLayout(BitmapFactory.decodeResource(MainActivity.this.getResources(),
                R.drawable.bg1), imageLayout);
        tabLayoutOne = findViewById(R.id.tl1);
        tabLayoutTwo = findViewById(R.id.tl2);
        tabLayoutThree = findViewById(R.id.tl3);
        headText = findViewById(R.id.headtext);

        backgroundLayout = findViewById(R.id.mainlayout3);
        textLayout = findViewById(R.id.mainlayout2);
        stickerLayout = findViewById(R.id.mainlayout4);
        doodleLayout = findViewById(R.id.mainlayout5);

        shareLayout = findViewById(R.id.share_layout);
        bgSelectText = findViewById(R.id.bg_slct);
        textSelectText = findViewById(R.id.text_slct);
        stickersSelectText = findViewById(R.id.stkrs_slct);
        shareSelectText = findViewById(R.id.share_slct);
        fontText = findViewById(R.id.font_txt);
        colorText = findViewById(R.id.color_txt);
        shadowText = findViewById(R.id.shadow_txt);
        stickerView = findViewById(R.id.sticker_view);
        stickerView.setLocked(false);
        textStickerView = findViewById(R.id.sticker_view2);
        textStickerView.setLocked(false);

        // Every text-sticker callback makes the touched StickerText current, then unlocks and
        // refreshes the image sticker view. Add, click and drag end also open the text head and
        // Done when the text head is hidden.
        textStickerView.setOnStickerOperationListener(new StickerViewText.OnTextStickerOperationListener() {

            @Override
            public void onStickerAdded(@NonNull TextStickerBase sticker) {
                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.refreshView();
                }
                stickerColorLayout.setVisibility(View.GONE);
                if (sticker instanceof StickerText) {
                    currentTextSticker = (StickerText) sticker;

                    // Adding a text sticker hides the bottom bar so that the text head can take
                    // its place.
                    if (mainBottomLayout.getVisibility() == View.VISIBLE) {

                        mainBottomLayout.setVisibility(View.GONE);
                    }

                    if (textHeadLayout.getVisibility() == View.GONE) {
                        textChangesLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.slide_right_in));
                        textHeadLayout.setVisibility(View.VISIBLE);
                        okLayout.setVisibility(View.VISIBLE);
                        doneButton.setVisibility(View.VISIBLE);
                        doneButton.setAnimation(slideUpAnim);
                    }
                }


            }

            @Override
            public void onStickerClicked(@NonNull TextStickerBase sticker) {
                if (sticker instanceof StickerText) {
                    currentTextSticker = (StickerText) sticker;
                }

                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.refreshView();
                }
                stickerColorLayout.setVisibility(View.GONE);
                // A click closes the background, colour, sticker, font and text colour panels and
                // the bottom bar before the text head opens.
                subBgsLayout.setVisibility(View.GONE);
                mainBottomLayout.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                stickHeadLayout.setVisibility(View.GONE);
                fontRecyclerLayout.setVisibility(View.GONE);
                textColorLayout.setVisibility(View.GONE);
                if (textHeadLayout.getVisibility() == View.GONE) {
                    textChangesLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.slide_right_in));
                    textHeadLayout.setVisibility(View.VISIBLE);
                    okLayout.setVisibility(View.VISIBLE);
                    doneButton.setVisibility(View.VISIBLE);
                    doneButton.setAnimation(slideUpAnim);
                }
            }

            // Each text panel that is still open slides down, and the bottom bar slides up in its
            // place. The checks are separate if statements, so several can run for one deletion.
            @Override
            public void onStickerDeleted(@NonNull TextStickerBase sticker) {
                if (textStickerView != null) {
                    textStickerView.setLocked(false);
                    textStickerView.refreshView();
                }
                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.refreshView();
                }
                stickerColorLayout.setVisibility(View.GONE);
                if (sticker instanceof StickerText) {
                    currentTextSticker = (StickerText) sticker;

                    if (fontRecyclerLayout.getVisibility() == View.VISIBLE) {
                        fontRecyclerLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.slide_down));
                        fontRecyclerLayout.setVisibility(View.GONE);
                        mainBottomLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.slide_up));
                        mainBottomLayout.setVisibility(View.VISIBLE);
                    }
                    if (textShadowLayout.getVisibility() == View.VISIBLE) {
                        textShadowLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.slide_down));
                        textShadowLayout.setVisibility(View.GONE);
                        mainBottomLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.slide_up));
                        mainBottomLayout.setVisibility(View.VISIBLE);
                    }
                    if (textColorLayout.getVisibility() == View.VISIBLE) {
                        textColorLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.slide_down));
                        textColorLayout.setVisibility(View.GONE);
                        mainBottomLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.slide_up));
                        mainBottomLayout.setVisibility(View.VISIBLE);
                    }
                    if (textHeadLayout.getVisibility() == View.VISIBLE) {
                        textChangesLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.slide_down));
                        textHeadLayout.setVisibility(View.GONE);
                        mainBottomLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.slide_up));
                        mainBottomLayout.setVisibility(View.VISIBLE);
                    }
                }


            }

            @Override
            public void onStickerDragFinished(@NonNull TextStickerBase sticker) {
                if (sticker instanceof StickerText) {
                    currentTextSticker = (StickerText) sticker;
                }
                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.refreshView();
                }
                if (textHeadLayout.getVisibility() == View.GONE) {
                    textChangesLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.slide_right_in));
                    textHeadLayout.setVisibility(View.VISIBLE);
                    okLayout.setVisibility(View.VISIBLE);
                    doneButton.setVisibility(View.VISIBLE);
                    doneButton.setAnimation(slideUpAnim);
                }
                stickerColorLayout.setVisibility(View.GONE);

            }

            @Override
            public void onStickerTouchedDown(@NonNull TextStickerBase sticker) {
                if (sticker instanceof StickerText) {
                    currentTextSticker = (StickerText) sticker;
                }
                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.refreshView();
                }
            }

            @Override
            public void onStickerZoomFinished(@NonNull TextStickerBase sticker) {
                if (sticker instanceof StickerText) {
                    currentTextSticker = (StickerText) sticker;
                }
                stickerColorLayout.setVisibility(View.GONE);
                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.refreshView();
                }

            }

            @Override
            public void onStickerFlipped(@NonNull TextStickerBase sticker) {
                if (sticker instanceof StickerText) {
                    currentTextSticker = (StickerText) sticker;
                }
                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.refreshView();
                }
            }

            @Override
            public void onStickerDoubleTapped(@NonNull TextStickerBase sticker) {
                if (sticker instanceof StickerText) {
                    currentTextSticker = (StickerText) sticker;
                }
                stickerColorLayout.setVisibility(View.GONE);
                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.refreshView();
                }
            }
        });

        // Every image-sticker callback unlocks and refreshes the text view. Add, click, drag end,
        // touch down and flip also show the sticker colour panel and OK when the current sticker
        // is type 0, and hide them for other types.
        stickerView.setOnStickerOperationListener(new StickerViewSticker.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull StickerBase sticker) {
                if (textStickerView != null) {
                    textStickerView.setLocked(false);
                    textStickerView.refreshView();
                }
                // currentImageSticker is first set by a request code 2 result, so nothing here
                // runs before the first sticker is added.
                if (currentImageSticker != null) {
                    currentStickerBase = stickerView.getCurrentSticker();
                    if (currentStickerBase instanceof ImageSticker) {
                        currentImageSticker = (ImageSticker) currentStickerBase;

                        if (currentImageSticker.getStickerType() == 0) {

                            stickerColorLayout.setVisibility(View.VISIBLE);
                            okLayout.setVisibility(View.VISIBLE);
                        } else {

                            stickerColorLayout.setVisibility(View.GONE);
                            okLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onStickerClicked(@NonNull StickerBase sticker) {
                if (textStickerView != null) {
                    textStickerView.setLocked(false);
                    textStickerView.refreshView();
                }
                if (currentImageSticker != null) {
                    currentStickerBase = stickerView.getCurrentSticker();
                    if (currentStickerBase instanceof ImageSticker) {
                        currentImageSticker = (ImageSticker) currentStickerBase;

                        if (currentImageSticker.getStickerType() == 0) {

                            stickerColorLayout.setVisibility(View.VISIBLE);
                            okLayout.setVisibility(View.VISIBLE);
                        } else {

                            stickerColorLayout.setVisibility(View.GONE);
                            okLayout.setVisibility(View.GONE);
                        }
                    }
                }
                // A visible text panel is closed and the bottom bar brought back. When no text
                // panel is open, the method ends here.
                if (textHeadLayout.getVisibility() == View.VISIBLE) {
                    textHeadLayout.setVisibility(View.GONE);

                } else if (fontRecyclerLayout.getVisibility() == View.VISIBLE) {
                    fontRecyclerLayout.setVisibility(View.GONE);
                } else if (textColorLayout.getVisibility() == View.VISIBLE) {
                    textColorLayout.setVisibility(View.GONE);
                } else if (textShadowLayout.getVisibility() == View.VISIBLE) {
                    textShadowLayout.setVisibility(View.GONE);
                } else
                    return;
                okLayout.setVisibility(View.GONE);
                mainBottomLayout.setAnimation(slideUpAnim);
                mainBottomLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStickerDeleted(@NonNull StickerBase sticker) {
                if (textStickerView != null) {
                    textStickerView.setLocked(false);
                    textStickerView.refreshView();
                }
                if (textHeadLayout.getVisibility() == View.VISIBLE) {
                    textHeadLayout.setVisibility(View.GONE);

                } else if (fontRecyclerLayout.getVisibility() == View.VISIBLE) {
                    fontRecyclerLayout.setVisibility(View.GONE);
                } else if (textColorLayout.getVisibility() == View.VISIBLE) {
                    textColorLayout.setVisibility(View.GONE);
                } else if (stickerColorLayout.getVisibility() == View.VISIBLE) {
                    stickerColorLayout.setVisibility(View.GONE);
                } else if (textShadowLayout.getVisibility() == View.VISIBLE) {
                    textShadowLayout.setVisibility(View.GONE);
                } else
                    return;
                okLayout.setVisibility(View.GONE);
                mainBottomLayout.setAnimation(slideUpAnim);
                mainBottomLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStickerDragFinished(@NonNull StickerBase sticker) {
                if (textStickerView != null) {
                    textStickerView.setLocked(false);
                    textStickerView.refreshView();
                }
                if (currentImageSticker != null) {
                    currentStickerBase = stickerView.getCurrentSticker();
                    if (currentStickerBase instanceof ImageSticker) {
                        currentImageSticker = (ImageSticker) currentStickerBase;

                        if (currentImageSticker.getStickerType() == 0) {

                            stickerColorLayout.setVisibility(View.VISIBLE);
                            okLayout.setVisibility(View.VISIBLE);
                        } else {

                            stickerColorLayout.setVisibility(View.GONE);
                            okLayout.setVisibility(View.GONE);
                        }
                    }
                }
                // The text head is hidden first. The chain below then only decides whether the
                // bottom bar returns, which happens when the font, colour or shadow panel was
                // open.
                textHeadLayout.setVisibility(View.GONE);
                if (fontRecyclerLayout.getVisibility() == View.VISIBLE) {
                    fontRecyclerLayout.setVisibility(View.GONE);

                } else if (textColorLayout.getVisibility() == View.VISIBLE) {

                    textColorLayout.setVisibility(View.GONE);
                } else if (textShadowLayout.getVisibility() == View.VISIBLE) {
                    textShadowLayout.setVisibility(View.GONE);
                } else
                    return;


                okLayout.setVisibility(View.GONE);
                mainBottomLayout.setAnimation(slideUpAnim);
                mainBottomLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onStickerTouchedDown(@NonNull StickerBase sticker) {

                if (textStickerView != null) {
                    textStickerView.setLocked(false);
                    textStickerView.refreshView();
                }
                if (currentImageSticker != null) {
                    currentStickerBase = stickerView.getCurrentSticker();
                    if (currentStickerBase instanceof ImageSticker) {
                        currentImageSticker = (ImageSticker) currentStickerBase;

                        if (currentImageSticker.getStickerType() == 0) {

                            stickerColorLayout.setVisibility(View.VISIBLE);
                            okLayout.setVisibility(View.VISIBLE);
                        } else {

                            stickerColorLayout.setVisibility(View.GONE);
                            okLayout.setVisibility(View.GONE);
                        }
                    }
                }
                if (textHeadLayout.getVisibility() == View.VISIBLE) {
                    textHeadLayout.setVisibility(View.GONE);

                } else if (fontRecyclerLayout.getVisibility() == View.VISIBLE) {
                    fontRecyclerLayout.setVisibility(View.GONE);
                } else if (textColorLayout.getVisibility() == View.VISIBLE) {
                    textColorLayout.setVisibility(View.GONE);
                } else if (textShadowLayout.getVisibility() == View.VISIBLE) {
                    textShadowLayout.setVisibility(View.GONE);
                } else
                    return;
                okLayout.setVisibility(View.GONE);
                mainBottomLayout.setAnimation(slideUpAnim);
                mainBottomLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onStickerZoomFinished(@NonNull StickerBase sticker) {
                if (textStickerView != null) {
                    textStickerView.setLocked(false);
                    textStickerView.refreshView();
                }

                if (textHeadLayout.getVisibility() == View.VISIBLE) {
                    textHeadLayout.setVisibility(View.GONE);

                } else if (fontRecyclerLayout.getVisibility() == View.VISIBLE) {
                    fontRecyclerLayout.setVisibility(View.GONE);
                } else if (textColorLayout.getVisibility() == View.VISIBLE) {
                    textColorLayout.setVisibility(View.GONE);
                } else if (textShadowLayout.getVisibility() == View.VISIBLE) {
                    textShadowLayout.setVisibility(View.GONE);
                } else
                    return;
                okLayout.setVisibility(View.GONE);
                mainBottomLayout.setAnimation(slideUpAnim);
                mainBottomLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onStickerFlipped(@NonNull StickerBase sticker) {
                if (textStickerView != null) {
                    textStickerView.setLocked(false);
                    textStickerView.refreshView();
                }
                if (currentImageSticker != null) {
                    currentStickerBase = stickerView.getCurrentSticker();
                    if (currentStickerBase instanceof ImageSticker) {
                        currentImageSticker = (ImageSticker) currentStickerBase;

                        if (currentImageSticker.getStickerType() == 0) {

                            stickerColorLayout.setVisibility(View.VISIBLE);
                            okLayout.setVisibility(View.VISIBLE);
                        } else {

                            stickerColorLayout.setVisibility(View.GONE);
                            okLayout.setVisibility(View.GONE);
                        }
                    }
                }
                if (textHeadLayout.getVisibility() == View.VISIBLE) {
                    textHeadLayout.setVisibility(View.GONE);

                } else if (fontRecyclerLayout.getVisibility() == View.VISIBLE) {
                    fontRecyclerLayout.setVisibility(View.GONE);
                } else if (textColorLayout.getVisibility() == View.VISIBLE) {
                    textColorLayout.setVisibility(View.GONE);
                } else if (textShadowLayout.getVisibility() == View.VISIBLE) {
                    textShadowLayout.setVisibility(View.GONE);
                } else
                    return;
                okLayout.setVisibility(View.GONE);
                mainBottomLayout.setAnimation(slideUpAnim);
                mainBottomLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onStickerDoubleTapped(@NonNull StickerBase sticker) {
                if (textStickerView != null) {
                    textStickerView.setLocked(false);
                    textStickerView.refreshView();
                }

                if (textHeadLayout.getVisibility() == View.VISIBLE) {
                    textHeadLayout.setVisibility(View.GONE);

                } else if (fontRecyclerLayout.getVisibility() == View.VISIBLE) {
                    fontRecyclerLayout.setVisibility(View.GONE);
                } else if (textColorLayout.getVisibility() == View.VISIBLE) {
                    textColorLayout.setVisibility(View.GONE);
                } else if (textShadowLayout.getVisibility() == View.VISIBLE) {
                    textShadowLayout.setVisibility(View.GONE);
                } else
                    return;
                okLayout.setVisibility(View.GONE);
                mainBottomLayout.setAnimation(slideUpAnim);
                mainBottomLayout.setVisibility(View.VISIBLE);

            }
        });
        bitmapList = new ArrayList<Bitmap>();
        bitmapList.add(0, null);


        slideInRightAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        slideRightInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fadeout);
        slideDownOneAnim = AnimationUtils.loadAnimation(this, R.anim.slide_down1);
        fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fadein);
        slideUpAnim = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        slideDownAnim = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        toolbar = findViewById(R.id.toolbar);


        textChangesLayout = findViewById(R.id.text_changes);
        textColorLayout = findViewById(R.id.text_color_layout);
        stickerColorLayout = findViewById(R.id.sticker_color_layout);
        fontRecyclerLayout = findViewById(R.id.font_recycler_layout);
        textShadowLayout = findViewById(R.id.text_shadow_layout);
        fontsButton = findViewById(R.id.fonts);
        colorButton = findViewById(R.id.color);
        shadowButton = findViewById(R.id.shadow);
        textFontRecycler = findViewById(R.id.text_font_recycler);
        RecyclerView.LayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL
                , false);
        textFontRecycler.setLayoutManager(llm);
        FontAdapter fontAdapter = new FontAdapter(this, fonts,
                FontOptions.Category.TEXTS, 0);
        textFontRecycler.setAdapter(fontAdapter);
        SeekBarColorPicker shadowColorPicker = MainActivity.this.
                findViewById(R.id.text_color_shadow);
        // The shadow colour picker previews live. Each change becomes pendingShadowColor and is
        // drawn on currentTextSticker at once, so the first change with geometry 0, 0, 0 draws
        // radius 1 with offsets 2, 2. This needs a current text sticker to exist.
        shadowColorPicker.setOnSeekBarColorChangedListener(new SeekBarColorPicker.OnColorChangeListener() {
            @Override
            public void onColorChanged(int color, int progress) {
                pendingShadowColor = color;
                textStickerView.setLocked(false);
                stickerView.setLocked(false);

                currentTextSticker.setShader(null);
                shadowColorValue = color;
                if ((shadowDx != 0) && (shadowDy != 0) && (shadowRadius != 0)) {
                    shadowColorValue = color;
                } else {
                    shadowRadius = 1;
                    shadowDx = 2;
                    shadowDy = 2;
                }
                currentTextSticker.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColorValue);


            }

            @Override
            public void onColorChangeStarted(int color, int progress) {

            }

            @Override
            public void onColorChangeFinished(int color, int progress) {

            }
        });
        textColorPicker = MainActivity.this.
                findViewById(R.id.preview_textcolor);
        stickerColorPicker = MainActivity.this.
                findViewById(R.id.preview_stickercolor);
        // Each change becomes pendingFontColor and recolours currentTextSticker at once. This
        // needs a current text sticker to exist.
        textColorPicker.setOnSeekBarColorChangedListener(new SeekBarColorPicker.OnColorChangeListener() {
            @Override
            public void onColorChanged(int color, int progress) {
                pendingFontColor = color;

                textStickerView.setLocked(false);
                stickerView.setLocked(false);
                currentTextSticker.setTextColor(color);
                currentTextSticker.setShader(null);


            }

            @Override
            public void onColorChangeStarted(int color, int progress) {

            }

            @Override
            public void onColorChangeFinished(int color, int progress) {

            }
        });


        // Recolours only type 0 image stickers, and only after a first sticker has set
        // currentImageSticker. The view is then set to constrained.
        stickerColorPicker.setOnSeekBarColorChangedListener(new SeekBarColorPicker.OnColorChangeListener() {
            @Override
            public void onColorChanged(int color, int progress) {


                if (currentImageSticker != null) {
                    currentStickerBase = stickerView.getCurrentSticker();
                    if (currentStickerBase instanceof ImageSticker) {
                        currentImageSticker = (ImageSticker) currentStickerBase;

                        if (currentImageSticker.getStickerType() == 0) {
                            currentImageSticker.setColor(color);
                        }

                    }
                    stickerView.setConstrained(true);
                }

            }

            @Override
            public void onColorChangeStarted(int color, int progress) {

            }

            @Override
            public void onColorChangeFinished(int color, int progress) {

            }
        });


        mainBottomLayout = findViewById(R.id.rb);
        okLayout = findViewById(R.id.oklay);
        subBgsLayout = findViewById(R.id.subbgs);
        backLayout = findViewById(R.id.tback);
        defaultImagesLayout = findViewById(R.id.default_images);
        bgColorLayout = findViewById(R.id.color_layout);
        // colorLayout and bgColorLayout are found by the same id, so both fields name one view.
        colorLayout = findViewById(R.id.color_layout);
        stickHeadLayout = findViewById(R.id.stickhead);
        textHeadLayout = findViewById(R.id.texthead);
        framesLayout = findViewById(R.id.frames_layout);
        stickersLayout = findViewById(R.id.stickers_layout);
        displayMetrics = this.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // bgsRecycler gets a BackgroundAdapter over the same background list that bgRecycler's
        // selector adapter uses below.
        bgsRecycler = findViewById(R.id.bgs_recycle);
        bgsRecycler.setClickable(false);
        bgsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        BackgroundAdapter backgroundAdapter = new BackgroundAdapter(this, ImageAssets.backgrounds);
        bgsRecycler.setAdapter(backgroundAdapter);


        previewImage = findViewById(R.id.iv);
        frameImage = findViewById(R.id.frame_iv);
        stickersButton = findViewById(R.id.ib_stickers);
        doodleButton = findViewById(R.id.doodle_stickers);
        doneButton = findViewById(R.id.doneac);
        cancelButton = findViewById(R.id.cancelac);
        textButton = findViewById(R.id.text);
        bgButton = findViewById(R.id.bg);
        noFrameButton = findViewById(R.id.no_frame);

        shareButton = findViewById(R.id.share);
        showLayout = findViewById(R.id.show_layout);
        applyLayout = findViewById(R.id.apply_layout);
        bgRecycler = findViewById(R.id.bg_recycler);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                false);
        bgRecycler.setLayoutManager(layoutManager);
        BgSelectorAdapter bgAdapter = new BgSelectorAdapter(this, ImageAssets.backgrounds,
                BgOptions.Category.BGS, 1);
        bgRecycler.setAdapter(bgAdapter);

        // Index 2 matches the starting values of bgPos and pendingBgPos.
        previewImage.setImageResource(ImageAssets.backgrounds[2]);


        exportFileName = "img_" + String.format("%d.jpg", System.currentTimeMillis());


        // Trims the cut-out in the background, then writes it as a PNG in onPostExecute on the UI
        // thread. If scaledBitmap stays null, savePng catches and prints the resulting write
        // error.
        new AsyncTask<String, String, String>() {
            @SuppressLint("InflateParams")
            @Override
            protected void onPreExecute() {
            }

            protected String doInBackground(String... arg0) {

                if (BackgroundEraserActivity.resultBitmap != null) {

                    try {
                        // Reads BackgroundEraserActivity.resultBitmap from a worker thread. An
                        // OutOfMemoryError during the pixel scan or the copy is caught.
                        scaledBitmap = cropToContent(BackgroundEraserActivity.resultBitmap);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }


            protected void onPostExecute(String result) {

                if (BackgroundEraserActivity.resultBitmap != null) {
                    // Saves only when a cut-out exists.
                    savePng(scaledBitmap);
                }

            }


        }.execute();

        // The background colour picker tints previewImage with each colour it reports.
        colorPicker = findViewById(R.id.cor_picker);
        colorPicker.setOnSeekBarColorChangedListener(new SeekBarColorPicker.OnColorChangeListener() {
            @Override
            public void onColorChanged(int color, int progress) {
                previewImage.setColorFilter(color);
            }


            @Override
            public void onColorChangeStarted(int color, int progress) {

            }

            @Override
            public void onColorChangeFinished(int color, int progress) {

            }
        });


        // Without mounted external storage, the file goes to the app's internal files directory.
        tempPhotoFile = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ?
                new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg")
                : new File(getFilesDir(), "temp_photo.jpg");
        // On Android 6 and later, read access to external storage is requested at runtime. The
        // code 5 here is a permission request code, separate from the gallery's request code 5 in
        // onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                int PERMISSIONS_REQUEST_CODE = 5;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_CODE);
            }

        }
        applyLayout.setVisibility(View.VISIBLE);
        // Runs last, once every view field the handlers read has been found.
        setupClickListeners();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // Any extras clear the preview's tint and backdrop colour. Their contents are not
            // read.
            previewImage.setColorFilter(Color.TRANSPARENT);
            previewImage.setBackgroundColor(Color.TRANSPARENT);

        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the "Saving Image" HUD once the user is back from the share screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        progressHud.dismiss();
    }

    /**
     * Both sticker views are unlocked and redrawn whenever the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (stickerView != null) {
            stickerView.setLocked(false);
            stickerView.refreshView();
        }
        if (textStickerView != null) {
            textStickerView.setLocked(false);
            textStickerView.refreshView();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry is read; onCreate requests a single permission. An interrupted
        // request delivers no entries.
        if (permissions.length == 0) {
            return;
        }
        String permission = permissions[0];

        ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
    }
}
