package com.fenberio.backgrounderaser.ImageCroper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted in the view with a crop frame over it. Dragging a corner resizes the
 * frame, dragging inside it moves it; the frame always stays within the picture.
 */
public class CropView extends View {

    private static final int NONE = 0, MOVE = 1, LEFT_TOP = 2, RIGHT_TOP = 3, LEFT_BOTTOM = 4, RIGHT_BOTTOM = 5;

    private Bitmap bitmap;
    /** The frame in bitmap pixels. */
    private final RectF frame = new RectF();
    /** The frame when the finger went down, in bitmap pixels. */
    private final RectF startFrame = new RectF();
    /** Where the bitmap is drawn, in view pixels. */
    private final RectF imageRect = new RectF();
    private final RectF viewFrame = new RectF();
    private float scale = 1f;
    private final float touchRadius;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dragMode = NONE;
    private float downX, downY;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        handlePaint.setColor(Color.WHITE);
    }

    /** Shows the bitmap with the frame around all of it. */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        frame.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        fitImage();
        invalidate();
    }

    /** Returns the part inside the frame at the bitmap's own resolution. */
    public Bitmap getCroppedBitmap() {
        int left = Math.round(frame.left);
        int top = Math.round(frame.top);
        return Bitmap.createBitmap(bitmap, left, top,
                Math.round(frame.right) - left, Math.round(frame.bottom) - top);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Scales the bitmap to fit the view, keeping its aspect ratio, and centres it. */
    private void fitImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        updateViewFrame();
        // Darken the picture outside the frame.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, viewFrame.top, shadePaint);
        canvas.drawRect(imageRect.left, viewFrame.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, viewFrame.top, viewFrame.left, viewFrame.bottom, shadePaint);
        canvas.drawRect(viewFrame.right, viewFrame.top, imageRect.right, viewFrame.bottom, shadePaint);
        canvas.drawRect(viewFrame, framePaint);
        float r = touchRadius / 3;
        canvas.drawCircle(viewFrame.left, viewFrame.top, r, handlePaint);
        canvas.drawCircle(viewFrame.right, viewFrame.top, r, handlePaint);
        canvas.drawCircle(viewFrame.left, viewFrame.bottom, r, handlePaint);
        canvas.drawCircle(viewFrame.right, viewFrame.bottom, r, handlePaint);
    }

    /** Maps the frame from bitmap pixels to view pixels. */
    private void updateViewFrame() {
        viewFrame.set(imageRect.left + frame.left * scale, imageRect.top + frame.top * scale,
                imageRect.left + frame.right * scale, imageRect.top + frame.bottom * scale);
    }

    /** Returns the corner within reach of (x, y), else MOVE inside the frame, else NONE. */
    private int hitTest(float x, float y) {
        updateViewFrame();
        float[][] corners = {{viewFrame.left, viewFrame.top}, {viewFrame.right, viewFrame.top},
                {viewFrame.left, viewFrame.bottom}, {viewFrame.right, viewFrame.bottom}};
        int mode = NONE;
        float best = touchRadius;
        for (int i = 0; i < corners.length; i++) {
            float d = (float) Math.hypot(x - corners[i][0], y - corners[i][1]);
            if (d <= best) {
                best = d;
                mode = LEFT_TOP + i;
            }
        }
        if (mode == NONE && viewFrame.contains(x, y)) {
            mode = MOVE;
        }
        return mode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = hitTest(event.getX(), event.getY());
                downX = event.getX();
                downY = event.getY();
                startFrame.set(frame);
                return dragMode != NONE;
            case MotionEvent.ACTION_MOVE:
                drag((event.getX() - downX) / scale, (event.getY() - downY) / scale);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = NONE;
                return true;
            default:
                return true;
        }
    }

    /** Applies a drag of (dx, dy) bitmap pixels since the finger went down. */
    private void drag(float dx, float dy) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        if (dragMode == MOVE) {
            dx = clamp(dx, -startFrame.left, width - startFrame.right);
            dy = clamp(dy, -startFrame.top, height - startFrame.bottom);
            frame.set(startFrame);
            frame.offset(dx, dy);
            return;
        }
        // The corners keep two touch radii apart, or the whole picture when it shows smaller.
        float minWidth = Math.min(width, 2 * touchRadius / scale);
        float minHeight = Math.min(height, 2 * touchRadius / scale);
        if (dragMode == LEFT_TOP || dragMode == LEFT_BOTTOM) {
            frame.left = clamp(startFrame.left + dx, 0, frame.right - minWidth);
        } else if (dragMode == RIGHT_TOP || dragMode == RIGHT_BOTTOM) {
            frame.right = clamp(startFrame.right + dx, frame.left + minWidth, width);
        }
        if (dragMode == LEFT_TOP || dragMode == RIGHT_TOP) {
            frame.top = clamp(startFrame.top + dy, 0, frame.bottom - minHeight);
        } else if (dragMode == LEFT_BOTTOM || dragMode == RIGHT_BOTTOM) {
            frame.bottom = clamp(startFrame.bottom + dy, frame.top + minHeight, height);
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
