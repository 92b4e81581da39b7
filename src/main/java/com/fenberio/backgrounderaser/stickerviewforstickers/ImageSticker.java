package com.fenberio.backgrounderaser.stickerviewforstickers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * A picture sticker. The type is the one StickerActivity returns: 0 for a doodle, which the
 * editor tints, 1 for a coloured sticker.
 */
public class ImageSticker extends StickerBase {

    private final Bitmap bitmap;
    private final int stickerType;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public ImageSticker(Bitmap bitmap, int type) {
        this.bitmap = bitmap;
        this.stickerType = type;
    }

    public int getStickerType() {
        return stickerType;
    }

    /**
     * Paints every visible pixel of the picture in color; transparent pixels stay transparent.
     */
    public ImageSticker setColor(int color) {
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        invalidateSelf();
        return this;
    }

    @Override
    protected int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    protected int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    protected void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }
}
