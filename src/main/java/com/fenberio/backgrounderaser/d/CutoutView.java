package com.fenberio.backgrounderaser.d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.fenberio.backgrounderaser.BackgroundEraserActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The eraser's editing view. It shows the picture over the checkerboard backdrop and edits it by
 * touch in one of the modes set by setMODE: 0 zoom (no editing), 1 erase, 2 auto, 3 lasso,
 * 4 restore. Every finished edit is kept, so that undo and redo can rebuild the picture from the
 * one that was loaded.
 */
public class CutoutView extends View {
    /** True while a finger draws on the view. */
    public static boolean drawingActive;

    private static final int MODE_ZOOM = 0;
    private static final int MODE_ERASE = 1;
    private static final int MODE_AUTO = 2;
    private static final int MODE_LASSO = 3;
    private static final int MODE_RESTORE = 4;
    /** Action types for ActionListener: a brush stroke, or a one-shot cut (auto, lasso). */
    private static final int ACTION_BRUSH = 0;
    private static final int ACTION_CUT = 1;
    /** Radius, in screen pixels, of the mark shown at the point of auto and lasso. */
    private static final int MARK_RADIUS = 6;

    private Bitmap original;
    private Bitmap image;
    private Canvas imageCanvas;
    private final List<Edit> edits = new ArrayList<>();
    private final List<Edit> undone = new ArrayList<>();
    /** The edit the finger is making, null when no finger is down. */
    private Edit current;
    private final Path lassoPath = new Path();
    private float pointX, pointY;

    private int mode;
    private boolean touchEnabled = true;
    private int offset, radius;
    private int threshold = BackgroundEraserActivity.defaultThreshold;
    private float scale = 1f;

    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint restorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lassoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint checkerPaint = new Paint();

    private ShaderView shaderView;
    private UndoRedoListener undoRedoListener;
    private ActionListener actionListener;

