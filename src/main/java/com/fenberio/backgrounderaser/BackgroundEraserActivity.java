/*
 * Lets the user remove the background from the image left in ImageActivity.croppedBitmap, using a
 * CutoutView layered over a tinted preview inside mainLayout. onCreate builds the controls and
 * then waits for the first layout pass so the parent's measured size is known. loadImage then
 * scales and centers the bitmap on a worker thread behind a progress dialog. When that dialog
 * closes, setupEditor builds the editing views, or the activity finishes if loading failed. Tool
 * buttons switch CutoutView modes and touch handling through onClick and selectTool, and saving
 * puts the result in a static field before starting MainActivity.
 */
package com.fenberio.backgrounderaser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.fenberio.backgrounderaser.ImageCroper.ImageActivity;
import com.fenberio.backgrounderaser.d.BitmapUtils;
import com.fenberio.backgrounderaser.d.CutoutView;
import com.fenberio.backgrounderaser.d.ShaderView;
import com.fenberio.backgrounderaser.d.TouchHandler;

public class BackgroundEraserActivity extends Activity implements View.OnClickListener {
    /**
     * Static, so both bitmaps outlive this activity instance; resultBitmap is assigned in the save
     * handler and checkerBitmap just before the image loads.
     */
    public static Bitmap resultBitmap,checkerBitmap;
    RelativeLayout parentLayout;
    /**
     * Measured size of parentLayout, captured in the first global layout callback; every
     * canvas-sized bitmap here is created with these dimensions, so they must be set before
     * loadImage runs.
     */
    int canvasWidth, canvasHeight;
    public Uri imageUri;
    /**
     * Copy of the fitted image at its own size, taken before sourceBitmap is replaced by the
     * canvas-sized version; createPreview draws from this copy.
     */
    public Bitmap imageBitmap;
    public int imageWidth, imageHeight;
    SharedPreferences prefs;
    private CutoutView cutoutView;
    /**
     * Starts as the cropped image, becomes the fitted and then canvas-centered bitmap in
     * loadImage, and is recycled at the end of setupEditor.
     */
    private Bitmap sourceBitmap = null;
    private RelativeLayout mainLayout;
    public RelativeLayout seekContainer;
    private ImageView previewView;
    private int screenWidth;
    /**
     * Screen height less 120dp, the vertical space the image is fitted into.
     */
    private int maxHeight;
    private LinearLayout refreshButton;
    private LinearLayout offsetContainer, thresholdContainer;
    private SeekBar offsetSeekBar, thresholdSeekBar,radiusSeekBar;
    private LinearLayout saveLayout;
    private RelativeLayout undoLayout, redoLayout;
    private ImageView undoButton, redoButton, resetButton;
    /**
     * Both arrays use the same order: auto, erase, restore, lasso, zoom; the layouts get the
     * highlight in selectTool, while the rels receive the clicks.
     */
    private View [] toolButtonLayouts = new View[5];
    private View [] toolButtonRels = new View[5];
    public static int defaultThreshold = 10;
    /**
     * Repeating shader over the centered image, rebuilt on each createPreview call.
     */
    public static BitmapShader shader = null;
    /**
     * Set by selectTool to 1 while zoom is selected and to 0 for every other tool.
     */
    public static int currentTool;
    public static boolean initialized,brushMode;
    public static boolean resultReady;
    /**
     * Written on the loader thread and read in the dialog's dismiss listener to choose between
     * finishing and building the editor.
     */
    private boolean loadFailed = false;
    private LinearLayout cutLayout;
    private ShaderView shaderView;


