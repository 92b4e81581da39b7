package com.fenberio.backgrounderaser.d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.View;

import com.fenberio.backgrounderaser.BackgroundEraserActivity;

/**
 * The magnifier laid over the editor. While CutoutView runs a stroke it shows, in a round lens in
 * a top corner, an enlarged view of the picture around the brush point with the brush on it.
 * It takes no touches: they pass through to the editor below.
 */
public class ShaderView extends View {
    private static final float MAGNIFICATION = 2f;
    private static final int LENS_RADIUS_DP = 60;
    private static final int MARGIN_DP = 8;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint checkerPaint = new Paint();
    private final Path lensPath = new Path();
    private final float lensRadius, margin;

    private Bitmap image;
    private Path path;
    private float pointX, pointY, brushRadius, zoom;
    private boolean lensOnRight;

    public ShaderView(Context context) {
        super(context);
        lensRadius = BitmapUtils.dpToPx(context, LENS_RADIUS_DP);
        margin = BitmapUtils.dpToPx(context, MARGIN_DP);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(BitmapUtils.dpToPx(context, 3));
        borderPaint.setColor(Color.WHITE);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setColor(Color.RED);
        if (BackgroundEraserActivity.checkerBitmap != null) {
            checkerPaint.setShader(new BitmapShader(BackgroundEraserActivity.checkerBitmap,
                    Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
    }

    /**
     * Shows the lens around the point (x, y) of the image, with the brush of the given radius
     * (both in the image's pixels) and the path, if any. zoom is the editor's zoom, so that the
     * lens always enlarges what the screen shows.
     */
    void show(Bitmap image, Path path, float x, float y, float radius, float zoom, boolean onRight) {
        this.image = image;
        this.path = path;
        this.pointX = x;
        this.pointY = y;
        this.brushRadius = radius;
        this.zoom = zoom;
        this.lensOnRight = onRight;
        invalidate();
    }

    void hide() {
        image = null;
        path = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null)
            return;
        float centerX = lensOnRight ? getWidth() - margin - lensRadius : margin + lensRadius;
        float centerY = margin + lensRadius;
        float factor = MAGNIFICATION * zoom;

        canvas.save();
        lensPath.reset();
        lensPath.addCircle(centerX, centerY, lensRadius, Path.Direction.CW);
        canvas.clipPath(lensPath);
        canvas.drawColor(Color.GRAY);
        canvas.translate(centerX, centerY);
        canvas.scale(factor, factor);
        canvas.translate(-pointX, -pointY);
        canvas.drawRect(0, 0, image.getWidth(), image.getHeight(), checkerPaint);
        canvas.drawBitmap(image, 0, 0, null);
        brushPaint.setStrokeWidth(2 / factor);
        if (path != null)
            canvas.drawPath(path, brushPaint);
        canvas.drawCircle(pointX, pointY, brushRadius, brushPaint);
        canvas.restore();
        canvas.drawCircle(centerX, centerY, lensRadius, borderPaint);
    }
}
