package com.fenberio.backgrounderaser.stickerviewfortext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A text sticker: its text, one line per line of the text, drawn in a box of 100 by 50 dp and
 * centred in it. resizeText picks the largest text size that fits the box.
 */
public class StickerText extends TextStickerBase {

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int boxWidth;
    private final int boxHeight;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private StaticLayout layout;

    public StickerText(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        boxWidth = Math.round(100 * density);
        boxHeight = Math.round(50 * density);
        paint.setTextSize(boxHeight / 2f);
        buildLayout();
    }

    public StickerText setText(String text) {
        this.text = text;
        buildLayout();
        invalidateSelf();
        return this;
    }

    /** Sets the font and fits the text size to the box again, as the font changes its width. */
    public StickerText setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        return resizeText();
    }

    public StickerText setTextColor(int color) {
        paint.setColor(color);
        invalidateSelf();
        return this;
    }

    public StickerText setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        buildLayout();
        invalidateSelf();
        return this;
    }

    /** Paints the letters with shader instead of the text colour; null goes back to the colour. */
    public StickerText setShader(Shader shader) {
        paint.setShader(shader);
        invalidateSelf();
        return this;
    }

    public StickerText setShadowLayer(float radius, float dx, float dy, int color) {
        paint.setShadowLayer(radius, dx, dy, color);
        invalidateSelf();
        return this;
    }

    /**
     * Sets the largest text size, in whole pixels, at which all lines fit the box's height and no
     * word is wider than the box. Longer lines wrap between words.
     */
    public StickerText resizeText() {
        float size = boxHeight;
        paint.setTextSize(size);
        buildLayout();
        while (size > 1 && !fits()) {
            size--;
            paint.setTextSize(size);
            buildLayout();
        }
        invalidateSelf();
        return this;
    }

    private boolean fits() {
        if (layout.getHeight() > boxHeight) {
            return false;
        }
        for (String word : text.split("\\s+")) {
            if (Layout.getDesiredWidth(word, paint) > boxWidth) {
                return false;
            }
        }
        return true;
    }

    private void buildLayout() {
        layout = new StaticLayout(text, paint, boxWidth, alignment, 1f, 0f, false);
    }

    @Override
    protected int getWidth() {
        return boxWidth;
    }

    @Override
    protected int getHeight() {
        return boxHeight;
    }

    @Override
    protected void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(0, (boxHeight - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }
}