    /**
     * Looks up all controls, wires click and seek listeners and starts undo and redo disabled; it
     * must run after setContentView and before any of these fields is used. The seek listeners
     * check cutoutView for null because it exists only once setupEditor has run.
     */
    private void initViews() {
        refreshButton = findViewById(R.id.refresh);
        seekContainer = findViewById(R.id.rel_seek_container);
        mainLayout = findViewById(R.id.main_rel);
        thresholdContainer = findViewById(R.id.lay_threshold_seek);
        offsetContainer = findViewById(R.id.lay_offset_seek);
        undoButton = findViewById(R.id.btn_undo);
        redoButton = findViewById(R.id.btn_redo);
        resetButton = findViewById(R.id.btn_reset);
        undoLayout = findViewById(R.id.lay_undo);
        redoLayout = findViewById(R.id.lay_redo);
        saveLayout = findViewById(R.id.save);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        redoLayout.setOnClickListener(this);
        undoLayout.setOnClickListener(this);
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        redoLayout.setEnabled(false);
        undoLayout.setEnabled(false);
        saveLayout.setOnClickListener(this);
        toolButtonLayouts[0]= findViewById(R.id.auto_btn_lay);
        toolButtonLayouts[1]= findViewById(R.id.erase_btn_lay);
        toolButtonLayouts[2]= findViewById(R.id.restore_btn_lay);
        toolButtonLayouts[3]= findViewById(R.id.lay_lasso_cut);
        toolButtonLayouts[4]= findViewById(R.id.zoom_btn_lay);
        toolButtonRels[0]= findViewById(R.id.auto_btn_rel);
        toolButtonRels[1]= findViewById(R.id.erase_btn_rel);
        toolButtonRels[2]= findViewById(R.id.restore_btn_rel);
        toolButtonRels[3]= findViewById(R.id.lasso_btn_rel);
        toolButtonRels[4]= findViewById(R.id.zoom_btn_rel);
        toolButtonRels[0].setOnClickListener(this);
        toolButtonRels[1].setOnClickListener(this);
        toolButtonRels[2].setOnClickListener(this);
        toolButtonRels[3].setOnClickListener(this);
        toolButtonRels[4].setOnClickListener(this);

        offsetSeekBar = findViewById(R.id.offset_seekbar2);
        // Set before the listener is attached, so it does not reach the view; 250 on this bar
        // equals an offset of 100, the value setupEditor applies directly.
        offsetSeekBar.setProgress(250);

        SeekBar.OnSeekBarChangeListener offsetListener=new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (cutoutView != null) {
                    // Offset is progress minus 150, so progress 250 gives offset 100 and progress
                    // 0 gives -150; selectTool uses the reverse mapping for the lasso tool.
                    cutoutView.setOffset(progress-150);
                    cutoutView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };
        offsetSeekBar.setOnSeekBarChangeListener(offsetListener);

        radiusSeekBar = findViewById(R.id.radius_seekbar);
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (cutoutView != null) {
                    // Adding 2 keeps the radius at 2 or more: progress 0 yields radius 2 and
                    // progress 25 yields 27.
                    cutoutView.setRadius(progress+2);
                    cutoutView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });




