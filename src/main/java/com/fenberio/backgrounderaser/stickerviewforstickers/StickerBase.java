package com.fenberio.backgrounderaser.stickerviewforstickers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

/**
 * One item on a sticker layer. A sticker draws itself in its own box, 0,0 to getWidth(),
 * getHeight(); its matrix places that box on the layer (move, scale and mirror).
 */
public abstract class StickerBase {

    private final Matrix matrix = new Matrix();
    private View host;

    /** Width of the sticker's own box, before the matrix. */
    protected abstract int getWidth();

    /** Height of the sticker's own box, before the matrix. */
    protected abstract int getHeight();

    /** Draws the sticker into its own box; the canvas already holds the matrix. */
    protected abstract void draw(Canvas canvas);

    /** Redraws the layer that holds this sticker, after a change of its look. */
    protected void invalidateSelf() {
        if (host != null) {
            host.invalidate();
        }
    }

    void attach(View view) {
        host = view;
    }

    Matrix getMatrix() {
        return matrix;
    }

    /** Writes the sticker's box as it lies on the layer into out. */
    void getMappedBounds(RectF out) {
        out.set(0, 0, getWidth(), getHeight());
        matrix.mapRect(out);
    }

    /** Mirrors the sticker left to right about its own middle. */
    void flip() {
        matrix.preScale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
    }
}
