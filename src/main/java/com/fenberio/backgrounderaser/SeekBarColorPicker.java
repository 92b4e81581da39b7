/*
 * Works as a colour-picking seek bar: progress from 0 to 1791 maps to an opaque RGB colour, and a
 * listener is told about changes. init fixes the range and registers the bar as its own change
 * listener. onSizeChanged paints the track as a rounded horizontal gradient through the same
 * colour sequence. User drags update currentColor and report it through OnColorChangeListener when
 * one is set.
 */
package com.fenberio.backgrounderaser;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

public class SeekBarColorPicker extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    private OnColorChangeListener colorListener;
    private int currentColor;
    /**
     * Passed as the progress argument to the start and finish callbacks; this class never assigns
     * it, so it keeps its default 0 unless other code sets it.
     */
    int lastProgress;

    public SeekBarColorPicker(Context context) {
        super(context);
        init();
    }

    public SeekBarColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeekBarColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    // Maps progress along black, blue, green, cyan, red, magenta, yellow, white
    private int colorForProgress(int progress) {

        int r, g, b;
        Log.d("progress", "progress: " + progress);
        // Each band covers 256 steps, and progress % 256 is the position inside it. For example,
        // 300 falls in the second band: 300 % 256 = 44, giving r 0, g 44, b 211.
        if (progress < 256) {
            r = 0;
            g = 0;
            b = progress;
        } else if (progress < 512) {
            r = 0;
            g = progress % 256;
            b = 255 - (progress % 256);
        } else if (progress < 768) {
            r = 0;
            g = 255;
            b = progress % 256;
        } else if (progress < 1024) {
            // At 768 this gives cyan (0, 255, 255) and at 1023 red (255, 0, 0), so this band runs
            // from cyan to red.
            r = progress % 256;
            g = 255 - (progress % 256);
            b = 255 - (progress % 256);
        } else if (progress < 1280) {
            r = 255;
            g = 0;
            b = progress % 256;
        } else if (progress < 1536) {
            r = 255;
            g = progress % 256;
            b = 255 - (progress % 256);
        } else if (progress < 1792) {
            r = 255;
            g = 255;
            b = progress % 256;
        } else {
            // Reached only for progress 1792 or more, which gives black.
            r = 0;
            g = 0;
            b = 0;
        }
        return Color.argb(255, r, g, b);
    }

    private void init() {
        // 1791 is the top of the seventh 256-wide band (7 × 256 − 1), so within this range
        // progress never reaches the final black case.
        setMax(1791);
        setOnSeekBarChangeListener(this);
    }

    private void updateGradient(int width, int height) {
        // height / 2 is integer division before the float conversion, so a 25-pixel bar gets
        // radius 12; all eight radii are equal, so every corner is rounded.
        float fillR = height / 2;
        float[] outerRadii = new float[]{fillR, fillR, fillR, fillR,
                fillR, fillR, fillR, fillR};

        ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(
                outerRadii, null, null));
        // With null positions the nine colours are spread evenly across the width, and CLAMP
        // repeats the end colours beyond it.
        Shader shader = new LinearGradient(0, 0, width, 0, new int[]{
                Color.BLACK, Color.BLUE, Color.GREEN, Color.CYAN, Color.RED,
                Color.MAGENTA, Color.YELLOW, Color.WHITE, Color.WHITE},
                null, Shader.TileMode.CLAMP);
        shape.getPaint().setShader(shader);
        setProgressDrawable(shape);
    }

    public int getCurrentColor() {
        return currentColor;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

        // Programmatic setProgress calls stop here, so they neither change currentColor nor notify
        // the listener.
        if (!fromUser) {

            return;
        }

        currentColor = colorForProgress(progress);

        if (colorListener != null) {
            colorListener.onColorChanged(currentColor, progress);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        // The gradient is laid out in pixels across the width, so it must be rebuilt whenever the
        // size changes.
        updateGradient(width, height);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The colour is recomputed from the bar's current progress, so a touch that never moves
        // still reports the matching colour.
        currentColor = colorForProgress(seekBar.getProgress());
        if (colorListener != null) {
            colorListener.onColorChangeStarted(currentColor, lastProgress);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        currentColor = colorForProgress(seekBar.getProgress());
        if (colorListener != null) {
            colorListener.onColorChangeFinished(currentColor, lastProgress);
        }
    }

    public void setOnSeekBarColorChangedListener(OnColorChangeListener listener) {
        colorListener = listener;
    }

    public interface OnColorChangeListener {
        public void onColorChanged(int color, int progress);

        public void onColorChangeStarted(int color, int progress);

        public void onColorChangeFinished(int color, int progress);
    }
}