        thresholdSeekBar = findViewById(R.id.threshold_seekbar);
        thresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Nothing happens while dragging; the threshold is applied once, in
            // onStopTrackingTouch.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Adds 10, so progress 15 sets threshold 25. Setting the progress from code does
                // not call this method, so only a user drag changes the threshold.
                if (cutoutView != null)
                    cutoutView.setThreshold(seekBar.getProgress() + 10);
            }
        });


        cutLayout = findViewById(R.id.cutlaymain);
        // Hidden until the erase or restore tool is picked.
        cutLayout.setVisibility(View.GONE);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset itself is posted to the UI thread through runOnUiThread; this worker
                // thread only posts it and then sleeps 500 ms before ending.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {


                            BackgroundEraserActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cutoutView.reset();
                                }
                            });

                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_background_eraser);

        // Without a cropped image, sourceBitmap stays null; loadImage then throws on its first
        // size check, the catch marks the load as failed, and the dismissed dialog finishes the
        // activity.
        if (ImageActivity.croppedBitmap!=null){
            sourceBitmap = ImageActivity.croppedBitmap;
        }else {
            Toast.makeText(getApplicationContext(),"Image is not Avalaible",Toast.LENGTH_SHORT).show();
        }

        // These flags are static and keep their values across instances of this activity, so each
        // new instance resets them.
        brushMode = false;
        initViews();
        prefs = getSharedPreferences(
                "MyPrefs", Context.MODE_PRIVATE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // For example, if 120dp converts to 360 px, a 1920 px tall screen leaves 1560 px for the
        // image.
        maxHeight = screenHeight - BitmapUtils.dpToPx(this,120);
        parentLayout = findViewById(R.id.main_rel_parent);


        // The image can only be placed once parentLayout has been measured, so loading waits for
        // the first layout pass.
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                canvasWidth = parentLayout.getMeasuredWidth();
                canvasHeight = parentLayout.getMeasuredHeight();
                // The 10 ms delay defers decoding the checkerboard and loading the image until
                // after this layout callback returns.
                mainLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkerBitmap = BitmapUtils.decodeResource(BackgroundEraserActivity.this,  R.drawable.transparentbg);
                        loadImage(getIntent().getData());
                    }
                },10);

                // Removing the listener keeps later layout passes from loading the image again;
                // removeOnGlobalLayoutListener exists only from API 16 on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    parentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        // Static like brushMode, so cleared here together with CutoutView's static drawingActive
        // flag.
        initialized = false;
        CutoutView.drawingActive = false;
    }

    /**
     * Fits and centers sourceBitmap on a worker thread while a non-cancelable dialog blocks input;
     * the dialog's dismissal is what hands control to setupEditor or finish.
     */
    private void loadImage(final Uri imageUri) {

        this.imageUri = imageUri;
        this.loadFailed = false;

        // Indeterminate dialog with empty title and message; the dismiss listener attached below
        // decides what happens next.
        final ProgressDialog progressDialog = ProgressDialog.show(BackgroundEraserActivity.this, "", "", true);
        progressDialog.setCancelable(false);


        new Thread(new Runnable() {
            @Override
            public void run() {


                try {

                    // Fit the image into the editing area, then center it on a canvas-sized bitmap
                    if (sourceBitmap.getWidth() > screenWidth || sourceBitmap.getHeight() > maxHeight) {
                        // Resizing happens when either side is larger than the area or both sides
                        // are smaller. With a 1080 px wide and 1560 px tall area, an 800x600 image
                        // is resized, while a 1080x900 image matches neither branch and is kept as
                        // is.
                        sourceBitmap = BitmapUtils.resizeBitmap(sourceBitmap, screenWidth, maxHeight);

                    } else if (sourceBitmap.getWidth() < screenWidth && sourceBitmap.getHeight() < maxHeight) {
                        sourceBitmap = BitmapUtils.resizeBitmap(sourceBitmap, screenWidth, maxHeight);
                    }

                    if (sourceBitmap == null) {
                        loadFailed = true;
                    } else if (sourceBitmap != null) {
                        // Keep a mutable copy at the fitted size before sourceBitmap is replaced
                        // below; imageWidth and imageHeight record that size.
                        imageBitmap = sourceBitmap.copy(sourceBitmap.getConfig(),true);
                        imageWidth = sourceBitmap.getWidth();
                        imageHeight = sourceBitmap.getHeight();
                        Bitmap temp = Bitmap.createBitmap(canvasWidth, canvasHeight, sourceBitmap.getConfig());
                        Canvas canvas = new Canvas(temp);
                        canvas.drawColor(Color.TRANSPARENT);
                        // The offsets center the image: a canvas 1080 wide and an image 800 wide
                        // give x = 140. The vertical offset is taken from parentLayout's current
                        // height.
                        canvas.drawBitmap(sourceBitmap, (canvasWidth - sourceBitmap.getWidth()) / 2, (parentLayout.getHeight() - sourceBitmap.getHeight()) / 2, null);
                        sourceBitmap = temp;


                    }
                    Thread.sleep(100);

                } catch (OutOfMemoryError e) {
                    // OutOfMemoryError is an Error, not an Exception, so it needs its own catch;
                    // both paths mark the load as failed so the dismiss listener finishes the
                    // activity.
                    e.printStackTrace();
                    loadFailed = true;
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    loadFailed = true;
                    progressDialog.dismiss();
                }
                // Reached on every path, so the dismiss listener always decides the outcome;
                // Dialog.dismiss can be called from a worker thread like this one.
                progressDialog.dismiss();
            }

        }).start();
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on the UI thread, so setupEditor can touch views here.
                if (loadFailed) {
                    finish();
                } else {
                    setupEditor();
                }
            }
        });

    }

    /**
     * Builds the editing stack: the preview ImageView underneath and CutoutView on top inside
     * mainLayout, plus a ShaderView filling parentLayout, and puts the auto tool in effect. It
     * relies on sourceBitmap being the canvas-sized image and imageBitmap the fitted copy from
     * loadImage.
     */
    private void setupEditor() {

        cutoutView = new CutoutView(this);
        cutoutView.setBackgroundColor(Color.TRANSPARENT);

        previewView = new ImageView(this);

        cutoutView.setImageBitmap(sourceBitmap);

        // createPreview reads sourceBitmap's config, so it must run before the recycle at the end
        // of this method.
        previewView.setImageBitmap(createPreview(sourceBitmap));

        // Mode 2 is the same mode the auto tool button sets in onClick.
        cutoutView.setMODE(2);

        // Must follow the creation of previewView and cutoutView, since selectTool touches both.
        selectTool(R.id.auto_btn_lay);
        cutoutView.setTouchEnabled(true);
        mainLayout.setOnTouchListener(null);

        // This may fire the radius listener and set radius 27; the setRadius(25) below then leaves
        // the final value at 25.
        radiusSeekBar.setProgress(25);
        if (cutoutView != null) {
            // Offset 100 matches the offset bar's initial progress of 250 under the minus-150
            // mapping.
            cutoutView.setOffset(100);
            cutoutView.invalidate();
        }
        // Set from code, so the threshold listener's stop-tracking hook does not run and the view
        // keeps its own threshold until the user drags.
        thresholdSeekBar.setProgress(15);
        cutoutView.setRadius(25);
        shaderView = new ShaderView(this);
        shaderView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        parentLayout.addView(shaderView);

        cutoutView.setShaderView(shaderView);

        // Clears any zoom scale or pan left on mainLayout before the new views go in.
        mainLayout.setScaleX(1.0f);
        mainLayout.setScaleY(1.0f);

        mainLayout.setTranslationX(0.0f);
        mainLayout.setTranslationY(0.0f);

        // The preview is added first so it sits beneath cutoutView.
        mainLayout.removeAllViews();
        mainLayout.addView(previewView);
        mainLayout.addView(cutoutView);

        cutoutView.invalidate();
        previewView.setVisibility(View.GONE);


        // The callbacks swap between the black and plain icons and toggle the buttons;
        // updateButtonState posts to the UI thread, so these callbacks may arrive from any thread.
        cutoutView.setUndoRedoListener(new CutoutView.UndoRedoListener() {
            @Override
            public void onUndoStateChanged(boolean enabled, int lastAvailable) {
                if (enabled)
                    updateButtonState(undoButton, R.drawable.ic_undo_black_24dp, true);
                else
                    updateButtonState(undoButton, R.drawable.ic_undo, false);

            }
            @Override
            public void onRedoStateChanged(boolean enabled, int lastAvailable) {
                if (enabled)
                    updateButtonState(redoButton, R.drawable.ic_redo_black_24dp, true);
                else
                    updateButtonState(redoButton, R.drawable.ic_redo, false);
            }
        });
        // Recycled after cutoutView and createPreview have received it; the field must not be
        // drawn from again after this point.
        sourceBitmap.recycle();
        cutoutView.setActionListener(new CutoutView.ActionListener() {
            @Override
            public void onActionStart(int type) {
            }
            @Override
            public void onActionEnd(final int type) {
                // Types 0 and 1 both bring the seek bars back; any other type leaves them as they
                // are.
                BackgroundEraserActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (type == 0)
                            seekContainer.setVisibility(View.VISIBLE);
                        if (type == 1)
                            seekContainer.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }


    /**
     * Returns the fitted image centered on a canvas-sized bitmap, with a translucent
     * accent-colored rectangle over the image area, resized to the editing area. It also replaces
     * the static shader with a repeating shader over an untinted centered copy. canvasWidth,
     * canvasHeight and imageBitmap must already be set.
     */
    public Bitmap createPreview(Bitmap src) {

        Paint overlayPaint = new Paint();
        overlayPaint.setColor(this.getResources().getColor(R.color.colorAccent));
        // Alpha 80 out of 255 keeps the image visible through the tint.
        overlayPaint.setAlpha(80);

        Bitmap preview = Bitmap.createBitmap(canvasWidth, canvasHeight, src.getConfig());
        Canvas canvas = new Canvas(preview);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(imageBitmap, (canvasWidth - imageBitmap.getWidth()) / 2, (parentLayout.getHeight() - imageBitmap.getHeight()) / 2, null);
        // The rectangle spans the image: with a 1080x1500 parent and an 800x600 image, left is
        // 140, top 450, right 1080 - 140 = 940 and bottom 1500 - 450 = 1050.
        canvas.drawRect((canvasWidth - imageBitmap.getWidth()) / 2, (parentLayout.getHeight() - imageBitmap.getHeight()) / 2, parentLayout.getWidth() - (canvasWidth - imageBitmap.getWidth()) / 2, parentLayout.getHeight() -  (parentLayout.getHeight() - imageBitmap.getHeight()) / 2, overlayPaint);

        // A second, untinted copy, so the shader shows the plain image.
        Bitmap centered = Bitmap.createBitmap(canvasWidth, canvasHeight, sourceBitmap.getConfig());
        Canvas centeredCanvas = new Canvas(centered);
        centeredCanvas.drawColor(Color.TRANSPARENT);
        centeredCanvas.drawBitmap(imageBitmap, (canvasWidth - imageBitmap.getWidth()) / 2,  (parentLayout.getHeight() - imageBitmap.getHeight()) / 2, null);
        // REPEAT in both directions tiles the resized image across any area the shader fills.
        shader = new BitmapShader(BitmapUtils.resizeBitmap(centered, screenWidth, maxHeight), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        return BitmapUtils.resizeBitmap(preview,screenWidth,maxHeight);
    }

    /**
     * Highlights the one tool layout whose id matches and clears the others. It also shows or
     * hides the offset and threshold bars for that tool.
     */
    public void selectTool(int id) {

      // Each toolButtonLayouts entry must be non-null here, so initViews must have run first.
      for (int i=0;i<toolButtonLayouts.length; i++) {
          if (toolButtonLayouts[i].getId()!= id) {
              toolButtonLayouts[i].setBackgroundResource(R.drawable.trans);
          }
          else {
              toolButtonLayouts[i].setBackgroundResource(R.drawable.shadow_text_selection);
          }
      }



        // Each branch sets currentTool and the bar visibility; an id that matches no tool leaves
        // both unchanged.
        if (id == R.id.erase_btn_lay) {

            currentTool = 0;

            offsetContainer.setVisibility(View.VISIBLE);
            thresholdContainer.setVisibility(View.GONE);
        }


        if (id == R.id.auto_btn_lay) {

            currentTool = 0;

            offsetContainer.setVisibility(View.VISIBLE);
            thresholdContainer.setVisibility(View.VISIBLE);
        }

        if (id ==R.id.lay_lasso_cut) {

            currentTool = 0;

            // Writes the reverse of the offset mapping back to the bar, so offset 100 becomes
            // progress 250; this goes through the offset listener, which sets the same offset
            // again.
            offsetSeekBar.setProgress(cutoutView.getOffset()+150);

            offsetContainer.setVisibility(View.GONE);
            thresholdContainer.setVisibility(View.GONE);

        }


        if (id == R.id.restore_btn_lay) {

            currentTool = 0;

            offsetContainer.setVisibility(View.VISIBLE);
            thresholdContainer.setVisibility(View.GONE);
        }


        // Only the restore tool shows the tinted preview under cutoutView; every other id hides
        // it.
        if (id == R.id.restore_btn_lay) {
            previewView.setVisibility(View.VISIBLE);
        } else {
            previewView.setVisibility(View.GONE);
        }

        if (id == R.id.zoom_btn_lay) {

            currentTool = 1;
            // Clears CutoutView's static drawingActive flag when switching to zoom.
            CutoutView.drawingActive = false;

            offsetContainer.setVisibility(View.VISIBLE);
            thresholdContainer.setVisibility(View.GONE);
        }

        // Every tool except zoom passes mainLayout's current scale to cutoutView, for example 2.0
        // after a twofold zoom.
        if (id != R.id.zoom_btn_lay)
        cutoutView.updateScale(mainLayout.getScaleX());
    }

    /**
     * Can be called from any thread, because the icon and enabled state are applied on the UI
     * thread.
     */
    public void updateButtonState(final ImageView button, final int id, final boolean enable) {

        BackgroundEraserActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                button.setImageResource(id);
                button.setEnabled(enable);
            }
        });

    }

    @Override
    public void onBackPressed() {

        // Closes the screen directly, with no confirmation.
        finish();
    }




    /**
     * Dispatches on the clicked view's id. Auto, erase, restore, lasso and zoom each select their
     * tool, set a CutoutView mode and decide whether cutoutView or mainLayout gets touches; undo,
     * redo and save run the matching action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.auto_btn_rel:
                // Auto is the only tool that clears brushMode.
                brushMode = false;

                selectTool(R.id.auto_btn_lay);

             {
                    cutoutView.setTouchEnabled(true);
                    mainLayout.setOnTouchListener(null);
                    // The modes set in this switch are auto 2, erase 1, lasso 3, restore 4 and
                    // zoom 0.
                    cutoutView.setMODE(2);
                    cutoutView.invalidate();
                    refreshButton.setVisibility(View.VISIBLE);
                    cutLayout.setVisibility(View.GONE);
                    seekContainer
                            .setVisibility(View.VISIBLE);
                }
                break;


            // Undo is reachable from both the layout and the icon, and both paths post
            // cutoutView.undo to the UI thread.
            case R.id.lay_undo:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            BackgroundEraserActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cutoutView.undo();
                                }
                            });

                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;


            case R.id.btn_undo:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            BackgroundEraserActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cutoutView.undo();
                                }
                            });

                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;

            case R.id.erase_btn_rel:
                selectTool(R.id.erase_btn_lay);
                {
                    cutoutView.setTouchEnabled(true);
                    mainLayout.setOnTouchListener(null);
                    cutoutView.setMODE(1);
                    cutoutView.invalidate();
                    brushMode = true;
                    refreshButton.setVisibility(View.VISIBLE);
                    cutLayout.setVisibility(View.VISIBLE);
                    seekContainer
                            .setVisibility(View.VISIBLE);
                }
                break;

            case R.id.restore_btn_rel:
                selectTool(R.id.restore_btn_lay);
                {
                    cutoutView.setTouchEnabled(true);
                    mainLayout.setOnTouchListener(null);
                    cutoutView.setMODE(4);
                    cutoutView.invalidate();
                    brushMode = true;
                    refreshButton.setVisibility(View.VISIBLE);
                    cutLayout.setVisibility(View.VISIBLE);
                    seekContainer
                            .setVisibility(View.VISIBLE);
                }
                break;

            case R.id.zoom_btn_rel:
                {
                    // Zoom hands touches to mainLayout's TouchHandler and disables touch on
                    // cutoutView; every other tool reverses this by clearing mainLayout's
                    // listener.
                    cutoutView.setTouchEnabled(false);
                    mainLayout.setOnTouchListener(new TouchHandler());
                    // selectTool runs after the touch switch and skips updateScale for zoom.
                    selectTool(R.id.zoom_btn_lay);
                    cutoutView.setMODE(0);
                    cutoutView.invalidate();
                    brushMode = true;
                    cutLayout.setVisibility(View.GONE);
                    seekContainer
                            .setVisibility(View.GONE);
                }
                break;

            case R.id.lasso_btn_rel:
                brushMode = true;
                selectTool(R.id.lay_lasso_cut);
                {
                    cutoutView.setTouchEnabled(true);
                    mainLayout.setOnTouchListener(null);
                    cutoutView.setMODE(3);
                    cutoutView.invalidate();
                    seekContainer.setVisibility(View.VISIBLE);
                    refreshButton.setVisibility(View.VISIBLE);
                    cutLayout.setVisibility(View.GONE);

                }
                break;


            // Same redo action as the btn_redo case.
            case R.id.lay_redo:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            BackgroundEraserActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cutoutView.redo();
                                }
                            });

                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;

            case R.id.save:

                // The result is taken only when the press animation ends, not on the click itself.
                Animation buttonPress = AnimationUtils.loadAnimation(this, R.anim.button_anim);
                saveLayout.startAnimation(buttonPress);
                buttonPress.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // resultReady is set before the result is checked, so it stays true even
                        // when getFinalBitmap returns null and the activity finishes.
                        resultReady = true;
                        resultBitmap = cutoutView.getFinalBitmap();

                        if (resultBitmap != null){
                            try {
                                // An OutOfMemoryError while starting MainActivity is caught and
                                // printed, and this screen stays open.
                                startActivity(new Intent(BackgroundEraserActivity.this,MainActivity.class));

                            }
                            catch(OutOfMemoryError e) {
                                e.printStackTrace();
                            }
                        }else {
                            finish();
                        }
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                break;

            case R.id.btn_redo:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            BackgroundEraserActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cutoutView.redo();
                                }
                            });

                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;

        }

    }

    /**
     * Only calls through; the bitmaps held in the static fields are not released here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