    public CutoutView(Context context) {
        super(context);
        for (Paint paint : new Paint[]{erasePaint, restorePaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        restorePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        lassoPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.RED);
    }

    /** Shows this picture for editing and forgets the edits of any earlier one. */
    public void setImageBitmap(Bitmap bitmap) {
        // Copies, because the caller recycles its bitmap once the editor is set up.
        original = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        image = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        imageCanvas = new Canvas(image);
        edits.clear();
        undone.clear();
        if (BackgroundEraserActivity.checkerBitmap != null) {
            checkerPaint.setShader(new BitmapShader(BackgroundEraserActivity.checkerBitmap,
                    Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
        invalidate();
    }

    public void setMODE(int mode) {
        this.mode = mode;
    }

    /** With touches disabled they pass through to the views below. */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** Sets how many screen pixels above the finger the brush point sits (negative: below). */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    /** Sets the brush radius in screen pixels. */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    /** Sets how far, per colour channel, a pixel may be from the touched one for auto to clear it. */
    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /** Tells the view the zoom it is shown at, so that offset and brush keep their screen size. */
    public void updateScale(float scale) {
        this.scale = scale;
    }

    public void setShaderView(ShaderView shaderView) {
        this.shaderView = shaderView;
    }

    public void setUndoRedoListener(UndoRedoListener listener) {
        undoRedoListener = listener;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void undo() {
        if (edits.isEmpty())
            return;
        undone.add(edits.remove(edits.size() - 1));
        rebuild();
        notifyUndoRedo();
        invalidate();
    }

    public void redo() {
        if (undone.isEmpty())
            return;
        Edit edit = undone.remove(undone.size() - 1);
        apply(edit);
        edits.add(edit);
        notifyUndoRedo();
        invalidate();
    }

    /** Brings back the picture as it was loaded, with no steps left to undo or redo. */
    public void reset() {
        edits.clear();
        undone.clear();
        rebuild();
        notifyUndoRedo();
        invalidate();
    }

    /** Returns a copy of the edited picture, transparent where it was erased. */
    public Bitmap getFinalBitmap() {
        return image.copy(Bitmap.Config.ARGB_8888, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null)
            return;
        // While restoring, the preview below this view shows the original in place of the
        // checkerboard.
        if (mode != MODE_RESTORE)
            canvas.drawRect(0, 0, image.getWidth(), image.getHeight(), checkerPaint);
        canvas.drawBitmap(image, 0, 0, null);
        if (current != null) {
            outlinePaint.setStrokeWidth(2 / scale);
            if (current.mode == MODE_LASSO)
                canvas.drawPath(lassoPath, outlinePaint);
            canvas.drawCircle(pointX, pointY, markRadius(), outlinePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || mode == MODE_ZOOM || image == null)
            return false;
        float x = event.getX();
        float y = event.getY();
        // The lasso follows the finger itself; the other tools act offset pixels above it.
        if (mode != MODE_LASSO)
            y -= offset / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startEdit(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null)
                    addPoint(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null)
                    finishEdit(event.getActionMasked() == MotionEvent.ACTION_UP);
                break;
        }
        updateMagnifier(event);
        invalidate();
        return true;
    }

    private void startEdit(float x, float y) {
        drawingActive = true;
        current = new Edit(mode, 2 * radius / scale, threshold);
        lassoPath.reset();
        if (actionListener != null)
            actionListener.onActionStart(actionType(mode));
        addPoint(x, y);
    }

    private void addPoint(float x, float y) {
        pointX = x;
        pointY = y;
        // Auto acts once, at the point where the finger lifts.
        if (current.mode == MODE_AUTO)
            return;
        current.points.add(new PointF(x, y));
        if (current.mode == MODE_LASSO) {
            if (current.points.size() == 1)
                lassoPath.moveTo(x, y);
            else
                lassoPath.lineTo(x, y);
        } else {
            // A brush stroke goes on the picture as it is drawn.
            drawSegment(current, current.points.size() - 1);
        }
    }

    /** Ends the edit; a cancelled auto or lasso edit is dropped, a stroke is already drawn. */
    private void finishEdit(boolean lifted) {
        Edit edit = current;
        current = null;
        drawingActive = false;
        boolean done;
        if (edit.mode == MODE_AUTO) {
            edit.points.add(new PointF(pointX, pointY));
            done = lifted && apply(edit);
        } else if (edit.mode == MODE_LASSO) {
            // A closed path needs at least three points.
            done = lifted && edit.points.size() >= 3 && apply(edit);
        } else {
            done = true;
        }
        if (done) {
            edits.add(edit);
            undone.clear();
            notifyUndoRedo();
        }
        if (actionListener != null)
            actionListener.onActionEnd(actionType(edit.mode));
    }

    private static int actionType(int mode) {
        return mode == MODE_AUTO || mode == MODE_LASSO ? ACTION_CUT : ACTION_BRUSH;
    }

    private float markRadius() {
        return (mode == MODE_ERASE || mode == MODE_RESTORE ? radius : MARK_RADIUS) / scale;
    }

    private void updateMagnifier(MotionEvent event) {
        if (shaderView == null)
            return;
        if (current == null) {
            shaderView.hide();
            return;
        }
        // The lens goes to the side away from the finger.
        int[] location = new int[2];
        shaderView.getLocationOnScreen(location);
        boolean onRight = event.getRawX() - location[0] < shaderView.getWidth() / 2f;
        shaderView.show(image, current.mode == MODE_LASSO ? lassoPath : null, pointX, pointY,
                markRadius(), scale, onRight);
    }

    /** Draws the edit onto the picture; returns false if it changed nothing. */
    private boolean apply(Edit edit) {
        switch (edit.mode) {
            case MODE_AUTO:
                PointF point = edit.points.get(0);
                return clearRegion((int) point.x, (int) point.y, edit.threshold);
            case MODE_LASSO:
                Path path = new Path();
                path.moveTo(edit.points.get(0).x, edit.points.get(0).y);
                for (int i = 1; i < edit.points.size(); i++)
                    path.lineTo(edit.points.get(i).x, edit.points.get(i).y);
                path.close();
                // The inverse fill covers everything outside the path.
                path.setFillType(Path.FillType.INVERSE_WINDING);
                imageCanvas.drawPath(path, lassoPaint);
                return true;
            default:
                for (int i = 0; i < edit.points.size(); i++)
                    drawSegment(edit, i);
                return true;
        }
    }

    /** Draws the piece of a brush stroke that ends at its point i (a dot for the first point). */
    private void drawSegment(Edit edit, int i) {
        Paint paint = edit.mode == MODE_RESTORE ? restorePaint : erasePaint;
        paint.setShader(edit.mode == MODE_RESTORE ? BackgroundEraserActivity.shader : null);
        paint.setStrokeWidth(edit.width);
        PointF end = edit.points.get(i);
        if (i == 0) {
            imageCanvas.drawPoint(end.x, end.y, paint);
        } else {
            PointF start = edit.points.get(i - 1);
            imageCanvas.drawLine(start.x, start.y, end.x, end.y, paint);
        }
    }

    /**
     * Clears the region of pixels connected to (x, y) whose colour is within the threshold of
     * that pixel's. Returns false if the pixel is outside the picture or already transparent.
     */
    private boolean clearRegion(int x, int y, int threshold) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (x < 0 || y < 0 || x >= width || y >= height)
            return false;
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        int seed = pixels[y * width + x];
        if (Color.alpha(seed) == 0)
            return false;
        // Each pixel is cleared as it is pushed, so it is pushed at most once.
        int[] stack = new int[width * height];
        int size = 0;
        stack[size++] = y * width + x;
        pixels[y * width + x] = Color.TRANSPARENT;
        while (size > 0) {
            int i = stack[--size];
            int px = i % width;
            int py = i / width;
            int[] neighbours = {px > 0 ? i - 1 : -1, px < width - 1 ? i + 1 : -1,
                    py > 0 ? i - width : -1, py < height - 1 ? i + width : -1};
            for (int n : neighbours) {
                if (n >= 0 && matches(pixels[n], seed, threshold)) {
                    pixels[n] = Color.TRANSPARENT;
                    stack[size++] = n;
                }
            }
        }
        image.setPixels(pixels, 0, width, 0, 0, width, height);
        return true;
    }

    private static boolean matches(int color, int seed, int threshold) {
        return Color.alpha(color) != 0
                && Math.abs(Color.red(color) - Color.red(seed)) <= threshold
                && Math.abs(Color.green(color) - Color.green(seed)) <= threshold
                && Math.abs(Color.blue(color) - Color.blue(seed)) <= threshold;
    }

    /** Redraws the loaded picture and replays the kept edits on it. */
    private void rebuild() {
        imageCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        imageCanvas.drawBitmap(original, 0, 0, null);
        for (Edit edit : edits)
            apply(edit);
    }

    private void notifyUndoRedo() {
        if (undoRedoListener == null)
            return;
        undoRedoListener.onUndoStateChanged(!edits.isEmpty(), edits.size());
        undoRedoListener.onRedoStateChanged(!undone.isEmpty(), undone.size());
    }

    /** One edit: its mode, brush width and threshold, and the points the finger gave it. */
    private static class Edit {
        final int mode;
        final float width;
        final int threshold;
        final List<PointF> points = new ArrayList<>();

        Edit(int mode, float width, int threshold) {
            this.mode = mode;
            this.width = width;
            this.threshold = threshold;
        }
    }

    public interface UndoRedoListener {
        void onUndoStateChanged(boolean enabled, int lastAvailable);

        void onRedoStateChanged(boolean enabled, int lastAvailable);
    }

    public interface ActionListener {
        void onActionStart(int type);

        void onActionEnd(int type);
    }
}
